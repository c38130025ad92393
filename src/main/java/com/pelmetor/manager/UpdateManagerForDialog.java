/*
 * Checks for a newer build in two steps: checkUpdate fetches the version record through
 * ThreadPoolUtil and posts it to the main looper, where showResult compares it with the installed
 * versionCode and shows either a toast or the download dialog. fetchVersion turns every failure
 * into null, which showResult reports as a network error.
 */
package com.pelmetor.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.ThreadPoolUtil;

import org.json.JSONObject;

import cn.trinea.android.common.util.ToastUtils;

/**
 * Asks the server for the newest version (GET /version: {versionCode, versionName, url}); a newer
 * one is offered for download in a dialog, which opens its address in the browser.
 */
public class UpdateManagerForDialog {

    private final Activity mActivity;
    /**
     * Bound to the main looper, so showResult always runs on the UI thread, whichever thread
     * checkUpdate is called from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManagerForDialog(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject version = fetchVersion();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(version);
                    }
                });
            }
        });
    }

    /** The server's version record, or null when it cannot be had. */
    private JSONObject fetchVersion() {
        try {
            return new JSONObject(PelmeTorApi.httpGet("/version"));
        } catch (Exception e) {
            // Any failure, in the request or in the parsing, becomes null; the cause is not kept.
            return null;
        }
    }

    private void showResult(JSONObject version) {
        // The fetch can finish after the screen has closed; no toast or dialog is shown then.
        if (mActivity.isFinishing()) {
            return;
        }
        if (version == null) {
            ToastUtils.show(mActivity, R.string.networkerror_msg);
            return;
        }
        int current;
        try {
            current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown installed version counts as 0, so any positive server versionCode is
            // offered.
            current = 0;
        }
        // A missing versionCode reads as 0 and counts as up to date. Example: server 12 against
        // installed 11 opens the dialog; 11 against 11 shows the latest-version toast.
        if (version.optInt("versionCode") <= current) {
            ToastUtils.show(mActivity, R.string.update_latest);
            return;
        }
        final String url = version.optString("url");
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.update_title)
                .setMessage(mActivity.getString(R.string.update_message, version.optString("versionName")))
                .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the address in whichever app handles ACTION_VIEW for it.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
