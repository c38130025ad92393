/*
 * Gives the single-fragment host a new GradeChoiceFragment as its only content whenever the host
 * asks for one.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts GradeChoiceFragment.
 */
public class GradeChoiceActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new GradeChoiceFragment();
	}
}
