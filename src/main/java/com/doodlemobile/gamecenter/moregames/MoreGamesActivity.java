/*
 * Shows the more-games page in a WebView that fills an Activity, choosing the app page and titles
 * when DoodleMobileAnaylise.gAppType is 1 and the games page otherwise. onCreate turns on the
 * window progress bar, then initMoreGames starts analytics if needed, logs the appearance, builds
 * and wires the WebView, applies the 24-hour cache rule from setWebSettingsCache and loads the
 * page. Clicked links are handed to other apps, and onStop closes analytics.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.net.DNetworkStatus;

import java.util.Date;

public class MoreGamesActivity extends Activity {
	private WebView mWebView = null;
	private static final long CACHE_HOURS = 24;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature must be requested before setContentView runs in initMoreGames, or
		// the window throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		mActivity = this;
		initMoreGames();
	}

	private void initMoreGames() {
		try {	
			if (DoodleMobileAnaylise.getIsFirstInitialized()) {
				DoodleMobileAnaylise.onCreate(this);	
			}
			if(DoodleMobileAnaylise.gAppType == 1) {
				DoodleMobileAnaylise.logEvent(2, "moreapps", "Appear", "MoreGamesActivity", false);
			}
			else {
				DoodleMobileAnaylise.logEvent(2, "moregames", "Appear", "MoreGamesActivity", false);
			}
			
			mWebView = new WebView(this);		
			if (mWebView != null) {
				
				this.setContentView(mWebView);
				mWebView.requestFocus();
				
				mWebView.setWebViewClient(new MyWebViewClient());
				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						MoreGamesActivity.this.setTitle("Loading...");
						// The window progress bar runs from 0 to 10000, so page progress 45
						// becomes 4500.
						MoreGamesActivity.this.setProgress(progress * 100);
						if (progress >= 80) {
							if (DoodleMobileAnaylise.gAppType == 1) {
								MoreGamesActivity.this.setTitle(" More Apps");
							} else {
								MoreGamesActivity.this.setTitle(" More Games");
							}
						}
					}
				});
				mWebView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back steps through web history while there is any; returning false lets
						// the Activity handle back and close.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						}
						return false;
					}
				});
				WebSettings webSettings = mWebView.getSettings();
				if (webSettings != null) {
					webSettings.setDefaultTextEncodingName("utf-8");
					webSettings.setJavaScriptEnabled(true);
				
					//check offline mode.
					setWebSettingsCache(webSettings);
				}
				if (DoodleMobileAnaylise.gAppType == 1) {
					mWebView.loadUrl("http://moregames.example:8080/moregames/index_app.html");
				} else {
					mWebView.loadUrl("http://moregames.example:8080/moregames/index.html");
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setWebSettingsCache(WebSettings webSettings) {
		try {
			if (DGlobalPrefences.isFirstOpen())
				new DGlobalPrefences(this);

			long now = (new Date()).getTime();
			long interval = now - DGlobalPrefences.getMoreGamesCacheTime();
			// Age in whole hours by integer division: a stamp 30 hours old gives 108,000,000 ms
			// and hours 30, so the cache is cleared; 23.9 hours gives 23, and cached pages are
			// used.
			long hours = interval / (1000 * 60 * 60);

			// Offline always uses the cache; otherwise the default cache mode stays and the new
			// stamp restarts the 24-hour window.
			if (!DNetworkStatus.isNetworkAvailable(mActivity)
					|| hours < CACHE_HOURS) {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				mWebView.clearCache(true);
				mWebView.clearHistory();
				DGlobalPrefences
						.setMoreGamesCacheTime(now);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

		
	class MyWebViewClient extends WebViewClient {
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Toast.makeText(mActivity, "Load url error, " + description,Toast.LENGTH_LONG).show();
				if (view.canGoBack()) {
					view.goBack();
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// If no app takes the intent, startActivity throws and the catch below falls
					// back.
					startActivity(intent);
					// The event label is the text after the first '=', e.g. "details?id=abc" gives
					// "abc".
					DoodleMobileAnaylise.logEvent(2,url.contains("=") ? url.split("=")[1] : url,"Clicks","MoreGamesActivity",false);	
				} catch (Exception e) {
					e.printStackTrace();
					if (DNetworkStatus.isNetworkAvailable(mActivity)) {
										
						// Loads the market link as an http store page inside this WebView instead.
						view.loadUrl(url.replace(
								"market://",
								"http://play.google.com/store/apps/"));
					} else {
						// show network setting dialog
						DNetworkStatus.OpenNetWork(mActivity);
					}
				}

				// Always true, so the WebView never follows a clicked link itself.
				return true;
			}
	}
	@Override 
	protected void onStop() {
		super.onStop();
		if (!DoodleMobileAnaylise.getIsFirstInitialized()) {
			DoodleMobileAnaylise.onStop(this);
		}

	}

}
