/*
 * A Serializable pair of strings, so a session can be passed whole between screens in an Intent or
 * Bundle.
 */
package com.pelmetor.model;

import java.io.Serializable;

/**
 * A chat session handed to the chat screen: its id (see MessageGsonFactory.getSessionID) and the
 * message type ("1" a one-to-one chat).
 */
public class ChatSessionGson implements Serializable {
    /**
     * Fixed, so a stored or passed form stays readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private String sessionid;
    private String msgtype;

    public String getSessionid() { return sessionid; }
    public void setSessionid(String sessionid) { this.sessionid = sessionid; }
    public String getMsgtype() { return msgtype; }
    public void setMsgtype(String msgtype) { this.msgtype = msgtype; }
}
