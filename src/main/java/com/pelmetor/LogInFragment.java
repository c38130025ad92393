/*
 * Full-screen login screen without an action bar, where tapping the button starts
 * PelmetorLoginUtil's login. It shows a progress dialog and arms a 7000 ms timeout (handler
 * message 245) that closes the dialog and reports a network error unless it is cleared first. The
 * fragment and activity are stored in GlobalVariable so other code can call closeDialogHelp and
 * openDialogHelp on it, and onDestroy clears those globals only if they still refer to this
 * instance.
 */
package com.pelmetor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.util.PelmetorLoginUtil;

public class LogInFragment extends BaseFragment implements View.OnClickListener{

	private ImageView login_bt;
	private PelmetorLoginUtil mLoginUtil;
	@Override
	protected void goBack() {
		mActivity.finish();
		
	}
	private long clickTime;
	@Override
	public void onClick(View v) {
		// Clicks within 500 ms of the last accepted one are ignored; with clickTime 1000, a click
		// at 1400 is dropped and one at 1600 goes through.
		if(System.currentTimeMillis()-clickTime>500){
			clickTime = System.currentTimeMillis();
			showDialog("正在连接,请稍后");
			isShow=true;
			mHandler.sendEmptyMessageDelayed(245, 7000);
			// Normally already set in onCreateView; recreated here only if it is null.
			if(mLoginUtil==null){
				mLoginUtil = new PelmetorLoginUtil(mActivity);
			}
			mLoginUtil.Login();
			// Registered so the login flow can reach this fragment to close or reopen the dialog.
			GlobalVariable.loginActivity=mActivity;
			GlobalVariable.loginFragment=this;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		login_bt = (ImageView)rootView.findViewById(R.id.login_bt_iv);
		mLoginUtil = new PelmetorLoginUtil(mActivity);
		login_bt.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mLoginUtil!=null){
		mLoginUtil.removeMsgInMsgQueue();
		}
		isShow=false;
		mHandler.removeMessages(245);
		// A newer login fragment may have replaced these entries, so they are cleared only when
		// they still point here.
		if(GlobalVariable.loginFragment==this){
			GlobalVariable.loginActivity=null;
			GlobalVariable.loginFragment=null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Queued login messages are dropped whenever the screen leaves the foreground, not only on
		// destroy.
		if(mLoginUtil!=null){
		mLoginUtil.removeMsgInMsgQueue();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	public boolean isShow=false;
	private Handler mHandler=new Handler() {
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
	/**
	 * Ends the login wait the same way a finished request would, including cancelling the pending
	 * timeout.
	 */
	public void closeDialogHelp(){
		closeDialog();
		isShow=false;
		mHandler.removeMessages(245);
	}
	/**
	 * Repeats the dialog and timeout setup from onClick without starting a new login.
	 */
	public void openDialogHelp(){
		showDialog("正在连接,请稍后");
		isShow=true;
		mHandler.sendEmptyMessageDelayed(245, 7000);
	}
}
