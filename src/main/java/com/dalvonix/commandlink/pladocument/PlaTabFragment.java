/*
 * Shows a list of EmpDocumentDetail as swipeable pages, one PlaContentFragment per element, with a
 * TabLayout titled by each element's level name. The list is handed in through newInstance and
 * held in a field. onCreateView binds the views and then initView attaches the adapter, links the
 * tabs to the pager and picks the tab layout from the list size. Tab taps and the arrow button
 * both move the pager and record the position in currSelectedTabIndex.
 */
package com.dalvonix.commandlink.pladocument;

import android.os.Bundle;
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
import com.dalvonix.commandlink.pladocument.model.EmpDocumentDetail;

import java.util.List;

public class PlaTabFragment extends Fragment {

	@BindView(R.id.tabs)
	TabLayout tabs;
	@BindView(R.id.container)
	ViewPager container;
	@BindView(R.id.btnMoreTabs)
	ImageView btnMoreTabs;
	@BindView(R.id.pnlTabs)
	LinearLayout pnlTabs;
	/**
	 * Set in onCreateView and released in onDestroyView.
	 */
	public Unbinder unbinder;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Page index last chosen by a tab tap or the arrow button.
	 */
	public int currSelectedTabIndex = 0;
	/**
	 * One page per element; kept only in this field, not in the arguments bundle.
	 */
	List<EmpDocumentDetail> lstData;

	public List<EmpDocumentDetail> getLstData() {
		return lstData;
	}

	public void setLstData(List<EmpDocumentDetail> lstData) {
		this.lstData = lstData;
	}

	/**
	 * The list is stored by reference, not copied.
	 */
	public static PlaTabFragment newInstance(String param1,
			List<EmpDocumentDetail> lst) {

		PlaTabFragment pl = new PlaTabFragment();
		pl.setLstData(lst);

		return pl;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pla_tab, container,
				false);
		// Must run before initView, which uses the bound tabs, container and btnMoreTabs.
		unbinder = ButterKnife.bind(this, view);
		initView(view);
		return view;
	}

	@OnClick(R.id.btnMoreTabs)
	public void showMoreTabs() {
		// Reads the pager's current position so the step starts from the page on screen. With five
		// pages, index 4 equals getCount() - 1 and shows the toast; index 2 moves to 3.
		currSelectedTabIndex = container.getCurrentItem();
		if (currSelectedTabIndex == mSectionsPagerAdapter.getCount() - 1) {
			Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
			return;
		}
		currSelectedTabIndex++;
		container.setCurrentItem(currSelectedTabIndex);
	}

	public void initView(View view) {

		// The child fragment manager nests the page fragments under this fragment.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

		// Set up the ViewPager with the sections adapter.
		container.setAdapter(mSectionsPagerAdapter);
		// Creates one tab per adapter page, titled by getPageTitle.
		tabs.setupWithViewPager(container);

		// Keeps currSelectedTabIndex and the pager in step when a tab is tapped.
		tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				currSelectedTabIndex = tab.getPosition();
				container.setCurrentItem(currSelectedTabIndex);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Size 1 hides the tabs; sizes 2 to 4 fit on screen, so the arrow is hidden; 5 or more, or
		// a null list, shows the arrow.
		if (lstData != null && lstData.size() <= 4) {// 如果只有一个，直接隐藏掉tabs
			if (lstData.size() == 1) {
				tabs.setVisibility(View.GONE);
			} else {
				// Fixed mode with fill gravity spreads the two to four tabs across the full width.
				tabs.setTabGravity(TabLayout.GRAVITY_FILL);
				tabs.setTabMode(TabLayout.MODE_FIXED);

			}

			btnMoreTabs.setVisibility(View.GONE);
		} else {
			btnMoreTabs.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bound view references once the view hierarchy is gone.
		unbinder.unbind();
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A null element yields null instead of a page.
			EmpDocumentDetail ed = lstData.get(position);
			if (ed == null) {
				return null;
			}
			return PlaContentFragment.newInstance(ed);
		}

		@Override
		public int getCount() {
			// A page restored by the fragment manager has no list; it stays empty until showTab
			// replaces it.
			return lstData == null ? 0 : lstData.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end of the list get no title.
			if (position < lstData.size()) {
				return lstData.get(position).getLevelName();
			} else
				return null;
		}
	}
}
