// Stand-in for the SoundTouch JNI wrapper (com.example.soundtouchdemo.JNISoundTouch, native, not
// served). No native code: the tempo, rate and channel settings are kept, and the samples pass
// through at their own speed: receiveSamples hands back what putSamples gave, then an empty array.
package com.example.soundtouchdemo;

public class JNISoundTouch {

    private static final short[] NONE = new short[0];

    private float tempoChange = 0f;
    private int sampleRate = 0;
    private int channels = 1;
    private short[] pending = NONE;

    /** Tempo change in percent (0 = normal speed); the stand-in does not change the speed. */
    public synchronized void setTempoChange(float percent) {
        tempoChange = percent;
    }

    public synchronized void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public synchronized void setChannels(int count) {
        channels = count;
    }

    /** Queues the first count samples of samples. */
    public synchronized void putSamples(short[] samples, int count) {
        if (samples == null || count <= 0) {
            return;
        }
        count = Math.min(count, samples.length);
        short[] joined = new short[pending.length + count];
        System.arraycopy(pending, 0, joined, 0, pending.length);
        System.arraycopy(samples, 0, joined, pending.length, count);
        pending = joined;
    }

    /** All queued samples, or an empty array when none are left. */
    public synchronized short[] receiveSamples() {
        short[] out = pending;
        pending = NONE;
        return out;
    }
}
