package com.dalvonix.commandlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvonix.commandlink.net.NetUtils;
import com.dalvonix.commandlink.utils.ConfigUtils;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.dataserver.DataServer;
import stubs.imserver.DataServerLink;
import stubs.imserver.ImServer;

/**
 * The data and IM server stand-ins on free ports of this machine, with the app's settings pointed
 * at them, for the app's job tests (use as a JUnit @Rule).
 */
public class Servers extends ExternalResource {
    /** The seeded users' uuids (seed.json), 36 characters as the real server's. */
    public static final String ZHANGWEI = "3f6b2c1e-8d4a-4b7e-9a15-2c7d9e0f4a61";
    public static final String LINA = "7c2e9d40-1b3f-4e8a-b6d2-5f0a8c3e1d72";
    public static final String WANGQIANG = "b91d4e27-6a5c-4f03-8e7b-0d3c2a9f5e83";

    public DataServer data;
    public ImServer im;

    @Override
    protected void before() throws Throwable {
        data = new DataServer(0);
        im = new ImServer(0, 0);
        data.im = new DataServerLink(im);
        im.start();
        data.start();
        Context ctx = context();
        ConfigUtils.setDataServerUrl(ctx, data.baseUrl());
        ConfigUtils.setIMServerUrl(ctx, "127.0.0.1");
        ConfigUtils.setIMServerPort(ctx, String.valueOf(im.tcpPort()));
        ConfigUtils.setIMUdpServerUrl(ctx, "127.0.0.1");
        ConfigUtils.setIMUdpServerPort(ctx, String.valueOf(im.udpPort()));
        // the app's Retrofit services are static: bind them to this test's data server
        NetUtils.initNet(true);
        rearmClicks();
    }

    /**
     * ButterKnife re-arms its click listeners from a runnable posted to the clicked view: one left
     * unrun by an earlier test (or posted to a view outside a window) would make later clicks void.
     * A user's next tap comes a frame later, when it has run.
     */
    public static void rearmClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field armed = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        armed.setAccessible(true);
        armed.setBoolean(null, true);
    }

    @Override
    protected void after() {
        data.stop();
        im.stop();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the login of a seeded user, as a past sign-in leaves it, so StartActivity goes to the main tabs. */
    public static void storeLogin(String uuid, String loginname, String name, String passwd) {
        Context ctx = context();
        ctx.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
        ConfigUtils.setUUID(ctx, uuid);
        ConfigUtils.setLoginname(ctx, loginname);
        ConfigUtils.setUsername(ctx, name);
        ConfigUtils.setPasswd(ctx, passwd);
    }

    /** Starts an activity as the app would, from an intent that another screen started. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
