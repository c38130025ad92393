/*
 * Acts on the detail fragment's timeout message: if the loading dialog is still up when it
 * arrives, it clears the flag, closes the dialog and shows a timeout toast. Other messages are
 * ignored.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Handler;
import android.os.Message;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.pelmetor.R;

import java.lang.ref.WeakReference;

/**
 * The detail's load timeout (what 245, 10 s after each request): closes a loading dialog still
 * shown and says so.
 */
class AnswerDetailHandler extends Handler {

    /**
     * The reference is weak, so a pending timeout does not keep a closed fragment in memory; once
     * the fragment is collected, the message does nothing.
     */
    private final WeakReference<OneQuestionMoreAnswersDetailFragment> mFragment;

    AnswerDetailHandler(OneQuestionMoreAnswersDetailFragment fragment) {
        mFragment = new WeakReference<OneQuestionMoreAnswersDetailFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        OneQuestionMoreAnswersDetailFragment fragment = mFragment.get();
        if (msg.what == 245 && fragment != null && fragment.isAdded() && fragment.isShowDialog) {
            fragment.isShowDialog = false;
            fragment.closeDialog();
            ToastUtils.show(fragment.getActivity(), R.string.time_out);
        }
    }
}
