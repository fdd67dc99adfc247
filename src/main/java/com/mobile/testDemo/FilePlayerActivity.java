/*
 * Plays one local video file in a full-screen activity and drives it from on-screen buttons, a
 * seek bar and the back key. onCreate creates the player from a fixed file URI. The SurfaceHolder
 * callbacks give the player its drawing surface. The click handlers start, pause, resume, stop,
 * speed up or slow down playback. While playing, a timer polls the played time once a second and
 * posts it through MyHandler, which updates the time label and seek bar on the handler's thread.
 * The player's file-finished callback goes through the same handler and ends in stop().
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonix.commandlink.R;
import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.mediaplayer.MediaPlayer;
import com.mobile.mediaplayer.MediaPlayerFactory;
import com.mobile.mediaplayer.MediaPlayerMessageCallback;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click, surface, seek-bar and player-message listener, so all these
 * events arrive in this one object and share its fields.
 */
public class FilePlayerActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayerMessageCallback, SeekBar.OnSeekBarChangeListener
{

    private final String TAG = "FilePlayerActivity";
    
    private final String PLAYING_BEGIN_TIME = "00:00:00";
    
    /**
     * Message codes for MyHandler: FILE_FINISHED is posted from the player callback and
     * UPDATE_PLAYING_TIME from each timer tick.
     */
    private final int FILE_FINISHED = 1;
    
    private final int UPDATE_PLAYING_TIME = 0;
    
    /**
     * play() compares the player's getState() result against these status values, so they must
     * match the player's own state numbering.
     */
    private final int STATUS_STOP = 0;
    
    private final int STATUS_PLAYING = 1;
    
    private final int STATUS_PAUSE = 2;
    
    /**
     * Period in milliseconds between played-time polls.
     */
    private final int TIMEER_TIME = 1000;
    
    /**
     * Milliseconds the seek handler blocks after setPlayedTime before polling starts again.
     */
    private final int SLEEP_TIME = 500;
    
    /**
     * Cached playback state. play() refreshes it from the player, and start, pause, resume and
     * stop set it directly.
     */
    private int mCurrentPlaybackStatus = STATUS_STOP;
    
    /**
     * File length from getFileLengthOfTime, read once in start(). It is both the seek bar maximum
     * and the base for seek positions, so bar progress, labels and played time share one unit,
     * which changeTimeFormat treats as seconds.
     */
    private long mTotalTime = 0;
    
    private float mScreenDensity = 0.0f;
    
    private int mScreenWidth = 0;
    
    private int mScreenHeight = 0;
    
    private SurfaceView mFilePlayerSurfaceView = null;
    
    private ImageButton mStartPlaybackBtn = null;
    
    private ImageButton mAudioImageButton = null;
    
    private ImageButton mCaputerImageButton = null;
    
    private ImageButton mFastImageButton = null;
    
    private ImageButton mSlowImageButton = null;
    
    private ImageButton mStopImageButton = null;
    
    private ImageButton mPauseImageButton = null;
    
    private TextView mPlaybackBeginTimeTxt = null;
    
    private TextView mPlaybackEndTimeTxt = null;
    
    private RelativeLayout mSurfaceViewLayout = null;
    
    private RelativeLayout mCenterLayout = null;
    
    private SeekBar mPlaybackTimeBar = null;
    
    private Handler mMessageHandler = new MyHandler();
    
    private Toast mToast = null;
    
    /**
     * Static, so every instance of this activity shares it. stopTimer clears it and
     * updatePlayingTime replaces it.
     */
    private static Timer mTimer;
    
    private TimerTask mTimerTask = null;
    
    private MediaPlayer mMediaPlayer = null;
    
    /**
     * True after audio() switched sound on. exitPlayback resets it to false.
     */
    private boolean mAudioIsOpen = false;
    
    /**
     * Set by surfaceDestroyed when playback was running, so surfaceCreated can resume it once a
     * new surface exists.
     */
    private boolean mResumeOnSurfaceCreated = false;
    
    private boolean DEBUG = true;

    /**
     * 当界面被创建时触发的函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The steps below must keep this order: setUpView sizes the video area from the width that
        // getScreenInformation reads.
        super.onCreate(savedInstanceState);
        /*
         * 1.初始化布局
         */
        setContentView(R.array.camera_flashmode_largeicons);
        /*
         * 2.去掉系统的标题栏
         */
        removeSystemTitleBar();
        /*
         * 3.获取屏幕的参数
         */
        getScreenInformation();
        /*
         * 4.初始化播放器
         */
        initFilePlayer();
        /*
         * 5.初始化本地播放组件
         */
        setUpView();
    }

    @Override
    protected void onDestroy()
    {
        // Only this screen's task is cancelled: mTimer is static and may already belong to a
        // newer instance.
        if (null != mTimerTask)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // The player is also stopped here, so it does not outlive the activity when it ends
        // without the back key.
        if (null != mMediaPlayer)
        {
            mMediaPlayer.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            pressKeyBack();
        }
        // Returning false leaves the key unconsumed, so the system still handles it after
        // pressKeyBack has stopped playback and called finish().
        return false;
    }

    /**
     * 实现的OnClickListener的方法,用于监听按键的点击动作
     */
    @Override
    public void onClick(View v)
    {
        // Each button id maps to one action, and any other id is ignored.
        switch (v.getId())
        {
        // 点击开始播放按钮
            case R.id.playback_start_playback_btn:
                play();
                break;
            // 点击暂停按钮
            case R.id.playback_pause_btn:
                pause();
                break;
            case R.id.abc_action_bar_stacked_tab_max_width:
                capture();
                break;

            case R.id.abc_action_button_min_width_material:
                stop();
                break;
            case R.id.abc_button_inset_vertical_material:
                audio();
                break;
            case R.id.abc_action_bar_subtitle_top_margin_material:
                slow();
                break;
            case R.id.abc_alert_dialog_button_bar_height:
                fast();
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (null == holder)
        {
            if (true == DEBUG)
            {
                Log.e(TAG, "surfaceCreated fail, holder is null !");
            }
            return;
        }
        if (null == mMediaPlayer)
        {
            if (true == DEBUG)
            {
                Log.e(TAG, "surfaceCreated fail, mMediaPlayer is null !");
            }
            return;
        }
        // A resume left pending by surfaceDestroyed is cleared before it runs, so it happens once
        // per surface loss. The new holder is then handed to the player.
        if (mResumeOnSurfaceCreated)
        {
            mResumeOnSurfaceCreated = false;
            resume();
        }

        try
        {
            mMediaPlayer.createViewSurface(holder);
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (null != mMediaPlayer)
        {
            // Running playback is paused before the surface is torn down, so the player never renders to a
            // destroyed surface; pause also stops the timer.
            mResumeOnSurfaceCreated = (STATUS_PLAYING == mCurrentPlaybackStatus);
            if (mResumeOnSurfaceCreated)
            {
                pause();
            }
            mMediaPlayer.destroyViewSurface();
        }
    }

    /**
     * 去掉系统的标题栏
     */
    private void removeSystemTitleBar()
    {
        // 去掉电池电量显示和时间的界面,全屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * 获取屏幕的参数
     */
    private void getScreenInformation()
    {
        // Reads the default display's size in pixels and its density. Only the width is used
        // later, for the video area.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenDensity = metric.density; // 屏幕密度
        mScreenHeight = metric.heightPixels; // 屏幕高度（px）
        mScreenWidth = metric.widthPixels; // 屏幕宽度（px）

        System.out.println(mScreenWidth);
        System.out.println(mScreenHeight);
        System.out.println(mScreenDensity);
    }

    /**
     * 初始化播放器
     */
    private void initFilePlayer()
    {
        // The file location is fixed. If the factory throws, mMediaPlayer stays null, and the
        // button actions, seek handler and surface callbacks return early on their null checks.
        Uri uri = Uri.parse("file:///mnt/sdcard/player/20121029/no_voice_one.mp4");

        try
        {
            mMediaPlayer = MediaPlayerFactory.createMediaPlayer(uri);
            Log.e(TAG, "mMediaPlayer is " + mMediaPlayer);
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 初始化本地播放界面组件
     */
    private void setUpView()
    {
        mFilePlayerSurfaceView = (SurfaceView) findViewById(R.id.file_player_surfaceView);
        mFilePlayerSurfaceView.getHolder().addCallback(this); // Set surfaceview callback.

        mStartPlaybackBtn = (ImageButton) findViewById(R.id.playback_start_playback_btn);
        mPauseImageButton = (ImageButton) findViewById(R.id.playback_pause_btn);
        // Start and pause buttons take turns: only start is visible at first, and later state
        // changes always show exactly one of them.
        mPauseImageButton.setVisibility(View.INVISIBLE);
        mPauseImageButton.setOnClickListener(this);
        mStartPlaybackBtn.setOnClickListener(this);
        mAudioImageButton = (ImageButton) findViewById(R.id.abc_button_inset_vertical_material);
        mAudioImageButton.setOnClickListener(this);
        mCaputerImageButton = (ImageButton) findViewById(R.id.abc_action_bar_stacked_tab_max_width);
        mCaputerImageButton.setOnClickListener(this);
        mFastImageButton = (ImageButton) findViewById(R.id.abc_alert_dialog_button_bar_height);
        mFastImageButton.setOnClickListener(this);
        mSlowImageButton = (ImageButton) findViewById(R.id.abc_action_bar_subtitle_top_margin_material);
        mSlowImageButton.setOnClickListener(this);
        mStopImageButton = (ImageButton) findViewById(R.id.abc_action_button_min_width_material);
        mStopImageButton.setOnClickListener(this);
        mPlaybackEndTimeTxt = (TextView) findViewById(R.id.playback_total_playback_time);
        mPlaybackBeginTimeTxt = (TextView) findViewById(R.id.playback_present_play_time);
        mPlaybackTimeBar = (SeekBar) findViewById(R.id.playback_playback_seekbar);
        mPlaybackTimeBar.setOnSeekBarChangeListener(this);
        mSurfaceViewLayout = (RelativeLayout) findViewById(R.id.file_player_surfaceview_layout);
        mCenterLayout = (RelativeLayout) findViewById(R.id.playback_center_layout);
        // The video area takes the full screen width and three quarters of it as height, a 4:3
        // box. With a 1080-pixel width it is 1080 by 810.
        mSurfaceViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth, (mScreenWidth * 3) / 4));
        mCenterLayout.setGravity(Gravity.CENTER);
        mPlaybackEndTimeTxt.setText(PLAYING_BEGIN_TIME);
        mPlaybackBeginTimeTxt.setText(PLAYING_BEGIN_TIME);
    }

    /**
     * 点击“返回”按键事件
     */
    private void pressKeyBack()
    {
        // Stops playback, resets the controls, then closes the activity.
        if (null != mMediaPlayer)
        {
            mMediaPlayer.stop();
        }
        exitPlayback();
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Polling stops while the user drags, so timer ticks do not move the thumb under the
        // finger.
        stopTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

        // Converts the thumb position to a fraction of the file. For example, progress 30 with max
        // 120 and mTotalTime 120 gives 0.25, so playedTime is 30.
        float seekPosition = ((float) (mPlaybackTimeBar.getProgress()) / (float) (mPlaybackTimeBar.getMax()));

        long playedTime = (long) (mTotalTime * seekPosition);

        if (null != mMediaPlayer && null != seekBar)
        {
            // A paused player is resumed before seeking. resume() also starts a timer, which the
            // stopTimer call below cancels again.
            if (STATUS_PAUSE == mMediaPlayer.getState())
            {
                resume();
            }

            try
            {
                // The position is multiplied by 1000 for setPlayedTime, so 30 becomes 30000. The
                // second argument is passed as null.
                mMediaPlayer.setPlayedTime(playedTime * 1000, null);
            }
            catch (MediaPlayerException e)
            {
                e.printStackTrace();
            }
            catch (PlayerException e)
            {
                e.printStackTrace();
            }
            catch (PNetSDKException e)
            {
                e.printStackTrace();
            }
            catch (DNetSDKException e)
            {
                e.printStackTrace();
            }
            // After the seek the thread waits SLEEP_TIME. It then replaces any running timer with
            // a fresh one whose first tick runs at once, so the label and bar jump to the new
            // position.
            SystemClock.sleep(SLEEP_TIME);
            stopTimer();
            updatePlayingTime();
        }

    }

    /**
     * 单击主界面的开始播放按钮的处理逻辑
     */
    private void play()
    {
        if (null == mMediaPlayer)
        {
            return;
        }

        // The player's own state picks the action, so one button toggles: stopped starts, playing
        // pauses, paused resumes. Other values do nothing.
        mCurrentPlaybackStatus = mMediaPlayer.getState();
        switch (mCurrentPlaybackStatus)
        {
            case STATUS_STOP:
                start();
                break;
            case STATUS_PLAYING:
                pause();
                break;
            case STATUS_PAUSE:
                resume();
                break;
            default:
                break;
        }
    }

    /**
     * 启动播放功能
     */
    private void start()
    {
        if (null == mFilePlayerSurfaceView)
        {
            return;
        }

        try
        {
            // If start throws, the method returns here, leaving buttons, labels, timer and status
            // unchanged.
            mMediaPlayer.start(mFilePlayerSurfaceView);
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
            return;
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
            return;
        }
        catch (PNetSDKException e)
        {
            e.printStackTrace();
            return;
        }
        catch (DNetSDKException e)
        {
            e.printStackTrace();
            return;
        }
        mStartPlaybackBtn.setVisibility(View.INVISIBLE);
        mPauseImageButton.setVisibility(View.VISIBLE);
        try
        {
            // 设置播放消息回调函数
            mMediaPlayer.setMessageCallback(this);
            // The callback is registered before the length is read. If either call throws,
            // mTotalTime keeps its old value, zero on the first start.
            mTotalTime = mMediaPlayer.getFileLengthOfTime();
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }

        // End label and bar maximum come from the same length. For example, a length of 3725 shows
        // 01:02:05 and gives a bar of 3725 steps.
        String text = changeTimeFormat((int) mTotalTime);
        mPlaybackEndTimeTxt.setText(text);
        mPlaybackTimeBar.setMax((int) mTotalTime);
        updatePlayingTime();
        // Start follows the order: start, then register the callback, then read the length, then
        // start the timer. None of this runs when start threw.
        mCurrentPlaybackStatus = STATUS_PLAYING;
    }

    /**
     * 暂停播放功能
     */
    private void pause()
    {
        try
        {
            // Any of the four player exception types is printed and ignored.
            mMediaPlayer.pause();
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (PNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (DNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (MediaPlayerException e1)
        {
            e1.printStackTrace();
        }
        // The timer is cancelled and the controls switched to paused even when the player's pause
        // threw.
        stopTimer();
        mStartPlaybackBtn.setBackgroundResource(R.drawable.playback_start_play);
        mStartPlaybackBtn.setVisibility(View.VISIBLE);
        mPauseImageButton.setVisibility(View.INVISIBLE);
        mCurrentPlaybackStatus = STATUS_PAUSE;
    }

    /**
     * 继续播放功能
     */
    private void resume()
    {
        try
        {
            mMediaPlayer.resume();
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (PNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (DNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }

        // Polling restarts at once, and the first tick shows the current position.
        updatePlayingTime();
        mStartPlaybackBtn.setVisibility(View.INVISIBLE);
        mPauseImageButton.setVisibility(View.VISIBLE);
        mCurrentPlaybackStatus = STATUS_PLAYING;
    }

    /**
     * 开启、关闭声音
     */
    private void audio()
    {
        if (null == mMediaPlayer)
        {
            return;
        }
        // Sound can only be toggled while the player reports the playing state. Otherwise the
        // click is ignored.
        int state = mMediaPlayer.getState();
        if (STATUS_PLAYING != state)
        {
            return;
        }

        // mAudioIsOpen, not the player, decides the direction of the toggle, and the button image
        // follows it.
        if (mAudioIsOpen)
        {
            mMediaPlayer.stopAudio();
            mAudioImageButton.setBackgroundResource(R.drawable.abc_btn_rating_star_off_mtrl_alpha);
            mAudioIsOpen = false;
        }
        else
        {
            try
            {
                mMediaPlayer.startAudio();
            }
            catch (PlayerException e)
            {
                e.printStackTrace();
            }
            catch (MediaPlayerException e)
            {
                e.printStackTrace();
            }
            mAudioImageButton.setBackgroundResource(R.drawable.abc_action_bar_overflow_padding_end_material);
            mAudioIsOpen = true;
        }
    }

    /**
     * 截图
     */
    private void capture()
    {
        if (null == mMediaPlayer)
        {
            return;
        }
        // The name is built from the current time to the millisecond, so captures taken in quick
        // succession still get distinct names.
        String filename = getPictureName();
        if (filename == null)
        {
            return;
        }

        try
        {
            // The picture is written under FilePathUtil's picture directory. The sound and the
            // toast follow only when capture did not throw.
            mMediaPlayer.capture(FilePathUtil.getPictureDirPath().getAbsolutePath(), filename);
            AudioPlayUtil.playAudioFile(this, R.attr.SwipeBackLayoutStyle);
            myToast(R.bool.abc_allow_stacked_button_bar);
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放功能
     */
    private void stop()
    {
        if (null == mMediaPlayer)
        {
            if (true == DEBUG)
            {
                Log.e(TAG, "handleStop() fail, mMediaPlayer is null !");
            }
            return;
        }
        // The timer is cancelled before the player stops, so no further tick polls a stopped
        // player.
        stopTimer();
        mMediaPlayer.stop();
        mCurrentPlaybackStatus = STATUS_STOP;
        exitPlayback();
    }

    /**
     * 快放功能
     */
    private void fast()
    {
        if (null == mMediaPlayer)
        {
            return;
        }
        // Speed changes are only sent while the player reports the playing state. Exceptions are
        // printed and ignored.
        int state = mMediaPlayer.getState();
        if (STATUS_PLAYING != state)
        {
            return;
        }

        try
        {
            mMediaPlayer.fast();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (PNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (DNetSDKException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 慢放功能
     */
    private void slow()
    {
        if (null == mMediaPlayer)
        {
            return;
        }
        // Same guard as fast(): the slow-down request only reaches the player while it is playing.
        int state = mMediaPlayer.getState();
        if (STATUS_PLAYING != state)
        {
            return;
        }

        try
        {
            mMediaPlayer.slow();
        }
        catch (MediaPlayerException e)
        {
            e.printStackTrace();
        }
        catch (PlayerException e)
        {
            e.printStackTrace();
        }
        catch (PNetSDKException e)
        {
            e.printStackTrace();
        }
        catch (DNetSDKException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新播放时间,并且修改SeekBar的当前位置
     * 
     * @param msg
     */
    private void handleUpdatePlayingTime(Message msg)
    {
        // arg1 drives both the label and the bar. Both use the unit of mTotalTime, so the thumb
        // reaches the end when the played time equals the length.
        String text = changeTimeFormat(msg.arg1);
        mPlaybackBeginTimeTxt.setText(text);

        mPlaybackTimeBar.setProgress(msg.arg1);
    }

    /**
     * 处理FILE_FINISHED消息,停止播放
     */
    private void handlePlaybackFinished()
    {
        stop();
    }

    /**
     * 退出播放,恢复界面初始状态
     */
    private void exitPlayback()
    {
        // Resets the time labels, seek bar, sound flag and buttons to their first-launch look.
        // Player state is not touched here.
        mPlaybackTimeBar.setProgress(0);
        mPlaybackBeginTimeTxt.setText(PLAYING_BEGIN_TIME);
        mPlaybackEndTimeTxt.setText(PLAYING_BEGIN_TIME);
        mAudioImageButton.setBackgroundResource(R.drawable.abc_btn_rating_star_off_mtrl_alpha);
        mAudioIsOpen = false;
        mStartPlaybackBtn.setBackgroundResource(R.drawable.playback_play_single);
        mStartPlaybackBtn.setVisibility(View.VISIBLE);
        mPauseImageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 停止计时器
     */
    private void stopTimer()
    {
        // Callable when nothing runs. Timer.cancel discards its scheduled task, and nulling both
        // fields lets the next updatePlayingTime build new ones.
        if (null != mTimer)
        {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 每秒钟调用播放器获取一次播放时间
     */
    private void updatePlayingTime()
    {
        // A cancelled Timer cannot schedule again, so each call builds a new one. The true
        // argument makes its thread a daemon that does not keep the process alive.
        mTimer = new Timer(true);

        mTimerTask = new TimerTask() {
            @Override
            public void run()
            {
                if (null != mMediaPlayer)
                {
                    // Runs on the timer's thread. The result reaches the views only through
                    // sendMessage and MyHandler. If getPlayedTime throws, zero is posted.
                    long playingTime = 0;
                    try
                    {
                        playingTime = mMediaPlayer.getPlayedTime();
                    }
                    catch (MediaPlayerException e)
                    {
                        e.printStackTrace();
                    }
                    catch (PlayerException e)
                    {
                        e.printStackTrace();
                    }
                    // 发送Message  to messageHandler
                    sendMessage(UPDATE_PLAYING_TIME, playingTime);
                }
            }
        };
        if (null == mTimerTask)
        {
            if (true == DEBUG)
            {
                Log.e(TAG, "mTimerTask is " + mTimerTask);
            }
        }
        else
        {
            // First tick runs immediately, then one every TIMEER_TIME milliseconds until
            // cancelled.
            mTimer.schedule(mTimerTask, 0, TIMEER_TIME);
        }
    }

    /**
     * 时间转换
     * 
     * @param time
     * @return
     */
    private String changeTimeFormat(int time)
    {
        // Splits seconds into hours, minutes and seconds. For example, 3725 gives h=1, ss=125,
        // mm=2, s=5, formatted as "01:02:05". Hours are not capped at 24.
        int h = time / 3600;
        int ss = time - h * 3600;
        int mm = ss / 60;
        int s = ss - mm * 60;
        s = s % 60;
        return String.format("%02d:%02d:%02d", h, mm, s);
    }

    /**
     * 获取文件的名称
     * 
     * @return
     */
    private String getPictureName()
    {

        Calendar c = Calendar.getInstance();
        if (null == c)
        {
            Log.e(TAG, "getPictureName, calendar is null");
            return null;
        }
        // Four-digit year, then two digits each for month, day, hour, minute and second, then
        // three-digit milliseconds. Calendar.MONTH counts from zero, hence the +1.
        String mDate = String.format("%04d%02d%02d%02d%02d%02d%03d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), // 分钟
                c.get(Calendar.SECOND),
                c.get(Calendar.MILLISECOND));// 毫秒

        // A fixed suffix ending in ".jpg" completes the name.
        mDate += "\u7b28\u7b28007.jpg";
        return mDate;
    }

    private void myToast(int nString)
    {
        // One Toast is created and then reused with new text, so repeated captures replace the
        // message instead of queueing several.
        if (null == mToast)
        {
            mToast = Toast.makeText(this, this.getString(nString), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        else
        {
            mToast.setText(nString);
        }
        mToast.show();
    }

    /**
     * 发送消息数据体
     * 
     * @param what
     * @param arg1
     */
    private void sendMessage(int what, long arg1)
    {
        // arg1 carries the value narrowed to int. The message is queued on MyHandler rather than
        // handled on the calling thread.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = (int) arg1;

        if (null != mMessageHandler)
        {
            mMessageHandler.sendMessage(msg);
        }
    }

    /** 自定义消息队列(Handler)机制 */
    class MyHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // MyHandler was created without a Looper argument while the activity was being
            // constructed, so these cases run on that thread and can touch the views. Unknown
            // codes are ignored.
            switch (msg.what)
            {
            // 不断更新当前播放的时间
                case UPDATE_PLAYING_TIME:
                    handleUpdatePlayingTime(msg);
                    break;
                case FILE_FINISHED:
                    handlePlaybackFinished();
                    break;
            }
        }
    }

    /**
     * 
     * 回调函数
     * 
     * @param msgType
     * @param funResult
     * @param process
     *
     */
    @Override
    public void onMessageCallback(int msgType, int funResult, int process)
    {
        // Only type 1 is acted on, and funResult and process are not read. The end of file becomes
        // a FILE_FINISHED message, so stop() and its view changes run on MyHandler's thread
        // instead of the caller's.
        switch (msgType)
        {
            // 文件播放结束
            case 1:
            {
                sendMessage(FILE_FINISHED, 0);
                break;
            }
            default:
                break;
        }
    }
}
