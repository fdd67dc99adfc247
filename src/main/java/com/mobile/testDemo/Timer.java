/*
 * A one-shot, re-armed tick for the playback screen. startTime runs the task once after the given
 * period; the task calls updataTime at the end of each tick to arm the next one, so a slow tick
 * never overlaps the following one. stopTime cancels the pending tick, and once stopped the timer
 * stays stopped (a running task's updataTime then arms nothing). The task runs on the looper of
 * the thread that made the timer (the UI thread in the demo).
 */
package com.mobile.testDemo;

import android.os.Handler;
import android.os.Looper;

public class Timer {

	private final Handler mHandler;
	private Runnable mTask = null;
	private long mPeriod = 0;
	private boolean mRunning = false;

	public Timer() {
		Looper looper = Looper.myLooper();
		mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	// 开始计时：period 毫秒后执行一次 task
	public synchronized void startTime(Runnable task, long period) {
		if (task == null) {
			return;
		}
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
		}
		mTask = task;
		mPeriod = period;
		mRunning = true;
		mHandler.postDelayed(mTask, mPeriod);
	}

	// 再等一个周期后执行下一次
	public synchronized void updataTime() {
		if (!mRunning || mTask == null) {
			return;
		}
		mHandler.removeCallbacks(mTask);
		mHandler.postDelayed(mTask, mPeriod);
	}

	// 停止计时
	public synchronized void stopTime() {
		mRunning = false;
		if (mTask != null) {
			mHandler.removeCallbacks(mTask);
		}
	}
}
