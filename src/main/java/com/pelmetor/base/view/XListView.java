/*
 * Turns vertical drags at the list's ends into pull gestures. At the first row onTouchEvent grows
 * the header's visible height, and at the last row the footer's bottom margin, each by the drag
 * divided by OFFSET_RADIO. On release it starts a refresh or a load if the pull went far enough.
 * It then animates the header or footer back through the shared Scroller, which computeScroll
 * applies frame by frame as mScrollBack says. The owner ends the work with stopRefresh and
 * stopLoadMore.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A ListView with pull-down refresh (header) and pull-up load more (footer). The header and the
 * footer take list positions of their own; scroll events go on to the listener set through
 * setOnScrollListener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Told when the user asks for a refresh or for more rows. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** Pull-up distance in px past which releasing loads more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Pulls move the header or footer by the finger distance over 1.8, so a 90 px drag opens the
     * header 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no drag is under way; release sets it back to -1, and the first event of a drag
     * seeds it.
     */
    private float mLastY = -1;
    private final Scroller mScroller;
    /**
     * Says which the running Scroller animation drives, the header height or the footer margin.
     */
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private final XListViewHeader mHeaderView;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private final XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * Comes from onScroll and counts the header and footer rows too, so the last position is
     * mTotalItemCount - 1.
     */
    private int mTotalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // Calls super's setter, because the override below only stores an outside listener; this
        // list must stay the registered one to track mTotalItemCount.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        addHeaderView(mHeaderView);
        mFooterView = new XListViewFooter(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // Added only once, on the first setAdapter, and before super.setAdapter so the list
            // includes it with the adapter.
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears a stale loading flag, so the footer can be tapped or pulled again at
            // once.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /** Shows the header refreshing, as a pull would, without calling onRefresh. */
    public void showHeaderRefreshing() {
        if (!mEnablePullRefresh) {
            return;
        }
        // Unlike a pull, this does not call onRefresh; the owner starts the work itself and still
        // ends it with stopRefresh.
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        // Opens the header to exactly its content height, the resting height resetHeaderHeight
        // keeps while refreshing.
        mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            // With refreshing now false, the header scrolls back to zero height.
            resetHeaderHeight();
        }
    }

    /** Ends loading; a footer set to "no more" keeps that state. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            if (mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
                mFooterView.setState(XListViewFooter.STATE_NORMAL, "");
            }
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    public XListViewFooter getFooterView() {
        return mFooterView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; the list stays registered with super and forwards each callback to this
        // listener.
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // delta may be negative, which shrinks the header when the user pushes back up.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // READY once the header is pulled past its content height, the point where a release
            // refreshes; a refresh in progress keeps its state.
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the list at the top while the header grows, so the drag stretches the header
        // instead of scrolling rows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Nothing to animate when the header is closed, or while refreshing if it is not open past
        // its content height: refreshing at 40 px with content 60 stays at 40.
        if (height == 0 || (mPullRefreshing && height <= mHeaderView.getContentHeight())) {
            if (!mPullRefreshing) {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
            return;
        }
        // A refreshing header settles at its content height and any other closes; from 120 with
        // content 60 the scroll runs -60 over 400 ms.
        int finalHeight = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The footer's bottom margin is its pull distance; past 50 px it turns READY, and a
        // release loads more.
        int height = mFooterView.getBottomMargin() + (int) delta;
        // A footer in NO_MORE still stretches but never turns READY.
        if (mEnablePullLoad && !mPullLoading && mFooterView.getState() != XListViewFooter.STATE_NO_MORE) {
            mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
                    : XListViewFooter.STATE_NORMAL, "");
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            // Scrolls from the current margin down to 0.
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Ignores a request while a load is running, and does nothing without a listener, leaving
        // the footer as it was.
        if (mPullLoading || mListViewListener == null) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING, "");
        mListViewListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the start point when this method did not see the ACTION_DOWN.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen coordinates, so the header growing under the finger does not
                // change the measured drag.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the drag at the top when it opens downward or is already open,
                // so pushing up first closes it before rows scroll.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // Negated because an upward drag, a negative deltaY, must grow the footer.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // UP, CANCEL and every other action end the drag.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A release past the content height starts the refresh here, and
                    // resetHeaderHeight then settles the header at that height.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // Loads more on a release past PULL_LOAD_MORE_DELTA while load more is
                    // enabled.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event still goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame sets the new height or margin and asks for
        // another frame until the animation ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored before forwarding, so onTouchEvent can tell when the last row is showing.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
