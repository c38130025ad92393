/*
 * Offers camera or album in a popup placed at the bottom against the anchor. Any choice first
 * dismisses the popup. The camera choice then starts PayAnswerCameraActivity for a result, with
 * the target image path as an extra. The album choice opens the album screen with the type in a
 * bundle under "tag". The host activity gets the camera result in its onActivityResult under the
 * request code for the type.
 */
package com.pelmetor.base.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelmetor.manager.IntentManager;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.gasstation.PayAnswerCameraActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerCameraFragment;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorUiUtil;

import java.io.File;

/**
 * Camera or album for a photo: type 0 the question (publish.png in the question folder, request
 * 1001), type 1 the answer (the answer folder, request 1000). Shows itself.
 */
public class CameraPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;
    private final int mType;

    public CameraPopupWindow(Activity activity, View anchor, int type) {
        // The final true makes the window focusable, so it takes touches and the back key while
        // open.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_camera_choice, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mType = type;
        // Called from the constructor, so the popup is on screen as soon as it is built; this is
        // passed as the listener for the three button ids.
        PelmeTorUiUtil.showAtBottom(this, anchor, this, R.id.camera_choice_camera, R.id.camera_choice_album,
                R.id.camera_choice_cancel);
    }

    @Override
    public void onClick(View v) {
        // Every button dismisses first, which is all the cancel button needs, so cancel falls to
        // default.
        dismiss();
        switch (v.getId()) {
            case R.id.camera_choice_camera:
                // Any type other than 0 is treated as an answer, here and in the request code
                // below.
                File dir = mType == 0 ? PelmeTorFileUtil.getQuestionFile() : PelmeTorFileUtil.getAnswerFile();
                Intent intent = new Intent(mActivity, PayAnswerCameraActivity.class);
                // Every photo of a type is written under the same name, so a new one replaces the
                // last in that folder.
                intent.putExtra(PayAnswerCameraFragment.IMAGE_PATH, new File(dir, "publish.png").getAbsolutePath());
                mActivity.startActivityForResult(intent, mType == 0 ? 1001 : 1000);
                break;
            case R.id.camera_choice_album:
                Bundle bundle = new Bundle();
                bundle.putInt("tag", mType);
                IntentManager.goToAlbumView(mActivity, bundle);
                break;
            default:
                break;
        }
    }
}
