/*
 * Runs each Platform message on the main looper for the one activity it was built with, and drops
 * messages once Platform's current activity is another. CREATE_ADMOB fans out into the feature-bar
 * and full-screen create messages. The other messages start or cancel the full-screen task, open
 * the more-games screen or layout, show, hide or release the feature bar, open the market page, or
 * show and close the small full-screen ad. The views and flags it changes are the shared statics
 * in Resources and Platform.
 */
package com.doodlemobile.gamecenter.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.featuregames.DFeatureGameMutiCountryTask;
import com.doodlemobile.gamecenter.featuregames.DFeatureGamesFactory;
import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.FullScreenTask;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;
import com.doodlemobile.gamecenter.moregames.MoreGamesLayout;

/**
 * Carries out Platform's messages on the main thread, for the activity that the platform runs in.
 */
public class PlatformHandler extends Handler {
	// The Rect of SHOW_FEATURE_VIEW is given on a 480x800 screen.
	private static final float BASE_WIDTH = 480f;
	/**
	 * Divisor for scaling a rect's vertical values to this screen. A 1280-pixel-high screen gives
	 * scaleY 1.6, so a top of 720 becomes 1152.
	 */
	private static final float BASE_HEIGHT = 800f;
	// Sizes of the small full-screen's image and of its frame, in percent of the screen.
	private static final int FULLSCREEN_SMALL_IMAGE_SIZE = 80;
	private static final int FULLSCREEN_SMALL_MASK_SIZE = 84;

	private final Activity activity;
	/**
	 * The task last started by CREATE_FULLSCREEN, kept so that CLOSE_FULLSCREEN can cancel it.
	 */
	private FullScreenTask fullScreenTask = null;

	public PlatformHandler(Activity activity) {
		// Binding to the main looper makes handleMessage run on the UI thread whatever thread
		// sends the message, which the view changes below need.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message left over from an activity that the platform no longer runs in is dropped.
		if (activity != Platform.getActivity()) {
			return;
		}
		switch (msg.what) {
		case Platform.CREATE_ADMOB:
			// Both follow-up messages go through this handler's queue, so they run after the
			// current message finishes, in this order.
			sendEmptyMessage(Platform.CREATE_FEATURE_VIEW);
			sendEmptyMessage(Platform.CREATE_FULLSCREEN);
			break;
		case Platform.CREATE_FULLSCREEN:
			if (Resources.fullScreenTaskBeginListener != null) {
				Resources.fullScreenTaskBeginListener.onFullScreenTaskBegined();
			}
			fullScreenTask = new FullScreenTask();
			fullScreenTask.execute();
			break;
		case Platform.CLOSE_FULLSCREEN:
			if (fullScreenTask != null) {
				fullScreenTask.cancelTask();
			}
			detach(Resources.fullScreen);
			break;
		case Platform.START_MOREGAMES_ACTIVITY:
			activity.startActivity(new Intent(activity, MoreGamesActivity.class));
			break;
		case Platform.SHOW_MOREGAMES_LAYOUT:
			activity.addContentView(new MoreGamesLayout(activity), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			break;
		case Platform.CREATE_FEATURE_VIEW:
			DFeatureGamesFactory.gInstance.getGameList(activity);
			new DFeatureGameMutiCountryTask().execute();
			break;
		case Platform.SHOW_FEATURE_VIEW:
			Platform.fvShouldShow = true;
			showFeatureView(msg);
			break;
		case Platform.CLOSE_FEATURE_VIEW:
			Platform.fvShouldShow = false;
			if (Resources.featureView != null) {
				Resources.featureView.setVisibility(View.GONE);
			}
			break;
		case Platform.RELEASE_FEATURE_VIEW:
			Platform.fvShouldShow = false;
			detach(Resources.featureView);
			Resources.featureView = null;
			break;
		case Platform.GOTO_RATE:
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			} catch (Exception e) {
				Toast.makeText(activity, "Market Not Work", Toast.LENGTH_LONG).show();
			}
			break;
		case Platform.SHOW_FULLSCREEN_SMALL:
		case Platform.SHOW_FULLSCREEN_SMALLEXIT:
			// At most one small full-screen shows at a time. Only a Boolean.TRUE in msg.obj passes
			// true to prepare; any other obj, null included, passes false. Each ad actually shown
			// adds one to ShowFullScreenTimes.
			if (Platform.isFullScreenSmallIsReady() && !Platform.isFullScreenSmallShowing()) {
				Resources.fullScreen_small.prepare(FULLSCREEN_SMALL_IMAGE_SIZE, FULLSCREEN_SMALL_MASK_SIZE,
						Boolean.TRUE.equals(msg.obj)).show();
				Platform.ShowFullScreenTimes++;
			}
			break;
		case Platform.CLOSE_FULLSCREEN_SMALL:
			// The close listener fires only when an ad was showing, so a second close does not
			// call it again.
			if (Platform.isFullScreenSmallShowing()) {
				detach(Resources.fullScreen_small);
				if (Resources.fullScreenCloseListener != null) {
					Resources.fullScreenCloseListener.onFullSCreenClosed();
				}
			}
			break;
		}
	}

	/**
	 * Shows the feature bar: a Rect in obj places its container, scaled from 480x800 to this
	 * screen, and arg1 and arg2, RelativeLayout verbs, place the FeatureView inside it.
	 */
	private void showFeatureView(Message msg) {
		if (Resources.featureView == null) {
			// Not made yet: it is made visible as fvShouldShow says.
			return;
		}
		// Expects featureView to be a RelativeLayout whose first child is the positioning
		// container, and that container's first child to be the content. Any other shape throws
		// ClassCastException here.
		RelativeLayout container = (RelativeLayout) ((RelativeLayout) Resources.featureView).getChildAt(0);
		if (msg.obj instanceof Rect) {
			Rect rect = (Rect) msg.obj;
			DisplayMetrics metrics = Platform.getMetrics();
			// Example: on a 720x1280 screen a rect (90,720,390,800) scales by 1.5 and 1.6, giving
			// width 450, height 128, left 135 and top 1152.
			float scaleX = metrics.widthPixels / BASE_WIDTH;
			float scaleY = metrics.heightPixels / BASE_HEIGHT;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (rect.width() * scaleX), (int) (rect.height() * scaleY));
			params.leftMargin = (int) (rect.left * scaleX);
			params.topMargin = (int) (rect.top * scaleY);
			container.setLayoutParams(params);
		}
		View content = container.getChildAt(0);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Zero in arg1 or arg2 means no rule, so a message carries zero, one or two verbs. The
		// content wraps its own size and sits where those verbs put it inside the container.
		for (int verb : new int[] { msg.arg1, msg.arg2 }) {
			if (verb != 0) {
				contentParams.addRule(verb);
			}
		}
		content.setLayoutParams(contentParams);
		Resources.featureView.setVisibility(View.VISIBLE);
		if (content instanceof FeatureView) {
			((FeatureView) content).forceRefreshNewGame();
			((FeatureView) content).logAppearEvent();
		}
	}

	/**
	 * Hides the view, then removes it from its parent if it has one. A null view is ignored, and a
	 * view already detached is only hidden.
	 */
	private static void detach(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
			if (view.getParent() != null) {
				((ViewManager) view.getParent()).removeView(view);
			}
		}
	}
}
