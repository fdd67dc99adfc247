/*
 * Shows a list of flow levels as pager pages with a tab strip. When the list holds exactly one
 * level, each of that level's flow items becomes a page; otherwise each level becomes a page. The
 * list comes from newInstance and is read back from the arguments in onCreateView when the field
 * is null. onCreateView binds the views and builds the adapter, and onDestroyView releases the
 * bindings. The arrow button moves the pager forward one page and shows a toast on the last page.
 */
package com.dalvonix.commandlink.flowdocument;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.flowdocument.model.FlowItem;
import com.dalvonix.commandlink.flowdocument.model.FlowLevel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowTabFragment extends Fragment {
    @BindView(R.id.container)
    ViewPager container;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.btnMoreTabs)
    ImageView btnMoreTabs;
    private com.dalvonix.commandlink.flowdocument.FlowTabFragment.SectionsPagerAdapter mSectionsPagerAdapter;
    @BindView(R.id.pnlTabs)
    LinearLayout pnlTabs;

    List<FlowLevel> lstData;
    View rootView;
    /**
     * Caches item pages by item id as a string, so items that share an id share one fragment; only
     * the single-level mode fills it.
     */
    Map<String, FlowContentFragment> lstFragment = new HashMap<>();

    public Unbinder unbinder;
    public int currSelectedTabIndex = 0;

    public List<FlowLevel> getLstData() {
        return lstData;
    }

    public void setLstData(List<FlowLevel> lstData) {
        this.lstData = lstData;
    }

    public static FlowTabFragment newInstance(String categoryName, List<FlowLevel> lst) {
        FlowTabFragment fragment = new FlowTabFragment();
        fragment.setLstData(lst);
        // Kept in the arguments too, so a fragment that the system recreates has its list.
        Bundle args = new Bundle();
        args.putSerializable("lstData", (Serializable) lst);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The argument copy is read only when no list was set directly, so a list set through
        // setLstData is kept as it is.
        if (lstData == null && getArguments() != null) {
            lstData = (List<FlowLevel>) getArguments().getSerializable("lstData");
        }
        this.rootView = inflater.inflate(R.layout.fragment_flow_tab, container, false);
        // The Unbinder must be kept, because onDestroyView calls it to clear the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        initView(this.rootView);
        return this.rootView;
    }

    public void initView(View rootView) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        mSectionsPagerAdapter = new FlowTabFragment.SectionsPagerAdapter(getChildFragmentManager());
        container.setAdapter(mSectionsPagerAdapter);
        // The tab titles come from the adapter's getPageTitle, so the adapter must be set before
        // this call.
        tabs.setupWithViewPager(container);

        // A single level shows its flow items as tabs
        if (lstData.size() == 1) {
            List<FlowItem> flowItems = lstData.get(0).getFlowItems();
            // With three items or fewer, the tabs are fixed and share the width (two items give
            // two half-width tabs), and the arrow is hidden. A null item list also shows the
            // arrow. With several levels, neither branch runs, so the layout's own settings apply.
            if (flowItems != null && flowItems.size() <= 3) {
                tabs.setTabGravity(TabLayout.GRAVITY_FILL);
                tabs.setTabMode(TabLayout.MODE_FIXED);

                btnMoreTabs.setVisibility(View.GONE);
            } else {
                btnMoreTabs.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.btnMoreTabs})
    public void showMoreTabs() {
        // The current page is read from the pager because the user may have swiped since the last
        // click.
        currSelectedTabIndex = this.container.getCurrentItem();
        // For example, with 4 pages: on page 3 a toast is shown, and on page 1 the pager moves to
        // page 2.
        if (currSelectedTabIndex == mSectionsPagerAdapter.getCount() - 1) {
            Toast.makeText(this.getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
        } else {
            currSelectedTabIndex += 1;
            this.container.setCurrentItem(currSelectedTabIndex);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();   //解绑
    }

    /**
     * An inner, non-static class, so it reads the enclosing fragment's lstData and lstFragment
     * directly.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (lstData.size() == 1) {
                FlowLevel level = lstData.get(0);
                if (level == null) {
                    return null;
                }
                List<FlowItem> flowItems = level.getFlowItems();
                // When there are no items, getCount returns 0, so the pager never asks for a page
                // here.
                if (flowItems == null || flowItems.size() <= 0) {
                    return null;
                }

                // The position stays within range because getCount reports the size of this same
                // list.
                FlowItem item = flowItems.get(position);

                FlowContentFragment fragment;
                if (lstFragment.containsKey(String.valueOf(item.getId()))) {
                    fragment = lstFragment.get(String.valueOf(item.getId()));
                } else {
                    fragment = new FlowContentFragment();
                    fragment.setFlowItem(item);
                    // A null level marks the page as showing a single item.
                    fragment.setLevel(null);
                    lstFragment.put(String.valueOf(item.getId()), fragment);
                }

                return fragment;
            } else {
                FlowLevel level = lstData.get(position);
                if (level == null) {
                    return null;
                }

                // Level pages are not cached, so every call creates a new fragment. The null flow
                // item marks level mode.
                FlowContentFragment fragment = new FlowContentFragment();
                fragment.setLevel(level);
                fragment.setFlowItem(null);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // One level with 5 items gives 5 pages. Three levels give 3 pages. An empty list falls
            // to the else branch and gives 0.
            if (lstData.size() == 1) {
                List<FlowItem> flowItems = lstData.get(0).getFlowItems();
                if (flowItems != null) {
                    return flowItems.size();
                } else {
                    return 0;
                }
            } else {
                return lstData.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (lstData.size() == 1) {
                List<FlowItem> flowItems = lstData.get(0).getFlowItems();
                if (flowItems != null && flowItems.size() > 0) {
                    // In item mode the title is the item's level type. In level mode it is the
                    // level's name, further down.
                    return flowItems.get(position).getLevelType();
                } else {
                    return null;
                }
            } else {
                // Positions past the end of the list get a null title instead of an exception.
                if (position < lstData.size()) {
                    return lstData.get(position).getLevelName();
                }
                return null;
            }
        }
    }
}
