/*
 * Hosts one BaseInfoFragment, created fresh by createFragment whenever the single-fragment base
 * activity asks for its content.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class BaseInfoActivity extends SingleFragmentActivity
{
	public final static String TAG = BaseInfoActivity.class.getSimpleName();
	
	@Override
	protected Fragment createFragment() {
		return new BaseInfoFragment();
	}

}
