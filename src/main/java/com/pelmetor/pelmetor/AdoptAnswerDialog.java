/*
 * Confirmation dialog that shows R.string.you_confirm_this_answer. It dismisses itself on cancel,
 * and on confirm it calls ensure on the SureBtnClick callback without dismissing itself here.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersDetailItemFragment.SureBtnClick;

public class AdoptAnswerDialog extends ConfirmDialog {

    /**
     * Set only by the three-argument constructor; enableConfirmBtn uses it, so that constructor is
     * needed whenever confirm can be pressed.
     */
    private SureBtnClick mReset;

    public AdoptAnswerDialog(Context context) {
        super(context);
    }

    public AdoptAnswerDialog(Context context, int theme, SureBtnClick reset) {
        super(context, theme);
        this.mReset = reset;
    }

    @Override
    public void enableCancelBtn() {
        dismiss();
    }

    @Override
    public void enableConfirmBtn() {
        mReset.ensure();
    }

    @Override
    public void setTextTips() {
        tips.setText(getContext().getString(R.string.you_confirm_this_answer));

    }
}
