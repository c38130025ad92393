/*
 * Pull-down header that the list grows by setting the container's height, with a hint, a
 * last-refresh time and a spinner inside. setState switches the hint and spinner only when the
 * state changes. setVisibleHeight and getVisibleHeight read and write the container height, and
 * getContentHeight gives the fixed threshold to compare that height with.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetor.pelmetor.R;

/**
 * XListView's header: its visible height follows the pull; a hint, the last refresh time and a
 * spinner while refreshing.
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final View mContainer;
    private final View mContent;
    private final TextView mHintView;
    private final TextView mTimeView;
    private final ProgressBar mProgressBar;
    private final int mContentHeight;
    /**
     * The header starts as NORMAL, so a first setState(STATE_NORMAL) returns early and leaves the
     * layout's own hint text.
     */
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, true);
        mContainer = findViewById(R.id.xlistview_header_container);
        mContent = findViewById(R.id.xlistview_header_content);
        mHintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mTimeView = (TextView) findViewById(R.id.xlistview_header_time);
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        mContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // The header starts collapsed and shows only once a height is set.
        setVisibleHeight(0);
    }

    public void setState(int state) {
        // Repeated calls with the same state do nothing, so text and visibility change only on a
        // real transition.
        if (state == mState) {
            return;
        }
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHintView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mHintView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHintView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
        mState = state;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped to 0, so an overshoot gives a zero height, never a negative one that
        // LayoutParams would read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /** The height of the hint area, past which a release refreshes. */
    public int getContentHeight() {
        return mContentHeight;
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE, unlike GONE, keeps the content's space in the layout.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRefreshTime(String time) {
        // The time string fills the format argument of xlistview_header_last_time.
        mTimeView.setText(getContext().getString(R.string.xlistview_header_last_time, time));
    }
}
