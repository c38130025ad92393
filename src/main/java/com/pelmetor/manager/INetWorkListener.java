package com.pelmetor.manager;

/**
 * Callbacks of one request to the server, always called on the main thread.
 */
public interface INetWorkListener {
    /** The request has gone out. */
    void onPre();

    /** The reply (or a server push) arrived: the whole JSON line and the tag it is handled as. */
    void onAfter(String json, int tag);

    /** The reply could not be read. */
    void onException();

    /** The request could not be sent, or the connection was lost. */
    void onDisConnect();
}
