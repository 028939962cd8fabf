/*
 * Describes one full-screen game promotion, with its store link and two expiry checks: shown-count
 * over a limit, or more than a day old.
 */
package com.doodlemobile.gamecenter.fullscreen;

public class FullScreenGame {
	private static final String PRIFIX = "market://details?id=";
	
	public String packageName;
	public String imageURI;
	public int gameIndex;
	public int timesCounter;
	public int entireTimes;
	public long lastModified;
	
	public FullScreenGame(){}
	
	public FullScreenGame(String packageName, String imageURI, int index) {
		this.packageName = packageName;
		this.imageURI = imageURI;
		this.gameIndex = index;
		this.lastModified = -1;
	}
	
	public String getMarketURI(){
		return PRIFIX + packageName;
	}
	
	/**
	 * A negative lastModified, which the three-argument constructor sets, never expires; otherwise
	 * true once more than 86,400,000 ms have passed.
	 */
	public boolean isEntiredAccrodingToLastModified() {
		return lastModified < 0 ? false : (System.currentTimeMillis() - lastModified) > 24*60*60*1000;
	}
	
	/**
	 * An entireTimes of zero or less turns the limit off; with entireTimes 3, a timesCounter of 4
	 * returns true.
	 */
	public boolean isEntiredAccrodingToTimes() {
		return entireTimes > 0 ? timesCounter > entireTimes : false;
	}
}
