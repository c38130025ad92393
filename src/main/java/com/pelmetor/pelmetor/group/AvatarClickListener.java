/*
 * Opens the contact photo picker on behalf of the student center fragment with request code 1005,
 * which differs from the 1006 used for the background photo.
 */
package com.pelmetor.pelmetor.group;

import android.view.View;

import com.pelmetor.manager.IntentManager;

/**
 * Picks a new avatar; StudentCenterActivity uploads it on result 1005.
 */
class AvatarClickListener implements View.OnClickListener {
    private final StudentCenterFragment mFragment;

    AvatarClickListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentManager.goToContactPhotoView(mFragment, 1005);
    }
}
