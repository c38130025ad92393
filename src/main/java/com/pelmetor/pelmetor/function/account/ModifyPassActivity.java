/*
 * Lets a user change their password on a screen prefilled with a phone number passed in the
 * starting intent. One button asks the server for an SMS code and starts a 60-second countdown,
 * and a second button checks the form and sends the change request. Both server calls go through
 * UserAPI with a request code (234 for the code, 23432 for the change), which resultBack later
 * matches to read the JSON reply's Code and Msg fields. mHandler drives the countdown with
 * self-reposting messages whose what is 249, and both the failure path and onDestroy remove those
 * messages to stop it.
 */
package com.pelmetor.pelmetor.function.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.api.UserAPI;
import com.pelmetor.pelmetor.base.BaseActivity;
import com.pelmetor.pelmetor.util.JsonUtil;
import com.pelmetor.pelmetor.util.MD5Util;
import com.pelmetor.pelmetor.util.ToastUtils;

/**
 * 修改密码
 *
 */

public class ModifyPassActivity extends BaseActivity{

	private EditText et_phone, et_before_pass, et_new_pass, et_re_new_pass,
	   				 et_validate_code;
	private Button btn_send_validate, btn_modify_pass;
	private UserAPI userApi;

	private String phone = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pass_activity);
		// getExtraData has to run before initView, which copies phone into the phone field, and
		// initView before initListener, which attaches to the buttons initView looks up.
		getExtraData();
		initView();
		initListener();
	}

	private void getExtraData() {
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void initView() {
		super.initView();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_before_pass = (EditText) findViewById(R.id.et_before_pass);
		et_new_pass = (EditText) findViewById(R.id.et_new_pass);
		et_re_new_pass = (EditText) findViewById(R.id.et_re_new_pass);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		btn_send_validate = (Button) findViewById(R.id.btn_send_validate);
		btn_modify_pass = (Button) findViewById(R.id.btn_modify_pass);

		userApi = new UserAPI();
		et_phone.setText(phone);
	}

	@Override
	public void initListener() {
		super.initListener();
		findViewById(R.id.back_layout).setOnClickListener(this);
		btn_send_validate.setOnClickListener(this);
		btn_modify_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.btn_send_validate:
			String et_phone_str = et_phone.getText().toString().trim();
			if(TextUtils.isEmpty(et_phone_str)) {
				ToastUtils.show("手机号不能为空");
			} else {
				// The button is disabled and the first message carries 60 in obj, so the label
				// runs 60, 59, … 0 a second apart and the button returns after about 61 seconds.
				// The request is sent at the same time, so the countdown runs whatever the reply
				// is.
				btn_send_validate.setClickable(false);
				btn_send_validate.setBackgroundResource(R.drawable.ic_get_verificate_bt_pressed);
				Message msg = Message.obtain();
				msg.what = 249;
				msg.obj=60 ;
				btn_send_validate.setText(60 + "");
				mHandler.sendMessageDelayed(msg, 1000);
				userApi.sendPhoneValidateCode(requestQueue, et_phone_str, this, 234);
			}
			break;

		case R.id.btn_modify_pass:
			// checkNull shows its own toast when it fails, so nothing more is needed here.
			if(checkNull()) {
				executeModifyPass();
			}
			break;
		}

	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one toast appears. The
	 * new-password bounds are inclusive on trimmed text: 5 characters is rejected, 6 and 14 pass,
	 * and 15 is rejected. The confirmation is only compared for equality, after the length checks.
	 */
	public boolean checkNull() {
		boolean isPass = true;
		String et_phone_str = et_phone.getText().toString().trim();
		String et_before_pass_str = et_before_pass.getText().toString().trim();
		String et_new_pass_str = et_new_pass.getText().toString().trim();
		String et_re_new_pass_str = et_re_new_pass.getText().toString().trim();
		String et_validate_code_str = et_validate_code.getText().toString().trim();

		if(TextUtils.isEmpty(et_phone_str)) {
			ToastUtils.show("手机号不能为空");
			isPass = false;
		} else if(TextUtils.isEmpty(et_before_pass_str)) {
			ToastUtils.show("原密码不能为空");
			isPass = false;
		} else if(TextUtils.isEmpty(et_new_pass_str)) {
			ToastUtils.show("新密码不能为空");
			isPass = false;
		} else if(TextUtils.isEmpty(et_re_new_pass_str)) {
			ToastUtils.show("请输入确认新密码");
			isPass = false;
		} else if(TextUtils.isEmpty(et_validate_code_str)) {
			ToastUtils.show("请输入手机验证码");
			isPass = false;
		} else if(et_new_pass_str.length() < 6) {
			ToastUtils.show("密码不能少于6个字符");
			isPass = false;
		} else if(et_new_pass_str.length() > 14) {
			ToastUtils.show("密码不能大于14个字符");
			isPass = false;
		} else if(!et_new_pass_str.equals(et_re_new_pass_str)) {
			ToastUtils.show("两次密码不一致");
			isPass = false;
		}

		return isPass;
	}

	/**
	 * Fields are read again here rather than passed from checkNull. Old and new passwords go out
	 * as MD5Util digests of the trimmed text, while phone and code go as typed. The loading dialog
	 * opened here is closed in resultBack under 23432.
	 */
	public void executeModifyPass() {
		String et_phone_str = et_phone.getText().toString().trim();
		String et_before_pass_str = et_before_pass.getText().toString().trim();
		String et_new_pass_str = et_new_pass.getText().toString().trim();
		String et_validate_code_str = et_validate_code.getText().toString().trim();
		showDialog("正在加载");
		userApi.modifyPassword(requestQueue, et_phone_str, 
							   et_validate_code_str, 
							   MD5Util.getMD5String(et_before_pass_str),
							   MD5Util.getMD5String(et_new_pass_str), this, 23432);
		
	}

	@Override
	public void resultBack(Object... params) {
		super.resultBack(params);
		// params[0] is the request code given to the UserAPI call, and params[1] is taken as the
		// raw JSON reply. A reply without a String there is skipped, and any loading dialog stays
		// open.
		int flag = (Integer) params[0];
		switch (flag) {
		case 234:
			if(params.length > 1 && params[1] != null && params[1] instanceof String) {
				String datas = params[1].toString();
				// Code falls back to -1 when absent, so a reply without it is treated as a
				// failure.
				int code = JsonUtil.getInt(datas, "Code", -1);
				String msg = JsonUtil.getString(datas, "Msg", "");
				if(code == 0) {
					try {
						closeDialog();
						// The button was already disabled in onClick. On a non-zero Code only Msg
						// is shown, and the countdown keeps running.
						btn_send_validate.setClickable(false);
						btn_send_validate.setBackgroundResource(R.drawable.ic_get_verificate_bt_pressed);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.show(msg);
				}
			}
			break;
		case 23432:
			if(params.length > 1 && params[1] != null && params[1] instanceof String) {
				String datas = params[1].toString();
				int code = JsonUtil.getInt(datas, "Code", -1);
				String msg = JsonUtil.getString(datas, "Msg", "");
				if(code == 0) {
					try {
						closeDialog();
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle("提示");
						dialog.setMessage("密码修改成功");
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The screen closes only once the user confirms the success
								// dialog.
								finish();
							}
						});
						dialog.show();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					closeDialog();
					ToastUtils.show(msg);
					// A failed change cancels the pending countdown tick and re-enables the
					// button, so another code can be requested at once.
					mHandler.removeMessages(249);
					btn_send_validate.setText("重新发送");
					btn_send_validate.setClickable(true);
					btn_send_validate.setBackgroundResource(R.drawable.bg_get_verification_btn_selector);
				}
			}
			break;
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 249:
				Message nextMsg = Message.obtain();
				nextMsg.what=249;
				// Each tick decrements the carried count. A result of 0 or more is shown and
				// reposted; -1 restores the button. For example, obj 1 shows 0 and reposts, and
				// the next tick reaches -1 and resets.
				int time = ((Integer) msg.obj).intValue();
				time--;
				nextMsg.obj = time;
				if(time>=0){
					btn_send_validate.setText(time+"");
					mHandler.sendMessageDelayed(nextMsg, 1000);
				}else{
					btn_send_validate.setText("重新发送");
					btn_send_validate.setClickable(true);
					btn_send_validate.setBackgroundResource(R.drawable.bg_get_verification_btn_selector);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued 249 messages keeps pending ticks from touching the button after the
		// activity is destroyed.
		mHandler.removeMessages(249);
		if(userApi != null) {
			userApi = null;
		}
	}

}
