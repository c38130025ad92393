/*
 * Shows one question image full screen in a ScaleImageView and closes the activity on a tap on the
 * root layout or on back. The image comes from a local path extra when one is given, otherwise
 * from a URL extra. Each visible period is timed as an Umeng analytics event.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.ScaleImageView;
import com.pelmetor.pelmetor.R;

/**
 * 
 *	全屏显示问题的界面
 */
public class PayAnswerQustionDetailFragment extends BaseFragment implements View.OnClickListener{
	public static final String IMG_URL = "img_url";
	public static final String IMG_PATH = "img_path";
	private ScaleImageView scaleImg;
	private RelativeLayout mRootContainer;
	
	@Override
	protected void goBack() {
		mActivity.finish();
	}
	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pay_answer_question_detail, container, false);
		scaleImg = (ScaleImageView) v.findViewById(R.id.img);
		mRootContainer = (RelativeLayout) v.findViewById(R.id.root_pay_answer_question_detail);
		String url = mActivity.getIntent().getStringExtra(IMG_URL);
		String mImgPath = mActivity.getIntent().getStringExtra(IMG_PATH);
		// A non-empty IMG_PATH takes precedence; the URL is used only when that extra is missing
		// or empty.
		if(StringUtils.isEmpty(mImgPath)) {
			scaleImg.loadImage(url, null);
		} else {
			scaleImg.loadImage(mImgPath);
		}
		// Tapping the background closes the screen, the same as goBack.
		mRootContainer.setOnClickListener(this);
		return v;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onEventBegin in onResume under the same event id, so each visible period is
		// measured.
		MobclickAgent.onEventEnd(mActivity, "PayAnswerQustionDetail");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(mActivity, "PayAnswerQustionDetail");
	}
}
