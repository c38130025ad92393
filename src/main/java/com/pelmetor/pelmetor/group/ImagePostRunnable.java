/*
 * Holds a picked photo's path, its target view, the size and the field tag until run is called.
 * run builds the bitmap for that view from the path and size, then passes it, the tag and the path
 * to the fragment's updateCurrentUserImage.
 */
package com.pelmetor.pelmetor.group;

import android.widget.ImageView;

import com.pelmetor.util.PelmeTorImageUtil;

/**
 * Shows the picked photo in its view, then uploads it as the field tag ("avatar_100" or
 * "groupphoto").
 */
class ImagePostRunnable implements Runnable {
    private final StudentCenterFragment mFragment;
    private final String mPath;
    private final int mSize;
    private final ImageView mView;
    private final String mTag;

    ImagePostRunnable(StudentCenterFragment fragment, String path, int size, ImageView view, String tag) {
        mFragment = fragment;
        mPath = path;
        mSize = size;
        mView = view;
        mTag = tag;
    }

    @Override
    public void run() {
        mFragment.updateCurrentUserImage(PelmeTorImageUtil.initBitmapForPhoto(mPath, mView, mSize), mTag, mPath);
    }
}
