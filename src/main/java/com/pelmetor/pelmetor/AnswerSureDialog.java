/*
 * Confirmation dialog whose tip is R.string.answer_is_sure_give_up. Cancel dismisses it, and
 * confirm calls the ResetView callback, with no dismiss call here.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment.ResetView;

public class AnswerSureDialog extends ConfirmDialog {

    /**
     * Only the three-argument constructor assigns this, and enableConfirmBtn relies on it being
     * set.
     */
    private ResetView mReset;

    public AnswerSureDialog(Context context) {
        super(context);
    }

    public AnswerSureDialog(Context context, int theme, ResetView reset) {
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
        tips.setText(getContext().getString(R.string.answer_is_sure_give_up));

    }
}
