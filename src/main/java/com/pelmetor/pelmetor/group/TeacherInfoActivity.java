/*
 * Single-fragment activity whose only content is a new TeacherInfoFragment.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class TeacherInfoActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new TeacherInfoFragment();
	}

}
