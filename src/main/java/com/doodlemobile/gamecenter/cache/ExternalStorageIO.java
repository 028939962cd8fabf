package com.doodlemobile.gamecenter.cache;

import android.os.Environment;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalStorageIO implements IFileIO {
	private String SDCARD_FILE_DIR = "";
	private static final String DIR_PLATFORM_APPS = ".dmplatform/.dmapps";
	private static final String DIR_PLATFORM_GAMES = ".dmplatform/.dmgames";

	/**
	 * The folder depends on gAppType at construction time: 1 selects the apps folder, and anything
	 * else selects the games folder. The directory is created if it is missing. The result of
	 * mkdirs is ignored, so later reads and writes just fail and log.
	 */
	public ExternalStorageIO() {
		String path = Environment.getExternalStorageDirectory().getPath();
		if (DoodleMobileAnaylise.gAppType == 1) {
			SDCARD_FILE_DIR = path + File.separator + DIR_PLATFORM_APPS + File.separator;
		} else {
			SDCARD_FILE_DIR = path + File.separator + DIR_PLATFORM_GAMES + File.separator;
		}

		File Dir = new File(SDCARD_FILE_DIR);
		if (!Dir.exists()) {
			Dir.mkdirs();
		}
	}

	@Override
	public void deleteFile(String fileName) {
		try {
			File f = new File(SDCARD_FILE_DIR + fileName);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public byte[] getFile(String fileName)
	{
		byte[] buf = null;

		// The file name is appended directly to the directory, which ends with a separator.
		try (InputStream is = new FileInputStream(SDCARD_FILE_DIR
					+ fileName)) {
			// Sizes the buffer from available() and does one read. Returns null on any failure,
			// including a missing file. The stream is closed either way.
			buf = new byte[is.available()];
			is.read(buf);
		} catch (Exception e) {
			e.printStackTrace();
			buf = null;
		}

		return buf;
	}

	@Override
	public boolean hasFile(String fileName) {
		File f = new File(SDCARD_FILE_DIR + fileName);
		return f.exists();
	}

	@Override
	public void saveFile(String fileName, byte[] buf) {
		// Overwrites any existing file. Failures are only logged, so the caller is never told
		// whether the save succeeded. The stream is closed either way.
		try (OutputStream os = new FileOutputStream(SDCARD_FILE_DIR + fileName)) {
			os.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
