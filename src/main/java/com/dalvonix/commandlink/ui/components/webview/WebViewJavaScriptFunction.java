/*
 * Callback that takes one tag string; the implementer decides what each tag does.
 */
package com.dalvonix.commandlink.ui.components.webview;

public interface WebViewJavaScriptFunction {
    void onJsFunctionCalled(String tag);
}
