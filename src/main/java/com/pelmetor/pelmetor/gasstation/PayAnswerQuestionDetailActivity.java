/*
 * Hosts a PayAnswerQustionDetailFragment as its single fragment, which shows a question image full
 * screen.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * 
 *	全屏查看问题内容
 */
public class PayAnswerQuestionDetailActivity extends SingleFragmentActivity{
	@Override
	protected Fragment createFragment() {
		return new PayAnswerQustionDetailFragment();
	}
}
