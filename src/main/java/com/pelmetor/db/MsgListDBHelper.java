/*
 * Stores and reads chat messages in t_messagelist, one helper object per unit of work. The
 * constructor opens a writable and a readable handle from MsgListDBOpenHelper. insertMsg, both
 * queries and update end with cleanUp, which closes and nulls both handles, so the next operation
 * needs a new instance; deleteMsg and updateMsg close only the write handle. Each row keeps a
 * single msgtime column that insertMsg fills from the local or the server timestamp by message
 * type, and the queries map it back by type.
 */
package com.pelmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import cn.trinea.android.common.util.StringUtils;

import com.pelmetor.model.ChatInfo;
import com.pelmetor.util.PelmeTorSpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for t_messagelist. Every read and the delete are limited to rows whose currentuserid
 * matches the user id held by PelmeTorSpUtil.
 */
public class MsgListDBHelper {
	private static final String TAG = MsgListDBHelper.class.getSimpleName();

	protected SQLiteOpenHelper mDbOpenHelper;
	/**
	 * Write handle; every transaction in this class is begun and ended on it, and cleanUp sets it
	 * to null.
	 */
	protected SQLiteDatabase mWDb;
	/**
	 * Read handle for the rawQuery calls; deleteMsg also runs its statement through it.
	 */
	private SQLiteDatabase mRDb;

	public MsgListDBHelper(Context context) {
		mDbOpenHelper = new MsgListDBOpenHelper(context);
		mWDb = openWritableDB(mDbOpenHelper);
		mRDb = openReadableDB(mDbOpenHelper);
	}

	/**
	 * Reuses mRDb while it is open, otherwise asks the open helper for a readable database; it
	 * locks this instance, as openWritableDB does.
	 */
	private synchronized SQLiteDatabase openReadableDB(
			SQLiteOpenHelper dbOpenHelper) {
		if (mRDb == null || !mRDb.isOpen()) {
			mRDb = dbOpenHelper.getReadableDatabase();
		}

		return mRDb;
	}

	/**
	 * Opens the write handle only when it is missing or closed, and on Honeycomb (API 11) and
	 * later turns on SQLite write-ahead logging for it.
	 */
	private synchronized SQLiteDatabase openWritableDB(
			SQLiteOpenHelper dbOpenHelper) {
		if (mWDb == null || !mWDb.isOpen()) {
			mWDb = dbOpenHelper.getWritableDatabase();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWDb.enableWriteAheadLogging();
			}
		}

		return mWDb;
	}

	/**
	 * Both fields are null-checked, so a second call does nothing; after it, any method that
	 * touches mWDb or mRDb finds null.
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
	 * Removes every message exchanged with contact userId for the current user. The transaction is
	 * begun on mWDb while the delete runs on mRDb, and afterwards mWDb is closed but neither field
	 * is nulled.
	 */
	public void deleteMsg(int userId) {
		mWDb.beginTransaction();
		mRDb.execSQL("delete from " + MsgListDBOpenHelper.TABLE_NAME + " where "
				+ "userid" + "=? " + "and " + "currentuserid" + "=?",
				new Object[] {userId, PelmeTorSpUtil.getInstance().getUserId()});
		mWDb.setTransactionSuccessful();
		mWDb.endTransaction();
		mWDb.close();
	}
		
	/**
	 * Appends one message row owned by the current user, with issendfail starting at 0.
	 */
	public void insertMsg(ChatInfo chatInfo) {
		mWDb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("userid", chatInfo.getFromuser());
		values.put("currentuserid", PelmeTorSpUtil.getInstance().getUserId());
		
		// msgcontent is stored only for content types 1, 4 and 5; for any other type the column
		// stays null.
		if (chatInfo.getContenttype() == 1 || 
				chatInfo.getContenttype() == 4 ||
				chatInfo.getContenttype() == 5) {
			values.put("msgcontent", chatInfo.getMsgcontent());
		}
		
		// Type 0 stores the local timestamp and every other type the server timestamp, e.g. type 0
		// with local time 1000 stores 1000.
		if (chatInfo.getType() == 0) {
			values.put("msgtime", chatInfo.getLocalTimestamp());
		} else {
			values.put("msgtime", chatInfo.getTimestamp());
		}
				
		values.put("issendfail", 0);
		values.put("jumpurl", chatInfo.getJumpUrl());
		values.put("type", chatInfo.getType());
		values.put("contenttype", chatInfo.getContenttype());
		values.put("questionid", chatInfo.getQuestion_id());
		values.put("fromroleid", chatInfo.getFromroleid());
		
		values.put("target_user_id", chatInfo.getTarget_user_id());
		values.put("target_role_id", chatInfo.getTarget_role_id());
		values.put("action", chatInfo.getAction());

		// path and audiotime are written together and only when path is non-empty, so rows without
		// a path keep both columns null.
		if (!StringUtils.isEmpty(chatInfo.getPath())) {
			values.put("path", chatInfo.getPath());
			values.put("audiotime", chatInfo.getAudiotime());
		}

		mWDb.insert(MsgListDBOpenHelper.TABLE_NAME, null, values);
		mWDb.setTransactionSuccessful();
		mWDb.endTransaction();
		// Closes and nulls both handles, so this instance cannot serve another call.
		cleanUp();
	}

	
	/**
	 * 查询与某一联系人的所有聊天记录 
	 */
	public List<ChatInfo> queryAllByUserid(int userid, int startNum) {
		List<ChatInfo> chatInfoList = new ArrayList<ChatInfo>();

		// Pages through the conversation 20 rows at a time, newest _id first; startNum is the row
		// offset, so 0 gives rows 1 to 20 and 20 gives rows 21 to 40.
		String rawSql = "select * from " + MsgListDBOpenHelper.TABLE_NAME + " where "
				+ "userid" + "=? " + "and " + "currentuserid" + "=? " + "order by _id desc limit ?, ? ";
		Cursor c = mRDb.rawQuery(rawSql, new String[] { userid + "",
				PelmeTorSpUtil.getInstance().getUserId() + "", startNum + "", "20" });
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChatInfo chatInfo = new ChatInfo();
				String msgcontent = c.getString(c.getColumnIndex("msgcontent"));
				int contenttype = c.getInt(c.getColumnIndex("contenttype"));
				long msgtime = c.getLong(c.getColumnIndex("msgtime"));
				int type = c.getInt(c.getColumnIndex("type"));
				String path = c.getString(c.getColumnIndex("path"));
				int audiotime = c.getInt(c.getColumnIndex("audiotime"));
				int questionId = c.getInt(c.getColumnIndex("questionid"));
				int action = c.getInt(c.getColumnIndex("action"));
				int target_user_id = c.getInt(c.getColumnIndex("target_user_id"));
				int target_role_id = c.getInt(c.getColumnIndex("target_role_id"));
				int id = c.getInt(c.getColumnIndex("_id"));
				String jumpurl = c.getString(c.getColumnIndex("jumpurl"));
				int fromroleid = c.getInt(c.getColumnIndex("fromroleid"));

				chatInfo
						.setSendFail(c.getInt(c.getColumnIndex("issendfail")) != 0);
				chatInfo.setFromroleid(fromroleid);
				chatInfo.setJumpUrl(jumpurl);
				chatInfo.setId(id);
				chatInfo.setQuestion_id(questionId);
				chatInfo.setAudiotime(audiotime);
				chatInfo.setPath(path);
				chatInfo.setContenttype(contenttype);
				// fromuser comes from the argument rather than the row, since the query matched
				// every row on that userid.
				chatInfo.setFromuser(userid);
				chatInfo.setMsgcontent(msgcontent);
				chatInfo.setAction(action);
				chatInfo.setTarget_role_id(target_role_id);
				chatInfo.setTarget_user_id(target_user_id);
				
				// msgtime goes to the server timestamp for type 1 and to the local timestamp for
				// any other type.
				if (type == 1) {
					chatInfo.setTimestamp(msgtime);
				} else {
					chatInfo.setLocalTimestamp(msgtime);
				}

				chatInfo.setType(type);
				chatInfoList.add(chatInfo);
				c.moveToNext();
			}
		}
		
		// Closes the cursor, then both handles through cleanUp.
		c.close();
		cleanUp();
		return chatInfoList;
	}
	
	/**
	 * 查询所有的联系人的最后一条聊天记录
	 */
	public List<ChatInfo> queryMessageList() {
		List<ChatInfo> chatInfoList = new ArrayList<ChatInfo>();

		StringBuilder sb = new StringBuilder();
		// The inner query sorts the user's rows by msgtime and groups them by userid, giving one
		// row per contact: max(msgtime) makes it the contact's newest row. The outer query lists
		// those contacts newest first.
		sb.append("select * from (");
		sb.append("select *, max(a.msgtime) from (").append("select * from ").append(MsgListDBOpenHelper.TABLE_NAME).append(" where ")
			//会话列表按照用户id最新回复得到
			.append("currentuserid=? ").append("order by").append(" msgtime")
			.append(") a group by a.userid) b order by b.msgtime desc ");
		String rawSql = sb.toString();
		
		// The only bound value is the current user id, fed to the inner query's currentuserid
		// filter.
		Cursor c = mRDb
				.rawQuery(
						rawSql,
						new String[] { PelmeTorSpUtil.getInstance()
								.getUserId() + "" });
		
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ChatInfo chatInfo = new ChatInfo();
				String msgcontent = c.getString(c.getColumnIndex("msgcontent"));
				int contenttype = c.getInt(c.getColumnIndex("contenttype"));
				// Unlike queryAllByUserid, userid is read from each row, because each result row
				// belongs to a different contact.
				int userid = c.getInt(c.getColumnIndex("userid"));
				long msgtime = c.getLong(c.getColumnIndex("msgtime"));
				String path = c.getString(c.getColumnIndex("path"));
				int audiotime = c.getInt(c.getColumnIndex("audiotime"));
				int type = c.getInt(c.getColumnIndex("type"));
				int questionId = c.getInt(c.getColumnIndex("questionid"));
				int action = c.getInt(c.getColumnIndex("action"));
				int target_user_id = c.getInt(c.getColumnIndex("target_user_id"));
				int target_role_id = c.getInt(c.getColumnIndex("target_role_id"));
				int id = c.getInt(c.getColumnIndex("_id"));
				String jumpurl = c.getString(c.getColumnIndex("jumpurl"));
				int fromroleid = c.getInt(c.getColumnIndex("fromroleid"));

				chatInfo
						.setSendFail(c.getInt(c.getColumnIndex("issendfail")) != 0);
				chatInfo.setFromroleid(fromroleid);
				chatInfo.setFromroleid(fromroleid);
				chatInfo.setJumpUrl(jumpurl);
				chatInfo.setId(id);
				chatInfo.setQuestion_id(questionId);
				chatInfo.setAudiotime(audiotime);
				chatInfo.setPath(path);
				chatInfo.setContenttype(contenttype);
				chatInfo.setFromuser(userid);
				chatInfo.setMsgcontent(msgcontent);
				chatInfo.setAction(action);
				chatInfo.setTarget_role_id(target_role_id);
				chatInfo.setTarget_user_id(target_user_id);
				
				if (type == 1) {
					chatInfo.setTimestamp(msgtime);
				} else {
					chatInfo.setLocalTimestamp(msgtime);
				}

				chatInfo.setType(type);
				chatInfoList.add(chatInfo);
				c.moveToNext();
			}
		
			c.close();
		}
		
		// Runs whether or not a cursor came back; with no matching rows the returned list is
		// empty.
		cleanUp();
		return chatInfoList;
	}
	
	/**
	 * Sets issendfail to 1 when the message failed to send and 0 otherwise. Rows are matched only
	 * on msgtime equal to the message's local timestamp, bound as text, with no user or contact
	 * filter, so every row with that time changes.
	 */
	public void update(ChatInfo chatInfo) {
		mWDb.beginTransaction();

		Integer issendfail = 0;
		if (chatInfo.isSendFail()) {
			issendfail = 1;
		}

		mWDb.execSQL("update " + MsgListDBOpenHelper.TABLE_NAME + " set " + "issendfail"
				+ "=? " + " where " + "msgtime" + "=?",
				new String[] { String.valueOf(issendfail),
						chatInfo.getLocalTimestamp() + "" });
		mWDb.setTransactionSuccessful();
		mWDb.endTransaction();
		cleanUp();
	}
	
	/**
	 * Moves rows stored with currentuserid 0 to the given user id, so the currentuserid filter of
	 * the other methods then matches them.
	 */
	public void updateMsg(int currentuserid) {
		mWDb.beginTransaction();
		
		mWDb.execSQL("update " + MsgListDBOpenHelper.TABLE_NAME + " set " +
				"currentuserid" + " =? " + " where " + "currentuserid" + "=?", 
				new Object[] {currentuserid, 0});
		
		mWDb.setTransactionSuccessful();
		mWDb.endTransaction();
		// Only the write handle is closed here; mRDb stays open and mWDb is not nulled.
		mWDb.close();
	}
}
