/*
 * Pager adapter for the main screen's tabs; the length of the title array sets the tab count.
 */
package com.pelmetor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelmetor.pelmetor.ContactsFragment;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.communicate.CommunicateFragment;
import com.pelmetor.pelmetor.gasstation.GasStationFragment;

/**
 * The main screen's three tabs: 0 questions (GasStation), 1 conversations, 2 contacts.
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    public TabPageIndicatorAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        titles = activity.getResources().getStringArray(R.array.main_tab_titles);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 gets a GasStationFragment, so a longer title array would
        // add extra question tabs. FragmentPagerAdapter calls this only when a tab's fragment has
        // not been made yet.
        switch (position) {
            case 1:
                return new CommunicateFragment();
            case 2:
                return new ContactsFragment();
            default:
                return new GasStationFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
