/*
 * Supplies the ViewPager with one FragmentHome per tab, each set up with the shared Nav and a
 * fixed category. Positions 0 to 7 map, in order, to ALL, sports, entertainment, gossip, world,
 * gulf, tech and stories, all on page "1" with tag "NULL". getCount returns the tabsCount given to
 * the constructor, so that count must not exceed the eight categories here.
 */
package com.tormelix.malayali;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    int tabsCount;
    Nav nav;

    public PagerAdapter(FragmentManager fm, int tabsCount, Nav nav) {
        super(fm);
        this.tabsCount= tabsCount;
        this.nav= nav;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                return getFragment("ALL", "1", "NULL");

            case 1:
                return getFragment("sports", "1", "NULL");

            case 2:
                return getFragment("entertainment", "1", "NULL");

            case 3:
                return getFragment("gossip", "1", "NULL");
            case 4:
                return getFragment("world", "1", "NULL");
            case 5:
                return getFragment("gulf", "1", "NULL");
            case 6:
                return getFragment("tech", "1", "NULL");
            case 7:
                return getFragment("stories", "1", "NULL");

            // Positions past the eight known categories have no fragment.
            default:
                return null;
        }
    }

    /**
     * Builds a fresh fragment; the data is set through setData rather than arguments.
     */
    FragmentHome getFragment(String cat, String page, String tag){
        FragmentHome fragmentHome= new FragmentHome();
        fragmentHome.setData(nav, cat, page, tag);
        return fragmentHome;

    }

    @Override
    public int getCount() {
        return tabsCount;
    }
}
