/*
 * Hosts a StudentCenterFragment and handles the results of requests 1005 and 1006 for it: on
 * RESULT_OK it sets the fragment's camera_flag and uploads the fixed file publish.png from the
 * contact image folder as "avatar_100" or "groupphoto". Back presses go to the fragment's goBack
 * instead of the default handling.
 */
package com.pelmetor.pelmetor.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;
import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

public class StudentCenterActivity extends SingleFragmentActivity {
	
	private StudentCenterFragment mFragment;
	@Override
	protected Fragment createFragment() {
		
		mFragment = new StudentCenterFragment();
		return mFragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1005: avatar picture, 1006: group photo
		if ((requestCode == 1005 || requestCode == 1006) &&  resultCode == Activity.RESULT_OK ) {
			String filePath = PelmeTorFileUtil.getContactImgFile().getAbsolutePath() + File.separator + "publish.png";
			
			mFragment.camera_flag = true;
			if (requestCode == 1005) {
				mFragment.postImageToServer("avatar_100", filePath);
			}else if (requestCode == 1006) {
				mFragment.postImageToServer("groupphoto", filePath);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Without a fragment, back does nothing because super is not called.
		if (mFragment != null) {
			mFragment.goBack();			
		}
		
	}
}
