/*
 * Connects WriteMailActivity's views to its fields by id and routes clicks on four of them to its
 * handlers. It keeps those four views so that unbind can detach their listeners later. Binding has
 * to run after the activity's content view is set, because every lookup expects its view to be
 * there already.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class WriteMailActivity_ViewBinding implements Unbinder {
  private WriteMailActivity target;

  private View selectPersonView;
  private View selectMailConfView;
  private View selectFileView;
  private View sendMailView;

  @UiThread
  public WriteMailActivity_ViewBinding(WriteMailActivity target) {
    // The one-argument form searches the whole window, so it works only once setContentView has
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WriteMailActivity_ViewBinding(final WriteMailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in its message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtRecvs = Utils.findRequiredViewAsType(source, R.id.edtRecvs, "field 'edtRecvs'", EditText.class);
    view = Utils.findRequiredView(source, R.id.shoujian2, "field 'shoujian2' and method 'selectPerson'");
    target.shoujian2 = Utils.castView(view, R.id.shoujian2, "field 'shoujian2'", ImageView.class);
    selectPersonView = view;
    // Clicks pass through a debouncing listener, which filters repeat clicks that arrive before
    // the previous one has settled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPerson();
      }
    });
    target.shoujian = Utils.findRequiredViewAsType(source, R.id.shoujian_, "field 'shoujian'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvSendMailConf, "field 'tvSendMailConf' and method 'selectMailConf'");
    target.tvSendMailConf = Utils.castView(view, R.id.tvSendMailConf, "field 'tvSendMailConf'", TextView.class);
    selectMailConfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectMailConf();
      }
    });
    target.fajian = Utils.findRequiredViewAsType(source, R.id.fajian_, "field 'fajian'", LinearLayout.class);
    target.edtSubject = Utils.findRequiredViewAsType(source, R.id.edtSubject, "field 'edtSubject'", EditText.class);
    target.neirong1 = Utils.findRequiredViewAsType(source, R.id.neirong1, "field 'neirong1'", TextView.class);
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'edtContent'", EditText.class);
    target.btnSelFile = Utils.findRequiredViewAsType(source, R.id.btnSelFile, "field 'btnSelFile'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.pnlAttachment, "field 'pnlAttachment' and method 'selectFile'");
    target.pnlAttachment = Utils.castView(view, R.id.pnlAttachment, "field 'pnlAttachment'", LinearLayout.class);
    selectFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectFile();
      }
    });
    // The send button comes last; the id send_mail maps to the field sendMail and to the method of
    // the same name.
    view = Utils.findRequiredView(source, R.id.send_mail, "field 'sendMail' and method 'sendMail'");
    target.sendMail = Utils.castView(view, R.id.send_mail, "field 'sendMail'", TextView.class);
    sendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WriteMailActivity target = this.target;
    // A second unbind throws, because clearing target on the first call marks the binding as used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners drops the references between the views and the activity
    // once unbinding is done.
    target.tvTitle = null;
    target.toolbar = null;
    target.edtRecvs = null;
    target.shoujian2 = null;
    target.shoujian = null;
    target.tvSendMailConf = null;
    target.fajian = null;
    target.edtSubject = null;
    target.neirong1 = null;
    target.edtContent = null;
    target.btnSelFile = null;
    target.pnlAttachment = null;
    target.sendMail = null;

    // Only the four clickable views were kept, so only their listeners need clearing.
    selectPersonView.setOnClickListener(null);
    selectPersonView = null;
    selectMailConfView.setOnClickListener(null);
    selectMailConfView = null;
    selectFileView.setOnClickListener(null);
    selectFileView = null;
    sendMailView.setOnClickListener(null);
    sendMailView = null;
  }
}
