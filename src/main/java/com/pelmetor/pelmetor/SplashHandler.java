/*
 * Handles the splash fragment's delayed message and picks the next screen from the stored role id.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;

/**
 * Ends the splash: the main screen once a role is stored, the role choice on the first start.
 * Both routes finish the splash.
 */
public class SplashHandler extends Handler {

	private final SplashFragment fragment;

	public SplashHandler(SplashFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = fragment.getActivity();
		// The splash was left before the delay ran out.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A stored role of 0 means none has been chosen yet, so the role choice opens; any other
		// value opens the main screen.
		if (PelmeTorSpUtil.getInstance().getUserRoleId() != 0) {
			IntentManager.goToMainView(activity);
		} else {
			IntentManager.goToRoleChoiceView(activity);
		}
	}
}
