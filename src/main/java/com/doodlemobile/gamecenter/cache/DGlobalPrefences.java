/*
 * Keeps app-wide settings in one private SharedPreferences file and mirrors some of them in static
 * fields. Constructing the class stores the Context and loads the cached fields. The constructor
 * must run before any static method that touches storage, because those methods use the static
 * mContext. Setters commit each value synchronously; some getters return the loaded copy while
 * others reread storage on every call. It also tracks a daily bonus streak from a stored start
 * time and a count of claimed days, measured in whole 86400-second days.
 */
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.TimeZone;

public class DGlobalPrefences {
	private static String  mConsumOrderId = "";
	private static boolean         mbWRITE_EXTERNAL_STORAGE = false;
	private static boolean         mFirstOpen = true;
	private static Integer         mAppVersionCode = -1;
	private static String          mAppVersionName = null;
	private static long            mMoreGamesCacheTime = -1;
	private static boolean         mIsMoreGamesShouldReload = false;
	private static int			   mFullScreenShowTimes = 0;
	private static String          mMoreGamesUpdateTime = null;
	/**
	 * bonusCount is the number of days claimed after the streak start; bonusTime is the streak
	 * start in seconds, and it is 0 when nothing is stored.
	 */
	private static int             bonusCount;
	private static long            bonusTime;
	/**
	 * Seconds per day; the bonus methods take seconds, so dividing by this gives a day index, and
	 * for Unix seconds day boundaries fall at midnight UTC.
	 */
	private static final long      DAY = 86400;
	
	/**
	 * Each construction replaces the shared context and reloads every cached field from storage,
	 * overwriting in-memory values; a null context throws.
	 */
	public DGlobalPrefences(Context context) {
		if (context == null) {
			throw new RuntimeException("SharedPreferences init failed: context can't be null");
		}

		mContext = context;
		
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFirstOpen = prefs.getBoolean(KEY_ISFIRSTOPEN, true);
		// The first open is read before false is stored for the launches that follow.
		if (isFirstOpen()) {
			prefs.edit().putBoolean(KEY_ISFIRSTOPEN, false).commit();
		}
		mAppVersionCode = prefs.getInt(KEY_APPVERSIONCODE, -1);
		mAppVersionName = prefs.getString(KEY_APPVERSIONNAME, null);
		mMoreGamesCacheTime = prefs.getLong(KEY_MOREGAMESCACHETIME, -1);
		mIsMoreGamesShouldReload = prefs.getBoolean(KEY_MOREGAMESSHOULDUPDATE, false);
		mMoreGamesUpdateTime = prefs.getString(KEY_MOREGAMESUPDATE, null);
		bonusCount = prefs.getInt(BONUS_COUNT, 0);
		bonusTime = prefs.getLong(BONUS_TIME, 0);
		// serverTime is not persisted and is reset to 0 on every construction.
		serverTime = 0;
	}
	
	public static int GetBonusAlreadyGet(){
		return bonusCount;
	}
	
	public static int GetTimeZone(){
		// Integer division truncates toward zero, so +5:30 (19800000 ms) gives 5 and -3:30 gives
		// -3; getRawOffset ignores daylight saving.
		int time_zone = TimeZone.getDefault().getRawOffset()/1000/3600;
		System.out.println("time_zone: " + time_zone + "  Unix TimeStamp: " + System.currentTimeMillis());
		return time_zone;
	}

	public static int GetTimeZoneOffsetMills(){
		return (TimeZone.getDefault().getRawOffset());
	}

	public static int GetTimeZoneOffsetSecond(){
		return (TimeZone.getDefault().getRawOffset()/1000);
	}

	/**
	 * Example: with bonusTime in day 10, bonusCount 2 and time in day 13, days is 3, which equals
	 * bonusCount + 1, so it returns 3 % 7 = 3, and after six straight days the result wraps to 0.
	 * A longer gap returns 0 to restart the streak, the same or an earlier day returns -1, and -1
	 * input means no known time. With nothing stored, bonusTime is 0, so the gap is huge and the
	 * result is 0.
	 */
	public static int GetBonusDayCount(long time){
		// in seconds
		
		if(time == -1){
			return -1;
		}
		
		long days = time / DAY - bonusTime / DAY; 
		if(days > bonusCount+1) return 0;
		if(days == bonusCount+1) return (bonusCount+1)%7;
		return -1;
	}
	
	public static void SetBonusDay(long time){
		// in seconds
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		if(time == -1){
			return;
		}
		
		long days = time / DAY - bonusTime / DAY;
		Log.e("123","daySpan: " + days);
		// A reset makes time the new streak start, and the count and the time are committed in two
		// separate edits.
		if(days > bonusCount+1) {
			bonusCount = 0;
			bonusTime = time;
			prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
			prefs.edit().putLong(BONUS_TIME, bonusTime).commit();
		}
		else if(days == bonusCount+1){
			bonusCount = bonusCount + 1;
			prefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
			
		}
	}
	
	/**
	 * Stays true for the whole run in which the stored flag was read as true.
	 */
	public static boolean isFirstOpen() {
		return mFirstOpen;
	}

	/**
	 * Updates both the cached flag and storage, so it also changes what the next construction
	 * reads.
	 */
	public static void setIsFirstOpen(boolean isFirstOpen) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFirstOpen = isFirstOpen;
		prefs.edit().putBoolean(KEY_ISFIRSTOPEN, mFirstOpen).commit();
	}
	
	private static final String FILE_DM_PREFERENCES = ".dmgames_prefs";
	private static Context mContext;
	
	private static final String KEY_CONSUMORDERID = "consumorderid";
	private static final String KEY_WRITE_EXTERNAL_STORAGE = "writeexternalstorage";
	private static final String KEY_USERCOUNTRY = "usercountry";
	private static final String KEY_USERCOUNTRY_LAST_MODIFIDE = "usercountrylastmodified";
	private static final String KEY_USERCOUNTRY_CACHE_CONTROL = "usercountrycachecontrol";
	private static final String KEY_ISFIRSTOPEN = "isfirstopen";
	private static final String KEY_LASTSAVED_NETWORKAVILABLE = "lastsavednetworkavilable";
	private static final String KEY_LASTSAVED_SERVERTIME = "lastsavedservertime";
	private static final String KEY_LASTSAVED_RUNNINGTIME = "lastsavedrunningtime";
	private static final String KEY_LASTSAVED_LOCALTIME = "lastsavedlocaltime";
	private static final String KEY_APPVERSIONCODE = "appversioncode";
	private static final String KEY_APPVERSIONNAME = "appversionname";
	private static final String KEY_MOREGAMESCACHETIME = "moregamescachetime";
	private static final String KEY_MOREGAMESSHOULDUPDATE = "moregamesshouldupdate";
	private static final String KEY_FULLSCREENGAME = "fullscreengame";
	private static final String KEY_MOREGAMESUPDATE = "moregamesupdatetime";
	private static final String BONUS_COUNT = "BonusCount";
	private static final String BONUS_TIME = "BonusTime";
	
	/**
	 * Public URL-encoded referrer query suffixes.
	 */
	public static final String FStail= "&referrer=utm_source%3DFS_";
	public static final String FVtail= "&referrer=utm_source%3DFV_";
	public static long serverTime;
	

	
	/**
	 * Rereads storage on every call, using a caller-chosen key in the same file as the fixed keys;
	 * the default is 0.
	 */
	public static int getFullScreenShowTimes(String key){		
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mFullScreenShowTimes = prefs.getInt(key, 0);		
		return mFullScreenShowTimes;
	}
	
	public static void setFullScreenShowTimes(String key, int times){		
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putInt(key, times).commit();
	}

	
	
	/**
	 * Rereads storage on each call; returns null when no id is stored.
	 */
	public static String getConsumOrderId() {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mConsumOrderId = prefs.getString(KEY_CONSUMORDERID, null);
		return mConsumOrderId;
	}

	public static void setConsumOrderId(String ConsumOrderId) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_CONSUMORDERID, ConsumOrderId).commit();
	}
	

	
	
	/**
	 * Rereads storage; returns false when the value was never set.
	 */
	public static boolean getPermission_WRITE_EXTERNAL_STORAGE() {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mbWRITE_EXTERNAL_STORAGE = prefs.getBoolean(KEY_WRITE_EXTERNAL_STORAGE, false);
		return mbWRITE_EXTERNAL_STORAGE;
	}

	public static void setPermission_WRITE_EXTERNAL_STORAGE(boolean bValue) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_WRITE_EXTERNAL_STORAGE, bValue).commit();
	}
	

	/**
	 * Returns -1 when the value was never stored.
	 */
	public static int getAppVersionCode() {
		return mAppVersionCode;
	}

	public static void setAppVersionCode(int appVersionCode) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mAppVersionCode = appVersionCode;
		prefs.edit().putInt(KEY_APPVERSIONCODE, mAppVersionCode).commit();
	}
	
	/**
	 * Returns null when the value was never stored.
	 */
	public static String getAppVersionName() {
		return mAppVersionName;
	}

	public static void setAppVersionName(String AppVersionName) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mAppVersionName = AppVersionName;
		prefs.edit().putString(KEY_APPVERSIONNAME, mAppVersionName).commit();
	}
	
	/**
	 * Returns -1 when the value was never stored.
	 */
	public static long getMoreGamesCacheTime() {
		return mMoreGamesCacheTime;
	}

	public static void setMoreGamesCacheTime(long moreGamesCacheTime) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		mMoreGamesCacheTime = moreGamesCacheTime;
		prefs.edit().putLong(KEY_MOREGAMESCACHETIME, mMoreGamesCacheTime).commit();
	}
	
	public static boolean getMoreGamesReload() {
		return mIsMoreGamesShouldReload;
	}

	public static void setMoreGamesReload(boolean bMoreGamesShouldReload) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(KEY_MOREGAMESSHOULDUPDATE, bMoreGamesShouldReload).commit();
		mIsMoreGamesShouldReload = bMoreGamesShouldReload;
	}
	
	public static String getMoreGamesUpdateTime() {
		return mMoreGamesUpdateTime;
	}

	/**
	 * Writes only to storage; getMoreGamesUpdateTime returns the value loaded by the last
	 * construction.
	 */
	public static void setMoreGamesUpdateTime(String vdate) {
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
		prefs.edit().putString(KEY_MOREGAMESUPDATE, vdate).commit();
	}
	
}
