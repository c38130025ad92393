/*
 * Hosts a ProvinceFragment and forwards every activity result to it, because the fragment starts
 * the city screen through the activity's startActivityForResult, so only the activity receives the
 * result.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * 省Activity。
 */
public class ProvinceActivity extends SingleFragmentActivity
{
	public final static String TAG = ProvinceActivity.class.getSimpleName();
	private ProvinceFragment mProvinceFragment = null;
	@Override
	protected Fragment createFragment() {
		mProvinceFragment = new ProvinceFragment();
		return mProvinceFragment;
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	mProvinceFragment.onActivityResult(requestCode, resultCode, data);
	}
}
