package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.view.View;

import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgViewFragment;

/**
 * Opens the chat with the shown user. Signing in comes first.
 */
class CommunicateClickListener implements View.OnClickListener {
    private final StudentInfoFragment mFragment;

    CommunicateClickListener(StudentInfoFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!mFragment.mLoginUtil.isLogin()) {
            mFragment.mLoginUtil.Login();
            return;
        }
        ContactInfoGson profile = mFragment.mContactProfile;
        Intent intent = new Intent(mFragment.getActivity(), ChatMsgActivity.class);
        intent.putExtra(ChatMsgViewFragment.USER_ID, profile.getUserid());
        intent.putExtra(ChatMsgViewFragment.USER_NAME, profile.getName());
        mFragment.startActivity(intent);
    }
}
