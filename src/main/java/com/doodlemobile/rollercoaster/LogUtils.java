/*
 * Logs messages at warning level under a general or a purchase tag.
 */
package com.doodlemobile.rollercoaster;

import android.util.Log;

public class LogUtils {
	public static void out(String str) {
		Log.w("doodle", str);
	}
	
	public static void purchase(String str) {
		Log.w("purchase", str);
	}
}
