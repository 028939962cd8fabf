/*
 * Reads, writes, tests for and deletes named cached byte files.
 */
package com.doodlemobile.gamecenter.cache;

public interface IFileIO {
	void deleteFile(String fileName);

	byte[] getFile(String fileName);

	boolean hasFile(String fileName);

	void saveFile(String fileName, byte[] buf);
}
