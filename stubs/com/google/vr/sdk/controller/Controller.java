/* Stand-in for the Daydream controller device. report() and recenter() are the device's side: what
 * it reports waits until update() takes it into the public fields, as the real controller's does. */
package com.google.vr.sdk.controller;

public class Controller {
	public static final int CONNECTED = 2;
	public static final int DISCONNECTED = 0;

	public boolean clickButtonState;
	public boolean isTouching;
	public final Orientation orientation = new Orientation();

	private final Orientation reported = new Orientation();
	private boolean reportedTouching, reportedClick;
	private EventListener listener = new EventListener();

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	public void update() {
		clickButtonState = reportedClick;
		isTouching = reportedTouching;
		orientation.yaw = reported.yaw;
		orientation.pitch = reported.pitch;
		orientation.roll = reported.roll;
	}

	public void report(float yaw, float pitch, float roll, boolean touching, boolean click) {
		reported.yaw = yaw;
		reported.pitch = pitch;
		reported.roll = roll;
		reportedTouching = touching;
		reportedClick = click;
		listener.onUpdate();
	}

	public void recenter() {
		listener.onRecentered();
	}

	void connect(boolean connected) {
		listener.onConnectionStateChanged(connected ? CONNECTED : DISCONNECTED);
	}

	public static class EventListener {
		public void onConnectionStateChanged(int state) {
		}

		public void onRecentered() {
		}

		public void onUpdate() {
		}
	}
}
