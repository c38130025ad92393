/*
 * Reacts only to the timeout message, and only while isShow marks the submit dialog as up.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Handler;
import android.os.Message;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.pelmetor.R;

/**
 * The ask screen's handler: what 245 is the submit timeout.
 */
class AskTimeoutHandler extends Handler {

    private final PayAnswerAskViewFragment mFragment;

    AskTimeoutHandler(PayAnswerAskViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // isShow is cleared, so a second timeout does nothing; the dialog closes even when the
        // fragment is detached, but the toast needs an attached fragment for its activity.
        if (msg.what == 245 && mFragment.isShow) {
            mFragment.closeDialog();
            mFragment.isShow = false;
            if (mFragment.isAdded()) {
                ToastUtils.show(mFragment.getActivity(), mFragment.getString(R.string.time_out));
            }
        }
    }
}
