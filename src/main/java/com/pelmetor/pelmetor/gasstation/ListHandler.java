/*
 * On the timeout message it calls onLoadFinish on the list fragment, but only if that fragment is
 * still alive and attached.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The answer list's request timeout (what 0, 7 s after each request): stops the spinners.
 */
class ListHandler extends Handler {

    /**
     * The reference is weak, so a delayed message does not keep the fragment alive; once the
     * fragment is collected, the message is dropped.
     */
    private final WeakReference<OneQuestionMoreAnswersListFragment> mFragment;

    ListHandler(OneQuestionMoreAnswersListFragment fragment) {
        mFragment = new WeakReference<OneQuestionMoreAnswersListFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        OneQuestionMoreAnswersListFragment fragment = mFragment.get();
        if (msg.what == 0 && fragment != null && fragment.isAdded()) {
            fragment.onLoadFinish();
        }
    }
}
