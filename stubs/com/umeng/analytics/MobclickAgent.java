/*
 * Stand-in for the Umeng analytics service, which is not rebuilt: it logs the events and pages
 * the app reports and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /**
     * No start time is kept, so unlike Umeng no duration is measured between onEventBegin and
     * onEventEnd.
     */
    public static void onEventBegin(Context context, String event) {
        Log.i(TAG, "begin " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.i(TAG, "end " + event);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }
}
