/*
 * Loads the promoted game and its picture off the main thread, then builds both overlay layouts on
 * the main thread. doInBackground asks the strategy for a game, switches the picture URI to its
 * landscape variant when needed, and fills the shared Resources bitmaps from the image cache or a
 * download; a missing game or picture yields null. onPostExecute turns a game into new
 * FullScreenLayout and FullScreenLayoutSmall instances and reports "FullScreenReady" to the result
 * listener. A null result that was not cancelled clears the strategy's cache without notifying
 * anyone. Cancellation goes through cancelTask, and onCancelled clears the large layout and its
 * bitmap.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.ImageCache;
import com.doodlemobile.gamecenter.fullscreen.strategy.LoadNetworkElsePreference;
import com.doodlemobile.gamecenter.net.DHttpClient;

import org.apache.http.NameValuePair;

public class FullScreenTask extends AsyncTask<NameValuePair, Integer, FullScreenGame> {

	private boolean hasCancelled = false;
	private Activity activity = null;
	private GetFSGameStrategy strategy;

	public FullScreenTask() {
		// The activity is captured here; if it is null, doInBackground returns null at once.
		activity = Platform.getActivity();
		strategy = new LoadNetworkElsePreference(activity);
	}

	public void cancelTask() {
		// The flag is set before cancel(false), which marks the task cancelled without
		// interrupting the background thread. The cancel is skipped once the task has finished.
		hasCancelled = true;
		if (this.getStatus() != Status.FINISHED) {

			this.cancel(false);

		}
	}

	@Override
	protected FullScreenGame doInBackground(NameValuePair... nameValuePairs) {
		if (activity == null) {
			return null;
		}
		try {
			Log.i("FullScreen", "get full screen game");
			FullScreenGame fsGame = strategy.getFSGame();

			if (fsGame == null) {
				return null;
			}

			Log.i("FullScreen", "get full screen image " + fsGame.imageURI);
			checkOrientation(fsGame);

			ImageCache imageCache = ImageCache.getInstance(activity);
			if (imageCache.isExist(fsGame.imageURI)) {
				// Both fields are read from the cache with separate get calls.
				Resources.fullScreenImage = imageCache.get(fsGame.imageURI);
				Resources.fullScreenImage_small = imageCache
						.get(fsGame.imageURI);
			} else {
				Log.d("imageURI", "" + fsGame.imageURI);
				byte[] data = DHttpClient.downloadImage(fsGame.imageURI);
				// Freshly downloaded bytes are cached first and then decoded twice, giving two
				// separate Bitmap objects. Without data, the fields keep what they held before.
				if (data != null) {
					imageCache.put(fsGame.imageURI, data);
					Resources.fullScreenImage = BitmapFactory
							.decodeByteArray(data, 0, data.length);
					Resources.fullScreenImage_small = BitmapFactory
							.decodeByteArray(data, 0, data.length);
				}
			}

			if (Resources.fullScreenImage == null) {
				Log.w("FullScreen", "image can not be ready");
				return null;
			}

			return fsGame;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void checkOrientation(FullScreenGame fsGame) {
		if (Configuration.ORIENTATION_LANDSCAPE == Platform.getOrientation()) {
			// Only the extension at the end of the URI is rewritten.
			if (fsGame.imageURI.endsWith(".jpg")) {
				// For example "pic.jpg" becomes "pic_l.jpg". A URI cannot end in both extensions,
				// so at most one rewrite applies.
				fsGame.imageURI = fsGame.imageURI.replaceAll("\\.jpg$", "_l.jpg");
			}

			if (fsGame.imageURI.endsWith(".png")) {
				fsGame.imageURI = fsGame.imageURI.replaceAll("\\.png$", "_l.png");
			}
		}
	}

	@Override
	protected void onPostExecute(FullScreenGame fsGame) {

		// These defaults stay for the cancelled case, so the listener then gets code -1.
		int code = -1;
		String message = "";
		if (hasCancelled) {
			message = "FullScreenTask has cancelled!";
		} else {
			if (fsGame == null) {
				// Returning here skips the listener call below.
				strategy.deleteCache();
				return;
			} else {
				message = "FullScreenReady";
				code = 0;

				// Both layouts are built on the UI thread and start hidden until prepare and show
				// are called.
				Resources.fullScreen = new FullScreenLayout(activity, fsGame,
						Resources.fullScreenImage);
				Resources.fullScreen_small = new FullScreenLayoutSmall(activity,
						fsGame, Resources.fullScreenImage_small);

			}
		}

		if (Resources.getFullScreenResultListener != null) {
			Resources.getFullScreenResultListener.onFullScreenResultRecived(
					message, code);
		}
	}

	@Override
	protected void onCancelled() {
		Resources.fullScreen = null;

		// The isRecycled check avoids recycling the same bitmap twice; only the large layout and
		// its bitmap are cleared here.
		if (Resources.fullScreenImage != null
				&& !Resources.fullScreenImage.isRecycled()) {
			Resources.fullScreenImage.recycle();
		}
		Resources.fullScreenImage = null;

		super.onCancelled();
	}

}
