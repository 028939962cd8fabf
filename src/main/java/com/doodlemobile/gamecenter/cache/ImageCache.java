/*
 * Stores image bytes through an IFileIO under a name built from the URL, and decodes them back to
 * a Bitmap on get. get answers null when getFile gives null.
 */
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Downloaded images, kept on external storage under a file name made from their URL.
 */
public class ImageCache {
	private final IFileIO fileIO = new ExternalStorageIO();

	public static ImageCache getInstance(Context context) {
		return new ImageCache();
	}

	private static String fileName(String url) {
		// Every character other than a letter, digit, dot, underscore or dash becomes an
		// underscore, so "a/b?c" is saved as "a_b_c". URLs that differ only in such characters
		// share one file.
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public boolean isExist(String url) {
		return fileIO.hasFile(fileName(url));
	}

	public void put(String url, byte[] data) {
		fileIO.saveFile(fileName(url), data);
	}

	public Bitmap get(String url) {
		byte[] data = fileIO.getFile(fileName(url));
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
