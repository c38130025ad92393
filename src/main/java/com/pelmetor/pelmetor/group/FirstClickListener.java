/*
 * Starts SingleEditTextActivity in name mode with the profile's current name under "value", so the
 * editor opens already filled in.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.view.View;

/**
 * The name row: opens the nickname editor with the current name.
 */
class FirstClickListener implements View.OnClickListener {
    private final StudentCenterFragment mFragment;

    FirstClickListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mFragment.getActivity(), SingleEditTextActivity.class);
        intent.putExtra(SingleEditTextFragment.EDIT_TEXT_TYPE, SingleEditTextFragment.SINGLE_EDIT_TEXT_TYPE_NAME);
        String name = mFragment.mContactProfile.getName();
        // A null name is sent as an empty string, so the editor always receives text.
        intent.putExtra("value", name == null ? "" : name);
        mFragment.startActivity(intent);
    }
}
