/*
 * Gives the tutorial ViewPager one fragment per entry of PAGE_TITLES, seven pages in all. Each
 * page is built by TutorialFragment's companion factory from its position, and its title is taken
 * from the same array.
 */
package org.dalteza.android.phone2.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class TutorialPagerAdapter extends FragmentPagerAdapter {

    private static final String[] PAGE_TITLES = new String[]{"This", "Is", "AAA", "BBB", "CCC", "Test", "zero"};

    /**
     * Set once in the constructor from the title array, so the page count always equals the number
     * of titles.
     */
    private int pageCount = 0;

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        pageCount = TutorialPagerAdapter.PAGE_TITLES.length;
    }


    @Override
    public int getCount() {
        return pageCount;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        String[] array = TutorialPagerAdapter.PAGE_TITLES;
        // The modulo keeps out-of-range positions inside the array; for example, position 9 gives
        // 9 % 7 = 2, which is "AAA".
        return array[position % array.length];
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
        // each call returns a new instance.
        return TutorialFragment.Companion.newInstance(position);
    }

}
