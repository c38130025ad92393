/*
 * Adds one submit item with id 0 to the menu and sends the feedback through the fragment made in
 * createFragment.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts UserRequestFragment (feedback) with a submit action that sends it.
 */
public class UserRequestActivity extends SingleFragmentActivity {
    /**
     * Kept from createFragment so the menu handler can call the fragment.
     */
    private UserRequestFragment mFragment = null;

    @Override
    protected Fragment createFragment() {
        mFragment = new UserRequestFragment();
        return mFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // Unlike the save screen, this ignores the fragment's result, so the click always
            // counts as handled.
            mFragment.onSaveMenuClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
