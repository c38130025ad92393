/*
 * Hosts a CityFragment and adds one action-bar item with id 0 whose tap calls the fragment's
 * onSaveMenuClicked. The fragment reference is kept from createFragment so that the menu can reach
 * it.
 */
package com.pelmetor.pelmetor.group;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelmetor.base.view.SingleFragmentActivity;

public class CityActivity extends SingleFragmentActivity
{
	private CityFragment mFragment = null;
	
	@Override
	protected Fragment createFragment() {
		mFragment = new CityFragment();
		return mFragment;
	}
	
	private void CreateMenu(Menu _menu)
	{
		MenuItem mMenu0 = _menu.add(0, 0, 0, "确定");
		{
			mMenu0.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	private boolean MenuChoice(MenuItem _item)
	{
		switch (_item.getItemId())
		{
		case 0:
			mFragment.onSaveMenuClicked();
			return true;
		}
		// Every other item, including the home button, returns false and is not passed to super.
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		return MenuChoice(item);
	}
}
