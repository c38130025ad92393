/*
 * Shows a login page in a JavaScript-enabled WebView at the URL passed in the hosting activity's
 * intent, and handles the server's reply for message id 2 through the INetWorkListener callbacks.
 * On a zero code it parses the user, hands token and user saving to the thread pool, stores role,
 * user id, grade and a choice flag in preferences, closes any startup login activity and routes to
 * the next screen. Success, server error, disconnect, exception and destroy each close the dialog,
 * clear isShow and remove pending message 245 from mHandler. The LoginController is created in
 * onResume and has its queued messages cleared in onDestroyView.
 */
package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.LoginController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.UserGson;
import com.pelmetor.util.ThreadPoolUtil;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONObject;

public class AuthFragment extends BaseFragment implements INetWorkListener {

    static final String      TAG            = AuthFragment.class.getSimpleName();

    ProgressBar              mProgressBar;
    private WebView          mWebView;
    /**
     * Both clients take this fragment at construction, so they exist before onCreateView attaches
     * them to the WebView.
     */
    private WebChromeClient  webChromeClient = new AuthChromeClient(this);
    private WebViewClient    webViewClient   = new AuthWebViewClient(this);
    private LoginController  mLoginController;                                   // 网络请求消息管理
    /**
     * Reset to false alongside each closeDialog call below.
     */
    boolean                  isShow         = false;
    public static final String AUTH_URL = "auth_url";
    /**
     * Message 245 is removed on every completion path, so a pending timeout cannot fire after the
     * reply has been handled.
     */
    Handler                  mHandler       = new AuthHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_layout, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView_item);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().supportMultipleWindows();        
        
        // The page to load comes from the AUTH_URL extra, so the launching intent must carry it.
        String url = mActivity.getIntent().getStringExtra(AUTH_URL);
        mWebView.loadUrl(url);
        mProgressBar = (ProgressBar) view.findViewById(R.id.webView_progress);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume with this fragment as its listener, replacing any earlier
        // controller; onDestroyView depends on it having been set here.
        mLoginController = new LoginController(null, this);
    }

    @Override
    protected void goBack() {
        mActivity.finish();
    }

    // ////////////////////////////////////////////////////////////
    // 以下代码是服务器请求成功后的回调代码，在不同的界面回调可能不一样
    // ////////////////////////////////////////////////////////////
    /**
     * 登录后的回调
     */
    @Override
    public void onAfter(String jsonRespond, int msgId) {
        switch (msgId) {
        case 2: // 登录消息
            // A missing code reads as -1, so it takes the error branch like any other nonzero
            // code.
            int ret = JSONUtils.getInt(jsonRespond, "code", -1);
            if (0 == ret) {
                JSONObject dataJsonObject = JSONUtils.getJSONObject(jsonRespond, "data", null);
                // A reply without a readable user ends like an unreadable reply (onException):
                // the dialog and the timeout are ended before leaving.
                if (null == dataJsonObject) {
                    onException();
                    break;
                }

                String tokenid = JSONUtils.getString(dataJsonObject, "tokenid", null);
                String model = dataJsonObject.toString();
                UserGson userGson = PelmeTorGsonUtil.getModelFromGson(model, UserGson.class);
                // Returns rather than breaks, but both leave onAfter after onException has done
                // the cleanup.
                if (null == userGson) {
                    onException();
                    return;
                }

                // Token and user saving are handed to the pool, while the preference writes below
                // run on the calling thread straight away.
                ThreadPoolUtil.execute(new SaveTokenTask(this, userGson, tokenid));

                ThreadPoolUtil.execute(new SaveUserTask(this, userGson));

                int roleid   = userGson.getRoleid();
                PelmeTorSpUtil.getInstance().setUserRoleId(roleid);

                int userid   = userGson.getUserid();
                PelmeTorSpUtil.getInstance().setUserId(userid);

                int gradeId = userGson.getGradeid();
                PelmeTorSpUtil.getInstance().setGradeId(gradeId);

                // Any nonzero infostate counts as chosen; 0 means not chosen.
                boolean isChoicGream = 0 != userGson.getInfostate();
                PelmeTorSpUtil.getInstance().setIsChoicGream(isChoicGream);

                PelmeTorSpUtil.getInstance().setIsLogin(true);

                // 关闭系统启动中的登录界面
                if (null != GlobalVariable.loginActivity) {
                    GlobalVariable.loginActivity.finish();
                    GlobalVariable.loginActivity = null;
                }

                // Routing: roleid 2 goes straight to the main view; otherwise a gradeId of 0 opens
                // grade choice; otherwise the choice flag decides. For example, roleid 1, gradeid
                // 3 and infostate 0 lead to goToChoicGream.
                if (2 == roleid) {
                    // 跳转到主界面
                    IntentManager.goToMainView(mActivity);
                } else if (0 == gradeId) {
                    IntentManager.goToGradeChoice(mActivity, true);
                } else {
                    if (isChoicGream) {
                        // 跳转到主界面
                        IntentManager.goToMainView(mActivity);
                    } else {
                        // 跳转到班课选择
                        IntentManager.goToChoicGream(mActivity);
                    }
                }

            } else {
                // Shows the server's errmsg, or an empty toast text when it is absent.
                ToastUtils.show(mActivity, JSONUtils.getString(jsonRespond, "errmsg", ""));
            }
          
            // Reached after success and after a nonzero code; the early exits above clean up alike.
            closeDialog();

            isShow = false;
            // 245: 网络超时消息
            mHandler.removeMessages(245);
            break;

        default:
            break;
        }
    }

    // /////////////////////////////////////////////////////////////////
    // 以下代码是服务器请求前的回调代码，在不同的界面回调可能不一样
    // /////////////////////////////////////////////////////////////////
    /**
     * 请求前的回调
     */
    @Override
    public void onPre() {
    }

    // /////////////////////////////////////////////////////////////////
    // 以下代码是服务器请求失败的回调代码
    // /////////////////////////////////////////////////////////////////
    /**
     * 网络断开时的回调
     */
    @Override
    public void onDisConnect() {
        closeDialog();
        isShow = false;
        mHandler.removeMessages(245);

    }


    /**
     * 请求发生异常回调
     */
    @Override
    public void onException() {
        closeDialog();
        isShow = false;
        mHandler.removeMessages(245);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the controller's queued messages, then removes message 2, the id onAfter handles,
        // from the shared PelmetorHandler.
        mLoginController.removeMsgInQueue();
        PelmetorHandler.getInstance().removeMessage(2);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the cleanup so a dialog or a pending timeout message does not outlive the
        // fragment.
        closeDialog();
        isShow = false;
        mHandler.removeMessages(245);
    }

}
