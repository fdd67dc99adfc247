/*
 * Registers the app with a configured log server, then uploads queued log entries to it as XML
 * over HTTP POST. initServerInfo reads both server addresses from LoadConfig and, only when the
 * config's debug flag is on, starts a background thread that retries registration with growing
 * waits. A successful registration stores the server's session token in LogBean.SESSION, wakes
 * threads waiting on the shared lock and starts the base class's upload loop, which passes batches
 * to doUpLoadLog. configChange clears the registered state and runs this setup again.
 */
package com.alromex.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alromex.bean.AppBean;
import com.alromex.bean.LogBean;
import com.alromex.listener.ConfigListener;
import com.alromex.util.Config;
import com.alromex.util.LoadConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUpload extends UpLoad implements ConfigListener {

	private static final String TAG = "HttpUpload";

	/**
	 * Caps the retry loop in initServerInfo; because the test post-increments i, the register call
	 * runs up to 21 times.
	 */
	private static final int MAX_REGIST_COUNT = 20;

	/**
	 * Base wait in milliseconds; the n-th failed attempt waits n times this, so 1 s, 2 s, and so
	 * on up to 21 s.
	 */
	private static final int waitTime = 1000;

	/**
	 * Kept so configChange can rerun setup; it is assigned before the checks below, so even a call
	 * that returns early leaves it set.
	 */
	private  Context mContext;

	@Override
	public void initServerInfo(final Context context) {
		mContext = context;
		// Setup stops silently on a null context, a null or empty server address, or debug off;
		// the URL fields then keep their previous values.
		if (null == context
				|| LoadConfig.getInstance().getConfig().registServer == null
				|| "".equals(LoadConfig.getInstance().getConfig().registServer)
				|| LoadConfig.getInstance().getConfig().upLoadlogServer == null
				|| "".equals(LoadConfig.getInstance().getConfig().upLoadlogServer)
				|| !LoadConfig.getInstance().getConfig().debug) {
			return;
		}
		registURL = LoadConfig.getInstance().getConfig().registServer;
		upLoadURL = LoadConfig.getInstance().getConfig().upLoadlogServer;
		// Already registered: only wake waiters on the shared lock, such as the upload loop, and
		// skip registration.
		if (isRegist) {
			unLock();
			return;
		}
		// Registration runs on its own thread, so the caller never blocks on network calls or
		// waits.
		ExecutorService registExecutor = Executors.newSingleThreadExecutor();
		registExecutor.execute(new Runnable() {

			@Override
			public void run() {
				int i = 1;
				do {
					isRegist = registInPool(registURL, context);
					if (isRegist) {
						unLock();
						break;
					}
					// Timed wait on the shared static lock; an unLock from anywhere can end it
					// early, so the next attempt may come before the full 1000·i ms.
					lock(waitTime * i);
				} while (i++ <= MAX_REGIST_COUNT && !isRegist);

				// The upload loop is started only after a successful registration, and only by
				// the first one.
				if (isRegist) {
					afterRegistSuccess();
				}
			}
		});
		registExecutor.shutdown();
	}

	/**
	 * Posts the registration XML and takes the response text before its first space as the
	 * session, so a body "abc123 ok" gives "abc123". Returns true whenever the response has an
	 * entity, whatever its status code, and false with no entity or on any IOException.
	 */
	private boolean registInPool(String registURL,Context c) {
		this.registURL = registURL;
		AppBean bean = getAppInfo(c);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(registURL);
		InputStream is = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream outStream = null;
		try {
			httpPost.setEntity(new StringEntity(getRegistXML(bean)));
			HttpResponse httpResp = httpClient.execute(httpPost);
			HttpEntity entity = httpResp.getEntity();
			if (entity != null) {
				is = entity.getContent();
				outStream = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(outStream,
						UpLoad.BUFFER_SIZE);
				copy(is, bos);
				bos.flush();
				LogBean.SESSION = outStream.toString().split(" ")[0];
				return true;
			}
			return false;
		} catch (IOException ioe) {
			return false;
		} finally {
			// A new client is built on every call, so its connection manager is shut down here
			// after the streams are closed.
			closeStream(outStream);
			closeStream(bos);
			closeStream(is);
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Every field passes through encodeBase64, so a null field yields an empty element.
	 */
	private String getRegistXML(AppBean bean) {

		StringBuffer sb = new StringBuffer(XML_HEAD).append("\n")
				.append("<body>").append("\n").append("<App>").append("\n")
				.append("<build>").append(encodeBase64(bean.appBuild))
				.append("</build>").append("\n").append("<id>")
				.append(encodeBase64(bean.appId)).append("</id>").append("\n")
				.append("<displayName>")
				.append(encodeBase64(bean.appDisplayName))
				.append("</displayName>").append("\n").append("<version>")
				.append(encodeBase64(bean.appVersion)).append("</version>")
				.append("\n").append("</App>").append("\n").append("<Device>")
				.append("\n").append("<id>")
				.append(encodeBase64(bean.deviceId)).append("</id>")
				.append("\n").append("<model>")
				.append(encodeBase64(bean.deviceModel)).append("</model>")
				.append("\n").append("<name>")
				.append(encodeBase64(bean.deviceName)).append("</name>")
				.append("\n").append("<os_version>")
				.append(encodeBase64(bean.os_version)).append(
						"</os_version>").append("\n").append(
						"</Device>").append("\n").append("</body>").append("\n");
		return sb.toString();
	}

	/**
	 * Returns an empty string for a null or empty list. Numeric fields are turned into text before
	 * encoding; the session token is written as stored, unencoded.
	 */
	private String getUpLoadLogXML(List<LogBean> list) {

		if (null == list || list.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer(XML_HEAD);
		sb.append("\n");
		sb.append("<body>");
		sb.append("\n");
		sb.append("<session>").append(LogBean.SESSION).append("</session>");
		sb.append("\n");
		sb.append("<content>");
		sb.append("\n");

		for (LogBean bean : list) {
			sb.append("<log>");
			sb.append("\n");
			sb.append("<seq>").append(encodeBase64(String.valueOf(bean.seq)))
					.append("</seq>");
			sb.append("\n");
			sb.append("<time>").append(
					encodeBase64(String.valueOf(bean.time))).append("</time>");
			sb.append("\n");
			sb.append("<text>").append(encodeBase64(bean.msg)).append("</text>");
			sb.append("\n");
			sb.append("< file>").append(encodeBase64(bean.className)).append(
					"< /file>");
			sb.append("\n");
			sb.append("<line>").append(
					encodeBase64(String.valueOf(bean.line))).append("</line>");
			sb.append("\n");
			sb.append("<tag>").append(encodeBase64(bean.tag)).append("</tag>");
			sb.append("\n");
			sb.append("<func>").append(encodeBase64(bean.func)).append(
					"</func>");
			sb.append("\n");
			sb.append("</log>");
			sb.append("\n");
		}
		sb.append("</content>");
		sb.append("\n");
		sb.append("</body>");
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Build fields are set first, so they survive a NameNotFoundException, which leaves the app
	 * fields unset. The build field copies versionName.
	 */
	private AppBean getAppInfo(final Context c) {
		PackageInfo pInfo;
		PackageManager pm = c.getPackageManager();
		AppBean bean = new AppBean();
		try {
			bean.deviceModel = Build.MODEL;
			bean.deviceId = Build.ID;
			bean.os_version = Build.VERSION.SDK;
			bean.deviceName = Build.DEVICE;

			pInfo = pm.getPackageInfo(c.getPackageName(), 0);
			bean.appVersion = pInfo.versionName;
			bean.appDisplayName = pInfo.applicationInfo.loadLabel(pm)
					.toString();
			bean.appBuild = bean.appVersion;
			bean.appId = c.getPackageName();
			
			WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);;
	        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
	        String mac = info == null ? null : info.getMacAddress();
	        if (null == mac || "".equals(mac)) {
	        	mac = getUUID(c);
	        } 
		} catch (PackageManager.NameNotFoundException e) {
		
		}
		return bean;
	}
	
	/**
	 * 获取device 或UUID
	 */
	public String getUUID(Context context) {
		// Locks on the class, so callers from any instance run this lookup one at a time.
		synchronized (HttpUpload.class) {
			String uuid = null;
			final String androidId = Settings.Secure.getString(context
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				// Any other ANDROID_ID becomes a name-based UUID, so the same ID always gives the
				// same UUID; otherwise the telephony device ID is used the same way, and a null
				// one gives a random UUID that differs on each call.
				if (!"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(
							androidId.getBytes("utf8")).toString();
				} else {
					final String deviceId = ((TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
							.getBytes("utf8")).toString() : UUID.randomUUID()
							.toString();

				}
				return uuid;
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns 0 on HTTP 200 and also when the URL is empty or there is nothing to send, and -1 on
	 * other statuses or an IOException; the upload loop retries every 500 ms while this is
	 * non-zero.
	 */
	@Override
	int doUpLoadLog(List<LogBean> sendLogList) {
		
		if ("".equals(upLoadURL) || null == sendLogList || sendLogList.isEmpty()) {
			return 0;
		}
		int statusCode = -1;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(upLoadURL);
		try {
			httpPost.setEntity(new StringEntity(getUpLoadLogXML(sendLogList)));
			HttpResponse httpResp = httpClient.execute(httpPost);

			statusCode = httpResp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			return -1;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		if (statusCode == HttpStatus.SC_OK) {
			return 0;
		}
		return -1;
	}

	@Override
	public void configChange(Config c) {
		if (mContext != null) {
			isRegist = false;
			initServerInfo(mContext);
		}
	}
}
