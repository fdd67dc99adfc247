package tornevik.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.dalvonix.commandlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In a preference screen the switch shows the stored value, and a toggle stores the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HWSwitchPreferenceTest {

    /** A plain preference screen (no screen of the app holds this control yet). */
    public static class Screen extends PreferenceActivity {
    }

    @Test
    public void switchShowsAndStoresTheValue() {
        PreferenceActivity screen = Robolectric.buildActivity(Screen.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("push", true).commit();
        PreferenceScreen root = screen.getPreferenceManager().createPreferenceScreen(screen);
        HWSwitchPreference push = new HWSwitchPreference(screen);
        push.setKey("push");
        root.addPreference(push);
        screen.setPreferenceScreen(root);

        View row = push.getView(null, new FrameLayout(screen));
        Switch widget = row.findViewById(R.id.switchWidget);
        assertTrue(widget.isChecked());

        widget.toggle();
        assertFalse(push.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("push", true));

        // A list reuses the row for another switch, stored on; binding it leaves push off.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("sound", true).commit();
        HWSwitchPreference sound = new HWSwitchPreference(screen);
        sound.setKey("sound");
        root.addPreference(sound);
        assertTrue(((Switch) sound.getView(row, new FrameLayout(screen)).findViewById(R.id.switchWidget)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("push", true));
    }
}
