/*
 * Folders the player demos write into: pictures (captures) and videos (recordings), both under
 * the external storage. Each getter makes its folder if it is not there yet.
 */
package com.mobile.testDemo;

import android.os.Environment;

import java.io.File;

public class FilePathUtil {

	private static final String ROOT_DIR = "MobilePlayer";
	private static final String PICTURE_DIR = "Picture";
	private static final String VIDEO_DIR = "Video";

	// 抓拍图片保存目录
	public static File getPictureDirPath() {
		return getDir(PICTURE_DIR);
	}

	// 录像文件保存目录
	public static File getVideoDirPath() {
		return getDir(VIDEO_DIR);
	}

	private static File getDir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR), name);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
}
