/*
 * Hosts a single RoleChoiceFragment, which the base activity gets through createFragment.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class RoleChoiceActivity extends SingleFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return new RoleChoiceFragment();
	}

}
