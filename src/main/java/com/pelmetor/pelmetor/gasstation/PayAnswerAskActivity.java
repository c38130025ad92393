/*
 * Hosts the question-asking fragment and handles the camera result for it. When request 1001
 * returns OK, it takes publish.png in the question folder, asks the media scanner to index that
 * file, and opens the question photo view with the file path under "image_path".
 */
package com.pelmetor.pelmetor.gasstation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.pelmetor.base.view.SingleFragmentActivity;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

public class PayAnswerAskActivity extends SingleFragmentActivity {

	private static final String TAG = PayAnswerAskActivity.class
			.getSimpleName();

	@Override
	protected Fragment createFragment() {
		return new PayAnswerAskViewFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			StringBuilder sb = new StringBuilder(PelmeTorFileUtil
					.getQuestionFile().getAbsolutePath());
			sb.append(File.separator + "publish.png");
			String url = sb.toString();
			Log.i(TAG, url);
			File f = new File(url);
			Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(f);
			media.setData(contentUri);
			// The scan broadcast registers the new picture with the media store before the photo
			// view opens.
			sendBroadcast(media);

			Bundle bundle = new Bundle();
			bundle.putString("image_path", url);
			IntentManager.goToQuestionPhotoView(this, bundle);
		}
	}

}
