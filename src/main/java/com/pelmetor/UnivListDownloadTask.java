/*
 * Fetches the full university list over HTTP, parses it with Gson into UnivGson objects and stores
 * them through UnivListDBHelper.
 */
package com.pelmetor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.db.UnivListDBHelper;
import com.pelmetor.model.UnivGson;

import java.util.List;

/**
 * Downloads the university list (GET /univ, a JSON array of {id, name}) into the local database,
 * which then marks it downloaded. A failed download is tried again the next time it is needed.
 */
public class UnivListDownloadTask implements Runnable {

	private final Context context;

	public UnivListDownloadTask(Context context) {
		// Only the application context is kept, so a task that outlives the screen that started it
		// does not hold that activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		try {
			// The TypeToken gives Gson the generic type List<UnivGson>, which a plain class
			// literal cannot express.
			List<UnivGson> list = new Gson().fromJson(PelmeTorApi.httpGet("/univ"), new TypeToken<List<UnivGson>>() {
			}.getType());
			// Gson returns null for an empty body, so nothing is inserted in that case.
			if (list != null) {
				new UnivListDBHelper(context).insert(list);
			}
		} catch (Exception e) {
			// not downloaded; isDownUnivList stays false
		}
	}
}
