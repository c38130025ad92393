/*
 * Provides a reusable two-button confirmation dialog. Subclasses supply the tip text and what the
 * cancel and confirm buttons do, while this base class inflates dialog_common, routes both buttons
 * to its own click handler and sizes the window. setTextTips runs during onCreate after the views
 * are bound, and each button click runs the matching hook and then dismisses the dialog.
 */
package com.pelmetor.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmetor.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * These are bound in onCreate and stay null until the dialog has been created, so they can be
     * used from setTextTips and the button hooks but not from a constructor.
     */
    protected TextView tips, cancelBtn, confirmBtn;
    protected Context context;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置对话框提示文字
     *
     */
    public abstract void setTextTips();

    /**
     * 确认取消
     *
     */
    public abstract void enableCancelBtn();

    /**
     * 确认OK
     */
    public abstract void enableConfirmBtn();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btodialogcancel:
                enableCancelBtn();
                break;
            case R.id.ibtodialogconfirm:
                enableConfirmBtn();
                break;
        }
        // This runs after either hook and also for any other view id, so every click routed here
        // closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        tips = (TextView) findViewById(R.id.tv_dialog_tips);
        cancelBtn = (TextView) findViewById(R.id.btodialogcancel);
        confirmBtn = (TextView) findViewById(R.id.ibtodialogconfirm);
        cancelBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // This is called after tips is looked up, so an override can set text on it.
        setTextTips();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The sizes are fractions of the screen size. On a 1080 x 1920 screen they give 918 x 806
        // pixels, because 1920 x 0.42 = 806.4 and the int cast truncates it.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
        lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.42);
    }

    /**
     * A one-method callback for code that reacts to a dialog result; nothing in this class calls
     * it.
     */
    public interface DialogCallback {

        public abstract void callback();
    }
}
