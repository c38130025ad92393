package com.pelmetor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.db.UnivListDBHelper;
import com.pelmetor.model.UnivGson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the university list (GET /univ, a JSON array of {id, name}) into the local database,
 * which then marks it downloaded. A failed download is tried again the next time it is needed.
 */
public class UnivListDownloadTask implements Runnable {

	private final Context context;

	public UnivListDownloadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(PelmeTorApi.httpBase() + "/univ").openConnection();
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			List<UnivGson> list = new Gson().fromJson(out.toString("UTF-8"), new TypeToken<List<UnivGson>>() {
			}.getType());
			if (list != null) {
				new UnivListDBHelper(context).insert(list);
			}
		} catch (Exception e) {
			// not downloaded; isDownUnivList stays false
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
