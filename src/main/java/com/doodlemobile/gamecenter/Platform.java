/*
 * Ties a game activity's lifecycle to shared static state: one message handler, screen metrics, a
 * server-time lookup and an ad banner, with the views and listeners kept in Resources. onCreate
 * must run first. It stores the activity, builds a PlatformHandler, reads the orientation and
 * display metrics, and posts the time request. It also resolves the layout ids and queues
 * CREATE_ADMOB. The time reply goes to Resources.getTimeListener from a background thread, and the
 * listener gets -1 when there is no activity, no network, no reply or a failed parse. onPause and
 * onResume forward to the AdView inside the feature view, and onDestroy clears queued messages,
 * views, listeners and bitmaps.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.event.ExitAppUtils;
import com.doodlemobile.gamecenter.event.PlatformHandler;
import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.net.DHttpClient;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform {

	/**
	 * Message codes for the shared handler. On destroy, clearMessage removes only the seven of
	 * them listed in its array.
	 */
	public static final int CREATE_FULLSCREEN = 0;
	public static final int CLOSE_FULLSCREEN = 1;
	public static final int CLOSE_FULLSCREEN_SMALL = 16;
	public final static int START_MOREGAMES_ACTIVITY = 2;
	public final static int CREATE_FEATURE_VIEW = 4;
	public final static int SHOW_MOREGAMES_LAYOUT = 3;
	public final static int SHOW_FEATURE_VIEW = 5;
	public static final int CLOSE_FEATURE_VIEW = 6;
	public static final int RELEASE_FEATURE_VIEW = 7;
	public static final int GOTO_RATE = 8;
	public static final int SHOW_FULLSCREEN_SMALL = 9;
	public static final int CREATE_ADMOB = 18;
	public static final int SHOW_FULLSCREEN_SMALLEXIT = 17;

	public static final long DEFAULT_FULLSCREEN_LAST_TIME = 10000;

	/**
	 * Set by onCreate and cleared by onDestroy; every network call and handler lookup reads these
	 * shared statics.
	 */
	private static Activity activity = null;
	private static Handler handler = null;

	/**
	 * onDestroy resets this to false; nothing else in this class changes it.
	 */
	public static boolean fvShouldShow = false;
	private static int orientation = 0;
	private static DisplayMetrics metrics = null;
	/**
	 * When true, getMetrics and getOrientation report landscape whatever the device returned.
	 */
	private static boolean isLandSacpe = false;

	/**
	 * onCreate resets this to 0.
	 */
	public static int ShowFullScreenTimes = 0;

	/**
	 * Filled from the "id" field of the reply that InitServerTime receives, when that field is
	 * present.
	 */
	public static String MY_AD_UNIT_ID = null; // admob id

   /**
    * Called only from onCreate with isRealServer true. When the activity is missing or the network
    * is down, the listener gets -1 at once on the calling thread; otherwise the request runs on a
    * new thread. Because the catch takes any Exception, a reply without a numeric "date" also ends
    * in -1. The ad unit id is stored only when a listener is set.
    */
   private static void InitServerTime(){
        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)){
            if (Resources.getTimeListener != null){
                Resources.getTimeListener.onServerTimeRecived(-1);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
		String str = DHttpClient.post("http://newfeatureview.example/featureview/gettime/");
                if (str != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(str);
                        if (Resources.getTimeListener != null) {
                            Resources.getTimeListener.onServerTimeRecived(json.getLong("date"));
                            if(json.has("id")){
                                Platform.setFull_Admob_ID(json.getString("id"));
                            }
                        }

                    } catch (Exception e) {
                        if (Resources.getTimeListener != null) {
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        }
                        e.printStackTrace();
                    }

                } else if (Resources.getTimeListener != null) {
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
            }
        }).start();
    }
    /**
     * Test-mode twin of InitServerTime. It does not read "id", and it catches only JSONException.
     * After the reply is handled it always queues CREATE_ADMOB again, on top of the delayed
     * message onCreate already sent.
     */
    private static void InitTestServerTime(){
        if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)){

            if(Resources.getTimeListener != null){
                Resources.getTimeListener.onServerTimeRecived(-1);
            }

            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
		String str = DHttpClient.post("http://203.0.113.10/featureview/gettime/");
                if (str != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(str);
                        if(Resources.getTimeListener != null){
                            Resources.getTimeListener.onServerTimeRecived(json.getLong("date"));

                        }
                    } catch (JSONException e) {
                        if (Resources.getTimeListener != null) {
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        }
                        e.printStackTrace();
                    }
                    
                } else if (Resources.getTimeListener != null) {
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
                // getHandler is called here only after the reply, so it uses the handler in place
                // at that moment.
                Platform.getHandler(activity).sendEmptyMessage(Platform.CREATE_ADMOB);


            }
        }).start();
    }
	/**
	 * onDestroy calls this before it sets handler to null. If the order were reversed, getHandler
	 * would build a fresh handler only to remove messages from it.
	 */
	private static void clearMessage() {
		int[] messages = { CREATE_FULLSCREEN, CLOSE_FULLSCREEN,
				CREATE_FEATURE_VIEW, SHOW_FEATURE_VIEW, CLOSE_FEATURE_VIEW, SHOW_MOREGAMES_LAYOUT, START_MOREGAMES_ACTIVITY };
		for (int msg : messages) {
			if (getHandler(getActivity()) != null) {
				getHandler(getActivity()).removeMessages(msg);
			}
		}
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Lazily creates the handler. The argument is used only when no handler exists yet; otherwise
	 * it is ignored.
	 */
	public static Handler getHandler(Activity activity_){
		if(handler == null){
			handler = new PlatformHandler(activity_);
		}
		return handler;
	}

	/**
	 * Changes the shared metrics object in place. In landscape mode a portrait-shaped 720x1280
	 * becomes 1280x720, and later calls see it already swapped. metrics is null until onCreate has
	 * run.
	 */
	public static DisplayMetrics getMetrics() {
		if (isLandSacpe) {
			if (metrics.widthPixels < metrics.heightPixels) {
				int tmp = metrics.widthPixels;
				metrics.widthPixels = metrics.heightPixels;
				metrics.heightPixels = tmp;
			}
		}
		return metrics;
	}

	/**
	 * The landscape flag overwrites the stored orientation, so the value stays landscape for later
	 * calls too.
	 */
	public static int getOrientation() {
		if (isLandSacpe) {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		return orientation;
	}

	/**
	 * Same request and -1 rules as InitServerTime, but it never reads "id" and never changes
	 * MY_AD_UNIT_ID.
	 */
	public static void getServerTime(){
	    if (activity == null || !DNetworkStatus.isNetworkAvailable(activity)){
	        if(Resources.getTimeListener != null){
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
		    return;
	    }
        new Thread(new Runnable() {
            @Override
            public void run() {
        String str = DHttpClient.post("http://newfeatureview.example/featureview/gettime/");
        if (str != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(str);
                        if(Resources.getTimeListener != null){
                            Resources.getTimeListener.onServerTimeRecived(json.getLong("date"));

                        }
                    } catch (Exception e) {
                        if(Resources.getTimeListener != null){
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        }
                        e.printStackTrace();
                    }

                } else if (Resources.getTimeListener != null) {
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
            }
        }).start();
	}
	/**
	 * Only JSONException is caught here, so other failures on the worker thread do not reach the
	 * listener as -1.
	 */
	public static void getTestServerTime(){
	    if(activity == null || !DNetworkStatus.isNetworkAvailable(activity)){
	        if(Resources.getTimeListener != null){
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
		return;
	    }
        new Thread(new Runnable() {
            @Override
            public void run() {
		String str = DHttpClient.post("http://203.0.113.10/featureview/gettime/");
                if (str != null) {
                    JSONObject json;
                    try {
                        json = new JSONObject(str);
                        if(Resources.getTimeListener != null){
                            Resources.getTimeListener.onServerTimeRecived(json.getLong("date"));
                        }
                    } catch (JSONException e) {
                        if (Resources.getTimeListener != null) {
                            Resources.getTimeListener.onServerTimeRecived(-1);
                        }
                        e.printStackTrace();
                    }

                } else if (Resources.getTimeListener != null) {
                    Resources.getTimeListener.onServerTimeRecived(-1);
                }
            }
        }).start();
	}

	public static boolean isFullScreenShowing() {
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * "Ready" means only that the small full-screen object exists; it says nothing about whether
	 * it is showing.
	 */
	public static boolean isFullScreenSmallIsReady(){
		if(Resources.fullScreen_small != null){
			return true;
		}else {
			return false;
		}
	}
	public static boolean isFullScreenSmallShowing() {
		if (Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing()) {
			return true;
		}else {
			return false;
		}
	}
    /**
     * isRealServer chooses which time endpoint is asked.
     */
    public static void onCreate(Activity activity_, boolean isLandSacpe_,boolean isRealServer) {
        if (activity_ == null) {
            // A null activity is rejected before any static state is touched.
            throw new RuntimeException("Platform init failed: activity can't be null");
        }
        activity = activity_;
        isLandSacpe = isLandSacpe_;
		ExitAppUtils.getInstance().addActivity(activity);
        // A new handler always replaces any earlier one, so messages queued on the old handler are
        // not on this one.
        handler = new PlatformHandler(activity);
        orientation = activity_.getResources().getConfiguration().orientation;
        metrics = new DisplayMetrics();
        activity_.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The time is asked for once the caller's own onCreate is over, so that the time listener
		// that it sets after this call gets the answer.
		handler.post(new Runnable() {
			@Override
			public void run() {
        if(isRealServer){
            InitServerTime();

        }else{
            InitTestServerTime();

        }
			}
		});
		// Counters start again from zero for each onCreate.
		FeatureView.index = 0;
		ShowFullScreenTimes = 0;
		DoodleMobileAnaylise.onCreate(activity_);
        final String pkgname = activity.getPackageName();
        // getIdentifier returns 0 when the package has no layout of that name.
        Resources.featureViewR = activity.getResources().getIdentifier("dm_featureview",
                "layout", pkgname);
        Resources.admobViewR = activity.getResources().getIdentifier("dm_admob",
                "layout", pkgname);
        // Without a dm_admob layout, the admob view falls back to the feature view layout id,
        // which may also be 0.
        if(Resources.admobViewR==0){
        	Resources.admobViewR = Resources.featureViewR;
        }
		// The banner is requested 1.5 seconds after start-up.
		handler.sendEmptyMessageDelayed(Platform.CREATE_ADMOB, 1500);
    }

    public static void onDestroy() {
         // Every step shares one try block, so an exception in any step skips all the cleanup
         // after it; the exception is only printed.
         try {
        	 fvShouldShow = false;
 			clearMessage();
 			ExitAppUtils.getInstance().delActivity(activity);
 			handler = null;
 			 activity = null;
 			if (Resources.featureView != null) {
 				// Expects the feature view to be a RelativeLayout whose first child is a
 				// RelativeLayout; the AdView, if any, must be that child's first child.
 				RelativeLayout l1 = (RelativeLayout) ((RelativeLayout) Resources.featureView)
 						.getChildAt(0);
 				View view = l1.getChildAt(0);
 				if (view instanceof AdView) {
 					((AdView) view).destroy();
 				}
 				// The view is detached from its parent before the reference is dropped, so the
 				// hierarchy no longer holds it.
 				ViewManager vmParent = (ViewManager) Resources.featureView.getParent();
 	            vmParent.removeView(Resources.featureView);
 				Resources.featureView = null;
 			}
 			Resources.featureViewR = 0;
 			 Resources.admobViewR = 0;
 			Resources.getTimeListener = null;
 			Resources.fullScreenCloseListener = null;
 			 Resources.fullScreen = null;
 			  Resources.fullScreen_small = null;

 			// Bitmaps are recycled only if they are not recycled already, and the references are
 			// cleared afterwards.
 			if (Resources.fullScreenImage != null && !Resources.fullScreenImage.isRecycled()) {
				 Resources.fullScreenImage.recycle();
 			}
 			 if (Resources.fullScreenImage_small != null && !Resources.fullScreenImage_small.isRecycled()) {
				  Resources.fullScreenImage_small.recycle();
 			  }

			  Resources.fullScreenImage = null;
			 Resources.fullScreenImage_small = null;
 			Resources.name = null;

 		 	// Runs last, so an earlier exception leaves the HTTP client untouched.
 		 	DHttpClient.destroy();

			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Uses the same child lookup as onDestroy; nothing happens when there is no feature view.
     */
    public static void onPause() {
		if (Resources.featureView != null) {
			RelativeLayout l1 = (RelativeLayout) ((RelativeLayout) Resources.featureView)
					.getChildAt(0);
			View view = l1.getChildAt(0);
			if (view instanceof AdView) {
				((AdView) view).pause();
			}
		}
		
	}

	public static void onResume() {
		if (Resources.featureView != null) {
			RelativeLayout l1 = (RelativeLayout) ((RelativeLayout) Resources.featureView)
					.getChildAt(0);
			View view = l1.getChildAt(0);
			if (view instanceof AdView) {
				((AdView) view).resume();
			}
		}

		
	}

	public static void onStart() {

	}

	/**
	 * Passes the stored activity, which is null after onDestroy.
	 */
	public static void onStop() {
		DoodleMobileAnaylise.onStop(activity);
	}

	/**
	 * Replaces the activity without touching the handler, which keeps the activity it was built
	 * with.
	 */
	public static void setActivity(Activity activity_) {
		activity = activity_;
	}

	public static void setAdmobFullCloseListener(Resources.AdmobFullCloseListener admobFullCloseListener) {
		Resources.admobFullCloseListener = admobFullCloseListener;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener fullScreenClisckListener) {
		Resources.fullScreenClisckListener = fullScreenClisckListener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener fullScreenCloseListener) {
		Resources.fullScreenCloseListener = fullScreenCloseListener;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener fullScreenTaskBeginListener) {
		Resources.fullScreenTaskBeginListener = fullScreenTaskBeginListener;
	}

	/**
	 * Also called from the worker thread in InitServerTime.
	 */
	public static void setFull_Admob_ID(String id) {
		MY_AD_UNIT_ID = id;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener getFullScreenResultListener) {
		Resources.getFullScreenResultListener = getFullScreenResultListener;
	}

	/**
	 * onDestroy clears this listener, so it must be set again after each onCreate.
	 */
	public static void setGetServerTimeListener(Resources.GetServerTimeListener getTimeListener) {
		Resources.getTimeListener = getTimeListener;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener inappbillingStartListener) {
		Resources.inappbillingStartListener = inappbillingStartListener;
	}

}
