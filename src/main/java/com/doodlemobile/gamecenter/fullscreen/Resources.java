/*
 * Holds process-wide static state shared by Platform, PlatformHandler and the game: the feature
 * bar view, the full-screen layouts and bitmaps, and one slot per listener. Each slot keeps at
 * most one listener, so setting another replaces it. Callers skip a callback whose slot is null,
 * as PlatformHandler checks before calling. Nothing here is synchronized; PlatformHandler reads
 * and writes these fields on the main thread.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * What the platform holds while it runs: the feature bar, the full-screen ads and their images, and
 * the listeners that the game sets through Platform.
 */
public class Resources {
	/**
	 * Null until the feature bar is built. RELEASE_FEATURE_VIEW sets it back to null, and
	 * SHOW_FEATURE_VIEW returns early while it is null.
	 */
	public static View featureView = null;
	public static int featureViewR = 0;
	public static int admobViewR = 0;

	public static FullScreenLayout fullScreen = null;
	public static FullScreenLayoutSmall fullScreen_small = null;
	public static Bitmap fullScreenImage = null;
	public static Bitmap fullScreenImage_small = null;
	public static String name = null;

	public static GetServerTimeListener getTimeListener = null;
	public static FullScreenCloseListener fullScreenCloseListener = null;
	public static FullScreenClickListener fullScreenClisckListener = null;
	public static FullScreenTaskBeginListener fullScreenTaskBeginListener = null;
	public static GetFullScreenResultListener getFullScreenResultListener = null;
	public static AdmobFullCloseListener admobFullCloseListener = null;
	public static InAppBillingStartConsumeListener inappbillingStartListener = null;

	public interface GetServerTimeListener {
		void onServerTimeRecived(long serverTime);
	}

	public interface FullScreenCloseListener {
		void onFullSCreenClosed();
	}

	public interface FullScreenClickListener {
		void onFullScreenClicked();
	}

	public interface FullScreenTaskBeginListener {
		void onFullScreenTaskBegined();
	}

	public interface GetFullScreenResultListener {
		void onFullScreenResultRecived(String result, int Height);
	}

	public interface AdmobFullCloseListener {
		void onAdmobFullClosed();
	}

	public interface InAppBillingStartConsumeListener {
		/**
		 * Receives the helper, the purchase and the finish listener, so the listener decides when
		 * and whether to consume. PurchaseHelper's listener consumes at once.
		 */
		void onInAppBillingStartConsume(IabHelper mHelper, Purchase mPurchase,
				IabHelper.OnConsumeFinishedListener mConsumeFinishedListener);
	}
}
