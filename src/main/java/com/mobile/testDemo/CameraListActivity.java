/*
 * Lets the user choose a camera source and hands it back to the calling activity as result extras.
 * The source is either a fixed live address, a live or playback address built after logging in to
 * a recorder through HCNetSDK, or a platform playback address with start and end times. init reads
 * the ActivityName extra once at creation to set isPlayBack. onClick then uses that flag to allow
 * only the live actions or only the playback actions. Every action ends with setResult(RESULT_OK)
 * and finish, so at most one choice is returned.
 */
package com.mobile.testDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.dalvonix.commandlink.R;
import com.mobile.util.CLog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraListActivity extends Activity implements
		View.OnClickListener{

	private static final String TAG = "CameraListActivity";
	private Button mGetCameraInfoBtn = null;
	
	/**
	 * Extra keys: CAMERA_INFO names the stream address in the returned intent, and ACTIVITY_NAME
	 * is read from the starting intent to choose the mode.
	 */
	private final String CAMERA_INFO = "CameraInfo";
	private final String ACTIVITY_NAME = "ActivityName";

	/**
	 * Stays false unless the starting intent carries ActivityName = 1; it decides which click
	 * handlers do anything.
	 */
	private boolean isPlayBack = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.array.camera_id_entries);
		getView();
		init();
	}
	
	private void getView(){ 
		// Only this view gets the click listener here, although onClick also handles three other
		// ids.
		mGetCameraInfoBtn = (Button)this.findViewById(R.dimen.abc_config_prefDialogWidth);
		mGetCameraInfoBtn.setOnClickListener(this);		
	}
	
	private void init(){
		int tempActivity;
		Intent intent = getIntent();	
		// A missing extra yields 0, which means live mode; any value other than 0 or 1 leaves
		// isPlayBack at its false default.
		tempActivity = intent.getIntExtra(ACTIVITY_NAME, 0);
		if(tempActivity == 1)
		{
			isPlayBack = true;
		}	
		else if(tempActivity == 0)
		{
			isPlayBack = false;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each case checks the mode first, so a live button clicked in playback mode (or the
		// reverse) is ignored and the activity stays open.
		switch(id){
			case R.dimen.abc_config_prefDialogWidth:
			{
				if (isPlayBack == false)
				{
					getCameraInfo();
				}
			}			
				break;
			case R.dimen.abc_control_corner_material:
			{
				if (isPlayBack == false)
				{
					getDLiveCameraInfo();
				}
			}				
				break;				

			case R.dimen.abc_control_inset_material:
			{					
				if (isPlayBack == true)
				{
					getPlatfromPlayback();
				}
			}
				break;
			case R.dimen.abc_control_padding_material:
			{
				if (isPlayBack == true)
				{
					getPlaybackCameraInfo();
				}
			}
				break;	
			default:
				break;
		}		
	}
	
	private void getCameraInfo(){
		// A fixed address that is returned without contacting any device.
		String cameraInfo = "rtsp://10.64.49.35:554/hc8://10.99.101.79:8000:0:1:admin:12345?";
		Intent intent = new Intent();	
		intent.putExtra(CAMERA_INFO, cameraInfo);	
		setResult(RESULT_OK , intent);
		finish();
	}
	
	private void getPlatfromPlayback(){
		Intent intent = new Intent();
		intent.putExtra(CAMERA_INFO, "");
		
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, so 11 is the twelfth month; set keeps the millisecond
		// field from getInstance, so the value can vary by up to 999 ms between runs.
		calendar.set(2012, 11, 12, 15, 10, 00);
		long startTimeInMillis = calendar.getTimeInMillis();
		CLog.e(getClass().getSimpleName(), "long millis time: " + startTimeInMillis);
		
		calendar.set(2012, 11, 12, 15, 20, 00);
		long endTimeInMillis = calendar.getTimeInMillis();
		
		String cameraInfo ="rtsp://10.64.49.34:6454/pcnvr://pcnvrAddr=127.0.0.1&pcnvrPort=6402&readSessionID=87944b73223e44428e9bd4d339067cc9&playMode=0";
		// The fragment starts with '|' and then '&', both split delimiters, so splitting yields an
		// empty token just before "startTime=<millis>".
		String indexFrag = "|&startTime=";
		indexFrag += startTimeInMillis;
		indexFrag +="&endTime=";
		indexFrag += endTimeInMillis;
		indexFrag +="&deviceName=admin";
		indexFrag +="&devicePassword=12345";
				
		cameraInfo = cameraInfo + indexFrag;
		// Splits on any of & ; / | for logging only; the pieces are not used further.
		String[] temp = cameraInfo.split("[&;/|]");	
		for (String tempString : temp){
			CLog.e(getClass().getSimpleName(), "tempString: " + tempString);
		}		
		{
			// Matches only the token that begins with "startTime=", so "startTime=123" is logged
			// as a match while "endTime=456" is not.
			String regExp = "^" + "startTime" + "=.+";
			String[] temp1 = cameraInfo.split("[&;/|]");	
			for (String tempString : temp1){
				CLog.e(getClass().getSimpleName(), "tempString1: " + tempString);
				// The pattern is compiled again for every token; MULTILINE lets ^ match after a
				// line break, which these tokens never contain.
				Pattern p = Pattern.compile(regExp, Pattern.MULTILINE|Pattern.DOTALL);
				Matcher m = p.matcher(tempString);
				if (m.find()) {
					CLog.e(getClass().getSimpleName(), "tempString2: " + m.group());
				}
			}
		}

		setResult(RESULT_OK , intent);
		intent.putExtra("StartTime", startTimeInMillis);
		intent.putExtra("EndTime", endTimeInMillis);
		// "CameraInfo" equals CAMERA_INFO, so this replaces the empty string put first with the
		// full address.
		intent.putExtra("CameraInfo", cameraInfo);
		finish();
	}
	
	
	private void getDLiveCameraInfo(){
		// Blocks on the login and file search in loginDevice; an empty string comes back when the
		// login id is -1.
		String cameraInfo = createLiveUrl();
		Intent intent = new Intent();	
		
		intent.putExtra(CAMERA_INFO, cameraInfo);	
		setResult(RESULT_OK , intent);
		finish();
	}
	
	private  long getPlayEndTime(){
        return 0;
	}
	
	private void getPlaybackCameraInfo(){
		String cameraInfo = createPlaybackUrl();
		Intent intent = new Intent();		
		intent.putExtra(CAMERA_INFO, cameraInfo);	
		
		Calendar calendar = Calendar.getInstance();
		// Month index 10 with day 4 matches the window loginDevice searches with dwMonth = 11 and
		// dwDay = 4, because Calendar counts months from 0.
		calendar.set(2014, 10, 04, 10, 00, 00);
		long startTimeInMillis = calendar.getTimeInMillis();
		intent.putExtra("StartTime", startTimeInMillis);
		
		calendar.set(2014, 10, 04, 23, 59, 59);
		long endTimeInMillis = calendar.getTimeInMillis();
		intent.putExtra("EndTime", endTimeInMillis);
		
		setResult(RESULT_OK , intent);
		finish();
	}	
	
	/**
	 * Holds the last id returned by the login call; negative after a failed login.
	 */
	private int mLoginId = -1;
	/**
	 * Initialises the SDK, logs in, then searches and logs the recordings of one channel over a
	 * whole-day window; it returns the login id, which callers compare with -1.
	 */
	private int loginDevice()
	{
		HCNetSDK netSdk = HCNetSDK.getInstance();
		netSdk.NET_DVR_Init();
		
		NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
		CLog.e(getClass().getSimpleName(), "NetSDKVersion: netsdkVersion" + netSdk.NET_DVR_GetSDKVersion());
		String DVRIP = "10.20.53.67";
		int DVRPORT = 8000;
		String DVRUSERNAME = "admin";
		String DVRPASSWORD = "12345";
		mLoginId = netSdk.NET_DVR_Login_V30(DVRIP, DVRPORT, DVRUSERNAME, DVRPASSWORD,
				deviceInfo);
		// A failed login is only logged, and the file search below still runs with the negative
		// id.
		if(mLoginId < 0){
			CLog.e(getClass().getSimpleName(), "loginDevice loginId < 0 And LastError: " + netSdk.NET_DVR_GetLastError());
		}
		
		
		NET_DVR_FILECOND filecond = new NET_DVR_FILECOND();
		
		filecond.dwFileType = 0xff; ///< 录像或抓图类型，(0xff 全部，0, 定时录像,1,动态监测录像,2,报警录像,0xff(全部),3,抓图)
		// 0x24 is 36, the same channel the built URLs request with channelNo=36.
		filecond.lChannel = 0x24; ///< 通道号
		filecond.dwIsLocked = 0xff; ///< 是否按锁定条件搜索：100～200–保护文件或用户文件，0–非保护文件或老卡文件（本地出的卡），0xff 所有文件
		filecond.dwUseCardNo = 0; ///< 是否带卡号查找，0为不带卡号，非0表示带卡号

		filecond.struStartTime.dwYear = 2014;
		filecond.struStartTime.dwMonth = 11;
		filecond.struStartTime.dwDay = 4;
		filecond.struStartTime.dwHour = 0;
		filecond.struStartTime.dwMinute = 0;
		filecond.struStartTime.dwSecond = 0;			

		filecond.struStopTime.dwYear = 2014;
		filecond.struStopTime.dwMonth = 11;
		filecond.struStopTime.dwDay = 4;
		filecond.struStopTime.dwHour = 23;
		filecond.struStopTime.dwMinute = 59;
		filecond.struStopTime.dwSecond = 59;

		// A negative handle means the search did not start; the loop below still polls it.
		int fileHandle = netSdk.NET_DVR_FindFile_V30(this.mLoginId, filecond);
		 
		if (fileHandle < 0){
			CLog.e(getClass().getSimpleName(), "loginDevice NET_DVR_FindFile_V30 fail LastError: " + netSdk.NET_DVR_GetLastError());
		}
		else{
			CLog.e(getClass().getSimpleName(), "loginDevice fileHandle: " + fileHandle);
		}
		
		NET_DVR_FINDDATA_V30 findData = new NET_DVR_FINDDATA_V30(); 
		int state = -1;
		int index = 0;
		
		// Polls until an end or unknown state: 1002 repeats at once, 1000 logs one file and counts
		// it, 1001 or 1003 ends the list, and any other value stops.
		while(true)
        {
			state = netSdk.NET_DVR_FindNextFile_V30(fileHandle, findData);
            if(state == 1002)
            {
                //这种状态继续循环等待
            	CLog.i(TAG, "loginDevice find file NET_DVR_ISFINDING");
                continue;
            }
            else if(state == 1000)
            {
                //find a file
            	CLog.i(TAG, "loginDevice" + index + " find file success, file info");
            	CLog.i(TAG, "loginDevice" + index + " file sFileName" + findData.sFileName);
            	CLog.i(TAG, "loginDevice" + index + " file byFileType" + (int) findData.byFileType);
            	CLog.i(TAG, "loginDevice" + index + " file byLocked" + (int) findData.byLocked);
            	CLog.i(TAG, "loginDevice" + index + " file dwFileSize" + findData.dwFileSize);
            	CLog.i(TAG, "loginDevice" + index + " file struStartTime" + findData.struStartTime.ToString());
            	CLog.i(TAG, "loginDevice" + index + " file struStopTime" + findData.struStopTime.ToString());
            	CLog.i(TAG, "loginDevice" + index + " file byRes" + findData.byRes);
            	CLog.i(TAG, "loginDevice" + index + " file sCardNum" + findData.sCardNum);
            	index = index + 1;
            }
            else if (state == 1001 || state == 1003)
            {
                //获取下一个文件的时候再异常,认为已经获取完所有文件
            	CLog.i(TAG, "loginDevice no file or no more file");
                break;
            }
            else
            {
                //get file fail 
            	CLog.i(TAG, "loginDevice find file fail for illegal get file state");
                break;
            }
        }
		
		// Only a non-negative handle is closed, since a failed search gave no handle.
		if (0 <= fileHandle){
			netSdk.NET_DVR_FindClose_V30(fileHandle);
		}

		// Logged whether or not the login worked; the caller decides by the returned id.
		CLog.i(TAG, "loginDevice success");
		return mLoginId;
	}
	
	private String createPlaybackUrl()
	{
		String hik = "hik://";	
		
		String ipPara = "10.20.53.67";
		String portPara = "8000";
		
		String filePara = "/vodbytime/userid.mp4";
		
		// Only a login id of exactly -1 turns into an empty address here.
		int loginId = loginDevice();
		if (-1 == loginId){
			return "";
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(2014, 10, 4, 0, 0, 0);
		long startTimeInMillis = calendar.getTimeInMillis();
		CLog.e(getClass().getSimpleName(), "long millis time: " + startTimeInMillis);
		
		calendar.set(2014, 10, 4, 23, 59, 59);
		long endTimeInMillis = calendar.getTimeInMillis();
		CLog.e(getClass().getSimpleName(), "long millis time: " + endTimeInMillis);
		
		String userIdPara = "userid=" + loginId;
		String channelNoPara = "channelNo=36";
		String streamTypePara = "streamType=1";
		String startTimePara = "startTime=" + startTimeInMillis;
		String endTimePara = "endTime=" + endTimeInMillis;
		
		String pathUrl = hik + ipPara + ":" + portPara + filePara;
		String playParameter =  userIdPara + "&" + channelNoPara + "&" + streamTypePara + "&" + startTimePara + "&" + endTimePara;
		hik = pathUrl + '?' + playParameter;
		
		return hik;
	}
	
	private String createLiveUrl()
	{
		String hik = "hik://";
		
		int loginId = loginDevice();
		if (-1 == loginId){
			return "";
		}		
		
		String userIdPara ="userid=" + loginId;
		String channelNoPara = "channelNo=36";
		String streamTypePara = "streamType=1";
		
		String ipPara = "10.20.53.67";
		String portPara = "8000";
		
		String pathPara = "/live";
		String playParameter =  userIdPara + "&" + channelNoPara + "&" + streamTypePara;
		hik =  hik + ipPara + ":" + portPara + pathPara + "/" + playParameter;
		return hik;
	}

}
