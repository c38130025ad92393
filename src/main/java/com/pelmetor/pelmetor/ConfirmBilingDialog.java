/*
 * Builds a themed dialog whose message is filled in with the waiting count, and forwards a click
 * on either button to the caller before closing.
 */
package com.pelmetor.pelmetor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tells how many paid questions wait unanswered; "to_answer" goes on answering, the other button
 * goes to recharge. Both go to the listener, then the dialog closes.
 */
public class ConfirmBilingDialog extends Dialog implements View.OnClickListener {

    private final int mCount;
    private final View.OnClickListener mListener;

    public ConfirmBilingDialog(Context context, int count, View.OnClickListener listener) {
        super(context, R.style.DialogTheme);
        mCount = count;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_biling);
        ((TextView) findViewById(R.id.confirm_biling_tips)).setText(getContext().getString(
                R.string.confirm_biling_tips, mCount));
        // Both buttons share this dialog as their listener; the caller tells them apart by view
        // id, to_answer or to_recharge.
        findViewById(R.id.to_answer).setOnClickListener(this);
        findViewById(R.id.to_recharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The caller's handler runs before dismiss, so the dialog closes after every click on
        // either button.
        mListener.onClick(v);
        dismiss();
    }
}
