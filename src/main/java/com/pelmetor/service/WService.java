/*
 * onCreate builds the push controller with a MsgPushListener, each start asks NetworkManager to
 * connect, and onDestroy cleans the controller up.
 */
package com.pelmetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.manager.NetworkManager;

/**
 * Keeps the server connection while the app runs: it connects when started, and keeps the chat
 * messages pushed while no chat is open.
 */
public class WService extends Service {
    private ChatMsgController mPushController;

    @Override
    public void onCreate() {
        super.onCreate();
        mPushController = new ChatMsgController(null, new MsgPushListener(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkManager.getInstance().connect();
        // START_STICKY has the system restart the service after it is killed and call this again
        // with a null intent, which is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mPushController.removeMsgInQueue();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
