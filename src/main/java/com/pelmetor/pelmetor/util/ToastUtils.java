/*
 * Shows a short toast with the application context, so callers need no activity.
 */
package com.pelmetor.pelmetor.util;

import android.widget.Toast;

import com.pelmetor.base.WApplication;

public class ToastUtils {

	public static void show(String text) {
		Toast.makeText(WApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
