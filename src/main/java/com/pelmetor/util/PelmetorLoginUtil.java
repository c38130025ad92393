/*
 * Starts sign-in by opening AuthActivity on the server's /auth page for the saved role. It then
 * posts a task that closes the login screen's waiting dialog once the main looper reaches it. The
 * handler and its single Runnable are shared fields, so removeMsgInMsgQueue can cancel a close
 * that has not yet run.
 */
package com.pelmetor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.pelmetor.AuthActivity;
import com.pelmetor.pelmetor.AuthFragment;

/**
 * Starts signing in: opens the server's sign-in page, whose end AuthFragment handles.
 */
public class PelmetorLoginUtil {

	private final Activity mActivity;
	/**
	 * Bound to the main looper, so the posted close runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The login screen's "connecting" dialog ends once the sign-in page is up. */
	private final Runnable closeLoginDialog = new Runnable() {
		@Override
		public void run() {
			if (GlobalVariable.loginFragment != null) {
				GlobalVariable.loginFragment.closeDialogHelp();
			}
		}
	};

	public PelmetorLoginUtil(Activity activity) {
		mActivity = activity;
	}

	public void Login() {
		Intent intent = new Intent(mActivity, AuthActivity.class);
		// The role comes from settings; with none saved it is 0, giving httpBase() +
		// "/auth?roleid=0".
		intent.putExtra(AuthFragment.AUTH_URL, PelmeTorApi.httpBase() + "/auth?roleid=" + PelmeTorSpUtil.getInstance().getUserRoleId());
		mActivity.startActivity(intent);
		// Posted: LogInFragment sets GlobalVariable.loginFragment only after this call returns.
		mHandler.post(closeLoginDialog);
	}

	public boolean isLogin() {
		return PelmeTorSpUtil.getInstance().isLogin();
	}

	/**
	 * Removes only closeLoginDialog posts; after they run, this does nothing.
	 */
	public void removeMsgInMsgQueue() {
		mHandler.removeCallbacks(closeLoginDialog);
	}
}
