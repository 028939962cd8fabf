/* Stand-in for the Daydream controller service: start connects its one controller, stop parts it. */
package com.google.vr.sdk.controller;

import android.content.Context;

public class ControllerManager {
	public static final int API_STATUS_OK = 0;

	private final EventListener listener;
	private final Controller controller = new Controller();

	public ControllerManager(Context context, EventListener listener) {
		this.listener = listener;
	}

	public Controller getController() {
		return controller;
	}

	/**
	 * This stub reports OK and connects at once. The SDK's start binds to the controller service
	 * and reports later.
	 */
	public void start() {
		listener.onApiStatusChanged(API_STATUS_OK);
		controller.connect(true);
	}

	public void stop() {
		controller.connect(false);
	}

	public interface EventListener {
		void onApiStatusChanged(int state);
	}
}
