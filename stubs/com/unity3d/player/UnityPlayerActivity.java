/* Stand-in for the Unity engine's UnityPlayerActivity: it becomes UnityPlayer.currentActivity and
 * shows a plain coloured view where the engine would draw the game. */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		View game = new View(this);
		game.setBackgroundColor(0xFF3F51B5);
		setContentView(game);
	}
}
