/*
 * Looks up the WebView and its container layout for OaWebViewActivity and sets both fields to null
 * on unbind. It attaches no listeners, so unbind only clears the fields and refuses a second call.
 */
package com.dalvonix.commandlink.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvonix.commandlink.R;

public class OaWebViewActivity_ViewBinding implements Unbinder {
  private OaWebViewActivity target;

  @UiThread
  public OaWebViewActivity_ViewBinding(OaWebViewActivity target) {
    // Searches from the decor view, so it must run after setContentView has set the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OaWebViewActivity_ViewBinding(OaWebViewActivity target, View source) {
    this.target = target;

    target.oaWebView = Utils.findRequiredViewAsType(source, R.id.oaWebView, "field 'oaWebView'", WebView.class);
    target.contentOaWebView = Utils.findRequiredViewAsType(source, R.id.content_oa_web_view, "field 'contentOaWebView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OaWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oaWebView = null;
    target.contentOaWebView = null;
  }
}
