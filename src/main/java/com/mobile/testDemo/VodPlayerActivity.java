/*
 * Plays back a recorded stream chosen from a camera list, with play, pause, resume, seek, fast,
 * slow, snapshot, recording and audio controls. The user picks a camera through a second activity,
 * whose result stores a camera string and a time span; the next surfaceCreated then starts
 * playback on a worker thread. Start, stop and seek work runs off the UI thread and reports back
 * through sendMessage, so handleMessage on the UI thread is the one place that changes
 * mPlayerState and the buttons. Player callbacks come in through onMessageCallback and take the
 * same message path. A Timer drives updatePlaybackTime, which moves the seek bar and the
 * played-time text.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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
import com.mobile.util.CLog;

import java.util.Random;

public class VodPlayerActivity extends Activity 
           implements View.OnClickListener, SurfaceHolder.Callback, Handler.Callback
                    , MediaPlayerMessageCallback, SeekBar.OnSeekBarChangeListener {
    private final String TAG = getClass().getSimpleName();
    
    private final String CAMERA_INFO = "CameraInfo";
    /**
     * Message codes and player states share one number space: PLAYBACK_STARTED (1) is both a state
     * and a message handled in handleMessage, and FAILED_START_PLAYER and PLAYBACK_STOPED are both
     * 2.
     */
    private final int PLAYER_FETCH_CAMERA = 0;
    private final int FAILED_START_PLAYER = 2;
    private final int FINISH_STOP_PLAYER = 4;
    private final int UPDATE_PLAYED_TIME = 5;
    private final int PLAYBACK_FINISHED = 6;
    private final int FAILED_PAUSE_PLAYER = 7;
    private final int FINISH_PAUSE_PLAYER = 8;
    private final int FAILED_RESUME_PLAYER = 9;
    private final int FINISH_RESUME_PLAYER = 10;
    private final int PLAYBACK_STARTED = 1;
    private final int PLAYBACK_STOPED = 2;
    private final int PLAYBACK_PAUSED = 3;
    /**
     * Written only inside handleMessage, so it always changes on the UI thread; playBtnEvent reads
     * it to choose start, pause or resume.
     */
    private int mPlayerState = PLAYBACK_STOPED; //1 is palying, 2 is playing stoped, 3 is playing paused
    
    private SurfaceView mLiveView = null;
    private SwitchButton mPlayButton = null;
    private Button mCaptureButton = null;
    private Button mRecordButton = null;
    private SwitchButton mAudioButton = null;
    private ImageButton mAddCameraButton = null;
    private ProgressBar mWaittingStartBar = null;
    private SeekBar mPlayedTimeSeekBar = null;
    private TextView mPlayedTimeTxt = null;
    private TextView mEndTimeTxt = null;
    
    private Random mRandom = null;
    private Handler mMessageHandler = null;
    /**
     * Each of the start and stop threads joins the other before it works, so a start waits for a
     * running stop to finish and the reverse.
     */
    private Thread mStartThread = null;
    private Thread mStopThread = null;

    /**
     * Kept from startPlay because setPlayedTime needs the same Uri again on every seek.
     */
    private Uri mUri = null;
    private MediaPlayer mPlayer = null;
    protected Timer mTimer = null;
    private String mCameraInfo = "";
    /**
     * Set in onActivityResult and used by surfaceCreated, because the surface may not exist yet
     * when the result arrives.
     */
    private boolean mIsGetCameraInfo = false;//当前是否取到摄像头设备
    private boolean mAudioState = false;     //音频是否打开
    private boolean mRecordState = false;    //视频是否正在录像
    private int mPictureIndex = 0;           //抓拍图片文件名的序号
    private int mRecordIndex = 0;            //录像文件名的序号
    private long mStartTime = 0;             //录像开始时间
    private long mEndTime = 0;               //录像结束时间
    /**
     * Seek-bar second where the last seek started; updatePlaybackTime adds it to the player's
     * played time so the bar counts from that point.
     */
    private int mSeekBarInitValue = 0;
    
    public static final String ACTIVITY_NAME = "ActivityName";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.array.entries_camera_settings_photo_resolution);

        // Views must be found before initView resizes the surface and before initLive builds the
        // handler that the listeners rely on.
        this.getView();
        this.initView();
        this.initLive();
    }

    private void getView() {
        mLiveView = (SurfaceView) this.findViewById(R.id.local_surf);
        mLiveView.getHolder().addCallback(this);

        mPlayButton = (SwitchButton) findViewById(R.id.play_btn);
        mCaptureButton = (Button) findViewById(R.id.capture_btn);
        mRecordButton = (Button) findViewById(R.id.record_btn);
        mAudioButton = (SwitchButton) findViewById(R.id.audio_btn);
        mAddCameraButton = (ImageButton) findViewById(R.id.addCamera_btn);
        mWaittingStartBar = (ProgressBar) findViewById(R.id.waittingStart_pb);
        mPlayedTimeSeekBar = (SeekBar) findViewById(R.id.localTime_sb);
        mPlayedTimeTxt = (TextView) findViewById(R.id.localTime_txt);
        mEndTimeTxt = (TextView) findViewById(R.id.endTime_txt);
        mPlayedTimeSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initView() {
        int width = ScreenInfoUtil.getScreenWidth(this);
        // Height is three quarters of the screen width, giving a 4:3 view; a 1080-wide screen
        // gives 1080 by 810.
        int height = (int) (ScreenInfoUtil.getScreenWidth(this) * 3.0F / 4.0);
        ViewGroup.LayoutParams params = mLiveView.getLayoutParams();
        params.height = height;
        params.width = width;
        mLiveView.setLayoutParams(params);
    }
    
    private void initLive() {
        // Unseeded, so each run gives a different series of capture and record file names.
        mRandom = new Random();
        createMessageHandler();
    }

    private void createMessageHandler() {
        // The Handler is built on the thread running onCreate, which is the UI thread, so every
        // message is handled there whatever thread sends it.
        mMessageHandler = new Handler(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is Activity.RESULT_CANCELED; a cancelled pick only shows the add button
        // again, which fetchCamera hid.
        if (requestCode == PLAYER_FETCH_CAMERA) {
            if (resultCode == RESULT_CANCELED) {
                mAddCameraButton.setVisibility(View.VISIBLE);
                return;
            }
            // The spinner shows before validation; the failure paths hide it again through
            // FAILED_START_PLAYER.
            mWaittingStartBar.setVisibility(View.VISIBLE);
            if (data == null) {
                CLog.e(TAG, "onActivityResult: data is null!");
                sendMessage(FAILED_START_PLAYER);
                return;
            }
            String cameraInfo = data.getStringExtra(CAMERA_INFO);
            if (cameraInfo == null || cameraInfo.equals("")) {
                sendMessage(FAILED_START_PLAYER);
                return;
            }
            mStartTime = data.getLongExtra("StartTime", 0);
            mEndTime = data.getLongExtra("EndTime", 0);
            // Span in milliseconds split into hours, minutes and seconds: start 0 and end 3725000
            // gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
            int hour = (int) ((mEndTime - mStartTime) / (60 * 60 * 1000));
            int minute = (int) ((mEndTime - mStartTime) % (60 * 60 * 1000) / (60 * 1000));
            int second = (int)(((mEndTime - mStartTime) - hour * 60 * 1000 * 60) - minute * 60 * 1000) / 1000;
            String endTime = String.format("%02d:%02d:%02d", hour, minute, second);
            // The bar counts whole seconds, so the same 3725000 ms span gives a maximum of 3725.
            mPlayedTimeSeekBar.setMax((int) Math.abs((mEndTime - mStartTime) / 1000));
            mEndTimeTxt.setText(endTime);
            // Playback is not started here; surfaceCreated checks this flag and calls start.
            mIsGetCameraInfo = true;//已取到摄像头信息，surface创建后开始播放
            mCameraInfo = cameraInfo;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback on a worker thread and closes the activity; false is returned, so
        // the key event is not marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stop();
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Skips a second stop when one is still running, for example after the back key has
        // already called stop.
        if (mStopThread == null || !mStopThread.isAlive()) {
            stop();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping the timer keeps progress updates from moving the thumb while the user drags it.
        if (mTimer != null) {
            mTimer.stopTime();
            mTimer = null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mPlayer == null || seekBar == null) {
            return;
        }
        mWaittingStartBar.setVisibility(View.VISIBLE);
        // Stored before the seek so later time updates are offset from the new position.
        mSeekBarInitValue = seekBar.getProgress();
        disableSeekbar(true);
        final int progress = seekBar.getProgress();
        // Audio and recording are turned off before the seek, and mRecordState is cleared so the
        // record button starts a new file next time.
        stopAudio();
        stopRecord();
        mRecordState = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bar progress is in seconds; multiplying by 1000 gives milliseconds, so progress
                // 120 asks for 120000.
                setPlayTime(progress * 1000);
            }
        }, "LocalTimeThread").start();
    }
    
    /**
     * Synchronized so two quick seeks run one at a time on the player; the seek runs on its own
     * thread because setPlayedTime may block.
     */
    private synchronized void setPlayTime(long time) {
        try {
            if (mPlayer == null) {
                return;
            }
            mPlayer.setPlayedTime(time, mUri);
        } catch (MediaPlayerException e) {
            e.printStackTrace();
            // Each failure type ends the same way: UI work posted back to the UI thread.
            postSeekFailed();
        } catch (PlayerException e) {
            e.printStackTrace();
            postSeekFailed();
        } catch (PNetSDKException e) {
            e.printStackTrace();
            postSeekFailed();
        } catch (DNetSDKException e) {
            e.printStackTrace();
            postSeekFailed();
        }
    }

    private void postSeekFailed() {
        // post runs the Runnable on the handler's UI thread, since this is called from the seek
        // thread.
        mMessageHandler.post(new Runnable() {
            @Override
            public void run() {
                mWaittingStartBar.setVisibility(View.INVISIBLE);
                disableSeekbar(false);
                Toast.makeText(VodPlayerActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Only codes 7 and 29 stop playback and show a message; any other code does nothing.
     */
    private void handleDNetSDKException(int errorType) {
        switch (errorType) {
        case 7://链接服务器失败
            stop();
            Toast.makeText(this, "链接服务器失败", Toast.LENGTH_LONG).show();
            break;
        case 29://D-NET DVR操作失败
            stop();
            Toast.makeText(this, "DVR操作失败", Toast.LENGTH_LONG).show();
            break;
        }
    }
    
    /**
     * True makes the touch listener consume every event, which blocks
     * dragging, and false lets touches through.
     */
    private void disableSeekbar(final boolean disable) {
        //允许点击为false，不允许点击为为true；
        if (mPlayedTimeSeekBar == null) {
            return;
        }
        // A new listener replaces the old one on each call, so the latest call decides; the value
        // is captured in the final parameter.
        mPlayedTimeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (disable == true) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play_btn:
            this.playBtnEvent();
            break;
        case R.id.capture_btn:
            this.captureBtnEvent();
            break;
        case R.id.record_btn:
            this.recordBtnEvent();
            break;
        case R.id.audio_btn:
            this.audioBtnEvent();
            break;
        case R.id.addCamera_btn:
            this.fetchCamera();
            break;
        case R.id.fastPlay_btn:
            this.fastBtnEvent();
            break;
        case R.id.slowPlay_btn:
            this.slowBtnEvent();
            break;
        default:
            break;
        }
    }

    private void playBtnEvent() {
        // The button stays disabled until a handleMessage case enables it again, which keeps the
        // user from starting a second action meanwhile.
        mPlayButton.setEnabled(false);
        mWaittingStartBar.setVisibility(View.VISIBLE);
        if (mPlayerState == PLAYBACK_STOPED) {
            start();
        } else if (mPlayerState == PLAYBACK_STARTED) {
            // Pause and resume run on the UI thread, but their result still goes through
            // handleMessage so state and buttons change in one place.
            if (pause()) {
                sendMessage(FINISH_PAUSE_PLAYER);
            } else {
                sendMessage(FAILED_PAUSE_PLAYER);
            }
        } else if (mPlayerState == PLAYBACK_PAUSED) {
            if (resume()) {
                sendMessage(FINISH_RESUME_PLAYER);
            } else {
                sendMessage(FAILED_RESUME_PLAYER);
            }
        }
    }

    private void start() {
        //启动播放任务处理
        mStartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mStopThread != null) {
                        mStopThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // Success is not sent from here; PLAYBACK_STARTED arrives later when the player
                // reports callback 1 through onMessageCallback.
                if (!startPlay()) {
                    sendMessage(FAILED_START_PLAYER);
                }
            }
        }, "Start Playing Thread");
        if (mStartThread != null) {
            mStartThread.start();
        }
    }
    
    private boolean startPlay() {
        // A player whose getState() is 1 is kept and no new player is built.
        if (mPlayer != null && mPlayer.getState() == 1) {//1: 正在播放
            return true;
        }
        boolean started = false;
        try {
            mUri = Uri.parse(mCameraInfo);
            // A new player is built from the stored camera string on each start, and this activity
            // is registered for its callbacks before start.
            mPlayer = MediaPlayerFactory.createMediaPlayer(mUri);
            mPlayer.setMessageCallback(VodPlayerActivity.this);
            mPlayer.start(mLiveView);
            started = true;
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        }
        CLog.e(TAG, "startPlayer...");
        return started;
    }
    
    /**
     * 停止
     */
    private void stop() {
        //启动停止任务处理
        mStopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mStartThread != null) {
                        mStartThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopPlay();
                // Sent even when there was no player, so the UI always returns to the stopped
                // state.
                sendMessage(FINISH_STOP_PLAYER);
            }
        }, "StopPlayThread");
        if (mStopThread != null) {
            mStopThread.start();
        }
    }
    
    private boolean stopPlay() {
        if (mPlayer == null) {
            return false;
        }
        // Audio and recording are ended before the player stops, and their flags are cleared so
        // the next player starts with both off.
        if (mAudioState == true) {
            mPlayer.stopAudio();
            mAudioState = false;
        }
        if (mRecordState == true) {
            stopRecord();
            mRecordState = false;
        }

        mPlayer.stop();
        // Clearing the field makes every later control method return early until a new start.
        mPlayer = null;
        CLog.e(TAG, "stopPlayer...");
        return true;
    }
    
    private boolean resume() {
        try {
            if (mPlayer == null) {
                return false;
            }
            mPlayer.resume();
            return true;
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    private boolean pause() {
        try {
            if (mPlayer == null) {
                return false;
            }
            mPlayer.pause();
            return true;
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    private void captureBtnEvent() {
        // A local copy is taken because stopPlay on another thread can set mPlayer to null between
        // the check and the call.
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        
        try {
            // nextInt covers the whole int range, so the file name can hold a minus sign, for
            // example "mlh-42.jpg".
            mPictureIndex = mRandom.nextInt();
            player.capture(FilePathUtil.getPictureDirPath().getAbsolutePath(), "mlh" + mPictureIndex + ".jpg");
            AudioPlayUtil.playAudioFile(VodPlayerActivity.this, R.attr.SwipeBackLayoutStyle);
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    private void recordBtnEvent() {
        // mRecordState turns on only when startRecord succeeds.
        if (mRecordState == true) {
            stopRecord();
            mRecordState = false;
        } else {
            startRecord();
        }
    }
    
    private void startRecord() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        // The index is drawn before the call, so a failed start still uses up a random number.
        mRecordIndex = mRandom.nextInt();
        try {
            player.startRecord(FilePathUtil.getVideoDirPath().getAbsolutePath(), "mlhRecord" + mRecordIndex + ".mp4");
            // Set only after startRecord returns without an exception.
            mRecordState = true;
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }
    
    private void stopRecord() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        // The flag is not changed here; each caller clears mRecordState itself.
        player.stopRecord();
    }

    private void audioBtnEvent() {
        if (mAudioState == true) {
            stopAudio();
        } else {
            startAudio();
        }
    }
    
    private void startAudio() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        try {
            player.startAudio();
            // The button and flag change only after startAudio succeeds, so a failure leaves both
            // off.
            mAudioButton.setButtonOn();
            mAudioState = true;
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }
    
    private void stopAudio() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        player.stopAudio();
        mAudioButton.setButtonOff();
        mAudioState = false;
    }

    private void fetchCamera() {
        Intent intent = new Intent(this, CameraListActivity.class);
        // The result comes back to onActivityResult with request code PLAYER_FETCH_CAMERA.
        intent.putExtra(ACTIVITY_NAME, 1);
        this.startActivityForResult(intent, PLAYER_FETCH_CAMERA);
        // Hidden while the list is open; a cancelled result or a stop shows it again.
        mAddCameraButton.setVisibility(View.INVISIBLE);
    }
    
    private void fastBtnEvent() {
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.fast();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        }
    }
    
    private void slowBtnEvent() {
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.slow();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        } catch (PlayerException e) {
            e.printStackTrace();
        } catch (PNetSDKException e) {
            e.printStackTrace();
        } catch (DNetSDKException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only a holder that is not null is used.
        if (holder == null) {
            return;
        }

        // With fresh camera info a new playback starts, and the flag is cleared so a later surface
        // rebuild does not start again.
        if (mIsGetCameraInfo == true) {
            this.start();
            mIsGetCameraInfo = false;
        } else {
            if (mPlayer == null) {
                return;
            }
            try {
                // Without new camera info, an existing player is attached to the rebuilt surface,
                // which resumes drawing for example after the app returns to the foreground.
                mPlayer.createViewSurface(holder);
            } catch (PlayerException e) {
                e.printStackTrace();
            } catch (MediaPlayerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer == null) {
            return;
        }
        // Detaches the player from the surface that is going away while keeping the player itself.
        mPlayer.destroyViewSurface();
    }
    
    private void sendMessage(int msgType) {
        // Can be called from any thread; the handler moves the work to the UI thread, and the
        // message is dropped if the handler is not yet built.
        Message message = new Message();
        message.what = msgType;
        if (mMessageHandler != null) {
            mMessageHandler.sendMessage(message);
        }
    }
    
    private void sendMessage(int msgType, Bundle data) {
        // A null bundle is dropped quietly, so no UPDATE_PLAYED_TIME message is sent without data.
        if (data == null) {
            return;
        }
        Message message = new Message();
        message.what = msgType;
        message.setData(data);
        if (mMessageHandler != null) {
            mMessageHandler.sendMessage(message);
        }
    }
    
    @Override
    public boolean handleMessage(Message message) {
        int what = message.what;
        switch (what) {
        case PLAYBACK_STARTED:
            // Playback is running: the play button shows as on, the spinner hides, and a new Timer
            // starts with updatePlaybackTime and 1000.
            mPlayButton.setButtonOn();
            mPlayerState = PLAYBACK_STARTED;
            mAddCameraButton.setVisibility(View.INVISIBLE);
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mIsGetCameraInfo = false;
            mPlayButton.setEnabled(true);
            mTimer = new Timer();
            mTimer.startTime(new updatePlaybackTime(), 1000);
            disableSeekbar(false);
            break;
        case FINISH_STOP_PLAYER:
            mPlayButton.setButtonOff();
            // Resets every playback control, including the time text and the seek offset, so the
            // next playback starts from zero.
            mPlayerState = PLAYBACK_STOPED;
            mAddCameraButton.setVisibility(View.VISIBLE);
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mAudioButton.setButtonOff();
            mPlayButton.setEnabled(true);
            mPlayedTimeTxt.setText("00:00:00");
            mPlayedTimeSeekBar.setProgress(0);
            mSeekBarInitValue = 0;
            if (mTimer != null) {
                mTimer.stopTime();
                mTimer = null;
            }
            break;
        case FAILED_START_PLAYER:
            // Returns to the stopped state and shows the add button again so the user can pick
            // another camera.
            mPlayButton.setButtonOff();
            mPlayerState = PLAYBACK_STOPED;
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mAddCameraButton.setVisibility(View.VISIBLE);
            mIsGetCameraInfo = false;
            mPlayButton.setEnabled(true);
            disableSeekbar(false);
            break;
        case FINISH_PAUSE_PLAYER:
            mPlayButton.setButtonOff();
            mPlayerState = PLAYBACK_PAUSED;
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mPlayButton.setEnabled(true);
            disableSeekbar(false);
            break;
        case FINISH_RESUME_PLAYER:
            mPlayButton.setButtonOn();
            mPlayerState = PLAYBACK_STARTED;
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mPlayButton.setEnabled(true);
            disableSeekbar(false);
            break;
        case FAILED_PAUSE_PLAYER:
            // A failed pause leaves playback running, so the state goes back to started and the
            // button shows as on.
            mPlayButton.setButtonOn();
            mPlayerState = PLAYBACK_STARTED;
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mPlayButton.setEnabled(true);
            disableSeekbar(false);
            break;
        case FAILED_RESUME_PLAYER:
            mPlayButton.setButtonOff();
            // A failed resume leaves the player paused.
            mPlayerState = PLAYBACK_PAUSED;
            mWaittingStartBar.setVisibility(View.INVISIBLE);
            mPlayButton.setEnabled(true);
            disableSeekbar(false);
            break;
        case UPDATE_PLAYED_TIME:
            Bundle data = message.getData();
            if (data != null) {
                // Position is in bar seconds, the same unit as the maximum set in
                // onActivityResult.
                int pos = data.getInt("PlaybackPos");
                mPlayedTimeSeekBar.setProgress(pos);
                mPlayedTimeTxt.setText(getPlayedTimeString(pos));
            }
            break;
        case PLAYBACK_FINISHED:
            // End of stream is handled as a stop; the timer is also cleared here, so its ticks end
            // before FINISH_STOP_PLAYER arrives.
            this.stop();
            if (mTimer != null) {
                mTimer.stopTime();
                mTimer = null;
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
    
    //把秒数转换为时分秒字符串
    private String getPlayedTimeString(int seconds) {
        // 3725 seconds gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, which is "01:02:05".
        int sec = seconds % 60;
        int min = seconds / 60 % 60;
        int hour = seconds / 3600;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }
    
    /**
     * Runs on the Timer's schedule and is never called directly; it reads the played time and
     * sends it through the handler.
     */
    private class updatePlaybackTime implements Runnable {
        @Override
        public void run() {
            try {
                // A local copy is taken because stopPlay on another thread can clear mPlayer at
                // any time.
                MediaPlayer player = mPlayer;
                if (player != null) {
                    long playTime = player.getPlayedTime();
                    Bundle data = new Bundle();
                    // With a seek to 120 and a played time of 5 from the player, the bar shows
                    // 125.
                    data.putInt("PlaybackPos", (int) playTime + mSeekBarInitValue);
                    sendMessage(UPDATE_PLAYED_TIME, data);
                }
                if (mTimer != null) {
                    // Called on each tick, after the position update, whenever a Timer exists.
                    mTimer.updataTime();
                }

            } catch (MediaPlayerException e) {
                e.printStackTrace();
            } catch (PlayerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageCallback(int what, int error, int streamType) {
        // May run on a player thread, so both cases only send messages; handleMessage does the UI
        // work.
        switch (what) {
        case 101://播放结束
            sendMessage(PLAYBACK_FINISHED);
            // The timer is stopped here at once, and also cleared later in the PLAYBACK_FINISHED
            // case.
            if (mTimer != null) {
                mTimer.stopTime();
            }
            break;
        case 1://开始播放
            sendMessage(PLAYBACK_STARTED);
            break;
        default:
            break;
        }
    }
    
}
