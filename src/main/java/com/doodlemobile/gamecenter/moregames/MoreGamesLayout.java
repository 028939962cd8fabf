/*
 * Builds the more-games WebView as a RelativeLayout that can be added over an Activity's views,
 * inflating its layout and WebView by resource names looked up at run time. The constructor sets
 * up the WebView like the Activity version: the same page choice by gAppType, the same 24-hour
 * cache rule, and links handed to other apps. It also shows a spinner dialog until loading reaches
 * half. Pressing back while this view has focus hides it and removes it from its parent.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.net.DNetworkStatus;

import java.util.Date;

public class MoreGamesLayout extends RelativeLayout{

	private static final String TAG = "MoreGamesLayout";
	private static final int CACHE_HOURS = 24;
	private WebView mWebView = null;
	private ProgressDialog mProgressDialog = null;
	private Activity mActivity;
	
	public MoreGamesLayout(Context context) 
	{
		super(context);
		// The context must be an Activity; any other context makes this cast throw.
		mActivity = (Activity)context;
		initMoreGames();
		// Taking focus lets onKeyDown receive the back key.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private void initMoreGames()
	{
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String pkgName = mActivity.getPackageName();
		try {
			int id = mActivity.getResources().getIdentifier("dm_moregames_layout", "layout", pkgName);
			// With a root given, inflate attaches the layout to this view and returns this, so the
			// cast holds; if a lookup fails, mWebView stays null and nothing else is set up.
			RelativeLayout view = (RelativeLayout) inflater.inflate(id, this);
			id = mActivity.getResources().getIdentifier("dm_moregames_webview", "id", pkgName);
			mWebView = (WebView)view.findViewById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mWebView != null) {	
			mWebView.requestFocus();
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			
			// 设置WebView属性
			WebSettings webSettings = mWebView.getSettings();
			if (webSettings != null) {
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setJavaScriptEnabled(true);
				
				//check offline mode.
				setWebSettingsCache(webSettings);						
			}
			
			MyWebViewClient webViewClient = new MyWebViewClient();
			mWebView.setWebViewClient(webViewClient);
			
			// Shown at once and dismissed by the progress callback; setCancelable lets the user
			// close it early.
			mProgressDialog = new ProgressDialog(mActivity);
			if (mProgressDialog != null) {
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setMax(100);
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				mWebView.setWebChromeClient(new WebChromeClient(){
					public void onProgressChanged(WebView view, int progress) {
						mProgressDialog.setProgress(progress);
						// The spinner goes away at half progress, e.g. a callback with 50
						// dismisses it even though the page may still be drawing.
						if (progress >= 50) {
							mProgressDialog.dismiss();
						}
					}
				});
			}
			mWebView.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}		
					return false;
				}
			});

			if (DoodleMobileAnaylise.gAppType == 1) {
			    mWebView.loadUrl("http://moregames.example:8080/moregames/index_app.html");
			} else {
				mWebView.loadUrl("http://moregames.example:8080/moregames/index.html");
			}
		}
	}
	
	private void setWebSettingsCache(WebSettings webSettings) {
		// On first open the preferences object is built and the flag cleared, so later layouts
		// skip this; if building fails, LOAD_DEFAULT is set, though the age check below may still
		// replace it.
		if (DGlobalPrefences.isFirstOpen()) {
			try {
				new DGlobalPrefences(mActivity);
				DGlobalPrefences.setIsFirstOpen(false);
			} catch (Exception e) {
				e.printStackTrace();
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			}
		}
		
		long now = (new Date()).getTime();
		try {
			long interval = now - DGlobalPrefences.getMoreGamesCacheTime();
			// Whole hours, e.g. a stamp 25 hours old gives 25, which is not below 24, so the cache
			// is cleared when online.
			long hours = interval / (1000 * 60 * 60);
			
			if (!DNetworkStatus.isNetworkAvailable(mActivity) || hours < CACHE_HOURS) {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				// Passing true also removes the cache files on disk.
				mWebView.clearCache(true);
				mWebView.clearHistory();
				DGlobalPrefences.setMoreGamesCacheTime(now);
			}			
		} catch (Exception e) {
			Log.w(TAG, "setWebSettingsCache() error, " + e.getMessage());
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the whole panel: it is hidden and detached, and the parent must
			// implement ViewManager for the cast.
			setVisibility(View.GONE);
			((ViewManager)this.getParent()).removeView(this);
			isProcessed = true;
		} else {
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
	
	class MyWebViewClient extends WebViewClient {
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(mActivity, "Load url error, " + description, Toast.LENGTH_LONG).show();
			if (view.canGoBack()) {
				view.goBack();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
				// Logged only after startActivity succeeds, with the text after the first '=' as
				// the label.
				DoodleMobileAnaylise.logEvent(2,url.contains("=") ? url.split("=")[1] : url,"Clicks","MoreGamesLayout",false);	

			} catch (Exception e) {
				e.printStackTrace();
				if (DNetworkStatus.isNetworkAvailable(mActivity)) {
					
					view.loadUrl(url.replace("market://", "http://play.google.com/store/apps/"));
				}
				else {
					//show network setting dialog.
					DNetworkStatus.OpenNetWork(mActivity);
				}
			}
			return true;
		}
	}
}
