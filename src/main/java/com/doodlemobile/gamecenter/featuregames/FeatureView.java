/*
 * Inflates a layout named by XML attributes into this RelativeLayout and shows one promoted game
 * at a time from DFeatureGamesFactory.gInstance, with its image, name and company, opening its
 * market URI on click. reset picks a game and shows or hides the layout based on network
 * availability and window visibility. A Handler message, re-posted every refreshtime seconds,
 * swaps in the next uninstalled game, with a two-half 3D flip for the "icon" and "admob" types.
 * Window visibility and layout callbacks start and stop that cycle; dg, mFeatureIntent and the
 * static mFeaturePkg and index are shared state.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
import com.doodlemobile.gamecenter.utils.DGlobalParams;

public class FeatureView extends RelativeLayout{

	/**
	 * Values equal RelativeLayout's ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT,
	 * ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL and CENTER_VERTICAL rule constants.
	 */
	public final static int LEFT_HORIZONTAL=9;
	public final static int TOP_VERTICAL=10;
	public final static int RIGHT_HORIZONTAL=11;
	public final static int BOTTOM_VERTICAL=12;
	public final static int CENTER_HORIZONTAL=14;
	public final static int CENTER_VERTICAL=15;

	public String mFeatureLocation = null;
	private String mFeatureType = null;
	private String mFeatureXmlName = null;
	/**
	 * Refresh interval in seconds, 10 unless the refreshtime attribute overrides it.
	 */
	private int mFeatureRefreshtime = 10;
	/**
	 * Uptime in milliseconds of the last accepted timed refresh, used by handleMessage to skip
	 * deliveries that arrive too early.
	 */
	private long lastRefreshedTime = 0;
	private RelativeLayout mFeatureLayout = null;
	private ImageView mFeatureImage = null;
	private TextView mFeatureGameText = null;
	private TextView mFeatureCompanyText = null;

	private DFeatureGame dg = null;
	private Intent mFeatureIntent = null;
	/**
	 * Static, so it holds the package of the game most recently prepared by any instance.
	 */
	private static String mFeaturePkg = null;
	/**
	 * Each instance has its own Handler, so removing this code clears only this view's pending
	 * refresh.
	 */
	private int mRefreshWhat = 10001;

	private Context mContext = null;

	public int featureGameIndex = 0;
	/**
	 * Construction counter: instances get featureGameIndex 0, 1, 2 in creation order.
	 */
	public static int index = 0;

	private final String TYPE_ICON = "icon";
	private final String TYPE_DEFAULT = "default";
	private final String TYPE_ADMOB = "admob";

	public FeatureView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// Attributes are read under the namespace string "dm.featureView.location"; a missing
		// string attribute yields null.
		mFeatureLocation = attrs.getAttributeValue(
				"dm.featureView.location", "featureLocation");
		mFeatureType = attrs.getAttributeValue("dm.featureView.location","type");
		mFeatureXmlName = attrs.getAttributeValue("dm.featureView.location",
				"xmlname");
		mFeatureRefreshtime = attrs.getAttributeIntValue(
				"dm.featureView.location", "refreshtime", 10);

		// getView reads mContext and mFeatureType, so both must be assigned before this call.
		mFeatureLayout = getView(mFeatureXmlName);

		mFeatureLayout.setVisibility(View.GONE);
		
		//register myself
		DFeatureGamesFactory.gInstance.registerFeatureView(this);

		featureGameIndex = index++;
		Log.i("once","calling reset" + featureGameIndex);
	}

	/**
	 * Returns the text "null" rather than a null reference until some game has been prepared.
	 */
	public static String getFeaturePkg() {
		if (mFeaturePkg != null) {
			return mFeaturePkg;
		} else {
			return "null";
		}
	}

	/**
	 * Resolves ids by resource name at runtime, so the named layout must define feature_image, and
	 * for text layouts feature_gamename and feature_companyname. Any exception is printed and null
	 * is returned.
	 */
	private RelativeLayout getView(String layoutname) {

		RelativeLayout layout = null;

		try {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			String packageName = mContext.getPackageName();
			int id;
			id = mContext.getResources().getIdentifier(layoutname, "layout",
					packageName);
			// With a non-null root, inflate attaches the layout to this view and returns the root,
			// so mFeatureLayout is this FeatureView itself.
			mFeatureLayout = (RelativeLayout) inflater.inflate(id, this);

			int featureGameId, featureCompanyId, bannerId;

			featureGameId = mContext.getResources().getIdentifier(
					"feature_gamename", "id", packageName);
			featureCompanyId = mContext.getResources().getIdentifier(
					"feature_companyname", "id", packageName);
			bannerId = mContext.getResources().getIdentifier("featurebar", "id",
					packageName);
			// "icon" makes the whole view clickable with no text views; "admob" and any other
			// non-default type also bind the two text views; null or "default" binds the texts and
			// only the featurebar child takes clicks.
			if (mFeatureType != null && !mFeatureType.equals(TYPE_DEFAULT)) {
				if (mFeatureType.equals(TYPE_ICON)){
					mFeatureLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// feature bar's action

							if (mFeatureIntent != null && dg != null) {
								try {
									// Logs the click before launching; if startActivity throws,
									// for example when no app handles the market URI, a centred
									// toast is shown instead.
									DoodleMobileAnaylise.logEvent(2,
											dg.mGameName,
											"Clicks",
											mFeatureLocation + "_"
													+ dg.mGameName, false);
									mContext.startActivity(mFeatureIntent);
								} catch (Exception e) {
									Toast toast = Toast.makeText(mContext,
											"Market Not Work",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

						}
					});
				} else if(mFeatureType.equals(TYPE_ADMOB)){
					//layout that contains text information and recommend info
					mFeatureGameText = (TextView) mFeatureLayout
							.findViewById(featureGameId);
					mFeatureCompanyText = (TextView) mFeatureLayout
							.findViewById(featureCompanyId);

					mFeatureLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// feature bar's action

							if (mFeatureIntent != null && dg != null) {
								try {
									DoodleMobileAnaylise.logEvent(2,
											dg.mGameName,
											"Clicks",
											mFeatureLocation + "_"
													+ dg.mGameName, false);
									mContext.startActivity(mFeatureIntent);
								} catch (Exception e) {
									Toast toast = Toast.makeText(mContext,
											"Market Not Work",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

						}
					});

				} else if(mFeatureType != null){
					mFeatureGameText = (TextView) mFeatureLayout
							.findViewById(featureGameId);
					mFeatureCompanyText = (TextView) mFeatureLayout
							.findViewById(featureCompanyId);
					mFeatureLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// feature bar's action

							if (mFeatureIntent != null && dg != null) {
								try {
									DoodleMobileAnaylise.logEvent(2,
											dg.mGameName,
											"Clicks",
											mFeatureLocation + "_"
													+ dg.mGameName, false);
									mContext.startActivity(mFeatureIntent);
								} catch (Exception e) {
									Toast toast = Toast.makeText(mContext,
											"Market Not Work",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}

						}
					});
				}
			} else {
				mFeatureGameText = (TextView) mFeatureLayout
						.findViewById(featureGameId);
				mFeatureCompanyText = (TextView) mFeatureLayout
						.findViewById(featureCompanyId);

				// Default layouts must contain a RelativeLayout with id featurebar, or the cast or
				// click binding throws and getView returns null.
				RelativeLayout rl = (RelativeLayout) mFeatureLayout
						.findViewById(bannerId);
				rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// feature bar's action

						if (mFeatureIntent != null && dg != null) {
							try {
								DoodleMobileAnaylise.logEvent(2,
										dg.mGameName,
										"Clicks",
										mFeatureLocation + "_" + dg.mGameName,
										false);
								mContext.startActivity(mFeatureIntent);
							} catch (Exception e) {
								Toast toast = Toast.makeText(mContext,
										"Market Not Work", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}

					}
				});
			}

			mFeatureImage = (ImageView) mFeatureLayout.findViewById(mContext
					.getResources()
					.getIdentifier("feature_image", "id", packageName));

			layout = mFeatureLayout;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return layout;
	}

	/**
	 * Copies the game's bitmap, name and company into the views and builds the click intent;
	 * returns false for a null game or when any step throws.
	 */
	private boolean prepareFeatureView(DFeatureGame featureGame) {

		boolean isSuccess = false;

		if (featureGame != null) {
			try {

				mFeatureImage.setImageBitmap(featureGame.mBitmap);

				// Icon layouts never bound the text views, so they are skipped to avoid touching
				// null fields.
				if (!TYPE_ICON.equals(mFeatureType)) {
					mFeatureGameText.setText(featureGame.mGameName);
					mFeatureCompanyText.setText(featureGame.mCompanyName);
				}

				mFeatureIntent = new Intent(Intent.ACTION_VIEW);
				// The referrer is appended with '&', so mMarketUri needs an existing query:
				// "...details?id=a" becomes "...details?id=a&referrer=utm_source%3DFV_" plus this
				// app's package.
				mFeatureIntent.setData(Uri.parse((featureGame.mMarketUri + "&referrer=utm_source%3DFV_" + DoodleMobileAnaylise.getPackageName())));

				mFeaturePkg = DGlobalParams.getPackageName(featureGame.mMarketUri);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

	private void refreshNewGame() {

		// isShown also requires every ancestor to be visible, so a hidden parent prevents the
		// swap.
		if(mFeatureLayout.getVisibility() == View.VISIBLE && mFeatureLayout.isShown()){
			dg = DFeatureGamesFactory.gInstance.getNextUninstalledGame(this);

			if (dg != null && prepareFeatureView(dg)) {
				mFeatureImage.setVisibility(View.VISIBLE);
			}
		}
		
		// Rescheduled even when nothing was swapped, keeping the cycle alive while the view is
		// hidden.
		sendRefreshMSG();
	}

	private void sendRefreshMSG() {
		// Removing first keeps at most one refresh pending per view.
		refreshHandler.removeMessages(mRefreshWhat);
		refreshHandler.sendEmptyMessageDelayed(mRefreshWhat,mFeatureRefreshtime * 1000L);
	}

	Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {

					// Example with refreshtime 10: last refresh at 5000 ms and delivery at 14000
					// ms gives 9000, not over 10000, so no swap happens, but the message is still
					// re-posted below.
					long taskTime = SystemClock.uptimeMillis();
					boolean forceRefresh = false;

					if (msg != null && msg.obj instanceof Boolean) {
						Log.e("Featureview", "forceRefresh? " +  forceRefresh);
						forceRefresh = (Boolean) msg.obj;
					}
					
					if (forceRefresh ||
						taskTime - lastRefreshedTime > (mFeatureRefreshtime * 1000)) {
					
					// Recorded before the swap, so the animation's 500 ms do not count toward the
					// next interval.
					lastRefreshedTime = taskTime;
					
					if(mFeatureLayout.getVisibility() == View.VISIBLE){
						
						if (mFeatureType != null && (mFeatureType.equals(TYPE_ICON) || mFeatureType.equals(TYPE_ADMOB))){

							// flip out, swap in the next game, then flip back in
							// First half of the flip: turns the view from 0 to -90 degrees
							// around its centre so the content is edge-on when the game is
							// swapped in onAnimationEnd.
							Animation a = new DRotate3dAnimation(0,-90, getWidth()/2.0f, getHeight()/2.0f, 0-getHeight(), true);
							a.setDuration(500);
							a.setFillAfter(true);
							a.setInterpolator(new DecelerateInterpolator());
							a.setAnimationListener(new Animation.AnimationListener(){

								@Override
								public void onAnimationEnd(Animation arg0) {
									// The game is swapped while the view is edge-on, hiding the
									// change; refreshNewGame also re-posts the timer.
									refreshNewGame();
									// Second half turns from 90 back to 0, mirroring the first so
									// the new content rotates into view.
									Animation b = new DRotate3dAnimation(90,0, getWidth()/2.0f, getHeight()/2.0f, 0-getHeight(), false);
									b.setDuration(500);
									b.setFillAfter(true);
									b.setInterpolator(new DecelerateInterpolator());
									FeatureView.this.startAnimation(b);
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationStart(
										Animation animation) {
								}
								
							});
							FeatureView.this.startAnimation(a);

						} else {
							refreshNewGame();
						}
					}
				}

			// Runs after every delivery, including skipped ones; since sendRefreshMSG clears
			// pending messages first, the call inside refreshNewGame leaves no duplicate.
			sendRefreshMSG();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Swaps immediately, then posts a message whose obj is true, so handleMessage bypasses the
	 * elapsed-time check and swaps once more.
	 */
	public void forceRefreshNewGame() {

		if(mFeatureLayout.getVisibility() == View.VISIBLE && mFeatureLayout.isShown()){
			dg = DFeatureGamesFactory.gInstance.getNextUninstalledGame(this);

			if (dg != null && prepareFeatureView(dg)) {
				mFeatureImage.setVisibility(View.VISIBLE);
			}
		}
		
		refreshHandler.removeMessages(mRefreshWhat);
		Message refreshMsg = refreshHandler.obtainMessage(mRefreshWhat,true);
		refreshHandler.sendMessage(refreshMsg);
	}

	/**
	 * Logs an Appear event for the current game; a failing log call is caught and only logged.
	 */
	public void logAppearEvent(){

		if(dg != null){

			try {
				DoodleMobileAnaylise.logEvent(2,
						dg.mGameName, "Appear",mFeatureLocation + "_" + dg.mGameName, false);
			} catch (Exception e) {
				Log.i("doodle", "log no network in logAppearEvent");
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Every layout pass while visible restarts the countdown, because the pending message is
		// removed and posted anew.
		if (mFeatureLayout.getVisibility() == View.VISIBLE && isShown()) {

			sendRefreshMSG();
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// Only GONE stops the cycle; INVISIBLE leaves pending messages in place.
		if(visibility == View.GONE){
			refreshHandler.removeMessages(mRefreshWhat);
		} else if(visibility == View.VISIBLE){
			
			// reset runs first because it decides mFeatureLayout's visibility, which the check
			// below depends on.
			reset();
			
			Log.i("onWindowVisibleChanged","here:"+mFeatureLayout.getVisibility()+isShown());
			if (mFeatureLayout.getVisibility() == View.VISIBLE && isShown()) {
				sendRefreshMSG();
			}
		}
	}
	
	/**
	 * Cancels any pending refresh, then shows a fresh game or hides the layout; it does not
	 * restart the timer itself.
	 */
	public void reset(){
	
		try {
			refreshHandler.removeMessages(mRefreshWhat);
			boolean success = false;

			if (!DNetworkStatus.isNetworkAvailable(mContext)) {
				mFeatureLayout.setVisibility(View.GONE);

			} else {

				dg = DFeatureGamesFactory.gInstance.getNextUninstalledGame(this);

				Log.i("reset", "dg = " + dg);
				if (dg != null && prepareFeatureView(dg)) {
					success = true;

					// Left hidden if the window is not visible; the next VISIBLE window callback
					// runs reset again.
					if (getWindowVisibility() == View.VISIBLE) {
						mFeatureLayout.setVisibility(View.VISIBLE);
						mFeatureImage.setVisibility(VISIBLE);
					}

	
				}
			}

			// Covers both a null game and a failed prepare, hiding the layout so no stale content
			// shows.
			if (!success) {
				mFeatureLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
