/*
 * Activity that hosts a single LogInFragment through SingleFragmentActivity's createFragment hook.
 */
package com.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class LogInActivity extends SingleFragmentActivity{
	@Override
	protected Fragment createFragment() {
		return new LogInFragment();
	}
}
