/*
 * Hosts one PayAnswerCameraFragment through SingleFragmentActivity's createFragment hook.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class PayAnswerCameraActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PayAnswerCameraFragment();
	}

}
