/*
 * Turns messages posted to its main-thread handler into grab and change-question requests, and
 * asks for the unanswered count as soon as it is built. Screens get the handler from getHandler.
 * removeMsgInQueue empties the handler, so nothing still queued is sent after the screen leaves.
 */
package com.pelmetor.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.QuestionModel;
import com.pelmetor.model.QuestionModelGson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the grab screen: what 1 (obj the question) grabs it, reply 7; what 4 changes the
 * shown question, reply 5. On creation it asks for the unanswered count, reply 71.
 */
public class PayAnswerController extends BaseController {

    /**
     * Other what values are ignored. For case 1, obj must be a QuestionModelGson, or the cast
     * throws.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    grab((QuestionModelGson) msg.obj);
                    break;
                case 4:
                    change();
                    break;
                default:
                    break;
            }
        }
    };

    public PayAnswerController(Model model, INetWorkListener listener) {
        super(model, listener, "PayAnswerController");
        send(71, "getQACount", null);
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void grab(QuestionModelGson question) {
        send(7, "grab", questionParams(question));
    }

    /** Asks for a question other than the one shown. */
    private void change() {
        // The model given to the constructor must be a QuestionModel; the id of the question it
        // holds goes in the body.
        send(5, "changeQuestion", questionParams(((QuestionModel) mModel).getQuestionModelGson()));
    }

    private static JSONObject questionParams(QuestionModelGson question) {
        JSONObject params = new JSONObject();
        // A null question gives an empty body rather than a failure.
        if (question != null) {
            try {
                params.put("question_id", question.getQuestion_id());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    @Override
    public void removeMsgInQueue() {
        super.removeMsgInQueue();
        mHandler.removeCallbacksAndMessages(null);
    }
}
