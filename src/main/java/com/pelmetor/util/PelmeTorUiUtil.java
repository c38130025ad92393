/*
 * Shows overlays above any screen: one reused toast warning that releasing drops the voice
 * message, and a helper that wires a popup's buttons to one listener and shows the popup at the
 * bottom of the screen.
 */
package com.pelmetor.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelmetor.base.WApplication;
import com.pelmetor.pelmetor.R;

/**
 * Hints and pop-ups shown over any screen.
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
        // The toast is made once and kept, so repeated calls show the same Toast object rather
        // than building a new one each time.
        if (mCancelToast == null) {
            mCancelToast = Toast.makeText(WApplication.getContext(), R.string.voice_release_to_cancel,
                    Toast.LENGTH_SHORT);
        }
        mCancelToast.show();
    }

    /** Shows window at the bottom of anchor's screen, its buttons (ids) reporting to listener. */
    public static void showAtBottom(PopupWindow window, View anchor, View.OnClickListener listener, int... ids) {
        // Each id must name a view inside the window's content; otherwise findViewById answers
        // null and setOnClickListener throws.
        for (int id : ids) {
            window.getContentView().findViewById(id).setOnClickListener(listener);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // Gravity.BOTTOM with zero offsets places the popup against the bottom edge of the
        // anchor's window.
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
