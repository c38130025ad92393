/*
 * Writes the token given at construction to the preference store under both the token key and the
 * session key when run, on whatever thread runs it.
 */
package com.pelmetor.pelmetor;

import com.pelmetor.model.UserGson;
import com.pelmetor.util.PelmeTorSpUtil;

/**
 * Keeps the signed-in user's token; it also serves as the session that logout ends.
 */
public class SaveTokenTask implements Runnable {

	private final String tokenid;

	public SaveTokenTask(AuthFragment fragment, UserGson user, String tokenid) {
		this.tokenid = tokenid;
	}

	@Override
	public void run() {
		PelmeTorSpUtil.getInstance().setTokenId(tokenid);
		PelmeTorSpUtil.getInstance().setSession(tokenid);
	}
}
