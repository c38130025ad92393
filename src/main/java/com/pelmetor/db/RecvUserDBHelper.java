package com.pelmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmetor.model.RecvUser;

/**
 * Reads and writes the cached sender profiles in t_recv_user.
 */
public class RecvUserDBHelper {

	private static final String TAG = RecvUserDBHelper.class.getSimpleName();

	protected SQLiteOpenHelper mDbOpenHelper;
	protected SQLiteDatabase mWDb;
	private SQLiteDatabase mRDb;

	/**
	 * insertorUpdate closes both handles at its end, so after one write this instance cannot be
	 * used again.
	 */
	public RecvUserDBHelper(Context context) {
		mDbOpenHelper = new ReceiveUserInfoDBOpenHelper(context);
		mWDb = mDbOpenHelper.getWritableDatabase();
		mRDb = mDbOpenHelper.getReadableDatabase();
	}

	/**
	 * Ids of 0 or below are ignored. Exceptions are swallowed, so the caller's transaction still
	 * commits.
	 */
	private void updateRecvUser(int id, int roleid, String name,
			String avatar_100) {
		if (id > 0) {
			ContentValues values = new ContentValues();
			values.put("avatar_100", avatar_100);
			values.put("name", name);
			values.put("roleid", roleid);
			try {
				mWDb.update(ReceiveUserInfoDBOpenHelper.TABLE_NAME, values,
						"userid=" + id, null);
			} catch (Exception e) {
				// do nothing
			}
		}
	}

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
	 * Upsert for a sender profile. The lookup passes false so the read handle stays open for the
	 * write that follows. A stored avatar starting with "/" makes the lookup return null, which
	 * sends that case to the insert branch, where the old row is deleted first.
	 */
	public void insertorUpdate(int fromuser, int fromroleid, String fromname,
			String avatar_100_url) {
		RecvUser recvUser = queryByUserId(fromuser, false);

		mWDb.beginTransaction();
		if (recvUser == null) {
			// A row whose avatar is a local path reads as none: it is replaced, not kept beside.
			mWDb.delete(ReceiveUserInfoDBOpenHelper.TABLE_NAME, "userid=?", new String[] { String.valueOf(fromuser) });
			mWDb.execSQL(
					"insert into " + ReceiveUserInfoDBOpenHelper.TABLE_NAME
							+ "('userid', " + "'roleid', " + "'name', "
							+ "avatar_100" + ") values (?, ?, ?, ?)",
					new Object[] { fromuser, fromroleid, fromname,
							avatar_100_url });
		} else {
			updateRecvUser(recvUser.getUserid(), fromroleid, fromname,
					avatar_100_url);
		}

		mWDb.setTransactionSuccessful();
		mWDb.endTransaction();
		cleanUp();
	}

	/**
	 * 根据id查询用户信息
	 * 
	 * @param id 用户id
	 * @param isClose 查询后是否关闭可读数据库
	 * @return 用户信息, 头像为本地路径时返回null
	 */
	public RecvUser queryByUserId(int id, boolean isClose) {
		RecvUser recvUser = null;
		String rawSql = "select * from " + ReceiveUserInfoDBOpenHelper.TABLE_NAME
				+ " where " + "userid" + "=?";
		Cursor c = mRDb.rawQuery(rawSql,
				new String[] { String.valueOf(id) });

		if (c != null) {
			// Only the first matching row is read.
			if (c.moveToNext()) {
				recvUser = new RecvUser();
				String name = c.getString(c.getColumnIndex("name"));
				String address = c.getString(c.getColumnIndex("avatar_100"));
				int roleid = c.getInt(c.getColumnIndex("roleid"));
				recvUser.setRoleid(roleid);
				recvUser.setAvatar_100(address);
				recvUser.setName(name);
				recvUser.setUserid(id);
				if (address != null && address.startsWith("/")) {
					recvUser = null;
				}
			}
		}

		c.close();
		// Only the read handle is closed here; the write handle stays open.
		if(isClose){
			mRDb.close();
		}
		return recvUser;
	}
}
