/*
 * Shows a paged list of example questions from the server, with pull-to-refresh, load-more, a
 * question-bank tab, a collection tab and a filter entry. Each request goes through
 * PelmeTorApi.queryQuestionList with this fragment as listener, and each reply comes back in
 * onAfter under token 16. There the "data" array is parsed, merged into currentList and set on
 * AnswerListModel, where mObserver is registered. The query fields (qType, grades, subject,
 * chapter, knowledge, target ids) are overwritten by each query path and reused by onRefresh and
 * onLoadMore, so later pages repeat the last query. onCreateView must run before the click and
 * scroll callbacks, and onResume before onPause, because they create mAnswerList and mLoginUtil.
 */
package com.pelmetor.pelmetor.gasstation;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.pelmetor.adapter.AnswerListAdapter;
import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.CustomFragment;
import com.pelmetor.base.view.XListView;
import com.pelmetor.base.view.XListViewFooter;
import com.pelmetor.controller.AnswerListController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.AnswerListItemGson;
import com.pelmetor.model.AnswerListModel;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;

import org.json.JSONArray;

public class OneQuestionMoreAnswersListFragment extends CustomFragment
    implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener,
    INetWorkListener {
    public static final String KEY_IS_QPAD = "is_qpad";
    /**
     * Keeps items in server order and drops items that compare equal. It is created only when
     * null, so it survives view recreation.
     */
    private LinkedHashSet<AnswerListItemGson> currentList;
    AnswerListAdapter mAdapter;
    private XListView mAnswerList;
    AnswerListModel mAnswerListModel;
    private int mChapter;
    private AnswerListController mController;
    private View mCustomView;
    private String mGrades;
    private int mKnowledge;
    private PelmetorLoginUtil mLoginUtil;
    private AnswerListObserver mObserver;
    private int mSubject;
    private LinearLayout mTopBarContainer;
    private TextView mTopbarLeftTab;
    private TextView mTopbarRightTab;
    /**
     * Set to 1 for the question list and 4 for the collection tab, then reused by onRefresh and
     * onLoadMore.
     */
    private int qType;

    // 分页处理
    private int pageIndex = 1;

    // 是否是刷新操作(刷新时先清除原有数据)
    private boolean isRefresh = true;

    /**
     * Filled from PelmeTorSpUtil in onCreateView and sent with every query.
     */
    private int target_role_id;
    private int target_user_id;
    /**
     * Cached root view, reused when onCreateView runs again.
     */
    private View view;

    private boolean isQuery = false;
    /**
     * onPre posts a delayed message with what 0 to this handler.
     */
    protected Handler handler = new ListHandler(this);

    /**
     * Cleared when a successful reply has no data array. onLoadMore then shows the no-more footer
     * instead of requesting.
     */
    private boolean hasMore = true;

    /**
     * Ids stay zero until onCreateView reads the stored ones.
     */
    public OneQuestionMoreAnswersListFragment() {
        target_role_id = 0;
        target_user_id = 0;
    }

    /**
     * Role id 2 queries with grade "0", and other roles use the stored grades. Both paths reset
     * subject to 0 and qType to 1 but keep mChapter and mKnowledge, and these fields carry into
     * later refresh and load-more requests.
     */
    private void oneQuesMoreAnsQuery(int pageIndex) {
        if (PelmeTorSpUtil.getInstance().getUserRoleId() == 2) {
            mGrades = "0";
            mSubject = 0;
            qType = 1;

            PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGrades, mSubject, mChapter, mKnowledge, target_role_id,
                target_user_id);
        } else {
            mGrades = PelmeTorSpUtil.getInstance().getGrades();
            mSubject = 0;
            qType = 1;
            PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGrades, mSubject, mChapter, mKnowledge, target_role_id,
                target_user_id);
        }
    }

    private void queryQuestionList(int pageIndex) {
        oneQuesMoreAnsQuery(pageIndex);
    }

    /**
     * Tags 2 and 3 are checked in onClick to confirm which tab was pressed.
     */
    private void refreshUI() {
        mTopbarLeftTab.setText(getString(R.string.answer_list_tab_bank));
        mTopbarLeftTab.setTag(2);
        mTopbarRightTab.setText(getString(R.string.answer_list_tab_collection));
        mTopbarRightTab.setTag(3);
    }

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
    public void onAfter(String msg, int token) {
        // A missing code defaults to -1, so an unreadable reply takes the error branch.
        int code = JSONUtils.getInt(msg, "code", -1);
        String errMsg = JSONUtils.getString(msg, "errmsg", "");
        JSONArray resultArr;
        LinkedHashSet<AnswerListItemGson> newList;
        switch (token) {
            // Token 16 is the only one handled here, and onDestroyView removes pending messages of
            // the same number.
            case 16:
                if (code == 0) {
                    resultArr = JSONUtils.getJSONArray(msg, "data", null);
                    if (resultArr == null) {
                        // A success without data leaves the list unchanged but still stops the
                        // header and footer.
                        hasMore = false;
                    } else {
                        Gson gson = new Gson();
                        // The type token makes Gson build a LinkedHashSet, so duplicates within
                        // one page collapse.
                        newList = gson.fromJson(resultArr.toString(),
                            new AnswerSetTypeToken(this).getType());
                        // 刷新操作先清除原有数据
                        if (isRefresh) {
                            currentList.clear();
                        }
                        // 然后添加新的数据
                        if (!newList.isEmpty()) {
                            // For example, a refresh with 10 items gives 10, and a load-more page
                            // of 10 new items then gives 20. Items already present are not added
                            // twice.
                            currentList.addAll(newList);
                        }
                        // 如果为0提示暂时没有此类例题
                        if (currentList.size() == 0) {
                            ToastUtils.show(mActivity, "暂时没有此类例题");
                        } else {
                            // The count is for the whole accumulated list, so 7 items after any
                            // load shows a toast with 7.
                            if (currentList.size() < 10) {
                                ToastUtils.show(mActivity, "此类只有本页 " + currentList.size() + "个例题");
                            }
                        }
                        // Passing the set to the model is how the list reaches the observer
                        // registered for WHAT_LIST.
                        mAnswerListModel.setAnswerListItemGsons(currentList);
                    }
                    onLoadFinish();
                } else {
                    // A refused load-more page is asked again by the next load-more.
                    if (!isRefresh) {
                        pageIndex--;
                    }
                    // The toast is only shown while the fragment is attached.
                    if (isAdded()) {
                        ToastUtils.show(mActivity, errMsg);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_button:// 左侧标签
                mTopbarLeftTab.setTextColor(getResources().getColor(R.color.txt_error_status));
                mTopbarRightTab.setTextColor(getResources().getColor(R.color.txt_status));
                // The tag is the one set by refreshUI.
                int tag = Integer.parseInt(v.getTag().toString());
                if (tag == 2) {
                    // The bank tab restores the filter action view, then restarts at page 1 with
                    // the default query.
                    mActionBar.setCustomView(mCustomView);
                    pageIndex = 1;
                    hasMore = true;
                    scrollToRefresh();
                    oneQuesMoreAnsQuery(pageIndex);
                }
                break;
            case R.id.topbar_right_button:// 右侧标签(收藏)
                MobclickAgent.onEvent(mActivity, "collection");
                mTopbarRightTab.setTextColor(getResources().getColor(R.color.txt_error_status));
                mTopbarLeftTab.setTextColor(getResources().getColor(R.color.txt_status));
                int tag2 = Integer.parseInt(v.getTag().toString());
                if (tag2 == 3) {
                    // The collection tab removes the filter action view.
                    mActionBar.setCustomView(null);
                    // 判断登录状态
                    if (PelmeTorSpUtil.getInstance().isLogin()) {
                        pageIndex = 1;
                        hasMore = true;
                        mGrades = "0";
                        mSubject = 0;
                        qType = 4;
                        scrollToRefresh();
                        PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGrades, mSubject, mChapter,
                            mKnowledge, target_role_id, target_user_id);
                    } else {
                        // 调用login
                        mLoginUtil.Login();
                    }
                }
                break;
            case R.id.answer_list_filter:// 筛选
                MobclickAgent.onEvent(mActivity, "filter");
                // 调用筛选器
                IntentManager.goToTargetFilterActivity(mActivity);
                GlobalVariable.oneQueMoreAnswActivity = mActivity;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter view is inflated into the action bar, and clicks on it go through onClick.
        mActionBar.setCustomView(R.layout.answer_list_filter_action_view);
        mCustomView = mActionBar.getCustomView();
        mCustomView.setOnClickListener(this);
        mActionBar.setTitle(getString(R.string.one_question_more_answers_title));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The model, observer and adapter are recreated on every call, while the root view and
        // currentList are kept.
        target_role_id = PelmeTorSpUtil.getInstance().getUserRoleId();
        target_user_id = PelmeTorSpUtil.getInstance().getUserId();
        mAnswerListModel = new AnswerListModel();
        mObserver = new AnswerListObserver(this, null);
        mObserver.setWhats(new int[] {AnswerListModel.WHAT_LIST});
        mAnswerListModel.registerObserver(mObserver);
        mAdapter = new AnswerListAdapter(mActivity);

        // 判断view是否被创建,同时避免重新创建
        if (this.view == null) {
            view = inflater.inflate(R.layout.fragment_layout_answer_list, container, false);
        }
        mAnswerList = (XListView)view.findViewById(R.id.answer_list);
        mTopBarContainer = (LinearLayout)view.findViewById(R.id.listview_top_bar_container);
        mTopbarLeftTab = (TextView)view.findViewById(R.id.topbar_left_button);
        mTopbarRightTab = (TextView)view.findViewById(R.id.topbar_right_button);
        mAnswerList.setAdapter(mAdapter);
        mAnswerList.setPullLoadEnable(true);
        mAnswerList.setPullRefreshEnable(true);
        mAnswerList.setXListViewListener(this);
        mAnswerList.setOnScrollListener(this);
        mTopbarLeftTab.setOnClickListener(this);
        mTopbarRightTab.setOnClickListener(this);
        if (null == currentList) {
            currentList = new LinkedHashSet<AnswerListItemGson>();
        }
        refreshUI();
        // 处理在筛选界面的刷新
        if (mActivity.getIntent().getBooleanExtra("filterFlag", false)) {
            setIsQuery(mActivity.getIntent().getBooleanExtra("isQuery", false));
            setIsRefresh(mActivity.getIntent().getBooleanExtra("refresh", false));
            setSubject(mActivity.getIntent().getIntExtra("subject", 0));
            setGrade(String.valueOf(mActivity.getIntent().getIntExtra("grade", 0)));
            setChapter(mActivity.getIntent().getIntExtra("chapter", 0));
            setKnowledge(mActivity.getIntent().getIntExtra("knowledge", 0));
            setTagetRoleid(target_role_id);
            setTargetUserid(target_user_id);
            setPageIndex(1);

            scrollToRefresh();
            queryQuestionListByCondition();// 根据筛选条件进行筛选
            // qType is set to 1 after the request so that later refresh and load-more use the list
            // type with the filter fields.
            qType = 1;
        } else {
            // Without filter extras the default query uses the current pageIndex, which is 1 on
            // first creation.
            queryQuestionList(pageIndex);
        }
        return view;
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
    public void onException() {}

    /**
     * Both indicators stop and the header gets the local time, for example "14:05:09".
     */
    public void onLoadFinish() {
        mAnswerList.stopRefresh();
        mAnswerList.stopLoadMore();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String date = formatter.format(new Date());
        mAnswerList.setRefreshTime(date);
    }

    @Override
    public void onLoadMore() {
        // With isRefresh false, the next successful reply appends to the list instead of replacing
        // it.
        isRefresh = false;
        if (hasMore) {
            // Advanced before the request; onAfter restores it if the server refuses the page.
            pageIndex++;
            PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGrades, mSubject, mChapter, mKnowledge,
                target_role_id, target_user_id);
        } else {
            mAnswerList.getFooterView().setState(XListViewFooter.STATE_NO_MORE, "");
            onLoadFinish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onEventEnd(mActivity, "OneQuestionMoreAnswers");

        // mLoginUtil comes from onResume, so this relies on onResume having run first.
        mLoginUtil.removeMsgInMsgQueue();
        if (mController != null) {
            mController.removeMsgInQueue();
        }
    }

    @Override
    public void onPre() {
        // Each request start posts message 0 with a 7-second delay.
        handler.sendEmptyMessageDelayed(0, 7000L);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with the same query fields and resets the footer so loading more is
        // allowed again.
        pageIndex = 1;
        hasMore = true;
        isRefresh = true;
        PelmeTorApi.queryQuestionList(pageIndex, this, qType, mGrades, mSubject, mChapter, mKnowledge, target_role_id,
            target_user_id);
        mAnswerList.getFooterView().setState(XListViewFooter.STATE_RESET, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEventBegin(mActivity, "OneQuestionMoreAnswers");
        mLoginUtil = new PelmetorLoginUtil(mActivity);
        mController = new AnswerListController(null, this);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any scroll callback marks the adapter as scrolling, and only the idle state clears it.
        mAdapter.setScrolling(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setScrolling(false);
        }
    }

    /**
     * Always sends qType 1, whatever the qType field holds.
     */
    public void queryQuestionListByCondition() {// 根据筛选条件进行筛选
        PelmeTorApi.queryQuestionList(pageIndex, this, 1, mGrades, mSubject,
            mChapter, mKnowledge, target_role_id, target_user_id);
    }

    // 手动刷新
    public void scrollToRefresh() {
        // Before the list view exists this does nothing, and isRefresh is left unchanged.
        if (mAnswerList != null) {
            mAnswerList.showHeaderRefreshing();
            mAnswerList.setSelection(0);
            isRefresh = true;
        }
    }

    /**
     * Each setter only stores a value, which takes effect at the next query.
     */
    public void setChapter(int chapter) {
        mChapter = chapter;
    }

    public void setGrade(String grades) {
        mGrades = grades;
    }

    public void setIsQuery(boolean isQuery) {
        this.isQuery = isQuery;
    }

    public void setIsRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public void setKnowledge(int knowledge) {
        mKnowledge = knowledge;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public void setSubject(int subject) {
        mSubject = subject;
    }

    public void setTagetRoleid(int role_id) {
        target_role_id = role_id;
    }

    public void setTargetUserid(int user_id) {
        target_user_id = user_id;
    }
}
