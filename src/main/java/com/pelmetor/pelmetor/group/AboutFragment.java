/*
 * Shows a static about screen: it inflates the about layout, sets a fixed action-bar title, and
 * closes the hosting activity when the base class asks to go back.
 */
package com.pelmetor.pelmetor.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.pelmetor.R;

public class AboutFragment extends BaseFragment
{
	private View mView = null;

	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_about, container, false);
		mActionBar.setTitle("关于我们");

		return mView;
	}
}
