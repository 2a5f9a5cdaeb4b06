/*
 * Pages through tabCount tabs, building an AppListFragment for each position index on demand.
 */
package app.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.AppListFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    int tabCount;

    public TabPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.tabCount = NumOfTabs;
        Log.d("mNumOfTabs", String.valueOf(NumOfTabs));

    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built from the position each time the pager asks for one.
        return AppListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
