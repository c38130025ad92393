/*
 * Confirmation dialog showing R.string.answer_has_submit. Cancel dismisses it, and confirm calls
 * reset on the ResetView supplied at construction, leaving the dialog open as far as this class
 * goes.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment.ResetView;

public class AnswerSubmitDialog extends ConfirmDialog {

    /**
     * Filled only by the three-argument constructor; the one-argument form leaves it null, which
     * confirm cannot handle.
     */
    private ResetView mReset;

    public AnswerSubmitDialog(Context context) {
        super(context);
    }

    public AnswerSubmitDialog(Context context, int theme, ResetView reset) {
        super(context, theme);
        this.mReset = reset;
    }

    @Override
    public void enableCancelBtn() {
        dismiss();
    }

    @Override
    public void enableConfirmBtn() {
        mReset.reset();
    }

    @Override
    public void setTextTips() {
        tips.setText(getContext().getString(R.string.answer_has_submit));

    }

}
