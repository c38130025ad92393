/*
 * Gives the single-fragment host a new SubjectGradeChoiceFragment as its only content whenever the
 * host asks for one.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts SubjectGradeChoiceFragment.
 */
public class SubjectGradeChoiceActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SubjectGradeChoiceFragment();
	}
}
