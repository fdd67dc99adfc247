package com.dalvonix.commandlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvonix.commandlink.main.view.LoginActivity;
import com.dalvonix.commandlink.main.view.StartActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric (its host), against the data and IM
 * stand-ins, and prints each screen that opens. With -Dlogin=user:password it also signs in.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final Servers servers = new Servers();

    @Test
    public void start() {
        Activity screen = Servers.open(StartActivity.class, null);
        System.out.println("opened " + screen.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) return;
        screen = Servers.open(classOf(next), next);
        System.out.println("opened " + screen.getClass().getSimpleName());
        String login = System.getProperty("login");
        if (screen instanceof LoginActivity && login != null) {
            LoginActivity page = (LoginActivity) screen;
            ((EditText) page.findViewById(R.id.username)).setText(login.split(":")[0]);
            ((EditText) page.findViewById(R.id.password)).setText(login.split(":", 2)[1]);
            page.findViewById(R.id.btnLogin).performClick();
            Servers.waitFor(page::isFinishing); // a refusal leaves the screen open
            do next = shadowOf(page).getNextStartedActivity(); while (next != null && next.getComponent() == null); // past the permission request
            System.out.println(next == null ? "sign-in refused" : "opened " + Servers.open(classOf(next), next).getClass().getSimpleName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
