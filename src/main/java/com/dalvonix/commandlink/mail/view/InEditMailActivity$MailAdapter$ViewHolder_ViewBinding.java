/*
 * Wires one mail-list row to its holder. The constructor looks up each required child of the row
 * view and stores it in the matching holder field. It also attaches click listeners that forward
 * taps on return_button and selFlag to OnNavigateClick and onSelFlagClick. The two clickable views
 * are kept here so that unbind, which may run only once after construction, can detach their
 * listeners and clear every holder field.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class InEditMailActivity$MailAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. unbind sets it to null, which is how a second unbind call is detected.
     */
    private InEditMailActivity.MailAdapter.ViewHolder target;

    /**
     * Kept so unbind can remove the listener set on the return_button view.
     */
    private View view2131297157;

    /**
     * Kept so unbind can remove the listener set on the selFlag view.
     */
    private View view2131297222;

    @UiThread
    public InEditMailActivity$MailAdapter$ViewHolder_ViewBinding(
            final InEditMailActivity.MailAdapter.ViewHolder target, View source) {
        this.target = target;

        View view;
        target.ivAttachment = Utils.findRequiredViewAsType(source, R.id.ivAttachment, "field 'ivAttachment'", ImageView.class);
        target.ivReadStatus = Utils.findRequiredViewAsType(source, R.id.ivReadStatus, "field 'ivReadStatus'", ImageView.class);
        target.mailStatusLayout = Utils.findRequiredViewAsType(source, R.id.mailStatusLayout, "field 'mailStatusLayout'", RelativeLayout.class);
        target.dateTime = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'dateTime'", TextView.class);
        // findRequiredView throws if the id is absent from the row layout, so a layout without
        // this child fails at bind time rather than on the first tap. The view is cast separately
        // because it serves both as a field and as a click source.
        view = Utils.findRequiredView(source, R.id.return_button, "field 'returnButton' and method 'OnNavigateClick'");
        target.returnButton = Utils.castView(view, R.id.return_button, "field 'returnButton'", ImageView.class);
        view2131297157 = view;
        // DebouncingOnClickListener ignores a click that arrives in quick succession after one it
        // has just passed on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnNavigateClick();
            }
        });
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.contentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'contentText'", TextView.class);
        target.pnlMailInfo = Utils.findRequiredViewAsType(source, R.id.pnlMailInf, "field 'pnlMailInfo'", RelativeLayout.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", ImageView.class);
        target.selectLayout = Utils.findRequiredViewAsType(source, R.id.selectLayout, "field 'selectLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.selFlag, "field 'selFlag' and method 'onSelFlagClick'");
        target.selFlag = Utils.castView(view, R.id.selFlag, "field 'selFlag'", ImageView.class);
        view2131297222 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelFlagClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InEditMailActivity.MailAdapter.ViewHolder target = this.target;
        // A second unbind finds target null and throws instead of touching views that were already
        // released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivAttachment = null;
        target.ivReadStatus = null;
        target.mailStatusLayout = null;
        target.dateTime = null;
        target.returnButton = null;
        target.name = null;
        target.title = null;
        target.contentText = null;
        target.pnlMailInfo = null;
        target.userImage = null;
        target.selectLayout = null;
        target.selFlag = null;

        // Listeners are removed through the views saved at bind time, because the holder fields no
        // longer reference them once cleared above.
        view2131297157.setOnClickListener(null);
        view2131297157 = null;
        view2131297222.setOnClickListener(null);
        view2131297222 = null;
    }
}
