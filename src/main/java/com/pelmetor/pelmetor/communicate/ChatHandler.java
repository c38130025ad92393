/*
 * Reacts to the chat fragment's own messages on the main thread, holding the fragment weakly so
 * that a pending message cannot keep a closed chat alive.
 */
package com.pelmetor.pelmetor.communicate;

import android.os.Handler;
import android.os.Message;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.model.RecvUser;

import java.lang.ref.WeakReference;

/**
 * The chat's messages: 1 shows the history just read (with the peer's profile, asked from the
 * server when not cached); 555 is the send-status check 7 s after a message went out.
 */
class ChatHandler extends Handler {
    private final WeakReference<ChatMsgViewFragment> mFragment;

    ChatHandler(ChatMsgViewFragment fragment) {
        mFragment = new WeakReference<ChatMsgViewFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        ChatMsgViewFragment fragment = mFragment.get();
        // A fragment that has been collected or detached gets no work done.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
        case 1:
            // The peer is looked up locally first; only a miss sets isQueryAll and asks the server
            // for the profile.
            RecvUser recvUser = new RecvUserDBHelper(fragment.getActivity()).queryByUserId(fragment.userid, true);
            if (recvUser != null) {
                fragment.setChatInfoList(recvUser);
            } else {
                fragment.isQueryAll = true;
                PelmeTorApi.getUserInfoByUserid(fragment.userid);
            }
            break;
        case 555:
            // Reports the send as failed when the delayed check fires.
            fragment.sendFail();
            break;
        default:
            break;
        }
    }
}
