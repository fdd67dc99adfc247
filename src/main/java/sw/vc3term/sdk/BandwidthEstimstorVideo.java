/*
 * Wraps two bandwidth estimators, one for the sending side and one for the receiving side, and
 * drives both from a background thread. Init stores the callbacks and starts the loop.
 * InitSendBandWidth creates the send estimator, while the receive estimator is created on the
 * first received packet. Packet, feedback and receiver-report events come in through the On
 * methods, and the loop calls Sender_Process every 5 s and Receiver_Process every 200 ms. sendLock
 * and receiveLock stop a caller and the loop from using the same estimator at once, and running
 * turns every On method into a no-op after Release.
 */
package sw.vc3term.sdk;

import com.sinowave.bandwidthestimator.BandwidthEstimator;

import sw.pub.PubFun;

/**
 * 带宽估计工具
 */
public class BandwidthEstimstorVideo {

    private BandwidthEstimator.SendSideCallback sendCallback;
    private BandwidthEstimator.ReceiveSideCallback receiveCallback;
    private BandwidthEstimator sendEstimator;
    private BandwidthEstimator receiveEstimator;
    private Object sendLock = new Object();
    private Object receiveLock = new Object();
    private boolean running = false;
    private ProcessLoop processLoop;

    /**
     * Must precede InitSendBandWidth and the first OnReceivePack, because the callbacks are read
     * only when an estimator is constructed.
     */
    public void Init(BandwidthEstimator.SendSideCallback sendSideCallback, BandwidthEstimator.ReceiveSideCallback receiveCallback) {
        running = true;
        sendCallback = sendSideCallback;
        this.receiveCallback = receiveCallback;
        processLoop = new ProcessLoop();
        new Thread(processLoop).start();
    }

    public void Release() {
        running = false;
        if (processLoop != null) {
            processLoop.stop();
            processLoop = null;
        }
    }

    /**
     * Creates the send estimator once; later calls only pass new minimum, start and maximum
     * bitrates to it.
     */
    public void InitSendBandWidth(int bitrateMin, int bitrateStart, int bitrateMax) {

        synchronized (sendLock) {
            if (sendEstimator == null) {
                sendEstimator = new BandwidthEstimator(sendCallback, null);
            }
            sendEstimator.Sender_SetBweBitrates(bitrateMin, bitrateStart, bitrateMax);
        }
    }

    /**
     * A timeMS of 0 means the estimator's own clock is used. The sequence number is cut to its low
     * 16 bits, so 70000 becomes 4464.
     */
    public void OnSendPack(int dataLen, long globalSeq, long timeMS) {
        if (!running) return;
        synchronized (sendLock) {
            if (sendEstimator == null || dataLen <= 0) {
                return;
            }
            if (timeMS == 0) {
                timeMS = sendEstimator.Now();
            }
            sendEstimator.Sender_OnSentPacket(timeMS, (short) globalSeq, dataLen);
        }
    }

    public void OnTransportFeedback(byte[] feedback, int dataLen) {
        if (!running) return;
        synchronized (sendLock) {
            if (sendEstimator == null || feedback == null || dataLen <= 0) {
                return;
            }
            sendEstimator.Sender_OnTransportFeedback(feedback, dataLen);
        }
    }

    /**
     * Reports with a non-positive extended sequence are ignored. The estimator's own current time
     * is passed along with the report.
     */
    public void OnUpdateReceiverReport(byte fractionLost, int extendedLastSeq, long jitterMS) {
        if (!running) return;
        synchronized (sendLock) {
            if (sendEstimator == null || extendedLastSeq <= 0) {
                return;
            }
            sendEstimator.Sender_OnUpdateReceiverReport(fractionLost, jitterMS, extendedLastSeq, sendEstimator.Now());
        }
    }

    /**
     * Unlike the send side, the receive estimator is created here on first use. dataLen is not
     * passed to it.
     */
    public void OnReceivePack(int dataLen, int localSeq, long globalSeq, long timeMS) {
        if (!running) return;
        synchronized (receiveLock) {
            if (receiveEstimator == null) {
                receiveEstimator = new BandwidthEstimator(null, receiveCallback);
            }
            if (timeMS == 0) {
                timeMS = receiveEstimator.Now();
            }
            receiveEstimator.Receiver_OnReceivedPacket(timeMS, localSeq, (short) globalSeq);
        }
    }

    /**
     * Wakes every 10 ms and runs each estimator's processing step once its interval has elapsed.
     * stop only sets a flag, so the thread exits after its current pass.
     */
    class ProcessLoop implements Runnable {
        private boolean stopped = false;

        //define polling interval
        private int sendIntervalMS = 5000;
        private int receiveIntervalMS = 200;
        private int reportIntervalMS = 2 * 1000;

        private long now = System.currentTimeMillis();
        private long lastSendTime = now;
        private long lastReceiveTime = now;
        private long lastReportTime = now;

        public void stop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                PubFun.sleep(10L);
                now = System.currentTimeMillis();
                if (now - lastSendTime >= sendIntervalMS) {
                    synchronized (sendLock) {
                        if (sendEstimator != null) {
                            sendEstimator.Sender_Process();
                        }
                    }
                    lastSendTime = now;
                }
                if (now - lastReceiveTime >= receiveIntervalMS) {
                    synchronized (receiveLock) {
                        if (receiveEstimator != null) {
                            receiveEstimator.Receiver_Process();
                        }
                    }
                    lastReceiveTime = now;
                }
                if (now - lastReportTime >= reportIntervalMS) {
                    lastReportTime = now;
                }
            }
        }
    }
}
