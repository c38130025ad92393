/*
 * A mutable record of one message, with a getter and setter for each field and no logic. Nothing
 * here checks that the fields that are set fit the contenttype, and unset fields keep Java's
 * defaults of 0, false and null.
 */
package com.pelmetor.model;

/**
 * One chat message. type 0 is sent by this user, 1 received; fromuser is the peer in both cases.
 * contenttype: 1 text, 2 voice, 3 image (both as base64 in msgcontent, the local file in path),
 * 4 notice with an action, 5 local guide message. A pushed message (tag 25) is parsed from its
 * top-level fields.
 */
public class ChatInfo {
    private int id;
    private int type;
    private int contenttype;
    private int fromuser;
    private int fromroleid;
    private String msgcontent;
    private String path;
    private int audiotime;
    /** Server time of a received message, in seconds. */
    private double timestamp;
    /** Local time of a sent message, in milliseconds. */
    private long localTimestamp;
    /**
     * Starts false; only setSendFail(true) marks a message as failed.
     */
    private boolean sendFail;
    private UserGson user;
    private int action;
    private int question_id;
    private int target_user_id;
    private int target_role_id;
    private String jumpUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getContenttype() { return contenttype; }
    public void setContenttype(int contenttype) { this.contenttype = contenttype; }
    public int getFromuser() { return fromuser; }
    public void setFromuser(int fromuser) { this.fromuser = fromuser; }
    public int getFromroleid() { return fromroleid; }
    public void setFromroleid(int fromroleid) { this.fromroleid = fromroleid; }
    public String getMsgcontent() { return msgcontent; }
    public void setMsgcontent(String msgcontent) { this.msgcontent = msgcontent; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getAudiotime() { return audiotime; }
    public void setAudiotime(int audiotime) { this.audiotime = audiotime; }
    /**
     * To compare with getLocalTimestamp, multiply by 1000: a timestamp of 1.5 seconds lines up
     * with a localTimestamp of 1500 ms.
     */
    public double getTimestamp() { return timestamp; }
    public void setTimestamp(double timestamp) { this.timestamp = timestamp; }
    /**
     * Reads 0 on any message for which it was never set, so a 0 does not mean the start of the
     * epoch.
     */
    public long getLocalTimestamp() { return localTimestamp; }
    public void setLocalTimestamp(long localTimestamp) { this.localTimestamp = localTimestamp; }
    public boolean isSendFail() { return sendFail; }
    public void setSendFail(boolean sendFail) { this.sendFail = sendFail; }
    public UserGson getUser() { return user; }
    public void setUser(UserGson user) { this.user = user; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getQuestion_id() { return question_id; }
    public void setQuestion_id(int question_id) { this.question_id = question_id; }
    public int getTarget_user_id() { return target_user_id; }
    public void setTarget_user_id(int target_user_id) { this.target_user_id = target_user_id; }
    public int getTarget_role_id() { return target_role_id; }
    public void setTarget_role_id(int target_role_id) { this.target_role_id = target_role_id; }
    public String getJumpUrl() { return jumpUrl; }
    public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
}
