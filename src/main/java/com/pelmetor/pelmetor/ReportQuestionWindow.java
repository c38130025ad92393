/*
 * A focusable popup offering preset report reasons, a free-text field, and submit and cancel
 * buttons. Every choice except cancel closes it and passes one reason string to the payment answer
 * fragment.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.pelmetor.gasstation.PayAnswerFragment;
import com.pelmetor.util.PelmeTorUiUtil;

/**
 * Reasons to report the shown question: a listed one, or one typed in. The reason goes to
 * fragment.report. Shows itself.
 */
public class ReportQuestionWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;
    private final PayAnswerFragment mFragment;
    private final EditText mOther;

    public ReportQuestionWindow(Activity activity, View anchor, PayAnswerFragment fragment) {
        // The width fills the screen, the height wraps the content, and focusable true lets the
        // text field take input.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_report_question, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mFragment = fragment;
        mOther = (EditText) getContentView().findViewById(R.id.report_reason_other);
        // Every id passed here must be handled in onClick: apart from cancel and submit, each one
        // is read as a TextView whose label becomes the reason.
        PelmeTorUiUtil.showAtBottom(this, anchor, this, R.id.report_reason_unclear, R.id.report_reason_not_question,
                R.id.report_reason_bad, R.id.report_submit, R.id.report_cancel);
    }

    @Override
    public void onClick(View v) {
        String reason;
        switch (v.getId()) {
            case R.id.report_cancel:
                dismiss();
                return;
            case R.id.report_submit:
                // Submit uses only the typed text, trimmed; blank input such as "  " becomes empty
                // and shows a toast while the window stays open.
                reason = mOther.getText().toString().trim();
                if (reason.length() == 0) {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.report_reason_empty));
                    return;
                }
                break;
            default:
                // A preset reason is the tapped view's own text, so the label shown is exactly the
                // text reported.
                reason = ((TextView) v).getText().toString();
                break;
        }
        // The window closes before report runs.
        dismiss();
        mFragment.report(reason);
    }
}
