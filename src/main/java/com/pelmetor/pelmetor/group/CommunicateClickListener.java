/*
 * On a signed-in click, starts ChatMsgActivity for the profile shown on the student info screen.
 * It passes the profile's user id and name under the chat fragment's keys, and the name is passed
 * as it is, even when null.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;

import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgViewFragment;

/**
 * Opens the chat with the shown user.
 */
class CommunicateClickListener extends SignedInClickListener {

    CommunicateClickListener(StudentInfoFragment fragment) {
        super(fragment);
    }

    @Override
    void onSignedInClick() {
        ContactInfoGson profile = mFragment.mContactProfile;
        Intent intent = new Intent(mFragment.getActivity(), ChatMsgActivity.class);
        intent.putExtra(ChatMsgViewFragment.USER_ID, profile.getUserid());
        intent.putExtra(ChatMsgViewFragment.USER_NAME, profile.getName());
        mFragment.startActivity(intent);
    }
}
