/*
 * Shows a promoted game's picture as a full-screen overlay on the host activity and turns taps
 * into close or store-open actions. The constructor measures the display, derives two fixed hit
 * regions from the screen size and orientation, and leaves the view hidden but focused. prepare
 * adds the fading-in picture, and show attaches the view to the activity on the UI thread. The
 * back key and the close region both end in a CLOSE_FULLSCREEN message to the platform handler. A
 * tap in the download region first records "hasclicked", opens the game's store URI and logs the
 * click.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.PreferencesCache;

public class FullScreenLayout extends RelativeLayout {

	private Activity activity;
	private FullScreenGame game;
	private DisplayMetrics metrics;
	private Bitmap image = null;

	/**
	 * Screen-pixel regions fixed in the constructor; show lays the view out at the full measured
	 * size, so touch coordinates compare to them directly.
	 */
	private Rect closeRect;
	private Rect downloadRect;
	
	private boolean hasClicked = false;

	public FullScreenLayout(Activity activity, FullScreenGame game,
			Bitmap image) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.image = image;
		this.metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		// Landscape 1280x720 gives closeRect (1152,0,1280,144) and downloadRect (213,480,640,720);
		// portrait 720x1280 gives (576,0,720,128) and (0,1024,360,1280). Integer division
		// truncates, e.g. 1280/6 = 213.
		if (isLanscape()) {
			closeRect = new Rect(metrics.widthPixels * 9 / 10, 0,
					metrics.widthPixels, metrics.heightPixels / 5);

			downloadRect = new Rect(metrics.widthPixels / 6, metrics.heightPixels * 2 / 3, 
					metrics.widthPixels / 2, metrics.heightPixels);
		} else {
			closeRect = new Rect(metrics.widthPixels * 4 / 5, 0,
					metrics.widthPixels, metrics.heightPixels / 10);

			downloadRect = new Rect(0, metrics.heightPixels * 4 / 5, 
					metrics.widthPixels / 2, metrics.heightPixels);
		}

		// Focus in touch mode lets this view receive key events, so the Back key reaches onKeyDown
		// and onKeyUp. The view stays GONE until show.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setVisibility(GONE);
	}

	/**
	 * The comparisons are strict, so a touch exactly on an edge counts as outside, e.g. x = 0
	 * against the portrait download region whose left is 0.
	 */
	private boolean inRect(MotionEvent event, Rect rect) {
		return event.getX() > rect.left && event.getX() < rect.right
				&& event.getY() > rect.top && event.getY() < rect.bottom;
	}

	private boolean isLanscape() {
		return metrics.widthPixels > metrics.heightPixels;
	}
	
	public boolean isShowing(){
		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed on key down so nothing else reacts to it; the close happens on key
			// up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// CLOSE_FULLSCREEN to the platform handler is the close path, shared with the close region.
		if (keyCode == KeyEvent.KEYCODE_BACK && Platform.getActivity() != null) {
			Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only finger-up acts, and the method returns true for every event, so no touch reaches
		// views beneath the overlay.
		if (event.getAction() == MotionEvent.ACTION_UP){
			if (inRect(event, closeRect)) {
				if (Platform.getActivity() != null) {
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
				}
			} else if (inRect(event, downloadRect)) {
				// The flag is stored before the launch attempt, so it is saved even when opening
				// the store fails.
				hasClicked = true;
				PreferencesCache.getInstance(activity).putBoolean("hasclicked", hasClicked);
				try {
					Uri uri = Uri.parse(game.getMarketURI());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					// The view is hidden only when startActivity returned without throwing.
					setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(activity, "Open Android Market Failed ... ",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				// Click logging and the close message run whether or not the launch threw.
				DoodleMobileAnaylise.logEvent(2,
						game.packageName, "Clicks",
						"FullScreen_" + game.packageName, false);
				Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
			}
		}
		return true;
	}

	public FullScreenLayout prepare() {

		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Set as a background, the picture is stretched to fill the whole view whatever its aspect
		// ratio.
		imageView.setBackgroundDrawable(new BitmapDrawable(image));

		addView(imageView);
		
		// Fades in over 250 ms; the accelerate interpolator makes it start slowly.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(250);
		imageView.startAnimation(alphaAnimation);

		return this;
	}

	public void show() {
		if (activity != null) {
			// Posting to the UI thread lets show be called from any thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
	
					// Sized to the measured display and centered, matching the coordinates of the
					// hit regions.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							metrics.widthPixels, metrics.heightPixels,
							Gravity.CENTER);
					activity.addContentView(FullScreenLayout.this,
							layoutParams);
					DoodleMobileAnaylise.logEvent(
							2, game.packageName,
							"Appear", "FullScreen_" + game.packageName, false);
				}
			});
		}
	}
}
