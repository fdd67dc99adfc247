package sw.vc3term.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import sw.term.core.IVideoCapture;
import sw.term.core.SwMediaCapture;

/** Each of the SDK's camera settings reaches the camera property it names. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    @Test
    public void eachCameraSettingSetsItsOwnProperty() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        IVideoCapture capture = SwMediaCapture.openVideoCapture(0, null); // the device's camera
        assertTrue(capture.init());
        MediaGraphSend engine = new MediaGraphSend();
        ReflectionHelpers.setField(engine, "camera", capture);
        SdkConfig config = new SdkConfig(RuntimeEnvironment.getApplication(), null, null, engine, null);

        config.setCameraZoom(0, 3);
        config.setCameraFocusMode(0, Camera.Parameters.FOCUS_MODE_MACRO);
        config.setCameraWhiteBalance(0, Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
        config.setCameraColorEffect(0, Camera.Parameters.EFFECT_MONO);

        Camera.Parameters params = Camera.open(0).getParameters();
        assertEquals(3, params.getZoom());
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, params.getFocusMode());
        assertEquals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT, params.getWhiteBalance());
        assertEquals(Camera.Parameters.EFFECT_MONO, params.getColorEffect());
    }
}
