/*
 * Shows one question and its answers as ViewPager pages, with page 0 for the question, plus dot
 * indicators and an action-bar title that follows the page. onCreateView reads the question id,
 * the start position and the "iaqpad" flag from the intent and requests the question detail. onPre
 * shows a loading dialog and posts a delayed message to mHandler. onAfter closes the dialog,
 * passes the "data" object to AnswerDetailAdapter, builds one dot per page and moves to the saved
 * position. On answer pages, an action-bar button shows or hides the answer in the current page's
 * item fragment.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.adapter.AnswerDetailAdapter;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.AnswerDetailController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.util.DensityUtil;
import com.pelmetor.pelmetor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneQuestionMoreAnswersDetailFragment extends BaseFragment
		implements OnPageChangeListener, OnClickListener, INetWorkListener {

	private LinearLayout dots_ll;
	private ViewPager mViewPager;
	private List<View> dotLists;
	/**
	 * Page count, equal to the number of answers plus one. It stays 0 until the first response, so
	 * onPageSelected skips the dots before then.
	 */
	private int mCount;
	private AnswerDetailAdapter mAdapter;

	private AnswerDetailController mAnswerDetailController;

	/**
	 * Starts from the intent's "position" extra, which defaults to -1, and then follows page
	 * selection; the dots, the title and the toggled item fragment all use it.
	 */
	private int currentPosition;

	private OneQuestionMoreAnswersDetailItemFragment mFragment;

	/**
	 * True from onPre until onAfter, onDisConnect or onException closes the dialog.
	 */
	boolean isShowDialog = false;

	private boolean mIsQpad;

	private View customView;
	private ImageView actionCustomViewBtn;
	/**
	 * Starts true and is flipped before it is acted on, so the first tap hides the answer.
	 */
	private boolean isShowAnswerTip = true;

	/**
	 * Receives the delayed message that onPre posts.
	 */
	private Handler mHandler = new AnswerDetailHandler(
			this);

	/**
	 * Rebuilds every dot on each call. Example: count 4 and position 2 give four 6dp dots with the
	 * third highlighted; the 7 margin is in raw pixels, not dp.
	 */
	private void initDot(int count, int position) {

		dotLists = new ArrayList<View>();
		dots_ll.removeAllViews();
		for (int i = 0; i < count; i++) {

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(mActivity, 6),
					DensityUtil.dip2px(mActivity, 6));
			lp.setMargins(7, 0, 7, 0);
			View view = new View(mActivity);
			view.setLayoutParams(lp);

			if (i == position) {
				view.setBackgroundResource(R.drawable.dots_indicator_curr);
			} else {
				view.setBackgroundResource(R.drawable.dots_indicator_dafult);
			}
			dotLists.add(view);
			dots_ll.addView(view);

		}

	}

	/**
	 * Page 0 gets a plain title and no custom view. Any other position gets the toggle custom view
	 * again, and its button reference is fetched again.
	 */
	private void showTitle(int position) {
		if (position == 0) {
			mActionBar.setTitle(getString(R.string.question_detial_title_2));
			mActionBar.setCustomView(null);
		} else {
			mActionBar.setCustomView(R.layout.actionbar_custom_view);
			customView = mActionBar.getCustomView();
			actionCustomViewBtn = (ImageView) customView
					.findViewById(R.id.action_bar_action_view);
			customView.setOnClickListener(this);

			mActionBar.setTitle(getString(R.string.question_detial_title));
		}
	}

	@Override
	protected void goBack() {
	}

	@Override
	public void onAfter(String result, int whats) {

		int code = JSONUtils.getInt(result, "code", -1);
		// The dialog is closed before the code is checked, so it goes away for failed responses
		// too.
		closeDialog();
		isShowDialog = false;
		String msg = JSONUtils.getString(result, "errmsg", "");

		// JSONUtils also gives -1 when "code" is missing, so that case takes this error branch.
		if (-1 == code) {
			/**
			 * 这里要怎样提示用户？
			 */
			if(isAdded()){
				ToastUtils.show(mActivity, msg);
			}
		} else {
			switch (whats) {
			case 17:

				JSONObject data = JSONUtils.getJSONObject(result, "data", null);
				if (data != null) {

					/**
					 * 更新adapter数据
					 */
					mAdapter.setData(data.toString(), mIsQpad);
					JSONArray answer = JSONUtils.getJSONArray(data, "answer",
							new JSONArray());
					// Example: 3 answers give 4 pages, so the count can never be 0 here.
					mCount = answer.length() + 1;

					if (mCount != 0) {
						initDot(mCount, currentPosition);
					}

					// The adapter is attached only once; later responses only refresh its data
					// through setData.
					if (mViewPager.getAdapter() == null) {
						mViewPager.setAdapter(mAdapter);
					}

					if (isAdded()) {
						// Moves to the page without animation, and only while the fragment is
						// attached.
						mViewPager.setCurrentItem(currentPosition, false);
					}
				} else {
					if(isAdded()){
						ToastUtils.show(mActivity, "服务器出错");
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.action_bar_action_view:
			// The item fragment is fetched anew for the page currently shown, so the toggle acts
			// on the visible page.
			mFragment = mAdapter.getFragment(currentPosition);
			isShowAnswerTip = !isShowAnswerTip;
			if (isShowAnswerTip) {
				actionCustomViewBtn.setImageResource(R.drawable.action_view_up);
				mFragment.showAnswer();
			} else {
				actionCustomViewBtn
						.setImageResource(R.drawable.action_view_down);
				mFragment.hideAnswer();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_answers_detail, container,
				false);
		dots_ll = (LinearLayout) v.findViewById(R.id.dots_ll);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setOnPageChangeListener(this);

		mAdapter = new AnswerDetailAdapter(getFragmentManager());
		Intent intent = mActivity.getIntent();
		currentPosition = intent.getIntExtra("position", -1);
		mIsQpad = intent.getBooleanExtra("iaqpad", false);
		showTitle(currentPosition);

		PelmeTorApi.queryQuestionDetail(
				intent.getLongExtra("question_id", 0), this);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mAnswerDetailController != null) {
			mAnswerDetailController.removeMsgInQueue();
		}
		// Drops any pending message tagged 17, so a late detail response does not reach a
		// destroyed view.
		PelmetorHandler.getInstance().removeMessage(17);
	}

	@Override
	public void onDisConnect() {
		showNetWorkExceptionToast();
		closeDialog();
		isShowDialog = false;
	}

	@Override
	public void onException() {
		closeDialog();
		isShowDialog = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		currentPosition = position;
		showTitle(currentPosition);

		// Before the first response there is no page count, so no dots are drawn.
		if (mCount != 0) {
			initDot(mCount, currentPosition);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The controller comes from onResume, which the lifecycle always runs before onPause.
		mAnswerDetailController.removeMsgInQueue();
		MobclickAgent.onEventEnd(mActivity,
				"OneQuestionMoreAnswersDetailItem");
	}

	@Override
	public void onPre() {
		showDialog("正在加载数据");
		isShowDialog = true;
		// 加载超时处理
		mHandler.sendEmptyMessageDelayed(245, 10 * 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(mActivity,
				"OneQuestionMoreAnswersDetailItem");
		// A new controller is built on every resume and receives this fragment as its network
		// listener.
		mAnswerDetailController = new AnswerDetailController(null, this);
	}
}
