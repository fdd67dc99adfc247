package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.VpnUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.vpn.VpnGateway;

/** The SSL VPN (VpnUtils through TestVpnActivity) against the VPN gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {
    @Rule
    public Servers servers = new Servers();
    VpnGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new VpnGateway(0);
        gateway.accounts.put("zhangwei", "secret1");
        gateway.start();
        VpnUtils.instance = null; // a singleton over the app's context, which is new in every test
        Servers.context().getSharedPreferences(ConfigUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigUtils.KEY_VPN_IP, "127.0.0.1")
                .putString(ConfigUtils.KEY_VPN_PORT, String.valueOf(gateway.port())).commit();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void connectsWithTheLoginNameAndPasswordThenGoesOffline() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        TestVpnActivity screen = Servers.open(TestVpnActivity.class, new Intent(Servers.context(), TestVpnActivity.class));
        Toolbar bar = screen.findViewById(R.id.toolbar);
        screen.fab.performClick();
        assertTrue(Servers.waitFor(() -> "VPN已连接".equals(String.valueOf(bar.getSubtitle()))));
        assertTrue(gateway.online.contains("zhangwei"));
        assertEquals(servers.data.baseUrl(), shadowOf(screen.webView).getLastLoadedUrl());
        assertTrue(VpnUtils.getInstance(screen).isVpnOnline());

        VpnUtils.getInstance(screen).vpnLogout();
        assertTrue(Servers.waitFor(() -> "VPN未连接".equals(String.valueOf(bar.getSubtitle()))));
        assertTrue(Servers.waitFor(() -> gateway.online.isEmpty()));
    }

    @Test
    public void aWrongPasswordLeavesTheTunnelDown() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "wrong");
        TestVpnActivity screen = Servers.open(TestVpnActivity.class, new Intent(Servers.context(), TestVpnActivity.class));
        screen.fab.performClick();
        long end = System.currentTimeMillis() + 1500;
        Servers.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(gateway.online.isEmpty());
        assertEquals(false, VpnUtils.getInstance(screen).isVpnOnline());
    }
}
