/*
 * Looks up a user by the text typed into a search field and opens that user's profile. The search
 * button appears only once enough text is typed; a click shows a progress dialog, arms a timeout
 * and calls AddContactController, which reports back through the INetWorkListener callbacks.
 * Handler message 245 is the timeout: if isShow is still true when it fires, it closes the dialog
 * and shows a network error toast. Every callback path clears isShow and removes pending 245
 * messages, so the timeout only fires when no answer arrived.
 */
package com.pelmetor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.AddContactController;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorSpUtil;

public class AddContactsFragment extends BaseFragment implements
		INetWorkListener {

	private LinearLayout search_ib;
	private AddContactController mAddContactController;
	EditText et;
	ImageView delete_ib;

	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override	
	public void onAfter(String resultString, final int RequestCode) {
		// A missing or unreadable code falls back to -1, which counts as failure.
		int code = JSONUtils.getInt(resultString, "code", -1);
		// Only request 80 is handled here, so any other response leaves the dialog and timeout in
		// place.
		if (RequestCode == 80) {
			if (code == 0) {
				String data = JSONUtils.getString(resultString, "data", "");
				if (data != null) {
					String role = JSONUtils.getString(data, "roleid", "");
					String user = JSONUtils.getString(data, "userid", "");
					// Role 1 is routed to the student views and role 2 to the teacher views; any
					// other role opens nothing, but the dialog is still closed below.
					int roleid = Integer.valueOf(role);
					int userid = Integer.valueOf(user);
					Bundle infoBundle = new Bundle();
					infoBundle.putInt("userid", userid);
					infoBundle.putInt("roleid", roleid);
					if(roleid == 1){
						// A match with the stored own user id opens the own center view instead of
						// another user's info view.
						if(userid == PelmeTorSpUtil.getInstance().getUserId()){
							IntentManager.goToStudentCenterView(mActivity, infoBundle);
						}else{
							IntentManager.goToStudentInfoView(mActivity,  infoBundle);
						}
					}else if(roleid == 2){
						if(userid == PelmeTorSpUtil.getInstance().getUserId()){
							IntentManager.goToTeacherCenterView(mActivity,  infoBundle);
						}else{
							IntentManager.goToTeacherInfoView(mActivity, infoBundle);
						}
					}
				}
			} else {
				ToastUtils.show(mActivity, "该用户不存在,请重试", Toast.LENGTH_SHORT);
			}
			// Ends the wait for every result of request 80, success or not, so the pending timeout
			// cannot later show a false network error.
			closeDialog();
			isShow=false;
			handler.removeMessages(245);
		}
	}

	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_addcontact, null);
		et = (EditText) rootView.findViewById(R.id.contact_search_et);
		et.addTextChangedListener(mWatcher);
		search_ib = (LinearLayout) rootView.findViewById(R.id.contact_search_ll);
		delete_ib = (ImageView)rootView.findViewById(R.id.contact_searchclose_iv);
		mActionBar.setTitle("添加朋友");	
		search_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Created here as well in case onResume has not yet set it.
				if (mAddContactController == null) {
					mAddContactController = new AddContactController(null,
							AddContactsFragment.this);
				}
				showDialog("正在查询,请稍后");
				isShow=true;
				// If no callback has cleared it within 7000 ms, the handler closes the dialog and
				// reports a network error.
				handler.sendEmptyMessageDelayed(245, 7000);
				mAddContactController
						.getInfoWithUserId(et.getText().toString());
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the queued timeout stops the handler from touching the dialog after the
		// fragment is gone.
		handler.removeMessages(245);
		closeDialog();
		isShow=false;
		if (mAddContactController != null) {
			mAddContactController.removeMsgInQueue();
		}
	}

	@Override
	public void onDisConnect() {
		showNetWorkExceptionToast();
		closeDialog();
		isShow=false;
		handler.removeMessages(245);
	}

	@Override
	public void onException() {
		closeDialog();
		isShow=false;
		handler.removeMessages(245);
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onPre() {
		// This posts a second timeout with the same what; removeMessages(245) clears both copies
		// at once.
		handler.sendEmptyMessageDelayed(245,7000);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAddContactController == null) {
			mAddContactController = new AddContactController(null, this);
		}
	}
	/**
	 * True only while the search dialog is open; the timeout handler does nothing once it is
	 * false.
	 */
	boolean isShow;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 245:
				if(isShow){
					closeDialog();
					isShow=false;
					showNetWorkExceptionToast();
				}
				break;
			}
		}
	};
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The search button shows at 11 or more characters; for example, 10 characters hide it
			// and the 11th shows it.
			if (s.length() >= 11) {
				search_ib.setVisibility(View.VISIBLE);
			} else {
				search_ib.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear icon follows whether the field holds any text.
			if(s.length()>0){
				delete_ib.setVisibility(View.VISIBLE);
			}else{
				delete_ib.setVisibility(View.GONE);
			}
		}
	};
}
