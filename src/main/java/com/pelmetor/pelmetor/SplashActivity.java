/*
 * The app's entry point; it only supplies a new SplashFragment to the shared single-fragment host.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * The launcher: shows SplashFragment.
 */
public class SplashActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new SplashFragment();
	}
}
