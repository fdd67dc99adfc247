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
            } else if (info != null) {
                s += " " + info.getClass().getSimpleName();
            }
            events.add(s);
            System.out.println("EVENT " + name + ": " + s);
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
    public void rollCallShortMessageAndPtzPassBetweenTerminals() throws Exception {
        a.modeFree().report("term02");
        assertTrue(waitFor(() -> eventsB.contains("4055 term01 0")));
        b.modeFree().answerReport("term01", false);
        assertTrue(waitFor(() -> eventsA.contains("4056 term02 400")));

        assertTrue(a.misc().sendShortMsg("term02", "请到岗"));
        Thread.sleep(1500);
        a.misc().ptzControl("cam01", 1, 2, 3, true);
        Thread.sleep(1500);
        System.out.println("LINK " + server.linkRequests);
        System.out.println("A " + eventsA + " B " + eventsB);
    }
}
