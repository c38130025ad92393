/*
 * Hosts OneQuestionMoreAnswersDetailFragment and finishes when an activity it started returns
 * RESULT_OK for request code REQUEST_APPEND_ASK or 1004.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class OneQuestionMoreAnswersDetailActivity extends
		SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new OneQuestionMoreAnswersDetailFragment();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == OneQuestionMoreAnswersDetailItemFragment.REQUEST_APPEND_ASK || requestCode == 1004)&&resultCode==RESULT_OK) {
			finish();
		}
	};

}
