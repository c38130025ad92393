/*
 * Hosts PayAnswerGrabItemFragment and takes the camera result for it. When request 1000 returns
 * RESULT_OK, the photo is read from publish.png in the answer folder. A media-scanner broadcast
 * makes that file visible to the gallery, and its path is passed to the photo view under the
 * fragment's IMAGE_PATH key. Back presses go to the fragment's goPrevious, which asks before
 * leaving.
 */
package com.pelmetor.pelmetor.gasstation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

/**
 * 
 * 拍照抢答
 * 
 */
public class PayAnswerGrabItemActivity extends SingleFragmentActivity {

    public static final String FROM_CAMERA = "from_camera";
    private PayAnswerGrabItemFragment mFragment;

    @Override
    protected Fragment createFragment() {
        mFragment = new PayAnswerGrabItemFragment();
        return mFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String path = PelmeTorFileUtil.getAnswerFile().getAbsolutePath() + File.separator + "publish.png";
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            Bundle parameters = new Bundle();
            parameters.putString(PayAnswerGrabItemFragment.IMAGE_PATH, path);
            IntentManager.goToPhotoView(this, parameters);
        }
    }

    @Override
    public void onBackPressed() {
        mFragment.goPrevious();
    }

}
