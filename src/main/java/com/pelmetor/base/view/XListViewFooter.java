/*
 * Bottom-of-list footer whose spinner and hint swap with the load state, and whose content margin
 * the list sets to stretch it on a pull-up. setState sets the views and records the state that
 * getState returns. The margin methods read and write mContent's bottom margin, and hide and show
 * toggle that content without changing the state.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetor.pelmetor.R;

/**
 * XListView's footer: its bottom margin follows the pull-up. States: 0 normal, 1 ready to load,
 * 2 loading, 3 no more rows; 4 resets to normal.
 */
public class XListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_RESET = 4;

    private final View mContent;
    private final View mProgressBar;
    private final TextView mHintView;
    private int mState = STATE_NORMAL;

    public XListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, true);
        mContent = findViewById(R.id.xlistview_footer_content);
        mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
    }

    /** text "" gives the state's own hint. */
    public void setState(int state, String text) {
        // RESET is mapped first, so the code below and getState both see it as NORMAL; mState
        // never holds 4.
        if (state == STATE_RESET) {
            state = STATE_NORMAL;
        }
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        int hint;
        switch (state) {
            case STATE_READY:
                hint = R.string.xlistview_footer_hint_ready;
                break;
            case STATE_NO_MORE:
                hint = R.string.xlistview_footer_hint_nomore;
                break;
            default:
                hint = R.string.xlistview_footer_hint_normal;
                break;
        }
        // Null or empty text falls back to the state's own resource string:
        // setState(STATE_NO_MORE, "") shows the no-more hint, while setState(STATE_NO_MORE,
        // "Done") shows "Done". While loading, the text is still set but the hint is hidden.
        mHintView.setText(TextUtils.isEmpty(text) ? getContext().getString(hint) : text);
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setBottomMargin(int height) {
        // LayoutParams here is the LinearLayout one this class inherits, so the cast needs
        // mContent's parent in the inflated layout to be a LinearLayout.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Negative heights from an overshooting drag clamp to 0; for example, -30 becomes 0.
        lp.bottomMargin = Math.max(height, 0);
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        mContent.setVisibility(View.GONE);
    }

    public void show() {
        mContent.setVisibility(View.VISIBLE);
    }
}
