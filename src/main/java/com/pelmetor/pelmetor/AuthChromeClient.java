/*
 * Mirrors the sign-in web view's load progress onto the owning fragment's progress bar by writing
 * the fragment's field directly.
 */
package com.pelmetor.pelmetor;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the sign-in page's loading progress in the fragment's progress bar.
 */
public class AuthChromeClient extends WebChromeClient {

	private final AuthFragment fragment;

	public AuthChromeClient(AuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.mProgressBar.setProgress(newProgress);
		// The bar hides only at 100: 42 leaves it shown, and 100 removes it from the layout with
		// GONE.
		fragment.mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
