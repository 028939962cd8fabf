/* Stand-in for outside code that runs before the activity starts to restore saved games; there
 * are no saves to restore here, so it only logs that it ran. */
package com.savegame;

import android.content.Context;
import android.util.Log;

public class SavesRestoringPortable {
	public static void DoSmth(Context context) {
		Log.i("SavesRestoring", "no saves to restore for " + context.getPackageName());
	}
}
