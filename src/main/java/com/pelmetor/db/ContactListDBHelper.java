/*
 * Reads and writes the local contact cache in t_contactlist, always filtering by or stamping rows
 * with the logged-in user id from PelmeTorSpUtil. The constructor opens a writable handle and a
 * readable handle. Every public method except deleteContact and cleanUp ends by calling cleanUp,
 * which closes both handles and sets them to null. An instance therefore serves one such call, and
 * a later call on it throws NullPointerException, so each such operation needs a new helper. Rows
 * map to ContactInfoGson field by field, with the subject object stored as a JSON string.
 */
package com.pelmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.trinea.android.common.util.StringUtils;

import com.google.gson.Gson;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.model.ContactSubject;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactListDBHelper {

    private static final String TAG = ContactListDBHelper.class.getSimpleName();
    /**
     * In the usual case getReadableDatabase returns the same object as getWritableDatabase, so
     * mWDb and mRDb normally refer to one connection. That is why writes issued through mRDb join
     * transactions begun on mWDb.
     */
    protected SQLiteDatabase mWDb;
    protected SQLiteOpenHelper mDbOpenHelper;
    private SQLiteDatabase mRDb;

    public ContactListDBHelper(Context context) {
        mDbOpenHelper = new ContactDBOpenHelper(context);
        // Opening the database here runs ContactDBOpenHelper.onCreate or onUpgrade first when the
        // file is new or at an older version.
        mWDb = mDbOpenHelper.getWritableDatabase();
        mRDb = mDbOpenHelper.getReadableDatabase();
    }

    /**
     * Closes and clears both handles. The null checks make a repeated call do nothing, but after
     * it every other method fails on the null fields.
     */
    public void cleanUp() {
        if (mWDb != null) {
            mWDb.close();
            mWDb = null;
        }
        if (mRDb != null) {
            mRDb.close();
            mRDb = null;
        }
    }

    /**
     * Deletes only the current user's rows, leaving other users' cached contacts in place, and
     * then closes the handles.
     */
    public void clearnContact() {
        mWDb.beginTransaction();
        mRDb.execSQL("delete from " + ContactDBOpenHelper.TABLE_NAME + " where  current_user_id=?",
                new Object[]{PelmeTorSpUtil.getInstance().getUserId()});
        mWDb.setTransactionSuccessful();
        mWDb.endTransaction();
        cleanUp();
    }

    /**
     * Removes every row for userId under the current user, duplicates included, without a
     * transaction. It does not call cleanUp, so the helper stays open and can be used again.
     */
    public void deleteContact(int userId) {
        mRDb.execSQL("delete from " + ContactDBOpenHelper.TABLE_NAME + " where userid=?" +
                " and current_user_id=?",
                new Object[]{userId, PelmeTorSpUtil.getInstance().getUserId()});
    }

    /**
     * Always adds a new row. The table has no unique key on userid, so inserting the same contact
     * twice leaves two rows.
     */
    public void insertContact(ContactInfoGson contactInfo) {
        mWDb.beginTransaction();

        ContentValues values = new ContentValues();
        // The id is read from PelmeTorSpUtil at insert time, so the row belongs to whoever is
        // logged in at that moment.
        values.put("current_user_id", PelmeTorSpUtil.getInstance().getUserId());
        values.put("userid", contactInfo.getUserid());
        values.put("roleid", contactInfo.getRoleid());
        values.put("gold", contactInfo.getGold());
        values.put("gradeid", contactInfo.getGradeid());
        values.put("age", contactInfo.getAge());
        values.put("qpanelcnt", contactInfo.getQpanelcnt());
        values.put("followcnt", contactInfo.getFollowcnt());
        values.put("credit", contactInfo.getCredit());
        values.put("countamt", contactInfo.getCountamt());
        values.put("expensesamt", contactInfo.getExpensesamt());
        values.put("quickcnt", contactInfo.getQuickcnt());
        values.put("adoptcnt", contactInfo.getAdoptcnt());
        values.put("earngold", contactInfo.getEarngold());
        values.put("amountamt", contactInfo.getAmountamt());
        values.put("relationtype", contactInfo.getRelationtype());
        // Null or empty strings are left out of the ContentValues, so those columns stay NULL and
        // read back as null from the cursor.
        if (!StringUtils.isEmpty(contactInfo.getName())) {
            values.put("name", contactInfo.getName());
        }
        if (!StringUtils.isEmpty(contactInfo.getAvatar_40())) {
            values.put("avatar_40", contactInfo.getAvatar_40());
        }
        if (!StringUtils.isEmpty(contactInfo.getAvatar_100())) {
            values.put("avatar_100", contactInfo.getAvatar_100());
        }
        values.put("sex", contactInfo.getSex());
        if (!StringUtils.isEmpty(contactInfo.getProvince())) {
            values.put("province", contactInfo.getProvince());
        }
        if (!StringUtils.isEmpty(contactInfo.getCity())) {
            values.put("area", contactInfo.getCity());
        }
        if (!StringUtils.isEmpty(contactInfo.getSchools())) {
            values.put("schools", contactInfo.getSchools());
        }
        values.put("edulevel", contactInfo.getEdulevel());
        if (!StringUtils.isEmpty(contactInfo.getMajor())) {
            values.put("major", contactInfo.getMajor());
        }

        if (!StringUtils.isEmpty(contactInfo.getGroupphoto())) {
            values.put("groupphoto", contactInfo.getGroupphoto());
        }
        // Unlike the list overload, this one does not write contact_subject, so that column stays
        // NULL. Gson writes a null subject as the text null, which the queries parse back to null.
        values.put("subject", new Gson().toJson(contactInfo.getSubject(), ContactSubject.class)); // Json字符串

        // insert returns -1 on an SQL error instead of throwing. The result is not checked, so the
        // transaction is still marked successful.
        mWDb.insert(ContactDBOpenHelper.TABLE_NAME, null, values);
        mWDb.setTransactionSuccessful();
        mWDb.endTransaction();
        cleanUp();
    }

    /**
     * Inserts the whole list inside one transaction, so the rows are committed together. An empty
     * list writes nothing but still closes the handles.
     */
    public void insertContact(List<ContactInfoGson> contacts) {
        mWDb.beginTransaction();
        for (ContactInfoGson contactInfo : contacts) {
            ContentValues values = new ContentValues();
            values.put("current_user_id", PelmeTorSpUtil.getInstance().getUserId());
            values.put("userid", contactInfo.getUserid());
            values.put("roleid", contactInfo.getRoleid());
            values.put("gold", contactInfo.getGold());
            values.put("gradeid", contactInfo.getGradeid());
            values.put("age", contactInfo.getAge());
            values.put("qpanelcnt", contactInfo.getQpanelcnt());
            values.put("followcnt", contactInfo.getFollowcnt());
            values.put("credit", contactInfo.getCredit());
            values.put("countamt", contactInfo.getCountamt());
            values.put("expensesamt", contactInfo.getExpensesamt());
            values.put("quickcnt", contactInfo.getQuickcnt());
            values.put("adoptcnt", contactInfo.getAdoptcnt());
            values.put("earngold", contactInfo.getEarngold());
            values.put("amountamt", contactInfo.getAmountamt());
            values.put("relationtype", contactInfo.getRelationtype());
            // Only this overload stores contact_subject, and only queryContactList reads it back.
            values.put("contact_subject", contactInfo.getContactSubject());
            if (!StringUtils.isEmpty(contactInfo.getName())) {
                values.put("name", contactInfo.getName());
            }
            if (!StringUtils.isEmpty(contactInfo.getAvatar_40())) {
                values.put("avatar_40", contactInfo.getAvatar_40());
            }
            if (!StringUtils.isEmpty(contactInfo.getAvatar_100())) {
                values.put("avatar_100", contactInfo.getAvatar_100());
            }
            values.put("sex", contactInfo.getSex());
            if (!StringUtils.isEmpty(contactInfo.getProvince())) {
                values.put("province", contactInfo.getProvince());
            }
            if (!StringUtils.isEmpty(contactInfo.getCity())) {
                values.put("area", contactInfo.getCity());
            }
            if (!StringUtils.isEmpty(contactInfo.getSchools())) {
                values.put("schools", contactInfo.getSchools());
            }
            values.put("edulevel", contactInfo.getEdulevel());
            if (!StringUtils.isEmpty(contactInfo.getMajor())) {
                values.put("major", contactInfo.getMajor());
            }
            if (!StringUtils.isEmpty(contactInfo.getGroupphoto())) {
                values.put("groupphoto", contactInfo.getGroupphoto());
            }
            values.put("subject", new Gson().toJson(contactInfo.getSubject(), ContactSubject.class)); // Json字符串

            mWDb.insert(ContactDBOpenHelper.TABLE_NAME, null, values);
        }
        mWDb.setTransactionSuccessful();
        mWDb.endTransaction();
        cleanUp();
    }

    /**
     * Builds one ContactInfoGson from the rows that match targetUserId under the current user.
     * With no match the loop body never runs, so the result is a fresh ContactInfoGson whose
     * setters were never called, not null. contact_subject is not read here.
     */
    public ContactInfoGson queryContactByTargetUserId(int targetUserId) {
        // The read runs inside a transaction, which is ended before cleanUp closes the handles.
        mRDb.beginTransaction();
        Cursor cursor = mRDb.rawQuery("select * from " + ContactDBOpenHelper.TABLE_NAME + " where userid=? and current_user_id=? ",
                new String[]{String.valueOf(targetUserId), String.valueOf(PelmeTorSpUtil.getInstance().getUserId())});
        if (cursor != null) {
            ContactInfoGson contactInfo = new ContactInfoGson();
            cursor.moveToFirst();
            // Every matching row writes into the same object, so with duplicate rows the values
            // from the last row visited remain.
            while (!cursor.isAfterLast()) {
                contactInfo.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
                contactInfo.setRoleid(cursor.getInt(cursor.getColumnIndex("roleid")));
                contactInfo.setGold(cursor.getFloat(cursor.getColumnIndex("gold")));
                contactInfo.setGradeid(cursor.getInt(cursor.getColumnIndex("gradeid")));
                contactInfo.setRelationtype(cursor.getInt(cursor.getColumnIndex("relationtype")));
                contactInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                contactInfo.setQpanelcnt(cursor.getInt(cursor.getColumnIndex("qpanelcnt")));
                contactInfo.setFollowcnt(cursor.getInt(cursor.getColumnIndex("followcnt")));
                contactInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactInfo.setAvatar_40(cursor.getString(cursor.getColumnIndex("avatar_40")));
                contactInfo.setAvatar_100(cursor.getString(cursor.getColumnIndex("avatar_100")));
                contactInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                contactInfo.setSchools(cursor.getString(cursor.getColumnIndex("schools")));
                contactInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                contactInfo.setCity(cursor.getString(cursor.getColumnIndex("area")));
                contactInfo.setMajor(cursor.getString(cursor.getColumnIndex("major")));
                contactInfo.setEdulevel(cursor.getInt(cursor.getColumnIndex("edulevel")));
                contactInfo.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
                contactInfo.setCountamt(cursor.getInt(cursor.getColumnIndex("countamt")));
                contactInfo.setExpensesamt(cursor.getFloat(cursor.getColumnIndex("expensesamt")));
                contactInfo.setQuickcnt(cursor.getInt(cursor.getColumnIndex("quickcnt")));
                contactInfo.setAdoptcnt(cursor.getInt(cursor.getColumnIndex("adoptcnt")));
                contactInfo.setEarngold(cursor.getFloat(cursor.getColumnIndex("earngold")));
                contactInfo.setAmountamt(cursor.getFloat(cursor.getColumnIndex("amountamt")));
                contactInfo.setGroupphoto(cursor.getString(cursor.getColumnIndex("groupphoto")));
                String json = cursor.getString(cursor.getColumnIndex("subject"));
                // subject is parsed only when the text is non-null, non-empty and not the empty
                // JSON array []; otherwise it is left unset.
                if (json != null
                        && !json.isEmpty()
                        && !json.equalsIgnoreCase("[]")) {
                    contactInfo.setSubject(new Gson().fromJson(json, ContactSubject.class));
                }
                cursor.moveToNext();
            }
            cursor.close();
            mRDb.setTransactionSuccessful();
            mRDb.endTransaction();
            cleanUp();
            return contactInfo;
        }
        mRDb.setTransactionSuccessful();
        mRDb.endTransaction();
        cleanUp();
        return null;
    }

    /**
     * Returns the current user's contacts in _id order, which is insertion order because _id
     * autoincrements. Each row gets its own ContactInfoGson, and an empty result gives an empty
     * list.
     */
    public List<ContactInfoGson> queryContactList() {
        List<ContactInfoGson> contactInfoGsons = new ArrayList<ContactInfoGson>();
        Log.i(TAG, "select * from " + ContactDBOpenHelper.TABLE_NAME + " where current_user_id=? order by _id");
        mRDb.beginTransaction();
        Cursor cursor = mRDb.rawQuery("select * from " + ContactDBOpenHelper.TABLE_NAME + " where current_user_id=? order by _id",
                new String[]{String.valueOf(PelmeTorSpUtil.getInstance().getUserId())});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContactInfoGson contactInfo = new ContactInfoGson();
                contactInfo.setUserid(cursor.getInt(cursor.getColumnIndex("userid")));
                contactInfo.setRoleid(cursor.getInt(cursor.getColumnIndex("roleid")));
                contactInfo.setGold(cursor.getFloat(cursor.getColumnIndex("gold")));
                contactInfo.setGradeid(cursor.getInt(cursor.getColumnIndex("gradeid")));
                contactInfo.setRelationtype(cursor.getInt(cursor.getColumnIndex("relationtype")));
                contactInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                contactInfo.setQpanelcnt(cursor.getInt(cursor.getColumnIndex("qpanelcnt")));
                contactInfo.setFollowcnt(cursor.getInt(cursor.getColumnIndex("followcnt")));
                contactInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                contactInfo.setAvatar_40(cursor.getString(cursor.getColumnIndex("avatar_40")));
                contactInfo.setAvatar_100(cursor.getString(cursor.getColumnIndex("avatar_100")));
                contactInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                contactInfo.setSchools(cursor.getString(cursor.getColumnIndex("schools")));
                contactInfo.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                contactInfo.setCity(cursor.getString(cursor.getColumnIndex("area")));
                contactInfo.setMajor(cursor.getString(cursor.getColumnIndex("major")));
                contactInfo.setEdulevel(cursor.getInt(cursor.getColumnIndex("edulevel")));
                contactInfo.setCredit(cursor.getFloat(cursor.getColumnIndex("credit")));
                contactInfo.setCountamt(cursor.getInt(cursor.getColumnIndex("countamt")));
                contactInfo.setExpensesamt(cursor.getFloat(cursor.getColumnIndex("expensesamt")));
                contactInfo.setQuickcnt(cursor.getInt(cursor.getColumnIndex("quickcnt")));
                contactInfo.setAdoptcnt(cursor.getInt(cursor.getColumnIndex("adoptcnt")));
                contactInfo.setEarngold(cursor.getFloat(cursor.getColumnIndex("earngold")));
                contactInfo.setAmountamt(cursor.getFloat(cursor.getColumnIndex("amountamt")));
                contactInfo.setGroupphoto(cursor.getString(cursor.getColumnIndex("groupphoto")));
                // Rows added by the single-contact insert have NULL here, so their contactSubject
                // is set to null.
                contactInfo.setContactSubject(cursor.getString(cursor.getColumnIndex("contact_subject")));
                String json = cursor.getString(cursor.getColumnIndex("subject"));
                if (json != null
                        && !json.isEmpty()
                        && !json.equalsIgnoreCase("[]")) {
                    contactInfo.setSubject(new Gson().fromJson(json, ContactSubject.class));
                }
                contactInfoGsons.add(contactInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        mRDb.setTransactionSuccessful();
        mRDb.endTransaction();
        // Closes both handles, so this helper cannot run another query.
        cleanUp();
        return contactInfoGsons;
    }
}
