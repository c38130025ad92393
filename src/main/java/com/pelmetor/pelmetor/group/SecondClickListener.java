/*
 * Starts the grade choice screen from the student centre fragment's activity when the grade row is
 * clicked.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.view.View;

import com.pelmetor.pelmetor.GradeChoiceActivity;

/**
 * The grade row: opens the grade choice, which saves the grade and returns here.
 */
class SecondClickListener implements View.OnClickListener {
    private final StudentCenterFragment mFragment;

    SecondClickListener(StudentCenterFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mFragment.getActivity(), GradeChoiceActivity.class);
        // Marks the launch as coming from the centre under the key isFromCenter.
        intent.putExtra("isFromCenter", true);
        mFragment.startActivity(intent);
    }
}
