/*
 * Full-screen launch screen with the action bar hidden. onCreate queues a delayed message to
 * SplashHandler, and Umeng analytics times the "splash" event across each resume-to-pause period.
 */
package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.base.view.BaseFragment;

public class SplashFragment extends BaseFragment {

	private static final String TAG = "SplashFragment";
	private Handler mhandler = new SplashHandler(this);



	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// An empty message delivered after 3000 ms; what follows is decided by SplashHandler,
		// which was given this fragment when constructed.
		mhandler.sendMessageDelayed(mhandler.obtainMessage(), 3000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_spalsh, container,false);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(mActivity, "splash");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the event begun in onResume, so each visible period is timed once.
		MobclickAgent.onEventEnd(mActivity, "splash");
	}
	
	
}
