package sw.pub;

/**
 *事件同步对象
 *功能说明:
 *  用于创建一个事件对象,以同步和协调多线程之间的并发控制。
 *应用说明:
 *  (1)可以构造两种类型的目标事件对象:自动复位,和手动复位。
 *  (2)多线程编程中,通过waitEvent挂起线程,并使该线程阻塞，
 *  直到事件对象收到信号为止，保证等待事件对象的线程切换。
 */
public class CEvent{
	/**
	 * Read by waitEvent: when true, a successful wait puts the permit back, so the event stays
	 * signalled for later waiters.
	 */
	private boolean             autoReset = false;
	private java.util.concurrent.Semaphore  semaphore = null;

	/**创建一个手动复位的事件对象,而初始状态为非信号状态。
	 * */
	public CEvent() {
		semaphore = new java.util.concurrent.Semaphore(0);/**<初始化信号量=0*/
	}

	/**创建一个事件对象,对象的复位模式由bAutoReset参数决定,而初始状态则由bInitialState参数决定。
	 * @param bAutoReset true,则对象的复位模式为自动复位;false,则对象的复位模式为手动复位
	 * @param bInitialState 初始状态为信号状态(信号量=1)?true:false
	 * */
	public CEvent(boolean bAutoReset,boolean bInitialState) {
		autoReset = bAutoReset;
		semaphore = new java.util.concurrent.Semaphore(bInitialState?1:0);
	}

	/**func:将事件对象设置为非信号状态*/
	public void resetEvent() {
		/**<清空信号量*/
		semaphore.drainPermits();
	}

	/**func:将事件对象设置为信号状态*/
	public void setEvent() {
		// Draining first keeps at most one permit, so repeated setEvent calls still wake a
		// manual-reset waiter only once.
		semaphore.drainPermits();
		semaphore.release();
	}

	/**func:等待直到对象接收到信号*/
	public  void waitEvent() {
		try {
			semaphore.acquire();
			if ( autoReset ) {
				//恢复信号量,事件保持信号状态
				semaphore.release();
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can tell the wait ended without a signal.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
	}

	/**func:等待指定的时间,直到对象接收到信号,或超时未收到信号。
	 * @param wtmms 等待的时间值,单位:毫秒
	 * @return true,在等待的时间内收到信号;false,超时未收到信号。
	 * */
	public boolean waitEvent( long wtmms ) {
		boolean result = false;
		try {
			result = semaphore.tryAcquire(wtmms,java.util.concurrent.TimeUnit.MILLISECONDS);
			// Release only after a permit was actually taken; a timeout must not raise the count.
			if ( autoReset && result == true){
				/**<恢复信号量,事件保持信号状态*/
				semaphore.release();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

};
