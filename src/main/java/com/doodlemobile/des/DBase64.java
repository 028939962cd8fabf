package com.doodlemobile.des;

import android.util.Base64;

public class DBase64 {
	public static byte[] encode(byte[] data) {
		// NO_WRAP keeps the output on one line, with no line breaks.
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException on text that is not Base64. */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
