/*
 * Exercises a network SDK engine directly: a fixed Uri builds the engine in onCreate, and this
 * activity registers as its data and message listener. Three buttons start playback of a built
 * time-range Uri, stop it, or seek to a fixed time. Each data packet bumps a counter and shows the
 * count and packet size in a TextView, and onDestroy stops playback and detaches the listener.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvonix.commandlink.R;
import com.mobile.exception.DNetSDKException;
import com.mobile.exception.PNetSDKException;
import com.mobile.netSDK.DataAndMessageCallback;
import com.mobile.netSDK.NetSDKEngine;
import com.mobile.netSDK.NetSDKEngineFactory;
import com.mobile.util.CLog;

import java.util.Calendar;

public class PNetSDKActivity extends Activity implements
		DataAndMessageCallback, View.OnClickListener {
	private final String TAG = getClass().toString();

	private TextView mPackageInfoTextView = null;

	private long mPackageIndex = 0;

	private Uri mUri = null;

	private NetSDKEngine mNetSDKEngine = null;

	private int mClickNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.array.entries_camera_settings_beauty_level);

		getView();

		initLive();
	}

	// 初始化直播相关的变量
	private void initLive() {
		mUri = Uri.parse("rtsp://10.64.49.35:554/hc8://10.99.101.79:8000:0:1:admin:YOUR_PASSWORD?1:1:1:1");

		if (mUri == null) {
			Log.e(TAG, "Uri is null!");
			return;
		}

		// Built once per activity; start, stop and location all return early when it is null.
		mNetSDKEngine = NetSDKEngineFactory.createNetSDKEngine(mUri);
		mNetSDKEngine.setDataAndMessageListener(this);
	}

	// 获得界面上要使用的控件对象
	private void getView() {
		mPackageInfoTextView = (TextView) findViewById(top.zibin.luban.R.dimen.abc_action_bar_content_inset_material);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case top.zibin.luban.R.dimen.abc_action_bar_content_inset_with_nav:
			start();
			break;
		case top.zibin.luban.R.dimen.abc_action_bar_default_height_material:
			stop();
			break;
		case top.zibin.luban.R.dimen.abc_disabled_alpha_material_dark:
			location();
			break;
		}
	}

	private void start() {
		if (mNetSDKEngine == null || mUri == null) {
			return;
		}
		try {
			// mClickNum is passed in and increases only after playbackStart returns without
			// throwing.
			Uri uri = getPlatfromPlayback(mClickNum);
			if (uri == null) {
				CLog.e(this.getClass().getSimpleName(), "mUri is null!");
				return;
			}
			mNetSDKEngine.playbackStart(uri);
			mClickNum++;
		} catch (PNetSDKException e) {
			e.printStackTrace();
		} catch (DNetSDKException e) {
			e.printStackTrace();
		}
	}

	private void stop() {
		if (mNetSDKEngine == null || mUri == null) {
			return;
		}
		// Unlike start, this makes no checked call, so there is no catch here.
		mNetSDKEngine.playbackStop();
	}

	private void location() {
		if (mNetSDKEngine == null) {
			return;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// Calendar.set does not clear the millisecond field, so the located time carries the
			// current millisecond from getInstance.
			calendar.set(2012, 11, 10, 10, 00, 00);
			long millisTime = calendar.getTimeInMillis();
			mNetSDKEngine.playbackLocate(millisTime, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Uri getPlatfromPlayback(int rank) {
		Uri uri = null;
		String tempUri = "rtsp://10.64.49.34:6454/"
				+ "pcnvr://pcnvrAddr=127.0.0.1&"
				+ "pcnvrPort=6402&"
				+ "readSessionID=YOUR_SESSION_ID&"
				+ "playMode=0";

		long startTime = 0;
		long endTime = 0;
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(2012, 11, 10, 11, 00, 00);
		startTime = startCalendar.getTimeInMillis();
		CLog.e(getClass().getSimpleName(), "long millis time: " + startTime);

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(2012, 11, 10, 23, 59, 59);
		endTime = endCalendar.getTimeInMillis();

		// Start and end times are appended as epoch milliseconds after a "|&" separator, followed
		// by the device credentials as plain query fields.
		tempUri = tempUri + "|&" + "startTime=" + startTime + "&" + "endTime="
				+ endTime + "&" + "deviceName=" + "admin" + "&"
				+ "devicePassword=" + "YOUR_PASSWORD";
		uri = Uri.parse(tempUri);
		return uri;
	}

	@Override
	public void onDataCallback(int tag, byte[] data, final int size) {
		// Incremented on the callback thread; the UI runnable reads the field when it runs, so
		// several quick packets can show a later count than this callback's.
		mPackageIndex++;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPackageInfoTextView != null) {
					mPackageInfoTextView.setText("PackageNo: \n"
							+ mPackageIndex + "\n" + "PackageSize: " + "\n"
							+ size);
				}
			}
		});
	}

	@Override
	public void onMessageCallback(int what, int arg1, byte[] data) {
	}

	@Override
	protected void onDestroy() {
		if (mNetSDKEngine != null) {
			// Playback is stopped before the listener is cleared, so no callback arrives on a
			// destroyed activity through this engine.
			mNetSDKEngine.playbackStop();
			mNetSDKEngine.setDataAndMessageListener(null);
		}
		super.onDestroy();
	}
}
