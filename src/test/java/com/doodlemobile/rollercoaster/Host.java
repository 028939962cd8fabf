package com.doodlemobile.rollercoaster;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import featureserver.FeatureServer;

/**
 * Starts the feature server stand-in once, and drives the main thread as Android would. Tests of
 * MainActivity extend it: start() launches the activity, and each test closes it at its end.
 */
public class Host {
	/**
	 * Static, so one server serves every test in the JVM and start() only creates it the first
	 * time.
	 */
	private static FeatureServer server;

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected void start() {
		controller = startMainActivity();
		activity = controller.get();
	}

	@After
	public void closeMainActivity() {
		// controller is null when a test never called start(), and a test that destroyed the
		// activity itself is not destroyed again.
		if (controller != null && !activity.isDestroyed()) {
			finishBackgroundTasks();
			controller.pause().stop().destroy();
		}
	}

	public static ActivityController<MainActivity> startMainActivity() {
		startServer();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static synchronized void startServer() {
		try {
			if (server == null) {
				server = new FeatureServer(0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Set on every call, including when the server already exists.
		System.setProperty("dm.server", server.address());
	}

	/**
	 * Lets the tasks that the platform runs in the background end, and hand their results back, while
	 * their activity lives, so that none reaches the next test.
	 */
	public static void finishBackgroundTasks() {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time and in order, so this countdown runs
		// only after every task queued before it. The boolean from await is ignored, so the test
		// goes on after 20 s.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			done.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Keeps the interrupt for the caller instead of swallowing it.
			Thread.currentThread().interrupt();
		}
		settle();
	}

	/** Runs the main thread until the condition holds, for at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		// 500 steps of at least 20 ms each is the ten seconds. The check after the loop also
		// counts a condition that turns true on the last step.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			step();
		}
		return condition.getAsBoolean();
	}

	/** Runs the main thread for a moment, for work that other threads hand back to it. */
	public static void settle() {
		// Ten steps is at least 200 ms.
		for (int i = 0; i < 10; i++) {
			step();
		}
	}

	/** Runs what is due on the main thread, then gives other threads 20 ms. */
	private static void step() {
		// Runs only tasks due now on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the platform's delayed start (the feature bar and the full-screen ad) run. */
	public static void runPlatformStart() {
		// Moves the main looper's clock 2 s ahead, running tasks posted with delays up to that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** What the game has been sent, as GameObject.Method(argument). */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
