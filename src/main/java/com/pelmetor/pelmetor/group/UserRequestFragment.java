/*
 * Sends text feedback to the server. onCreateView inflates the feedback layout and sets the action
 * bar title, and onSaveMenuClicked submits non-empty text through PelmeTorApi.addFeedBack. The
 * reply comes back to onAfter with tag 70: on success it shows a thank-you toast and closes the
 * activity, otherwise it shows the server's errmsg. The controller is created on the first resume,
 * and its queued messages are removed in onDestroy.
 */
package com.pelmetor.pelmetor.group;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.UserRequestFragmentController;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.pelmetor.R;

/** 提交问题反馈 */
public class UserRequestFragment extends BaseFragment implements INetWorkListener {
    // 日志标志
    public static final String             TAG               = UserRequestFragment.class.getSimpleName();

    private View                           mView             = null;
    private EditText                       textarea  = null;

    private UserRequestFragmentController  mController       = null;

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    @Override
    public void onAfter(String response, int tag) {
        // code: 返回码 0成功，其余错误; errmsg: 错误信息
        switch (tag) {
        case 70:
            // A missing code defaults to -1, so that reply is treated as a failure.
            int code = JSONUtils.getInt(response, "code", -1);
            String errmsg = JSONUtils.getString(response, "errmsg", "");
            if (code == 0) {
                ToastUtils.show(mActivity, "谢谢您的反馈,我们会尽快处理");
                goBack();
            } else {
                ToastUtils.show(mActivity, errmsg);
            }
            break;
        default:
            // Replies with any other tag are only logged.
            Log.e(TAG, "Unknow contacts tag " + tag);
            break;
        }

    }

    @Override
    public void onDisConnect() {
    }

    @Override
    public void onPre() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_feed_back_activity, container, false);
        // The view with id edit_login_id holds the feedback text.
        textarea = (EditText) mView.findViewById(R.id.edit_login_id);
        mActionBar.setTitle("问题反馈");
        return mView;
    }

    @Override
    public void onException() {
    }

    @Override
    public void onResume() {
        // Created only once, so it survives later pause and resume cycles.
        if (mController == null) {
            mController = new UserRequestFragmentController(null, this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment that is destroyed without ever being resumed.
        if (mController != null)
            mController.removeMsgInQueue();
        super.onDestroy();
    }

    public void onSaveMenuClicked() {
        // Before onCreateView the field is null, and the click does nothing.
        if (textarea != null) {
            String txt = textarea.getText().toString();
            // Text made only of spaces, such as "  " (length 2), still counts as non-empty and is
            // sent.
            if (null != txt && !txt.isEmpty()) {
                PelmeTorApi.addFeedBack(this, txt);
            } else {
                ToastUtils.show(getActivity(), "请输入您要反馈的内容");
            }

        }
    }
}
