/*
 * Opens SystemSettingActivity from the settings row after storing the current activity in
 * GlobalVariable.centerActivity.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.view.View;

import com.pelmetor.base.GlobalVariable;

/**
 * The settings row: opens the system settings; a logout there also closes this centre.
 */
class ThirdClickListener implements View.OnClickListener {
    private final StudentCenterFragment mFragment;

    ThirdClickListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Set before the settings screen starts, so the value is already in place when that screen
        // looks for it.
        GlobalVariable.centerActivity = mFragment.getActivity();
        mFragment.startActivity(new Intent(mFragment.getActivity(), SystemSettingActivity.class));
    }
}
