/*
 * Acts as the hub of the terminal's logic layer. init builds the config holder, task scheduler,
 * member list, preview controller, work-mode objects, misc helpers, remote message handler and SDK
 * wrapper, and hands most of them a reference back to this object so they can reach each other
 * through the getters here. SDK events arrive in onSdkEvent, are turned into LogicDef event
 * records and are passed by fireEvent to the callback held by the config object. switchMode moves
 * between the mode objects through the LogicMode contract and reports each change the same way.
 */
package sw.vc3term.logic;

import android.content.Context;

import sw.pub.LogFile;
import sw.pub.PubCfg;
import sw.vc3term.sdk.SdkDef;
import sw.vc3term.sdk.SdkMain;

class LogicMainImpl implements  SdkMain.ISdkCallback{
	public static final String TAG = "LogicMainImpl";
	
	private LogicConfig listener = null;
	private List memberList = null;
	private PreviewController recordMode = null;
	private FreeModeLogic normalMode = null;
	private MemberModeLogic speakMode = null;
	private ModeChairman chairmanMode = null;
	private ModeHWorksConf hworksConf = null;
	private Misc misc = null;
	private TaskScheduler taskRunner = null;
	private RemoteMsgHandle remoteMsgHandle = null;
	
	private SdkMain sdkMain = null;
	private LogicMode currentMode = null;
	private String userName = null;
	/**
	 * Bit set of media types being sent. SDK event 4 ORs bits in and event 5 clears them, and each
	 * change is passed to the preview controller.
	 */
	private int stateFlags = 0;
	/**
	 * Set only by a successful login, cleared by logout, and read by getLoginState.
	 */
	private boolean loggedIn = false;
	
	/**
	 * Contract for the work modes. switchMode calls modeExit on the old mode before modeEnter on
	 * the new one, and getModeName returns modeName of the active mode.
	 */
	interface LogicMode
	{
		public void modeEnter();
		public void modeExit();
		public int modeName();
	}
	
	public boolean init(Context context)
	{
		PubCfg.bRelease = false;
		listener = new LogicConfig();
		listener.setCore(this);
		taskRunner = new TaskScheduler();
		// The scheduler must exist before the modes are attached, because ModeChairman.attach
		// fetches it through getTaskRunner to set up its entry tables.
		taskRunner.start(200);
		
		memberList = new List();
		memberList.setClient(this);
		
		recordMode = new PreviewController();
		recordMode.attach(this);
		
		normalMode = new FreeModeLogic();
		normalMode.attach(this);
		
		speakMode = new MemberModeLogic();
		speakMode.attach(this);
		
		// 会议主持模式
		chairmanMode = new ModeChairman();
		chairmanMode.attach(this);
		
		// 其它杂项接口
		misc = new Misc();
		misc.init(this);
		
		// 远程控制消息处理
		remoteMsgHandle = new RemoteMsgHandle(); 
		remoteMsgHandle.start(this);
		
		sdkMain = new SdkMain();
		sdkMain.init(context, this);
		// Free mode is the starting mode, so switchMode(LogicDef.WorkMode.FREE) right after init does nothing and fires
		// no event.
		currentMode = normalMode;
		hworksConf = new ModeHWorksConf(); 
		hworksConf.init(this);
		
		return true;
	}
	
	public void release()
	{
		PubCfg.bRelease = true;
		if (taskRunner != null)
		{
			taskRunner.stop();
		}
		
		if (listener != null)
		{
			listener.reset();
			listener = null;
		}
		
		if (memberList != null)
		{
			memberList.reset();
			memberList = null;
		}

		if (recordMode != null)
		{
			recordMode.detach();
			recordMode = null;
		}
		
		if (normalMode != null)
		{
			normalMode.release();
			normalMode = null;
		}
		
		if (speakMode != null)
		{
			speakMode.release();
			speakMode = null;
		}
		
		if (chairmanMode != null)
		{
			chairmanMode.release();
			chairmanMode = null;
		}
		
		if (misc != null)
		{
			misc.release();
			misc = null;
		}
		
		if (remoteMsgHandle != null)
		{
			remoteMsgHandle.stop();
			remoteMsgHandle = null;
		}
		
		if (sdkMain != null)
		{
			sdkMain.release();
			sdkMain = null;
		}
		
		// Cleared only here, after the modes are released, because ModeChairman.release still
		// calls getTaskRunner().cancelByCallback; nulling it earlier would make that call throw.
		taskRunner = null;
		currentMode = null;
	}
	
	public int login(String serverIP, String user_name, String pwd)
	{
		// The name is stored before the login attempt, so it is kept even when login fails. A
		// state of 0 is success, and only then is the terminal list loaded and misc notified; any
		// other state is returned unchanged.
		userName = user_name;
		int state = sdkMain.ua().login(serverIP, user_name, pwd);
		if (state == 0)
		{
			loggedIn = true;
			memberList.loadTermList();
			misc.onLogined();
		}
		return state;
	}
	
	public void logout()
	{
		if (currentMode != null)
		{
			// The active mode is exited, but currentMode is left pointing at it.
			currentMode.modeExit();
		}
		
		// 等待任务列表为空才真正退出
		int nTry = 0;
		long nWaitMs = 50;	// unit: milliseconds
		long nMaxTry = 1000 / nWaitMs;	// retry time: 1s
				
		// Polls at most 1000 / 50 = 20 times, 50 ms apart, so the wait lasts about 1 s. If tasks
		// are still queued after that, logout goes ahead anyway. An interrupt is printed and the
		// loop keeps polling.
		while (taskRunner != null && taskRunner.hasTasks() &&  nTry++ < nMaxTry)
		{
			try
			{
				Thread.sleep(nWaitMs);
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
			
		if (userName != null &&  sdkMain != null
			&& sdkMain.ua() != null)
		{
			sdkMain.ua().logout();
		}
		userName = null;
		loggedIn = false;
	}
	
	public void suspend()
	{
		if (sdkMain != null)
		{
			sdkMain.suspend();
		}
	}
	
	public void resume()
	{
		if (sdkMain != null)
		{
			sdkMain.resume();
		}
	}
	
	public int changePassword(String user, String oldPwd, String newPwd)
	{
		return sdkMain.ua().changePassword(user, oldPwd, newPwd);
	}
	
	public String getMcuName()
	{
		if (sdkMain != null && sdkMain.ua() != null)
		{
			return sdkMain.ua().getMcuName();
		}
		return null;
	}
	
	public String stripMcuPrefix(String name)
	{
		if (name == null)
		{
			return null;
		}
		// Removes the MCU name and its dot. With MCU name "m1", "m1.alice" becomes "alice", while
		// "m2.alice" is returned as is.
		if (name.startsWith(getMcuName() + "."))
		{
			return name.substring(getMcuName().length() + 1);
		}
		return name;
	}
	
	public String addMcuPrefix(String name)
	{
		if (name == null)
		{
			return null;
		}
		// Any name that already has a dot is taken as qualified. With MCU name "m1", "bob" becomes
		// "m1.bob" and "x.bob" is unchanged.
		if (!name.contains("."))
		{
			return getMcuName() + "." + name;
		}
		return name;
	}
	
	public String getFullName()
	{
		// Without an MCU name, the bare user name is returned.
		if (getMcuName() == null)
			return userName;
		else
			return getMcuName() + "." + userName;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public int getModeName()
	{
		// Valid only between init and release, because release sets currentMode to null.
		return currentMode.modeName();
	}
	
	public LogicConfig getLogicListener()
	{
		return listener;
	}
	
	public List getMemberList()
	{
		return memberList;
	}
	
	public PreviewController getRecordMode()
	{
		return recordMode;
	}
	
	public FreeModeLogic getNormalMode() 
	{
		return normalMode;
	}
	
	public ModeChairman getChairmanMode()
	{
		return chairmanMode;
	}
	
	public MemberModeLogic getSpeakMode()
	{
		return speakMode;
	}
	
	public ModeHWorksConf getHWorksConf()
	{
		return hworksConf;
	}
	
	public Misc getMisc()
	{
		return misc;
	}
	
	public TaskScheduler getTaskRunner() 
	{
		return taskRunner;
	}
	
	public SdkMain getSdkMain()
	{
		return sdkMain;
	}
	
	public  RemoteMsgHandle getRemoteMsgHandle()
	{
		return remoteMsgHandle;
	}
	
	public void switchMode(int mode)
	{
		LogicMode newMode = null;
		if (mode == LogicDef.WorkMode.FREE) {
			newMode = normalMode;
		} else if (mode == LogicDef.WorkMode.MEMBER) {
			newMode = speakMode;
		} else if (mode == LogicDef.WorkMode.CHAIRMAN) {
			newMode = chairmanMode;
		} else if (mode == LogicDef.WorkMode.HWORKSCONF) {
			newMode = hworksConf;
		}
		
		// Unknown mode codes leave newMode null. Asking for the mode already active does nothing
		// and fires no event.
		if (newMode != null && newMode != currentMode)
		{
			// The talk peer is cleared before the old mode exits. currentMode is updated only
			// after the new mode's modeEnter returns.
			getSdkMain().mediaGraph().setTalkPeer(null);
			if (currentMode != null) 
			{
				currentMode.modeExit();
			}
			
			newMode.modeEnter();
			currentMode = newMode;
			
			// notify UI
			LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
			// The event carries the requested LogicDef.WorkMode code.
			pState.state = mode;
			this.fireEvent(LogicDef.EventCode.EL_NEW_WORKMODE, pState);
		}
	}
	
	public void fireEvent(int code, LogicDef.EventInfo pInfo)
	{
		// Events are dropped silently when no callback is registered, and after release has
		// cleared the listener.
		if (listener != null 
			&& listener.eventCallback != null)
		{
			listener.eventCallback.onLogicEvent(code, pInfo);
		}
	}
	
	@Override
	public void onSdkEvent(SdkDef.EventInfo pInfo)
	{
		// Codes without a case here are ignored.
		switch(pInfo.code)
		{
		case 1:
			{
				LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
				pState.state = pInfo.i1;
				this.fireEvent(LogicDef.EventCode.EM_CONNECT_MCU_STATE, pState);
			}
			break;
		case 2:
			{
				this.fireEvent(LogicDef.EventCode.EM_LOGOUT_MCU, null);
			}
			break;
		case 4:
			{
				// The sent bits build up: flags 0b01 with i1 0b10 give 0b11. This case reports
				// only a non-zero set, while case 5 always reports, including 0.
				stateFlags |= pInfo.i1;
				if(recordMode != null){
					recordMode.setPreviewMediaType(stateFlags);
				}
				if(stateFlags != 0)
				{
					LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
					pState.state = stateFlags;
					this.fireEvent(LogicDef.EventCode.EM_MEDIA_SEND_STATE, pState);
				}
			}
			break;
		case 5:
			{
				stateFlags &= ~pInfo.i1;
				if(recordMode != null){
					recordMode.setPreviewMediaType(stateFlags);
				}	
				LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
				pState.state = stateFlags;
				this.fireEvent(LogicDef.EventCode.EM_MEDIA_SEND_STATE, pState);
			}
			break;
		case 6:
			{
				remoteMsgHandle.postMsg(pInfo.i1, pInfo.i2, (String) pInfo.i3);
			}
			break;
		case 7:
			{
				// i1: high 16 bits media type, low 16 bits state
				LogicDef.EventInfoPreviewState pState = new LogicDef.EventInfoPreviewState();
				pState.termName = (String) pInfo.i3;
				// The high half of i1 gives the media type and the low half gives the state, so i1
				// 0x00020001 yields mediaType 2 and state 1.
				pState.mediaType = (pInfo.i1 & ~0xffff) >> 16;
				pState.state = pInfo.i1 & 0xffff;
				pState.userdata = pInfo.i2;
				this.fireEvent(LogicDef.EventCode.EL_PREVIEW_STATE, pState);
			}
			break;
		case 8:
			{
				// i3: "term,file"
				String data = (String) pInfo.i3;
				if (data != null)
				{
					String[] parts = data.split(",");
					// A payload that does not split into exactly two parts is dropped. A file name
					// that contains a comma is dropped for that reason.
					if (parts.length == 2)
					{
						boolean success = pInfo.i1 != 0;
						String term = parts[0];
						String file = parts[1];
						// local snapshot taken on a remote request
						if (file.indexOf("/RS-") >= 0 && term.compareTo(getUserName()) == 0)
						{
							misc.handleLocalSnapshotResultForRemoteRequest(success, file);
							break;
						}
						LogicDef.EventInfoSnapshotResult result = new LogicDef.EventInfoSnapshotResult();
						result.termName = parts[0];
						result.filename = parts[1];
						result.success = success;
						this.fireEvent(LogicDef.EventCode.EL_SNAPSHOT_RESULT, result);
					}
				}
			}
			break;
		case 9:
			{
				LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
				pState.state = 0;
				pState.description = (String) pInfo.i3;
				this.fireEvent(LogicDef.EventCode.EL_MEDIA_RECV_STAT, pState);
			}
			break;
		case 10:
			{
				LogicDef.EventInfoState pState = new LogicDef.EventInfoState();
				pState.state = 0;
				pState.description = pInfo.i3.toString();
				this.fireEvent(LogicDef.EventCode.EL_MEDIA_RECV_STAT_NOTIFY, pState);				
			}
			break;
		case 11:
			{
				this.fireEvent(LogicDef.EventCode.EL_START_CAMERA_FAIL, null);
			}
			break;
		case 12:
			{
				this.fireEvent(LogicDef.EventCode.EL_LOCAL_NO_SIGNAL, null);
			}
			break;
		case 13:
			{
				LogicDef.EventInfoRemoteConfig eiRemote = new LogicDef.EventInfoRemoteConfig();
				eiRemote.Attribute = pInfo.i1;
				eiRemote.Value = pInfo.i2;
				this.fireEvent(LogicDef.EventCode.ER_REMOTE_QUERY, eiRemote);
			}
			break;
		case 14:
			{
				LogicDef.EventInfoRemoteConfig eiRemote = new LogicDef.EventInfoRemoteConfig();
				eiRemote.Attribute = pInfo.i1;
				eiRemote.Value = pInfo.i2;
				// For attribute 72, i3 holds a second integer and the description joins both with
				// "*", so Value 4 and ValueEx 3 give "4*3". For any other attribute the
				// description is the text of i3.
				if(pInfo.i1 == 72){
					eiRemote.ValueEx = (Integer) pInfo.i3;
					eiRemote.description = String.format("%d*%d", eiRemote.Value,eiRemote.ValueEx);
				}else{
					eiRemote.description = pInfo.i3.toString();
				}
				
				this.fireEvent(LogicDef.EventCode.ER_REMOTE_SETTING, eiRemote);
			}
			break;
		case 15:
			{
				this.fireEvent(LogicDef.EventCode.ER_REMOTE_REBOOT, null);
			}
			break;
		case 16:
			{
				this.fireEvent(LogicDef.EventCode.ER_REMOTE_UPDATE, null);
			}
			break;
		case 17:
			{
				if(misc != null)
				{
					// The upload runs on its own thread, and ER_UPLOAD_LOG is fired as soon as the
					// thread starts, without waiting for the upload to finish.
					Misc.UploadFileThread thread = misc.new UploadFileThread();
					thread.init(true, LogFile.getFileName(), 1, pInfo.i3.toString(), 0, 0L);
					Thread cmdthread = new Thread(thread);
					cmdthread.start();
					this.fireEvent(LogicDef.EventCode.ER_UPLOAD_LOG, null);
				}
			}
			break;
		case 18:
			{
				LogicDef.EventInfoStateEx eiState = new LogicDef.EventInfoStateEx();
			    eiState.state1 = pInfo.i1;
			    eiState.state2 = pInfo.i2;
				this.fireEvent(LogicDef.EventCode.EL_LOCAL_MEDIA_RECV_SIZECHANGE, eiState);
			}
			break;
		case 19:
			{
				LogicDef.EventInfoRemoteCaption eiCaption = new LogicDef.EventInfoRemoteCaption();
				SdkDef.EventInfoRemoteCaption pInfoDlg = (SdkDef.EventInfoRemoteCaption) pInfo.i3;
				eiCaption.termName = pInfoDlg.termName;
				eiCaption.sCaption = pInfoDlg.sCaption;
				//color conversion: bgr => argb
				eiCaption.nCaptionColor = 0xff000000 | ((pInfoDlg.nCaptionColor & 0xff00) | 
						((pInfoDlg.nCaptionColor & 0xff0000) >> 16) | ((pInfoDlg.nCaptionColor & 0xff) << 16));
				eiCaption.nCaptionType = pInfoDlg.nCaptionType;
				eiCaption.nVerticalPercent = pInfoDlg.nVerticalPercent;
				eiCaption.bUseBackColor = pInfoDlg.bUseBackColor;
				if(eiCaption.bUseBackColor){
					eiCaption.nBackColor = (0xff000000|((pInfoDlg.nBackColor & 0xff00) | 
							((pInfoDlg.nBackColor & 0xff0000) >> 16) | ((pInfoDlg.nBackColor & 0xff) << 16)));
				}else{
					// Without a back color the same byte swap applies but alpha stays 0, so in
					// ARGB the background is fully transparent.
					eiCaption.nBackColor = ((pInfoDlg.nBackColor & 0xff00) | 
							((pInfoDlg.nBackColor & 0xff0000) >> 16) | ((pInfoDlg.nBackColor & 0xff) << 16));//无alpha
				}
				
			
				eiCaption.description = pInfoDlg.description;
				this.fireEvent(LogicDef.EventCode.EL_REMOTE_CAPTION_INFO, eiCaption);
				LogFile.i(TAG, eiCaption.sCaption + ", capcolor = " + eiCaption.nCaptionColor +
						", verper " + eiCaption.nVerticalPercent);
			}
			break;
		}
	}
	
	public int getDemoAccount(String demoid, String[] ids)
	{
		return sdkMain.ua().getDemoAccount(demoid, ids);
	}
	
	public int getLoginState(int nType)
	{
		// Only type 1 is answered, with 1 for logged in and 0 for not; any other type returns -1.
		if (nType == 1){
			if (loggedIn){
				return 1;
			} else {
				return 0;
			}
		}
		
		return -1;
	}
}
