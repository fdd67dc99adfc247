package com.dalvonix;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * The app under Robolectric, which creates the Application again for every test in one JVM: the
 * default EventBus that the previous test's app installed is cleared first, since it may be
 * installed only once.
 */
public class TestEmpApplication extends EmpApplication {
    @Override
    public void onCreate() {
        try {
            Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
