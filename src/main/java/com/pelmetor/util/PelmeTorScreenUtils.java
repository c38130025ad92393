/*
 * Reads the application's display metrics on every call and returns raw pixels, not dp;
 * DensityUtil converts dp to pixels.
 */
package com.pelmetor.util;

import com.pelmetor.base.WApplication;

/**
 * The screen's size in pixels.
 */
public class PelmeTorScreenUtils {

    public static int getScreenWidth() {
        return WApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return WApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
