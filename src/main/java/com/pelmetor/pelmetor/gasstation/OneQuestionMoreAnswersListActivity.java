/*
 * Supplies the one fragment the base activity hosts, and sends the back key to that fragment's
 * goBack instead of the default finish.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts OneQuestionMoreAnswersListFragment and sends the back key to it.
 */
public class OneQuestionMoreAnswersListActivity extends SingleFragmentActivity {

    private OneQuestionMoreAnswersListFragment mFragment;

    @Override
    protected Fragment createFragment() {
        mFragment = new OneQuestionMoreAnswersListFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        // The field is set only in createFragment, so a back press before that does nothing,
        // because super.onBackPressed is never called.
        if (mFragment != null) {
            mFragment.goBack();
        }
    }
}
