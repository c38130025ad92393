/*
 * Sends the asker's verdict on one answer. Each public method hands its tag and command name to
 * sendOnAnswer, which builds the same question_id and answer_id body and passes it to
 * BaseController's send.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.manager.INetWorkListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The asker's decisions on one answer of their question: adopt (18), refuse (19), apply for (20)
 * or withdraw (21) arbitration.
 */
public class AnswerDetailController extends BaseController {

    public AnswerDetailController(Model model, INetWorkListener listener) {
        super(model, listener, "AnswerDetailController");
    }

    public void adoptAnswer(long questionId, int answerId) {
        sendOnAnswer(18, "adoptAnswer", questionId, answerId);
    }

    public void refuseAnswer(long questionId, int answerId) {
        sendOnAnswer(19, "refuseAnswer", questionId, answerId);
    }

    public void applyArbitration(long questionId, int answerId) {
        sendOnAnswer(20, "applyArbitration", questionId, answerId);
    }

    public void abourArbitration(long questionId, int answerId) {
        sendOnAnswer(21, "abourArbitration", questionId, answerId);
    }

    /**
     * The tag is the number the reply is handled as. Question ids are long and answer ids are int,
     * and the checked JSONException is rethrown unchecked, so callers need no try block.
     */
    private void sendOnAnswer(int tag, String cmd, long questionId, int answerId) {
        try {
            JSONObject params = new JSONObject();
            params.put("question_id", questionId);
            params.put("answer_id", answerId);
            send(tag, cmd, params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
