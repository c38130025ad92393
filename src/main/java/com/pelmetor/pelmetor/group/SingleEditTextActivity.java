/*
 * Adds one save item with id 0 to the host activity's menu and passes its clicks to the fragment
 * that createFragment made.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelmetor.base.view.SingleFragmentActivity;

/**
 * Hosts SingleEditTextFragment with a save action that triggers the fragment's save.
 */
public class SingleEditTextActivity extends SingleFragmentActivity {
    /**
     * Set in createFragment; the menu handler needs it to reach the fragment.
     */
    private SingleEditTextFragment mFragment = null;

    @Override
    protected Fragment createFragment() {
        mFragment = new SingleEditTextFragment();
        return mFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // The fragment's result decides whether the click counts as handled; other items fall
            // through to the base activity.
            return mFragment.onSaveMenuClicked();
        }
        return super.onOptionsItemSelected(item);
    }
}
