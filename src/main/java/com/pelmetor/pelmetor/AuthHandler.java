package com.pelmetor.pelmetor;

import android.os.Handler;
import android.os.Message;

/**
 * The login timeout (245): with no reply the dialog closes and a network error is shown.
 */
public class AuthHandler extends Handler {

	private final AuthFragment fragment;

	public AuthHandler(AuthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Checking isShow skips the timeout once the login has finished. Setting it false keeps a
		// second 245 from repeating the toast.
		if (msg.what == 245 && fragment.isShow) {
			fragment.closeDialog();
			fragment.isShow = false;
			fragment.showNetWorkExceptionToast();
		}
	}
}
