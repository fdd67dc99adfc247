/*
 * Provides the chairman work mode as a placeholder. Its interface and member callbacks either do
 * nothing or return a fixed false, 0 or null. attach stores the logic core and builds two entry
 * tables bound to the core's task scheduler, so it must run after that scheduler exists. release
 * frees both tables and cancels scheduler tasks registered with this object as callback.
 */
package sw.vc3term.logic;

class ModeChairman implements LogicDef.IModeChairman, LogicMainImpl.LogicMode, TaskScheduler.TaskCallback
{
	public static final String TAG = "ModeChairman";
	
	private LogicMainImpl logic = null;
	private EntryTable mixTask = null;
	private EntryTable broadcastTask = null;
	
	public void attach(LogicMainImpl l)
	{
		logic  = l;
		mixTask =  new EntryTable();
		mixTask.init(logic.getTaskRunner());
		broadcastTask= new EntryTable();
		broadcastTask.init(logic.getTaskRunner());
	}
	
	public void release()
	{
		if (mixTask != null)
		{
			mixTask.release();
			mixTask = null;
		}
		
		if (broadcastTask != null)
		{
			broadcastTask.release();
			broadcastTask = null;
		}
		
		// Needs logic to be set by attach and the core's task runner to be non-null.
		// LogicMainImpl.release calls this before it clears that runner.
		logic.getTaskRunner().cancelByCallback(this);	// 将任务列表中任务取消
	}
	
	@Override
	public int modeName()
	{
		// getModeName returns this value after switchMode(LogicDef.WorkMode.CHAIRMAN).
		return LogicDef.WorkMode.CHAIRMAN;
	}
	
	@Override
	public void modeEnter()
	{
	}
	
	@Override
	public void modeExit()
	{
	}
	
	@Override
	public boolean setBroadcast(int type, String term)
	{
		return false;
	}
	
	@Override
	public int getBroadcastMode()
	{
		return 0;
	}
	
	@Override
	public boolean mixAudio(boolean open)
	{
		return false;
	}
	
	@Override
	public boolean isAudioMixOpen()
	{
		return false;
	}
	
	@Override
	public String getCurrentTransMember()
	{
		return null;
	}
	
	@Override
	public void onTaskRun(TaskScheduler.TaskInfo pTask)
	{
		
	}
	
	@Override
	public boolean start(int nType)
	{
		return false;
	}
	
	@Override
	public void end()
	{
	}
	
	
	@Override
	public boolean enableSpeech(String term, boolean bEnable)
	{
		return false;
	}
	
	
	@Override
	public void kickout(String term)
	{
		
	}
		
	@Override
	public int invite(String term)
	{
		return 0;
	}

	public void onMemberChange(String term)
	{
	}
	
	public void onMemberFlag(String term, boolean b)
	{
		
	}
	
	public void onMemberStatus(String term, int nStatus)
	{
		
	}
	
	@Override
	public void answerJoin(String fullterm, boolean agree)
	{
	}
	
	@Override
	public void answerLeave(String fullterm, boolean agree) 
	{
	}
	
	@Override
	public void answerHand(String fullterm, boolean agree)
	{
	}
	
	@Override
	public void cancelInvite(String fullterm) 
	{
	}
	
	public void onMemberRaise(String term)
	{
		
	}
	
	public void onMemberTalk(String term)
	{
		
	}
	
	public void onMemberRelease(String term)
	{
		
	}
	
	public void onMemberMute(String term)
	{
		
	}
}
