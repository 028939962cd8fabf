/*
 * Fetches a feature-game list on a shared background looper, parses it, and downloads or caches
 * game icons. From the parsed list it keeps one game that has an icon and is not installed. A
 * successful parse sends message 1 to the background handler, which forwards message 2 to the main
 * handler, and that handler resets every registered FeatureView. FeatureViews register themselves
 * and then pull games with getNextUninstalledGame. The game list is guarded by this instance's
 * lock.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.cache.ImageCache;
import com.doodlemobile.gamecenter.event.DHandlerThread;
import com.doodlemobile.gamecenter.net.DHttpClient;
import com.doodlemobile.gamecenter.net.DNetworkStatus;
import com.doodlemobile.gamecenter.utils.DGlobalParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFeatureGamesFactory{

	public static DFeatureGamesFactory gInstance = new DFeatureGamesFactory();
	public ArrayList<DFeatureGame> uninstalledFeatureGames = new ArrayList<DFeatureGame>();

	public ArrayList<FeatureView> mFeatureViewList = new ArrayList<FeatureView>();
	private static final String TAG = "DFeatureGamesFactory";
	private static DMHandler dmHandler = null;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first loads this class, because gInstance is created in a static initializer.
     */
    private Handler mainHandler = new Handler() {
  	  
        public void handleMessage(Message msg) {
        	    if (msg.what == 2) {
        	    	int size = mFeatureViewList.size();
        	    	Log.i("main handler", "calling reset and feature view size = " + size);
        	    	for(int i =0; i < size; i++) {
        	    		mFeatureViewList.get(i).reset();
        	    	}
        	    }
        }
    };
	
	private class DMHandler extends Handler {
		public DMHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mainHandler.sendEmptyMessage(2);
			}
		}
	}
	private boolean parse(String result, Context context) {
		if (result == null) {
			Log.w(TAG, "result = null, httpResponse.getEntity() is null");
			return false;
		}
		try {
			synchronized (this) {
				// The list is cleared before parsing begins, so a parse that fails later leaves it
				// empty instead of holding the old games.
				uninstalledFeatureGames.clear();
			}
		ImageCache cache = ImageCache.getInstance(context);
        JSONObject jsonObject = new JSONObject(result);
        // The "data" field is itself a JSON string, which is parsed a second time as an array.
        String data = jsonObject.getString("data");
        
		JSONArray array = new JSONArray(data);
		if (array == null)
			return false;
		for(int i = 0; i < array.length(); i++){
			JSONObject feature_game_JSON =  (JSONObject) array.get(i);
			String pkgname = (String)feature_game_JSON.get("pkgname"); // get pkg name
			String Description = (String)feature_game_JSON.get("description");
			String marketurl = (String)feature_game_JSON.get("marketurl");
			String iconurl = (String)feature_game_JSON.get("imageurl");
			// A priority that is not an Integer throws ClassCastException, which is caught below
			// and makes the method return false.
			int priority = (Integer)feature_game_JSON.get("priority");
			Bitmap bitmap = null;
			// Icons are cached by URL. A null or empty download leaves the bitmap null, so that
			// game is skipped.
			if (!cache.isExist(iconurl)) { // if not exist in ImageCache
				byte[] iconData = DHttpClient.downloadImage(iconurl);
				if (iconData == null || iconData.length == 0) {
				} else {
					bitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
					cache.put(iconurl, iconData); // put in ImageCache
				}
			}
			else{
				bitmap = cache.get(iconurl); // Get from ImageCache
				
			}
			
			// if the image is downloaded and the game is not installed
			if (bitmap != null
					&& isPackageUnInstall(context,
							DGlobalParams.getPackageName(marketurl))) {
				DFeatureGame fg = new DFeatureGame(Description, pkgname, marketurl,bitmap, priority);
				synchronized (this) {
					uninstalledFeatureGames.add(fg); // just add the first
				}
				// Stops at the first game that qualifies, so the list holds at most one game.
				break;
			}
		}
		return true;

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void getGameList(final Context context) {
		if (!DNetworkStatus.isNetworkAvailable(context)) {
			Log.w(TAG, "no network");
			return;
		}

		try {
			// Each call replaces the static handler, but every handler uses the same
			// DHandlerThread looper, so the work runs serially off the calling thread.
			dmHandler = new DMHandler(DHandlerThread.getInstance().getLooper());
			dmHandler.post(new Runnable() {
				@Override
				public void run() {
					String result =  DHttpClient.post("http://newfeatureview.featurelist.example/featureview/getfeatureview/"); 
				
					if(result == null){
						Log.e("NewFeatureview","error!");
					}else{
						Log.i("here", result);
						boolean success = parse(result, context);
						if(success)
							dmHandler.sendEmptyMessage(1);
					}
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "getGameList() error" + e.getMessage());
			e.printStackTrace();
		}
	}

	public synchronized DFeatureGame getNextUninstalledGame(FeatureView fv) {  // change to other one		
		if (uninstalledFeatureGames.size() > 0) {// update  index
			// Cycles round-robin: with 3 games and index 2 the next index is (2+1)%3 = 0, and with
			// a single game the index stays at 0.
			fv.featureGameIndex = (fv.featureGameIndex + 1)		// get next game
					% uninstalledFeatureGames.size();
			return uninstalledFeatureGames.get(fv.featureGameIndex);
		}
		// With an empty list the index still advances and null is returned.
		++fv.featureGameIndex;
		return null;
	}

	public boolean isPackageUnInstall(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();

			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data, so those count as installed and are not offered.
			pm.getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
		return false;
	}

	public void registerFeatureView(FeatureView featureView) {
		try {

			// A view with the same id as the new one is removed before the new one is appended, so
			// re-registering replaces the old entry and moves it to the end.
			for(int i = 0, I = mFeatureViewList.size(); i < I; ++i) {
				if(mFeatureViewList.get(i).getId() == featureView.getId()) {
					mFeatureViewList.remove(i);
					break;
				}
			}
			mFeatureViewList.add(featureView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
