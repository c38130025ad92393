/*
 * Defines the SQLite schema for the locally cached contact list: a single table, t_contactlist,
 * with one row per contact, each tagged with the id of the user who owns it. onCreate creates the
 * table, and onUpgrade drops it and recreates it, so raising VERSION wipes every cached contact.
 */
package com.pelmetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

public class ContactDBOpenHelper extends SQLiteOpenHelper {

    /**
     * This is an absolute path, so the database file lives in the directory returned by
     * PelmeTorFileUtil.getDBFile() rather than the app's default database folder. It is computed
     * once, when the class loads.
     */
    public static final String DATABASE_NAME = PelmeTorFileUtil.getDBFile().getAbsolutePath()
            + File.separator + "DB_CONTACT";
    public static final String TABLE_NAME = "t_contactlist";
    public static final int VERSION = 3;
    private static final String TAG = ContactDBOpenHelper.class.getSimpleName();
    private static final String SQL_CONTACT_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * current_user_id keeps the rows of different logged-in users apart, subject holds a JSON
     * string, and the counters and amounts use integer or float columns.
     */
    private static final String SQL_CONTACT_CREATE = "CREATE TABLE " + TABLE_NAME
            + "(_id integer primary key autoincrement,"
            + "current_user_id integer,"
            + "userid integer,"
            + "roleid integer,"
            + "gold float,"
            + "gradeid integer,"
            + "age integer,"
            + "qpanelcnt integer,"
            + "followcnt integer,"
            + "credit float,"
            + "countamt integer,"
            + "expensesamt float, "
            + "quickcnt integer,"
            + "adoptcnt integer,"
            + "earngold float,"
            + "amountamt float,"
            + "relationtype integer,"
            + "name text,"
            + "avatar_40 text,"
            + "avatar_100 text,"
            + "sex integer,"
            + "province text,"
            + "area text,"
            + "schools text,"
            + "edulevel integer,"
            + "major text,"
            + "contact_subject text,"
            + "groupphoto text,"
            + "subject text"
            + ");";

    public ContactDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, SQL_CONTACT_CREATE);
        db.execSQL(SQL_CONTACT_CREATE);
    }

    /**
     * The table is dropped whatever oldVersion and newVersion are, so cached rows are lost and
     * rebuilt only when contacts are inserted again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, SQL_CONTACT_DROP);
        db.execSQL(SQL_CONTACT_DROP);
        onCreate(db);
    }
}
