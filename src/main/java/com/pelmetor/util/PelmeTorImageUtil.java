/*
 * Loads photos at a bounded size, turns them by a given angle or by their EXIF orientation, shows
 * them in an ImageView and writes them back to files. getResizedImage and getAutoOrientation both
 * end in rotate, which returns the same bitmap when nothing changes. saveFile and copyImage write
 * to disk.
 */
package com.pelmetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.pelmetor.model.FitBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes, turns and saves the photos of questions, answers, chat and profiles.
 */
public class PelmeTorImageUtil {

    /**
     * Decodes the picture at path with neither side above maxSide (exact: scaled to maxSide, else
     * only sampled down), turned by degree, shown in view when given. Config null: ARGB_8888.
     */
    public static FitBitmap getResizedImage(String path, ImageView view, Bitmap.Config config, int maxSide,
            boolean exact, int degree) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixel memory.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving again would still leave a side of at least maxSide:
        // 4000x3000 with maxSide 800 stops at 4 and decodes 1000x750.
        while (opts.outWidth / (sample * 2) >= maxSide || opts.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
        // Null when the file is missing or not a picture; the later steps skip a null bitmap, and
        // the result then wraps null.
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null && exact) {
            // Scales the larger side to exactly maxSide, up or down: the 1000x750 decode with
            // maxSide 800 becomes 800x600, and 300x200 with maxSide 600 becomes 600x400.
            float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        if (bitmap != null && degree != 0) {
            // Turned after scaling, so the longer side still equals maxSide at 90 or 270 degrees.
            bitmap = rotate(bitmap, degree, null);
        }
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        return new FitBitmap(bitmap);
    }

    /** A profile photo decoded to width pixels and shown in view. */
    public static FitBitmap initBitmapForPhoto(String path, ImageView view, int width) {
        return getResizedImage(path, view, null, width, true, 0);
    }

    /** The bitmap turned upright as the EXIF data of path says, then transformed by matrix (may be null). */
    public static Bitmap getAutoOrientation(Bitmap bitmap, String path, Matrix matrix) {
        if (bitmap == null) {
            return null;
        }
        // The EXIF angle is applied first, then the caller's matrix.
        return rotate(bitmap, exifDegree(path), matrix);
    }

    /**
     * Shows the bitmap upright in view; with save, the upright picture replaces the file at path.
     */
    public static Bitmap autoFixOrientation(Bitmap bitmap, ImageView view, Matrix matrix, String path, boolean save) {
        // view is used without a null check, so a view is required whenever bitmap is non-null.
        Bitmap upright = getAutoOrientation(bitmap, path, matrix);
        if (upright != null) {
            view.setImageBitmap(upright);
            // Rewrites the file only when rotate made a new bitmap. The saved pixels carry no EXIF
            // orientation, so the photo is not turned again on the next load.
            if (save && upright != bitmap) {
                saveFile(path, upright);
            }
        }
        return upright;
    }

    /** Writes the bitmap to path: JPEG when the name ends in .jpg or .jpeg, else PNG. */
    public static boolean saveFile(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        String lower = path.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        try {
            OutputStream out = new FileOutputStream(file);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a picture's bytes to path (the stream is closed); false when it cannot. */
    public static boolean copyImage(InputStream in, String path) {
        if (in == null || path == null) {
            return false;
        }
        try {
            // readAll closes in, and writeFile makes the folder and replaces any file at path.
            return PelmeTorFileUtil.writeFile(PelmeTorFileUtil.readAll(in), path);
        } catch (IOException e) {
            return false;
        }
    }

    private static int exifDegree(String path) {
        try {
            // Flipped and transposed orientations, a missing tag and unreadable files all give 0;
            // a null path throws, and that is caught too.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree, Matrix extra) {
        if (degree == 0 && extra == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        // Rotation comes first and extra after it, because postConcat adds a later step.
        m.postRotate(degree);
        if (extra != null) {
            m.postConcat(extra);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
