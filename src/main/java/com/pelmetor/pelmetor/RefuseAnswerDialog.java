/*
 * A confirmation dialog for refusing an answer: cancel closes it, confirm is handed to the
 * supplied SureBtnClick, and the tip text comes from a string resource.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersDetailItemFragment.SureBtnClick;

public class RefuseAnswerDialog extends ConfirmDialog {
	
	private SureBtnClick mReset;
	
	public RefuseAnswerDialog(Context context) {
		super(context);
	}
	
	public RefuseAnswerDialog(Context context,int theme,SureBtnClick reset) {
		super(context, theme);
		mReset = reset;
	}

	@Override
	public void enableCancelBtn() {
		dismiss();
	}
	
	@Override
	public void enableConfirmBtn() {
		// Needs the three-argument constructor, because only that constructor assigns mReset.
		mReset.ensure();
	}

	@Override
	public void setTextTips() {
		tips.setText(getContext().getString(R.string.arefuse_tip));
	}
}
