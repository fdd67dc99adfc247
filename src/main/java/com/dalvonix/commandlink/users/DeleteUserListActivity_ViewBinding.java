/*
 * Connects DeleteUserListActivity's view fields and click handlers to its layout, and undoes this
 * on unbind. The constructor finds each required view by id and stores it in the matching activity
 * field. For the three buttons it also installs debouncing click listeners that call cancleDelete,
 * deleteUser or selectModeClick. It keeps those button views itself so that unbind can remove
 * their listeners after clearing the activity's fields.
 */
package com.dalvonix.commandlink.users;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class DeleteUserListActivity_ViewBinding implements Unbinder {
  private DeleteUserListActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View cancleDeleteView;

  private View deleteUserView;

  private View selectModeView;

  @UiThread
  public DeleteUserListActivity_ViewBinding(DeleteUserListActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeleteUserListActivity_ViewBinding(final DeleteUserListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCancleDelete, "field 'tvCancleDelete' and method 'cancleDelete'");
    target.tvCancleDelete = Utils.castView(view, R.id.tvCancleDelete, "field 'tvCancleDelete'", TextView.class);
    cancleDeleteView = view;
    // The debouncing listener ignores further clicks until the main thread has finished handling
    // the current one, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancleDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDeleteUser, "field 'tvDeleteUser' and method 'deleteUser'");
    target.tvDeleteUser = Utils.castView(view, R.id.tvDeleteUser, "field 'tvDeleteUser'", TextView.class);
    deleteUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelMode, "field 'tvSelMode' and method 'selectModeClick'");
    target.tvSelMode = Utils.castView(view, R.id.tvSelMode, "field 'tvSelMode'", TextView.class);
    selectModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectModeClick();
      }
    });
    // The list has no click binding here; its row taps are wired in onCreate.
    target.lvUserList = Utils.findRequiredViewAsType(source, R.id.lvUserList, "field 'lvUserList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteUserListActivity target = this.target;
    // A second unbind throws, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancleDelete = null;
    target.tvDeleteUser = null;
    target.tvSelMode = null;
    target.lvUserList = null;

    // Removing the listeners stops them from holding a reference to the activity after unbind.
    cancleDeleteView.setOnClickListener(null);
    cancleDeleteView = null;
    deleteUserView.setOnClickListener(null);
    deleteUserView = null;
    selectModeView.setOnClickListener(null);
    selectModeView = null;
  }
}
