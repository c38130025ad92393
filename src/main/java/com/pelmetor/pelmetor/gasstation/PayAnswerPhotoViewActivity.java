/*
 * Hosts PayAnswerPhotoViewFragment, kept in mFragment by createFragment, and hands the back key to
 * its goToPrevious instead of the default finish.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * 
 * 显示拍照或者图库里面图片的Activity
 * 
 */
public class PayAnswerPhotoViewActivity extends SingleFragmentActivity {

    private PayAnswerPhotoViewFragment mFragment;

    @Override
    protected Fragment createFragment() {
        mFragment = new PayAnswerPhotoViewFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        mFragment.goToPrevious();
    }

}
