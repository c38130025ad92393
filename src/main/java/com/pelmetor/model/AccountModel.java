/*
 * A holder for one account row that is mostly written to: every field has a setter, but only name
 * and avatar_100 can be read back through this class.
 */
package com.pelmetor.model;

/**
 * An account stored in t_user (isuse 1: the signed-in one).
 */
public class AccountModel {
    /**
     * A long here, while RecvUser keeps its userid as an int.
     */
    private long userid;
    private String name;
    private String grade;
    private String subjects;
    private int role;
    private int isuse;
    private String avatar_100;
    private String tokenid;

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setIsuse(int isuse) {
        this.isuse = isuse;
    }

    public String getAvatar_100() {
        return avatar_100;
    }

    public void setAvatar_100(String avatar_100) {
        this.avatar_100 = avatar_100;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }
}
