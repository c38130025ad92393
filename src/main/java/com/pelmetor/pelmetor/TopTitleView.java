/*
 * A FrameLayout that inflates the top title layout into itself from either constructor, so
 * instances built in code and instances inflated from XML get the same child views.
 */
package com.pelmetor.pelmetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class TopTitleView extends FrameLayout {
	
	public TopTitleView(Context context) {
		super(context);
		setUpViews();
	}
	
	public TopTitleView(Context context, AttributeSet attrs){
		super(context, attrs);
		setUpViews();
	}
	
	/**
	 * The inflated layout is added as this FrameLayout's child.
	 */
	private void setUpViews(){
		LayoutInflater.from(getContext()).inflate(
				R.layout.top_title_fragmentlayout, this);
	}
}
