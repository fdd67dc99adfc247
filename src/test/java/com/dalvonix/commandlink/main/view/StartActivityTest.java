package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvonix.TestEmpApplication;
import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * StartActivity routes to LoginActivity on the first run and to MainTabActivity, with its four
 * tabs, when a login is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestEmpApplication.class)
public class StartActivityTest {

    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static Intent routeFromStart() {
        StartActivity start = start(StartActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensLogin() {
        Intent next = routeFromStart();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginOpensMainTabsWithFourTabs() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        ConfigUtils.setUUID(ctx, "u-1001");
        ConfigUtils.setUsername(ctx, "张三");
        ConfigUtils.setLoginname(ctx, "zhangsan");
        ConfigUtils.setPasswd(ctx, "secret");

        Intent next = routeFromStart();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity main = start(MainTabActivity.class, next);
        assertEquals(4, main.viewPager.getAdapter().getCount());
        assertEquals("工作", main.tabWork.getText().toString());
        assertEquals("消息", main.tabMsg.getText().toString());
        assertEquals("通讯录", main.tabContract.getText().toString());
        assertEquals("我", main.tabMe.getText().toString());
    }

    @Test
    public void neverLoggedInOrNoPasswordOpensLogin() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        ConfigUtils.setUsername(ctx, "张三");
        ConfigUtils.setPasswd(ctx, "secret");
        assertEquals(LoginActivity.class.getName(), routeFromStart().getComponent().getClassName()); // uuid neverlogin
        ConfigUtils.setUUID(ctx, "u-1001");
        ConfigUtils.setPasswd(ctx, "");
        assertEquals(LoginActivity.class.getName(), routeFromStart().getComponent().getClassName());
    }
}
