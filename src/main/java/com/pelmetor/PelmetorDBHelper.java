/*
 * Single shared access point for searching the downloaded university list by name.
 */
package com.pelmetor;

import com.pelmetor.base.WApplication;
import com.pelmetor.db.UnivListDBHelper;
import com.pelmetor.model.UnivGson;

import java.util.List;

/**
 * Searches the downloaded university list.
 */
public class PelmetorDBHelper {

	private static final PelmetorDBHelper instance = new PelmetorDBHelper();

	public static PelmetorDBHelper getInstance() {
		return instance;
	}

	/** The universities whose name contains the text, by id. */
	public List<UnivGson> getUserUnivByName(String name) {
		// Each call opens a new UnivListDBHelper on the application context, so it does not depend
		// on any activity still being alive.
		return new UnivListDBHelper(WApplication.getContext()).queryUnivListByName(name);
	}
}
