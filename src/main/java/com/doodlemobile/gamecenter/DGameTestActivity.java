/*
 * Runs a full-screen activity that sets up the Platform layer and exercises it. onCreate registers
 * Platform callbacks that mostly log: server-time, full-screen, Admob close and billing-consume
 * events. It then wires buttons that post message codes to Platform's handler rather than acting
 * directly. Key presses go to whichever full-screen ad view is showing before the activity handles
 * Back itself. The start, stop and destroy lifecycle calls are forwarded to Platform. A native
 * express ad is loaded and reloaded each time it closes.
 */
package com.doodlemobile.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class DGameTestActivity extends Activity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	static final int MSG_MOREGAMES = 1;
	/**
	 * Static, set in onCreate; the exit dialog builds on it and finishes through it, so it always
	 * refers to the most recently created instance.
	 */
	private static Activity mActivity;

	/**
	 * Reached only from onKeyDown on Back when no full-screen view is showing. Yes finishes the
	 * activity, while No just dismisses the dialog.
	 */
	private void showExitDialog()
	   {
		 LayoutInflater factory = LayoutInflater.from(this);
	       
	     final View textEntryView = factory.inflate(R.layout.example_dialog, null);
	       
	       
	        AlertDialog dlg = new AlertDialog.Builder(mActivity)
	        				.setTitle("Are you sure exit?")
	        				.setView(textEntryView)
	    					.setPositiveButton(
	    							"Yes",
	    							new DialogInterface.OnClickListener() {
	    								public void onClick(DialogInterface dialog,
	    										int whichButton) {
	    									mActivity.finish();
	    								}
	    							})
	    					.setNegativeButton("No",
	    							new DialogInterface.OnClickListener() {
	    								public void onClick(DialogInterface dialog,
	    										int which) {
	    									dialog.dismiss();
	    								}
	    							})
	    					.show();
	   }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Window mWindow = mActivity.getWindow();
		// NO_LIMITS lets the window draw past the screen decorations. On KitKat and later, the
		// flags below also hide the status and navigation bars in sticky immersive mode.
		mWindow.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams params = mWindow.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			mWindow.setAttributes(params);
		}

		Platform.setFull_Admob_ID("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		Platform.onCreate(this, false, true);

		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {
			@Override
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
			}
		});

        Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			@Override
			public void onServerTimeRecived(long time) {
				Log.e("ServerTime", "ServerTime: "+time);
				
				// Any negative value, -1 included, counts as a failed fetch and leaves
				// DGlobalPrefences.serverTime unchanged.
				if (time==-1 || time<0) {		// a non-negative time means the server time was fetched
					Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
				} else {
					// Shifts the server time by the local time-zone offset, e.g. 1000 plus an
					// offset of 3600 gives 4600. The bonus-day count and bonus day are then both
					// derived from that adjusted value.
					DGlobalPrefences.serverTime = time + DGlobalPrefences.GetTimeZoneOffsetSecond();
					DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
					DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
				}
			}
		});
		
         Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {
			@Override
			public void onFullScreenResultRecived(String result, int Height) {
				Log.e("FullScreen", "Result is: "+result);
			}
		});
        
        Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			@Override
			public void onFullSCreenClosed() {
				Log.e("FullScreen", "FullScreen Closed!");
			}
		});
        
        Platform.setFullScreenClickListener(new Resources.FullScreenClickListener() {
			@Override
			public void onFullScreenClicked() {
				Log.e("FullScreen", "FullScreen Clicked!");
			}
		});
        
        Platform.setAdmobFullCloseListener(new Resources.AdmobFullCloseListener() {
			@Override
			public void onAdmobFullClosed() {
				Log.e("Admob", "Admob Closed!");
			}
		});
        
        Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener() {
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase mPurchase, IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
				try {
					// Consumes only when the helper, purchase and listener are all non-null,
					// otherwise it logs all three. An IllegalStateException from the helper is
					// printed, not propagated.
					if (mHelper != null && mPurchase != null && mConsumeFinishedListener != null) {
						mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
					} else
						Log.e("DoodleStore", "StartConsumeListener failed, mHelper = "+mHelper+", purchase = "+mPurchase+", mConsumeFinishedlistener = "+mConsumeFinishedListener);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});

		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.gamecenter_main);

		View button = findViewById(R.id.moregames);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button just posts a code to Platform's handler, which does the actual work.
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.START_MOREGAMES_ACTIVITY);
			}
		});

		button = findViewById(R.id.moregames_layout);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.SHOW_MOREGAMES_LAYOUT);
			}
		});

		button = findViewById(R.id.show_all);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CENTER_HORIZONTAL goes in arg1, CENTER_VERTICAL in arg2, and the Rect in obj.
				// The Rect is a band 480 wide and 80 high, from y 720 to 800.
				Message msg = Message.obtain(Platform
						.getHandler(DGameTestActivity.this),
						Platform.SHOW_FEATURE_VIEW, FeatureView.CENTER_HORIZONTAL,
						FeatureView.CENTER_VERTICAL, new Rect(0, 720, 480, 800));
				msg.sendToTarget();
			}
		});

		button = findViewById(R.id.show_next);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Platform.getHandler(DGameTestActivity.this).sendEmptyMessage(Platform.CLOSE_FEATURE_VIEW);
			}
		});

		button = findViewById(R.id.fullscreen);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boxed Boolean rides in obj: false here, true for the small-exit button
				// below.
				Message msg = Platform.getHandler(DGameTestActivity.this).obtainMessage(Platform.SHOW_FULLSCREEN_SMALL, false);
				Platform.getHandler(DGameTestActivity.this).sendMessage(msg);
			}
		});
		
		button = findViewById(R.id.fullscreen_small);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Platform.getHandler(DGameTestActivity.this).obtainMessage(Platform.SHOW_FULLSCREEN_SMALLEXIT, true);
				Platform.getHandler(DGameTestActivity.this).sendMessage(msg);
			}
		});
		

		button = findViewById(R.id.function_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the primary CPU ABI of the device.
				Toast.makeText(DGameTestActivity.this, "CPU: "+Build.CPU_ABI, Toast.LENGTH_LONG).show();
			}
		});

		// Gingerbread and later only. One AdRequest is built and reused, both for the first load
		// and for each reload after the ad closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Load the native ad and load it again whenever it is closed.
			final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.eeepressadView);
			final AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					adView.loadAd(request);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Platform.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A showing full-screen view gets the key first, then the small one, and its return value
		// is passed back. Otherwise Back opens the exit dialog and is consumed, and other keys go
		// to the default handling.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return Resources.fullScreen.onKeyDown(keyCode, event);
		} else if(Platform.isFullScreenSmallShowing()){
			return Resources.fullScreen_small.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Routes key-up the same way as onKeyDown, but with no special case for Back.
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return Resources.fullScreen.onKeyUp(keyCode, event);
		} else if(Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing()) {
			return Resources.fullScreen_small.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Bound to the thread that constructs the activity. It handles only MSG_MOREGAMES, by
	 * relabelling the show_next button; other codes are ignored.
	 */
	public Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MOREGAMES:
				Button b = (Button) findViewById(R.id.show_next);
				b.setText("Moregameschanged!!");
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Forwarded after super so Platform sees the activity already started.
		Platform.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forwarded after super.onStop, mirroring onStart.
		Platform.onStop();
	}


	/**
	 * Empty, so permission request results are received and ignored.
	 */
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
	}
}
