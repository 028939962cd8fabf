/*
 * Checks MainActivity's own jobs, one per test: the come-back notification's alarms, sharing,
 * toasts, the loading cover, the Daydream controller, the restart after VrActivity, volume keys
 * and system bars, and calls to the system and analytics. Each test calls Host's start() first,
 * because the helpers read the launched activity. The tests then check Robolectric's shadows of
 * the alarm and notification managers, started intents, toasts and the log. Static switches that a
 * test turns on are turned off again after it.
 */
package com.doodlemobile.rollercoaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.google.vr.ndk.base.DaydreamApi;
import com.google.vr.sdk.controller.Controller;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest extends Host {
	/**
	 * Milliseconds in a day, 86,400,000. The long literal keeps days * DAY_MS in long arithmetic,
	 * so 7 days gives 604,800,000.
	 */
	private static final long DAY_MS = 24 * 3600 * 1000L;

	/**
	 * Daydream readiness and VrFlag are static, so without this reset a test that sets them would
	 * carry them into later tests.
	 */
	@After
	public void switchDaydreamOff() {
		DaydreamApi.readyPlatform = false;
		VrActivity.VrFlag = 0;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Allows up to 4999 ms either way, which covers the time between the test reading the clock
	 * and the activity reading it. A gap of 5000 ms or more fails.
	 */
	private static void assertNear(long expected, long actual) {
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5000);
	}

	@Test
	public void comeBackNotificationFollowsItsDayCycle() {
		// Android's clock, which the notification's Time reads, set to the real one that the rest reads.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		start();
		activity.internalSetNotLoginFor24Hours();
		Calendar seven = Calendar.getInstance();
		seven.set(Calendar.HOUR_OF_DAY, 19);
		seven.set(Calendar.MINUTE, 0);
		seven.set(Calendar.SECOND, 0);
		// If 19:00 has passed today, or is exactly now, the next one is tomorrow. At 20:15 the
		// expected alarm is 19:00 the next day; at 08:00 it is 19:00 today. Milliseconds are left
		// as they are, which the tolerance absorbs.
		if (seven.getTimeInMillis() <= System.currentTimeMillis()) {
			seven.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertNear(seven.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
		activity.internalCancelNotLoginFor24Hours();
		assertNull(alarms().getNextScheduledAlarm());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each receipt schedules the next reminder. The test expects delays of 1, 1, 1, 3 and then
		// 7 days, so the receiver keeps its place in that cycle across the cancels that clear each
		// alarm.
		for (int days : new int[] { 1, 1, 1, 3, 7 }) {
			new LoginFor24Notification().onReceive(activity, new Intent());
			assertNear(System.currentTimeMillis() + days * DAY_MS, alarms().getNextScheduledAlarm().triggerAtTime);
			activity.internalCancelNotLoginFor24Hours();
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(R.drawable.app_icon, notification.icon);
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
	}

	@Test
	public void shareSendsTheImageOrTheText() throws Exception {
		start();
		File image = File.createTempFile("shot", ".png");
		// The one byte makes the image path name an existing, non-empty file, unlike the empty
		// path tried below.
		Files.write(image.toPath(), new byte[] { 1 });
		activity.shareImage(image.getPath(), "Hi", 42);
		// The started activity is a chooser, and the share intent travels in its EXTRA_INTENT.
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", shared.getType());
		assertEquals(Uri.fromFile(image), shared.getParcelableExtra(Intent.EXTRA_STREAM));

		// An empty path falls back to a text share. Its text starts with the message and the
		// quoted game title, and it includes the score.
		activity.shareImage("", "Hi", 42);
		shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", shared.getType());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Hi\"Roller Coaster 3D\"") && text.contains("My best score is 42"));
	}

	@Test
	public void toastsShowTheirTextAndNothingForNull() {
		start();
		// settle() runs the main thread, so a toast posted there would be counted; a null text
		// must show none.
		activity.showToastShort(null);
		Host.settle();
		assertEquals(0, ShadowToast.shownToastCount());
		activity.showToastLong("long");
		Host.settle();
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		activity.showToastShort("short");
		Host.settle();
		assertEquals("short", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingCoverHidesWhenTheGameAsks() {
		start();
		// The cover is a private field, so it is read by reflection; it is shown from the start.
		View cover = ReflectionHelpers.getField(activity, "fakeLoading");
		assertTrue(cover.isShown());
		activity.internalHideFakeLoading();
		Host.settle();
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void withoutDaydreamTheControllerAnswersNothing() {
		start();
		assertEquals(0, activity.getXDegree(), 0);
		assertFalse(activity.getController());
		assertFalse(activity.IsClickButton());
		assertEquals(-2, activity.getControllerState());
	}

	@Test
	public void daydreamControllerReachesTheGame() {
		// Set before start(), so that the activity is created on a Daydream-ready platform.
		DaydreamApi.readyPlatform = true;
		start();
		assertTrue(activity.IsSupportDaydream());
		assertEquals(Controller.CONNECTED, activity.getControllerState());
		Controller device = ReflectionHelpers.getField(activity, "controller");
		// The test expects the first reported value back as the Y degree and the second as X. So
		// report(10, 20, 30, ...) reads as X 20, Y 10 and Z 30.
		device.report(10, 20, 30, true, true);
		Host.settle();
		assertEquals(20, activity.getXDegree(), 0);
		assertEquals(10, activity.getYDegree(), 0);
		assertEquals(30, activity.getZDegree(), 0);
		assertTrue(activity.getController());
		assertTrue(activity.IsClickButton());

		// Recentring and pausing must each send a message to the game, logged under the Unity tag.
		// Stopping the activity disconnects the controller.
		device.recenter();
		controller.pause();
		assertTrue(Host.unityMessages().containsAll(Arrays.asList("Platform.ResetCamera()", "Platform.SetVrPause()")));
		controller.stop();
		assertEquals(Controller.DISCONNECTED, activity.getControllerState());
	}

	@Test
	public void aMainActivityAfterTheVrActivityRestartsTheGame() {
		// The VR activity is up first. The test expects MainActivity's start to finish it and to
		// schedule an alarm about 100 ms ahead, whose PendingIntent relaunches MainActivity.
		VrActivity vr = Robolectric.buildActivity(VrActivity.class).setup().get();
		start();
		assertTrue(vr.isFinishing());
		ShadowAlarmManager.ScheduledAlarm restart = alarms().getNextScheduledAlarm();
		assertNear(System.currentTimeMillis() + 100, restart.triggerAtTime);
		assertEquals(MainActivity.class.getName(),
				shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void volumeKeysAndSystemBarsFollowTheGame() {
		DaydreamApi.readyPlatform = true;
		start();
		// After SetVolumeClose the activity consumes volume-up, while other keys still go to the
		// system. The one-second idle runs delayed main-thread work before the bars are read.
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		activity.SetVolumeClose();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int bars = activity.getWindow().getDecorView().getSystemUiVisibility();
		assertTrue((bars & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

		// With the volume open, the key passes on, and the bars end with only the full-screen flag
		// set.
		activity.SetVolumeOpen();
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void miscCallsReachTheSystemAndAnalytics() {
		start();
		assertTrue(activity.CheckNetworkAccess());
		// Robolectric reports a connected network by default; clearing the active network makes
		// the check fail.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.CheckNetworkAccess());

		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(activity, "com.example.MusicService");
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(service));
		assertTrue(MainActivity.isServiceRunning(activity, "com.example.MusicService"));
		assertFalse(MainActivity.isServiceRunning(activity, "com.example.Other"));

		activity.flurryLogEvent("level");
		activity.flurryLogEventMap("score", "points", "7");
		assertTrue(ShadowLog.getLogsForTag("Flurry").stream().anyMatch(l -> l.msg.equals("event level")));
		assertTrue(ShadowLog.getLogsForTag("Flurry").stream().anyMatch(l -> l.msg.equals("event score {points=7}")));

		activity.CloseGame();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertNotNull(home.getCategories());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}
