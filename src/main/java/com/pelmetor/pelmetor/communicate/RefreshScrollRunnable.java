/*
 * Posted after older history is added, it selects the row at the fragment's position field,
 * keeping the rows that were on top in view.
 */
package com.pelmetor.pelmetor.communicate;

/**
 * After older history was loaded, keeps the rows that were on top in view.
 */
class RefreshScrollRunnable implements Runnable {
    private final ChatMsgViewFragment mFragment;

    RefreshScrollRunnable(ChatMsgViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void run() {
        mFragment.mChatList.setSelection(mFragment.position);
    }
}
