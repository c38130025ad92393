/*
 * Opens the background photo picker on behalf of the student center fragment with request code
 * 1006, which differs from the 1005 used for the avatar.
 */
package com.pelmetor.pelmetor.group;

import android.view.View;

import com.pelmetor.manager.IntentManager;

/**
 * Picks a new background photo; StudentCenterActivity uploads it on result 1006.
 */
class BackgroundClickListener implements View.OnClickListener {
    private final StudentCenterFragment mFragment;

    BackgroundClickListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentManager.goToBackgroundPhotoView(mFragment, 1006);
    }
}
