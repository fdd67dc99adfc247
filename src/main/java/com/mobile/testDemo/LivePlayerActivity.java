/*
 * Shows a live camera stream in a SurfaceView and lets the user take pictures, record video and
 * toggle audio on the running player. The user picks a camera in CameraListActivity, whose result
 * string becomes the player Uri; playback then starts from surfaceCreated. Starting and stopping
 * each run on a fresh background thread that first joins the other one, so the two operations run
 * one after the other. Results come back as Handler messages on the main thread, where
 * handleMessage updates the buttons, the waiting bar and the state flags.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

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

public class LivePlayerActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback, Handler.Callback, MediaPlayerMessageCallback {
	public static final String ACTIVITY_NAME = "ActivityName";
	private final String TAG = getClass().getSimpleName();

	/**
	 * Handler message codes; code 1 (sent by onMessageCallback) means playback is running, so
	 * these values must stay different from 1.
	 */
	private final int FAILED_START_PLAYER = 2;
	private final int FINISH_STOP_PLAYER = 3;

	// 播放界面相关成员
	private SurfaceView mLiveView = null;
	private SwitchButton mAudioButton = null;
	private SwitchButton mPlayButton = null;
	private Button mRecordButton = null;
	private Button mCaptureButton = null;
	private ImageButton mAddCameraButton = null;

	private boolean mAudioState = false;
	private boolean mPlayState = false;
	private boolean mRecordState = false;

	private Uri mUri = null;

	private int mPictureIndex = 0;
	private int mRecordIndex = 0;
	private Random mRandom = null;

	/**
	 * Set and cleared on the start and stop threads but read by click and surface callbacks on the
	 * main thread; readers copy it into a local before use.
	 */
	private volatile MediaPlayer mPlayer = null;

	private final int PLAYER_FETCH_CAMERA = 0;

	private final String CAMERA_INFO = "CameraInfo";

	/**
	 * Set once a camera has been picked and cleared by handleMessage on start success or failure;
	 * surfaceCreated uses it to decide between starting playback and reattaching the surface.
	 */
	private boolean mIsGetCameraInfo = false;
	private String mCameraInfo = "";

	private Handler mMessageHandler = null;

	private ProgressBar mWaittingStartBar = null;

	private Thread mStartThread = null;
	private Thread mStopThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stream view gets its 4:3 size in initView; playback is started later, not during
		// creation.
		setContentView(R.array.camera_id_labels);

		getView();

		initView();

		initLive();
	}

	// 获得界面上要使用的控件对象
	private void getView() {
		mLiveView = (SurfaceView) findViewById(top.zibin.luban.R.dimen.abc_dialog_fixed_height_major);
		mLiveView.getHolder().addCallback(this);

		mPlayButton = (SwitchButton) findViewById(com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_bottom_no_buttons);

		mCaptureButton = (Button) findViewById(com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_top_no_title);
		mRecordButton = (Button) findViewById(top.zibin.luban.R.dimen.abc_dialog_min_width_major);

		mAudioButton = (SwitchButton) findViewById(top.zibin.luban.R.dimen.abc_dialog_min_width_minor);

		mAddCameraButton = (ImageButton) findViewById(top.zibin.luban.R.dimen.abc_dialog_fixed_width_major);

		mWaittingStartBar = (ProgressBar) findViewById(top.zibin.luban.R.dimen.abc_dialog_fixed_height_minor);
	}

	private void initView() {
		// 设置播放界面为4:3模式
		double scale = (double) 3 / 4;
		int width = ScreenInfoUtil.getScreenWidth(this);
		int height = (int) (scale * ScreenInfoUtil.getScreenWidth(this));
		android.view.ViewGroup.LayoutParams params = mLiveView
				.getLayoutParams();
		params.height = height;
		params.width = width;
		mLiveView.setLayoutParams(params);
	}

	// 初始化直播相关的变量
	private void initLive() {
		mRandom = new Random();

		createMessageHandler();
	}

	private void createMessageHandler() {
		// Created on the main thread, so messages sent from the worker threads and the player
		// callback are handled on the main thread.
		mMessageHandler = new Handler(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode: " + requestCode + "resultCode: " + resultCode);
		switch (requestCode) {
		case PLAYER_FETCH_CAMERA:
			// A cancelled pick, or one with no data or empty data, returns with the add button
			// shown again and the waiting bar left hidden.
			if (resultCode == RESULT_CANCELED) {
				mAddCameraButton.setVisibility(View.VISIBLE);
				return;
			}
			if (data == null) {
				Log.e(TAG, "onActivityResult: data is null!");
				mAddCameraButton.setVisibility(View.VISIBLE);
				return;
			}
			String cameraInfo = data.getStringExtra(CAMERA_INFO);
			if (cameraInfo == null || cameraInfo.equals("")) {
				mAddCameraButton.setVisibility(View.VISIBLE);
				return;
			}
			// Playback is not started here; surfaceCreated sees mIsGetCameraInfo and calls start.
			mWaittingStartBar.setVisibility(View.VISIBLE);
			mIsGetCameraInfo = true;
			mCameraInfo = cameraInfo;
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case top.zibin.luban.R.dimen.abc_dialog_fixed_width_major:
			fetchCamera();
			break;
		case com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_bottom_no_buttons:
			playBtnEvent();
			break;
		case com.yalantis.ucrop.R.dimen.abc_dialog_list_padding_top_no_title:
			captureBtnEvent();
			break;
		case top.zibin.luban.R.dimen.abc_dialog_min_width_major:
			recordBtnEvent();
			break;
		case top.zibin.luban.R.dimen.abc_dialog_min_width_minor:
			audioBtnEvent();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stop only queues the stop thread, so finish runs without waiting; returning false
			// lets the key event continue to default handling.
			stop();
			this.finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// A second stop after the back key is harmless, since stopPlay returns false when mPlayer
		// is already null.
		stop();
		super.onDestroy();
	}

	// 播放按钮的响应
	private void playBtnEvent() {
		// 为了防止一下快速的点击按钮，设置按钮的响应状态，只有当开始或停止请求完毕并有结果后才能再次响应按钮
		mPlayButton.setEnabled(false);
		if (mPlayState) {
			// 播放“进度条”显示
			mWaittingStartBar.setVisibility(View.VISIBLE);
			stop();
		} else {
			// 播放“+”按钮隐藏
			mAddCameraButton.setVisibility(View.INVISIBLE);
			// 播放“进度条”显示
			mWaittingStartBar.setVisibility(View.VISIBLE);
			start();
		}
	}

	private void start() {
		mStartThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// mStopThread is read when the thread runs, so the start waits for the most
					// recent stop to finish releasing the old player.
					if (mStopThread != null) {
						mStopThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!startPlay()) {
					// On success nothing is sent here; the UI switches to playing only once the
					// player reports through onMessageCallback.
					sendMessage(FAILED_START_PLAYER);
				}
			}
		}, "Start Playing Thread");
		if (mStartThread != null) {
			mStartThread.start();
		}
	}

	private void stop() {
		mStopThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waiting for a pending start ensures the player it creates is stopped, rather
					// than being left running after this stop.
					if (mStartThread != null) {
						mStartThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stopPlay();
				sendMessage(FINISH_STOP_PLAYER);
			}
		}, "StopPlayThread");
		if (mStopThread != null) {
			mStopThread.start();
		}
	}

	private boolean startPlay() {
		if (mPlayer != null) {
			// 1 表示正在播放
			if (mPlayer.getState() == 1) {
				return true;
			}
			stopPlay();
		}

		boolean ret = false;
		try {
			mUri = Uri.parse(mCameraInfo);
			// Any of the four exceptions leaves ret false, which makes start send
			// FAILED_START_PLAYER.
			mPlayer = MediaPlayerFactory.createMediaPlayer(mUri);
			mPlayer.setMessageCallback(this);
			mPlayer.start(mLiveView);
			ret = true;
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Synchronized because a stop thread and a start thread that replaces an existing player can
	 * both call it.
	 */
	private synchronized boolean stopPlay() {
		if (mPlayer == null) {
			return false;
		}

		if (mAudioState == true) {
			mPlayer.stopAudio();
			mAudioState = false;
		}

		// Recording and audio are stopped while mPlayer is still set, because stopRecord reads the
		// field and returns early once it is null.
		if (mRecordState == true) {
			try {
				stopRecord();
				mRecordState = false;
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			}
		}
		mPlayer.stop();
		mPlayer = null;
		return true;
	}

	private boolean captureBtnEvent() {
		// The local copy keeps one player for the whole call even if a stop thread clears mPlayer
		// in between.
		MediaPlayer player = mPlayer;
		if (player == null) {
			return false;
		}

		try {
			// nextInt may return a negative value, giving names such as "mlh-123.jpg". mRandom is
			// seeded differently on each launch, so the name sequence does not repeat across
			// launches.
			mPictureIndex = mRandom.nextInt();
			player.capture(
					FilePathUtil.getPictureDirPath().getAbsolutePath(), "mlh"
							+ mPictureIndex + ".jpg");
			// The sound plays only when capture returns without throwing.
			AudioPlayUtil.playAudioFile(this, R.attr.SwipeBackLayoutStyle);
		} catch (PlayerException e) {
			e.printStackTrace();
		} catch (MediaPlayerException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void recordBtnEvent() {
		// The state flag changes only when startRecord or stopRecord does not throw; startRecord
		// sets it itself, so it stays false when there is no player.
		if (mRecordState == true) {
			try {
				stopRecord();
				mRecordState = false;
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			}
		} else {
			try {
				startRecord();
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			}
		}
	}

	private void startRecord() throws MediaPlayerException {
		MediaPlayer player = mPlayer;
		if (player == null) {
			return;
		}

		mRecordIndex = mRandom.nextInt();
		// With an index of 42 the file is written as mlhRecord42.mp4 in the video directory.
		player.startRecord(
				FilePathUtil.getVideoDirPath().getAbsolutePath(), "mlhRecord"
						+ mRecordIndex + ".mp4");
		// Set only after the player accepted the request; a throw skips it.
		mRecordState = true;
	}

	/**
	 * Does not touch mRecordState; callers clear it after this returns.
	 */
	private void stopRecord() throws MediaPlayerException {
		MediaPlayer player = mPlayer;
		if (player == null) {
			return;
		}

		player.stopRecord();
	}

	private void audioBtnEvent() {
		if (mAudioState == true) {
			stopAudio();
		} else {
			startAudio();
		}
	}

	/**
	 * The button and flag change only when a player exists and startAudio does not throw.
	 */
	private void startAudio() {
		MediaPlayer player = mPlayer;
		if (player == null) {
			return;
		}

		try {
			player.startAudio();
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
		Intent fetchIntent = new Intent(this, CameraListActivity.class);
		// The request code is also passed as an extra, and onActivityResult matches on the same
		// value.
		fetchIntent.putExtra(ACTIVITY_NAME, PLAYER_FETCH_CAMERA);
		startActivityForResult(fetchIntent, PLAYER_FETCH_CAMERA);
		// onActivityResult shows the button again when the pick is cancelled or returns no camera.
		mAddCameraButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			return;
		}
		if (mIsGetCameraInfo) {
			start();
		} else {
			MediaPlayer player = mPlayer;
			if (player == null) {
				return;
			}
			try {
				// With no pending camera, an existing player is attached to the newly created
				// surface; surfaceDestroyed detaches it.
				player.createViewSurface(holder);
			} catch (PlayerException e) {
				e.printStackTrace();
			} catch (MediaPlayerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		MediaPlayer player = mPlayer;
		if (player == null) {
			return;
		}
		player.destroyViewSurface();
	}

	private void sendMessage(int msg) {
		// Silently dropped when no handler exists yet.
		Message message = new Message();
		message.what = msg;
		if (mMessageHandler != null) {
			mMessageHandler.sendMessage(message);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		// Clearing mIsGetCameraInfo makes a later surfaceCreated reattach the running player
		// instead of starting it again.
		case 1:
			mPlayButton.setButtonOn();
			mPlayState = true;
			// 播放成功后隐藏“+”按钮
			mAddCameraButton.setVisibility(View.INVISIBLE);
			mWaittingStartBar.setVisibility(View.GONE);
			mIsGetCameraInfo = false;
			mPlayButton.setEnabled(true);
			break;
		case FAILED_START_PLAYER:
			mPlayButton.setButtonOff();
			mPlayState = false;
			mWaittingStartBar.setVisibility(View.GONE);
			mAddCameraButton.setVisibility(View.VISIBLE);
			mIsGetCameraInfo = false;
			mPlayButton.setEnabled(true);
			break;
		case FINISH_STOP_PLAYER:
			mPlayButton.setButtonOff();
			mPlayState = false;
			mAddCameraButton.setVisibility(View.VISIBLE);
			mWaittingStartBar.setVisibility(View.GONE);
			mAudioButton.setButtonOff();
			mPlayButton.setEnabled(true);
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage after this callback.
		return false;
	}

	@Override
	public void onMessageCallback(int what, int arg1, int arg2) {
		// Every player message, whatever its code, is forwarded as the playback-running message;
		// it arrives on the player's thread, and the handler moves it to the main thread.
		sendMessage(1);
		CLog.e(TAG, "message: " + what);
	}
}
