/*
 * Starts the system camera on first creation and has it write into a new empty media-store entry.
 * When the camera returns, the entry is copied to the path in the intent's "image_path" extra and
 * then deleted. The entry's Uri is kept across recreation, so the result can still be read if the
 * activity was rebuilt while the camera was open; the camera is not started a second time. Every
 * path ends in finish, which gives RESULT_OK only when the copy reported success.
 */
package com.pelmetor.pelmetor.gasstation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorImageUtil;

import java.io.InputStream;

/**
 * Takes a photo with the system camera and writes it to the "image_path" extra, then returns
 * RESULT_OK to the screen that asked for it (RESULT_CANCELED when no photo was taken).
 */
public class PayAnswerCameraFragment extends BaseFragment {

    public static final String IMAGE_PATH = "image_path";
    private static final int REQUEST_CAPTURE = 1;
    private static final String KEY_URI = "uri";
    private Uri mUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        if (savedInstanceState != null) {
            mUri = savedInstanceState.getParcelable(KEY_URI);
        } else {
            takePhoto();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_answer_camera, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_URI, mUri);
    }

    /** The camera writes into a new gallery entry, copied to the path when it returns. */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        // The current time in milliseconds makes each entry's display name differ from earlier
        // ones.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pelmetor_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            mUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException
                | UnsupportedOperationException e) {
            // Reached when no camera app exists or the media store refuses the insert; the user is
            // told and the screen closes as cancelled.
            ToastUtils.show(mActivity, getString(R.string.camera_unavailable));
            finish(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        boolean saved = false;
        // A cancelled capture, or no entry Uri, leaves saved false.
        if (resultCode == Activity.RESULT_OK && mUri != null) {
            try {
                InputStream in = mActivity.getContentResolver().openInputStream(mUri);
                saved = PelmeTorImageUtil.copyImage(in, mActivity.getIntent().getStringExtra(IMAGE_PATH));
            } catch (Exception e) {
                // Any failure while opening or copying ends as cancelled rather than crashing.
                saved = false;
            }
        }
        // The entry is deleted whatever the outcome, so the capture does not stay in the gallery.
        if (mUri != null) {
            mActivity.getContentResolver().delete(mUri, null, null);
        }
        finish(saved);
    }

    /**
     * Sets the result code before finishing so the caller receives it.
     */
    private void finish(boolean saved) {
        mActivity.setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        mActivity.finish();
    }

    @Override
    protected void goBack() {
        finish(false);
    }
}
