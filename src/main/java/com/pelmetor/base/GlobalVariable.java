/*
 * Static references to live screens, shared across the app; each stays null until some screen
 * assigns it.
 */
package com.pelmetor.base;

import android.app.Activity;

import com.pelmetor.LogInFragment;

/**
 * Screens that other screens finish or call back.
 */
public class GlobalVariable {
    public static Activity loginActivity;
    public static LogInFragment loginFragment;
    public static Activity mainActivity;
    public static Activity centerActivity;
    public static Activity oneQueMoreAnswActivity;
}
