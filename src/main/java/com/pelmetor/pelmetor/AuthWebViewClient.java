/*
 * Watches each navigation in the sign-in web view. Ordinary pages load in place, while the
 * callback address with a code starts the login and is never loaded.
 */
package com.pelmetor.pelmetor;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetor.base.PelmeTorApi;

/**
 * Keeps the sign-in pages in the web view and catches the page's end: the callback address
 * carrying a one-time code, which is sent as the login request (reply 2 to the fragment).
 */
public class AuthWebViewClient extends WebViewClient {

	/** Path of the address the sign-in page ends on, e.g. /auth/callback?code=... */
	static final String CALLBACK_PATH = "/auth/callback";

	private final AuthFragment fragment;

	public AuthWebViewClient(AuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A url counts as the callback only when its path equals CALLBACK_PATH exactly and it has
		// a code parameter. For example, /auth/callback?code=ab starts a login, while
		// /auth/callback alone loads normally.
		Uri uri = Uri.parse(url);
		String code = uri.getQueryParameter("code");
		if (!CALLBACK_PATH.equals(uri.getPath()) || code == null) {
			return false;
		}
		// The same dialog and 7000 ms timeout (245) that AuthFragment clears on every reply.
		fragment.showDialog("正在登录,请稍后");
		fragment.isShow = true;
		fragment.mHandler.sendEmptyMessageDelayed(245, 7000);
		PelmeTorApi.login(fragment, code);
		// Returning true keeps the web view from loading the callback address itself.
		return true;
	}
}
