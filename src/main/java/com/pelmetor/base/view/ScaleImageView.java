/*
 * Zooms and pans an image through one Matrix. The ScaleGestureDetector sees every event and scales
 * mMatrix around the pinch focus, with the total scale in mScale kept from 1 to 4. Single-finger
 * moves translate the matrix, but only while zoomed in. applyMatrix is the one place that hands
 * mMatrix to the view, and it falls back to FIT_CENTER at scale 1. mMoved tells a tap from a drag.
 */
package com.pelmetor.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.util.PelmeTorImageUtil;

/**
 * An image that two fingers zoom (1x to 4x) and one finger moves.
 */
public class ScaleImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Turns the detector's step into the factor that keeps the total between 1 and 4:
                // at mScale 3.5, a step of 1.5 would give 5.25, which is clamped to 4, so the
                // factor is 4/3.5, about 1.14.
                float factor = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor())) / mScale;
                // mScale mirrors the scale held in mMatrix so the clamp above can use it.
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** Loads the picture at url (a server image), showing preset (may be null) meanwhile. */
    public void loadImage(String url, Bitmap preset) {
        ImageLoader.ajaxImage(url, this, preset);
    }

    /** Shows the picture at a local path. */
    public void loadImage(String path) {
        PelmeTorImageUtil.getResizedImage(path, this, null, 1200, false, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so pinches are tracked alongside the drag handling below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, so the gesture is never a tap.
                mMoved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement of more than 8 px, with x and y added, turns the gesture into a drag.
                mMoved |= Math.abs(event.getX() - mLastX) + Math.abs(event.getY() - mLastY) > 8;
                // Pans only when zoomed, and only with one finger, so a pinch is not also dragged.
                if (event.getPointerCount() == 1 && mScale > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyMatrix();
                }
                // Updated even when not panning, so the next move's delta starts from here.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A plain tap goes to the parent (the detail screen closes on a tap).
                if (!mMoved && getParent() instanceof View) {
                    ((View) getParent()).performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void applyMatrix() {
        // Back at 1x the view fits the image itself and mMatrix is cleared, so the next zoom
        // starts from the fitted layout.
        if (mScale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            mMatrix.reset();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // On the first zoom step, the fit-center matrix the view was using becomes the base
            // and the zoom goes on top of it, so the picture does not jump when the scale type
            // switches to MATRIX.
            Matrix start = new Matrix(getImageMatrix());
            start.postConcat(mMatrix);
            mMatrix.set(start);
            setScaleType(ScaleType.MATRIX);
        }
        setImageMatrix(mMatrix);
    }
}
