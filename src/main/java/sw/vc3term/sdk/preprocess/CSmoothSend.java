/*
 * Paces outgoing packets to a bitrate by sleeping the calling thread, carrying owed time between
 * calls to Smooth as a credit.
 */
package sw.vc3term.sdk.preprocess;

//平滑发送类
public class CSmoothSend
{
	private static final int PACING_BASE=800000000;
	private int lastBitrate=0;  //前次码率
	private int lastSmoothRatio=0;
	private long sendCredit=0;
	private long delayPerByte=0;
	private long lastSendTime=0;
	private long currentTime=0;

	public CSmoothSend() {}

	//平滑发送
	public void Smooth(int len, int bitrate, int smoothRatio)
	{
		//码率改变后或首次执行时,计算每字节平滑时差
		//若码率调整或第一次进来则重新计数
		if(bitrate != lastBitrate || lastSmoothRatio != smoothRatio)
		{
			delayPerByte = computeDelayPerByte(bitrate, smoothRatio);//每字节平滑时差，直接乘包大小，包大，延时大
			lastBitrate=bitrate;
			lastSmoothRatio=smoothRatio;
			lastSendTime=System.currentTimeMillis();
		}

		currentTime=System.currentTimeMillis();

		// Credit is in microseconds: at 1048576 bit/s and ratio 100, delayPerByte is 800000000 /
		// 104857600 = 7, so a 1000-byte packet adds 7000 and needs an 8 ms gap, sleeping 7 ms.
		sendCredit += len*delayPerByte;
		long delay = sendCredit/1000 + 1;
		if(currentTime - lastSendTime < delay)
		{
			if (delay>1 && delay < 1000)
			{
				//取delay-1是为了防止sleep过长
				int sleepTime=(int)((delay-1));
				try {
					Thread.sleep(sleepTime);
				}catch (InterruptedException e)
				{
					e.printStackTrace();
					System.out.println("CSmoothSend Thread.sleep catch error!");
					Thread.currentThread().interrupt();
					lastSendTime=currentTime;
					return;
				}

				sendCredit -= (delay-1) * 1000;  //延时一次就要减
			}
			else if (delay >= 1000)  //超过1秒
				sendCredit=0;
		}
		else
			sendCredit = 0;
		lastSendTime=currentTime;
	}

	//计算每字节平滑时差
	private long computeDelayPerByte(int bitrate, int smoothRatio)
	{
		return PACING_BASE/(bitrate*(smoothRatio));
	}
}
