/*
 * Runs named callbacks on one background thread after a delay, either once or repeatedly with a
 * fixed period. Tasks live in a shared list guarded by its own lock. Callers add, cancel, postpone
 * or hurry tasks by id or callback, then set wakeEvent so the loop checks again. The loop waits on
 * that event for up to the polling interval, gathers due tasks under the lock, runs them outside
 * it, and then removes those marked cancelled. start launches the thread; stop sets the stop flag,
 * wakes the loop and blocks until it exits.
 */
package sw.vc3term.logic;

import java.util.Iterator;
import java.util.LinkedList;

import sw.pub.CEvent;
import sw.pub.LogFile;

class TaskScheduler {
	/**
	 * dueTime is an absolute time in milliseconds. delay is kept so postponeById can restart the
	 * countdown.
	 */
	static class TaskInfo {
		public int id      =    0;
		public String name = null;
		public int delay   =    0;
		public int period  =    0;
		public long dueTime =   0;
		public int arg     =    0;
		public Object payload = null;
	}
	
	// 任务回调接口
	interface TaskCallback {
		public void onTaskRun(TaskInfo taskInfo);
	};
	
	// 任务队列中的条目
	class TaskItem {
		public TaskInfo info = null;
		public TaskCallback callback = null;
		public boolean cancelled = false;
		
		public TaskItem(int id, String name, TaskCallback callback, int delay, int period, int arg, Object payload) {
			info          = new TaskInfo();
			info.id       = id;
			info.name     = name;
			info.delay    = delay;
			info.period   = period;
			// For delay 500 created at time 10000, dueTime is 10500.
			info.dueTime  = System.currentTimeMillis() + delay;
			info.arg      = arg;
			info.payload  = payload;
			this.callback = callback;
			cancelled     = false;
		}
	}

	// 任务处理线程
	class TaskLoop implements Runnable {
		@Override
		public void run() {
			LogFile.i(TAG, "进入TaskMgr运行线程");
			
			long timeout = interval;
			LinkedList<TaskItem> dueTasks = new LinkedList<TaskItem>();
			
			while (!stopping) {
				// 基于timeout的查找超时的任务
				wakeEvent.waitEvent(timeout);
				
				if (stopping)
					break;
				
				long now = System.currentTimeMillis();
				
				synchronized (tasks) {
					Iterator<TaskItem> iter = tasks.iterator();
					
					while (iter.hasNext()) {
						TaskItem item = iter.next();
						
						// Cancelled tasks are skipped even when they are due.
						if (now >= item.info.dueTime && !item.cancelled)
							dueTasks.add(item);
					}
				}

				// Callbacks run without the tasks lock, so other threads can add or cancel tasks
				// while a callback runs.
				Iterator<TaskItem> iter = dueTasks.iterator();
				
				while (iter.hasNext() && !stopping) {
					TaskItem item = iter.next();
					
					// 再次检查是否为有效任务
					if (!item.cancelled) {
						item.callback.onTaskRun(item.info);
					}
					
					// 如果周期值不为0，则继续周期执行，否则不再执行
					if (item.info.period > 0)
						item.info.dueTime += item.info.period;
					else
						item.cancelled = true;

				}
				dueTasks.clear();

				// 清理已取消的任务
				synchronized (tasks) {
					iter = tasks.iterator();
					
					while (iter.hasNext()) {
						TaskItem item = iter.next();
						
						if (item.cancelled)
							iter.remove();
					}
					
					// With tasks left, the loop waits at most interval; with none, it waits a very
					// long time and relies on addTask's wake. With interval 1000, a task of delay
					// 200 added to a busy list may run up to about 1000 ms after it was added.
					timeout = tasks.iterator().hasNext() ? interval : 0x0fffffffL;
				}
			}

			// Releases the caller blocked in stop.
			stoppedEvent.setEvent();
			
			LogFile.i(TAG, "离开TaskMgr运行线程");
		}
	};
	
	private static final String TAG    ="TaskMgr";
	public static final int NONE		= 0;

	private LinkedList<TaskItem> tasks = new LinkedList<TaskItem>();
	private int nextId                 = 0;
	private long interval              = 1000; // 检测任务列表的时间间隔(毫秒)
	private CEvent wakeEvent           = new CEvent(false, false);
	private CEvent stoppedEvent        = new CEvent(false, false);
	private boolean stopping           = false;

	public void start(long interval) {
		this.interval = interval;
		this.stopping = false;
		
		new Thread(new TaskLoop()).start();
	}
	
	public void stop() {
		stopping = true;
		wakeEvent.setEvent();
		
		stoppedEvent.waitEvent();
	}
	
	// 添加定时任务
	public int addTask(String name, TaskCallback callback, int delay, int interval, int arg, Object payload) {
		// A null callback returns 0, an id that is never handed out.
		if (callback == null)
			return 0;
		
		int id;
		synchronized (tasks) {
			// Ids count up from 1; 0 is skipped when the counter wraps around.
			id = ++nextId;

			// 跳过0Id，0用于查找时的无效条件
			if (id == 0)
				id = ++nextId;
		}

		// This interval argument becomes the task's period, not the polling interval.
		TaskItem item = new TaskItem(id, name, callback, delay, interval, arg, payload);
		
		synchronized (tasks) {
			tasks.add(item);
		}
		
		wakeEvent.setEvent();
		
		return id;
	}
	
	// 取消定时任务
	public void cancelById(int id) {
		if (id == 0)
			return;
		
		synchronized (tasks) {
			Iterator<TaskItem> iter = tasks.iterator();

			while (iter.hasNext()) {
				TaskItem item = iter.next();
				// Only the first item with this id is marked; removal happens later in the loop.
				if (item.info.id == id) {
					item.cancelled = true;
					break;
				}
			}
		}
	}
	
	// 取消定时任务(根据回调接口)
	public void cancelByCallback(TaskCallback callback) {
		if (callback == null)
			return;

		synchronized (tasks) {
			Iterator<TaskItem> iter = tasks.iterator();

			while (iter.hasNext()) {
				TaskItem item = iter.next();
				
				// Compares by reference and marks every matching item.
				if (item.callback == callback)
					item.cancelled = true;
			}
		}
	}
	
	// 取消所有的定时任务
	public void cancelAll() {
		synchronized (tasks) {
			Iterator<TaskItem> iter = tasks.iterator();

			while (iter.hasNext()) {
				TaskItem item = iter.next();
				item.cancelled = true;
			}
		}
	}
	
	// 延迟定时任务的执行时间(相当于重置内部计时)
	public void postponeById(int id) {
		if (id == 0)
			return;
		
		synchronized (tasks) {
			Iterator<TaskItem> iter = tasks.iterator();

			while (iter.hasNext()) {
				TaskItem item = iter.next();
				if (item.info.id == id) {
					// Resets the countdown to now plus the original delay, so a periodic task's
					// next run also counts from now.
					item.info.dueTime = System.currentTimeMillis() + item.info.delay;
					break;
				}
			}
		}
		
		wakeEvent.setEvent();
	}
	
	// 立即执行定时任务
	public void runNowById(int id) {
		synchronized (tasks) {
			Iterator<TaskItem> iter = tasks.iterator();

			while (iter.hasNext()) {
				TaskItem item = iter.next();
				if (item.info.id == id) {
					// Has no guard for id 0. A match becomes due at once and runs on the next pass
					// unless it is cancelled.
					item.info.dueTime = System.currentTimeMillis();
					break;
				}
			}
		}
		
		wakeEvent.setEvent();
	}
	
	// 检查是否存在定时任务
	public boolean hasTasks() {
		synchronized (tasks) {
			// Also counts items that are cancelled but not yet removed by the loop.
			return !tasks.isEmpty();
		}
	}
	
	// 检查定时任务是否包含指定的回调
	public boolean hasCallback(TaskCallback callback) {
		boolean result = false;
		
		if (callback != null) {
			synchronized (tasks) {
				Iterator<TaskItem> iter = tasks.iterator();

				while (iter.hasNext()) {
					TaskItem item = iter.next();
					
					// Cancelled items not yet removed still count as a match.
					if (item.callback == callback) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}
}
