/*
 * Shows a new SystemSettingFragment in the single-fragment activity, with no menu of its own.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts SystemSettingFragment.
 */
public class SystemSettingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SystemSettingFragment();
    }
}
