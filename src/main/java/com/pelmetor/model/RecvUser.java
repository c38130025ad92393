/*
 * A mutable profile with a getter and setter for each field; userid and roleid are ints, like
 * ChatInfo's fromuser and fromroleid.
 */
package com.pelmetor.model;

/**
 * The profile of a user who chats with this one, as cached in t_recv_user and sent in reply 32.
 */
public class RecvUser {
    /**
     * An int here, while AccountModel holds its userid as a long.
     */
    private int userid;
    private int roleid;
    private String name;
    private String avatar_100;

    public int getUserid() { return userid; }
    public void setUserid(int userid) { this.userid = userid; }
    public int getRoleid() { return roleid; }
    public void setRoleid(int roleid) { this.roleid = roleid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar_100() { return avatar_100; }
    public void setAvatar_100(String avatar_100) { this.avatar_100 = avatar_100; }
}
