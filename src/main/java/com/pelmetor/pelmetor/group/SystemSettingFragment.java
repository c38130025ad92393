/*
 * Shows the system settings screen. Its two open/close switches set new-message notification and
 * vibration, writing straight to PelmeTorSpUtil, and it has rows for the update check, the about
 * page, cache clearing and logout. Logout goes through a LogoutController created in onResume. Its
 * reply reaches onAfter with tag 51, where a code of 0 clears the stored session, login flag, user
 * id and token, finishes the open activities and opens the login view. onPre arms a 7-second timer
 * on the local handler that closes the dialog. A disconnect, an exception, a successful tag-51
 * reply and onDestroy also close it.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.SegmentedControl;
import com.pelmetor.base.view.SegmentedControl.OnSegmentChangedListener;
import com.pelmetor.controller.LogoutController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.manager.UpdateManagerForDialog;
import com.pelmetor.util.ToolUtil;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.R;

public class SystemSettingFragment extends BaseFragment implements
		INetWorkListener {
	public static final String TAG = SystemSettingFragment.class
			.getSimpleName();
	/**
	 * Any message it receives closes the dialog. onPre sends message 0 with a 7000 ms delay, so
	 * the dialog is dismissed after 7 seconds even if no reply arrives.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeDialog();
		};
	};
	/**
	 * Built lazily on the first update-check click and reused for later clicks.
	 */
	private UpdateManagerForDialog mUpdateManager;
	private View mView = null;
	SegmentedControl notifySegmentedControl = null;
	SegmentedControl vibrateSegmentedControl = null;
	private LogoutController mLogoutController = null;

	@Override
	protected void goBack() {
		// Besides finishing the host, this clears the global centerActivity reference, which the
		// tag-51 success path would otherwise also finish.
		mActivity.finish();
		GlobalVariable.centerActivity = null;
	}

	@Override
	public void onAfter(String taskResult, int tag) {
		switch (tag) {
		case 51:
			int code = JSONUtils.getInt(taskResult, "code", -1);
			String errmsg = JSONUtils.getString(taskResult, "errmsg", "");
			// A missing code reads as -1, so a malformed reply takes the else branch and shows
			// errmsg, which is empty when absent. On 0, the session and token become empty
			// strings, the user id 0 and the login flag false before any activity is finished.
			if (code == 0) {
				PelmeTorSpUtil.getInstance().setSession("");
				PelmeTorSpUtil.getInstance().setIsLogin(false);
				PelmeTorSpUtil.getInstance().setUserId(0);
				PelmeTorSpUtil.getInstance().setTokenId("");
				mActivity.finish();
				closeDialog();
				if (GlobalVariable.mainActivity != null) {
					GlobalVariable.mainActivity.finish();
				}
				if (GlobalVariable.centerActivity != null) {
					GlobalVariable.centerActivity.finish();
				}
				// mActivity is already finishing here but is still the context used to launch the
				// login view.
				IntentManager.goToLogInView(mActivity);
			} else {
				ToastUtils.show(mActivity, errmsg );
				
			}
			break;
		default:
			Log.e(TAG, "Unknow contacts tag " + tag);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.system_setting, container, false);
		// 新消息提醒
		notifySegmentedControl = (SegmentedControl) mView
				.findViewById(R.id.notification_setting);
		notifySegmentedControl.setStyle(2);
		notifySegmentedControl.newButton(
				getResources().getString(R.string.str_open), 0);
		notifySegmentedControl.newButton(
				getResources().getString(R.string.str_close), 1);
		// Button 0 is "open" and button 1 "close". A stored true selects index 0, false selects
		// index 1.
		if (PelmeTorSpUtil.getInstance().getMsgNotifyFlag()) {
			notifySegmentedControl.setSelectedIndex(0);
		} else {
			notifySegmentedControl.setSelectedIndex(1);
		}

		// 新消息提醒：震动
		vibrateSegmentedControl = (SegmentedControl) mView
				.findViewById(R.id.vibration_setting);
		vibrateSegmentedControl.setStyle(2);
		vibrateSegmentedControl.newButton(
				getResources().getString(R.string.str_open), 0);
		vibrateSegmentedControl.newButton(
				getResources().getString(R.string.str_close), 1);
		if (PelmeTorSpUtil.getInstance().getMsgNotifyVibrate()) {
			vibrateSegmentedControl.setSelectedIndex(0);
		} else {
			vibrateSegmentedControl.setSelectedIndex(1);
		}
		mActionBar.setTitle("系统设置");
		// Listeners are attached only after both initial selections are set, so applying the
		// stored state does not pass through them.
		installListeners();
		return mView;
	}

	@Override
	public void onDestroy() {
		// The controller exists only after onResume has run, hence the null check.
		if (mLogoutController != null) {
			mLogoutController.removeMsgInQueue();
		}
		closeDialog();
		super.onDestroy();
	}

	@Override
	public void onDisConnect() {
		closeDialog();
		ToastUtils.show(getActivity(), getResources().getString(R.string.notify_network_error) );
	}

	@Override
	public void onException() {
		closeDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onEventEnd(mActivity, "systemSetting");
		// Drops any queued tag-51 message so a logout reply is not handled while the fragment is
		// paused.
		PelmetorHandler.getInstance().removeMessage(51);
	}

	@Override
	public void onPre() {
		handler.sendEmptyMessageDelayed(0, 7000L);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mLogoutController == null) {
			// Created once and kept across resumes. The logout click handler calls it without a
			// null check.
			mLogoutController = new LogoutController(null, this);
		}
		MobclickAgent.onEventBegin(mActivity, "systemSetting");
	}
	private void installListeners(){
		notifySegmentedControl.setOnSegmentChangedListener(new OnSegmentChangedListener() {

			@Override
			public void onSegmentChangeding(int arg0) {
				// Index 0 is the "open" button, so any other index stores false. The vibration
				// listener below uses the same mapping.
				if(arg0==0){
					PelmeTorSpUtil.getInstance().setMsgNotifyFlag(true);
				}else{
					PelmeTorSpUtil.getInstance().setMsgNotifyFlag(false);
				}
			}
			
		});
		vibrateSegmentedControl.setOnSegmentChangedListener(new OnSegmentChangedListener() {

			@Override
			public void onSegmentChangeding(int arg0) {
				if(arg0==0){
					PelmeTorSpUtil.getInstance().setMsgNotifyVibrate(true);
				}else{
					PelmeTorSpUtil.getInstance().setMsgNotifyVibrate(false);
				}
			}
			
		});
		mView.findViewById(R.id.checkNewVersion).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.show(mActivity, R.string.system_update );
				if (mUpdateManager == null) {
					mUpdateManager = new UpdateManagerForDialog(mActivity);
				}
				mUpdateManager.checkUpdate();
			}
		});
		mView.findViewById(R.id.about_view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, AboutActivity.class));
			}
		});
		View logout = mView.findViewById(R.id.logout_view);
		// The logout row is hidden unless the stored role id is 1, but its click listener is still
		// attached below.
		if (PelmeTorSpUtil.getInstance().getUserRoleId() != 1) {
			logout.setVisibility(View.GONE);
		}
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLogoutController.logout(PelmeTorSpUtil.getInstance().getSession());
			}
		});
		
		mView.findViewById(R.id.delete_cache_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtils.show(mActivity, "正在清理缓存");
				// The fragment deletes nothing itself. It only sends this broadcast action with
				// ToolUtil.NEED_CLEAN under the "clean" extra.
				Intent intent = new Intent("com.pelmetor.pelmetor.cleancache");
				intent.setFlags(0x01000000);
				Bundle args = new Bundle();
				args.putString("clean", ToolUtil.NEED_CLEAN);
				intent.putExtras(args);
				mActivity.sendBroadcast(intent);
			}
		});
		
	}
}
