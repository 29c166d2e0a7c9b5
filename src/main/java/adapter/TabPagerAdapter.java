/*
 * Backs a ViewPager with a fragment list and a parallel title list matched by index, and the page
 * count comes from the fragments alone. Both lists are kept by reference, not copied.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager of fragments with a title each. Only the current page is resumed, so a page's onResume
 * means it is showing. A page without a title gets a null title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;
    private final ArrayList<String> titles;

    public TabPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the title list is bounds-checked, because the count never looks at it: three
        // fragments with two titles will ask for index 2 here.
        return position < titles.size() ? titles.get(position) : null;
    }
}
