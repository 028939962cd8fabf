/* Stand-in for the Unity engine's UnityPlayer: the running activity, and messages to the game's
 * objects, which are written to the log under the tag "Unity" as GameObject.Method(argument). */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * This stub only logs. Unity delivers the message to the named object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String argument) {
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
