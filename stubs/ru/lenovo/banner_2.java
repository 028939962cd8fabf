/* Stand-in for outside code that runs before the activity starts to show a banner; it only logs
 * that it ran. */
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
	public static void lenovo(Activity activity) {
		Log.i("banner_2", "started for " + activity.getLocalClassName());
	}
}
