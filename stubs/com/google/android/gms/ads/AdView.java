/* Stand-in for the ad service's banner view: no ad is fetched; each load is logged under "AdView"
 * and reported loaded at once, and close() is the user closing the ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "load ad, test devices " + request.testDevices);
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void close() {
		if (listener != null) {
			listener.onAdClosed();
		}
	}

	public void pause() {
		Log.i("AdView", "pause");
	}

	public void resume() {
		Log.i("AdView", "resume");
	}

	public void destroy() {
		listener = null;
	}
}
