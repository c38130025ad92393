/*
 * Confirmation dialog with R.string.abour_this_answer as its tip. Cancel closes it, and confirm
 * hands control to the ResetView's reset method, with no dismissal in this class.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment.ResetView;

public class AnswerAbourDialog extends ConfirmDialog {
    /**
     * Only the three-argument constructor fills this in; confirm calls it without a null check.
     */
    private ResetView mReset;

    public AnswerAbourDialog(Context context) {
        super(context);
    }

    public AnswerAbourDialog(Context context, int theme, ResetView reset) {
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
        tips.setText(getContext().getString(R.string.abour_this_answer));

    }
}
