/*
 * Switches the speakerphone on headset plug events, using the audio manager held by WApplication.
 */
package com.pelmetor.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetor.base.WApplication;

/**
 * Plays voice messages through the headset while one is plugged in, else through the loudspeaker.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WApplication.audioManager != null && intent.hasExtra("state")) {
            // State 0 (unplugged) turns the speaker on and any other state turns it off; nothing
            // happens before the manager exists.
            WApplication.audioManager.setSpeakerphoneOn(intent.getIntExtra("state", 0) == 0);
        }
    }
}
