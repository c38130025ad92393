/*
 * Shows one paid quick-answer question loaded from the server and lets the user grab it, change it
 * or report it. Grab and change clicks go to PayAnswerController's handler (what 1 to grab, 4 to
 * change), reports go through PelmeTorApi, and every server reply comes back through onAfter keyed
 * by request type: 5 puts a new question into QuestionModel, 7 opens the grab-item screen with the
 * raw response, 36 ends a report, and 71 carries a count that mhandler may turn into a billing
 * dialog. The change flow arms a 7 second timeout on mhandler and uses isShow as the flag that
 * replies, error callbacks and the timeout all clear or test. The controller and login helper are
 * rebuilt in each onResume, and the click handlers use them.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;
import com.pelmetor.R;
import com.pelmetor.base.WApplication;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.base.view.PayAnswerCommonView;
import com.pelmetor.controller.PayAnswerController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.QuestionModel;
import com.pelmetor.model.QuestionModelGson;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmetorLoginUtil;
import com.pelmetor.pelmetor.ConfirmBilingDialog;
import com.pelmetor.pelmetor.ReportQuestionWindow;

import org.json.JSONObject;

/**
 * 付费抢答的Fragment视图，数据均为从网络加载
 * 
 */
public class PayAnswerFragment extends BaseFragment implements View.OnClickListener, INetWorkListener {

    private static final String TAG = "PayAnswerFragment";

    // 记录服务器是否返回数据
    private boolean isSvrResponse = false;
    private boolean isReport = false;
    // 展示相关
    private ImageButton mPayAnswerGrabBtn;
    ImageButton mPayAnswerChangeBtn;
    private ImageButton mPayAnswerReportBtn;
    PayAnswerCommonView mCommonView;
    // 业务相关
    private PayAnswerController mPayAnswerController;
    private QuestionModel mQuestionModel;
    private QuestionObserver mQuestionObserver;
    private PelmetorLoginUtil mLoginUtil;

    QuestionModelGson mQuestionModelGson;
    public static final String GRAB_ITEM_DATA = "grab_item";
    int questionId;

    /**
     * Bound to the looper of the thread that builds the fragment; what 6 is the change timeout
     * posted from onClick and onResume, and any what of 40 or more is a count sent from onAfter's
     * request type 71.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replies do not remove this message; they clear isShow, which makes a late
                // message 6 a no-op. Only a change still waiting shows the timeout text, marks the
                // activity intent with isExit and unlocks the change button.
                case 6:
                    if (isShow) {
                        Intent intent = getActivity().getIntent();
                        showDialog(getString(R.string.timeout));
                        intent.putExtra("isExit", true);
                        mPayAnswerChangeBtn.setEnabled(true);
                    }
                    break;

                default:
                    // Example: a qacount of 45 arrives as what 45 and opens ConfirmBilingDialog
                    // with that number; its to_answer button does nothing here, and any other
                    // clicked view opens the recharge screen.
                    if (msg.what >= 40) {
                        final ConfirmBilingDialog mDialog = new ConfirmBilingDialog(getActivity(), msg.what, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.to_answer) {

                                } else {
                                    IntentManager.goToRechargeAccountView(getActivity());
                                }
                            }
                        });
                        mDialog.show();
                    }
                    break;
            }
        }

    };

    private boolean clickGrab = false;
    /**
     * Time in milliseconds of the last accepted change click; it is 0 until the first one, so the
     * first click always passes the 500 ms check.
     */
    private long clickChange = 0;
    private boolean clickReport = false;

    boolean isShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAdded()) {
            mActionBar.setTitle(getString(R.string.tab_pay_answer_btn));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new QuestionModel and observer are made with each view; the observer is set to
        // QUESTION_CHANGED alone and is given mhandler.
        mQuestionModel = new QuestionModel();
        mQuestionObserver = new QuestionObserver(this, mhandler);
        mQuestionObserver.setWhats(new int[] {
            QuestionModel.QUESTION_CHANGED
        });
        mQuestionModel.registerObserver(mQuestionObserver);

        View view = inflater.inflate(R.layout.wl_pay_answer, container, false);
        mPayAnswerGrabBtn = (ImageButton)view.findViewById(R.id.pay_answer_grab);
        mPayAnswerChangeBtn = (ImageButton)view.findViewById(R.id.pay_answer_change);
        mPayAnswerReportBtn = (ImageButton)view.findViewById(R.id.pay_answer_report);
        mCommonView = (PayAnswerCommonView)view.findViewById(R.id.questionCommonView);

        mPayAnswerGrabBtn.setOnClickListener(this);
        mPayAnswerChangeBtn.setOnClickListener(this);
        mPayAnswerReportBtn.setOnClickListener(this);
        return view;
    }

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    public void onAfter(String response, int requestType) {
        // onDisConnect shows its network toast only while this is still false.
        isSvrResponse = true;

        // Missing fields fall back to code -1 and an empty message, so an unreadable reply counts
        // as a failure.
        int code = JSONUtils.getInt(response, "code", -1);
        String errMsg = JSONUtils.getString(response, "errmsg", "");

        switch (requestType) {
            // Change-question reply: on code 0 with a data object, it is parsed into
            // QuestionModelGson and handed to QuestionModel. In every outcome the change button is
            // unlocked and isShow cleared, so the pending timeout is ignored.
            case 5:
                Log.i(TAG, response);
                if (code == 0) {
                    JSONObject dataJson = JSONUtils.getJSONObject(response, "data", null);
                    if (dataJson != null) {
                        QuestionModelGson questionGson = PelmeTorGsonUtil.getModelFromGson(dataJson.toString(),
                                QuestionModelGson.class);
                        mQuestionModel.setQuestionModelGson(questionGson);
                    }
                } else if (isAdded()) {
                    ToastUtils.show(mActivity, errMsg);
                }
                mPayAnswerChangeBtn.setEnabled(true);
                isShow = false;
                closeDialog();
                break;
            // Grab reply: success passes the whole JSON text, not just data, under GRAB_ITEM_DATA;
            // PayAnswerGrabItemFragment later reads the data field from it.
            case 7:
                clickGrab = true;
                if (code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString(GRAB_ITEM_DATA, response);
                    IntentManager.goToGrabItemView(mActivity, bundle, true);

                } else if (isAdded()) {
                    ToastUtils.show(mActivity, errMsg);
                }
                isShow = false;
                closeDialog();
                mPayAnswerChangeBtn.setEnabled(true);
                break;
            // Report reply: both report flags are cleared whatever the code, and a successful
            // report asks for a new question through the same call onResume uses to refresh.
            case 36:
                clickReport = false;
                isReport = false;
                if (code == 0) {
                    ToastUtils.show(mActivity, getResources().getString(R.string.report_question_success));
                    PelmeTorApi.getRequestForChange(this);
                } else {
                    ToastUtils.show(mActivity, errMsg);
                }
                break;
            // qacount arrives as a string and is parsed to an int; a missing data object or a
            // non-numeric value is rethrown as an unchecked exception to the caller of onAfter.
            case 71:
                if (code == 0) {
                    JSONObject dataJson = JSONUtils.getJSONObject(response, "data", null);
                    try {
                        int coin = Integer.valueOf(dataJson.getString("qacount"));
                        Message msg = Message.obtain();
                        // The count itself becomes the message what, so mhandler shows the billing
                        // dialog only for counts of 40 or more.
                        msg.what = coin;
                        mhandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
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
            case R.id.pay_answer_grab:
                clickGrab = true;
                MobclickAgent.onEvent(mActivity, "grab");
                // When not logged in, login starts instead and no grab is queued for afterwards.
                if (mLoginUtil.isLogin()) {
                    Handler mhandler = mPayAnswerController.getHandler();
                    if (mQuestionModelGson != null) {
                        Message msg = mhandler.obtainMessage();
                        // what 1 with the current question as obj asks the controller to grab it;
                        // with no question loaded only a toast is shown.
                        msg.what = 1;
                        msg.obj = mQuestionModelGson;
                        mPayAnswerController.getHandler().sendMessage(msg);
                    } else {
                        ToastUtils.show(mActivity, "no question");
                    }
                } else {
                    mLoginUtil.Login();
                }
                break;
            case R.id.pay_answer_change:
                MobclickAgent.onEvent(mActivity, "chengeQuestion");
                // Debounce: a click within 500 ms of the last accepted one is ignored. For
                // example, clicks at 10 000 and 10 300 ms accept only the first, while a click at
                // 10 500 ms passes.
                if (System.currentTimeMillis() - clickChange >= 500) {
                    clickChange = System.currentTimeMillis();
                    // Stops question audio and asks the controller for a new question (what 4).
                    // The button stays locked until a reply, error or timeout unlocks it, and the
                    // 7 000 ms timeout that mhandler checks against isShow is armed.
                    mCommonView.stopAudio();
                    mPayAnswerController.getHandler().sendEmptyMessage(4);
                    mPayAnswerChangeBtn.setEnabled(false);
                    showDialog(getString(R.string.in_changing));
                    Message msg = Message.obtain();
                    msg.what = 6;
                    mhandler.sendMessageDelayed(msg, 7 * 1000);
                    isShow = true;
                }
                break;
            case R.id.pay_answer_report:
                clickReport = true;
                MobclickAgent.onEvent(mActivity, "report");
                if (mLoginUtil.isLogin()) {

                    new ReportQuestionWindow(mActivity, v, this);

                } else {
                    mLoginUtil.Login();
                }
                break;
        }
    }

    /**
     * isReport stays true until onAfter handles a type 36 reply.
     */
    public void report(String reason) {
        isReport = true;
        PelmeTorApi.report(questionId, reason, this);
    }

    @Override
    public void onDisConnect() {
        // The dialog, isShow and the change button are reset in every case, so a failed change
        // does not leave the button disabled.
        if (!isSvrResponse) {
            showNetWorkExceptionToast();
            isSvrResponse = false;
        }
        isShow = false;
        closeDialog();
        mPayAnswerChangeBtn.setEnabled(true);

    }

    @Override
    public void onPre() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Controller and login helper are rebuilt on every resume; onClick and onPause depend on
        // them.
        mPayAnswerController = new PayAnswerController(mQuestionModel, this);
        mLoginUtil = new PelmetorLoginUtil(mActivity);
        // 刷新
        if (WApplication.isChange) {
            showDialog(getString(R.string.in_changing));
            Message msg = Message.obtain();
            msg.what = 6;
            mhandler.sendMessageDelayed(msg, 7 * 1000);
            isShow = true;
            PelmeTorApi.getRequestForChange(this);
            WApplication.isChange = false;
        }

        // Redraws the held question, if any, in the common view on each resume.
        if (mCommonView != null && mQuestionModelGson != null) {
            mCommonView.showData(mQuestionModelGson);
        }
        MobclickAgent.onEventBegin(mActivity, "PayAnswer");
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoginUtil.removeMsgInMsgQueue();
        MobclickAgent.onEventEnd(mActivity, "PayAnswer");
    }

    @Override
    public void onException() {
        ToastUtils.show(mActivity, getString(R.string.answer_exception));
        closeDialog();
        isShow = false;
        mPayAnswerChangeBtn.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShow = false;
        closeDialog();
        mPayAnswerChangeBtn.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops audio and drops queued controller messages before the shared PelmetorHandler
        // entries are removed, so nothing queued for this view runs after it is gone.
        mCommonView.stopAudio();
        mPayAnswerController.removeMsgInQueue();
        // 移除换题和抢题的消息
        PelmetorHandler.getInstance().removeMessage(5);
        PelmetorHandler.getInstance().removeMessage(7);
    }

}
