/*
 * Keeps one line-based socket connection alive on a daemon thread, which connects, sends the
 * queued requests, then reads replies line by line and passes each to dispatch, which forwards it
 * to PelmetorHandler. Writes go through send, which either gives the line to a single-thread
 * executor or queues it and starts connecting when there is no stream. A non-null mOut is the
 * shared sign of a live connection: keepConnected sets it, closeSocket clears it, and all of them
 * read or change it under the instance lock. disconnect ends the loop by clearing mReader and
 * interrupting the thread.
 */
package com.pelmetor.manager;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.WApplication;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.pelmetor.R;
import com.pelmetor.reveiver.StartConnReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the one connection to the server: one JSON object per line, UTF-8. It reconnects when the
 * connection drops, and sends the requests queued in WApplication.readyReqQueue once connected.
 */
public class NetworkManager {
    /**
     * Milliseconds to wait before the next attempt after a failed or dropped connection, passed to
     * Thread.sleep.
     */
    private static final long RECONNECT_DELAY = 3000;
    private static NetworkManager mInstance;

    /**
     * A single thread, so lines reach the stream in the order send was called.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    private Socket mSocket;
    private OutputStream mOut;
    private Thread mReader;

    private NetworkManager() {
        // Registered once, when the single instance is created, and never unregistered here.
        LocalBroadcastManager.getInstance(WApplication.getContext()).registerReceiver(new StartConnReceiver(),
                new IntentFilter(StartConnReceiver.ACTION_START_CONN));
    }

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /**
     * True only between keepConnected making a connection and closeSocket clearing mOut; a connect
     * still in progress counts as not connected.
     */
    public synchronized boolean isConnected() {
        return mOut != null;
    }

    /** Starts connecting unless a connection is up or being made. */
    public synchronized void connect() {
        // Only one connection thread runs at a time; a live one is already connecting, reading or
        // waiting to retry.
        if (mReader != null && mReader.isAlive()) {
            return;
        }
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                keepConnected();
            }
        }, "pelmetor-connection");
        mReader.setDaemon(true);
        mReader.start();
    }

    /** Closes the connection; the reader thread then ends. */
    public synchronized void disconnect() {
        Thread reader = mReader;
        // Clearing mReader first is what stops keepConnected, whose loop runs only while mReader
        // is its own thread.
        mReader = null;
        if (reader != null) {
            // The interrupt makes the retry sleep throw, so the thread returns at once instead of
            // waiting out the delay.
            reader.interrupt();
        }
        // Closing the socket makes a blocked readLine fail; mOut is already null by then, so the
        // thread posts no disconnect for it.
        closeSocket();
    }

    private void keepConnected() {
        while (mReader == Thread.currentThread()) {
            try {
                Socket socket = new Socket();
                // Waits at most 5000 ms for the connection; a timeout throws and is retried like
                // any other failure.
                socket.connect(new InetSocketAddress(WApplication.getContext().getString(R.string.server_host),
                        WApplication.getContext().getResources().getInteger(R.integer.server_port)), 5000);
                List<String> queued;
                // Under the lock, so no send can queue a line between mOut being published and the
                // queue being drained; later sends write directly.
                synchronized (this) {
                    mSocket = socket;
                    mOut = socket.getOutputStream();
                    queued = new ArrayList<String>(WApplication.readyReqQueue);
                    WApplication.readyReqQueue.clear();
                }
                // Sent after the lock is released; mOut is set by now, so each line goes to the
                // writer rather than back into the queue.
                for (String line : queued) {
                    send(line);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                // Blocks for each line; null means the server closed the stream, which takes the
                // same reconnect path as an exception.
                while ((line = in.readLine()) != null) {
                    dispatch(line);
                }
            } catch (IOException e) {
                // the connection failed or dropped: try again below
            }
            boolean wasConnected;
            synchronized (this) {
                // Still set only if this connection was up and nothing else closed it; a failed
                // connect, disconnect() or a failed write leaves it null.
                wasConnected = mOut != null;
            }
            closeSocket();
            if (wasConnected) {
                // A drop is posted only when a connection had been made, so repeated failed
                // attempts post nothing.
                PelmetorHandler.getInstance().postDisConnect(null);
            }
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Called by disconnect, by the reader when the connection drops and by the writer when a write
     * fails; clearing mOut first makes isConnected false, so later sends queue again.
     */
    private synchronized void closeSocket() {
        mOut = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
            mSocket = null;
        }
    }

    /** Hands a reply to the listener that sent its request, or a push to the live screens. */
    private void dispatch(String line) {
        try {
            JSONObject json = new JSONObject(line);
            Integer tag = null;
            INetWorkListener sender = null;
            // A reply carries its request's timestamp, and the entries stored for it are removed
            // so each is used once. Example: a reply with timestamp 1.5 takes the tag stored under
            // 1.5 and whatever takeSender returns for 1.5.
            if (json.has("timestamp")) {
                double timestamp = json.getDouble("timestamp");
                tag = WApplication.time2CmdMap.remove(timestamp);
                sender = PelmeTorApi.takeSender(timestamp);
            }
            // Pushes, and replies whose timestamp has no stored entry, fall back to their own tag
            // field; a line with neither is dropped.
            if (tag == null && json.has("tag")) {
                tag = json.getInt("tag");
            }
            if (tag != null) {
                PelmetorHandler.getInstance().post(tag, line, sender);
            }
        } catch (JSONException e) {
            // A malformed line, or a tag or timestamp of the wrong type, is reported without
            // detail, and the read loop goes on.
            PelmetorHandler.getInstance().postException(null);
        }
    }

    /**
     * Sends one request line; while disconnected it is kept in WApplication.readyReqQueue for the
     * next connection, and false is returned.
     */
    public synchronized boolean send(final String line) {
        // Captured under the lock, so the write goes to this connection's stream even if a
        // reconnect replaces mOut before it runs.
        final OutputStream out = mOut;
        if (out == null) {
            // Kept until keepConnected drains the queue after the next successful connect.
            WApplication.readyReqQueue.add(line);
            connect();
            return false;
        }
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The newline ends the line the server reads; UTF-8 matches the encoding of
                    // the reader side.
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // Closing the connection makes the reader's readLine fail, and the loop then
                    // reconnects.
                    closeSocket();
                }
            }
        });
        // True means handed to the writer, not that the line was written.
        return true;
    }
}
