/*
 * Declares the t_recv_user table (user id, role id, name and avatar) in the DB_RECV_USER file
 * under PelmeTorFileUtil.getDBFile(). SQLiteOpenHelper runs onCreate on first open and onUpgrade,
 * which drops and recreates the table, whenever VERSION exceeds the stored version.
 */
package com.pelmetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

public class ReceiveUserInfoDBOpenHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "t_recv_user";
	/**
	 * Bumping this erases every stored row on the next open.
	 */
	public static final int VERSION = 4;

	public static final String DATABASE_NAME = PelmeTorFileUtil.getDBFile()
			.getAbsolutePath() + File.separator + "DB_RECV_USER";
	private static final String SQL_RECV_USER_INFO_CREATE = "CREATE TABLE "
			+ TABLE_NAME + "(" 
			+ "_id integer primary key,"
			+ "userid integer," 
			+ "roleid integer,"
			+ "avatar_100 text,"
			+ "name text);";

	private static final String SQL_RECV_USER_INFO_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	private static final String TAG = ReceiveUserInfoDBOpenHelper.class
			.getSimpleName();

	public ReceiveUserInfoDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, SQL_RECV_USER_INFO_CREATE);
		db.execSQL(SQL_RECV_USER_INFO_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.i(TAG, SQL_RECV_USER_INFO_DROP);
		db.execSQL(SQL_RECV_USER_INFO_DROP);
		onCreate(db);
	}
}
