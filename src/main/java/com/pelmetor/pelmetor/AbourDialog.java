/*
 * Confirmation dialog whose tip text is R.string.answer_show_abour. Cancel dismisses it, while
 * confirm only calls the ResetView callback and does not dismiss it here.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment.ResetView;

public class AbourDialog extends ConfirmDialog {
    /**
     * Given only by the three-argument constructor, which confirm needs; the one-argument
     * constructor leaves it null.
     */
    private ResetView mReset;

    public AbourDialog(Context context) {
        super(context);
    }

    public AbourDialog(Context context, int theme, ResetView reset) {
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
        tips.setText(getContext().getString(R.string.answer_show_abour));

    }

}
