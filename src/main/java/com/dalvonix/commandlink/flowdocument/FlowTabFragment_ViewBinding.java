/*
 * Wires FlowTabFragment's four view fields from the inflated root and sends clicks on the arrow
 * button to showMoreTabs. unbind reverses all of this.
 */
package com.dalvonix.commandlink.flowdocument;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class FlowTabFragment_ViewBinding implements Unbinder {
    private FlowTabFragment target;

    /**
     * Holds the button view so that unbind can detach its click listener.
     */
    private View view2131296399;

    @UiThread
    public FlowTabFragment_ViewBinding(final FlowTabFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws an exception naming the field when the id is missing or the
        // view has the wrong type.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewPager.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.btnMoreTabs, "field 'btnMoreTabs' and method 'showMoreTabs'");
        target.btnMoreTabs = Utils.castView(view, R.id.btnMoreTabs, "field 'btnMoreTabs'", ImageView.class);
        view2131296399 = view;
        // The debouncing listener ignores clicks that come in quick succession, so a double tap
        // advances only one page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showMoreTabs();
            }
        });
        target.pnlTabs = Utils.findRequiredViewAsType(source, R.id.pnlTabs, "field 'pnlTabs'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FlowTabFragment target = this.target;
        // The target is cleared first, so a second unbind throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.tabs = null;
        target.btnMoreTabs = null;
        target.pnlTabs = null;

        view2131296399.setOnClickListener(null);
        view2131296399 = null;
    }
}
