package com.alromex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alromex.bean.LogBean;
import com.alromex.util.LoadConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubs.logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUploadTest {

    private LogServer server;

    @Before
    public void start() throws Exception {
        server = new LogServer(LogServer.clientConfig());
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registersTheDeviceThenUploadsItsLogs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpUpload upload = new HttpUpload();
        upload.initServerInfo(context);
        upload.send(new LogBean("net", "first line", "Foo.java", "run", 12));
        upload.send(new LogBean("net", "second line", "Foo.java", "run", 13));
        upload.send(new LogBean("net", "网络已连接 ok", "Foo.java", "run", 14));

        long end = System.currentTimeMillis() + 10000;
        while (server.logs.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(upload.isRegist());
        assertEquals(1, server.devices.size());
        String session = server.devices.keySet().iterator().next();
        assertEquals("1.0", server.devices.get(session).get("version"));
        assertEquals("CommandLink", server.devices.get(session).get("displayName"));
        assertEquals(3, server.logs.size());
        assertTrue(server.logs.get(0).startsWith(session + "|"));
        assertTrue(server.logs.get(0).endsWith("|net|first line"));
        assertTrue(server.logs.get(1).endsWith("|net|second line"));
        // The stand-in hands back the decoded bytes as ISO-8859-1; Chinese text arrives as its UTF-8 bytes.
        String chinese = new String(server.logs.get(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        assertTrue(chinese, chinese.endsWith("|net|网络已连接 ok"));

        // a config change registers again; the one upload loop goes on with the new session
        upload.configChange(LoadConfig.getInstance().getConfig());
        while (server.devices.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("UpLoad$UpLoadLogThread")) loops++;
            }
        }
        assertEquals(1, loops);
        upload.send(new LogBean("net", "after the change", "Foo.java", "run", 15));
        while (server.logs.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(4, server.logs.size());
        assertTrue(server.logs.get(3).endsWith("|net|after the change"));
    }
}
