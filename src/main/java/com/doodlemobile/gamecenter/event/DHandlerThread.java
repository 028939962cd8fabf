/*
 * Provides one shared, lazily created and started HandlerThread for background message handling.
 */
package com.doodlemobile.gamecenter.event;

import android.os.HandlerThread;

public class DHandlerThread extends HandlerThread {
	private static final String             DMHandlerThread_NAME = "dm_handlerthread";
	private static DHandlerThread 			gInstance = null;
	
	public DHandlerThread(String name) {
		super(name);
	}

	public static DHandlerThread getInstance(){
		try {
			if ( gInstance == null ){
				gInstance = new DHandlerThread(DMHandlerThread_NAME);
			}
			
			// isAlive is false both before the first start and after the thread ends; starting an
			// ended thread throws IllegalThreadStateException, which the catch turns into a null
			// result.
			if ( gInstance != null && gInstance.isAlive() == false) {
				gInstance.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return gInstance;
	}

}
