package com.pelmetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmetor.manager.NetworkManager;

/**
 * Keeps the server connection while the app runs: it connects when started.
 */
public class WService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkManager.getInstance().connect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
