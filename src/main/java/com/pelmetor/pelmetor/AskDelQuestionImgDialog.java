/*
 * Confirmation dialog showing R.string.ask_del_question_img as its tip. Cancel dismisses it, and
 * confirm calls reset on the ResetView callback and does not close the dialog itself.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment.ResetView;

public class AskDelQuestionImgDialog extends ConfirmDialog {
    /**
     * Set solely by the three-argument constructor, which a dialog that can be confirmed must use.
     */
    private ResetView mReset;

    public AskDelQuestionImgDialog(Context context) {
        super(context);
    }

    public AskDelQuestionImgDialog(Context context, int theme, ResetView reset) {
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
        tips.setText(getContext().getString(R.string.ask_del_question_img));

    }
}
