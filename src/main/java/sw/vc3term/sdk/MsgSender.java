/*
 * Queues outgoing commands and sends them from a background thread through sdk.ua().sendCommand,
 * so callers do not wait for the send. init starts the thread, and release stops it by clearing
 * running and sendThread, both of which the loop checks on each pass. A broadcast becomes two
 * queued messages: a prepare carrying the string parameter, then a commit whose string parameter
 * is the filtered target list.
 */
package sw.vc3term.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import sw.pub.LogFile;
import sw.pub.PubFun;

public class MsgSender 
{
	private static final String TAG = "MsgSender";
	private SdkMain sdk = null;
	private volatile boolean running = false;
	/**
	 * The run loop exits once this no longer refers to it, so a later init leaves only the new
	 * thread sending.
	 */
	volatile SendMsgThread sendThread = null;
	public void init(SdkMain sdk1 )
	{
		running = true;
		sdk = sdk1;
		
		sendThread = new SendMsgThread();
		new Thread(sendThread).start();
	}
	public void release()
	{
		running = false;
		sendThread = null;
	}
	public void sendMcuCmd(int nCmdCode, int lParamCmd, String sParamCmd) 
	{
		sendMsg("MCU", nCmdCode, lParamCmd, sParamCmd);
	}
	public void sendMsg(String target ,int nCmdCode, int lParamCmd, String sParamCmd1) 
	{
		// Messages sent before init or after release are silently dropped.
		if( !running || sendThread == null )
			return ;
		sendThread.InputMsg(target, nCmdCode, lParamCmd, sParamCmd1,false);
	}
	public void broadcastMsg(String target[], int nCmdCode, int lParamCmd, String sParamCmd)
	{
		if( !running || sendThread == null )
			return ;
		
		LogFile.i(TAG, "broadcast message, cmdCode="
		+nCmdCode+", lParam="+lParamCmd );
		// Skips null, empty and single-space targets and the local names. With {"a", "", "me"} and
		// local name "me", the commit gets "a ". The commit is queued even if the filter leaves
		// the list empty.
		if( target != null && target.length > 0 ) {
			sendThread.InputMsg("BROADCAST_PREPARE", nCmdCode, lParamCmd, sParamCmd,false);
			
			String targetStr = "";
			for( int i = 0 ; i < target.length ; i++ )
			{
				if( target[i] != null && !target[i].isEmpty() && !target[i].equals(" ") 
					&& !target[i].equals(sdk.ua().getLocalFullName())//不给自己发送通知
					&& !target[i].equals(sdk.ua().getLocalName() ))
				{
					targetStr += target[i] + " ";
				}
			}
			sendThread.InputMsg("BROADCAST_COMMIT", nCmdCode, lParamCmd, targetStr,false);
		} 
	}
	public class SendMsgThread implements Runnable 
	{
		class QueuedMsg
		{
			private String target = null;
			private int cmdCode = 0 ;
			private int lParam = 0 ;
			private String strParam = null;
			private boolean flag = false;
		}
		/**
		 * Bounded at 1024. offer does not block, so overflow drops the message with a log line.
		 */
		private LinkedBlockingQueue<QueuedMsg> queue = new LinkedBlockingQueue<QueuedMsg>(1024) ;
		
		public void init()
		{
			queue.clear();
		}
		public void Release()
		{
			queue.clear();
		}
		public void InputMsg( String target , int cmdCode ,int lParam ,  String strParam , boolean flag )
		{
			QueuedMsg queuedMsg = new QueuedMsg();
			queuedMsg.target = target;
			queuedMsg.cmdCode = cmdCode;
			queuedMsg.lParam = lParam;
			queuedMsg.strParam = strParam;
			queuedMsg.flag = flag;
			if( !queue.offer(queuedMsg) )
			{
				LogFile.i(TAG, "msgQueue is full" + queue.size() + ", cmdcode = " + cmdCode );
			}
		}
		@Override
		public void run() {
			QueuedMsg queuedMsg = null;
			
			// Polls with a 1 ms sleep when idle; messages still queued at release are never sent.
			while( running && sendThread == this ) {
				if( queue.isEmpty() ) {
					PubFun.sleep(1);
					continue;
				} else {
					queuedMsg = queue.poll();
					if( queuedMsg == null )
						continue;
					sdk.ua().sendCommand(queuedMsg.target, queuedMsg.cmdCode, queuedMsg.lParam,
							queuedMsg.strParam,queuedMsg.flag);
				}						
			}
		}
		
	}
}
