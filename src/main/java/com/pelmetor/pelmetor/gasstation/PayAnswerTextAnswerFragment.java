/*
 * Shows an answer's text, passed in the ANSWER_TEXT intent extra, on a screen without an action
 * bar, and closes the activity on back or when a tap reaches the root view.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.pelmetor.R;

public class PayAnswerTextAnswerFragment extends BaseFragment{
	
	public static final String ANSWER_TEXT = "answer_text";
	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pay_answer_text_answer, container, false);
		// The whole root view acts as a close button.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		TextView tvContent = (TextView) v.findViewById(R.id.textview0);
		// If the extra is missing, setText receives null and the view shows no text.
		tvContent.setText(getActivity().getIntent().getStringExtra(ANSWER_TEXT));
		return v;
	}

}
