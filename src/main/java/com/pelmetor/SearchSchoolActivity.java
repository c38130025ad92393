/*
 * Hosts only SearchSchoolFragment and passes the intent's extras on to it.
 */
package com.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts SearchSchoolFragment; the extras "choic" (slot 1 to 3) and "isSearch" go to it.
 */
public class SearchSchoolActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SearchSchoolFragment();
	}
}
