/*
 * Estimates throughput over 2-second windows. OnTransmitPacket adds bytes to the current window,
 * and on the first call after the window ends it moves that total to the last-window figure that
 * GetTransRate reports.
 */
package sw.term.core;

public class TransmitStat {
    private static final int windowMillis = 2000;
    private    int currentWindowBytes;
    private    int lastWindowBytes;
    long windowStartMillis;

    public TransmitStat() {
        currentWindowBytes = 0;
        lastWindowBytes = 0;
        windowStartMillis = System.currentTimeMillis();
    }
    public void OnTransmitPacket(int bytes) {
        // The rollover runs before the byte check, so a call with zero bytes can still close a
        // window.
        if (System.currentTimeMillis() - windowStartMillis >= windowMillis) {
            lastWindowBytes = currentWindowBytes;
            windowStartMillis = System.currentTimeMillis();
            currentWindowBytes = 0;
        }
        if (bytes <= 0) return;
        currentWindowBytes += bytes;
    }

    // 超过两个统计周期未更新则视为无数据; 返回值约为 kbps
    public int GetTransRate() {
        long curTime = System.currentTimeMillis();
        if (curTime - windowStartMillis > windowMillis*2 || curTime - windowStartMillis < 0) {
            currentWindowBytes = 0;
            lastWindowBytes    = 0;
            return 0;
        }
        // Divides the last window's bytes by 256; e.g. 256000 bytes in 2 s gives 1000, close to
        // the 1024 kbps those bytes represent.
        return lastWindowBytes >> 8;
    }
    public void Reset() {
        // A start time of 0 makes GetTransRate return 0 and makes the next OnTransmitPacket start
        // a fresh window.
        windowStartMillis = 0;
        currentWindowBytes = 0;
        lastWindowBytes    = 0;
    }
}
