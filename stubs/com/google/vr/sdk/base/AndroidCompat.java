/* Stand-in for the Daydream device: VR mode can be switched on only on a Daydream-ready device. */
package com.google.vr.sdk.base;

import android.app.Activity;

import com.google.vr.ndk.base.DaydreamApi;

public class AndroidCompat {
	/**
	 * enabled is ignored in this stub, unlike the SDK's call, which turns VR mode off when false.
	 */
	public static boolean trySetVrModeEnabled(Activity activity, boolean enabled) {
		return DaydreamApi.isDaydreamReadyPlatform(activity);
	}
}
