/*
 * On creation, builds a NetSDK engine from a fixed hik live-stream Uri and registers itself as the
 * engine's data and message listener. Both callbacks ignore what they receive, so the engine is
 * set up but nothing is played or shown.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dalvonix.commandlink.R;
import com.mobile.netSDK.DataAndMessageCallback;
import com.mobile.netSDK.NetSDKEngine;
import com.mobile.netSDK.NetSDKEngineFactory;

public class DNetSDKActivity extends Activity implements DataAndMessageCallback{
	private static final String TAG = null;
	private Uri mUri;
	private NetSDKEngine mNetSDKEngine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.array.camera_flashmode_icons);
		
		initPNetSDK();
	}
	
	
	private void initPNetSDK()
	{
		mUri = Uri.parse("hik://203.0.113.10:8000/live/main/ch01?userId=1&channelNo=0&streamType=1");
		if(null == mUri)
		{
			Log.e(TAG, "Uri is null!");
			return;
		}
		// The engine is created from the parsed Uri, and this activity is attached as its listener
		// only afterwards.
		mNetSDKEngine = NetSDKEngineFactory.createNetSDKEngine(mUri);	
		mNetSDKEngine.setDataAndMessageListener(this);
	}
	

	@Override
	public void onMessageCallback(int messageId, int arg1, byte[] data) {
		
	}


	@Override
	public void onDataCallback(int tag, byte[] data, int size) {
		
	}
}
