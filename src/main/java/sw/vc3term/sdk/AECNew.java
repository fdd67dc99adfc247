/*
 * Runs software echo cancellation on 16-bit little-endian PCM through one shared Apm instance, in
 * 10 ms frames of 160 samples at 16 kHz. init creates and configures the processor. farend_audio
 * feeds played-back audio in as the reference, resampling 8 kHz or 32 kHz input to 16 kHz first.
 * nearend_audio runs microphone frames through the processor and writes the result back into the
 * caller's buffer. Every processing call holds lock and rechecks apm, so release can close the
 * processor while other threads are inside the frame loops.
 */
package sw.vc3term.sdk;

import com.sinowave.ddp.Apm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import sw.pub.LogFile;

/**
 * 回声消除类-新
 */
public class AECNew {

    private static final String TAG = "AECNew";

    /**
     * Guards apm so that release cannot close it between a frame loop's null check and its
     * processing call.
     */
    private static Object lock = new Object();

    // 上次音频播放16kPCM渲染缓冲
    private static short[] renderBuffer = null;

    // 麦克风采集帧缓冲
    private static short[] captureBuffer = null;

    // 重采样到16k的PCM数据缓冲
    private static ByteBuffer resampleBuffer = null;

    private static Apm apm = null;

    private static int sampleRate = 16000;

    /**
     * Every buffer and loop below is sized in these frames, and input shorter than a whole frame
     * is not processed.
     */
    private static int frameSize = 160;			//10ms Android DDP支持的采样帧

    private static int renderRate = 0;		    //抓包到的音频PCM采样率
    private static int captureRate = 0;			//麦克风采集到的音频PCM采样率

    /**
     * Must run before the feeding methods, because it allocates the frame buffers they fill. If
     * Apm construction or setup throws, apm stays null and both feeding methods return at their
     * null check.
     */
    public static void init() {

        renderBuffer = new short[frameSize];
        captureBuffer = new short[frameSize];
        // 软件回声消除都是16k采样，8k或32k数据先重采样到16k
        resampleBuffer = ByteBuffer.allocate(frameSize * 4 * 2);
        try {
            apm = new Apm(false, false, true, false, false, false, false);

            apm.HighPassFilter(false);
            apm.AECClockDriftCompensation(false);
            apm.AECSetSuppressionLevel(Apm.AEC_SuppressionLevel.HighSuppression);
            apm.AEC(true);
            // 不打开降噪和语音检测
            apm.NS(false);
            apm.VAD(false);
            // 不打开麦克风音量增益
            apm.AGC(false);

            LogFile.i(TAG, "AECNew初始化成功");
        }catch(Exception ex){
            LogFile.e(TAG, "AECNew.init() exception|" + ex.toString());
        }
    }

    /**
     * Closes the processor under lock. A frame loop already inside its locked call finishes first;
     * a later one sees null and returns. The buffers stay allocated.
     */
    public static void release() {
        synchronized (lock) {
            if(apm != null) {
                apm.close();
                apm = null;
            }
        }
    }

    /**
     * 将接收到的远端音频数据传递给APM
     */
    public static void farend_audio(ByteBuffer buffer, int size, int samples_per_sec) {

        if(!SdkConfig.echoCancel) return;
        if(apm == null) return; // APM没打开不用处理
        if(buffer == null) return;
        if (size <= 0) return;

        if(renderRate != samples_per_sec) {
            renderRate = samples_per_sec;
        }

        // Only 8000 and 32000 Hz are converted; any other rate that is not 16 kHz clears buffer,
        // so nothing is fed.
        if (samples_per_sec != sampleRate){

            int offset = 0;

            ShortBuffer ibuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            ShortBuffer obuffer = resampleBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            int samples = size/2;

            // Upsamples by two: each input sample is written, followed by the mean of it and the
            // next sample, and the last sample is repeated. For example, 320 bytes at 8 kHz are
            // 160 samples and become 320 samples, so size doubles to 640 bytes, two frames. At
            // most 320 input samples fit in the 640-short resample buffer.
            if(samples_per_sec == 8000) {
                for (int i = 0; i < samples && i < obuffer.capacity()/2; i++) {
                    obuffer.put(offset++, ibuffer.get(i));
                    obuffer.put(offset++, (i < samples - 1) ? (short) ((ibuffer.get(i) + ibuffer.get(i + 1)) / 2) : ibuffer.get(i));
                }

                buffer = resampleBuffer;
                size = size*2;
            }else if(samples_per_sec == 32000) {
                // Downsamples by keeping every second sample. For example, 1280 bytes at 32 kHz
                // are 640 samples and become 320, so size halves to 640 bytes.
                for (int i = 0; i < (samples / 2) && i < obuffer.capacity(); i++) {
                    obuffer.put(offset++, ibuffer.get(i * 2));
                }

                buffer = resampleBuffer;
                size = size/2;
            }else{
                buffer = null;
                size = 0;
            }
        }

        if (buffer != null &&  size > 0) {
            int offset = 0;
            int samples = size/2;
            ShortBuffer ibuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();

            // Feeds whole 160-sample frames only; a shorter tail is not fed, such as the last 40
            // samples of a 200-sample buffer.
            while (samples - offset >= frameSize && ibuffer.limit() - offset >= frameSize) {
                ibuffer.position(offset);
                ibuffer.get(renderBuffer, 0, frameSize);
                synchronized (lock) {
                    // Rechecked inside the lock because release may have closed the processor
                    // since the check at the top.
                    if (apm == null) return;
                    apm.ProcessRenderStream(renderBuffer, 0);
                }

                offset += frameSize;
            }
        }
    }

    /**
     * 将buffer压入到APM中进行回声消除处理,然后取出，处理后的数据将复制到buffer中-注意，传递过来的应该是麦克风采集到的原始数据
     */
    public static void nearend_audio(ByteBuffer buffer, int size, int samples_per_sec) {

        if (!SdkConfig.echoCancel) {
            return;
        }
        if (apm == null) return; // APM没打开不用处理
        if (buffer == null) return;
        if (size <= 0) return;
        // Only 16 kHz capture is processed, and other rates leave the buffer untouched. The render
        // side resamples instead.
        if (samples_per_sec != sampleRate) return;

        if (captureRate != samples_per_sec) {
            captureRate = samples_per_sec;
            LogFile.i(TAG, "nearend_audio param: samples_per_sec=" + samples_per_sec + ", size=" + size);
        }

        int offset = 0;
        int samples = size / 2;   // PCM 16bit采样
        // Setting the order also changes the caller's buffer. The same short view reads each frame
        // and then writes the processed frame back at the same position.
        ShortBuffer ibuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        while (samples - offset >= frameSize) {
            ibuffer.position(offset);
            ibuffer.get(captureBuffer, 0, frameSize);

            synchronized (lock) {
                if (apm == null) return;
                // The 150 ms delay hint is given to the processor again before every capture
                // frame.
                apm.SetStreamDelay(150);
                apm.ProcessCaptureStream(captureBuffer, 0);
                ibuffer.position(offset);
                ibuffer.put(captureBuffer, 0, frameSize);
            }

            offset += frameSize;
        }
    }
}
