/*
 * Activity that hosts a single AddContactsFragment through SingleFragmentActivity's createFragment
 * hook.
 */
package com.pelmetor;

import android.support.v4.app.Fragment;

import com.pelmetor.base.view.SingleFragmentActivity;

public class AddContactsActivity extends SingleFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return new AddContactsFragment();
	}


	
}
