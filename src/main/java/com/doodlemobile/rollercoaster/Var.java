package com.doodlemobile.rollercoaster;

import android.content.Context;
import android.graphics.Rect;

public class Var {
	/** The bonus days follow the feature server's time, not the device's clock. */
	public static final boolean isUsingServerTime = true;

	/** Where the feature bar stands, on a 480x800 screen: the middle of the bottom band. */
	public static final Rect FEATURE_VIEW_RECT_BOTTOM_CENTER = new Rect(90, 720, 390, 800);

	/** The coin packs that the game sells, by purchase type 0 to 11. */
	public static final String[] coinSkus = { "coins_0", "coins_1", "coins_2", "coins_3", "coins_4",
			"coins_5", "coins_6", "coins_7", "coins_8", "coins_9", "coins_10", "coins_11" };

	private static final String[] PLATFORM_LAYOUTS = { "dm_featureview", "dm_fullscreen_small",
			"dm_moregames_layout" };

	/** Logs each layout that the platform looks up by name and this package lacks. */
	public static void CheckIds(Context context) {
		for (String layout : PLATFORM_LAYOUTS) {
			// getIdentifier answers 0 for a name that this package lacks.
			if (context.getResources().getIdentifier(layout, "layout", context.getPackageName()) == 0) {
				LogUtils.out("missing layout " + layout);
			}
		}
	}
}
