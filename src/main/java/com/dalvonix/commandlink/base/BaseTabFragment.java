package com.dalvonix.commandlink.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs over pages: tab i shows a new mFragmentArray[i] titled mTextArray[i]. Each page
 * gets the arguments "parentIndex" (the index set by setIndex) and "childIndex" (its tab).
 */
public class BaseTabFragment extends BaseFragment {
    public Class[] mFragmentArray = new Class[0];
    public String[] mTextArray = new String[0];
    protected int index = 0;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    public void setIndex(int index) {
        this.index = index;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(getActivity());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(getActivity());
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return root;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("parentIndex", index);
            args.putInt("childIndex", position);
            return Fragment.instantiate(getActivity(), mFragmentArray[position].getName(), args);
        }

        @Override
        public int getCount() {
            return mFragmentArray == null ? 0 : mFragmentArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTextArray[position];
        }
    }
}
