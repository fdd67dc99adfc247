// Stand-in for the bottom-tabs library's bar (com.yinglan.alphatabs.AlphaTabsIndicator, not served): a
// LinearLayout whose AlphaTabView children are the tabs. Tapping a tab selects it, turns the bound
// ViewPager to the same page and tells the listener; turning the pager selects the matching tab.
package com.yinglan.alphatabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AlphaTabsIndicator extends LinearLayout {

    private final List<AlphaTabView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    private OnTabChangedListner onTabChangedListner;
    private int currentItem = 0;

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    private void collectTabs() {
        tabViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AlphaTabView) {
                final int index = tabViews.size();
                tabViews.add((AlphaTabView) child);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTabCurrenItem(index);
                        if (onTabChangedListner != null) {
                            onTabChangedListner.onTabSelected(index);
                        }
                    }
                });
            }
        }
        select(currentItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (tabViews.isEmpty()) collectTabs();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.onTabChangedListner = listener;
    }

    /**
     * Selects tab tabItem and turns the bound ViewPager to that page (without the slide animation).
     */
    public void setTabCurrenItem(int tabItem) {
        select(tabItem);
        if (viewPager != null && viewPager.getCurrentItem() != tabItem) {
            viewPager.setCurrentItem(tabItem, false);
        }
    }

    /**
     * Clears the red dots of all tabs.
     */
    public void removeAllBadge() {
        for (AlphaTabView tab : tabViews) {
            tab.removeShow();
        }
    }

    private void select(int index) {
        if (index < 0 || index >= tabViews.size()) return;
        currentItem = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
    }
}
