package com.doodlemobile.rollercoaster;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Daydream activity. It marks itself when created, so that the next MainActivity finishes it
 * and restarts the game.
 */
public class VrActivity extends Activity {
	public static int VrFlag = 0;
	public static Activity DaydreamActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are static, so they stay set, activity included, until other code clears
		// them.
		VrFlag = 1;
		DaydreamActivity = this;
	}
}
