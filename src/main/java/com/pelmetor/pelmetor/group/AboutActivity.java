/*
 * Gives the base single-fragment activity a new AboutFragment each time it asks for one.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts AboutFragment.
 */
public class AboutActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }
}
