/*
 * Keeps a local copy of UnivGson entries (id and name). insert replaces the whole table in one
 * transaction and records the download in PelmeTorSpUtil, and queryUnivListByName searches by
 * substring. Both methods end in cleanUp, which closes and nulls the handles opened in the
 * constructor, so each instance serves a single call.
 */
package com.pelmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmetor.model.UnivGson;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.ArrayList;
import java.util.List;

public class UnivListDBHelper {

	protected SQLiteOpenHelper mDbOpenHelper;
	protected SQLiteDatabase mWDb;
	private SQLiteDatabase mRDb;

	public UnivListDBHelper(Context context) {
		mDbOpenHelper = new UnivListDBOpenHelper(context);
		mWDb = mDbOpenHelper.getWritableDatabase();
		mRDb = mDbOpenHelper.getReadableDatabase();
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
	 * The delete and all inserts share one transaction, so the old list is replaced as a whole.
	 */
	public void insert(List<UnivGson> univList) {
		try{
			mWDb.beginTransaction();
			//删除全部数据
			mWDb.delete(UnivListDBOpenHelper.TABLE_NAME, null, null);
			
			for (UnivGson univGson : univList) {
				ContentValues values = new ContentValues();
				values.put("_id", univGson.getId());
				values.put("name", univGson.getName());
				mWDb.insert(UnivListDBOpenHelper.TABLE_NAME, null, values);
			}
			mWDb.setTransactionSuccessful();
			mWDb.endTransaction();
			// The downloaded flag is set only after the commit; an exception skips it and is
			// swallowed, while cleanUp still runs in finally.
			PelmeTorSpUtil.getInstance().setIsDownUnivList(true);
		}catch(Exception e){
			//do nothing
		}finally{
			cleanUp();
		}
	}

	public List<UnivGson> queryUnivListByName(String name) {
		// Wraps name in % so LIKE matches it anywhere, e.g. "abc" matches "xabcy"; any % or _
		// inside name also acts as a wildcard.
		String univName = "%" + name + "%";
		mRDb.beginTransaction();
		Cursor c = mRDb.rawQuery("select * from "
				+ UnivListDBOpenHelper.TABLE_NAME + " where name" + " like ?"
				+ " order by _id", new String[] { univName });
		if (c != null) {
			List<UnivGson> univList = new ArrayList<UnivGson>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				UnivGson univGson = new UnivGson();
				univGson.setId(c.getInt(c.getColumnIndex("_id")));
				univGson.setName(c.getString(c.getColumnIndex("name")));
				univList.add(univGson);
				c.moveToNext();
			}

			c.close();
			mRDb.setTransactionSuccessful();
			mRDb.endTransaction();
			cleanUp();
			return univList;
		}
		mRDb.setTransactionSuccessful();
		mRDb.endTransaction();
		cleanUp();
		// null is returned only when rawQuery gives no cursor; a search with no matches returns an
		// empty list.
		return null;
	}
}
