/*
 * Supplies the two pages of JBusActivity's ViewPager. The fragments are made up front in the
 * constructor, in a fixed order that matches TAB_TITLES.
 */
package com.calvirix.driver.ui.jbus;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvirix.driver.R;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter
{

    /**
     * One title per page, in the same order as mFragmentList.
     */
    @StringRes private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final JBusActivity mContext;

    public SectionsPagerAdapter(JBusActivity context, FragmentManager fm)
    {
        super(fm);
        mContext = context;

        // Index 0 is the data page and index 1 the diagnostics page; JBusActivity selects index 1
        // for its diag extra.
        mFragmentList.add(new JBusDataFragment(context));
        mFragmentList.add(new DiagnosticsFragment(context));
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
