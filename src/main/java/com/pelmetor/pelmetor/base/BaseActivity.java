/*
 * Gives each screen its own started Volley queue and a reusable progress dialog. Subclasses
 * override resultBack to read UserAPI replies and may fill in initView, initListener and onClick,
 * which do nothing here. onDestroy cancels the requests tagged with this activity, stops the queue
 * and closes the dialog.
 */
package com.pelmetor.pelmetor.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.pelmetor.pelmetor.api.UserAPI;

/**
 * Base of the account and coupon screens: a Volley queue for UserAPI, whose replies come back
 * through resultBack, and a progress dialog.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, UserAPI.ResultCallback {

	protected RequestQueue requestQueue;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volley.newRequestQueue also links the Apache HttpClient stack, which the platform no longer
		// has; HurlStack is what it picks on every current version. The replies are not cached.
		requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		// The queue sends nothing until it is started; onDestroy stops it again.
		requestQueue.start();
	}

	public void initView() {
	}

	public void initListener() {
	}

	@Override
	public void onClick(View v) {
	}

	/** params[0]: the request's tag (Integer); params[1]: the reply (String), absent when the request failed. */
	@Override
	public void resultBack(Object... params) {
	}

	public void showDialog(String message) {
		// The dialog is built once and reused; a later call only changes the message, even while
		// it is already showing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setCancelable(true);
		}
		mDialog.setMessage(message);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// A reply must not reach a closed screen.
		requestQueue.cancelAll(this);
		requestQueue.stop();
		// The dialog is dismissed before the activity is destroyed, so its window is not left
		// attached to a finished activity.
		closeDialog();
		super.onDestroy();
	}
}
