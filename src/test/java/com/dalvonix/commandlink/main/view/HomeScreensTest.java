package com.dalvonix.commandlink.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.dalvonix.commandlink.R;
import com.dalvonix.commandlink.Servers;
import com.dalvonix.commandlink.flowdocument.FlowDocumentsTest;
import com.dalvonix.commandlink.pladocument.PlaDocMainActivity;
import com.dalvonix.commandlink.search.SearchActivity;
import com.dalvonix.commandlink.users.DeptUsersMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of the declared home screens MainActivity and MoreWorksActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    @Rule
    public Servers servers = new Servers();

    static Intent click(android.app.Activity a, int id) {
        while (WorkTabTest.next() != null) { }
        a.findViewById(id).performClick();
        Servers.waitFor(() -> true); // ButterKnife takes one click per looper turn
        return WorkTabTest.next();
    }

    @Test
    public void homeButtonsOpenWhatTheyName() {
        FlowDocumentsTest.startApp();
        MainActivity home = Servers.open(MainActivity.class, new Intent());
        Intent plans = click(home, R.id.btnMenu01);
        assertEquals(PlaDocMainActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("0", plans.getStringExtra("doctype"));
        Intent users = click(home, R.id.btnMenu02);
        assertEquals(DeptUsersMainActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("0", users.getStringExtra("isMutil"));
        assertNull(click(home, R.id.btnMenu03));
        assertEquals("1", click(home, R.id.btnMenu04).getStringExtra("doctype"));
        // the message list is the main tabs' first fragment
        assertEquals(MainTabActivity.class.getName(), click(home, R.id.btnMenu05).getComponent().getClassName());
        ((EditText) home.findViewById(R.id.edtSearch)).setText("防汛");
        Intent search = click(home, R.id.btnSearch);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("防汛", search.getStringExtra("query"));

        MoreWorksActivity more = Servers.open(MoreWorksActivity.class, new Intent());
        assertEquals(WebViewActivity.class.getName(), click(more, R.id.btnCheckProject).getComponent().getClassName());
        // the camera app is another program: only the intent is ours
        Intent ivms = click(more, R.id.btnVideoCatch);
        assertEquals("com.hikvi.ivms8700/com.hikvi.ivms8700.login.SplashActivity", ivms.getComponent().flattenToString());
        assertEquals(Intent.ACTION_MAIN, ivms.getAction());
        assertEquals("demo_user", ivms.getStringExtra("username"));
    }
}
