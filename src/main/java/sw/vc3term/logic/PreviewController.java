/*
 * Gives preview and media-transmission controls over the SDK object that LogicMainImpl returns.
 * Starting and stopping streams, and switching sending or receiving, do not run on the caller's
 * thread. Each such call packs its arguments into a params object and queues a zero-delay,
 * one-shot task; onTaskRun later dispatches on the task name and makes the SDK calls on the
 * scheduler thread. Snapshot, surface and statistics calls go straight to the SDK. attach must run
 * before any other method; detach cancels pending tasks and makes onTaskRun ignore any that still
 * fire.
 */
package sw.vc3term.logic;

import android.view.SurfaceView;

class PreviewController implements LogicDef.IPreview, TaskScheduler.TaskCallback {
	private LogicMainImpl logic = null;
	/**
	 * Volatile because attach and detach write it on the caller's thread while onTaskRun reads it
	 * on the scheduler thread.
	 */
	private volatile boolean active = false;
	
	public void attach(LogicMainImpl logic) {
		this.logic  = logic;
		active = true;
	}
	
	public void detach() {
		// Only marks this controller's queued tasks cancelled. A task already gathered by the loop
		// can still reach onTaskRun, and clearing active makes it return at once.
		logic.getTaskRunner().cancelByCallback(this);
		active = false;
	}
	
	// 设置摄像头预览surface
	@Override
	public void setCameraPreviewSurface(SurfaceView sv) {
		logic.getSdkMain().config().setVideoCapPreviewSurface(sv, 0);
	}

	// 设置外接摄像头预览surface
	@Override
	public void setExCameraPreviewSurface(SurfaceView sv) {
		logic.getSdkMain().config().setVideoCapPreviewSurface(sv, 1);
	}
	
	// 启动视频预览
	@Override
	public void startPreview(String name, int channel, SurfaceView sv, int hd) {
		PreviewParams params = new PreviewParams();
		params.source       = name;
		params.channel      = channel;
		params.surface      = sv;
		params.quality      = hd;
		// Delay 0 and period 0 make a one-shot task. It runs on the loop's next pass, is then
		// marked cancelled, and is removed.
		logic.getTaskRunner().addTask(TaskNames.startPreview, this, 0, 0, 0, params);
	}
	
	// 停止视频预览
	@Override
	public void stopPreview(String name, int channel) {
		StopPreviewParams params = new StopPreviewParams();
		params.source  = name;
		params.channel = channel;
		logic.getTaskRunner().addTask(TaskNames.stopPreview, this, 0, 0, 0, params);
	}

	// 停止所有的预览
	@Override
	public void stopAllPreview() {
		// A null source tells onTaskRun to destroy every preview graph; the channel is ignored in
		// that case.
		stopPreview(null, 0);
	}

	// 返回其它端视频预览信息
	private int previewMediaType = 0;
	@Override
	public int getMediaTypeCurrentPreviewByOther() {
		return previewMediaType;
	}
	
	// 请求抓图
	@Override
	public void snapshot(String userName, String filename) {
		logic.getSdkMain().mediaGraph().snapshot(userName, filename);
	}

	// 远程抓拍
	@Override
	public void remoteSnapshot(String peer, String comment) {
		// The message text is the local user name, a space, then the comment.
		logic.getSdkMain().msgSender().sendMsg(peer, 909, 0, logic.getUserName() + " " + comment);
	}

	// 设置当前预览的媒体类型
	public void setPreviewMediaType(int type) {
		previewMediaType = type;
	}
	
	// 打开发送
	public void openSend(String dst, int channel) {
		// Direction 1 sends from the local user to dst; open 1 creates the transmission.
		MediaSwitchParams params = new MediaSwitchParams(dst, 1, 1, channel);
		logic.getTaskRunner().addTask(TaskNames.mediaSwitch, this, 0, 0, 0, params);
	}
	
	// 关闭发送
	public void closeSend(String dst, int channel) {
		MediaSwitchParams params = new MediaSwitchParams(dst, 1, 0, channel);
		logic.getTaskRunner().addTask(TaskNames.mediaSwitch, this, 0, 0, 0, params);
	}

	// 发送McuCmd命令
	public void sendMcuCmdList(int []list) {
		// For the list {3, 7} the content is "-3 -7 " with a trailing space; an empty list sends
		// an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length; i++) {
			sb.append('-');
			sb.append(list[i]);
			sb.append(' ');
		}
		String content = sb.toString();
		logic.getSdkMain().msgSender().sendMcuCmd(1001, 0, content);
	}
	
	// 打开接收
	@Override
	public void mediaRecvOpen(String src, int channel) {
		// Direction 0 makes src the sender and the local user the receiver.
		MediaSwitchParams params = new MediaSwitchParams(src, 0, 1, channel);
		logic.getTaskRunner().addTask(TaskNames.mediaSwitch, this, 0, 0, 0, params);
	}
	
	// 关闭接收
	@Override
	public void mediaRecvClose(String src, int channel) {
		MediaSwitchParams params = new MediaSwitchParams(src, 0, 0, channel);
		logic.getTaskRunner().addTask(TaskNames.mediaSwitch, this, 0, 0, 0, params);
	}
	
	// 任务执行时被调用
	@Override
	public void onTaskRun(TaskScheduler.TaskInfo taskInfo) {
		if (!active) 
			return;
		
		// Names are compared by reference. This holds because every task queued here uses the same
		// TaskNames constants.
		if (taskInfo.name == TaskNames.mediaSwitch) {
			// 媒体交换任务
			MediaSwitchParams params = (MediaSwitchParams)taskInfo.payload;
			if (params != null && params.peer != null) {
				String src, dst;
				
				// Turns peer and direction into a source and destination; for example, direction 1
				// with peer "b" gives src = the local user and dst = "b".
				if (params.direction == 0) {
					src = params.peer;
					dst = logic.getUserName();
				}
				else {
					src = logic.getUserName();
					dst = params.peer;
				}

				if (params.open == 0)
					logic.getSdkMain().ua().destroyAvTransmission(src, dst, params.channel);
				else {
					// NAT information for the source goes out before the transmission is created.
					logic.getSdkMain().sendNATInfoToDest(src, params.channel);
					logic.getSdkMain().ua().createAvTransmission(src, dst, params.channel);
				}
			}
		}
		else if (taskInfo.name == TaskNames.startPreview) {
			// 启动预览媒体流任务
			PreviewParams params = (PreviewParams)taskInfo.payload;
			// A start with a null source or channel 0 is dropped without any SDK call.
			if (params != null && params.source != null && params.channel != 0) {
				logic.getSdkMain().sendNATInfoToDest(params.source, params.channel);
				logic.getSdkMain().mediaGraph().createMediaPreviewGraph(params.source, params.channel, params.surface, params.quality);
			}
		}
		else if (taskInfo.name == TaskNames.stopPreview) {
			StopPreviewParams params = (StopPreviewParams)taskInfo.payload;
			if (params != null) {
				// A null source, as set by stopAllPreview, selects destroying all preview graphs.
				if (params.source != null)
					logic.getSdkMain().mediaGraph().destroyMediaPreviewGraph(params.source, params.channel);
				else
					logic.getSdkMain().mediaGraph().destroyMediaPreviewGraphAll();
			}
		}
	}
	
	// 获取媒体流的统计信息
	@Override
	public int getMediaStatInfo(String userName, int channel, int option) {
		return logic.getSdkMain().mediaGraph().getMediaStatInfo(userName, channel, option);
	}

	// 获取预览视频尺寸
	@Override
	public int[] getVideoSize(String userName) {
		return logic.getSdkMain().mediaGraph().getVideoSize(userName);
	}

	// 请求屏幕截图
	@Override
	public int screenSnapshot(String to) {
		return 0;
	}
	
	// 录像启动(暂不实现)
	@Override
	public int startRecord(String userName, int channel, String fileName) {
		return 0;
	}
	
	// 录像停止(暂不实现)
	@Override
	public int stopRecord(String userName, int channel) {
		return 0;
	}

	class TaskNames {
		public static final String mediaSwitch   = "MediaSwitch";
		public static final String startPreview  = "StartPreview";
		public static final String stopPreview   = "StopPreview";
	}
	
	class PreviewParams {
		public String source    =    null;
		public int channel      =    0;
		public SurfaceView surface = null;
		public int quality      =    0;
	}

	class StopPreviewParams {
		public String source    = null;
		public int channel      = 0;
	}
	
	class MediaSwitchParams {
		public String peer = null;
		public int direction = 0; // 交换方向：0-远端发往本地 1-本地发往远端
		public int open = 0;      // 开关：0-关闭 1-打开
		public int channel = 0;
		
		public MediaSwitchParams(String peer, int direction, int open, int channel) {
			this.peer       = peer;
			this.direction  = direction;
			this.open       = open;
			this.channel    = channel;
		}
	}
}
