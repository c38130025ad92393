/*
 * Opens MyQpad for the profile shown on the student info screen. It passes the profile's user,
 * role and grade ids and a title made of the name followed by the questions title string.
 */
package com.pelmetor.pelmetor.group;

import android.os.Bundle;
import android.view.View;

import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.pelmetor.R;

/**
 * Opens the shown user's questions.
 */
class QuestionsClickListener implements View.OnClickListener {
    private final StudentInfoFragment mFragment;

    QuestionsClickListener(StudentInfoFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ContactInfoGson profile = mFragment.mContactProfile;
        Bundle bundle = new Bundle();
        bundle.putInt("userid", profile.getUserid());
        bundle.putInt("roleid", profile.getRoleid());
        bundle.putInt("gradeid", profile.getGradeid());
        // A null name becomes empty text, so the title never starts with the word "null".
        String name = profile.getName() == null ? "" : profile.getName();
        bundle.putString("title", name + mFragment.getString(R.string.student_studentQuestionsTitle));
        IntentManager.goToMyQpadActivity(mFragment.getActivity(), bundle);
    }
}
