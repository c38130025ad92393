package com.pelmetor.util;

import android.widget.Toast;

import com.pelmetor.base.WApplication;
import com.pelmetor.pelmetor.R;

/**
 * Hints shown over any screen.
 */
public class PelmeTorUiUtil {

    private static PelmeTorUiUtil sInstance;
    private Toast mCancelToast;

    public static synchronized PelmeTorUiUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PelmeTorUiUtil();
        }
        return sInstance;
    }

    /** Tells the user that releasing now drops the voice message; shown once however often called. */
    public void showCancelSendDialog() {
        if (mCancelToast == null) {
            mCancelToast = Toast.makeText(WApplication.getContext(), R.string.voice_release_to_cancel,
                    Toast.LENGTH_SHORT);
        }
        mCancelToast.show();
    }
}
