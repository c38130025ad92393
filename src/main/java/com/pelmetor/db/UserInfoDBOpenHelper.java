/*
 * Defines the t_user schema and the database file that UserInfoDBHelper opens. onCreate builds the
 * table on first open. Any version change drops the table and rebuilds it empty.
 */
package com.pelmetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

/**
 * 用户信息表(t_user)
 */
public class UserInfoDBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = UserInfoDBOpenHelper.class.getSimpleName();
    /**
     * A full path under the directory from PelmeTorFileUtil.getDBFile(), so the file lives there
     * rather than in the app's default database folder.
     */
    public static final String DATABASE_NAME =
            PelmeTorFileUtil.getDBFile().getAbsolutePath() + File.separator + "DB_USER";
    /**
     * Raising this makes onUpgrade run on existing installs, which discards every stored row.
     */
    public static final int VERSION = 7;

    public static final String TABLE_NAME = "t_user";
    /**
     * _id has no autoincrement; UserInfoDBHelper inserts the user's own id into it, and isuse
     * marks the active account.
     */
    private static final String SQL_USER_INFO_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + "_id integer primary key,"
            + "avatar_40 text,"
            + "avatar_100 text,"
            + "name text,"
            + "grade text,"
            + "subjects text,"
            + "subject text,"
            + "tokenid text,"
            + "role integer,"
            + "state integer,"
            + "infostate integer,"
            + "age integer,"
            + "sex integer,"
            + "lastlogin text,"
            + "dreamuniv text,"
            + "city text,"
            + "regtime text,"
            + "gold float,"
            + "credit float,"
            + "lockedmonthly float,"
            + "major text,"
            + "followcnt integer,"
            + "earngold float,"
            + "adoptcnt integer,"
            + "quickcnt integer,"
            + "countamt integer,"
            + "expensesamt integer,"
            + "amountamt float,"
            + "lockedreward float,"
            + "thirdname text,"
            + "qpanelcnt integer,"
            + "gradeid integer,"
            + "relationtype integer,"
            + "province text,"
            + "schools text,"
            + "edulevel integer,"
            + "groupphoto text,"
            + "os text,"
            + "isuse integer"
            + ");";

    private static final String SQL_USER_INFO_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public UserInfoDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, SQL_USER_INFO_CREATE);
        db.execSQL(SQL_USER_INFO_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version arguments are ignored: no data is migrated, and the table is dropped and
        // rebuilt.
        Log.i(TAG, SQL_USER_INFO_DROP);
        db.execSQL(SQL_USER_INFO_DROP);

        onCreate(db);
    }
}
