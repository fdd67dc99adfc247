/*
 * Queues log entries and uploads them in batches from one background thread once a subclass has
 * registered. send adds to an unbounded queue; afterRegistSuccess starts the loop, which blocks on
 * the static LOCK until unLock is called, takes up to five entries, retries the subclass's
 * doUpLoadLog every 500 ms until it returns 0, then records the last entry's seq. It also holds
 * stream and Base64 helpers.
 */
package com.alromex.upload;

import android.content.Context;

import com.alromex.bean.LogBean;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UpLoad {
	protected static final String TAG = UpLoad.class.getName();

	public static final int BUFFER_SIZE = 8192;

	protected static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	protected boolean isRegist = false;

	protected String registURL = "";
	
	/**
	 * Empty array used only as a monitor; being static, it is shared by every instance, so one
	 * unLock wakes waiters in all of them.
	 */
	protected static final byte[] LOCK = new byte[0];

	protected String upLoadURL = "";
	
	private BlockingQueue<LogBean> logQueue = new LinkedBlockingQueue<LogBean>();
	
	/**
	 * Filled and cleared only by the upload loop, one batch at a time.
	 */
	private List<LogBean> sendLogList = new ArrayList<LogBean>() ;

	private boolean uploading = false;

	abstract int doUpLoadLog(List<LogBean> sendLogList);

	public abstract void initServerInfo(Context c);
	
	private static final String BASE64_ENC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	public void send(LogBean bean){
		logQueue.add(bean);
	}
	
	/**
	 * Starts the upload loop once. A later registration finds it running, since the loop itself
	 * waits while the instance is not registered.
	 */
	protected synchronized void afterRegistSuccess(){
		if (uploading) {
			return;
		}
		uploading = true;
		Executors.newCachedThreadPool().execute(new UpLoadLogThread());
	}

	/**
	 * Reads until end of stream and returns the number of bytes copied; neither stream is closed
	 * here.
	 */
	public long copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[UpLoad.BUFFER_SIZE];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public boolean isRegist() {
		return isRegist;
	}

	protected void closeStream(Closeable s) {
		if (null != s) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	protected static String encodeBase64(String input) {
		if (input == null)
			return "";
		StringBuilder b = new StringBuilder();
		try{
			// Each char is taken as one byte. For example "Ma" (0x4D, 0x61) gives "TWE=". If any
			// char is above 0xFF, the whole text is first taken as its UTF-8 bytes.
			for (int i = 0; i < input.length(); i++) {
				if (input.charAt(i) > 0xFF) {
					input = new String(input.getBytes("UTF-8"), "ISO-8859-1");
					break;
				}
			}
			// Three input chars give four output chars, and a short last group is padded: "M"
			// (0x4D) gives index 19 'T', then (0x4D & 3) << 4 = 16 'Q', then "==". On an exception
			// the text built so far is returned.
			for (int i = 0; i < (input.length() + 2) / 3; i++) {
				int tripleLength = Math.min(3, input.length() - i * 3);
				String triple = input.substring(3 * i, 3 * i + tripleLength);
				b.append(BASE64_ENC.charAt(triple.charAt(0) >> 2));

				b.append(BASE64_ENC.charAt((0x3 & triple.charAt(0)) << 4
						| (tripleLength == 1 ? 0 : (triple.charAt(1) & 0xf0) >> 4)));

				b.append(tripleLength > 1 ? BASE64_ENC.charAt((triple
						.charAt(1) & 0xf) << 2
						| (tripleLength == 2 ? 0 : (triple.charAt(2) & 0xc0) >> 6))
						: '=');

				b.append(tripleLength > 2 ? BASE64_ENC.charAt(triple
						.charAt(2) & 0x3f) : '=');
			}
			return b.toString();
		}catch(Exception e){
			
		}
		return b.toString();
	}
	
	/**
	 * Zero or less waits with no timeout until unLock notifies; a positive value waits at most
	 * that many milliseconds. Interrupts are ignored.
	 */
	protected void lock(long mills) {
		if (0 >= mills) {
			try {
				synchronized (LOCK) {
					LOCK.wait();
					return;
				}
			} catch (InterruptedException e) {

			}
		}
		try {
			synchronized (LOCK) {
				LOCK.wait(mills);
			}
		} catch (InterruptedException e) {

		}
	}

	protected void unLock() {
		synchronized (LOCK) {
			LOCK.notifyAll();
		}
	}

	private class UpLoadLogThread implements Runnable {

		@Override
		public void run() {
			// Batch cap: a queue of 12 entries goes out as 5, 5 and 2.
			int count = 5;
			while (true) {
				if (!isRegist) {
					lock(0L);
				}

				if (null == upLoadURL || "".equals(upLoadURL)) {
					lock(0L);
				}
				
				int qSize = logQueue.size();
				
				if (qSize > count) {
					qSize = count;
				}
			
				for (int i = 0 ; i < qSize; i++){
					if (logQueue.isEmpty()){
						break;
					}
					try {
						sendLogList.add(logQueue.take());
					} catch (InterruptedException e) {
						
					}
				}

				// An empty batch still reaches doUpLoadLog. The loop then sleeps 10 ms, so an idle
				// queue is polled rather than waited on.
				while (doUpLoadLog(sendLogList) != 0){
					sleep(500L);
				}
				
				if (0 < sendLogList.size()){
					// The seq is stored only after the server accepted the batch, and only for its
					// last entry.
					LogBean.SET_SEQ_SP(sendLogList.get(sendLogList.size()-1).seq);
				}
			
				sendLogList.clear();	
				
				sleep(10L);
			}
		}

	}
	
	private void sleep(long mills){
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			
		}
	}

}
