/*
 * Confirmation dialog that asks whether to delete the camera frame. Cancel dismisses it; confirm
 * calls reset on the ResetView callback given to the three-argument constructor.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.base.view.ConfirmDialog;
import com.pelmetor.pelmetor.gasstation.PayAnswerPhotoViewFragment;

public class DeleteCameraFrameDialog extends ConfirmDialog{

	/**
	 * Only the three-argument constructor assigns this callback.
	 */
	private PayAnswerPhotoViewFragment.ResetView mReset;
	
	public DeleteCameraFrameDialog(Context context) {
		super(context);
	}
	
	public DeleteCameraFrameDialog(Context context, int theme,PayAnswerPhotoViewFragment.ResetView reset) {
		super(context, theme);
		mReset=reset;
	}

	@Override
	public void setTextTips() {
		tips.setText(getContext().getString(R.string.str_whether_delete_camera_frame));
	}
	@Override
	public void enableCancelBtn() {
		dismiss();
	}
	/**
	 * Confirm calls only reset; this override does not call dismiss itself.
	 */
	@Override
	public void enableConfirmBtn() {
		mReset.reset();
	}
	/**
	 * The argument is ignored; the tip text always comes from setTextTips.
	 */
	public void setContent(String string) {
		//Do nothing
	}
	

}
