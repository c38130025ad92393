/*
 * Captures the application context at construction, so the task can still run after the fragment
 * is gone; run then inserts the user and moves the stored messages to the user's id.
 */
package com.pelmetor.pelmetor;

import android.content.Context;

import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.model.UserGson;

/**
 * Writes the signed-in account to t_user and hands it the messages stored before sign-in
 * (the first-run guide messages, kept under user 0).
 */
public class SaveUserTask implements Runnable {

	private final Context context;
	private final UserGson user;

	public SaveUserTask(AuthFragment fragment, UserGson user) {
		// getActivity must be non-null when the task is built, or this line throws.
		this.context = fragment.getActivity().getApplicationContext();
		this.user = user;
	}

	@Override
	public void run() {
		new UserInfoDBHelper(context).insert(user);
		new MsgListDBHelper(context).updateMsg(user.getUserid());
	}
}
