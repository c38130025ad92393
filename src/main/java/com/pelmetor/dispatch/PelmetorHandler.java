/*
 * Singleton that moves network results onto the main thread and fans them out. Each sender is
 * parked in mSenders under a fresh key carried in arg1, while listeners from register stay in
 * mListeners until unregister. handleMessage resolves both, builds the target list under the lock,
 * then calls the listeners outside it.
 */
package com.pelmetor.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.pelmetor.manager.INetWorkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands what the connection reads to the screens on the main thread: what is the tag, obj the
 * JSON line. A reply or push goes to every listener registered by a live controller, and to the
 * listener that sent the request; onPre/onDisConnect/onException go to the sender only (to all
 * registered listeners when there is none).
 */
public class PelmetorHandler extends Handler {
    /**
     * Event codes are negative so they never clash with reply tags, which must be zero or more.
     */
    private static final int EVENT_PRE = -1;
    private static final int EVENT_DISCONNECT = -2;
    private static final int EVENT_EXCEPTION = -3;

    private static PelmetorHandler mInstance;
    private final List<INetWorkListener> mListeners = new ArrayList<INetWorkListener>();
    private final SparseArray<INetWorkListener> mSenders = new SparseArray<INetWorkListener>();
    /**
     * Key 0 means "no sender", so keys start at 1.
     */
    private int mNextSender = 1;

    private PelmetorHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized PelmetorHandler getInstance() {
        if (mInstance == null) {
            mInstance = new PelmetorHandler();
        }
        return mInstance;
    }

    public synchronized void register(INetWorkListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregister(INetWorkListener listener) {
        mListeners.remove(listener);
        // Also drops the senders of queued messages, so a listener that leaves never gets the
        // callbacks it was waiting for.
        for (int i = mSenders.size() - 1; i >= 0; i--) {
            if (mSenders.valueAt(i) == listener) {
                mSenders.removeAt(i);
            }
        }
    }

    /** Drops the replies with this tag that are not handled yet. */
    public void removeMessage(int tag) {
        removeMessages(tag);
    }

    /** Delivers a reply or push: to sender when it is not null, else to the registered listeners. */
    public synchronized void post(int tag, String json, INetWorkListener sender) {
        Message msg = obtainMessage(tag, json);
        msg.arg1 = keep(sender);
        sendMessage(msg);
    }

    public synchronized void postPre(INetWorkListener sender) {
        postEvent(EVENT_PRE, sender);
    }

    public synchronized void postDisConnect(INetWorkListener sender) {
        postEvent(EVENT_DISCONNECT, sender);
    }

    public synchronized void postException(INetWorkListener sender) {
        postEvent(EVENT_EXCEPTION, sender);
    }

    private void postEvent(int event, INetWorkListener sender) {
        Message msg = obtainMessage(event);
        msg.arg1 = keep(sender);
        sendMessage(msg);
    }

    private int keep(INetWorkListener sender) {
        if (sender == null) {
            return 0;
        }
        // Each call takes its own key, even for the same sender, so two queued replies to one
        // listener never overwrite each other's entry.
        int key = mNextSender++;
        mSenders.put(key, sender);
        return key;
    }

    @Override
    public void handleMessage(Message msg) {
        List<INetWorkListener> targets = new ArrayList<INetWorkListener>();
        synchronized (this) {
            if (msg.arg1 != 0) {
                INetWorkListener sender = mSenders.get(msg.arg1);
                // A key is used once; removing it keeps mSenders from growing with every delivered
                // message.
                mSenders.remove(msg.arg1);
                if (sender != null) {
                    targets.add(sender);
                } else if (msg.what < 0) {
                    return;
                }
            }
            // Replies and pushes also reach every live screen: each acts on the tags it knows.
            if (msg.what >= 0) {
                for (INetWorkListener listener : mListeners) {
                    // Skips a sender that is also registered, so it gets the reply once.
                    if (!targets.contains(listener)) {
                        targets.add(listener);
                    }
                }
            } else if (msg.arg1 == 0) {
                targets.addAll(mListeners);
            }
        }
        // Runs outside the lock on a copied list, so a listener may register or unregister from
        // inside its callback.
        for (INetWorkListener listener : targets) {
            switch (msg.what) {
            case EVENT_PRE:
                listener.onPre();
                break;
            case EVENT_DISCONNECT:
                listener.onDisConnect();
                break;
            case EVENT_EXCEPTION:
                listener.onException();
                break;
            default:
                listener.onAfter((String) msg.obj, msg.what);
                break;
            }
        }
    }
}
