// Stand-in for the bandwidth estimator of the media vendor's JNI SDK
// (com.sinowave.bandwidthestimator.BandwidthEstimator, not served). No native code and no
// estimation: it keeps the bitrates it is given, and Sender_Process reports the start bitrate
// with no loss to the send-side callback; the receive side sends no feedback.
package com.sinowave.bandwidthestimator;

public class BandwidthEstimator {

    /** Send side: the target bitrate, the fraction lost (0..255) and a wait time in ms. */
    public interface SendSideCallback {
        void OnSendSideCallback(int targetBitRate, byte fractionLost, long waitTime);
    }

    /** Receive side: a transport feedback packet to send back to the sender. */
    public interface ReceiveSideCallback {
        void OnReceiveSideCallback(byte[] feedback, int feedbackLength);
    }

    private final SendSideCallback sendCallback;
    private final ReceiveSideCallback receiveCallback;

    private int minBitrate = 0;
    private int startBitrate = 0;
    private int maxBitrate = 0;

    public BandwidthEstimator(SendSideCallback sendCallback, ReceiveSideCallback receiveCallback) {
        this.sendCallback = sendCallback;
        this.receiveCallback = receiveCallback;
    }

    /** The estimator's clock in ms. */
    public long Now() {
        return System.currentTimeMillis();
    }

    public void Sender_SetBweBitrates(int min, int start, int max) {
        minBitrate = min;
        startBitrate = start;
        maxBitrate = max;
    }

    public void Sender_OnSentPacket(long timeMs, short sequence, int size) {
    }

    public void Sender_OnTransportFeedback(byte[] feedback, int length) {
    }

    public void Sender_OnUpdateReceiverReport(byte fractionLost, long jitterMs, int extendedLastSeq, long nowMs) {
    }

    /** Reports the start bitrate (kept within min..max) with no loss and no wait. */
    public void Sender_Process() {
        if (sendCallback == null || startBitrate <= 0) {
            return;
        }
        int target = Math.max(startBitrate, minBitrate);
        if (maxBitrate > 0) {
            target = Math.min(target, maxBitrate);
        }
        sendCallback.OnSendSideCallback(target, (byte) 0, 0);
    }

    public void Receiver_OnReceivedPacket(long timeMs, int localSeq, short globalSeq) {
    }

    public void Receiver_Process() {
    }
}
