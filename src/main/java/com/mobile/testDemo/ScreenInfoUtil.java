/*
 * Screen facts for the player demos: the width in pixels, from which the screens size their video
 * area (full width, 3/4 of it high).
 */
package com.mobile.testDemo;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfoUtil {

	// 屏幕宽度（px）
	public static int getScreenWidth(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		return metric.widthPixels;
	}
}
