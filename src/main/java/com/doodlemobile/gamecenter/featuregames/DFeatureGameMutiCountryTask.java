/*
 * Decides in the background whether the ad-network view should be used for this device's country,
 * then on the UI thread inflates a feature view and lays it over the activity's content. The
 * decision comes from a preference cache while its expiry has not passed, and otherwise from a
 * geo-IP POST of up to two attempts. The activity is taken from Platform when the task is
 * constructed, and the ShowAdmob field carries the result from doInBackground to onPostExecute.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.net.DHttpClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFeatureGameMutiCountryTask extends AsyncTask<NameValuePair, Integer, String> {
	private static final String MutiCountryURL = "http://f2.featureserver.example/feature_server/geo-ip/test.php";
	/**
	 * Set in doInBackground, either from the cache or when the country matches an entry in
	 * adMobCountries; it stays false if parsing fails.
	 */
	private boolean ShowAdmob = false;
	private Activity activity = null;
	
	public DFeatureGameMutiCountryTask(){
		activity = Platform.getActivity();
	}
	@Override
	protected String doInBackground(NameValuePair... params) {
		String result = null;
		int trys = 0;
		// Defaults to 1, which selects the device-locale branch; it is only overwritten when a
		// non-empty response is parsed.
		int retcode = 1;   
		
		PreferencesCache pc = PreferencesCache.getInstance(activity);
		if(pc.isExist("showadmob") 
				&& pc.isExist("showadmob-lastmodified")){
			
			Long lastModifed = pc.getLong("showadmob-lastmodified");
			if(pc.isExist("showadmob-cachecontrol")){
				Long cacheControl = pc.getLong("showadmob-cachecontrol");
				// Example: last-modified 1000 and cache-control 500 give an expiry of 1500, so at
				// time 1400 the cached flag is used, while at time 1600 the server is asked again.
				if(System.currentTimeMillis() < lastModifed + cacheControl){  // data is newer now, use it!
					ShowAdmob = pc.getBoolean("showadmob");
					// A cache hit returns null, so onPostExecute still runs and builds the view.
					return null;
				}
				else{  // data is old, recalculate it
					do{
						trys++;
						result =  DHttpClient.post(MutiCountryURL);
					}while(result == null && trys < 2);
				}
			}
			else{				
				do{
					trys++;
					
					// With no cache-control stored, the stored write time in milliseconds is sent
					// as an If-Modified-Since form parameter.
					BasicNameValuePair ifModifiedSinceParam = new BasicNameValuePair("If-Modified-Since", String.valueOf(lastModifed));
					result =  DHttpClient.post(MutiCountryURL, ifModifiedSinceParam);
				}while(result == null && trys < 2);
			}
		}
		else if(result == null){
			// Reached when either the flag or its timestamp is missing from the cache.
			do{
				trys++;
				result =  DHttpClient.post(MutiCountryURL);
			}while(result == null && trys < 2);
		}
		
		if(result != null && result.length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				retcode = jsonObject.getInt("retcode");
				String country = null;
				// A retcode of 1 means the server gave no country, so the device locale's country
				// code is compared against the list instead.
				if(retcode == 1){
					country = Locale.getDefault().getCountry();
				}
				else{
					country = jsonObject.getString("country");
				}
				JSONArray admobCountry = jsonObject.getJSONArray("adMobCountries");
				for(int i =0 ; i < admobCountry.length(); ++ i){  // if show admob or not
					if (country != null && country.equalsIgnoreCase(admobCountry
							.getString(i))) {
						ShowAdmob = true;
						break;
					}
				}
				// Only server-supplied countries are cached. The stored timestamp is the local
				// write time, not the server's Last-Modified value, and without Cache-Control the
				// next run takes the If-Modified-Since path.
				if(retcode != 1 && jsonObject.has("Last-Modified")){
					pc.putBoolean("showadmob", ShowAdmob);					
					pc.putLong("showadmob-lastmodified", System.currentTimeMillis());
					if(jsonObject.has("Cache-Control")){
						pc.putLong("showadmob-cachecontrol", jsonObject.getLong("Cache-Control"));
					}
				}
				
			} catch (JSONException e) {
				Log.i("getMutiCountry", "error!!");
				e.printStackTrace();
			}
		}
		
		Log.i("getMutiCountry", ShowAdmob + "");
		return result;
	}

	@Override  
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// the admob view is disabled here regardless of the server result
		ShowAdmob = false;
		// With no activity there is nothing to inflate into or attach to, so no view is added.
		if(activity == null){
			return ;
		}
		try{
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(ShowAdmob && Resources.admobViewR != Resources.featureViewR) {
				// if support admob
				int supportAdmob = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
				if (supportAdmob != ConnectionResult.SUCCESS ) {
					// if not support admob, just show one
					Resources.featureView = mInflater.inflate(Resources.featureViewR, null);
					Resources.featureView.setVisibility(Platform.fvShouldShow? View.VISIBLE:View.GONE);
					
				} else {
					// if support admob
					if(Resources.admobViewR == 0) {
						return;
					}
					Resources.featureView = mInflater.inflate(Resources.admobViewR,null);
					if(Resources.featureView != null) {
						RelativeLayout featureViewRelativeLayout = (RelativeLayout)Resources.featureView;
						RelativeLayout invisibleRelativeLayout = (RelativeLayout)featureViewRelativeLayout.getChildAt(0);
						AdView admobAdView = (AdView)invisibleRelativeLayout.getChildAt(0);
						if(admobAdView != null) {
							AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
							admobAdView.setAdListener(new AdListener(){  
								// show the view once the ad has loaded
							    @Override
							    public void onAdLoaded() {
							      super.onAdLoaded();
							      if(Resources.featureView != null) {
							    	  Resources.featureView.setVisibility(Platform.fvShouldShow? View.VISIBLE:View.GONE);
							      }
							    }
							});
							admobAdView.loadAd(adRequest);

						}
					}
				}
			}else{
				// if not support ADMOB or the ADMOB view and feature view are same
				if(Resources.featureViewR == 0) {
					return;
				}
				Resources.featureView = mInflater.inflate(Resources.featureViewR, null);
				Resources.featureView.setVisibility(Platform.fvShouldShow? View.VISIBLE:View.GONE);
			}

			// Adds the view as an extra full-size layer above the existing content. Any exception
			// here or above is only printed, so a failure leaves the screen unchanged.
			activity.addContentView(Resources.featureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
		}catch (Exception e) {
			e.printStackTrace();
		}


		
	}
	
}
