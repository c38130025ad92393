/*
 * Adds empty initView and initListener hooks for subclasses to fill, and makes going back finish
 * the whole host activity.
 */
package com.pelmetor.pelmetor.base;

import android.view.View;

/**
 * The main BaseFragment with the initView/initListener steps the coupon tabs override.
 */
public class BaseFragment extends com.pelmetor.base.view.BaseFragment {

	public void initView(View view) {
	}

	public void initListener() {
	}

	@Override
	protected void goBack() {
		mActivity.finish();
	}
}
