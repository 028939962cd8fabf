/*
 * Keeps the application context that onCreate stores and reads device and app facts through it,
 * logging session start and stop through logEvent to the Android log. onCreate must run before
 * getDeviceId_static and getAllInstalledDMPkgName, which use the stored context with no null
 * check. getPackageName instead answers null until then. The language, locale and Android version
 * read only global system state and work at any time.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import java.util.Locale;

/**
 * The platform's event log and the facts about this device and app that its requests send.
 */
public class DoodleMobileAnaylise {
	private static final String TAG = "DoodleMobileAnaylise";
	private static final String DM_PACKAGE_PREFIX = "com.doodlemobile.";

	/** 1 for an app, anything else for a game. */
	public static int gAppType = 0;

	private static Context mContext = null;

	public static void onCreate(Context context) {
		// Storing the application context, not the caller's, keeps this static field from holding
		// an activity after that activity ends.
		mContext = context.getApplicationContext();
		new DGlobalPrefences(mContext);
		logEvent(1, getPackageName(), "Session", "Start", false);
	}

	public static void onStop(Context context) {
		logEvent(1, getPackageName(), "Session", "Stop", false);
	}

	/** True until onCreate has run. */
	public static boolean getIsFirstInitialized() {
		return mContext == null;
	}

	public static void logEvent(int type, String label, String action, String category, boolean timed) {
		// Writes type, action, label and category in that order, not in parameter order. For
		// example, onCreate's call logs "1 Session <package> Start".
		Log.i(TAG, type + " " + action + " " + label + " " + category + (timed ? " timed" : ""));
	}

	public static String getPackageName() {
		return mContext == null ? null : mContext.getPackageName();
	}

	public static String getDeviceId_static() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage_static() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocale_static() {
		return Locale.getDefault().toString();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The installed packages of this maker, separated by commas. */
	public static String getAllInstalledDMPkgName() {
		StringBuilder names = new StringBuilder();
		// Scans every installed package and keeps those whose name begins with the prefix. A comma
		// goes only before the second and later names, so no match gives an empty string and one
		// match gives that name alone.
		for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(DM_PACKAGE_PREFIX)) {
				if (names.length() > 0) {
					names.append(',');
				}
				names.append(info.packageName);
			}
		}
		return names.toString();
	}
}
