/*
 * Hosts a single MyQPadFragment and sends the back press to that fragment's goBack, which finishes
 * the activity.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class MyQPadActivity extends SingleFragmentActivity {

	private MyQPadFragment mFragment;

	@Override
	protected Fragment createFragment() {

		mFragment = new MyQPadFragment();
		return mFragment;
	}

	@Override
	public void onBackPressed() {

		if (mFragment != null) {
			mFragment.goBack();
		}
	}

}
