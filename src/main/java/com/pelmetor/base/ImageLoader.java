/*
 * Thin helpers over two image libraries. They skip null or empty URLs so the view keeps whatever
 * it showed before. recycleBitmap releases a view's bitmap memory.
 */
package com.pelmetor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads the server's images (http URLs) into views, through AQuery or Universal-Image-Loader.
 */
public class ImageLoader {

    /** Loads url into view with AQuery, showing preset (may be null) meanwhile. */
    public static void ajaxImage(String url, ImageView view, Bitmap preset) {
        ajaxImage(url, view, preset, 0);
    }

    /** Loads url into view with AQuery, scaled down to targetWidth pixels (0: as it is). */
    public static void ajaxImage(String url, ImageView view, Bitmap preset, int targetWidth) {
        if (url == null || url.length() == 0) {
            return;
        }
        // AQuery loads the image with memory and file caching on and no fallback resource, showing
        // preset until the image arrives.
        WApplication.mAquery.id(view).image(url, true, true, targetWidth, 0, preset, 0);
    }

    /** Loads url into view with Universal-Image-Loader. */
    public static void loadImage(String url, ImageView view) {
        displayImage(url, view, null, null);
    }

    public static void displayImage(String url, ImageView view, DisplayImageOptions options,
            ImageLoadingListener listener) {
        if (url == null || url.length() == 0) {
            return;
        }
        WApplication.imgLoader.displayImage(url, view, options, listener);
    }

    /** Frees the bitmap the view shows; the view is cleared first. */
    public static void recycleBitmap(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The view is cleared before recycling so it never tries to draw a recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
