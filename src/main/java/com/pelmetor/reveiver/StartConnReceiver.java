/*
 * Asks NetworkManager to connect whenever it receives a broadcast; the intent's contents are not
 * read.
 */
package com.pelmetor.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetor.manager.NetworkManager;

/**
 * Receives the local broadcast that asks for the server connection.
 */
public class StartConnReceiver extends BroadcastReceiver {
    /**
     * The action that senders use for this request.
     */
    public static final String ACTION_START_CONN = "com.pelmetor.reveiver.startconn";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkManager.getInstance().connect();
    }
}
