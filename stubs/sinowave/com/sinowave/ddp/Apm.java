// Stand-in for the audio processing module of the media vendor's JNI SDK (com.sinowave.ddp.Apm,
// not served). No native code: the switches are kept, and ProcessCaptureStream leaves the
// samples as they are (no echo cancelling, noise suppression or gain), so audio passes through.
package com.sinowave.ddp;

public class Apm {

    public enum AEC_SuppressionLevel {
        LowSuppression,
        ModerateSuppression,
        HighSuppression
    }

    private boolean highPassFilter;
    private boolean aecClockDriftCompensation;
    private AEC_SuppressionLevel aecSuppressionLevel = AEC_SuppressionLevel.ModerateSuppression;
    private boolean aec;
    private boolean ns;
    private boolean vad;
    private boolean agc;
    private int streamDelayMs = 0;
    private boolean closed = false;

    /**
     * The seven switches are kept as given; only the order of the tree's caller is known (it
     * passes false, false, true, false, false, false, false), so they are not told apart here.
     */
    public Apm(boolean s1, boolean s2, boolean s3, boolean s4, boolean s5, boolean s6, boolean s7) {
    }

    public void HighPassFilter(boolean enable) {
        highPassFilter = enable;
    }

    public void AECClockDriftCompensation(boolean enable) {
        aecClockDriftCompensation = enable;
    }

    public void AECSetSuppressionLevel(AEC_SuppressionLevel level) {
        aecSuppressionLevel = level;
    }

    public void AEC(boolean enable) {
        aec = enable;
    }

    public void NS(boolean enable) {
        ns = enable;
    }

    public void VAD(boolean enable) {
        vad = enable;
    }

    public void AGC(boolean enable) {
        agc = enable;
    }

    /** Delay between a far-end frame being rendered and its echo being captured, in ms. */
    public void SetStreamDelay(int delayMs) {
        streamDelayMs = delayMs;
    }

    /** Takes one 10 ms far-end frame as the echo reference; the stand-in keeps nothing. */
    public int ProcessRenderStream(short[] frame, int offset) {
        return 0;
    }

    /** Processes one 10 ms near-end frame in place; the stand-in leaves it unchanged. */
    public int ProcessCaptureStream(short[] frame, int offset) {
        return 0;
    }

    public void close() {
        closed = true;
    }
}
