package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts PayAnswerImageGridFragment and routes the back key to its goPrevious, which reopens the
 * album view.
 */
public class PayAnswerImageGridActivity extends SingleFragmentActivity {

    private PayAnswerImageGridFragment mFragment;

    @Override
    protected Fragment createFragment() {
        mFragment = new PayAnswerImageGridFragment();
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        mFragment.goPrevious();
    }
}
