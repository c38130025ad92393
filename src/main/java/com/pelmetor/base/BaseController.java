/*
 * Base for a screen's controller. It registers the screen's listener with PelmetorHandler as soon
 * as it is built. Requests go out through PelmeTorApi.send with that listener as the sender.
 * removeMsgInQueue unregisters the listener and should be called when the screen goes away.
 */
package com.pelmetor.base;

import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;

import org.json.JSONObject;

/**
 * Sends a screen's requests; while it lives, its listener also gets the server pushes and the
 * replies of requests sent without a listener.
 */
public class BaseController {
    protected Model mModel;
    protected INetWorkListener mListener;
    protected String mTag;

    public BaseController(Model model, INetWorkListener listener, String tag) {
        mModel = model;
        mListener = listener;
        mTag = tag;
        // The listener is registered in the constructor, so it starts getting pushes before any
        // request is sent.
        PelmetorHandler.getInstance().register(listener);
    }

    protected void send(int tag, String cmd, JSONObject params) {
        PelmeTorApi.send(mListener, tag, cmd, params);
    }

    public void removeMsgInQueue() {
        PelmetorHandler.getInstance().unregister(mListener);
    }
}
