/*
 * Builds the segments as TextViews tagged with their index and given equal weight in a horizontal
 * row. mSelected holds the chosen index, starting at -1 so none is selected. paint colours a
 * selected segment green with white text and any other white with green text. Each segment has its
 * own tap listener, which ignores the selected segment, repaints through setSelectedIndex and then
 * calls both listener methods. Call setStyle before adding segments, because the padding is fixed
 * when a segment is created.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetor.util.DensityUtil;

/**
 * A row of segments of which one is selected. A tap on another segment selects it and tells the
 * listener; setSelectedIndex selects without telling it.
 */
public class SegmentedControl extends LinearLayout {

    /** Told of the index a tap selects, under both names the screens override. */
    public interface OnSegmentChangedListener {
        /**
         * Both methods are defaults, so a listener overrides just the one it uses; a tap calls
         * onSegmentChanged and then onSegmentChangeding.
         */
        default void onSegmentChanged(int index) {
        }

        default void onSegmentChangeding(int index) {
        }
    }

    private static final int SELECTED = Color.rgb(0x2e, 0x9e, 0x5b);
    private static final int UNSELECTED = Color.WHITE;

    private OnSegmentChangedListener mListener;
    private int mSelected = -1;
    private int mStyle;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Style 2: equal segments in a green outline. */
    public void setStyle(int style) {
        mStyle = style;
        // Every style value sets this outline; only 2 changes the padding of segments added
        // afterwards.
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(DensityUtil.dip2px(getContext(), 1), SELECTED);
        outline.setCornerRadius(DensityUtil.dip2px(getContext(), 4));
        setBackground(outline);
    }

    /** Adds the segment at index, or renames it when it is there already. */
    public void newButton(String text, final int index) {
        // Segments are found by their Integer tag, so calling again with the same index reuses the
        // view and a new index appends one.
        TextView button = (TextView) findViewWithTag(index);
        if (button == null) {
            button = new TextView(getContext());
            button.setTag(index);
            button.setGravity(Gravity.CENTER);
            int pad = DensityUtil.dip2px(getContext(), mStyle == 2 ? 6 : 4);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the selected segment does nothing, so the listener hears only real
                    // changes.
                    if (index != mSelected) {
                        setSelectedIndex(index);
                        if (mListener != null) {
                            mListener.onSegmentChanged(index);
                            mListener.onSegmentChangeding(index);
                        }
                    }
                }
            });
            // Width 0 and weight 1 give every segment an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        button.setText(text);
        // Painted against mSelected, so a segment added after setSelectedIndex still shows as
        // selected.
        paint(button, index == mSelected);
    }

    public void setSelectedIndex(int index) {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The tag is an Integer and index is boxed, so equals compares values; an index with
            // no segment leaves every segment unselected.
            paint((TextView) child, child.getTag().equals(index));
        }
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        mListener = listener;
    }

    private static void paint(TextView button, boolean selected) {
        button.setBackgroundColor(selected ? SELECTED : UNSELECTED);
        button.setTextColor(selected ? Color.WHITE : SELECTED);
    }
}
