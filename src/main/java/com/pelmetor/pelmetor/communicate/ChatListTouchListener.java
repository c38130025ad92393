/*
 * Attached to the chat list, it reacts only to the first touch of each gesture.
 */
package com.pelmetor.pelmetor.communicate;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the message list closes the photo menu and the keyboard.
 */
class ChatListTouchListener implements View.OnTouchListener {
    private final ChatMsgViewFragment mFragment;

    ChatListTouchListener(ChatMsgViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mFragment.hidePhotoContainer(true);
        }
        // Returning false leaves the touch to the list, so scrolling and taps still work.
        return false;
    }
}
