/*
 * Wraps the legacy android.hardware.Camera API: it opens one camera by id, shows its preview on a
 * SurfaceView and passes each preview frame to an IVideoCaptureCallback, after an optional
 * in-place vertical flip or native chroma flip. init() must succeed before start(). start()
 * attaches to the surface holder, and preview begins only once the surface is valid, so
 * surfaceCreated and surfaceDestroyed also start and stop it. Frames arrive in onPreviewFrame on
 * the camera's callback thread, which returns each buffer to the camera queue afterwards. The
 * instance lock guards camera, holder and preview state, while the static buffer pool and buffer
 * mode are shared by every instance under bufferLock.
 */
package sw.term.core;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import sw.pub.LogFile;
import sw.pub.NetNative;
import sw.pub.PubCfg;

class CameraCapture implements Camera.PreviewCallback, SurfaceHolder.Callback, IVideoCapture
{
    private final static String TAG = "VideoCapture";

    /**
     * Static, so a change through setProp(USEBACKBUF) affects every instance. Mode 0 uses
     * setPreviewCallback, where the camera supplies each frame array. Any other value uses
     * setPreviewCallbackWithBuffer with the pool below.
     */
    private static int bufferMode = 1;  // 0 none, 1 byte buffer, 2 direct buffer
    /**
     * Several buffers are queued so the camera can fill one while onPreviewFrame still holds
     * another.
     */
    private final static int BUFFER_COUNT = 4;
    private static Object bufferLock = new Object();
    private static byte[][] byteBuffers = null;
    private static ByteBuffer[] directBuffers = null;
    /**
     * Byte length of the buffers now in the pool, shared by both pool kinds; a different computed
     * length causes reallocation.
     */
    private static int bufferSize = 0;

    private int cameraId = -1;
    private Camera camera = null;
    private Object lock = new Object();
    /**
     * True from camera.startPreview until stopPreview or takePicture; onPreviewFrame forwards
     * frames only while it is set, and startPreview does nothing while it is set.
     */
    private boolean previewing = false;
    private SurfaceHolder holder = null;
    private IVideoCaptureCallback callback = null;
    /**
     * Volatile because the camera callback thread writes it and stopPreview polls it while holding
     * the lock.
     */
    private volatile boolean inFrame = false;
    private boolean flipVertical = false;
    private boolean flipUV = false;
    /**
     * Only a default: startPreview overwrites format and size with the values the camera reports,
     * and the buffer length and flip code are computed from them.
     */
    private int previewFormat = ImageFormat.NV21;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private int fps = 30;
    /**
     * True while the pool is queued on the camera; cleared by init and stopPreview so the next
     * startPreview queues it once again.
     */
    private boolean buffersAdded = false;
    private boolean supportsAutoFocus = false;
    /**
     * Scratch row for flipVertical, reused across frames and only ever grown.
     */
    private byte[] rowBuffer = null;
    private int rowBufferLength = 0;
    private int rotation = 0;
    private int frameCount = 0;



    /**
     * Only stores the id and callback; the camera is not opened until init().
     */
    public CameraCapture(int id, IVideoCaptureCallback callback)
    {
        synchronized (lock) {
            this.cameraId = id;
            this.callback = callback;
        }
    }





//    #######################################################
//    ####################################  IVideoCapture


    @Override
    public boolean init() {
        // Each call resets the per-open flags before probing focus modes. A cameraId of -1 skips
        // opening, and the result is false unless camera is set.
        synchronized (lock) {
            if (cameraId != -1) {
                try {
                    // Camera.open throws a RuntimeException when the camera is absent or busy; the
                    // catch logs it and the return below reports whether a camera is held.
                    camera = Camera.open(cameraId);
                    inFrame = false;
                    buffersAdded = false;
                    supportsAutoFocus = false;

                    // The match against "auto" is case-insensitive; supportsAutoFocus later gates
                    // autoFocus() and the FOCUS_AREAS property.
                    List<String> focusModes = camera.getParameters().getSupportedFocusModes();
                    if (focusModes != null) {
                        int size = focusModes.size();
                        for (int i=0; i<size; i++) {
                            String s = focusModes.get(i);
                            if (s != null && s.compareToIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO) == 0) {
                                supportsAutoFocus = true;
                                break;
                            }
                        }
                    }
                    LogFile.i(TAG, "camera["+cameraId+"] bSupportFocus="+supportsAutoFocus);

                } catch (RuntimeException e) {
                    LogFile.e(TAG, "open camera exception|"+e.toString());
                }
            }

            return camera != null;
        }
    }

    /**
     * The holder is fetched outside the lock. The call fails without touching any state unless
     * init() succeeded and a SurfaceView was given.
     */
    @SuppressLint("InlinedApi")
    @Override
    public boolean start(SurfaceView surfaceView, int width, int height, int reserved) {

        SurfaceHolder holder = null;
        if (surfaceView != null) {
            holder = surfaceView.getHolder();
        }

        synchronized (lock) {
            if (camera != null && holder != null) {
                this.holder = holder;
                this.previewWidth = width;
                this.previewHeight = height;

                // Registering first lets surfaceCreated start the preview later when the surface
                // is not yet valid; in that case startPreview below returns early but start still
                // reports true.
                this.holder.addCallback(this);
                // Push buffers are required for camera preview on old Android releases; newer ones
                // set this type automatically.
                this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                startPreview();

                return true;
            }
        }
        return false;
    }

    @Override
    public void stop() {
        // Detaches from the surface and stops preview but keeps the camera open, so start() can be
        // called again without init().
        synchronized (lock) {
            if (holder != null) {
                holder.removeCallback(this);
                holder = null;
            }
            stopPreview();
        }
    }

    @Override
    public boolean takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {

        synchronized (lock) {
            // Allowed only while previewing. The flag is cleared because the camera stops its
            // preview to take a picture, and restartPreview() must then be called to resume
            // frames.
            if (previewing){
                previewing = false;
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                return true;
            }
        }

        return false;
    }

    /**
     * Works after takePicture because previewing is false by then; does nothing while preview is
     * running or the surface is invalid.
     */
    @Override
    public void restartPreview() {
        synchronized (lock) {
            startPreview();
        }
    }

    @Override
    public void insetKeyFrame() {
    }

    @Override
    public void release() {
        // Releases the camera without touching preview or holder state; init() must run again
        // before this instance can capture.
        synchronized (lock) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }




    @Override
    public void setProp(int pid, Object value)
    {
        // Ignored when no camera is open. Each case reads the parameters, changes one value and
        // writes them back. A wrong value type or a value the camera rejects throws, and the catch
        // logs it and drops the change.
        synchronized (lock) {
            if (camera != null) {
                try {
                    switch (pid) {
                        case PROPKEY.SIZE: { // preview size
                            // Expects int[]{width, height}. The next startPreview sets the preview
                            // size again from the size given to start(), whenever that size is
                            // non-zero.
                            int[] val = (int[]) value;
                            Camera.Parameters params = camera.getParameters();
                            params.setPreviewSize(val[0], val[1]);
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.FPS: { // fps
                            Integer val = (Integer) value;
                            Camera.Parameters params = camera.getParameters();
                            // The range is in thousandths of a frame per second, so 15 becomes
                            // [15000, 15000]. The cached fps is what getProp(FPS) returns.
                            // configureParameters replaces the range with the widest one on the
                            // next startPreview.
                            params.setPreviewFpsRange(val * 1000, val * 1000);
                            camera.setParameters(params);
                            fps = val;
                            break;
                        }
                        case PROPKEY.PREVIEW_FORMAT: { // preview format
                            Integer val = (Integer) value;
                            Camera.Parameters params = camera.getParameters();
                            // previewFormat is refreshed from the camera only on the next
                            // startPreview, so frame sizing and flipping use the old format until
                            // then.
                            params.setPreviewFormat(val.intValue());
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.ZOOM: { // zoom
                            Integer level = (Integer) value;
                            Camera.Parameters params = camera.getParameters();
                            params.setZoom(level);
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.FOCUS_MODE: { // focus mode
                            String val = (String) value;
                            Camera.Parameters params = camera.getParameters();
                            params.setFocusMode(val);
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.WHITE_BALANCE: { // white balance
                            String val = (String) value;
                            Camera.Parameters params = camera.getParameters();
                            params.setWhiteBalance(val);
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.COLOR_EFFECT: { // color effect
                            String val = (String) value;
                            Camera.Parameters params = camera.getParameters();
                            params.setColorEffect(val);
                            camera.setParameters(params);
                            break;
                        }
                        case PROPKEY.FOCUS_AREAS: { // focus and metering areas
                            // Applied only when auto focus was found in init(); the same area list
                            // serves for both focus and metering.
                            if (supportsAutoFocus) {
                                Camera.Parameters params = camera.getParameters();
                                List<Camera.Area> areas = (List<Camera.Area>) value;
                                params.setFocusAreas(areas);
                                params.setMeteringAreas(areas);
                                camera.setParameters(params);
                            }
                            break;
                        }
                        case PROPKEY.FLIP: { // vertical flip
                            // Any non-zero int enables it; the flip happens per frame in
                            // onPreviewFrame.
                            int val = (int) value;
                            flipVertical = val != 0;
                            break;
                        }
                        case PROPKEY.FLIP_UV: { // UV flip
                            int val = (int) value;
                            flipUV = val != 0;
                            break;
                        }
                        case PROPKEY.DISPLAY_ORIENTATION: { // display orientation
                            Integer val = (Integer) value;
                            // Rotates only the on-screen preview; the frame bytes given to the
                            // callback keep the sensor orientation.
                            camera.setDisplayOrientation(val);
                            break;
                        }
                        case 13: { // rotation
                            rotation = (Integer) value;
                            break;
                        }
                        case PROPKEY.USEBACKBUF: { // buffer mode
                            // Zeroing bufferSize forces the next buffer setup to allocate a new
                            // pool. The mode takes effect at the next startPreview, since that
                            // chooses the callback style.
                            CameraCapture.bufferMode = (Integer) value;
                            CameraCapture.bufferSize = 0;
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogFile.e(TAG, "setProp exception|" + e.toString());
                }
            }
        }
    }

    @Override
    public Object getProp(int pid)
    {
        // Returns null when no camera is open or pid matches no case; FPS comes from the cached
        // setProp value, not from the camera.
        synchronized (lock) {
            if (camera != null) {

                Camera.Parameters parameters = camera.getParameters();
                switch (pid) {
                    case PROPKEY.PREVIEW_FORMAT:
                        return parameters.getPreviewFormat();
                    case PROPKEY.FPS:
                        return fps;
                    case PROPKEY.FOCUS_AREAS:
                        return parameters.getFocusAreas();
                    case PROPKEY.SIZE:
                        Camera.Size size = parameters.getPreviewSize();
                        return new int[]{size.width, size.height};
                    case PROPKEY.CAMERA:
                        // Hands out the live Camera object itself.
                        return camera;
                    case PROPKEY.ZOOM:
                        return parameters.getZoom();
                    case PROPKEY.FOCUS_MODE:
                        return parameters.getFocusMode();
                    case PROPKEY.WHITE_BALANCE:
                        return parameters.getWhiteBalance();
                    case PROPKEY.COLOR_EFFECT:
                        return parameters.getColorEffect();
                    case PROPKEY.FLIP:
                        return flipVertical ? 1 : 0;
                    case PROPKEY.FLIP_UV:
                        return flipUV ? 1 : 0;
                }
            }
        }

        return null;
    }

    @Override
    public List<Camera.Size> getSupportedVideoSize()
    {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Android returns null here when the camera has no separate video sizes and uses its
            // preview sizes for video.
            return parameters.getSupportedVideoSizes();
        }
        else {
            return null;
        }
    }

    @Override
    public List<Integer> getSupportedVideoFps()
    {
        if (camera != null) {

            List<Integer> fpsList = new LinkedList<Integer>();

            Camera.Parameters parameters = camera.getParameters();
            List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();
            for(int[] fpsRange : fpsRangeList){
                // Each supported range becomes its midpoint in whole frames per second: [15000,
                // 30000] gives 45000 / 2 / 1000 = 22, with integer division dropping the fraction.
                fpsList.add((fpsRange[0]+fpsRange[1])/2/1000);
            }

            return fpsList;
        }
        else {
            return null;
        }
    }

    @Override
    public List<String> getSupportedWhiteBalance()
    {
        if (camera != null) {
            // Copies into a new list, so callers get an empty list when the camera reports none
            // and null only when no camera is open.
            List<String> list = new LinkedList<String>();
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedList = parameters.getSupportedWhiteBalance();
            if (supportedList != null) {
                for(String whiteBalance : supportedList){
                    list.add(whiteBalance);
                }
            }

            return list;
        }
        else {
            return null;
        }
    }

    @Override
    public List<String> getSupportedColorEffects()
    {
        if (camera != null) {
            List<String> list = new LinkedList<String>();
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedList = parameters.getSupportedColorEffects();
            if (supportedList != null) {
                for(String colorEffect : supportedList){
                    list.add(colorEffect);
                }
            }

            return list;
        }
        else {
            return null;
        }
    }

    @Override
    public int getMaxZoom()
    {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getMaxZoom();
        }
        else {
            // 0 also stands for no zoom support when the camera is not open.
            return 0;
        }
    }

    @Override
    public int getCameraId()
    {
        return cameraId;
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback afCallback)
    {
        // Silently does nothing without auto focus, so afCallback is then never called.
        if(camera != null && supportsAutoFocus){
            camera.autoFocus(afCallback);
        }
    }

    private void setupBuffers()
    {
        // Mode 0 queues no buffers; startPreview reaches this only for non-zero modes.
        if (CameraCapture.bufferMode == 1) {
            addByteCallbackBuffers();
        }
        else if (CameraCapture.bufferMode == 2) {
            addDirectCallbackBuffers();
        }
    }

    /**
     * Computes the frame length for the current format and size, replaces the static pool when
     * that length changed, then queues every pool array on the camera.
     */
    private void addByteCallbackBuffers() 
    {
        if (camera == null) return;
        synchronized (CameraCapture.bufferLock) {
            int length = 0;

            // YV12 luma and chroma rows are padded to 16-byte strides
            if (previewFormat == ImageFormat.YV12) {
                // Luma rows round up to 16 bytes and chroma rows to 16 bytes of half width, and
                // the two chroma planes of height/2 rows add up to chromaStride * height. For
                // 176x144: w = 176, chromaStride = 96, length = 25344 + 13824 = 39168.
                int w = (((previewWidth + 15) / 16) * 16);
                int chromaStride = (((previewWidth / 2 + 15) / 16) * 16);
                length = (w * previewHeight) + chromaStride * previewHeight;
            }
            else {
                int bits_per_pixel = ImageFormat.getBitsPerPixel(previewFormat);
                // NV21 has 12 bits per pixel, so 640x480 gives 460800 bytes. getBitsPerPixel
                // returns -1 for unknown formats, which makes length negative so the pool is left
                // as it was.
                length = previewWidth * previewHeight * bits_per_pixel / 8;
            }
            
            // The pool is replaced only when it is missing or its length differs, so restarting at
            // the same size reuses the arrays.
            if(length > 0 && (CameraCapture.byteBuffers == null || CameraCapture.bufferSize != length)) {
                if(CameraCapture.byteBuffers != null) {
                    CameraCapture.byteBuffers = null;
                    // Dropping the old pool and requesting collection lets those arrays be freed
                    // before BUFFER_COUNT new frames are allocated.
                    System.gc();
                }
                CameraCapture.bufferSize = length;
                CameraCapture.byteBuffers = new byte[CameraCapture.BUFFER_COUNT][];
                for(int i = 0; i < CameraCapture.byteBuffers.length; i++) {
                    CameraCapture.byteBuffers[i] = new byte[length];
                }
            }
            
            if(CameraCapture.byteBuffers != null) {
                // The camera fills queued arrays in order and passes each one to onPreviewFrame,
                // which queues it again.
                for(int i = 0; i < CameraCapture.byteBuffers.length; i++) {
                    if(CameraCapture.byteBuffers[i] != null) {
                        camera.addCallbackBuffer(CameraCapture.byteBuffers[i]);
                    }
                }
            }
        }
    }
    
    /**
     * Same flow as addByteCallbackBuffers, but the pool holds direct ByteBuffers of the computed
     * length, and their backing arrays are what gets queued.
     */
    private void addDirectCallbackBuffers() 
    {
        if (camera == null) return;
        
        synchronized (CameraCapture.bufferLock) {
            int length = 0;

            // See addByteCallbackBuffers for the YV12 size
            if (previewFormat == ImageFormat.YV12) {
                int w = (((previewWidth + 15) / 16) * 16);
                int chromaStride = (((previewWidth / 2 + 15) / 16) * 16);
                length = (w * previewHeight) + chromaStride * previewHeight;
            }
            else {
                int bits_per_pixel = ImageFormat.getBitsPerPixel(previewFormat);
                length = previewWidth * previewHeight * bits_per_pixel / 8;
                length = previewWidth * previewHeight * 3;
            }
            
            // Same reallocation rule as the byte pool, sharing bufferSize with it.
            if(length > 0 && (CameraCapture.directBuffers == null || CameraCapture.bufferSize != length)) {
                if(CameraCapture.directBuffers != null) {
                    CameraCapture.directBuffers = null;
                    System.gc();
                }
                CameraCapture.bufferSize = length;
                CameraCapture.directBuffers = new ByteBuffer[CameraCapture.BUFFER_COUNT];
                for(int i = 0; i < CameraCapture.directBuffers.length; i++) {
                    CameraCapture.directBuffers[i] = ByteBuffer.allocateDirect(length); 
                }
            }
            

            if(CameraCapture.directBuffers != null) {


                for(int i=0; i<CameraCapture.directBuffers.length; i++) {
                    if(CameraCapture.directBuffers[i] != null) {
                        camera.addCallbackBuffer(CameraCapture.directBuffers[i].array());
                    }
                }
            }
        }
    }

    /**
     * Builds one parameter set: the preview size, the fps range with the highest maximum, the
     * largest picture size found and the recording hint. It then applies them in a single
     * setParameters call.
     */
    private void configureParameters()
    {
        Camera.Parameters parameters = camera.getParameters();

        // When size checking is enabled, an unsupported requested size is replaced by the camera's
        // preferred video preview size. If that is missing or also unsupported, the size is zeroed
        // so the camera keeps its current preview size.
        if(PubCfg.bCameraCheckPreviewSize == true){
            boolean bPreview = isPreviewSizeSupported(previewWidth, previewHeight, parameters);
            if(!bPreview){

                // Android returns null here when the camera has no separate video sizes.
                Camera.Size prefSizeForVideo = camera.getParameters().getPreferredPreviewSizeForVideo();
                if(prefSizeForVideo != null){

                    previewWidth = prefSizeForVideo.width;
                    previewHeight = prefSizeForVideo.height;

                    bPreview = isPreviewSizeSupported(previewWidth, previewHeight, parameters);
                }
            }

            if(!bPreview){
                previewWidth = 0;
                previewHeight = 0;
            }
        }

        if (previewWidth > 0 && previewHeight > 0) {
            parameters.setPreviewSize(previewWidth, previewHeight);
        }

        // Keeps the first two-element range with the highest maximum. From [15000,15000],
        // [7000,30000], [30000,30000] it picks [7000,30000], because the later 30000 is not
        // greater.
        List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();
        if(fpsRangeList != null && fpsRangeList.size() > 0){
            int range[] = new int[2];
            for(int[] fpsRange : fpsRangeList){

                if (fpsRange.length == 2){
                    LogFile.i(TAG, "PreviewFpsRange["+fpsRange[0]+", "+fpsRange[1]+"]");
                    if(fpsRange[1] > range[1]){
                        range[0] = fpsRange[0];
                        range[1] = fpsRange[1];
                    }
                }
            }

            // A maximum still at 0 means no two-element range was listed, so the camera's range is
            // left unchanged.
            if(range[1] != 0){
                parameters.setPreviewFpsRange(range[0], range[1]);
            }
        }


        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        if(pictureSizeList != null && pictureSizeList.size() > 0){

            int maxWidth = 0;
            int maxHeight = 0;

            // A size is taken only if both sides are at least the current best, so the result
            // depends on list order. With 1920x1080 listed before 1600x1200, the second is skipped
            // because its width is smaller.
            for(Camera.Size size : pictureSizeList){
                if(size.width >= maxWidth && size.height >= maxHeight){
                    maxWidth = size.width;
                    maxHeight = size.height;
                }
            }

            if(maxWidth > 0 && maxHeight > 0){
                parameters.setPictureSize(maxWidth, maxHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
            }
        }


        // Tells the camera the preview feeds video recording.
        parameters.setRecordingHint(true);
        camera.setParameters(parameters);
    }

    /**
     * Every caller holds the instance lock. Preview starts at most once until stopPreview or
     * takePicture clears previewing.
     */
    private void startPreview()
    {
        // Check if holder is valid or not
        Surface holderSurface = null;
        if (holder != null) {
            holderSurface = holder.getSurface();
        }

        // Check if camera is null, preview is started or surface is ready
        if (camera == null || previewing || holderSurface == null || !holderSurface.isValid()) {
            return;
        }

        // Configure preview format &  Start preview
        try {
            configureParameters();
            camera.setPreviewDisplay(holder);
            // Buffered callbacks deliver frames only while queued buffers remain, so non-zero
            // modes depend on setupBuffers below and on onPreviewFrame queuing each buffer again.
            if (CameraCapture.bufferMode != 0) {
                camera.setPreviewCallbackWithBuffer(this);
            } else {
                camera.setPreviewCallback(this);
            }
            camera.startPreview();
            previewing = true;

            // set preview info
            Camera.Parameters parameters = camera.getParameters();
            // The camera may have kept a different size than was asked for, so the real size and
            // format are read back. The buffers are sized from these values, so this must come
            // before setupBuffers.
            previewWidth = parameters.getPreviewSize().width;
            previewHeight = parameters.getPreviewSize().height;
            previewFormat = parameters.getPreviewFormat();

            // Buffers are handed to the camera once per init() and again after stopPreview clears
            // them; later frames return them
            // through onPreviewFrame, so adding them again on every restart would queue
            // duplicates.
            if (CameraCapture.bufferMode != 0 && !buffersAdded) {
                setupBuffers();
                buffersAdded = true;
            }


            LogFile.i(TAG, "preview start");

        } catch (Exception e) {
            LogFile.e(TAG, "start perview exception|"+e.toString());
        }
    }

    /**
     * Callers hold the instance lock. Clearing previewing first makes new frames skip the
     * callback, and the loop below then waits for a frame already in progress.
     */
    private void stopPreview()
    {
        if (camera != null && previewing) {
            previewing = false;

            // Wait for frame be finished
            while (inFrame) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Clearing the callback also ends buffered callbacks and drops the queued buffers, so
            // buffersAdded is reset and the next start queues the buffers again.
            camera.setPreviewCallback(null);
            buffersAdded = false;
            camera.stopPreview();

            LogFile.i(TAG, "preview stop");
        }
    }

    /**
     * The chroma flip is done in native code, which gets 1 for NV21 and 2 for any other format
     * along with the preview size.
     */
    private void flipUV(byte[] frameData)
    {
        NetNative.flipuv(frameData,
                previewFormat==ImageFormat.NV21?1:2,
                previewWidth, previewHeight,0,0);
    }

    /**
     * Flips the frame upside down in place, one row swap at a time through rowBuffer; any format
     * other than NV21 or YV12 is left as it is.
     */
    private void flipVertical(byte[] frameData)
    {
        if (previewFormat != ImageFormat.NV21 && previewFormat != ImageFormat.YV12)
        {
            return;
        }

        // NV21 luma rows are exactly width bytes; YV12 luma rows use the 16-byte stride from
        // addByteCallbackBuffers.
        int lineBytes = previewWidth;
        if (previewFormat == ImageFormat.YV12) {
            lineBytes = (((previewWidth + 15) / 16) * 16);
        }
        // The luma row length is never smaller than either chroma stride, so this one buffer also
        // fits the chroma row swaps.
        if (rowBuffer == null || rowBufferLength < lineBytes) {
            rowBuffer = new byte[lineBytes];
            rowBufferLength = lineBytes;
        }

        /*
         *
         *          00 01 02 03          60 61 62 63
         *          10 11 12 13          50 51 52 53
         *          20 21 22 23  -->     40 41 42 43
         *          30 31 32 33          30 31 32 33
         *          40 41 42 43          20 21 22 23
         *          50 51 52 53          10 11 12 13
         *          60 61 62 63          00 01 02 03
         */

        int height = previewHeight;
        // Row i swaps with row height-1-i. With 7 rows, pairs 0/6, 1/5 and 2/4 swap and row 3
        // stays, as in the diagram.
        for (int i=0; i<height/2; i++)
        {
            int a = i*lineBytes;
            int b = (height-1-i)*lineBytes;
            System.arraycopy(frameData, a, rowBuffer, 0, lineBytes);
            System.arraycopy(frameData, b, frameData, a, lineBytes);
            System.arraycopy(rowBuffer, 0, frameData, b, lineBytes);
        }

        // YV12 stores the V plane and then the U plane after luma, each height/2 rows of stride
        // bytes, and each plane is flipped on its own.
        if (previewFormat == ImageFormat.YV12)
        {
            int stride = (((previewWidth / 2 + 15) / 16) * 16);
            int h = previewHeight/2;
            int offset = lineBytes * previewHeight;
            for (int i=0; i<h/2; i++)
            {
                int a = i*stride+offset;
                int b = (h-1-i)*stride+offset;
                System.arraycopy(frameData, a, rowBuffer, 0, stride);
                System.arraycopy(frameData, b, frameData, a, stride);
                System.arraycopy(rowBuffer, 0, frameData, b, stride);
            }

            // Moves past the first chroma plane to the second.
            offset += stride*h;
            h = previewHeight/2;
            for (int i=0; i<h/2; i++)
            {
                int a = i*stride+offset;
                int b = (h-1-i)*stride+offset;
                System.arraycopy(frameData, a, rowBuffer, 0, stride);
                System.arraycopy(frameData, b, frameData, a, stride);
                System.arraycopy(rowBuffer, 0, frameData, b, stride);
            }
        }
        else if (previewFormat == ImageFormat.NV21)
        {
            // NV21
            //  YYYYY
            //  YYYYY
            //  VUVU
            //  VUVU
            int stride = previewWidth;
            // NV21 has one interleaved VU plane of height/2 rows of width bytes. For 640x480 it
            // starts at 307200, and its 240 rows form 120 swapped pairs.
            int h = previewHeight;
            int offset = stride * previewHeight;
            h /= 2;
            for (int i=0; i<h/2; i++)
            {
                int a = i*stride+offset;
                int b = (h-1-i)*stride+offset;
                System.arraycopy(frameData, a, rowBuffer, 0, stride);
                System.arraycopy(frameData, b, frameData, a, stride);
                System.arraycopy(rowBuffer, 0, frameData, b, stride);
            }
        }
    }

    /**
     * Whether the width and height is supported by the camera
     */
    private boolean isPreviewSizeSupported(int width, int height, Camera.Parameters parameters)
    {
        // Only an exact width and height match counts as supported.
        boolean bPreview = false;
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        for(Camera.Size size : sizeList){
            if(size.width == width && size.height == height){
                bPreview = true;
                break;
            }
        }
        return bPreview;
    }


//    #######################################################
//    ###################  SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Starts preview once the surface exists; start() may have been called before this.
        LogFile.i(TAG, "surfaceCreated");
        synchronized (lock) {
            startPreview();
        }
    }

    /**
     * Size changes don't restart preview, and the frame size stays as read in startPreview.
     */
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Preview must stop before the surface it draws on goes away.
        LogFile.i(TAG, "surfaceDestroyed");
        synchronized (lock) {
            stopPreview();
        }
    }


//    #######################################################
//    ###################  Camera.PreviewCallback

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the camera callback thread without the instance lock; inFrame lets stopPreview
        // wait until the frame is done.
        inFrame = true;

        if (this.previewing) {
            if (callback != null && data != null && camera != null) {
                // Fills in the preview details if they are still unset; format 0 is
                // ImageFormat.UNKNOWN.
                if (previewWidth == 0 || previewHeight == 0 || previewFormat == 0) {
                    // set preview info
                    Camera.Parameters parameters = camera.getParameters();
                    previewWidth = parameters.getPreviewSize().width;
                    previewHeight = parameters.getPreviewSize().height;
                    previewFormat = parameters.getPreviewFormat();
                }


                // Both flips change data in place, the vertical one first, so the callback
                // receives the changed array.
                if (flipVertical) {
                    flipVertical(data);
                }
                if (flipUV) {
                    flipUV(data);
                }

                frameCount++;
                // In buffered modes this same array goes back to the camera as soon as the
                // callback returns, so the callback must copy any bytes it keeps.
                callback.onVideoCapData(data, previewWidth,  previewHeight, this);
            }
        }

        // The buffer is queued again even when the frame was not forwarded; otherwise the pool
        // drains and buffered callbacks stop.
        if (CameraCapture.bufferMode != 0 && data != null && camera != null) {
            camera.addCallbackBuffer(data);
        }

        inFrame = false;
    }

}
