/*
 * Sets up a two-page pager with a tab indicator. The adapter builds a question page and a homework
 * page, passing each the matching list from the launching intent, and the indicator takes its tab
 * titles from getPageTitle.
 */
package com.pelmetor.pelmetor.function.myfudaoquan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.base.BaseActivity;
import com.pelmetor.pelmetor.function.myfudaoquan.fragment.HomeworkFragment;
import com.pelmetor.pelmetor.function.myfudaoquan.fragment.QuestionFragment;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 我的辅导券: a question tab and a homework tab, each given its list (the extras questionList and
 * homeworkList, ArrayLists of FudaoquanModel) as the argument "list".
 */
public class MyFudaoquanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fudaoquan_activity);
		setTitle(R.string.my_fudaoquan_title);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		ViewPager viewPager = (ViewPager) findViewById(R.id.fudaoquan_pager);
		viewPager.setAdapter(new FudaoquanPagerAdapter(getSupportFragmentManager()));
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.fudaoquan_indicator);
		indicator.setViewPager(viewPager);
	}

	private class FudaoquanPagerAdapter extends FragmentPagerAdapter {

		public FudaoquanPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle args = new Bundle();
			if (position == 0) {
				fragment = new QuestionFragment();
				// The list is read from the intent again each time, and a missing extra is passed
				// on as null.
				args.putSerializable("list", getIntent().getSerializableExtra("questionList"));
			} else {
				fragment = new HomeworkFragment();
				args.putSerializable("list", getIntent().getSerializableExtra("homeworkList"));
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// This must match the two cases of getItem and getPageTitle.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.fudaoquan_tab_question : R.string.fudaoquan_tab_homework);
		}
	}
}
