/*
 * Runs MainActivity under Robolectric in a 1024x600 landscape configuration, with a temporary
 * folder per test passed to Host.prepare and the Dorrilin/StARun storage folder created inside it.
 * start builds the activity and waits until the sender's broadcast receiver exists; open first
 * writes a project and then also waits until its first page is ready. After each test the sender's
 * sockets are closed before the activity is taken down, and the static StatusIcons fields are
 * reset because they outlive any one activity. waitFor, touch and tap let tests advance the main
 * looper and feed touch events.
 */
package com.dorrilin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorrilin.process.Constants;
import com.dorrilin.process.UpdateProcess;
import com.dorrilin.statusbar.StatusIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity on a fresh storage folder and, after each test, closes the sockets the app
 * opened and clears the static state it keeps, so the next test starts clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class PanelBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File storagePath;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void prepareHost() throws Exception {
		// batteryIcon is static, so it is cleared before each test as well as after it.
		StatusIcons.batteryIcon = null;
		Host.prepare(folder.getRoot());
		storagePath = new File(folder.getRoot(), "Dorrilin/StARun");
		storagePath.mkdirs();
	}

	@After
	public void closeApp() {
		if (activity != null) {
			UpdateProcess sender = activity.sender;
			// The receiver may still be null if the activity was built but the receiver never got
			// set up; its loop flag is cleared before its socket is closed.
			if (sender.broadcastReceiver != null) {
				sender.broadcastReceiver.running = false;
				sender.broadcastReceiver.socket.close();
			}
			sender.closeUnicastSocket();
			sender.closeSockets();
			// Sockets are closed first; the activity is then taken through pause, stop and destroy
			// in lifecycle order.
			controller.pause().stop().destroy();
		}
		StatusIcons.batteryIcon = null;
		StatusIcons.animating = false;
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The receiver is set after setup returns, so the wait of up to 3 seconds keeps tests from
		// touching a half-started sender.
		waitFor(() -> activity.sender.broadcastReceiver != null, 3000);
		return activity;
	}

	/** Starts with project NAME current and waits until its first page shows. */
	protected MainActivity open(ProjectFiles project, String name) throws Exception {
		// Files go in before start so the activity finds the project named as current in
		// project.xml when it starts.
		project.write(storagePath, name, false);
		ProjectFiles.projectXml(storagePath, name, name);
		start();
		waitFor(() -> MainActivity.controller.ready && MainActivity.controller.currentPage == 0, 5000);
		return activity;
	}

	/** The machine over TCP at this loopback port. */
	protected static void useTcp(int port) {
		// commit writes the preferences synchronously, so they are in place before the activity
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putInt("WifiAgr", Constants.protoTcp).putInt("TcpPort", port).commit();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	protected static boolean waitFor(BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time, with the looper advanced by Host.run in 20 ms steps;
		// the condition is read once more at the end so the caller gets its final value even after
		// a timeout.
		long end = System.currentTimeMillis() + millis;
		try {
			while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
				Host.run(20);
			}
		} catch (InterruptedException e) {
			// Turns the interruption into a test failure, so callers need not declare it.
			throw new AssertionError(e);
		}
		return condition.getAsBoolean();
	}

	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch; idle then runs whatever the touch posted
		// to the main looper.
		event.recycle();
		idle();
	}

	protected static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}
}
