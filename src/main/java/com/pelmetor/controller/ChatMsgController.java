/*
 * Builds the chat and contact requests. For a chat screen it wraps the listener in PeerFilter, so
 * pushed messages from other users never reach that screen. A static count of live chat
 * controllers, raised in the constructor and lowered in removeMsgInQueue, lets isChatOpenWith tell
 * whether an open chat will show a given user's message.
 */
package com.pelmetor.controller;

import com.pelmetor.base.BaseController;
import com.pelmetor.base.Model;
import com.pelmetor.base.WApplication;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.pelmetor.communicate.ChatMsgViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

import cn.trinea.android.common.util.JSONUtils;

/**
 * Requests of the chat, the conversation list and the contacts page. While a chat is open its
 * controller gets only the pushed messages (25) of the user it chats with; the others are left to
 * MsgPushListener, which stores them and notifies.
 */
public class ChatMsgController extends BaseController {
    /** Number of open chats (their controllers are live). */
    private static int sOpenChats;
    /**
     * Taken from the original listener, because the one passed to super is the PeerFilter wrapper.
     */
    private final boolean mIsChat;

    public ChatMsgController(Model model, INetWorkListener listener) {
        // The filter, not the fragment, is what goes to BaseController, so every reply meant for a
        // chat passes through PeerFilter first.
        super(model, listener instanceof ChatMsgViewFragment ? new PeerFilter(listener) : listener,
                ChatMsgController.class.getSimpleName());
        mIsChat = listener instanceof ChatMsgViewFragment;
        if (mIsChat) {
            sOpenChats++;
        }
    }

    /** Whether an open chat shows the messages from this user. */
    public static boolean isChatOpenWith(int userId) {
        // currentUserId is the peer that PeerFilter compares against. With one chat open and
        // currentUserId 42, isChatOpenWith(42) is true and isChatOpenWith(17) is false.
        return sOpenChats > 0 && WApplication.currentUserId == userId;
    }

    @Override
    public void removeMsgInQueue() {
        super.removeMsgInQueue();
        // Each chat controller must reach here exactly once; a second call would drop the count
        // below the number of chats actually open.
        if (mIsChat) {
            sOpenChats--;
        }
    }

    /** The profile of a user; reply 32 comes to this controller's listener only. */
    public void getUserInfo(int userId) {
        send(32, "getUserInfo", param("target_user_id", userId));
    }

    /** The signed-in user's contacts; reply 81, data an array of contact profiles. */
    public void getContactList() {
        send(81, "getContactList", null);
    }

    private static JSONObject param(String key, int value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Passes everything but a pushed message from another user than the chat's peer. */
    private static class PeerFilter implements INetWorkListener {
        private final INetWorkListener mChat;

        PeerFilter(INetWorkListener chat) {
            mChat = chat;
        }

        @Override
        public void onPre() {
            mChat.onPre();
        }

        @Override
        public void onAfter(String json, int tag) {
            // Other tags pass unchanged. A tag 25 line without "fromuser" reads as 0, so it passes
            // only when currentUserId is 0.
            if (tag != 25 || JSONUtils.getInt(json, "fromuser", 0) == WApplication.currentUserId) {
                mChat.onAfter(json, tag);
            }
        }

        @Override
        public void onException() {
            mChat.onException();
        }

        @Override
        public void onDisConnect() {
            mChat.onDisConnect();
        }
    }
}
