/*
 * Carries one user's account data as read from a server reply: identity, profile, role, balances
 * and counters. Fields are filled by name from the reply, so renaming a field breaks its mapping.
 * Only userid, name and avatar_100 can be changed after parsing; the rest are read through
 * getters.
 */
package com.pelmetor.model;

/**
 * A user as the server sends it (the login reply's data); the keys are the field names.
 */
public class UserGson {
    /**
     * A numeric field whose key the reply lacks stays 0, and a string stays null, so a 0 here can
     * mean the key was absent.
     */
    private int userid;
    private String name;
    private String grade;
    /**
     * Raw subjects text, read through getSubjectStr; the parsed subject object is the separate
     * subject field.
     */
    private String subjects;
    private int roleid;
    /**
     * The underscores are part of the reply keys, so these names must stay as they are.
     */
    private String avatar_40;
    private String avatar_100;
    private String tokenid;
    private int gradeid;
    private ContactSubject subject;
    private int state;
    private int infostate;
    private int age;
    private int sex;
    private String lastlogin;
    private String city;
    private String regtime;
    /**
     * These amounts are doubles, so whole and fractional values from the reply both fit.
     */
    private double gold;
    private double credit;
    private double lockedmonthly;
    private String major;
    private int followcnt;
    private double earngold;
    private int adoptcnt;
    private int quickcnt;
    private int countamt;
    private double expensesamt;
    private double amountamt;
    private double lockedreward;
    private String thirdname;
    private int qpanelcnt;
    private int relationtype;
    private String province;
    private String schools;
    private int edulevel;
    private String groupphoto;
    private int os;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Named getSubjectStr rather than getSubjects: it returns the raw subjects string, while
     * getSubject returns the parsed object.
     */
    public String getSubjectStr() {
        return subjects;
    }

    public int getRoleid() {
        return roleid;
    }

    public String getAvatar_40() {
        return avatar_40;
    }

    public String getAvatar_100() {
        return avatar_100;
    }

    /**
     * Only the large avatar has a setter; avatar_40 keeps the value from the reply.
     */
    public void setAvatar_100(String avatar_100) {
        this.avatar_100 = avatar_100;
    }

    public String getTokenid() {
        return tokenid;
    }

    public int getGradeid() {
        return gradeid;
    }

    public ContactSubject getSubject() {
        return subject;
    }

    public int getState() {
        return state;
    }

    public int getInfostate() {
        return infostate;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public String getCity() {
        return city;
    }

    public String getRegtime() {
        return regtime;
    }

    public double getGold() {
        return gold;
    }

    public double getCredit() {
        return credit;
    }

    public double getLockedmonthly() {
        return lockedmonthly;
    }

    public String getMajor() {
        return major;
    }

    public int getFollowcnt() {
        return followcnt;
    }

    public double getEarngold() {
        return earngold;
    }

    public int getAdoptcnt() {
        return adoptcnt;
    }

    public int getQuickcnt() {
        return quickcnt;
    }

    public int getCountamt() {
        return countamt;
    }

    public double getExpensesamt() {
        return expensesamt;
    }

    public double getAmountamt() {
        return amountamt;
    }

    public double getLockedreward() {
        return lockedreward;
    }

    public String getThirdname() {
        return thirdname;
    }

    public int getQpanelcnt() {
        return qpanelcnt;
    }

    public int getRelationtype() {
        return relationtype;
    }

    public String getProvince() {
        return province;
    }

    public String getSchools() {
        return schools;
    }

    public int getEdulevel() {
        return edulevel;
    }

    public String getGroupphoto() {
        return groupphoto;
    }

    public int getOs() {
        return os;
    }
}
