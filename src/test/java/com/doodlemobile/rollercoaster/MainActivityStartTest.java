/*
 * Checks the first answers the game gets after a launch: the screen diagonal in hundredths of an
 * inch, no Daydream, not ads-free, and the activity registered with Platform and as
 * NormalActivity. It also checks that only the first DGlobalPrefences of a process reports a first
 * open.
 */
package com.doodlemobile.rollercoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends Host {

	@Test
	public void startsAndAnswersWhatTheGameAsksFirst() {
		// As in a new process, whatever tests ran before in this one.
		ReflectionHelpers.setStaticField(DGlobalPrefences.class, "mFirstOpen", true);
		start();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The diagonal from pixels and dots per inch. For example, 1080 x 1920 at 480 dpi gives
		// 2.25 by 4 inches, a diagonal of 4.589, which is reported as 458.
		double inches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
		assertEquals((int) (inches * 100), activity.GetScreenInches());
		assertFalse(activity.IsSupportDaydream());
		assertFalse(activity.internalIsAdsFree());
		assertSame(activity, Platform.getActivity());
		assertSame(activity, MainActivity.NormalActivity);
		assertTrue("first launch", DGlobalPrefences.isFirstOpen());
		new DGlobalPrefences(activity);
		assertFalse("a later launch", DGlobalPrefences.isFirstOpen());
	}
}
