/*
 * Guards clicks on the student info screen: a signed-out click starts the login and is dropped, so
 * the user must click again, and a signed-in click goes to the subclass's onSignedInClick.
 */
package com.pelmetor.pelmetor.group;

import android.view.View;

/**
 * A click on another user's profile that needs the user signed in: it opens the sign-in instead
 * until they are.
 */
abstract class SignedInClickListener implements View.OnClickListener {
    /**
     * Package-visible so subclasses can reach the fragment.
     */
    final StudentInfoFragment mFragment;

    SignedInClickListener(StudentInfoFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!mFragment.mLoginUtil.isLogin()) {
            mFragment.mLoginUtil.Login();
            return;
        }
        onSignedInClick();
    }

    abstract void onSignedInClick();
}
