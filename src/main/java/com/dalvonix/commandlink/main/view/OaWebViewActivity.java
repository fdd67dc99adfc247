/*
 * Shows a local HTML page from the app's assets in a WebView with JavaScript and DOM storage
 * enabled. Every link stays inside that same WebView. The back key walks the page history before
 * it leaves the screen. A progress overlay is created lazily and dismissed whenever the activity
 * pauses.
 */
package com.dalvonix.commandlink.main.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.utils.ProgressUtils;

public class OaWebViewActivity extends AppCompatActivity {
    @BindView(R.id.oaWebView)
    WebView oaWebView;
    @BindView(R.id.content_oa_web_view)
    RelativeLayout contentOaWebView;
    public Unbinder unbinder;
    KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_web_view);
        unbinder = ButterKnife.bind(this);
        initWebView();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and closes the activity only at the
        // start of the history.
        if (oaWebView.canGoBack()) {
            oaWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        hideWait();
        super.onPause();
    }

    private void showWait() {
        // The overlay is built on first use; later calls reuse it.
        if (kProgressHUD == null) {
            kProgressHUD = ProgressUtils.showWait(this);
        } else {
            kProgressHUD.show();
        }
    }

    private void hideWait() {
        // Safe to call before any overlay exists, because a null overlay is simply skipped.
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
    }


    public void initWebView() {
        WebSettings webSettings = oaWebView.getSettings();
        // Lets page scripts open windows without a user gesture, handled by the default
        // WebChromeClient set below.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        oaWebView.setWebChromeClient(new WebChromeClient());
        oaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The page comes from the app's asset folder, so it loads without the network.
        oaWebView.loadUrl("file:///android_asset/buss_all/oa/index.html");
    }

}
