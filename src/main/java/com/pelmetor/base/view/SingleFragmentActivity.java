/*
 * Subclasses supply the fragment through createFragment, and onCreate places it in
 * fragmentContainer of the activity_fragment layout.
 */
package com.pelmetor.base.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pelmetor.pelmetor.R;

/**
 * An activity that shows the one fragment createFragment returns.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is added only on the first creation.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, createFragment()).commit();
        }
    }
}
