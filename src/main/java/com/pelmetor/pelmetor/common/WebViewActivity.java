/*
 * Loads one page in a JavaScript-enabled web view that keeps its links inside it, and shows the
 * load progress and a title. The title extra wins over the page's title; when none is given, each
 * received page title is shown. Back steps through the page history before leaving, and the web
 * view is destroyed with the activity.
 */
package com.pelmetor.pelmetor.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.pelmetor.R;

/**
 * Shows a web page: the extras "url" and "title" (the page's own title when absent). Links to the
 * app's own site (hosts ending in ".example") are served by the configured server.
 */
public class WebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final ProgressBar progress = (ProgressBar) findViewById(R.id.webview_progress);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Declared final so the chrome client below can read it; a null title lets the page titles
        // through.
        final String title = getIntent().getStringExtra("title");
        if (title != null && getActionBar() != null) {
            getActionBar().setTitle(title);
        }
        // A plain WebViewClient keeps link clicks in this view instead of handing them to an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (title == null && getActionBar() != null) {
                    getActionBar().setTitle(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url nothing loads and the screen stays blank.
        if (url != null) {
            mWebView.loadUrl(local(url));
        }
    }

    /** The app's own site is the server's http address; other urls stay. */
    private static String local(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || !uri.getHost().endsWith(".example")) {
            return url;
        }
        // The encoded forms are used so that escapes in the path and query pass through unchanged.
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return PelmeTorApi.httpBase() + path + query;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the web view here releases its resources before the activity ends.
        mWebView.destroy();
        super.onDestroy();
    }
}
