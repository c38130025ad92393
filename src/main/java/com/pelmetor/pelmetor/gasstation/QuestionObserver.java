/*
 * Receives model change notices and, on the handler's thread, copies the question data into the
 * grab fragment, records its question id and has the fragment's common view show it. The cast
 * assumes the notifying model is a QuestionModel, and what is not checked. A null question sets
 * the fragment's field to null but leaves the old id and the view unchanged.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Handler;

import com.pelmetor.base.Model;
import com.pelmetor.model.QuestionModel;

/**
 * Shows the grab screen's question when its model changes (what 1000), on the handler's thread.
 */
class QuestionObserver extends Model.Observer {

    private final PayAnswerFragment mFragment;
    private final Handler mHandler;

    QuestionObserver(PayAnswerFragment fragment, Handler handler) {
        mFragment = fragment;
        mHandler = handler;
    }

    @Override
    public void update(final Model model, int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mFragment.mQuestionModelGson = ((QuestionModel) model).getQuestionModelGson();
                if (mFragment.mQuestionModelGson != null) {
                    mFragment.questionId = mFragment.mQuestionModelGson.getQuestion_id();
                    mFragment.mCommonView.showData(mFragment.mQuestionModelGson);
                }
            }
        });
    }
}
