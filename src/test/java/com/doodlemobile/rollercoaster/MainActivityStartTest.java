package com.doodlemobile.rollercoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.util.DisplayMetrics;

import com.doodlemobile.gamecenter.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends Host {

	@Test
	public void startsAndAnswersWhatTheGameAsksFirst() {
		start();

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		double inches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
		assertEquals((int) (inches * 100), activity.GetScreenInches());
		assertFalse(activity.IsSupportDaydream());
		assertFalse(activity.internalIsAdsFree());
		assertSame(activity, Platform.getActivity());
		assertSame(activity, MainActivity.NormalActivity);
	}
}
