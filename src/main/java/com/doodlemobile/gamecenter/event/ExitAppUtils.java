package com.doodlemobile.gamecenter.event;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that the platform runs in, from Platform.onCreate to Platform.onDestroy.
 */
public class ExitAppUtils {
	private static final ExitAppUtils gInstance = new ExitAppUtils();
	/**
	 * There is one entry per addActivity call. remove takes out only the first match, so an
	 * activity added twice is still listed once after one delActivity.
	 */
	private final List<Activity> activities = new LinkedList<Activity>();

	public static ExitAppUtils getInstance() {
		return gInstance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void delActivity(Activity activity) {
		activities.remove(activity);
	}
}
