/*
 * Gives the single-fragment host a new QuestionFilterFragment as its only content whenever the
 * host asks for one.
 */
package com.pelmetor.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts QuestionFilterFragment.
 */
public class QuestionFilterActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new QuestionFilterFragment();
    }
}
