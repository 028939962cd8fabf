/*
 * Drives DGameTestActivity under Robolectric. start launches Host's server before building the
 * activity. tearDown finishes background tasks before destroying an activity the test left alive.
 * Buttons are clicked by id, and Host.settle runs the work they post before anything is checked.
 * Tests that need the feature bar or the small full-screen call Host.runPlatformStart, then poll
 * until the shared Resources fields are filled. The cases cover the more-games screen and layout,
 * the feature bar's placement, the small full-screen with the back key, the CPU toast with the
 * native ad reload, and the exit dialog.
 */
package com.doodlemobile.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;
import com.doodlemobile.gamecenter.moregames.MoreGamesLayout;
import com.doodlemobile.rollercoaster.Host;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DGameTestActivityTest {
	private ActivityController<DGameTestActivity> controller;
	private DGameTestActivity activity;

	private void start() {
		Host.startServer();
		controller = Robolectric.buildActivity(DGameTestActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Skips teardown when there is no controller or the activity has already been destroyed.
		if (controller != null && !activity.isDestroyed()) {
			Host.finishBackgroundTasks();
			controller.pause().stop().destroy();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// settle lets the messages posted by the click, such as PlatformHandler's, run before the
		// caller checks anything.
		Host.settle();
	}

	private static KeyEvent back(int action) {
		return new KeyEvent(action, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void moreGamesButtonsAndBackGoesOnePage() {
		start();
		click(R.id.moregames);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), started.getComponent().getClassName());
		MoreGamesActivity moreGames = Robolectric.buildActivity(MoreGamesActivity.class, started).setup().get();
		// The WebView is expected to be the first child of MoreGamesActivity's content frame.
		backGoesOnePage((WebView) ((ViewGroup) moreGames.findViewById(android.R.id.content)).getChildAt(0));

		click(R.id.moregames_layout);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// addContentView appends, so the newest view, the MoreGamesLayout, is the content frame's
		// last child.
		View layout = content.getChildAt(content.getChildCount() - 1);
		assertTrue(layout instanceof MoreGamesLayout);
		backGoesOnePage((WebView) layout.findViewById(R.id.dm_moregames_webview));
	}

	private static void backGoesOnePage(WebView web) {
		// Three pages of history leave somewhere to go back to, so one back press must lead to
		// exactly one goBack.
		for (String page : new String[] { "index", "a", "b" }) {
			shadowOf(web).pushEntryToHistory("http://moregames.example/" + page);
		}
		// The listener that View.dispatchKeyEvent gives each key event to, down and up.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"),
				"mOnKeyListener");
		// Delivering both the down and the up event checks that only one of them acts, since
		// exactly one goBack is expected.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			keys.onKey(web, KeyEvent.KEYCODE_BACK, back(action));
		}
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void featureBarShowsAtItsRectAndHides() {
		start();
		Host.runPlatformStart();
		// The feature bar is built in the background after platform start, so the test polls until
		// Resources holds it.
		assertTrue(Host.waitFor(() -> Resources.featureView != null));
		click(R.id.show_all);
		assertTrue(Resources.featureView.isShown());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) ((ViewGroup) Resources.featureView)
				.getChildAt(0).getLayoutParams();
		DisplayMetrics metrics = Platform.getMetrics();
		// The rect is scaled from the 480x800 base to this screen. A left edge of 0 stays 0, a top
		// of 720 becomes 720 times height/800, and a width of 480 becomes the full screen width.
		assertEquals(0, place.leftMargin);
		assertEquals((int) (720 * (metrics.heightPixels / 800f)), place.topMargin);
		assertEquals(metrics.widthPixels, place.width);
		click(R.id.show_next);
		// show_next hides the bar again.
		assertFalse(Resources.featureView.isShown());
	}

	@Test
	public void fullScreenButtonsAndKeysGoToTheAd() {
		start();
		Host.runPlatformStart();
		assertTrue(Host.waitFor(Platform::isFullScreenSmallIsReady));
		click(R.id.fullscreen);
		assertTrue(Platform.isFullScreenSmallShowing());
		View mask = Resources.fullScreen_small.findViewById(R.id.dm_fullscreen_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		// While the ad is up, the activity consumes both back events and they close the ad instead
		// of opening the exit dialog. The null latest dialog below confirms that no dialog was
		// opened.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(KeyEvent.ACTION_DOWN)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back(KeyEvent.ACTION_UP)));
		assertTrue(Host.waitFor(() -> !Platform.isFullScreenSmallShowing()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

		click(R.id.fullscreen_small);
		assertTrue(Platform.isFullScreenSmallShowing());
		mask = Resources.fullScreen_small.findViewById(R.id.dm_fullscreen_mask);
		assertEquals("the exit variant has no mask", View.GONE, mask.getVisibility());
	}

	@Test
	public void cpuButtonAndNativeAd() {
		start();
		click(R.id.function_button);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CPU: "));
		// Counts AdView log lines before the close; closing the native ad must add exactly one,
		// from loading it again.
		long loads = ShadowLog.getLogsForTag("AdView").size();
		((NativeExpressAdView) activity.findViewById(R.id.eeepressadView)).close();
		assertEquals("loaded again once closed", loads + 1, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void backAsksBeforeExit() {
		start();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(KeyEvent.ACTION_DOWN)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button only dismisses the dialog and leaves the activity running; the
		// positive button below finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back(KeyEvent.ACTION_DOWN));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(activity.isFinishing());
	}
}
