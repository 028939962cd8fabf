/*
 * Shows a promoted game's picture as a scaled, centered card over the host activity and turns taps
 * into close or store-open actions. The constructor only picks the display metrics and hides the
 * view. prepare inflates the "dm_fullscreen_small" layout by resource name, sizes the picture box
 * and its backing frame to keep the picture's aspect ratio, computes the close and download hit
 * regions, and starts a grow-and-fade animation; show then attaches the view on the UI thread. The
 * isExitFullScreen flag given to prepare makes the view react on finger-down instead of finger-up.
 * Closing goes through CLOSE_FULLSCREEN_SMALL messages to the platform handler.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.PreferencesCache;

public class FullScreenLayoutSmall extends RelativeLayout {

	private Activity activity;
	private FullScreenGame game;
	private DisplayMetrics metrics;
	private Bitmap image = null;

	/**
	 * Assigned only in prepare, in screen pixels relative to the full-size view that show
	 * attaches.
	 */
	private Rect closeRect;
	private Rect downloadRect;

	private boolean hasClicked = false;
	/**
	 * Set by prepare; it selects which touch branch onTouchEvent runs.
	 */
	private boolean isExitFullScreen = false;

	@SuppressLint("NewApi")
	public FullScreenLayoutSmall(Activity activity, FullScreenGame game,
			Bitmap image) {
		super(activity);

		this.activity = activity;
		this.game = game;
		this.image = image;

		// getRealMetrics on KitKat and later covers the whole display, system bars included, and
		// show sizes the view to these metrics. Older versions use Platform's metrics when
		// present, otherwise getMetrics, which may leave out system decorations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			this.metrics = new DisplayMetrics();
			display.getRealMetrics(this.metrics);
		} else {
			if (Platform.getMetrics() == null) {
				this.metrics = new DisplayMetrics();
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
			}else {
				this.metrics = Platform.getMetrics();
			}	
		}

		// Focus in touch mode lets Back reach the key handlers; the view stays GONE until show.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setVisibility(GONE);
	}

	private boolean inRect(MotionEvent event, Rect rect) {
		return event.getX() > rect.left && event.getX() < rect.right
				&& event.getY() > rect.top && event.getY() < rect.bottom;
	}

	public boolean isShowing(){
		return this.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// CLOSE_FULLSCREEN_SMALL is this overlay's close path. CLOSE_FULLSCREEN belongs to the large layout.
		if (keyCode == KeyEvent.KEYCODE_BACK && Platform.getActivity() != null) {
			Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Exit mode acts on finger-down and returns false for every other event, including a down
		// outside both regions, so those are not consumed.
		if(isExitFullScreen){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// closeRect is the top-right corner of the picture box and lies inside
				// downloadRect, so it must be tested first or a close tap would open the store.
				if (inRect(event, closeRect)) {
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					return true;
				} else if (inRect(event, downloadRect)) {
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean(
							"hasclicked", hasClicked);
					try {
						// The listener is notified before the store is opened, even if the launch
						// then fails.
						if (Resources.fullScreenClisckListener != null) {
							Resources.fullScreenClisckListener
									.onFullScreenClicked();
						}
						// "%3D" is an encoded "=", so the store gets a referrer of utm_source=FS_
						// followed by this app's package name.
						Uri uri = Uri.parse(game.getMarketURI()
								+ "&referrer=utm_source%3DFS_"
								+ DoodleMobileAnaylise.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						// After a successful launch both CLOSE_FULLSCREEN_SMALL here and
						// CLOSE_FULLSCREEN below are sent.
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					} catch (Exception e) {
						Toast.makeText(activity,
								"Open Android Market Failed ... ",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					// Logging and CLOSE_FULLSCREEN run even when the market launch threw.
					DoodleMobileAnaylise.logEvent(2,
							game.packageName, "Clicks", "FullScreen_Small_"
									+ game.packageName, false);
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
					return true;
				}
			}
		}else {
			// Normal mode acts on finger-up and consumes every other action; an up outside both
			// regions falls through to return false.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (inRect(event, closeRect)) {
					if (Platform.getActivity() != null) {
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					}
					return true;
				} else if (inRect(event, downloadRect)) {
					hasClicked = true;
					PreferencesCache.getInstance(activity).putBoolean(
							"hasclicked", hasClicked);
					try {
						if (Resources.fullScreenClisckListener != null) {
							Resources.fullScreenClisckListener
									.onFullScreenClicked();
						}
						Uri uri = Uri.parse(game.getMarketURI()
								+ "&referrer=utm_source%3DFS_"
								+ DoodleMobileAnaylise.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
						Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
					} catch (Exception e) {
						Toast.makeText(activity,
								"Open Android Market Failed ... ",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
	
					DoodleMobileAnaylise.logEvent(2,
							game.packageName, "Clicks", "FullScreen_Small_"
									+ game.packageName, false);
					Platform.getHandler(activity).sendEmptyMessage(Platform.CLOSE_FULLSCREEN);
					return true;
				}
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * imageLayoutSize and maskRectSize are percentages of the screen used for the picture box and
	 * the frame. removeAllViews makes a repeated call replace the earlier content instead of
	 * stacking it.
	 */
	public FullScreenLayoutSmall prepare(int imageLayoutSize, int maskRectSize, boolean isExitFullScreen) {

		this.isExitFullScreen = isExitFullScreen;
		View inflate = null;
		try {
			this.removeAllViews();

			String packageName = activity.getPackageName();
			// The layout and ids are resolved by name at runtime, so the host app must ship them;
			// a missing one leads to an exception that the catch below logs.
			inflate = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					(activity.getResources().getIdentifier(
							"dm_fullscreen_small", "layout", packageName)),
					null);

			// Exit mode hides the mask image.
			if (this.isExitFullScreen) {
				ImageView maskRect = (ImageView) (inflate.findViewById(activity
						.getResources().getIdentifier("dm_fullscreen_mask",
								"id", packageName)));
				maskRect.setVisibility(View.GONE);
	
			}

			// 主布局
			RelativeLayout relative = (RelativeLayout) (inflate
					.findViewById((activity.getResources().getIdentifier(
							"dm_fullscreen_relativelayout", "id", packageName))));
			// 中盘是具体的图片框
			ImageView imageView = (ImageView) (inflate
					.findViewById((activity.getResources().getIdentifier(
							"dm_fullscreen_image", "id", packageName))));
			imageView.setBackgroundDrawable(new BitmapDrawable(image));
			// 布局框
			RelativeLayout imageLayout = (RelativeLayout) (inflate
					.findViewById((activity.getResources().getIdentifier(
							"dm_fullscreen_imagelayout", "id", packageName))));

			int left, top, imageWidth, imageHeight;
			// Each fraction is how much of that screen dimension the picture would cover at its
			// natural size.
			float widthFraction = (float) (image.getWidth())
					/ (float) this.metrics.widthPixels;
			float heightFraction = (float) (image.getHeight())
					/ (float) this.metrics.heightPixels;
			// A fraction is zero only if the picture's width or height is 0; the box is then a
			// plain percentage of each screen side, with the aspect ratio ignored.
			if (widthFraction == 0 || heightFraction == 0) {
				imageWidth = this.metrics.widthPixels
						* imageLayoutSize / 100;
				imageHeight = this.metrics.heightPixels
						* imageLayoutSize / 100;
			} else {
				// The side with the larger fraction gets the full percentage and the other shrinks
				// by the ratio, keeping the aspect. Example: on a 720x1280 screen a 600x400
				// picture at 80 gives fractions 0.833 and 0.3125; the else branch yields width 576
				// and height (int)(1024*0.375) = 384, a 1.5 ratio like 600/400.
				if (widthFraction < heightFraction) {
					imageWidth = (int) (this.metrics.widthPixels
							* imageLayoutSize / 100 * widthFraction / heightFraction);
					imageHeight = this.metrics.heightPixels
							* imageLayoutSize / 100;
				} else {
					imageWidth = this.metrics.widthPixels
							* imageLayoutSize / 100;
					imageHeight = (int) (this.metrics.heightPixels
							* imageLayoutSize / 100 * heightFraction / widthFraction);
				}
			}

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageLayout.setLayoutParams(layoutParams);
			// These offsets center the box within the full-screen view; in the example, left =
			// (720-576)/2 = 72 and top = (1280-384)/2 = 448.
			left = (this.metrics.widthPixels - imageWidth) / 2;
			// In the example, closeRect is (532,448,648,524), the top-right fifth of the box in
			// each direction, and downloadRect is the whole box (72,448,648,832).
			top = (this.metrics.heightPixels - imageHeight) / 2;

			// 设置右上角关闭按钮
			closeRect = new Rect(left + imageWidth * 4 / 5,
					top, left + imageWidth,
					top + imageHeight / 5);
			// 设置中部按钮
			downloadRect = new Rect(left, top,
					left + imageWidth, top + imageHeight);

			// 底座框
			RelativeLayout framelayout = (RelativeLayout) (inflate
					.findViewById((activity.getResources().getIdentifier(
							"dm_fullscreen_framelayout", "id", packageName))));
			// The frame uses the same sizing with maskRectSize. The hit regions were already
			// computed, so overwriting imageWidth and imageHeight here leaves them unchanged.
			if (widthFraction == 0 || heightFraction == 0) {
				imageWidth = this.metrics.widthPixels
						* maskRectSize / 100;
				imageHeight = this.metrics.heightPixels
						* maskRectSize / 100;
			} else {
				if (widthFraction < heightFraction) {
					imageWidth = (int) (this.metrics.widthPixels
							* maskRectSize / 100 * widthFraction / heightFraction);
					imageHeight = this.metrics.heightPixels
							* maskRectSize / 100;
				} else {
					imageWidth = this.metrics.widthPixels
							* maskRectSize / 100;
					imageHeight = (int) (this.metrics.heightPixels
							* maskRectSize / 100 * heightFraction / widthFraction);
				}
			}

			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			framelayout.setLayoutParams(layoutParams2);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			// Scales from 10% to full size around the center while fading in; both run together
			// over 500 ms on the root layout.
			ScaleAnimation scleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(scleAnimation);

			animationSet.setDuration(500);

			relative.startAnimation(animationSet);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("FullScreenSmall",
					"Exception status: dm_fullscreen_small view=" + inflate);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("FullScreenSmall",
					"OutOfMemoryError status: dm_fullscreen_small view="
							+ inflate);
			// Rethrown after logging, so running out of memory reaches the caller instead of being
			// absorbed like other exceptions.
			throw e;
		}

		// This sits outside the try, so it runs even after a logged exception.
		this.addView(inflate);

		return this;
	}

	public void show() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
	
					// Sized to the metrics and centered, which matches the coordinates prepare
					// used for the hit regions.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							metrics.widthPixels, metrics.heightPixels,
							Gravity.CENTER);
					activity.addContentView(FullScreenLayoutSmall.this,
							layoutParams);
					DoodleMobileAnaylise.logEvent(
							2, game.packageName,
							"Appear", "FullScreen_Small_" + game.packageName,
							false);
				}
			});
		}
	}
}
