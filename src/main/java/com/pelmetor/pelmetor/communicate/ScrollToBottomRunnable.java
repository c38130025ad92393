/*
 * Selects the last row, at index count minus one, so the newest message shows; it is posted after
 * the list changes.
 */
package com.pelmetor.pelmetor.communicate;

/**
 * Scrolls the message list to its last row.
 */
class ScrollToBottomRunnable implements Runnable {
    private final ChatMsgViewFragment mFragment;

    ScrollToBottomRunnable(ChatMsgViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        mFragment.mChatList.setSelection(mFragment.mChatList.getCount() - 1);
    }
}
