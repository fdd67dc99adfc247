/*
 * Connects the activity's fields to views in its layout and routes taps on four of them to the
 * activity's handlers: finish to doFinish, all_button to doAllbutton, setReaded to doBiao and
 * delete to doShan. The one-argument constructor searches the window's decor view; the
 * two-argument one accepts any root that holds the same ids. unbind may run once; it clears the
 * fields and detaches the listeners through the view references kept here.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class InEditMailActivity_ViewBinding implements Unbinder {
    /**
     * unbind sets this back to null, which makes a repeated call detectable.
     */
    private InEditMailActivity target;

    /**
     * The four stored views are the clickable ones. The plain fields need no cleanup beyond being
     * nulled.
     */
    private View view2131296636;

    private View view2131296328;

    private View view2131297232;

    private View view2131296526;

    @UiThread
    public InEditMailActivity_ViewBinding(InEditMailActivity target) {
        // The decor view contains the content set by setContentView, so this form works only after
        // the layout is set, as onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InEditMailActivity_ViewBinding(final InEditMailActivity target, View source) {
        this.target = target;

        View view;
        target.txTitle = Utils.findRequiredViewAsType(source, R.id.txTitle, "field 'txTitle'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        // Each clickable view is found once and used both as the field value and as the listener
        // host. A missing id throws during binding.
        view = Utils.findRequiredView(source, R.id.finish, "field 'finish' and method 'doFinish'");
        target.finish = Utils.castView(view, R.id.finish, "field 'finish'", TextView.class);
        view2131296636 = view;
        // Every handler call goes through a debouncing listener, so a quick second tap after the
        // first is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doFinish();
            }
        });
        view = Utils.findRequiredView(source, R.id.all_button, "field 'allButton' and method 'doAllbutton'");
        target.allButton = Utils.castView(view, R.id.all_button, "field 'allButton'", TextView.class);
        view2131296328 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doAllbutton();
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        view = Utils.findRequiredView(source, R.id.setReaded, "field 'setReaded' and method 'doBiao'");
        target.setReaded = Utils.castView(view, R.id.setReaded, "field 'setReaded'", TextView.class);
        view2131297232 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doBiao();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'doShan'");
        target.delete = Utils.castView(view, R.id.delete, "field 'delete'", TextView.class);
        view2131296526 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doShan();
            }
        });
        target.mailListView = Utils.findRequiredViewAsType(source, R.id.mailList, "field 'mailListView'", ListView.class);
        target.marginTxt = Utils.findRequiredViewAsType(source, R.id.marginTxt, "field 'marginTxt'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InEditMailActivity target = this.target;
        // Throws on a second call rather than nulling the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.txTitle = null;
        target.tvTitle = null;
        target.finish = null;
        target.allButton = null;
        target.toolbar = null;
        target.appBarLayout = null;
        target.setReaded = null;
        target.delete = null;
        target.mailListView = null;
        target.marginTxt = null;

        // Listeners are detached so the views no longer reference the activity after unbinding.
        view2131296636.setOnClickListener(null);
        view2131296636 = null;
        view2131296328.setOnClickListener(null);
        view2131296328 = null;
        view2131297232.setOnClickListener(null);
        view2131297232 = null;
        view2131296526.setOnClickListener(null);
        view2131296526 = null;
    }
}
