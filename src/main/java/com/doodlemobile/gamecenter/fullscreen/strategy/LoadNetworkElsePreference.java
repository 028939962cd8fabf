/*
 * Picks a full-screen game by asking the network first and falling back to the preference copy,
 * then parses the JSON text. getFSGame returns null when neither source gives text, when the
 * network sends its all-installed message, or when the parsed game reports
 * isEntiredAccrodingToLastModified; only network results are saved back.
 */
package com.doodlemobile.gamecenter.fullscreen.strategy;

import android.app.Activity;
import android.util.Log;

import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.GetFSGameStrategy;

public class LoadNetworkElsePreference extends GetFSGameStrategy {

	public LoadNetworkElsePreference(Activity activity) {
		super(activity);
	}

	@Override
	public FullScreenGame getFSGame() {
		Log.i("FullScreen","LOAD NET ELSE PREFERENCE");
		From whichFrom = From.Nowhere;
		FullScreenGame fsGame = null;
		String jsonStr = getGameJsonStringFromNet();
		if (jsonStr == null) {
			Log.i("FullScreen","return null from net, try to get from preference");
		    jsonStr = getGameJsonStringFromPreference();
		    if (jsonStr != null) {
		    	whichFrom = From.Cache;
		    	Log.i("FullScreen","get content from cache");
		    }
		} else if (jsonStr.equals("you have installed all fs games.")) {
			// This message ends the lookup at once, and the preference copy is not tried.
			return null;
		}
		else {
			Log.i("FullScreen","get content from net");
			// remove hasClickedGame
			PreferencesCache.getInstance(mainActivity).delete("hasclicked");	
			whichFrom = From.Net;
		}
		
		Log.i("FullScreen","parse game json string");
		if (whichFrom != From.Nowhere) {
			fsGame = parseJsonStringToFSGame(jsonStr);
			if (fsGame.isEntiredAccrodingToLastModified()) {
				fsGame = null;
			}
			else {
				// A cache hit is not written back, since it was just read from there.
				if (whichFrom == From.Net) {
					saveFSGameToPreference(fsGame);
				}
			}
		}
		return fsGame;
	}
	
	enum From {
		Net,
		Cache,
		Nowhere
	}
}
