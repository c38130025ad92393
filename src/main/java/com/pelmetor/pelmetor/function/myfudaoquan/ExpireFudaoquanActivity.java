/*
 * Loads the expired coupon list once, on creation: a loading dialog shows, UserAPI sends the
 * request with this activity as listener and TAG_EXPIRE, and resultBack closes the dialog, parses
 * the reply and then fills the list or shows the server's Msg.
 */
package com.pelmetor.pelmetor.function.myfudaoquan;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.api.UserAPI;
import com.pelmetor.pelmetor.base.BaseActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.adapter.ExpireFudaoquanAdapter;
import com.pelmetor.pelmetor.model.FudaoquanModel;
import com.pelmetor.pelmetor.util.JsonUtil;
import com.pelmetor.pelmetor.util.ToastUtils;

import java.util.List;

/**
 * 已过期的辅导券: the signed-in account's expired coupons, asked of the server.
 */
public class ExpireFudaoquanActivity extends BaseActivity {

	private static final int TAG_EXPIRE = 1;

	private ListView expire_listview;
	private UserAPI userApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fudaoquan_expire_activity);
		setTitle(R.string.fudaoquan_expire_title);
		// initView must run first because it creates userApi, which the request on the next line
		// uses.
		initView();
		showDialog("正在加载");
		userApi.getExpireFudaoquan(requestQueue, this, TAG_EXPIRE);
	}

	@Override
	public void initView() {
		super.initView();
		expire_listview = (ListView) findViewById(R.id.expire_listview);
		expire_listview.setEmptyView(findViewById(R.id.tv_expire_empty));
		userApi = new UserAPI();
	}

	@Override
	public void resultBack(Object... params) {
		super.resultBack(params);
		closeDialog();
		// Other tags and non-string replies are ignored, but the dialog has already been closed
		// for any result.
		if ((Integer) params[0] == TAG_EXPIRE && params.length > 1 && params[1] instanceof String) {
			String datas = (String) params[1];
			if (JsonUtil.getInt(datas, "Code", -1) == 0) {
				// A missing Data falls back to "[]", which gives an empty list, so the empty view
				// shows.
				List<FudaoquanModel> list = new Gson().fromJson(JsonUtil.getString(datas, "Data", "[]"),
						new TypeToken<List<FudaoquanModel>>() {}.getType());
				expire_listview.setAdapter(new ExpireFudaoquanAdapter(this, list));
			} else {
				ToastUtils.show(JsonUtil.getString(datas, "Msg", ""));
			}
		}
	}
}
