/*
 * Plays raw PCM audio through a streaming AudioTrack. start builds the track and begins playing
 * it, inData writes bytes into it, getPlaybackHeadPos reads how far it has played, and stop or
 * release frees it. The single track field is the state they share, and null means nothing is
 * playing.
 */
package sw.term.core;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.pub.PubFun;

class AudioTrackRender implements IAudioRender {

    private AudioTrack track = null;

    @Override
    public void start(int outDevType, int samplerate, int sampleBit, int channelNums, int aacProfile) {

        // Calling start again while a track exists does nothing, so new format arguments only take
        // effect after stop.
        if (track == null) {
            int streamType = PubCfg.audioStreamType;
            // Any channel count other than 1 is played as stereo.
            int channelCfg = channelNums == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            //8bit 时使用 PCM_8BIT，其余均为 PCM_16BIT
            int bitfmt = sampleBit == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

            // The smallest buffer the platform accepts for this format is used as the track's
            // buffer size.
            int minBufferSize = AudioTrack.getMinBufferSize(samplerate, channelCfg, bitfmt);

            //最多尝试五次创建AudioTrack,直到初始化成功
            for (int i = 0; i < 5; i++) {
                track = new AudioTrack(streamType, samplerate, channelCfg, bitfmt, minBufferSize, AudioTrack.MODE_STREAM);

                LogFile.i("AudioRender", "start getState = " + track.getState() + " minBufferSize = " + minBufferSize);

                if ((track != null) && (track.getState() == AudioTrack.STATE_INITIALIZED)) {
                    track.play();
                    break;
                }
                else {
                    LogFile.i("AudioRender", "audiotrack notinit");

                    //等待
                    PubFun.sleep(100);
                    // If all five tries fail, track ends as null, so later writes are dropped and
                    // the head position reads 0.
                    track.release();
                    track = null;
                }
            }//end for
        }
    }

    @Override
    public void inData(ByteBuffer data, int offset, int size, long pts) {

        if (track != null) {
            // The buffer must be array-backed, and offset indexes that array rather than the
            // buffer's position.
            track.write(data.array(), offset, size);
        }
    }

    @Override
    public int getPlaybackHeadPos() {

        int pos = 0;

        if (track != null) {
            pos = track.getPlaybackHeadPosition();
        }
        return pos;
    }

    @Override
    public void stop() {

        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    @Override
    public void release() {
        this.stop();
    }
}
