/*
 * Hosts a PayAnswerTextAnswerFragment as its single fragment to show a text answer.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class PayAnswerTextAnswerActivity extends SingleFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return new PayAnswerTextAnswerFragment();
	}

}
