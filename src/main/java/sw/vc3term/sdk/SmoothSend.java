package sw.vc3term.sdk;

/**
 * Paces sends to a bandwidth. Each slice grants a credit in bytes, and overspending carries into
 * the next slice as a deficit.
 */
public class SmoothSend
{
	//TODO 配置时间片长度
	/** 每个时间片默认1ms */
	public static final int TIMESLICE = 1;
	public static final int MAX_SLICE_ONE_SEND = 20;
	
	private int bytesPerMs = -1;
	private int maxSliceBytes = 0;
	private long lastSendTime = 0;
	
	private int deficit = 0;
	private int credit = 0;
	

	public  void setBandwidth(int bps) {
		if(bps > 0) {
			// Callers pass kbit/s (MediaStream: encBitrate in kbps times the smooth ratio), so
			// bps/8 is bytes per ms. For example, 2048 gives 256.
			bytesPerMs = TIMESLICE * bps / 8; // bw unit:bit,1s
			if(0 == bytesPerMs) {
				bytesPerMs = 1;
			} else if(bytesPerMs < 0) {
				// A negative result means int overflow, so the value is clamped to the maximum.
				bytesPerMs = Integer.MAX_VALUE;
			}
			
			// compute max slice live
			maxSliceBytes = bytesPerMs * MAX_SLICE_ONE_SEND;
			if(maxSliceBytes < 0) {
				maxSliceBytes = Integer.MAX_VALUE;
			}
			
			lastSendTime = 0;
			deficit = 0;
		} else {
			bytesPerMs = -1 ;// not send by timeslice
		}
	}
	
	public void beginNewSlice() {
		if(-1 != bytesPerMs) {
			long sliceMs = (System.currentTimeMillis() - lastSendTime);
			// The first call, or a clock that went backwards, counts as a 1 ms slice.
			if(sliceMs < 0 || 0 == lastSendTime) {
				sliceMs = 1;		//first
			}
			
			// compute slice live, capped before narrowing to int
			long sliceCredit = sliceMs * bytesPerMs - deficit;
			if(sliceCredit > maxSliceBytes) {
				sliceCredit = maxSliceBytes;
				
			}
			credit = (int) sliceCredit;

			deficit = 0;
		}
	}
	
	public boolean canSend() {
		if(credit < 0) {
			// Remembers the overspend, which the next beginNewSlice subtracts.
			deficit = 0 - credit;
		}
		// A bytesPerMs of -1 means bandwidth was never set or was set to 0 or less, so sending is
		// always allowed.
		return credit > 0 || (-1 == bytesPerMs);
	}
	
	public void haveSent(int len) {
		credit -= len;
		lastSendTime = System.currentTimeMillis();	//TODO gettimeofday more precise
	}
	
	public void waitNextSlice() {
		try {
			Thread.sleep(TIMESLICE);
		}
		catch(InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	};
}
