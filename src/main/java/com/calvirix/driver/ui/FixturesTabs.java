/*
 * Builds a two-page tab view: the first page shows units either on a map or as a list according to
 * the saved unit view mode, titled by the app mode, and the second page is the report chart. Each
 * page fragment receives the Bundle returned by this fragment's getArguments(). The adapter holds
 * the prebuilt fragments and their titles in parallel lists, and TabLayoutMediator asks
 * onConfigureTab for each tab's text, which reads those titles.
 */
package com.calvirix.driver.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calvirix.driver.R;
import com.calvirix.driver.models.AppMode;
import com.calvirix.driver.models.UnitViewMode;
import com.calvirix.driver.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FixturesTabs extends Fragment implements TabLayoutMediator.TabConfigurationStrategy {


    ViewPager2 viewPager;
    FragmentAdapter adapter;
    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.temp_tab_comtainer, container, false);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The pager must have its adapter before the mediator is attached, because
        // TabLayoutMediator.attach refuses a ViewPager2 without one and onConfigureTab reads the
        // adapter field set there.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.result_tabs);
        viewPager.setCurrentItem(0);
        new TabLayoutMediator(tabLayout, viewPager, this).attach();
        return rootView;
    }


    private void setupViewPager(ViewPager2 viewPager) {
        FixturesTabs.FragmentAdapter adp = new FixturesTabs.FragmentAdapter(this);
        if(PreferenceUtil.getUnitViewMode() == UnitViewMode.MAP) {
            Fragment f = new UnitsMapFragment();
            f.setArguments(getArguments());
            adp.addFragment(f, PreferenceUtil.getAppMode() == AppMode.Temperature ? "Temp" : "Tags");
        } else {
            Fragment f = new UnitsFragment();
            f.setArguments(getArguments());
            adp.addFragment(f, PreferenceUtil.getAppMode() == AppMode.Temperature ? "Temp" : "Tags");
        }
        Fragment f = new WebChartFragment();
        f.setArguments(getArguments());
        adp.addFragment(f, "Report");
        adapter = adp;
        viewPager.setAdapter(adp);
    }

    /**
     * Serves fragments built in advance; addFragment keeps the fragment and title lists the same
     * length, so a position valid for one is valid for the other.
     */
    static class FragmentAdapter extends FragmentStateAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public FragmentAdapter(Fragment fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        /**
         * Not a FragmentStateAdapter override; onConfigureTab uses it to label the tab at each
         * position, "Temp" or "Tags" and then "Report".
         */
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(adapter.getPageTitle(position));
    }
}
