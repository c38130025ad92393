/*
 * Supplies a new AuthFragment each time the single-fragment host asks for its content; the
 * fragment does the sign-in work.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts AuthFragment, the sign-in page; the page's address is the AuthFragment.AUTH_URL extra.
 */
public class AuthActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new AuthFragment();
	}
}
