/* Stand-in for the Daydream device: no device is Daydream-ready unless a test sets readyPlatform. */
package com.google.vr.ndk.base;

import android.content.Context;

public class DaydreamApi {
	public static boolean readyPlatform = false;

	public static boolean isDaydreamReadyPlatform(Context context) {
		return readyPlatform;
	}

	public static DaydreamApi create(Context context) {
		return readyPlatform ? new DaydreamApi() : null;
	}
}
