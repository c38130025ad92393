/*
 * Wraps one Bitmap reference; the getter returns that same object, not a copy.
 */
package com.pelmetor.model;

import android.graphics.Bitmap;

/**
 * A picture decoded to fit a size.
 */
public class FitBitmap {

    private final Bitmap mBitmap;

    public FitBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
