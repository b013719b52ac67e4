/*
 * Feeds a ViewPager from two parallel lists, fragments and titles, which the add methods keep in
 * matching order so page i shows titles.get(i).
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    // Every page counts as changed, so removed tabs are dropped on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * index must lie in 0..size; otherwise the first add throws IndexOutOfBoundsException before
     * titles is touched.
     */
    public void addFragmentAt(Fragment fragment, String title, int index) {
        fragments.add(index, fragment);
        titles.add(index, title);
    }

    /**
     * Removes the fragment by equality and the first equal title string, then notifies the pager;
     * with POSITION_NONE every page is rebuilt.
     */
    public void removeFragment(Fragment fragment, String title) {
        fragments.remove(fragment);
        titles.remove(title);
        notifyDataSetChanged();
    }

}
