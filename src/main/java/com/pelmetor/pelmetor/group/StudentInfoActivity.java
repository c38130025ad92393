/*
 * Hosts a single StudentInfoFragment, created through SingleFragmentActivity's createFragment
 * hook.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class StudentInfoActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
	    return new StudentInfoFragment();
	}
	

}
