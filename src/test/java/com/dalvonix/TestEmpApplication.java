package com.dalvonix;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * The app under Robolectric, which creates the Application again for every test in one JVM: the
 * default EventBus that the previous test's app installed is cleared first, since it may be
 * installed only once, and a thread that the previous test left asks for it only once the app
 * has installed its own. The JVM's own handler of uncaught exceptions is put back afterwards, so that
 * the crash handlers each new app installs (the app's and Bugly's, which ends the process) neither
 * pile up nor end the test run: a test sees a background thread's exception in its output.
 */
public class TestEmpApplication extends EmpApplication {
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        synchronized (EventBus.class) { // a thread left by the previous test waits in getDefault()
            try {
                Field f = EventBus.class.getDeclaredField("defaultInstance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }
}
