/*
 * Plays two short sounds and moves the music-stream volume one step at a time. A single shared
 * instance is created on the first getInstance call. It keeps that call's context and prepares the
 * receive-sound player right away. The group-talk player is prepared only by
 * initGroupCallBeepSound, so playGroupCallBeep does nothing until that has run. Both players share
 * one completion listener that rewinds them, so the next start() plays from the beginning. The
 * no-argument volume methods ask the system to step the level, while the Context overloads work
 * out an exact level and set it.
 */
package com.dalvonix.commandlink.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lidroid.xutils.util.LogUtils;
import com.dalvonix.commandlink.R;
import com.garsadex.ssl.service.utils.logger.Log;

public class SoundUtils {

    /**
     * Gain for both left and right channels on MediaPlayer's 0.0 to 1.0 scale, so each beep plays
     * at half the stream level.
     */
    private static final float BEEP_VOLUME = 0.50f;
    private static final long VIBRATE_DURATION = 200L;
    public static SoundUtils instance;
    public Context context;
    private MediaPlayer mediaPlayer;
    private boolean playBeep = true;
    private boolean vibrate;
    private MediaPlayer mediaPlayerGroupTalk;

    public static SoundUtils getInstance(Context context) {
        // Only the first caller's context is stored; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new SoundUtils(context);
        }
        return instance;
    }

    private SoundUtils(Context context) {
        this.context = context;
        initBeepSound();
    }

    public void initBeepSound() {
        // Once a player exists, repeated calls do nothing; after a failed create the field stays
        // null, so a later call tries again.
        if (mediaPlayer == null) {
            try {
                // MediaPlayer.create returns an already prepared player, so start() can be called
                // on it directly; if create returns null, the next line throws and the catch
                // clears the field.
                mediaPlayer = MediaPlayer.create(context, R.raw.receive);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(beepListener);
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            } catch (Exception e) {
                Log.error("soundutils", "initBeepSound");
                e.printStackTrace();
                // Null makes playBeepSoundAndVibrate skip playback without error.
                mediaPlayer = null;
            }
        }
    }

    public void initGroupCallBeepSound() {
        if (mediaPlayerGroupTalk == null) {
            try {
                mediaPlayerGroupTalk = MediaPlayer.create(context, R.raw.grouptalkflag);
                mediaPlayerGroupTalk.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayerGroupTalk.setOnCompletionListener(beepListener);
                mediaPlayerGroupTalk.setVolume(BEEP_VOLUME, BEEP_VOLUME);

            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayerGroupTalk = null;
            }
        }
    }

    public void playGroupCallBeep() {
        // Stays silent until initGroupCallBeepSound has succeeded.
        if (mediaPlayerGroupTalk != null) {
            mediaPlayerGroupTalk.start();
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public void playBeepSoundAndVibrate() {
        // Plays only the receive sound prepared in initBeepSound, and does nothing if that
        // preparation failed.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /*
    音量变大
     */
    public void raiseVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // FLAG_SHOW_UI shows the system volume panel; at the maximum no request is sent, so the
        // panel does not appear.
        if (current < max) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /*
   音量变小
    */
    public void lowerVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // At zero no lower request is sent, so the volume panel stays hidden.
        if (current > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }


    /**
     * Unlike raiseVolume(), this uses the given context and sets an exact level through setVolume.
     */
    public void raiseVolume(Context context) {
        setVolume(context, true);
    }

    public void lowerVolume(Context context) {
        setVolume(context, false);
    }

    /**
     * Reads the current music volume, moves it by one and writes it back. For example, 7 of a
     * maximum of 15 becomes 8. Raising at 15 gives 16, which is out of range, so nothing is set or
     * logged.
     */
    private void setVolume(Context context, boolean raiseVolume) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (raiseVolume) {
            curVolume += 1;
        } else {
            curVolume -= 1;
        }
        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (curVolume < 0 || curVolume > maxVolume) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                curVolume, AudioManager.FLAG_SHOW_UI);
        // Logs at error level through the xUtils logger, for example
        // "upVolume->volume:8,maxVolume:15".
        LogUtils.e(String.format("%s->volume:%d,maxVolume:%d", raiseVolume ? "upVolume" : "downVolume", curVolume, maxVolume));
    }
}
