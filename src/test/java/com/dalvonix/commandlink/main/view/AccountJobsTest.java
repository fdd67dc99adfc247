package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.dataserver.DataServer;

/** Sign-in, registration, password change, settings and logout against the data-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public Servers servers = new Servers();

    /** The screen StartActivity routes to. */
    static Intent fromStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(start).getNextStartedActivity();
    }

    /** The next screen the activity started, past the permission request. */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && i.getComponent() == null && i.getAction().endsWith("REQUEST_PERMISSIONS")) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    static LoginActivity loginScreen() {
        Intent i = fromStart();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return Servers.open(LoginActivity.class, i);
    }

    /** Types the login and presses 登录; returns the screen it opened (null if none). */
    static Intent login(LoginActivity login, String user, String pwd) {
        login.edtUsername.setText(user);
        login.password.setText(pwd);
        ShadowToast.reset();
        login.btnLogin.performClick();
        Servers.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return next(login);
    }

    @Test
    public void logInStoresTheUserAndOpensTheMainTabs() {
        servers.data.user("uuid", Servers.LINA).addProperty("avatarurl", "http://127.0.0.1/li.png");
        Intent next = login(loginScreen(), "lina", "secret2");
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        Context ctx = Servers.context();
        assertEquals("李娜", ConfigUtils.getUsername(ctx));
        assertEquals("lina", ConfigUtils.getLoginname(ctx));
        assertEquals("13800000002", ConfigUtils.getMobile(ctx));
        assertEquals(Servers.LINA, ConfigUtils.getUUID(ctx));
        assertEquals("处长", ConfigUtils.getHeadship(ctx));
        assertEquals("secret2", ConfigUtils.getPasswd(ctx));
        assertEquals("http://127.0.0.1/li.png", ConfigUtils.getAvataUrl(ctx));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = loginScreen();
        assertNull(login(login, "", "secret2"));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "lina", ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "lina", "wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registeredUserLogsInAndATakenNameIsRefused() {
        LoginActivity login = loginScreen();
        login.btnReguser.performClick();
        RegActivity reg = Servers.open(RegActivity.class, next(login));
        reg.edtMobile.setText("13900000009");
        reg.edtPassword.setText("pw9");
        reg.btnReg.performClick();
        assertTrue(Servers.waitFor(reg::isFinishing));
        Intent back = next(reg);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        Intent main = login(Servers.open(LoginActivity.class, back), "13900000009", "pw9");
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

        ShadowToast.reset();
        RegActivity again = Servers.open(RegActivity.class, new Intent());
        again.edtMobile.setText("lina");
        again.edtPassword.setText("other");
        again.btnReg.performClick();
        assertTrue(Servers.waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("secret2", servers.data.user("username", "lina").get("passwd").getAsString());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneFails() {
        LoginActivity login = loginScreen(); // the app's start builds the services the screen takes
        ChangePasswdActivity change = Servers.open(ChangePasswdActivity.class, new Intent());
        change.email.setText("wangqiang");
        change.password.setText("secret3");
        change.newpassword.setText("newpw3");
        change.emailSignInButton.performClick();
        assertTrue(Servers.waitFor(change::isFinishing));
        assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // the passwords go in the request's body, not in its address
        assertNull(change.loginService.changePwd("wangqiang", "secret3", "newpw3").request().url().query());

        assertNull(login(login, "wangqiang", "secret3"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        Intent main = login(login, "wangqiang", "newpw3");
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void savedServerSettingsAreShownStoredAndUsedByTheNextCall() throws Exception {
        LoginActivity login = loginScreen();
        login.btnSetting.performClick();
        SettingActivity setting = Servers.open(SettingActivity.class, next(login));
        assertEquals(servers.data.baseUrl(), setting.edtDataComServer.getText().toString());
        assertEquals("127.0.0.1", setting.edtMsgServer.getText().toString());
        assertEquals(String.valueOf(servers.im.tcpPort()), setting.edtMsgServerPort.getText().toString());
        assertEquals("127.0.0.1", setting.edtUdpMsgServer.getText().toString());
        assertEquals(String.valueOf(servers.im.udpPort()), setting.edtUdpMsgServerPort.getText().toString());
        assertFalse(setting.swUseVPN.isChecked());

        DataServer other = new DataServer(0);
        other.start();
        try {
            setting.edtDataComServer.setText(other.baseUrl());
            setting.edtUdpMsgServerPort.setText("9101");
            setting.swUseVPN.setChecked(true);
            assertTrue(shadowOf(setting).clickMenuItem(R.id.menu_save));
            assertTrue(setting.isFinishing());
            Context ctx = Servers.context();
            assertEquals(other.baseUrl(), ConfigUtils.getDataServerUrl(ctx));
            assertEquals(9101, ConfigUtils.getIMUdpServerPort(ctx));
            assertTrue(ConfigUtils.isUseVPN(ctx));
            login(login, "zhangwei", "secret1");
            assertEquals(Servers.ZHANGWEI, other.actors.peekFirst());
            assertTrue(servers.data.actors.isEmpty());
        } finally {
            other.stop();
        }
    }

    @Test
    public void logOutFromSettingsAndFromTheMeTab() {
        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        MainTabActivity main = Servers.open(MainTabActivity.class, fromStart());
        main.tabMe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.fragment_me.pnlsysset.performClick();
        SettingActivity setting = Servers.open(SettingActivity.class, next(main));
        setting.btnLogout.performClick();
        Context ctx = Servers.context();
        assertEquals("neverlogin", ConfigUtils.getUUID(ctx));
        assertEquals("", ConfigUtils.getPasswd(ctx));
        assertTrue(main.isFinishing()); // LogOutEvent
        assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());

        Servers.storeLogin(Servers.ZHANGWEI, "zhangwei", "张伟", "secret1");
        main = Servers.open(MainTabActivity.class, fromStart());
        main.tabMe.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.fragment_me.pnlexit.performClick();
        assertTrue(main.isFinishing());
        assertEquals("neverlogin", ConfigUtils.getUUID(ctx));
        assertEquals("", ConfigUtils.getPasswd(ctx));
        assertEquals(LoginActivity.class.getName(), fromStart().getComponent().getClassName());
    }
}
