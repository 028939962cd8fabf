package com.doodlemobile.rollercoaster;

import com.doodlemobile.gamecenter.fullscreen.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this host (README): MainActivity launched by Robolectric beside the feature
 * server stand-in, run until the platform has its time, feature bar and full-screen ad.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity extends Host {

	@Test
	public void run() {
		start();
		Host.runPlatformStart();
		activity.internalShowFeatureView();
		// The result is not checked: the run prints whatever state it reached, even after the ten
		// seconds run out.
		Host.waitFor(() -> activity.internalGetServerTime() != 0 && activity.internalIsFulScreenSmallReady()
				&& Resources.featureView != null && Resources.featureView.isShown());
		// GetScreenInches is in hundredths, so 456 prints as 4.56.
		System.out.println("MainActivity started: screen " + activity.GetScreenInches() / 100.0 + " inches, server time "
				+ activity.internalGetServerTime() + ", bonus day " + activity.internalGetBonusCount()
				+ ", feature bar shown " + (Resources.featureView != null && Resources.featureView.isShown())
				+ ", small full-screen ad ready " + activity.internalIsFulScreenSmallReady());
	}
}
