/*
 * Sends the asker's typed follow-up for the question and answer ids in the intent, and closes with
 * RESULT_OK once the reply carries code 0. A new controller is made in each onResume and its
 * queued messages are removed in onPause; message 40 is also removed from the shared
 * PelmetorHandler when the view is destroyed. onPre, onAfter, onException and onDisConnect open
 * and close the progress dialog around the request.
 */
package com.pelmetor.pelmetor.gasstation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.QuestionAddController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.pelmetor.R;

/**
 * The asker's follow-up question to an answer ("question_id" long, "answer_id" int extras); once
 * the server keeps it the screen returns RESULT_OK.
 */
public class PayAnswerAppendAskFragment extends BaseFragment implements View.OnClickListener, INetWorkListener {

    public static final String QUESTION_ID = "question_id";
    public static final String ANSWER_ID = "answer_id";
    private EditText mText;
    private QuestionAddController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.append_ask_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_answer_append_ask, container, false);
        mText = (EditText) view.findViewById(R.id.append_ask_text);
        view.findViewById(R.id.append_ask_submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh controller on every resume, paired with removeMsgInQueue in onPause.
        mController = new QuestionAddController(null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.removeMsgInQueue();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 40 is the same tag that onAfter accepts.
        PelmetorHandler.getInstance().removeMessage(40);
    }

    @Override
    public void onClick(View v) {
        String text = mText.getText().toString().trim();
        // Text that is only whitespace counts as empty, and nothing is sent.
        if (text.length() == 0) {
            ToastUtils.show(mActivity, getString(R.string.append_ask_empty));
            return;
        }
        // A missing id is sent as 0; the reply comes back through onAfter.
        PelmeTorApi.appendAsk(this, mActivity.getIntent().getLongExtra(QUESTION_ID, 0),
                mActivity.getIntent().getIntExtra(ANSWER_ID, 0), text);
    }

    @Override
    public void onPre() {
        showDialog(getString(R.string.append_ask_sending));
    }

    @Override
    public void onAfter(String json, int tag) {
        // Replies with any other tag are ignored and leave the dialog open.
        if (tag != 40) {
            return;
        }
        closeDialog();
        // A missing code reads as -1 and counts as failure; the server's errmsg is shown, or empty
        // text when it has none.
        if (JSONUtils.getInt(json, "code", -1) == 0) {
            ToastUtils.show(mActivity, getString(R.string.append_ask_success));
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        } else {
            ToastUtils.show(mActivity, JSONUtils.getString(json, "errmsg", ""));
        }
    }

    @Override
    public void onException() {
        closeDialog();
        ToastUtils.show(mActivity, getString(R.string.answer_exception));
    }

    @Override
    public void onDisConnect() {
        closeDialog();
        showNetWorkExceptionToast();
    }

    @Override
    protected void goBack() {
        mActivity.finish();
    }
}
