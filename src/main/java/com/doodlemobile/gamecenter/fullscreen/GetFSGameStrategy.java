/*
 * Base for strategies that pick a full-screen game; subclasses implement getFSGame using the
 * helpers here. Game data arrives as JSON, either from a POST to the fullscreen server or from the
 * preferences cache under one key. parseJsonStringToFSGame turns that JSON into a FullScreenGame
 * and fills defaults for missing fields. saveFSGameToPreference writes it back with the same Key
 * names, so reading and writing must stay in step. deleteCache removes the cached entry.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetFSGameStrategy {
	protected Activity mainActivity;
	protected static final String GET_FULLSCREEN_HOST = "https://f2.feature-server.example/feature_server/fullScreen/get.php";
	
	public GetFSGameStrategy(Activity activity) {
		this.mainActivity = activity;
	}
	
	public void deleteCache() {
		PreferencesCache cache = PreferencesCache.getInstance(mainActivity);
		cache.delete(Key.CACHE_ID);
	}
	
	public abstract FullScreenGame getFSGame();

	/**
	 * Returns null if the POST returns nothing, retcode is negative or the reply is not valid
	 * JSON. Returns the literal all-installed message when the server sends it, and otherwise the
	 * "game" object serialized back to a string.
	 */
	protected String getGameJsonStringFromNet() {
		String resultStr = null;
		PreferencesCache Cache = PreferencesCache.getInstance(mainActivity);

		// Reports not clicked when the hasclicked preference has never been written.
		boolean clicked = false;
		if (Cache.isExist("hasclicked")) {
			clicked = Cache.getBoolean("hasclicked");
		}

		NameValuePair pair1 = new BasicNameValuePair("clicked",
				clicked ? "1" : "0");
		NameValuePair pair2 = new BasicNameValuePair("deviceId",
				DoodleMobileAnaylise.getDeviceId_static());
		NameValuePair pair3 = new BasicNameValuePair("language",
				DoodleMobileAnaylise.getLanguage_static());
		NameValuePair pair4 = new BasicNameValuePair("locale", DoodleMobileAnaylise.getLocale_static());
		NameValuePair pair6 = new BasicNameValuePair("sysversion",
				DoodleMobileAnaylise.getAndroidVersion());
		NameValuePair pair7 = new BasicNameValuePair("installedGames",
				DoodleMobileAnaylise.getAllInstalledDMPkgName());

		String message = DHttpClient.post(GET_FULLSCREEN_HOST, pair1, pair2,
				pair3, pair4,  pair6, pair7);

		Log.i("FullScreen", "game json str: " + message);
		if (message == null)
			return resultStr;

		try {
			JSONObject jsonObj = new JSONObject(message);
			int retcode = jsonObj.getInt("retcode");
			if (retcode < 0) {
				Log.e("FullScreen", jsonObj.getString("message"));
				return resultStr;
			}

			String msg = jsonObj.getString("message");
			// The match is exact, and this marker is not JSON, so passing it to
			// parseJsonStringToFSGame yields null.
			if (msg.equals("you have installed all fs games.")) {
				resultStr = "you have installed all fs games.";
			} else {
				JSONObject gameJson = jsonObj.getJSONObject("game");
				resultStr = gameJson.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultStr;
	}
	
	protected String getGameJsonStringFromPreference(){
		String resultStr = null;
		PreferencesCache Cache = PreferencesCache.getInstance(mainActivity);
		if (Cache.isExist(Key.CACHE_ID)) {
			resultStr = Cache.getString(Key.CACHE_ID);
			Log.i("getFullScreenGame", "from SharedPreferences");
			return resultStr;
		}
		return resultStr;
	}
	
	/**
	 * Returns null for null or unparsable input. If package or image is missing, the exception is
	 * caught after the object was created, so an object with only the fields set before the
	 * failure is returned.
	 */
	protected FullScreenGame parseJsonStringToFSGame(String jsonStr){
		FullScreenGame game = null;
		if(jsonStr == null)
			return game;
		
		Log.i("getFullScreenGame", jsonStr);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			game = new FullScreenGame();
			game.packageName = jsonObj.getString(Key.PACKAGE);
			game.imageURI = jsonObj.getString(Key.IMAGEURI);
			// Missing optional fields default to index 0, times 1, entiretimes 0 (no limit) and
			// lastModified of now, so a newly parsed game cannot pass the one-day check until a
			// day later.
			game.gameIndex = jsonObj.has(Key.INDEX) ? jsonObj.getInt(Key.INDEX) : 0; 
			game.timesCounter = jsonObj.has(Key.TIMES) ? jsonObj.getInt(Key.TIMES) : 1;
			game.entireTimes = jsonObj.has(Key.ENTIRE_TIMES) ? jsonObj.getInt(Key.ENTIRE_TIMES) : 0;
			game.lastModified = jsonObj.has(Key.LAST_MODIFIED) ? jsonObj.getLong(Key.LAST_MODIFIED) : System.currentTimeMillis();
		} catch (JSONException e) {
			Log.e("getFullScreenGame", e.getMessage());
			e.printStackTrace();
		}
		
		return game;
		
	}
	
	/**
	 * Writes nothing if serialization fails, so any earlier cached entry stays. The keys match
	 * those read in parseJsonStringToFSGame.
	 */
	protected void saveFSGameToPreference(FullScreenGame game){
		JSONObject json = new JSONObject();
		String jsonStr = null;
		try {
			json.put(Key.PACKAGE, game.packageName);
			json.put(Key.IMAGEURI, game.imageURI);
			json.put(Key.INDEX, game.gameIndex);
			json.put(Key.ENTIRE_TIMES, game.entireTimes);
			json.put(Key.TIMES, game.timesCounter);
			json.put(Key.LAST_MODIFIED, game.lastModified);
			jsonStr = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("Platform", "JSONException when saving full screen game:" + e.getMessage());
		}
		
		if (jsonStr != null) {
			PreferencesCache cache = PreferencesCache.getInstance(mainActivity);
			cache.putString(Key.CACHE_ID, jsonStr);
		}
	}
	
	/**
	 * Field names shared by the cached JSON and its reader and writer; CACHE_ID is also the
	 * preference key that deleteCache removes.
	 */
	protected static class Key {
		public static final String CACHE_ID = "fullscreen";
		public static final String PACKAGE = "package";
		public static final String IMAGEURI = "image";
		public static final String INDEX = "index";
		public static final String ENTIRE_TIMES = "entiretimes";
		public static final String TIMES = "times";
		public static final String LAST_MODIFIED = "lastmodified";
	}
	
}
