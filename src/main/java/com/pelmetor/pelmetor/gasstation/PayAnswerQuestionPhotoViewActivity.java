/*
 * Hosts the photo editor fragment and sends the system back key through that fragment's cleanup.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class PayAnswerQuestionPhotoViewActivity extends SingleFragmentActivity{
	/**
	 * Kept from createFragment so onBackPressed can call goPrevious, which deletes the edited
	 * image rather than doing the default back behaviour.
	 */
	private PayAnswerQuestionPhotoViewFragment mFragment;
	@Override
	protected Fragment createFragment() {
		mFragment = new PayAnswerQuestionPhotoViewFragment();
		return mFragment;
	}
	@Override
	public void onBackPressed() {
		mFragment.goPrevious();
	}
}
