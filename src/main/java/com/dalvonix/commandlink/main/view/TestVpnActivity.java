package com.dalvonix.commandlink.main.view;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.base.BaseActivity;
import com.dalvonix.commandlink.message.event.VpnConnectEvent;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.VpnUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VPN test screen: the button connects the SSL VPN (VpnUtils, with the login name and password);
 * once it is up ("1") the data server's page is loaded in the WebView; "0" shows it is down.
 */
public class TestVpnActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.fab)
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vpn);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle("VPN未连接");
        webView.setWebViewClient(new WebViewClient());
        EventBus.getDefault().register(this);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setSubtitle("正在连接VPN...");
                if (!VpnUtils.getInstance(TestVpnActivity.this).initSslVpn()) {
                    toolbar.setSubtitle("VPN未连接");
                    showToast("VPN地址无效");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vpnConnected(VpnConnectEvent event) {
        if ("1".equals(event.getCode())) {
            toolbar.setSubtitle("VPN已连接");
            webView.loadUrl(ConfigUtils.getDataServerUrl(this));
        } else {
            toolbar.setSubtitle("VPN未连接");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }
}
