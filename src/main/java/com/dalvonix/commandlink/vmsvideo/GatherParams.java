/*
 * Mutable holder of the audio format settings used for both capture and playback, defaulting to
 * 16000 Hz, 16-bit, mono.
 */
package com.dalvonix.commandlink.vmsvideo;

public class GatherParams {
    public static final int SAMPLE_RATE_8000 = 8000;      // 采样率为8000
    public static final int SAMPLE_RATE_16000 = 16000;    // 采样率为16000
    public static final int SAMPLE_RATE_32000 = 32000;    // 采样率为32000
    public static final int SAMPLE_RATE_44100 = 44100;    // 采样率为44100

    /**
     * AudioModual maps only 8 to 8-bit PCM; every other value, including 16, gives 16-bit.
     */
    public static final int PCM_8BIT = 8;                 // 采样精度为8位
    public static final int PCM_16BIT = 16;               // 采样精度为16位

    /**
     * Only 2 counts as stereo; any other value, for example 3, is treated as mono.
     */
    public static final int CHANNEL_MONO = 1;             // 通道为单声道
    public static final int CHANNEL_STEREO = 2;           // 通道为双声道

    private int sampleRate = SAMPLE_RATE_16000;           // 采样率
    private int bitPerSample = PCM_16BIT;                 // 采样精度
    private int channels = CHANNEL_MONO;                  // 声道

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * No range check is done here; an unsupported rate shows up only as a false result from
     * startGather or startPlay.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitPerSample() {
        return bitPerSample;
    }

    public void setBitPerSample(int bitPerSample) {
        this.bitPerSample = bitPerSample;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
