/*
 * Hosts a TeacherCenterFragment and forwards photo results to it. Request 1005 uploads the avatar
 * and 1006 the background, both read from the fixed publish.png file in the contact image
 * directory. Back presses are handed to the fragment's goBack.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;
import com.pelmetor.util.PelmeTorFileUtil;

import java.io.File;

public class TeacherCenterActivity extends SingleFragmentActivity {
	private TeacherCenterFragment mFragment;


	@Override
	protected Fragment createFragment() {
		mFragment = new TeacherCenterFragment();
		return mFragment ;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1005  || requestCode== 1006){
	            if (resultCode == RESULT_OK) {
	                File sdcardTempFile = new File(PelmeTorFileUtil.getContactImgFile().getAbsolutePath()
	                        + File.separator + "publish" + ".png");
	                // Set before posting so that postImageToServer skips reloading the other image
	                // from its stored profile URL.
	                mFragment.t_camera_flag = true;
	                if (requestCode == 1005) {
	                	mFragment.postImageToServer("avatar_100", sdcardTempFile.toString());
	                } else if (requestCode == 1006) {
	                	mFragment.postImageToServer("groupphoto", sdcardTempFile.toString());
	                }
	                
	            }
	        }
	}
	@Override
	public void onBackPressed() {
		// If the fragment was never created, back presses are ignored rather than finishing the
		// activity.
		if (mFragment != null) {
			mFragment.goBack();
		}
	}
}
