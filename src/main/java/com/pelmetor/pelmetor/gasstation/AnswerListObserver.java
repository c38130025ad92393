/*
 * Forwards each change of the answer list model to the list fragment's adapter.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Handler;

import com.pelmetor.base.Model;
import com.pelmetor.model.AnswerListModel;

/**
 * Puts the rows of OneQuestionMoreAnswersListFragment's list model into its adapter. The model changes on the main thread (in
 * onAfter), so the update runs there directly; the handler argument is not needed (callers pass
 * null).
 */
class AnswerListObserver extends Model.Observer {

    private final OneQuestionMoreAnswersListFragment mFragment;

    AnswerListObserver(OneQuestionMoreAnswersListFragment fragment, Handler handler) {
        mFragment = fragment;
    }

    @Override
    public void update(Model model, int what) {
        // Whatever the what code is, the adapter gets the model's full current rows; a model of
        // any class other than AnswerListModel would throw here.
        mFragment.mAdapter.setData(((AnswerListModel) model).getAnswerListItemGsons());
    }
}
