/*
 * Activity that hosts a single ChoicGreamFragment through SingleFragmentActivity's createFragment
 * hook.
 */
package com.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class ChoicGreamActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ChoicGreamFragment();
	}
}
