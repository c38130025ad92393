/*
 * Gives screen fragments a shared base. onAttach stores the host activity and its action bar for
 * subclasses to use. showDialog and closeDialog manage one lazily created progress dialog, and
 * onDestroy closes that dialog before the fragment goes. Subclasses must supply goBack.
 */
package com.pelmetor.base.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.pelmetor.pelmetor.R;

import cn.trinea.android.common.util.ToastUtils;

/**
 * Base of the screens: the host activity and its action bar, a progress dialog, and the network
 * error toast.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected ActionBar mActionBar;
    private ProgressDialog mDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // getActionBar returns null when the activity's theme has no action bar, so subclasses may
        // find mActionBar null.
        mActionBar = activity.getActionBar();
    }

    protected abstract void goBack();

    public void showDialog(String message) {
        if (mDialog == null) {
            // Created on first use and then reused, so later calls only change the message;
            // mActivity is its context, so onAttach must have run first.
            mDialog = new ProgressDialog(mActivity);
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

    public void showNetWorkExceptionToast() {
        // Skipped before attach, when there is no activity to show the toast in.
        if (mActivity != null) {
            ToastUtils.show(mActivity, R.string.networkerror_msg);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing so it does not outlive the fragment.
        closeDialog();
        super.onDestroy();
    }
}
