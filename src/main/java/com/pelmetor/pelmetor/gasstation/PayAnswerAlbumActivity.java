/*
 * Hosts a single PayAnswerAlbumFragment and keeps a reference to it. Back presses call its
 * goPrevious and never the default back handling.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class PayAnswerAlbumActivity extends SingleFragmentActivity {
    private PayAnswerAlbumFragment mFragment;

    @Override
    protected Fragment createFragment() {
        mFragment = new PayAnswerAlbumFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            mFragment.goPrevious();
        }
    }
}
