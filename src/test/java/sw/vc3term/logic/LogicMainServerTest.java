package sw.vc3term.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.meeting.MeetingServer;

/**
 * The SDK's jobs through LogicMain against the meeting-server stand-in, which listens on this
 * machine at the ports the SDK uses (263 configuration, 261 link).
 */
@RunWith(RobolectricTestRunner.class)
public class LogicMainServerTest {

    private static final String SERVER = "127.0.0.1";

    private MeetingServer server;
    private LogicMain logic;

    @Before
    public void start() throws Exception {
        server = new MeetingServer();
        server.start();
        logic = new LogicMain();
    }

    @After
    public void stop() {
        logic.logout();
        logic.release();
        server.stop();
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void initStartsBothFacades() {
        assertTrue(logic.init(context()));
        assertTrue(logic.IsLogicInit());
        assertNotNull(logic.config());
        assertEquals(0, logic.getSDKStatus(1));

        LogicMainYF yf = new LogicMainYF();
        assertTrue(yf.init(context()));
        assertNotNull(yf.config());
        yf.release();
    }

    @Test
    public void loginDownloadsTheConfigurationLinksAndListsTerminals() throws Exception {
        logic.init(context());
        assertEquals(0, logic.login(SERVER, "term01", "pass01"));

        assertEquals(Arrays.asList("logingetinfoHST", "logingetinfoINI", "logingetinfoCOD", "logingetinfoVOI",
                "downloadallphonenuminfo", "logingetinfoRPT", "downloadupdateserverip"), server.requests);
        assertTrue(server.isOnline("term01"));
        assertEquals(1, logic.getSDKStatus(1));
        assertEquals("MCU1", logic.getLocalMcuName());

        assertEquals(2, logic.list().update());
        assertTrue(logic.list().getTermByName("term01").isOnline);
        assertEquals("MCU1.值班室", logic.list().getTermByName("cam01").owner);
    }

    @Test
    public void logoutDropsTheLink() throws Exception {
        logic.init(context());
        assertEquals(0, logic.login(SERVER, "term01", "pass01"));
        logic.logout();
        assertTrue(waitFor(() -> !server.isOnline("term01")));
        assertEquals(0, logic.getSDKStatus(1));
    }

    @Test
    public void changePasswordUpdatesTheAccount() throws Exception {
        logic.init(context());
        assertEquals(0, logic.login(SERVER, "term02", "pass02"));
        assertEquals(0, logic.changePassword("term02", "pass02", "newpass2"));
        assertEquals("newpass2", server.accounts.get("term02").password);
        // the old password no longer opens the account
        assertEquals(-1, logic.changePassword("term02", "pass02", "other"));
    }

    /** A longer name and password still fit the login request, and so does a longer new password. */
    @Test
    public void aLongerNameAndPasswordLogInAndChangeThePassword() throws Exception {
        MeetingServer.Account acc = new MeetingServer.Account();
        acc.name = acc.terminalName = "duty-desk-north-0001"; // 20 characters
        acc.password = "evening-shift-password-026"; // 26 characters
        acc.code = "1003";
        acc.owner = "指挥中心";
        server.accounts.put(acc.name, acc);
        logic.init(context());
        assertEquals(0, logic.login(SERVER, acc.name, acc.password));
        assertTrue(server.isOnline(acc.name));
        assertEquals(0, logic.changePassword(acc.name, acc.password, "night-shift-password-0027"));
        assertEquals("night-shift-password-0027", acc.password);
    }

    @Test
    public void demoAccountIsHandedOut() {
        logic.init(context());
        String[] account = new String[2];
        assertEquals(0, logic.getDemoAccount(SERVER, account));
        assertArrayEquals(new String[] {"demo01", "demo01pw"}, account);
    }

    @Test
    public void serverTimeIsRead() throws Exception {
        logic.init(context());
        assertEquals(0, logic.login(SERVER, "term01", "pass01"));
        String time = logic.config().getServerTime();
        assertNotNull(time);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        logic.init(context());
        // 8: the server refused the password (reason 16)
        assertEquals(8, logic.login(SERVER, "term01", "wrong"));
        assertFalse(server.isOnline("term01"));
        assertEquals(0, logic.getSDKStatus(1));
    }
}
