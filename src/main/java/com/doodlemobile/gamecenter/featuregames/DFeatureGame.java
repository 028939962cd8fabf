package com.doodlemobile.gamecenter.featuregames;

import android.graphics.Bitmap;

/**
 * A game of the feature list: its title, its package, its market page and its icon.
 */
public class DFeatureGame {
	public String mGameName;
	public String mCompanyName;
	public String mMarketUri;
	public Bitmap mBitmap;
	public int mPriority;

	public DFeatureGame(String description, String pkgname, String marketUri, Bitmap bitmap, int priority) {
		// mGameName takes the description and mCompanyName takes the package name.
		mGameName = description;
		mCompanyName = pkgname;
		mMarketUri = marketUri;
		mBitmap = bitmap;
		mPriority = priority;
	}
}
