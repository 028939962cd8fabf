/*
 * Hosts the Unity game on Android and bridges it to native services. The game calls the public
 * methods, and most of them either return cached state or post a message to MyHandler so the work
 * runs on the main thread. onCreate sets up the ad preference, the Platform ads and server-time
 * listener, and the purchase helper. Only on Daydream-ready devices running Android N or later
 * does it also create the VR controller and start the repeating system-bar hider. Controller
 * events pass through EventListener, which copies touch and orientation into fields that the
 * getters read back, and some events are pushed into Unity's "Platform" object with
 * UnitySendMessage.
 */
package com.doodlemobile.rollercoaster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.google.vr.ndk.base.DaydreamApi;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.lenovo.banner_2;

public class MainActivity extends UnityPlayerActivity {

	private Handler uiHandler = new Handler();
	/**
	 * Mirrors controller.isTouching, refreshed on each posted EventListener.run; read by
	 * getController.
	 */
	private boolean isTouching;
	private Controller controller;
	/**
	 * Last value given to onConnectionStateChanged; stays 0 until the first connection event
	 * arrives.
	 */
	private int controllerState;
	/**
	 * Filled in place by toYawPitchRollDegrees, so index 0 is yaw, 1 pitch and 2 roll, all in
	 * degrees.
	 */
	private float[] controllerAngles = new float[3];
	/**
	 * In-memory copy of the "adsFree" preference; every ad-showing entry point checks it before
	 * posting to the handler.
	 */
	private boolean adsFree;
	private long endLoadingTime;
	private SharedPreferences prefs;
	private PurchaseHelper purchaseHelper;
	private RelativeLayout fakeLoading;
	private DaydreamApi vr;
	public static int MFlag = 0;
	public static MainActivity NormalActivity;
	
	/**
	 * Set once in onCreate. controller and controllerManager are created only when it is true, so
	 * each controller accessor and onStart/onStop test it first to avoid touching null objects.
	 */
	private boolean IsSupportDaydreamPlatform = false;
	public boolean GetPlatform(){
		return false;
	}
	
	public boolean IsSupportDaydream(){
		return IsSupportDaydreamPlatform;
	}
	
	/**
	 * Toggled by SetVolumeClose/SetVolumeOpen; chooses the immersive flag set in
	 * hideSystemBarsRunnable and makes onKeyDown swallow the volume keys.
	 */
	private boolean IsCloseVolume = false;
	public int GetScreenInches(){
		return screenInches;
	}
	
	public void SetVolumeClose(){	
		IsCloseVolume = true;
	}

	public void SetVolumeOpen(){
		IsCloseVolume = false;
	}
	
	public void VrCheck() {}
	
	private int screenInches = 0;//屏幕英寸×100
	
	private final Handler mHandler = new Handler();
	@SuppressLint("NewApi")
	private Runnable hideSystemBarsRunnable = new Runnable() {

	     @SuppressLint("NewApi")
		public void run() {
	    	//隐藏虚拟按键等操作
	    	if(IsCloseVolume){
	    		// With volumes closed, sticky immersive mode hides both the status and navigation
	    		// bars and lays content out beneath them; otherwise only the status bar is hidden.
	    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);	    			   		
	    	}else{
	 	   		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	    	}

	    	 
	   	 // The runnable reposts itself, so once started it repeats every second until onDestroy
	   	 // removes it. The flags are reapplied each time because the system can clear them, for
	   	 // example after the user swipes in the bars.
	   	 mHandler.postDelayed(hideSystemBarsRunnable, 1000);//每一秒结束后做
	   }

	};
	
	 /**
     * 判断某service是否正在运行
     */
    public static boolean isServiceRunning(Context context, String service_name) {
        //初始化管理对象
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //获取正在运行的服务列表，最多30个
        List<ActivityManager.RunningServiceInfo> runServiceList = am.getRunningServices(30);
        if(!(runServiceList.size()>0)) {
            return false;
        }

        //循环遍历服务列表，如果和传入的名字相同就返回true
        for(int i = 0; i< runServiceList.size(); i++) {
            // Compares the fully qualified class name of each listed service, so a short class
            // name never matches; services beyond the first 30 returned are not checked.
            if(runServiceList.get(i).service.getClassName().equals(service_name)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 获取网络信息
     */
    public boolean CheckNetworkAccess(){
    	// Returns true only when an active network exists and reports connected; any exception
    	// from the service lookup is logged and gives false.
    	try{
	    	ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo networkinfo = manager.getActiveNetworkInfo();  
	        if (networkinfo == null || !networkinfo.isConnected()) {  
	            return false;  
	        }else{
	        	return true;  
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return false;
    }
    
    public void CloseGame(){
		// The home intent brings the launcher forward before both finish calls, which close the
		// activity Unity tracks as current and this one, possibly the same instance.
		Intent intent= new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		
		UnityPlayer.currentActivity.finish();
		finish();
	}
	
	public void flurryLogEvent(String event) {
		FlurryAgent.logEvent(event);
	}
	
	public void flurryLogEventMap(String event, String key, String value) {
		Map<String, String> params = new HashMap<String, String>();
		// The event carries exactly one parameter pair.
		params.put(key, value);
		FlurryAgent.logEvent(event, params);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {				

		banner_2.lenovo(this);
		SavesRestoringPortable.DoSmth(this);
		
		super.onCreate(savedInstanceState);
		MFlag = 1;
		
		try{
			// Keeps the display awake while this window is visible; a failure here is only logged.
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// When VrActivity.VrFlag is 1, the Daydream activity is finished, an alarm relaunches
		// MainActivity 100 ms later and this process is killed, so nothing below runs and the
		// relaunch starts in a new process.
		if(VrActivity.VrFlag == 1){
			Intent intent = new Intent(MainActivity.this, MainActivity.class);
			// FLAG_CANCEL_CURRENT replaces any earlier pending restart intent with this one.
			PendingIntent restartIntent = PendingIntent.getActivity(this, 0,
			    intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			VrActivity.DaydreamActivity.finish();
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
			    restartIntent); // 100毫秒后重启应用  
			android.os.Process.killProcess(android.os.Process.myPid()); 
		}
	
    	Var.CheckIds(this);
 
    	//save adsFree
    	prefs = getSharedPreferences("adsFree", Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		adsFree = prefs.getBoolean("adsFree", false);
		
    	Platform.setFull_Admob_ID("ca-app-pub-0000000000000000/0000000000");
    	Platform.onCreate(MainActivity.this, false, true);
 
    	// serverTime is in seconds. In the server branch it is set only when the listener fires,
    	// shifted by the zone offset; otherwise it is read once from the device clock here.
    	if (Var.isUsingServerTime) {
		    Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
			    @Override
			    public void onServerTimeRecived(long serverTime) {
			    	DGlobalPrefences.serverTime = serverTime + DGlobalPrefences.GetTimeZoneOffsetSecond();
			    	// Splits seconds into days and seconds of the day, e.g. 176400 logs day 2 and
			    	// 3600.
			    	LogUtils.out("--servertime: "+ (DGlobalPrefences.serverTime/ 86400L) + "  " + DGlobalPrefences.serverTime % 86400L);
			    }
		    });
	    }
	    else {
	    	DGlobalPrefences.serverTime = System.currentTimeMillis() / 1000;
	    }
	    
	    Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
			@Override
			public void onFullSCreenClosed() {
				LogUtils.out("doodle platform full screen closed!");
				// Same message that onKeyDown sends when the back key closes the ad, so Unity
				// hears about the close on either path.
				UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
			}
	    });
	    
	    purchaseHelper = new PurchaseHelper(this);

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			if(DaydreamApi.isDaydreamReadyPlatform(this)){
				IsSupportDaydreamPlatform = true;
			}else{
				IsSupportDaydreamPlatform = false;				
			}
		}else{
			IsSupportDaydreamPlatform = false;	
		}

		// One listener instance serves both the manager and the controller events. The bar-hiding
		// loop starts after a one-second delay and then reposts itself.
		if (IsSupportDaydreamPlatform) {
			vr = DaydreamApi.create(this);
		    EventListener listener = new EventListener();
		    controllerManager = new ControllerManager(this, listener);
		    controller = controllerManager.getController();
		    controller.setEventListener(listener);
		    
		    AndroidCompat.trySetVrModeEnabled(this, true);
		    
		    mHandler.postDelayed(hideSystemBarsRunnable, 1000);
		}  
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    // Physical width and height in inches come from pixels divided by dpi; the diagonal
	    // follows from Pythagoras.
	    double x = Math.pow(dm.widthPixels/dm.xdpi,2.0);
	    double y = Math.pow(dm.heightPixels/dm.ydpi,2.0);
	    double screenInches = Math.sqrt(x+y);// 屏幕尺寸 
		
	    // Example: 1080x1920 pixels at 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.589,
	    // stored as 458.
	    this.screenInches = (int)(screenInches * 100);
	    
	    // The loading cover stands over the game's view until the game hides it.
	    fakeLoading = new RelativeLayout(this);
	    fakeLoading.setBackgroundColor(Color.BLACK);
	    // Added on top of the content that super.onCreate set; only HANDLER_FAKE_LOADING_HIDE,
	    // reached through internalHideFakeLoading, ever hides it.
	    addContentView(fakeLoading, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

	    // The static reference is published only after setup, so readers see a fully initialised
	    // activity.
	    NormalActivity = this;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting loop; this has no effect when the loop was never started.
		mHandler.removeCallbacks(hideSystemBarsRunnable);
		Platform.onDestroy();
		purchaseHelper.onDestroy();
	}
	
	public boolean IsClickButton()
	{
		if (!IsSupportDaydreamPlatform) {
			return false;
		}
		
		// clickButtonState comes from the controller snapshot taken by the last update.
		return controller.clickButtonState;
	}
	
// 	UNITY被点击
	public boolean getController()
	{		
		if (!IsSupportDaydreamPlatform) {
			return false;
		}
		
		return isTouching;
	}
	
	public int getControllerState()
	{
		if (!IsSupportDaydreamPlatform) {
			// -2 marks an unsupported device, apart from any real connection state.
			return -2;
		}
		
		return controllerState;
	}
	
	public String getModel(){
		return Build.MODEL;
	}
	
	public float getXDegree() {
		if (!IsSupportDaydreamPlatform) {
			return 0;
		}
		
        // The X angle is pitch and the Y angle below is yaw, so the axis names do not follow the
        // array order.
        return controllerAngles[1];
    }


    public float getYDegree() {
    	if (!IsSupportDaydreamPlatform) {
    		return 0;
    	}
    	
        return controllerAngles[0];
    }


    public float getZDegree() {
    	if (!IsSupportDaydreamPlatform) {
    		return 0;
    	}
    	
        return controllerAngles[2];
    }

	private ControllerManager controllerManager;
	
	/**
	 * Handles controller events to update the controller state.
	 */

	private class EventListener extends Controller.EventListener
	    implements ControllerManager.EventListener, Runnable {
	
		@Override
		public void onApiStatusChanged(int state) {
		    uiHandler.post(this);
		}

		@Override
		public void onConnectionStateChanged(int state) {
			// The state is stored at once, before the posted refresh runs.
			controllerState = state;
			uiHandler.post(this);
			
		}
		
		@Override
		public void onRecentered() {
			UnityPlayer.UnitySendMessage("Platform", "ResetCamera", "");
		}
	
		@Override
		public void onUpdate() {
		    uiHandler.post(this);
		}
	
		@Override
		public void run() {
		    // update takes a fresh snapshot first; without it, orientation and isTouching would
		    // keep stale values.
		    controller.update();
		    controller.orientation.toYawPitchRollDegrees(controllerAngles);
		    if(controller.isTouching){
		    	isTouching = true;
		    }else{
		    	isTouching = false;
		    }
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    Platform.onStart();
	    FlurryAgent.onStartSession(MainActivity.this, "YOUR_FLURRY_API_KEY");
	    if (IsSupportDaydreamPlatform) {
	    	// Started only when the manager was created in onCreate, and stopped under the same
	    	// test in onStop.
	    	controllerManager.start();
	    }
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    Platform.onStop();
	    if (IsSupportDaydreamPlatform) {
		    controllerManager.stop();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Platform.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Platform.onPause();
		// Unity is told to pause VR on every pause, whether or not Daydream is supported.
		UnityPlayer.UnitySendMessage("Platform", "SetVrPause", "");
	}
	
	public boolean internalIsAdsFree() {
		return adsFree;
	}
	
	public void setAdsFree(boolean adsFree) {
		// Writes only on a real change. commit is synchronous, and if it throws, the in-memory
		// flag still holds the new value.
		if (this.adsFree != adsFree) {
			this.adsFree = adsFree;
			try {
				prefs.edit().putBoolean("adsFree", adsFree).commit();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean internalIsFulScreenSmallReady() {
		Log.i("tag", " adsFree=" + adsFree);
		if (adsFree) {
			return false;
		}
		// Ad-free users always see "not ready", whatever the platform reports.
		return Platform.isFullScreenSmallIsReady();
	}
	
	public boolean internalIsFullScreenSmallShowing() {
		return Platform.isFullScreenSmallShowing();
	}
	
	public void internalShowFullScreenSmall() {
		Log.i("tag", " adsFree=" + adsFree);
		if (adsFree) {
			return;
		}
		// Posted through MyHandler so the platform call runs on the main thread, whichever thread
		// Unity calls from.
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
	}
	
	public void internalShowFullScreenExitSmall() {
		Log.i("tag", " adsFree=" + adsFree);
		if (adsFree) {
			return;
		}
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the small full-screen ad shows closes it, notifies Unity and consumes the key
		// through the final return. With volumes closed, volume keys are consumed so the system
		// volume never changes.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.internalIsFullScreenSmallShowing() ) {		 
			this.internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
		} else if (IsCloseVolume){
			 //屏蔽音量控制键 
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){				
				return true;
			}
			return super.onKeyDown(keyCode,event);
		}else{		
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// The purchase helper sees each result first; only results it does not handle reach the
		// superclass.
		if (!purchaseHelper.handleActivityResult(request, response, data)) {
			super.onActivityResult(request, response, data);
		}
	}
	
	public void showToastLong(String msg) {
		try {
			// The text travels in msg.obj; the handler shows nothing for a null string.
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, msg));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showToastShort(String msg) {
		try {
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, msg));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message codes for MyHandler; billing requests use the separate range 100001 to 100012.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FAKE_LOADING_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	private final int HANDLER_BILLING_CREATE = 8;
	private final int HANDLER_SHOW_TOAST_LONG = 9;
	private final int HANDLER_SHOW_TOAST_SHORT = 10;
	
	/**
	 * Built during field initialisation, so it handles messages on the thread that constructs the
	 * activity. The outer try means one failing message is logged rather than crashing.
	 */
	private MyHandler myHandler = new MyHandler();
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case HANDLER_RATING: 	
				// Opens the store listing for this package; if no app can handle the market URI, a
				// toast is shown instead.
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));	
			try {
	            startActivity(i);
			} catch (Exception e) {
			  Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
	    	}		             
		    	break;
			case HANDLER_FEATURE_VIEW_SHOW:
				LogUtils.out("show feature view!");
				// Every Platform forward is guarded this way: with no Platform activity the
				// request is dropped silently.
				if (Platform.getActivity() != null) {
					Platform.getHandler(MainActivity.this).sendMessage(Message.obtain(Platform.getHandler(MainActivity.this), Platform.SHOW_FEATURE_VIEW, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
				}
				break;
			case HANDLER_FEATURE_VIEW_HIDE:
				if (Platform.getActivity() != null) {
					Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.CLOSE_FEATURE_VIEW);
				}
				
    			break;
		    case HANDLER_FAKE_LOADING_HIDE:
		    	// fakeLoading is the cover that onCreate puts over the game's view.
		    	fakeLoading.setVisibility(View.GONE);
		    	break;
    	
		    case HANDLER_MOREGAMES:
		    	if (Platform.getActivity() != null) {	    	
		    		Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.START_MOREGAMES_ACTIVITY);
		    	}
		    	break;
		    case HANDLER_FULL_SCREEN_SMALL_SHOW:
		    	if (Platform.getActivity() != null) {
		    		Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.SHOW_FULLSCREEN_SMALL);
		    	}
		    	break;
		    case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
		    	LogUtils.out("show full screen small exit!");
		    	if (Platform.getActivity() != null) {
		    		// The exit variant passes true as the message object to the platform handler.
		    		Message message = Platform.getHandler(MainActivity.this).obtainMessage(Platform.SHOW_FULLSCREEN_SMALLEXIT, true);
		    		Platform.getHandler(MainActivity.this).sendMessage(message);
		    	}
		    	break;
		    case HANDLER_FULL_SCREEN_SMALL_HIDE:
		    	LogUtils.out("hide full screen small");
		    	if (Platform.getActivity() != null) {
		    		Platform.getHandler(MainActivity.this).sendEmptyMessage(Platform.CLOSE_FULLSCREEN_SMALL);
		    	}
		    	break;
			case HANDLER_SHOW_TOAST_LONG:
				if (msg.obj != null) {
					Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				break;
			case HANDLER_SHOW_TOAST_SHORT:
				if (msg.obj != null) {
					Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
		    case HANDLER_BILLING_CREATE:
		    	LogUtils.out("handler billing create");
		    	purchaseHelper.createBilling();
		    	break;
			case 100001:
			case 100002:
			case 100003:
			case 100004:
			case 100005:
			case 100006:
			case 100007:
			case 100008:
			case 100009:
			case 100010:
			case 100011:
			case 100012:
				// Example: internalBilling(3) sends 100004, which selects Var.coinSkus[3]; codes
				// outside 100001 to 100012 match no case and do nothing.
				purchaseHelper.callBilling(Var.coinSkus[msg.what - 100001]);
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void internalRating() {
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	
	public void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	public void internalShowFeatureView() {
		Log.i("tag", " adsFree=" + adsFree);
		if (adsFree) {
			return;
		}
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}
	
	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}

	public void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public void internalHideFakeLoading() {
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	public long internalGetTimeLeft() {
		return endLoadingTime - System.currentTimeMillis();
	}

	public long internalGetServerTime() {
		Log.i("tag", " get server time:" + DGlobalPrefences.serverTime);
		return DGlobalPrefences.serverTime;
	}
	
	public void internalCreateBilling() {
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	
	public void internalBilling(int type) {
		// type maps to a SKU index, so only 0 to 11 lead to a purchase.
		myHandler.sendEmptyMessage(100001 + type);
	}

	public void internalSetBonusCount() {
		// Bonus bookkeeping is keyed on serverTime, so it depends on which source set it in
		// onCreate.
		DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
	}
	
	public int internalGetBonusCount() {	  
		return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
	}
	
	public int internalGetBonusAlreadyGet() {	  
		return DGlobalPrefences.GetBonusAlreadyGet();
	}
	
	public void internalSetNotLoginFor24Hours() {
		GameNotification.setNificationFor24HoursNoLogin(this, 0);
	}

	public void internalCancelNotLoginFor24Hours() {
		GameNotification.cancelNificationFor24HoursNoLogin(this);
	}
	
	/**
	 * Builds the share intent on the UI thread. Text is shared when path is null, empty, missing
	 * or not a regular file; otherwise the file is sent as a PNG stream through a file Uri.
	 */
	public void shareImage(final String path, final String message, final int score) {
		
		runOnUiThread(new Runnable(){
			public void run(){
				    boolean bIsTxt = false;
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					if (path == null || path.equals("")) {
						bIsTxt = true;
					} else {
						File imageFile = new File(path);
						if (imageFile == null || !imageFile.exists() || !imageFile.isFile()) {
							bIsTxt = true;
						}
					}
				    if (bIsTxt) {
				        shareIntent.setType("text/plain");
				        shareIntent.putExtra(Intent.EXTRA_TEXT, message + "\"" 
					       + MainActivity.this.getString(R.string.app_name) + "\" This game is so AWESOME" + 
					       "\u951b\ufffdMy best score is " + score + ",come and beat me now" + 
					       "\u951b\u4e0fownload from Google Play! https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName() + "&referrer=utm_source%3Dshare");
				    } else {
						shareIntent.setType("image/png");
						final Uri screenshotUri = Uri.fromFile(new File(path));
				        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
				    }
					// The app name is the subject for both text and image shares.
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name));
					// NEW_TASK lets the chooser start even if this activity's task state changes.
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Share image using"));
			}
		});
	}
	
}
