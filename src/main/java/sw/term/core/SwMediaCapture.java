/*
 * Turns a device number into a capture object. Audio always becomes a new AudioCapture, and video
 * numbers are routed to a local camera, a USB or GB28181 capture, or an ONVIF network capture.
 * Callers request permissions themselves.
 */
package sw.term.core;

import android.hardware.Camera;

/*
	媒体采集统一入口
	采集设备让不同采集类型统一起来,按标识来操作采集设备
	与采集设备相关的接口, 比如ActivityCompat.requestPermissions 由使用者自己调用
 */
public class SwMediaCapture {
	public static final String version = "1.0.0.30";
	/*
		打开音频采集
	*/
	public static IAudioCapture openAudioCapture(int micIndex, int sampleRate, int bitsPerSample, int channelCount, IAudioCapture.IAudioCaptureCallback cb) {
		return new AudioCapture(micIndex, sampleRate, bitsPerSample, channelCount, cb);
	}
	
	public static int getNumberOfCameras() {
		return android.hardware.Camera.getNumberOfCameras();
	}
	
	public static void getCameraInfo(int cameraId, android.hardware.Camera.CameraInfo cameraInfo) {
		// An out-of-range id leaves cameraInfo as it was passed in, and no error is reported.
		int numberCams = android.hardware.Camera.getNumberOfCameras();
		if (cameraId >= 0 && cameraId < numberCams) {
			android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
		}
	}
	
	/*
	*    conn 对应的值，
	*    本地：0 ~ 相机数-1，
	*    usb：4,5,
	*    onvif：6,7,
	*    gb28181：8
	*    其他返回 null
	*/
	public static IVideoCapture openVideoCapture(int conn, IVideoCapture.IVideoCaptureCallback videoCallback) {
		int numberCams = android.hardware.Camera.getNumberOfCameras();
		// Local cameras are checked first, so on a device with 6 cameras, conn 4 and 5 open
		// CameraCapture rather than the USB path.
		if (conn >= 0 && conn < numberCams) {
			return new CameraCapture(conn, videoCallback);
		} else if (conn == 4 || conn == 5 || conn == 8)//usb,gb28181
		{
			return new VideoCaptureUsb(conn, videoCallback);
		} else if (conn == 6 || conn == 7)//onvif
		{
			return new VideoCaptureNet(conn, videoCallback);
		}
		
		return null;
	}
}
