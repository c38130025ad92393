/*
 * Called when a recording ends and is kept: it clears the fragment's isCancel flag, then has the
 * fragment send a voice message of the recorded length in seconds.
 */
package com.pelmetor.pelmetor.communicate;

import com.pelmetor.util.PelmeTorMediaUtil;

/**
 * A kept recording is sent as a voice message.
 */
class VoiceRecordCallback implements PelmeTorMediaUtil.RecordCallback {
    private final ChatMsgViewFragment mFragment;

    VoiceRecordCallback(ChatMsgViewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onRecordFinished(String path, float seconds) {
        mFragment.isCancel = false;
        mFragment.sendAudioMsg(seconds);
    }
}
