/*
 * Binds the activity's views by id from a root view, wires two click handlers, and releases all of
 * it in unbind. The constructor looks up each view with the required-view helpers, which throw if
 * an id is missing or the view has the wrong type. The two clickable views are kept in fields so
 * their listeners can be removed later. unbind nulls every bound field and clears those listeners;
 * calling it a second time throws.
 */
package com.dalvonix.commandlink.remind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaeger.ninegridimageview.NineGridImageView;
import com.dalvonix.commandlink.R;

public class RemindDetailActivity_ViewBinding implements Unbinder {

    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private RemindDetailActivity target;

    /**
     * Kept only so unbind can remove the click listener set on this view.
     */
    private View view2131297442;
    private View view2131297173;

    @UiThread
    public RemindDetailActivity_ViewBinding(RemindDetailActivity target) {
        // Searches from the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemindDetailActivity_ViewBinding(final RemindDetailActivity target, View source) {
        this.target = target;

        View view;
        target.activity_reminder_detail = Utils.findRequiredViewAsType(source, R.id.activity_reminder_detail, "field 'activity_reminder_detail'", RelativeLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvToolBarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolBarTitle, "field 'tvToolBarTitle'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.tvMktime = Utils.findRequiredViewAsType(source, R.id.tvMktime, "field 'tvMktime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvSenderName, "field 'tvSenderName' and method 'openPeopleCircle'");
        target.tvSenderName = Utils.castView(view, R.id.tvSenderName, "field 'tvSenderName'", TextView.class);
        view2131297442 = view;
        // DebouncingOnClickListener ignores clicks that arrive before its reset runs on the main
        // thread, so rapid taps open the screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openPeopleCircle();
            }
        });
        target.ivSenderImage = Utils.findRequiredViewAsType(source, R.id.ivSenderImage, "field 'ivSenderImage'", ImageView.class);
        target.tvRemindFromType = Utils.findRequiredViewAsType(source, R.id.tvRemindFromType, "field 'tvRemindFromType'", TextView.class);
        target.tvRemindTime = Utils.findRequiredViewAsType(source, R.id.tvRemindTime, "field 'tvRemindTime'", TextView.class);
        target.tvRemindReadInfo = Utils.findRequiredViewAsType(source, R.id.tvRemindReadInfo, "field 'tvRemindReadInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rlRemindReadInfo, "field 'rlRemindReadInfo' and method 'openReadInfoActivity'");
        target.rlRemindReadInfo = Utils.castView(view, R.id.rlRemindReadInfo, "field 'rlRemindReadInfo'", RelativeLayout.class);
        view2131297173 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openReadInfoActivity();
            }
        });
        target.ivRemindImage = Utils.findRequiredViewAsType(source, R.id.ivRemindImage, "field 'ivRemindImage'", NineGridImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemindDetailActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activity_reminder_detail = null;
        target.toolbar = null;
        target.tvToolBarTitle = null;
        target.tvTitle = null;
        target.tvContent = null;
        target.tvMktime = null;
        target.tvSenderName = null;
        target.ivSenderImage = null;
        target.tvRemindFromType = null;
        target.tvRemindTime = null;
        target.tvRemindReadInfo = null;
        target.rlRemindReadInfo = null;
        target.ivRemindImage = null;

        // Removing the listeners drops the references that each anonymous listener holds to
        // target.
        view2131297442.setOnClickListener(null);
        view2131297442 = null;
        view2131297173.setOnClickListener(null);
        view2131297173 = null;
    }
}
