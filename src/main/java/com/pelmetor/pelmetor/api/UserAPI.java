/*
 * Builds form-encoded POST requests to the configured server for account actions and adds each one
 * to the caller's Volley queue. Each public method fills a parameter map and goes through post,
 * which tags the request with the callback so that cancelAll on that callback drops any pending
 * ones. Replies are decoded as UTF-8 text and handed back raw; the caller parses them.
 */
package com.pelmetor.pelmetor.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.util.PelmeTorSpUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Account calls over HTTP. Each reply, {"Code":..,"Msg":..,"Data":..}, goes to
 * callback.resultBack(tag, reply) on the main thread; a failed request gives resultBack(tag).
 */
public class UserAPI {

	/**
	 * Varargs let one callback cover both outcomes: two values on success and only the tag on
	 * failure, so handlers must check params.length.
	 */
	public interface ResultCallback {
		void resultBack(Object... params);
	}

	/** Asks the server to send an SMS code to the phone. */
	public void sendPhoneValidateCode(RequestQueue requestQueue, String phone, ResultCallback callback, int tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		post(requestQueue, "/api/user/sendValidateCode", params, callback, tag);
	}

	/** Passwords are MD5 hex strings. */
	public void modifyPassword(RequestQueue requestQueue, String phone, String code, String oldPassword,
			String newPassword, ResultCallback callback, int tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		post(requestQueue, "/api/user/modifyPassword", params, callback, tag);
	}

	/** The signed-in account's expired coupons: Data is a list of FudaoquanModel. */
	public void getExpireFudaoquan(RequestQueue requestQueue, ResultCallback callback, int tag) {
		Map<String, String> params = new HashMap<String, String>();
		// The stored user id and token are read when this method is called, not when the request
		// is sent.
		params.put("userid", String.valueOf(PelmeTorSpUtil.getInstance().getUserId()));
		params.put("tokenid", PelmeTorSpUtil.getInstance().getTokenId());
		post(requestQueue, "/api/user/expireFudaoquan", params, callback, tag);
	}

	private void post(RequestQueue requestQueue, String path, final Map<String, String> params,
			final ResultCallback callback, final int tag) {
		// Each path is appended to httpBase, e.g. /api/user/modifyPassword, so the base alone
		// decides the host.
		StringRequest request = new StringRequest(Request.Method.POST, PelmeTorApi.httpBase() + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callback.resultBack(tag, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.resultBack(tag);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley encodes this map as the form body; the same map object is returned on
				// every call.
				return params;
			}

			// The replies are UTF-8 JSON and not cached; StringRequest's own parsing reads the cache
			// headers with the Apache HttpClient date classes, which the platform no longer has.
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Any body that Volley delivers as a response becomes success text. HTTP error
				// statuses never reach this method, because the network layer reports them to the
				// error listener.
				return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
			}
		};
		// Tagging with the callback lets its owner cancel its own pending requests, as
		// BaseActivity does with itself in onDestroy.
		request.setTag(callback);
		requestQueue.add(request);
	}
}
