/*
 * Sets up process-wide state when the app starts. onCreate stores this instance in a static field,
 * installs crash handling and starts the video SDKs. It then configures the photo picker, image
 * cache and small-video recorder, registers itself on the default EventBus and starts location
 * lookup. Session state, such as the current user, login flag and network status, lives in public
 * fields and getters on the instance that getInstance returns. Network status stays current
 * through NetworkStatusEvents that EventBus delivers to processNetworkStatus, which needs the
 * registration made in onCreate.
 */
package com.dalvonix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.dalvonix.commandlink.EventBusIndex;
import com.dalvonix.commandlink.message.event.NetworkStatusEvent;
import com.dalvonix.commandlink.ui.components.PicassoImageLoader;
import com.dalvonix.commandlink.ui.components.PicassoPauseOnScrollListener;
import com.dalvonix.commandlink.users.model.OrgManager;
import com.dalvonix.commandlink.utils.ConfigUtils;
import com.dalvonix.commandlink.utils.CrashHandler;
import com.dalvonix.commandlink.utils.Location;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.zero.smallvideorecord.DeviceUtils;
import com.zero.smallvideorecord.JianXiCamera;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmpApplication extends MultiDexApplication {
	/**
	 * Assigned in onCreate. Until then it is null, so getInstance returns null before the
	 * application has been created.
	 */
	public static EmpApplication app;
	public int iCustomerType = 0;
	public boolean isLogined = false;
	public boolean isVpnConnected = true;
	public String currActivity = "";
	public OrgManager currUser;
	private String umengid;
	public byte[] publicKey;
	/**
	 * Starts at 0 and holds whatever setNetWorkStatus or the last NetworkStatusEvent wrote; the
	 * later write wins.
	 */
	public int NetWorkStatus = 0;

	/**
	 * Reads the key from ConfigUtils with the application context on every call instead of
	 * returning a cached value.
	 */
	public byte[] getPublicKey() {
		return ConfigUtils.getEncryKey(getApplicationContext());
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
		Log.d("application", String.valueOf(publicKey));
	}

	public FunctionConfig getFunctionConfig() {
		return functionConfig;
	}

	public void setFunctionConfig(FunctionConfig functionConfig) {
		this.functionConfig = functionConfig;
	}

	FunctionConfig functionConfig;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
		// once onCreate starts touching the SDKs.
		MultiDex.install(this);
	}

	/**
	 * Returns the static instance, or null if onCreate has not run yet, so callers must handle
	 * null.
	 */
	public static EmpApplication getInstance() {

		if (app != null) {
			return app;
		}
		return null;

	}

	/**
	 * @return the currUser
	 */
	public OrgManager getCurrUser() {
		return currUser;
	}

	/**
	 * @param currUser the currUser to set
	 */
	public void setCurrUser(OrgManager currUser) {
		this.currUser = currUser;
	}

	public String getUmengid() {
		return umengid;
	}

	public void setUmengid(String umengid) {
		this.umengid = umengid;
	}


	public int getNetWorkStatus() {
		return NetWorkStatus;
	}

	public void setNetWorkStatus(int netWorkStatus) {
		NetWorkStatus = netWorkStatus;
	}


	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Starts with an empty OrgManager, so getCurrUser is non-null from startup unless someone
		// later sets null.
		currUser = new OrgManager();

		// 初始化bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		// Assigned before the SDK and EventBus setup below, so code they call back into can
		// already use getInstance.
		app = this;
		// 处理未知错误
		CrashHandler handler = new CrashHandler();
		// Replaces the default handler for the whole process, so an uncaught exception on any
		// thread without its own handler goes to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		MCRSDK.init();
		RtspClient.initLib();
		MCRSDK.setPrint(1, null);
		VMSNetSDK.getInstance().openLog(true);
		// 替换默认的VM策略，允许分享file:// URI
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		initSelectPhoto();

		// 使用生成的EventBus索引
		EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
		// Must come after installDefaultEventBus, because getDefault would otherwise create a bus
		// without the generated index, and installDefaultEventBus throws once a default bus
		// exists.
		EventBus.getDefault().register(this);

		initImageLoader(getApplicationContext());
		initSmallVideo();

		// 定位
		Location.getLocation(this);

	}


	/**
	 * Configures the global ImageLoader singleton. It lowers the thread priority, keeps one cached
	 * size per image in memory, and caps the disk cache at 50 * 1024 * 1024 = 52,428,800 bytes
	 * with MD5-named files. LIFO order makes the most recently requested images load first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}


	/**
	 * EventBus calls this for each posted NetworkStatusEvent, and it overwrites the stored status
	 * with the event's value.
	 */
	@Subscribe
	public void processNetworkStatus(NetworkStatusEvent netEvent) {
		this.NetWorkStatus = netEvent.getNetworkStatus();
	}


	/**
	 * Builds the picker theme and options and keeps functionConfig so getFunctionConfig can return
	 * it, then passes both to GalleryFinal.init. The picker allows at most 9 selections, with
	 * camera and preview on and editing off.
	 */
	public void initSelectPhoto() {
		ThemeConfig theme = new ThemeConfig.Builder().setTitleBarBgColor(Color.parseColor("#088CCB")).setFabNornalColor(Color.parseColor("#3CA8DA")).setFabPressedColor(Color.parseColor("#088CCB")).setCheckSelectedColor(Color.parseColor("#3CA8DA")).setCropControlColor(Color.parseColor("#088CCB")).build();

		FunctionConfig.Builder builder = new FunctionConfig.Builder();
		PicassoImageLoader imageloader = new PicassoImageLoader();
		PicassoPauseOnScrollListener pauseOnScrollListener = new PicassoPauseOnScrollListener(false, true);
		builder.setMutiSelectMaxSize(9);
		builder.setEnableEdit(false);
		builder.setEnableCamera(true);
		builder.setEnablePreview(true);
		functionConfig = builder.build();

		CoreConfig coreConfig = new CoreConfig.Builder(getApplicationContext(), imageloader, theme).setFunctionConfig(functionConfig).setPauseOnScrollListener(pauseOnScrollListener).setNoAnimcation(false).build();
		GalleryFinal.init(coreConfig);
	}

	public static void initSmallVideo() {

		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);


		// When DeviceUtils.isZte() is true and DCIM does not exist at the reported path, /sdcard/
		// is swapped for /sdcard-ext/, so /sdcard/DCIM becomes /sdcard-ext/DCIM/zero/. If the path
		// contains no /sdcard/, the replace leaves it unchanged.
		if (DeviceUtils.isZte()) {
			if (file.exists()) {
				JianXiCamera.setVideoCachePath(file + "/zero/");
			} else {
				JianXiCamera.setVideoCachePath(file.getPath().replace("/sdcard/", "/sdcard-ext/") + "/zero/");
			}
		} else {
			JianXiCamera.setVideoCachePath(file + "/zero/");
		}


		JianXiCamera.initialize(false, null);
	}
}
