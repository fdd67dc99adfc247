package sw.vc3term.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.meeting.MeetingServer;

/** Issue 14: the free-mode and member-mode calls the SDK offers, between two terminals on the meeting-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsJobsTest {
    private MeetingServer server;
    private LogicMain a;
    private LogicMain b;
    private final List<String> eventsA = new CopyOnWriteArrayList<>();
    private final List<String> eventsB = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = new MeetingServer();
        server.start();
        a = terminal("term01", "pass01", eventsA);
        b = terminal("term02", "pass02", eventsB);
    }

    @After
    public void stop() {
        a.logout();
        a.release();
        b.logout();
        b.release();
        server.stop();
    }

    private static LogicMain terminal(String name, String pwd, List<String> events) {
        Context ctx = RuntimeEnvironment.getApplication();
        LogicMain t = new LogicMain();
        t.init(ctx);
        t.config().setEventCallback((code, info) -> {
            String s = String.valueOf(code);
            if (info instanceof LogicDef.EventInfoReqMsg) {
                s += " " + ((LogicDef.EventInfoReqMsg) info).msgFrom + " " + ((LogicDef.EventInfoReqMsg) info).iMsg;
            } else if (info instanceof LogicDef.EventInfoRespMsg) {
                s += " " + ((LogicDef.EventInfoRespMsg) info).msgFrom + " " + ((LogicDef.EventInfoRespMsg) info).respCode;
            } else if (info instanceof LogicDef.EventInfoNotifyMsg) {
                s += " " + ((LogicDef.EventInfoNotifyMsg) info).msgFrom + " " + ((LogicDef.EventInfoNotifyMsg) info).sMsg;
            } else if (info != null) {
                s += " " + info.getClass().getSimpleName();
            }
            events.add(s);
        });
        assertEquals(0, t.login("127.0.0.1", name, pwd));
        return t;
    }

    private static boolean waitFor(BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        return c.getAsBoolean();
    }

    @Test
    public void rollCallMessagesPtzAndAHWorksConferencePassBetweenTerminals() throws Exception {
        a.modeFree().report("term02"); // 128
        assertTrue(waitFor(() -> eventsB.contains("4055 term01 0")));
        b.modeFree().answerReport("term01", false); // 129
        assertTrue(waitFor(() -> eventsA.contains("4056 term02 400")));

        assertTrue(a.misc().sendShortMsg("term02", "请到岗")); // 100
        assertTrue(waitFor(() -> eventsB.contains("4004 term01 请到岗")));
        assertTrue(a.misc().ptzControl("cam01", 1, 2, 3, true)); // UA code 1
        assertTrue(waitFor(() -> server.linkRequests.contains("term01:1")));

        // HWorks (912): term02 opens a conference with term01 invited
        assertTrue(b.modeHWorksConf().startConf("term01"));
        assertTrue(eventsA.toString(), waitFor(() -> eventsA.contains("4203 MCU1.term02 0")));
        a.modeHWorksConf().answerInvite("MCU1.term02", true);
        assertTrue(waitFor(() -> eventsB.contains("4204 MCU1.term01 200")));
        assertEquals("MCU1.term02", a.modeHWorksConf().getChairman());
        b.modeHWorksConf().stopConf();
        assertTrue(waitFor(() -> eventsA.stream().anyMatch(e -> e.startsWith("4212"))));
    }
}
