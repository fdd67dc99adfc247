package sw.term.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.view.SurfaceView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The USB cameras as MediaGraphSend opens them through SwMediaCapture (device 7: the
 * Mxuvc camera through VideoCaptureNet, NetCap and MxuvcCap; device 4: the OTG webcam through
 * VideoCaptureUsb), against the device stand-ins in stubs/jni.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraJobsTest {
    static class Frames implements IVideoCapture.IVideoCaptureCallback {
        final AtomicInteger count = new AtomicInteger();
        volatile byte[] data;
        volatile int[] args;

        public void onVideoCapData(byte[] data, int width, int height, IVideoCapture src) {
            this.data = data.clone();
            args = new int[] {data.length, width, height};
            count.incrementAndGet();
        }

        public void onVideoNetCapData(byte[] data, int offset, int len, int width, int height, int codec,
                                      int seq, int timestamp, int flags, IVideoCapture src) {
            this.data = java.util.Arrays.copyOfRange(data, offset, offset + len);
            args = new int[] {len, width, height, codec};
            count.incrementAndGet();
        }
    }

    private static boolean waitFor(BooleanSupplier c) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        return c.getAsBoolean();
    }

    private static void assertStopped(AtomicInteger count) throws InterruptedException {
        Thread.sleep(200);
        int n = count.get();
        Thread.sleep(300);
        assertEquals(n, count.get());
    }

    @Test
    public void usbCamerasDeliverFramesUntilStopped() throws Exception {
        // Mxuvc: H.264 access units (SPS first) of the requested size, codec 3
        Frames mx = new Frames();
        VideoCaptureNet net = (VideoCaptureNet) SwMediaCapture.openVideoCapture(7, mx);
        net.setServerParam(NetCap.DEV_TYPE_MEIXIN, "usb", "", "", "", 0);
        net.setVideoStreamParam(0, 0, 25, 512);
        assertTrue(net.init());
        assertTrue(net.start(null, 640, 480, 25));
        assertTrue(waitFor(() -> mx.count.get() >= 3 && mx.args[1] == 640));
        assertEquals(480, mx.args[2]);
        assertEquals(3, mx.args[3]);
        assertEquals(0x67, mx.data[4]);
        net.stop();
        net.release();
        assertStopped(mx.count);

        // OTG webcam: NV21 frames of 640x480 with colour-bar luma
        Frames otg = new Frames();
        IVideoCapture usb = SwMediaCapture.openVideoCapture(4, otg);
        assertTrue(usb.init());
        usb.setProp(3, ImageFormat.NV21);
        assertTrue(usb.start(new SurfaceView(RuntimeEnvironment.getApplication()), 640, 480, 25));
        assertTrue(waitFor(() -> otg.count.get() >= 3));
        assertEquals(640 * 480 * 3 / 2, otg.args[0]);
        assertTrue(java.util.Arrays.asList(180, 162, 131, 112, 84, 65, 35, 16).contains(otg.data[0] & 0xff));
        usb.stop();
        assertStopped(otg.count);
    }
}
