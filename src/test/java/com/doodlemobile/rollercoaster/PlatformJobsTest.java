package com.doodlemobile.rollercoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest extends Host {
	private static final long DAY = 86400;

	@Test
	public void serverTimeReachesTheGameShiftedByTheTimeZone() {
		start();
		// Waits for the fetched time. It must match the clock in seconds, shifted by the time-zone
		// offset, to within 5 seconds.
		assertTrue(Host.waitFor(() -> activity.internalGetServerTime() != 0));
		long expected = System.currentTimeMillis() / 1000 + DGlobalPrefences.GetTimeZoneOffsetSecond();
		assertTrue(Math.abs(activity.internalGetServerTime() - expected) < 5);
	}

	@Test
	public void bonusFollowsTheDaysOfPlay() {
		start();
		assertTrue(Host.waitFor(() -> activity.internalGetServerTime() != 0));
		// day0 is 01:00 on day 20000, counted in seconds. The fetched time is awaited first, and
		// then serverTime is set directly.
		long day0 = 20000 * DAY + 3600;
		DGlobalPrefences.serverTime = day0;
		assertEquals(0, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		DGlobalPrefences.serverTime = day0 + 20 * 3600;
		// Twenty hours on is 21:00 on the same day, so asking again gives -1.
		assertEquals("same day", -1, activity.internalGetBonusCount());
		// On each following day the count equals the day in the run, from 1 to 6, and claiming
		// records it as already got.
		for (int day = 1; day <= 6; day++) {
			DGlobalPrefences.serverTime = day0 + day * DAY;
			assertEquals(day, activity.internalGetBonusCount());
			activity.internalSetBonusCount();
			assertEquals(day, activity.internalGetBonusAlreadyGet());
		}
		// Day 7 wraps to 0. After that claim, jumping to day 10 breaks the run, which also gives
		// 0.
		DGlobalPrefences.serverTime = day0 + 7 * DAY;
		assertEquals("wraps after 7 days", 0, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		DGlobalPrefences.serverTime = day0 + 10 * DAY;
		assertEquals("a gap starts again", 0, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(0, activity.internalGetBonusAlreadyGet());
	}

	@Test
	public void featureBarShowsAListedGameAndOpensItsMarketPage() {
		start();
		Host.runPlatformStart();
		activity.internalShowFeatureView();
		// The bar is built on other threads, so the test waits until the view exists and its name
		// has been filled in.
		assertTrue(Host.waitFor(() -> Resources.featureView != null && text("feature_gamename").length() > 0));
		assertTrue(Resources.featureView.isShown());
		assertEquals("Sky Hopper", text("feature_gamename"));
		assertEquals("com.doodlemobile.skyhopper", text("feature_companyname"));
		assertTrue(((ImageView) find("feature_image")).getDrawable() instanceof BitmapDrawable);

		find("featurebar").performClick();
		// The market link names the game with a referrer: utm_source=FV_ plus this package, with
		// its equals sign encoded as %3D.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.doodlemobile.skyhopper&referrer=utm_source%3DFV_"
				+ activity.getPackageName(), market.getDataString());

		activity.internalHideFeatureView();
		Host.waitFor(() -> !Resources.featureView.isShown());
		assertFalse(Resources.featureView.isShown());
	}

	@Test
	public void smallFullScreenShowsClosesAndOpensTheMarket() {
		start();
		Host.runPlatformStart();
		assertTrue(Host.waitFor(activity::internalIsFulScreenSmallReady));

		// The back key closes the ad, and the game is told through a Unity message.
		showSmallFullScreen();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.waitFor(() -> !activity.internalIsFullScreenSmallShowing()));
		assertTrue(Host.unityMessages().contains("Platform.HideFullScreenSmallFromAndroid()"));

		// Clearing the log keeps the first close's message from satisfying the second check.
		ShadowLog.clear();
		showSmallFullScreen();
		touch((Rect) ReflectionHelpers.getField(Resources.fullScreen_small, "closeRect"));
		assertTrue(Host.waitFor(() -> !activity.internalIsFullScreenSmallShowing()));
		assertTrue(Host.unityMessages().contains("Platform.HideFullScreenSmallFromAndroid()"));

		showSmallFullScreen();
		Rect download = (Rect) ReflectionHelpers.getField(Resources.fullScreen_small, "downloadRect");
		// A 20-pixel square at the bottom-left corner of the download area is touched. The ad then
		// opens the market with an FS_ referrer.
		touch(new Rect(download.left, download.bottom - 20, download.left + 20, download.bottom));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.doodlemobile.skyhopper&referrer=utm_source%3DFS_"
				+ activity.getPackageName(), market.getDataString());
		assertTrue(Host.waitFor(() -> !activity.internalIsFullScreenSmallShowing()));
		// The test expects its three shows to leave the count at 3.
		assertEquals(3, Platform.ShowFullScreenTimes);
	}

	@Test
	public void moreGamesAndRatingOpenTheirPages() {
		start();
		activity.internalMoreGames();
		Host.settle();
		assertEquals(MoreGamesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.internalRating();
		Host.settle();
		Intent rating = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rating.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), rating.getDataString());
	}

	@Test
	public void withoutNetworkTheBarStaysHiddenAndTheTimeIsUnknown() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is cleared before start(), so the platform starts offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		start();
		Host.runPlatformStart();
		activity.internalShowFeatureView();
		assertTrue(Host.waitFor(() -> Resources.featureView != null));
		Host.settle();
		// An unknown server time is -1 before the time-zone shift, so the game gets -1 plus the
		// offset.
		assertEquals(-1 + DGlobalPrefences.GetTimeZoneOffsetSecond(), activity.internalGetServerTime());
		assertFalse(find("featurebar").isShown());
	}

	@Test
	public void noFullScreenAdOnceEveryListedGameIsInstalled() {
		// Both games the test expects the listing to hold are installed before start(), so the ad
		// has nothing left to offer.
		for (String name : new String[] { "com.doodlemobile.skyhopper", "com.doodlemobile.tinyharbor" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		start();
		Host.runPlatformStart();
		assertTrue(Host.waitFor(() -> !ShadowLog.getLogsForTag("FullScreen").isEmpty() && ShadowLog
				.getLogsForTag("FullScreen").stream().anyMatch(l -> l.msg.contains("installed all fs games"))));
		Host.settle();
		assertFalse(activity.internalIsFulScreenSmallReady());
		assertNull(Resources.fullScreen_small);
	}

	private void showSmallFullScreen() {
		activity.internalShowFullScreenSmall();
		// A parent shows the ad view has been added to a view group.
		assertTrue(Host.waitFor(activity::internalIsFullScreenSmallShowing));
		assertNotNull(Resources.fullScreen_small.getParent());
	}

	private void touch(Rect region) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at the centre of the region is sent, so the test relies on the ad
		// acting on the release alone.
		Resources.fullScreen_small.dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, region.exactCenterX(), region.exactCenterY(), 0));
		Host.settle();
	}

	private View find(String id) {
		// The id is looked up by name in the app's resources at run time, and the view must exist
		// under it.
		View view = Resources.featureView.findViewById(
				activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
		assertNotEquals(null, view);
		return view;
	}

	private String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}
}
