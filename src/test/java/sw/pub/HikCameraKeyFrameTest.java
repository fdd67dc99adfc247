package sw.pub;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key frame that the SDK asks of a network camera after its login goes to the camera's channel. */
@RunWith(RobolectricTestRunner.class)
public class HikCameraKeyFrameTest {
    @Test
    public void aKeyFrameIsAskedOfTheChannel() throws Exception {
        try (ServerSocket camera = new ServerSocket(0)) {
            String[] line = new String[1];
            Thread answer = new Thread(() -> {
                try (Socket s = camera.accept()) {
                    line[0] = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.start();
            SwCGIHikIPC ipc = new SwCGIHikIPC();
            ipc.SetHost("127.0.0.1", camera.getLocalPort(), "admin", "12345");
            ipc.insertKeyFrame(2);
            answer.join(5000);
            assertEquals("PUT /Streaming/channels/2/requestKeyFrame HTTP/1.1", line[0]);
        }
    }
}
