package sw.vc3term.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.meeting.MeetingServer;

/** The free-mode and member-mode calls the SDK offers, between two terminals on the meeting-server stand-in. */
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
                if (info instanceof LogicDef.EventInfoNotifyMsgEx && ((LogicDef.EventInfoNotifyMsgEx) info).nMsgType == 1) {
                    s += " " + ((LogicDef.EventInfoNotifyMsgEx) info).sGroupName;
                }
            } else if (info instanceof LogicDef.EventInfoState) {
                s += " " + ((LogicDef.EventInfoState) info).state;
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

    private static LogicMainImpl impl(LogicMain t) {
        return ReflectionHelpers.getField(t, "impl");
    }

    /** from's terminal message to to. The chairman's side of the SDK (ModeChairman) is all stubs, so
     * the test speaks for the chairman with the messages its console would send. */
    private static void say(LogicMain from, String to, int cmd) {
        impl(from).getSdkMain().msgSender().sendMsg(to, cmd, 0, impl(from).getUserName());
    }

    @Test
    public void anUnansweredCallEndsWhenItsTimerRunsOut() throws Exception {
        int timer = a.modeFree().startTalk("term02"); // 121, answered within 60 s or 408
        assertTrue(waitFor(() -> eventsB.contains("4051 term01 3")));
        assertTrue(timer != 0);
        impl(a).getTaskRunner().runNowById(timer); // the scheduler's own "run it now", not 60 s of waiting
        assertTrue(waitFor(() -> eventsA.contains("4052 term02 408")));
    }

    /** The peer accepts the call while its own invitation to a meeting waits: the call goes on and keeps alive. */
    @Test
    public void aCallAcceptedByAPeerWhoseInvitationWaits() throws Exception {
        a.modeFree().startTalk("term02");
        assertTrue(waitFor(() -> eventsB.contains("4051 term01 3")));
        say(b, "term01", 103);
        assertTrue(waitFor(() -> eventsA.contains("4103 term02 1")));
        b.modeFree().answerTalk("term01", true); // 122
        assertTrue(waitFor(() -> eventsA.contains("4052 term02 200")));
        say(b, "term01", 126); // the call's keep-alive
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:127")));
    }

    @Test
    public void aMemberRefusesAnInviteJoinsCancelsJoinsRaisesItsHandAndLeaves() throws Exception {
        say(b, "term01", 103); // the chairman's invitation
        assertTrue(waitFor(() -> eventsA.contains("4103 term02 1")));
        a.modeMember().answerInvite("term02", false);
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:105")));

        assertTrue(a.modeMember().join("term02", 1) != 0); // 116
        assertTrue(eventsA.contains("2001 2"));
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:116")));
        a.modeMember().cancelJoin();
        assertTrue(eventsA.contains("2001 1"));
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:118")));

        a.modeMember().join("term02", 1);
        say(b, "term01", 103); // the chairman lets it in
        assertTrue(waitFor(() -> eventsA.contains("4107 term02 200")));
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:104")));
        assertEquals("term02", a.modeMember().getChairman());
        // invited again while in the meeting, then let go to that invitation: the logic goes on
        say(b, "term01", 103);
        assertTrue(waitFor(() -> eventsA.stream().filter("4103 term02 1"::equals).count() == 2));
        say(b, "term01", 107);
        assertTrue(waitFor(() -> eventsA.contains("4120 term02 term02")));

        assertTrue(a.modeMember().hand() != 0); // 112
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:112")));
        say(b, "term01", 113);
        assertTrue(waitFor(() -> eventsA.contains("4116 term02 200")));

        eventsA.clear();
        a.modeMember().leave(); // 110
        assertTrue(eventsA.contains("2001 1"));
        assertTrue(waitFor(() -> server.messages.contains("term01>term02:110")));
    }

    @Test
    public void aGroupMessageReachesTheGroupsMembers() throws Exception {
        // Misc reads the group rows' attributes by position, in the order of the query, as Android's
        // DOM keeps them; the JVM's own DOM sorts them by name.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
        try {
            server.chatGroups.add(new MeetingServer.ChatGroup(7, "MCU1.term01", "值班", "MCU1.term01", "MCU1.term02"));
            a.misc().upDataGroupInfo(null, 0, true); // also run at login, before the group was there
            b.misc().upDataGroupInfo(null, 0, true);
            String[] names = {"MCU1.term01/值班"};
            assertTrue(waitFor(() -> Arrays.equals(names, a.misc().getAllGroupNames())));
            assertTrue(waitFor(() -> Arrays.equals(names, b.misc().getAllGroupNames())));

            assertTrue(a.misc().sendShortMsgGroup("term01/值班", "八点集合")); // 102 to each member but itself
            waitFor(() -> eventsB.stream().anyMatch(e -> e.startsWith("4004")));
            assertTrue(eventsB.toString(), eventsB.contains("4004 term01 八点集合 MCU1.term01/值班"));
            assertEquals(Arrays.asList("term01>term02:102"), server.messages);
        } finally {
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
    }

    @Test
    public void rollCallMessagesPtzAndAHWorksConferencePassBetweenTerminals() throws Exception {
        a.modeFree().report("term02"); // 128
        assertTrue(waitFor(() -> eventsB.contains("4055 term01 0")));
        b.modeFree().answerReport("term01", false); // 129
        assertTrue(waitFor(() -> eventsA.contains("4056 term02 400")));

        assertTrue(a.misc().sendShortMsg("term02", "请到岗")); // 100
        assertTrue(waitFor(() -> eventsB.contains("4004 term01 请到岗")));
        String longMsg = String.join("", java.util.Collections.nCopies(600, "字")); // 1200 bytes in GBK
        assertTrue(a.misc().sendShortMsg("term02", longMsg));
        assertTrue(waitFor(() -> eventsB.contains("4004 term01 " + longMsg)));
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

        // a join the chairman refuses leaves term01 free to ask again
        assertTrue(b.modeHWorksConf().startConf(null));
        assertEquals(0, a.modeHWorksConf().join("term02"));
        assertTrue(eventsB.toString(), waitFor(() -> eventsB.stream().anyMatch(e -> e.startsWith("4206 MCU1.term01"))));
        b.modeHWorksConf().answerJoin("MCU1.term01", false);
        assertTrue(eventsA.toString(), waitFor(() -> eventsA.contains("4207 MCU1.term02 400")));
        assertEquals(0, a.modeHWorksConf().join("term02"));
    }
}
