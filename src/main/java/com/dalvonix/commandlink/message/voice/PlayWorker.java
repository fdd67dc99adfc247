/*
 * Plays one stream of 16-bit mono PCM at 8000 Hz on its own voice-call AudioTrack, fed from a
 * queue that other threads fill. start() runs a loop that writes each polled array to the track.
 * stopPlay() ends the loop, after which run() stops and releases the track.
 */
package com.dalvonix.commandlink.message.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayWorker extends Thread {
    ConcurrentLinkedQueue<short[]> que_out_data;
    /**
     * Volatile so that when stopPlay() clears the flag from another thread, the playing loop sees
     * the change.
     */
    volatile boolean m_keep_playing = true;
    AudioTrack m_out_trk;
    int m_out_buf_size;
    int sessionId;
    public PlayWorker(int out_buf_size,int sessionId,ConcurrentLinkedQueue<short[]> que_out_data){
        m_out_buf_size=out_buf_size;
        this.sessionId=sessionId;
        this.que_out_data=que_out_data;
        m_out_trk = new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                m_out_buf_size,
                AudioTrack.MODE_STREAM,sessionId);

    }
    @Override
    public void run() {
        m_out_trk.play();
        // The loop never sleeps: while the queue is empty it keeps polling until data arrives or
        // the flag turns false.
        while(m_keep_playing){
            if(que_out_data!=null){
                short[] data=que_out_data.poll();
                if(data!=null){
                    m_out_trk.write(data,0,data.length);
                }
            }
        }
        m_out_trk.stop();
        m_out_trk.release();
        m_out_trk=null;
    }
    public void stopPlay(){
        m_keep_playing=false;
    }
}
