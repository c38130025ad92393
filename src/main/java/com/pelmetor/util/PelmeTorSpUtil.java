/*
 * Keeps the app's settings and the signed-in user's state in one private SharedPreferences file
 * named "pelmetor", behind a lazily made singleton bound to the application context. Each getter
 * reads one key with a fixed default. Each setter hands its value to put, which picks the typed
 * editor call and applies it. Callers reach the store only through getInstance, which rebuilds it
 * when the application context changes.
 */
package com.pelmetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetor.base.WApplication;

/**
 * The app's settings and the signed-in user's state, kept in SharedPreferences.
 */
public class PelmeTorSpUtil {
    /**
     * The cached instance; getInstance replaces it once the context it holds is no longer the
     * current application context.
     */
    private static PelmeTorSpUtil mInstance;
    private final SharedPreferences sp;

    private PelmeTorSpUtil(Context context) {
        this.context = context;
        // Every key below lives in this one MODE_PRIVATE file.
        sp = context.getSharedPreferences("pelmetor", Context.MODE_PRIVATE);
    }

    public static synchronized PelmeTorSpUtil getInstance() {
        // The check compares contexts by identity, so a different application context (such as a
        // fresh application in each test) yields a new instance reading that context's file
        // instead of the old one.
        if (mInstance == null || mInstance.context != WApplication.getContext()) {
            mInstance = new PelmeTorSpUtil(WApplication.getContext());
        }
        return mInstance;
    }

    /**
     * Kept only for the identity check in getInstance.
     */
    private final Context context;

    /**
     * Picks the editor call from the value's runtime class. The setters box their int, boolean and
     * float into Integer, Boolean and Float; anything else is cast to String, so a Long or Double
     * would throw ClassCastException, and null falls through to putString.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after a setter already sees the new value.
        e.apply();
    }

    /**
     * 0 means no user is saved; the role id below uses the same default.
     */
    public int getUserId() { return sp.getInt("userid", 0); }
    public void setUserId(int userId) { put("userid", userId); }
    public int getUserRoleId() { return sp.getInt("roleid", 0); }
    public void setUserRoleId(int roleId) { put("roleid", roleId); }
    /**
     * Empty until a sign-in stores a token; the tests poll until it becomes non-empty.
     */
    public String getTokenId() { return sp.getString("tokenid", ""); }
    public void setTokenId(String tokenId) { put("tokenid", tokenId); }
    public String getSession() { return sp.getString("session", ""); }
    public void setSession(String session) { put("session", session); }
    public boolean isLogin() { return sp.getBoolean("islogin", false); }
    public void setIsLogin(boolean login) { put("islogin", login); }
    /**
     * 0 until a grade is chosen; the tests expect 4 after choosing id_text_high_1 and 3 after
     * id_text_middle_3.
     */
    public int getGradeId() { return sp.getInt("gradeid", 0); }
    public void setGradeId(int gradeId) { put("gradeid", gradeId); }
    /** The grade as a number string, as the question screens parse it. */
    public String getGrades() { return sp.getString("grades", "0"); }
    public void setGrades(String grades) { put("grades", grades); }
    public String getSubject() { return sp.getString("subject", ""); }
    public void setSubject(String subject) { put("subject", subject); }
    /** The teacher's subjects, a JSON array string. */
    public String getGoodSubject() { return sp.getString("goodsubject", ""); }
    public void setGoodSubject(String subjects) { put("goodsubject", subjects); }
    public float getGold() { return sp.getFloat("gold", 0f); }
    public void setGold(float gold) { put("gold", gold); }
    public boolean isChoicGream() { return sp.getBoolean("ischoicgream", false); }
    public void setIsChoicGream(boolean chosen) { put("ischoicgream", chosen); }
    public boolean isDownUnivList() { return sp.getBoolean("isdownunivlist", false); }
    public void setIsDownUnivList(boolean down) { put("isdownunivlist", down); }
    /** True until setFirstFlag is called on the first start. */
    public boolean getFirstFlag() { return sp.getBoolean("firstflag", true); }
    public void setFirstFlag() { put("firstflag", false); }
    public boolean getMsgNotifyFlag() { return sp.getBoolean("msgnotify", true); }
    public void setMsgNotifyFlag(boolean notify) { put("msgnotify", notify); }
    public boolean getMsgNotifyVibrate() { return sp.getBoolean("msgvibrate", true); }
    public void setMsgNotifyVibrate(boolean vibrate) { put("msgvibrate", vibrate); }
    /** The grade picked in the filter, or -1 when none is saved. */
    public int getGradeGroupId() { return sp.getInt("gradegroupid", -1); }
    public void setGradeGroupId(int position) { put("gradegroupid", position); }
    public int getSubjectGroupId() { return sp.getInt("subjectgroupid", 0); }
    public void setSubjectGroupId(int position) { put("subjectgroupid", position); }
    public int getChapterGroupId() { return sp.getInt("chaptergroupid", 0); }
    public void setChapterGroupId(int position) { put("chaptergroupid", position); }
    /**
     * Three dream-school slots, each with a name here and an id below; an empty name and id 0 mean
     * the slot is unset.
     */
    public String getGreamSchool1() { return sp.getString("greamschool1", ""); }
    public void setGreamSchool1(String name) { put("greamschool1", name); }
    public String getGreamSchool2() { return sp.getString("greamschool2", ""); }
    public void setGreamSchool2(String name) { put("greamschool2", name); }
    public String getGreamSchool3() { return sp.getString("greamschool3", ""); }
    public void setGreamSchool3(String name) { put("greamschool3", name); }
    public int getGreamSchoolID1() { return sp.getInt("greamschoolid1", 0); }
    public void setGreamSchoolID1(int id) { put("greamschoolid1", id); }
    public int getGreamSchoolID2() { return sp.getInt("greamschoolid2", 0); }
    public void setGreamSchoolID2(int id) { put("greamschoolid2", id); }
    public int getGreamSchoolID3() { return sp.getInt("greamschoolid3", 0); }
    public void setGreamSchoolID3(int id) { put("greamschoolid3", id); }
}
