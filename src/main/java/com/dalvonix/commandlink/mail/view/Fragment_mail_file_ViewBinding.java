/*
 * Wires a Fragment_mail_file to its inflated view. The constructor looks up ten views by id,
 * stores them in the fragment's fields, and gives each of the eight buttons a debouncing click
 * listener that forwards the tap to onViewClicked. The buttons are also kept in this object's own
 * fields so that unbind can still detach their listeners after the fragment's fields are nulled.
 * unbind may run once; a second call throws.
 */
package com.dalvonix.commandlink.mail.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class Fragment_mail_file_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as already cleared.
   */
  private Fragment_mail_file target;

  /**
   * Kept apart from the fragment's fields because unbind nulls those first and still needs these
   * views to remove the listeners.
   */
  private View viewAll;

  private View viewLastupload;

  private View viewFilelink;

  private View viewImage;

  private View viewWord;

  private View viewExcel;

  private View viewPdf;

  private View viewFolder;

  @UiThread
  public Fragment_mail_file_ViewBinding(final Fragment_mail_file target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.all, "field 'all' and method 'onViewClicked'");
    target.all = Utils.castView(view, R.id.all, "field 'all'", Button.class);
    viewAll = view;
    // The debouncing listener drops clicks that arrive before its re-enable post runs, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view itself, whose id decides the case in onViewClicked.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.lastupload, "field 'lastupload' and method 'onViewClicked'");
    target.lastupload = Utils.castView(view, R.id.lastupload, "field 'lastupload'", Button.class);
    viewLastupload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.filelink, "field 'filelink' and method 'onViewClicked'");
    target.filelink = Utils.castView(view, R.id.filelink, "field 'filelink'", Button.class);
    viewFilelink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onViewClicked'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", Button.class);
    viewImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // a1 is only cast and assigned; it gets no listener, so no view field is kept for it.
    target.a1 = Utils.findRequiredViewAsType(source, R.id.a1, "field 'a1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.word, "field 'word' and method 'onViewClicked'");
    target.word = Utils.castView(view, R.id.word, "field 'word'", Button.class);
    viewWord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.excel, "field 'excel' and method 'onViewClicked'");
    target.excel = Utils.castView(view, R.id.excel, "field 'excel'", Button.class);
    viewExcel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf, "field 'pdf' and method 'onViewClicked'");
    target.pdf = Utils.castView(view, R.id.pdf, "field 'pdf'", Button.class);
    viewPdf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.folder, "field 'folder' and method 'onViewClicked'");
    target.folder = Utils.castView(view, R.id.folder, "field 'folder'", Button.class);
    viewFolder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // a2 is treated like a1: assigned without a listener.
    target.a2 = Utils.findRequiredViewAsType(source, R.id.a2, "field 'a2'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Fragment_mail_file target = this.target;
    // Guards against a second unbind, which would otherwise fail on the already-nulled view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding spent before any other field changes.
    this.target = null;

    // After this the fragment's view fields are null, so touching them after onDestroyView fails.
    target.all = null;
    target.lastupload = null;
    target.filelink = null;
    target.image = null;
    target.a1 = null;
    target.word = null;
    target.excel = null;
    target.pdf = null;
    target.folder = null;
    target.a2 = null;

    // Removing each listener drops the view's reference to the anonymous listener, which captures
    // the fragment.
    viewAll.setOnClickListener(null);
    viewAll = null;
    viewLastupload.setOnClickListener(null);
    viewLastupload = null;
    viewFilelink.setOnClickListener(null);
    viewFilelink = null;
    viewImage.setOnClickListener(null);
    viewImage = null;
    viewWord.setOnClickListener(null);
    viewWord = null;
    viewExcel.setOnClickListener(null);
    viewExcel = null;
    viewPdf.setOnClickListener(null);
    viewPdf = null;
    viewFolder.setOnClickListener(null);
    viewFolder = null;
  }
}
