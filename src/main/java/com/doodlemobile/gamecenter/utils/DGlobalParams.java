package com.doodlemobile.gamecenter.utils;

import android.net.Uri;

public class DGlobalParams {
	/**
	 * The package that a market URL such as market://details?id=com.example.game names.
	 */
	public static String getPackageName(String marketUrl) {
		// Null when the URL has no id parameter.
		return Uri.parse(marketUrl).getQueryParameter("id");
	}
}
