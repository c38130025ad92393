/*
 * Lets the user mark a region on an image. onTouchEvent keeps the press point and rebuilds mRect
 * from it and the current finger position on every move. invalidate then makes onDraw stroke the
 * rectangle in red, and on release a copy goes to OnUpCallBack. setmDrawRect(false) hides the
 * outline only until the next press, which turns it back on.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image on which a finger drags out a rectangle; on release the rectangle (view coordinates,
 * sorted) goes to the callback.
 */
public class CropView extends ImageView {

    /** Told of the rectangle when the finger is lifted. */
    public interface OnUpCallBack {
        void onRectFinished(Rect rect);
    }

    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    private int mStartX;
    private int mStartY;
    private boolean mDrawRect = true;
    private OnUpCallBack mCallback;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    /** Whether the rectangle's outline is drawn. */
    public void setmDrawRect(boolean drawRect) {
        mDrawRect = drawRect;
    }

    public void setOnUpCallback(OnUpCallBack callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrawRect = true;
                mStartX = x;
                mStartY = y;
                // A press starts a zero-size rectangle, which isEmpty keeps from being drawn until
                // the finger moves.
                mRect.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // min and max keep left <= right and top <= bottom whichever way the finger goes:
                // a press at (100,80) and a move to (40,120) give (40,80,100,120).
                mRect.set(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y));
                break;
            case MotionEvent.ACTION_UP:
                mRect.set(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y));
                if (mCallback != null) {
                    // Passes a copy, so the callback keeps its own rect while the next gesture
                    // reuses mRect.
                    mCallback.onRectFinished(new Rect(mRect));
                }
                break;
            default:
                break;
        }
        invalidate();
        // Consumes every event, so the MOVE and UP events of the gesture keep coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawRect && !mRect.isEmpty()) {
            canvas.drawRect(mRect, mPaint);
        }
    }
}
