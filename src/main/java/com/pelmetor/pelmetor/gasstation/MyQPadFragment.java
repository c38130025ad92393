/*
 * Shows a paged, pull-to-refresh list of questions for a target user. That user is given by the
 * intent extras roleid and userid, or is the stored current user. Every load calls
 * PelmeTorApi.queryQuestionList with the current filter fields. onAfter parses the "data" array
 * with Gson, merges it into currentList and passes the whole set to AnswerListModel, on which
 * MyQPadObserver is registered for WHAT_LIST. pageIndex, isRefresh and hasMore are shared by every
 * load path: a refresh or a tab switch restarts at page 1 and replaces the list, while a load-more
 * goes one page further and appends.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelmetor.adapter.MyQPadListAdapter;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.base.view.XListView;
import com.pelmetor.base.view.XListView.IXListViewListener;
import com.pelmetor.base.view.XListViewFooter;
import com.pelmetor.controller.AnswerListController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.AnswerListItemGson;
import com.pelmetor.model.AnswerListModel;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;

import org.json.JSONArray;

public class MyQPadFragment extends CustomFragment implements
		OnClickListener, OnScrollListener, IXListViewListener, INetWorkListener {

	public static final String KEY_IS_QPAD = "is_qpad";

	MyQPadListAdapter mAdapter;
	private XListView mAnswerList;

	private AnswerListController mController;

	/**
	 * One-based page number. It returns to 1 on a refresh, a tab switch, the first query or
	 * goBack, rises by one on each load-more, and drops back by one when a load-more page is
	 * refused.
	 */
	private int pageIndex = 1;

	private LinearLayout mTopBarContainer;
	private TextView mTopbarLeftTab;
	private TextView mTopbarRightTab;

	/**
	 * True means the next successful response replaces currentList, false means it is appended;
	 * onLoadMore clears the flag and onRefresh and scrollToRefresh set it.
	 */
	private boolean isRefresh = true;

	// 筛选条件默认全部
	private int mGradeId;
	private int mSubject = 0;
	private int mChatper = 0;
	private int mKnowledge = 0;

	/**
	 * Set once in onCreateView and sent with every query, so all pages and tabs concern the same
	 * user.
	 */
	private int target_role_id;
	private int target_user_id;
	private int target_user_gradeid;
	/**
	 * True only when the intent named another user; refreshUI then hides the tab bar.
	 */
	private boolean target_flag = false;

	private String mGrades;

	/**
	 * A LinkedHashSet keeps arrival order and drops any item equal to one it already holds, so
	 * overlapping pages add no repeated rows.
	 */
	private LinkedHashSet<AnswerListItemGson> currentList = new LinkedHashSet<AnswerListItemGson>();

	/**
	 * Goes false only when a response has no data array; onRefresh and the tab switches turn it
	 * back on.
	 */
	private boolean hasMore = true;

	/**
	 * Registered on mAnswerListModel for WHAT_LIST only.
	 */
	private MyQPadObserver mObserver;
	AnswerListModel mAnswerListModel;

	/**
	 * 3 for the my-questions tab and for role 2, 2 for the same-grade tab;
	 * queryQuestionListByCondition sends 1 instead.
	 */
	private int qType;

	/**
	 * Tracks which tab is active, so clicking the tab that is already selected changes only
	 * colours and sends no request.
	 */
	private boolean isMine = false;

	@Override
	public void onAfter(String result, int whats) {
		int code = JSONUtils.getInt(result, "code", -1);
		String msg = JSONUtils.getString(result, "errmsg", "");
		switch (whats) {
		// onDestroyView drops any pending message tagged 16 from PelmetorHandler, so a late
		// response of this kind is not handled after the view is gone.
		case 16:
			if (code == 0) {
				JSONArray jsonData = JSONUtils
						.getJSONArray(result, "data", null);
				if (jsonData == null) {
					hasMore = false;
				} else {

					// The type token gives Gson the generic type, so it builds a
					// LinkedHashSet<AnswerListItemGson> instead of a raw collection.
					Type listType = new AnswerListTypeToken(this)
							.getType();
					Gson gson = new Gson();
					LinkedHashSet<AnswerListItemGson> answerListItemGsons = gson
							.fromJson(jsonData.toString(), listType);
					// Example: a refresh returns 10 items, so currentList holds those 10; a page-2
					// load-more then adds 10 more, giving 20 minus any equal items.
					if (isRefresh) {
						currentList.clear();
					}
					if (!answerListItemGsons.isEmpty()) {
						currentList.addAll(answerListItemGsons);
					}
					// The model receives the whole accumulated set, not just the new page.
					mAnswerListModel.setAnswerListItemGsons(currentList);
				}
				// Runs whether or not data came back, so both the header and the footer spinners
				// stop.
				onLoadFinish();

			} else {
				// A refused load-more page is asked again by the next load-more.
				if (!isRefresh) {
					pageIndex--;
				}
				// The toast is shown only while the fragment is still attached to its activity.
				if (isAdded()) {
					ToastUtils.show(mActivity, msg);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// refreshUI gives this tab the tag 0, and the request goes out only when switching away
		// from my-questions.
		case R.id.topbar_right_button:
			MobclickAgent.onEvent(mActivity, "sameGradeQ");

			mTopbarLeftTab.setTextColor(getResources().getColor(
					R.color.txt_status));
			mTopbarRightTab.setTextColor(getResources().getColor(
					R.color.txt_error_status));

			if (Integer.parseInt(v.getTag().toString()) == 0 && isMine == true) {
				/**
				 * 需要调用下最新的年级，有没有可能用户此时已经修改了年级？？？
				 */
				pageIndex = 1;
				hasMore = true;
				// The grade is read again from storage on each switch to this tab, not taken from
				// the intent.
				mGradeId = PelmeTorSpUtil.getInstance().getGradeId();
				mSubject = 0;
				qType = 2;
				// Sets isRefresh so that the response replaces the list instead of appending to
				// it.
				scrollToRefresh();
				PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGradeId,
						mSubject, mChatper, mKnowledge, target_role_id,
						target_user_id);
				isMine = false;
			}
			break;

		case R.id.topbar_left_button:
			mTopbarLeftTab.setTextColor(getResources().getColor(
					R.color.txt_error_status));
			mTopbarRightTab.setTextColor(getResources().getColor(
					R.color.txt_status));

			// This is the reverse switch: tag 1, taken only while the same-grade tab is active,
			// and it drops the grade filter.
			if (Integer.parseInt(v.getTag().toString()) == 1 && isMine == false) {
				pageIndex = 1;
				hasMore = true;
				mGradeId = 0;
				mSubject = 0;
				qType = 3;
				scrollToRefresh();
				PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGradeId,
						mSubject, mChatper, mKnowledge, target_role_id,
						target_user_id);
				isMine = true;
			}
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.myqpad_activity_title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Intent intent = mActivity.getIntent();
		int roleid = intent.getIntExtra("roleid", 0);
		int userid = intent.getIntExtra("userid", 0);

		// If either extra is missing or 0, the screen shows the stored current user; for example
		// roleid 2 with userid 0 still falls back.
		if (roleid == 0 || userid == 0) {
			target_role_id = PelmeTorSpUtil.getInstance().getUserRoleId();
			target_user_id = PelmeTorSpUtil.getInstance().getUserId();
			target_user_gradeid = PelmeTorSpUtil.getInstance().getGradeId();
		} else {
			target_user_gradeid = intent.getIntExtra("gradeid", 0);
			target_role_id = roleid;
			target_user_id = userid;
			target_flag = true;

			// This title replaces the one set in onCreate.
			mActionBar.setTitle(intent.getStringExtra("title"));
		}

		// The model and the observer are created before the first query, because onAfter writes
		// into mAnswerListModel.
		mAnswerListModel = new AnswerListModel();
		mObserver = new MyQPadObserver(this, null);
		mObserver.setWhats(new int[] { AnswerListModel.WHAT_LIST });
		mAnswerListModel.registerObserver(mObserver);

		mAdapter = new MyQPadListAdapter(mActivity);
		View v = inflater.inflate(R.layout.fragment_layout_answer_list,
				container, false);
		mAnswerList = (XListView) v.findViewById(R.id.answer_list);
		mTopBarContainer = (LinearLayout) v
				.findViewById(R.id.listview_top_bar_container);
		mTopbarLeftTab = (TextView) v
				.findViewById(R.id.topbar_left_button);
		mTopbarRightTab = (TextView) v
				.findViewById(R.id.topbar_right_button);

		mAnswerList.setAdapter(mAdapter);

		/**
		 * 初始化mAnswerList的相关属性
		 * 
		 * @param setPullLoadEnable 底部可加载更多
		 * @param setPullRefreshEnable 顶部可刷新
		 * @param mAnswerList 实现mAnswerList的加载更多和顶部刷新事件
		 */
		mAnswerList.setPullLoadEnable(true);
		mAnswerList.setPullRefreshEnable(true);
		mAnswerList.setXListViewListener(this);
		mAnswerList.setOnScrollListener(this);

		mTopbarLeftTab.setOnClickListener(this);
		mTopbarRightTab.setOnClickListener(this);

		// Sets the tab tags that onClick later parses, before the first query.
		refreshUI();
		queryQuestionList(pageIndex);

		return v;
	}

	/**
	 * Hides the tabs for role 2 and for a user given by the intent; only the current user with
	 * another role can switch between them.
	 */
	private void refreshUI() {
		if (2 == target_role_id || target_flag) {
			mTopBarContainer
					.setVisibility(View.GONE);
		} else {
			mTopBarContainer
					.setVisibility(View.VISIBLE);
		}

		mTopbarLeftTab.setText(getString(R.string.my_question_tab));
		mTopbarLeftTab.setTag(1);
		mTopbarRightTab.setText(getString(R.string.same_grade_question_tab));
		mTopbarRightTab.setTag(0);

	}

	/**
	 * Clears the list and detaches the pull listener, so no refresh or load-more callback sends a
	 * query while the activity finishes.
	 */
	@Override
	protected void goBack() {
		if (currentList != null) {
			currentList.clear();
		}
		mAnswerList.setXListViewListener(null);
		pageIndex = 1;
		mActivity.finish();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		PelmetorHandler.getInstance().removeMessage(16);
	}

	@Override
	public void onDisConnect() {
		showNetWorkExceptionToast();

	}

	@Override
	public void onException() {

	}

	/**
	 * Stops both spinners and stamps the header with the local time, for example "14:05:09".
	 */
	public void onLoadFinish() {
		mAnswerList.stopRefresh();
		mAnswerList.stopLoadMore();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String currentTime = sdf.format(new Date());
		mAnswerList.setRefreshTime(currentTime);
	}

	/**
	 * 上拉事件回调接口
	 */
	@Override
	public void onLoadMore() {
		isRefresh = false;

		// Example: on page 1 this requests page 2; if the server refuses it, onAfter sets
		// pageIndex back to 1.
		if (hasMore) {
			// Incremented before the request is sent; onAfter restores it if the server refuses the page.
			pageIndex++;
			PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGradeId,
					mSubject, mChatper, mKnowledge, target_role_id,
					target_user_id);
		} else {
			// With no more data, no request is sent; the footer shows its no-more state and the
			// spinners stop right away.
			mAnswerList.getFooterView().setState(XListViewFooter.STATE_NO_MORE, "");
			onLoadFinish();
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		if (mController != null) {
			mController.removeMsgInQueue();
		}
		MobclickAgent.onEventEnd(mActivity, "MyQPad");
	}

	@Override
	public void onPre() {

	}

	@Override
	/**
	 * 下拉事件回调接口
	 */
	public void onRefresh() {

		pageIndex = 1;
		hasMore = true;
		isRefresh = true;
		PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGradeId, mSubject,
				mChatper, mKnowledge, target_role_id, target_user_id);
		// Resets the footer so that a no-more state from an earlier end of list is cleared.
		mAnswerList.getFooterView().setState(XListViewFooter.STATE_RESET, "");

	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onEventBegin(mActivity, "MyQPad");
		mController = new AnswerListController(null, this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Every scroll callback marks the adapter as scrolling; only the idle state clears that
		// mark.
		mAdapter.setScrolling(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mAdapter.setScrolling(false);
		}
	}

	/**
	 * Role 2 always loads my-questions for the given page. Other roles select and colour the
	 * my-questions tab, reset pageIndex to 1 whatever page is passed, and set isMine.
	 */
	private void queryQuestionList(int page) {

		if (2 == target_role_id) {
			mGradeId = 0;
			mSubject = 0;
			qType = 3;
			PelmeTorApi.queryQuestionList(page, this, qType, mGradeId, mSubject,
					mChatper, mKnowledge, target_role_id, target_user_id);

		} else {
			mTopbarLeftTab.setTextColor(getResources().getColor(
					R.color.txt_error_status));
			mTopbarRightTab.setTextColor(getResources().getColor(
					R.color.txt_status));
			pageIndex = 1;
			mGradeId = 0;
			mSubject = 0;
			isMine = true;
			qType = 3;
			scrollToRefresh();
			PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGradeId,
					mSubject, mChatper, mKnowledge, target_role_id,
					target_user_id);
		}
	}

	/**
	 * Always sends type 1 with the current pageIndex and filters, and leaves isRefresh unchanged.
	 */
	public void queryQuestionListByCondition() {
		PelmeTorApi.queryQuestionList(pageIndex, this, 1, mGradeId, mSubject,
				mChatper, mKnowledge, target_role_id, target_user_id);
	}

	/**
	 * Shows the header spinner, jumps to the top and marks the next response as a replacement;
	 * nothing happens before the list view exists.
	 */
	public void scrollToRefresh() {
		if (mAnswerList != null) {
			mAnswerList.showHeaderRefreshing();
			mAnswerList.setSelection(0);
			isRefresh = true;
		}
	}

	public void setGrade(String grades) {
		mGrades = grades;
	}

	/**
	 * These setters only store a value; it takes effect in the next query that is sent.
	 */
	public void setGradeId(int gradeId) {
		mGradeId = gradeId;
	}

	public void setSubject(int subject) {
		mSubject = subject;
	}

}
