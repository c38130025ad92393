/*
 * Keeps user profiles in the t_user table and tracks which one is active through the isuse column,
 * where 1 marks the current account and 0 the others. The constructor opens write and read handles
 * from UserInfoDBOpenHelper. insert, insertOrUpdateRole, query, queryWithCurrentUser and
 * updateCurrentUserInfo close both handles through cleanUp when they finish, and
 * updateCurrentUserBaseInfo does so whenever it writes, so an instance serves one such call. The
 * write paths run inside a transaction and catch exceptions, so a failure rolls the table back.
 * The two update overloads leave the handles open, which lets insert and insertOrUpdateRole call
 * update(int, int) inside their own transaction.
 */
package com.pelmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.pelmetor.model.AccountModel;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.model.ContactSubject;
import com.pelmetor.model.UserGson;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息表(t_user)
 */
public class UserInfoDBHelper {
    protected SQLiteOpenHelper mDbOpenHelper;
    /**
     * Write handle used by every write path; cleanUp sets it to null, so a later write through the
     * same instance would fail.
     */
    protected SQLiteDatabase mWDb;
    private SQLiteDatabase mRDb;
    /**
     * Columns read by queryByid and query; query reads them by position, so entry order must match
     * the setters there (cols[0] is the user id, cols[7] the token).
     */
    private String[] cols = {
            "_id", "name", "grade", "subjects", "role", "isuse", "avatar_100", "tokenid"};

    /**
     * Both handles are opened eagerly, so constructing the helper creates or upgrades the schema
     * through UserInfoDBOpenHelper on first use.
     */
    public UserInfoDBHelper(Context context) {
        mDbOpenHelper = new UserInfoDBOpenHelper(context);
        mWDb = mDbOpenHelper.getWritableDatabase();
        mRDb = mDbOpenHelper.getReadableDatabase();
    }

    /**
     * 根据uid，查询记录
     *
     * @param userid
     * @return
     */
    private int queryByid(int userid) {
        // Counts rows whose _id matches; since _id is the primary key the result is 0 or 1, and
        // the handles stay open so the caller's transaction can continue.
        int count = 0;
        Cursor c = mRDb.query(UserInfoDBOpenHelper.TABLE_NAME,
                cols,
                "_id=?",
                new String[]{userid + ""},
                null,
                null,
                null);
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and the count stays 0.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                count++;
                c.moveToNext();
            }
            c.close();
        }
        return count;
    }

    public void cleanUp() {
        // The null checks make a second call harmless once the handles are gone.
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
     * 插入[登录用户|注册用户]信息
     *
     * @param user
     */
    public void insert(UserGson user) {
        try {
            mWDb.beginTransaction();
            // Done inside the transaction so that the choice between inserting a new row and
            // reactivating an existing one is atomic with the write.
            int count = queryByid(user.getUserid());
            ContentValues values = new ContentValues();
            values.put("name", user.getName());
            values.put("grade", user.getGrade());
            values.put("subjects", user.getSubjectStr());
            values.put("role", user.getRoleid());
            // A value of 1 marks this user as the active account.
            values.put("isuse", 1);
            values.put("avatar_40", user.getAvatar_40());
            values.put("avatar_100", user.getAvatar_100());
            values.put("tokenid", user.getTokenid());
            values.put("gradeid", user.getGradeid());
            // Stored as JSON text; queryWithCurrentUser parses it back into a ContactSubject.
            values.put("subject", new Gson().toJson(user.getSubject(), ContactSubject.class));
            values.put("state", user.getState());
            values.put("infostate", user.getInfostate());
            values.put("age", user.getAge());
            values.put("sex", user.getSex());
            values.put("lastlogin", user.getLastlogin());
            values.put("city", user.getCity());
            values.put("regtime", user.getRegtime());
            values.put("gold", user.getGold());
            values.put("credit", user.getCredit());
            values.put("lockedmonthly", user.getLockedmonthly());
            values.put("major", user.getMajor());
            values.put("followcnt", user.getFollowcnt());
            values.put("earngold", user.getEarngold());
            values.put("adoptcnt", user.getAdoptcnt());
            values.put("quickcnt", user.getQuickcnt());
            values.put("countamt", user.getCountamt());
            values.put("expensesamt", user.getExpensesamt());
            values.put("amountamt", user.getAmountamt());
            values.put("lockedreward", user.getLockedreward());
            values.put("thirdname", user.getThirdname());
            values.put("qpanelcnt", user.getQpanelcnt());
            values.put("relationtype", user.getRelationtype());
            values.put("province", user.getProvince());
            values.put("schools", user.getSchools());
            values.put("edulevel", user.getEdulevel());
            values.put("groupphoto", user.getGroupphoto());
            values.put("os", user.getOs());
            if (count == 0) {
                // The new row is the active one: every other row is cleared first.
                update(0, 0);
                // _id is set only on the insert path, so the user's own id becomes the primary key
                // instead of an auto-assigned one.
                values.put("_id", user.getUserid());
                mWDb.insert(UserInfoDBOpenHelper.TABLE_NAME, null, values);
            } else {
                // For an existing user every row is set to isuse 0, then only this row back to 1;
                // the profile values gathered above are not written, so the stored fields keep
                // their old values. Example: with user 42 present, all rows become 0 and then row
                // 42 becomes 1.
                update(0, 0);
                update(1, user.getUserid());
            }

            mWDb.setTransactionSuccessful();
        } catch (Exception e) {
            // No setTransactionSuccessful is reached here, so endTransaction below rolls back
            // every write in this call.
            PelmeTorSpUtil.getInstance().setIsLogin(false);
        } finally {
            mWDb.endTransaction();
            // Both handles are closed even on failure, ending this instance's use.
            cleanUp();
        }

    }

    /**
     * Works like insert, but for an existing user it writes the role along with isuse 1 instead of
     * isuse alone.
     */
    public void insertOrUpdateRole(UserGson user) {
        try {
            mWDb.beginTransaction();
            int count = queryByid(user.getUserid());
            ContentValues values = new ContentValues();
            values.put("name", user.getName());
            values.put("grade", user.getGrade());
            values.put("subjects", user.getSubjectStr());
            values.put("role", user.getRoleid());
            values.put("isuse", 1);
            values.put("avatar_40", user.getAvatar_40());
            values.put("avatar_100", user.getAvatar_100());
            values.put("tokenid", user.getTokenid());
            values.put("gradeid", user.getGradeid());
            values.put("subject", new Gson().toJson(user.getSubject(), ContactSubject.class));
            values.put("state", user.getState());
            values.put("infostate", user.getInfostate());
            values.put("age", user.getAge());
            values.put("sex", user.getSex());
            values.put("lastlogin", user.getLastlogin());
            values.put("city", user.getCity());
            values.put("regtime", user.getRegtime());
            values.put("gold", user.getGold());
            values.put("credit", user.getCredit());
            values.put("lockedmonthly", user.getLockedmonthly());
            values.put("major", user.getMajor());
            values.put("followcnt", user.getFollowcnt());
            values.put("earngold", user.getEarngold());
            values.put("adoptcnt", user.getAdoptcnt());
            values.put("quickcnt", user.getQuickcnt());
            values.put("countamt", user.getCountamt());
            values.put("expensesamt", user.getExpensesamt());
            values.put("amountamt", user.getAmountamt());
            values.put("lockedreward", user.getLockedreward());
            values.put("thirdname", user.getThirdname());
            values.put("qpanelcnt", user.getQpanelcnt());
            values.put("relationtype", user.getRelationtype());
            values.put("province", user.getProvince());
            values.put("schools", user.getSchools());
            values.put("edulevel", user.getEdulevel());
            values.put("groupphoto", user.getGroupphoto());
            values.put("os", user.getOs());
            if (count == 0) {
                // The new row is the active one: every other row is cleared first.
                update(0, 0);
                values.put("_id", user.getUserid());
                mWDb.insert(UserInfoDBOpenHelper.TABLE_NAME, null, values);
            } else {
                update(0, 0);
                ContentValues v = new ContentValues();
                v.put("isuse", 1);
                v.put("role", user.getRoleid());
                // Only isuse and role change on the existing row; the where clause is built from
                // the integer id.
                mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, v, "_id=" + user.getUserid(), null);
            }

            mWDb.setTransactionSuccessful();
        } catch (Exception e) {
            // A failure clears the login flag and leaves the transaction unmarked, so it rolls
            // back.
            PelmeTorSpUtil.getInstance().setIsLogin(false);
        } finally {
            mWDb.endTransaction();
            cleanUp();
        }

    }

    /**
     * 按isuse查询用户信息(accounts)
     *
     * @param isuse
     * @return
     */
    public List<AccountModel> query(int isuse) {
        // Returns an empty list when no row has the given isuse value; query(1) yields the active
        // account.
        List<AccountModel> accounts = new ArrayList<AccountModel>();

        Cursor c = mRDb.query(UserInfoDBOpenHelper.TABLE_NAME,
                cols,
                "isuse=?",
                new String[]{isuse + ""},
                null,
                null,
                null);
        if (c != null) {
            AccountModel account;

            c.moveToFirst();
            while (!c.isAfterLast()) {
                account = new AccountModel();
                // Each value is looked up by the column names in cols, so only those eight fields
                // are filled on each AccountModel.
                account.setUserid(c.getLong(c.getColumnIndex(cols[0])));
                account.setName(c.getString(c.getColumnIndex(cols[1])));
                account.setGrade(c.getString(c.getColumnIndex(cols[2])));
                account.setSubjects(c.getString(c.getColumnIndex(cols[3])));
                account.setRole(c.getInt(c.getColumnIndex(cols[4])));
                account.setIsuse(c.getInt(c.getColumnIndex(cols[5])));
                account.setAvatar_100(c.getString(c.getColumnIndex(cols[6])));
                account.setTokenid(c.getString(c.getColumnIndex(cols[7])));

                accounts.add(account);

                c.moveToNext();
            }
            c.close();
        }

        // Handles are closed before returning, including when the cursor is null.
        cleanUp();

        return accounts;
    }

    /**
     * 查询当前用户信息.
     *
     * @return
     */
    public ContactInfoGson queryWithCurrentUser() {
        // Stays null only if the cursor is null; when no row matches, an empty ContactInfoGson is
        // returned instead.
        ContactInfoGson currentUser = null;

        // The id comes from the stored preferences, and because _id is the primary key the loop
        // below runs at most once.
        Cursor c = mRDb.rawQuery("select * from " + UserInfoDBOpenHelper.TABLE_NAME
                        + " where _id=? " + "order by _id",
                new String[]{String.valueOf(PelmeTorSpUtil.getInstance().getUserId())}
        );

        if (c != null) {
            currentUser = new ContactInfoGson();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // The id is taken from the preferences rather than the row; the where clause
                // guarantees they are equal.
                currentUser.setUserid(PelmeTorSpUtil.getInstance().getUserId());
                currentUser.setRoleid(c.getInt(c.getColumnIndex("role")));
                currentUser.setGold(c.getFloat(c.getColumnIndex("gold")));
                currentUser.setGradeid(c.getInt(c.getColumnIndex("gradeid")));
                currentUser.setRelationtype(c.getInt(c.getColumnIndex("relationtype")));
                currentUser.setAge(c.getInt(c.getColumnIndex("age")));
                currentUser.setQpanelcnt(c.getInt(c.getColumnIndex("qpanelcnt")));
                currentUser.setFollowcnt(c.getInt(c.getColumnIndex("followcnt")));
                currentUser.setName(c.getString(c.getColumnIndex("name")));
                currentUser.setAvatar_40(c.getString(c.getColumnIndex("avatar_40")));
                currentUser.setAvatar_100(c.getString(c.getColumnIndex("avatar_100")));
                currentUser.setSex(c.getInt(c.getColumnIndex("sex")));
                currentUser.setSchools(c.getString(c.getColumnIndex("schools")));
                currentUser.setProvince(c.getString(c.getColumnIndex("province")));
                currentUser.setCity(c.getString(c.getColumnIndex("city")));
                currentUser.setMajor(c.getString(c.getColumnIndex("major")));
                currentUser.setEdulevel(c.getInt(c.getColumnIndex("edulevel")));
                currentUser.setCredit(c.getFloat(c.getColumnIndex("credit")));
                currentUser.setCountamt(c.getInt(c.getColumnIndex("countamt")));
                currentUser.setExpensesamt(c.getFloat(c.getColumnIndex("expensesamt")));
                currentUser.setQuickcnt(c.getInt(c.getColumnIndex("quickcnt")));
                currentUser.setAdoptcnt(c.getInt(c.getColumnIndex("adoptcnt")));
                currentUser.setEarngold(c.getFloat(c.getColumnIndex("earngold")));
                currentUser.setAmountamt(c.getFloat(c.getColumnIndex("amountamt")));
                currentUser.setGroupphoto(c.getString(c.getColumnIndex("groupphoto")));

                // subject 以JSON保存，空值或"[]"时不解析
                String subjectStr = c.getString(c.getColumnIndex("subject"));
                if (subjectStr != null && !subjectStr.isEmpty() && !subjectStr.equals("[]")) {
                    currentUser.setSubject(new Gson().fromJson(subjectStr, ContactSubject.class));
                }

                c.moveToNext();
            }

            c.close();
            // The handles are closed on both branches, so this call also ends the instance's use.
            cleanUp();

        } else {
            cleanUp();
        }

        return currentUser;
    }

    /**
     * 修改isuse.
     *
     * @param isuse
     * @param userid
     */
    public void update(int isuse, int userid) {
        // A userid of 0 or less updates every row. For example, update(0, 0) deactivates all
        // accounts, and update(1, 42) sets only row 42. No transaction or cleanUp happens here, so
        // callers control both.
        ContentValues values = new ContentValues();
        values.put("isuse", isuse);

        if (userid > 0) {
            mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, values, "_id=" + userid, null);
        } else {
            mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, values, null, null);
        }
    }

    /**
     * 修改infostate.
     *
     * @param infostate
     * @param userid
     * @param schools   大学名称
     */
    public void update(int infostate, int userid, String schools) {
        // The schools argument is stored in the dreamuniv column, not in schools; as above, a
        // userid of 0 or less changes every row.
        ContentValues values = new ContentValues();
        values.put("infostate", infostate);
        values.put("dreamuniv", schools);

        if (userid > 0) {
            mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, values, "_id=" + userid, null);
        } else {
            mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, values, null, null);
        }
    }

    /**
     * 修改当前用户
     *
     * @param userid
     * @param schools
     * @param major
     * @param province
     * @param city
     * @param edulevel
     */
    public void updateCurrentUserBaseInfo(int userid, String schools, String major,
                                          String province, String city, int edulevel) {
        // Nothing is written and the handles stay open when userid is 0 or less.
        if (userid > 0) {
            ContentValues v = new ContentValues();
            // Null strings and an edulevel of 0 or less are left out, so those columns keep their
            // stored values. Example: passing only city "X" with edulevel 0 updates city alone.
            if (schools != null) {
                v.put("schools", schools);
            }
            if (major != null) {
                v.put("major", major);
            }
            if (province != null) {
                v.put("province", province);
            }
            if (city != null) {
                v.put("city", city);
            }
            if (edulevel > 0) {
                v.put("edulevel", edulevel);
            }

            // With nothing to write, no transaction starts and the handles are not closed.
            if (v.size() > 0) {
                try {
                    mWDb.beginTransaction();
                    // An exception here is swallowed and the transaction rolls back without any
                    // signal to the caller.
                    mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, v, "_id=" + userid, null);

                    mWDb.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    mWDb.endTransaction();
                    cleanUp();
                }
            }
        }
    }

    /**
     * @param info
     */
    public void updateCurrentUserInfo(ContactInfoGson info) {
        // A null info does nothing and leaves the handles open.
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put("name", info.getName());
            values.put("gradeid", info.getGradeid());
            values.put("role", info.getRoleid());
            values.put("avatar_40", info.getAvatar_40());
            values.put("avatar_100", info.getAvatar_100());
            // Serialised in the same JSON form that queryWithCurrentUser parses.
            values.put("subject", new Gson().toJson(info.getSubject(), ContactSubject.class));
            values.put("age", info.getAge());
            values.put("sex", info.getSex());
            values.put("city", info.getCity());
            values.put("gold", info.getGold());
            values.put("credit", info.getCredit());
            values.put("major", info.getMajor());
            values.put("followcnt", info.getFollowcnt());
            values.put("earngold", info.getEarngold());
            values.put("adoptcnt", info.getAdoptcnt());
            values.put("quickcnt", info.getQuickcnt());
            values.put("countamt", info.getCountamt());
            values.put("expensesamt", info.getExpensesamt());
            values.put("amountamt", info.getAmountamt());
            values.put("qpanelcnt", info.getQpanelcnt());
            values.put("relationtype", info.getRelationtype());
            values.put("province", info.getProvince());
            values.put("schools", info.getSchools());
            values.put("edulevel", info.getEdulevel());
            values.put("groupphoto", info.getGroupphoto());

            try {
                mWDb.beginTransaction();
                // Matches the row by info's user id; isuse, tokenid and the other columns not put
                // above keep their stored values.
                mWDb.update(UserInfoDBOpenHelper.TABLE_NAME, values, "_id=" + info.getUserid(), null);
                mWDb.setTransactionSuccessful();
            } catch (Exception e) {
                //nothing happen.
            } finally {
                mWDb.endTransaction();
                cleanUp();
            }
        }
    }
}
