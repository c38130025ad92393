/*
 * Defines the t_messagelist schema and the absolute path of its database file and hands both to
 * SQLiteOpenHelper, which calls onCreate on first open and onUpgrade when VERSION is above the
 * version stored in the file.
 */
package com.pelmetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

/**
 * Opens the DB_MESSAGE file inside the directory returned by PelmeTorFileUtil.getDBFile().
 */
public class MsgListDBOpenHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "t_messagelist";
	/**
	 * Raising this number makes the next open drop and recreate the table, erasing all stored
	 * messages.
	 */
	public static final int VERSION = 13;
	public static final String DATABASE_NAME = PelmeTorFileUtil.getDBFile()
			.getAbsolutePath() + File.separator + "DB_MESSAGE";

	/**
	 * msgtime is declared text, so SQLite's text affinity keeps the long timestamps as text;
	 * readers turn them back with getLong.
	 */
	private static final String SQL_MSG_INFO_CREATE = "CREATE TABLE "
			+ TABLE_NAME + "("
			+ "_id integer primary key,"
			+ "userid integer," + "contenttype integer,"
			+ "fromroleid integer," + "questionid integer,"
			+ "issendfail integer," + "msgcontent text,"
			+ "jumpurl text,"
			+ "audiotime integer,"
			+ "target_user_id integer,"
			+ "target_role_id integer,"
			+ "action integer,"
			+ "currentuserid integer," + "path text,"
			+ "msgtime text,"
			+ "type integer"
			+ ");";
	private static final String SQL_MSG_INFO_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	private static final String TAG = MsgListDBOpenHelper.class.getSimpleName();

	public MsgListDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, SQL_MSG_INFO_CREATE);
		db.execSQL(SQL_MSG_INFO_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.i(TAG, SQL_MSG_INFO_DROP);
		// Whatever the old version, upgrading discards every row instead of migrating it.
		db.execSQL(SQL_MSG_INFO_DROP);
		onCreate(db);
	}
}
