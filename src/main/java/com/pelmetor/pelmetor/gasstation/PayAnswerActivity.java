/*
 * Hosts a single PayAnswerFragment, supplied to SingleFragmentActivity through createFragment.
 */
package com.pelmetor.pelmetor.gasstation;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class PayAnswerActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PayAnswerFragment();
    }

}
