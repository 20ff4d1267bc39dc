/*
 * Robolectric tests for items on a page: the clock, the video window and the wifi info item, plus
 * the page taps that open the side menu or hide video windows. Each test builds a one-page project
 * with ProjectFiles, opens it, and finds the created view through MainActivity.controller. Views
 * on the page come from pageViews and the video window from pageHolders. The test then sends
 * touches, broadcasts or media-player callbacks and checks the result, using Robolectric's
 * ShadowMediaPlayer for playback.
 */
package com.dorrilin.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dorrilin.activity.MachinePeer;
import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;
import com.dorrilin.activity.R;
import com.dorrilin.process.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ScreenItemsTest extends PanelBase {

	@Test
	public void clockShowsTheTimeAndFollowsEachMinute() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		// Type 5 is the clock; field 11 is set to 0xFFFF0000, opaque red in ARGB, which becomes
		// its text colour.
		int clock = project.add(5, Constants.visibleFlag, 100, 100, 200, 40, 0, 0);
		project.items.get(clock)[11] = 0xFFFF0000;
		open(project, "demo");
		ClockView view = (ClockView) MainActivity.controller.pageViews.get(0).getChildAt(0);
		assertEquals(Color.RED, view.getCurrentTextColor());
		// Clearing the text ensures the check below sees text set by the TIME_TICK broadcast, not
		// text left from opening.
		view.setText("");
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), view.getText().toString());
	}

	@Test
	public void videoWindowPlaysInTurnPausesOnTapMovesOnDragAndPausesWithTheScreen() throws Exception {
		File first = folder.newFile("a.mp4");
		File second = folder.newFile("b.mp4");
		File third = folder.newFile("c.mp4");
		// Only a and b get media info; c exists on disk without any.
		for (File file : new File[] { first, second })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ProjectFiles project = new ProjectFiles();
		// The paths are joined with $, each ending in one. Fields 18 and 19 get 0 and the byte
		// length, and the window's list comes out as the three paths in order.
		project.sod = (first.getPath() + "$" + second.getPath() + "$" + third.getPath() + "$").getBytes(StandardCharsets.UTF_8);
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		int video = project.add(8, Constants.visibleFlag, 100, 100, 320, 240, 0, 0);
		project.items.get(video)[18] = 0;
		project.items.get(video)[19] = project.sod.length;
		open(project, "demo");
		VideoPlayView player = MainActivity.controller.pageHolders.get(0).root;
		assertEquals(Arrays.asList(first.getPath(), second.getPath(), third.getPath()), MainActivity.controller.pageHolders.get(0).items);
		assertNotNull(player.rootView.getParent());
		assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player.mediaPlayer).getDataSource());
		// Finishing a clip moves to the next one in the list.
		player.onCompletion(player.mediaPlayer);
		assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(player.mediaPlayer).getDataSource());
		// a missing file is skipped
		third.delete();
		player.onCompletion(player.mediaPlayer);
		assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player.mediaPlayer).getDataSource());
		// A tap on the window toggles between paused and playing.
		tap(player.rootView, 20, 20);
		assertFalse(player.playing);
		tap(player.rootView, 20, 20);
		assertTrue(player.playing);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
		// the window at 100,100: a tap with a slight move still pauses, and another resumes
		for (boolean playing : new boolean[] { false, true }) {
			touchAt(player.rootView, MotionEvent.ACTION_DOWN, 20, 120);
			touchAt(player.rootView, MotionEvent.ACTION_MOVE, 22, 122);
			touchAt(player.rootView, MotionEvent.ACTION_UP, 22, 122);
			assertEquals(playing, player.playing);
		}
		// A drag rather than a tap moves the window, leaving x at 200 and y at 100 in its layout
		// parameters.
		touch(player.rootView, MotionEvent.ACTION_DOWN, 20, 20);
		touch(player.rootView, MotionEvent.ACTION_MOVE, 220, 120);
		touch(player.rootView, MotionEvent.ACTION_UP, 220, 120);
		assertEquals(200, player.windowParams.x);
		assertEquals(100, player.windowParams.y);
		// Turning the screen off pauses the player.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
	}

	/** Touches at x, y in the view, with raw (screen) coordinates 100 px further on. */
	static void touchAt(View view, int action, float x, float rawX) {
		long now = android.os.SystemClock.uptimeMillis();
		// obtain puts both coordinates at rawX and setLocation then moves only the local position
		// to x, x, so with 20 and 120 the view sees 20,20 while the raw position stays 120,120.
		MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawX, 0);
		event.setLocation(x, x);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	@Test
	public void projectWithoutIndexSodOpensSendsNoStoredBytesAndHidesItsEmptyVideoWindow() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		ProjectFiles project = new ProjectFiles();
		// Ten zero bytes of stored data; both the video window and the button get 0 and 10, its
		// length, in fields 18 and 19.
		project.sod = new byte[10];
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		int video = project.add(8, Constants.visibleFlag, 300, 200, 320, 240, 0, 0);
		int button = project.add(3, Constants.visibleFlag, 100, 100, 80, 40, 0, 300);
		for (int item : new int[] { video, button }) {
			project.items.get(item)[18] = 0;
			project.items.get(item)[19] = 10;
		}
		// index.sod is deleted right after writing, so the project opens without it.
		new File(project.write(storagePath, "demo", false), "index.sod").delete();
		ProjectFiles.projectXml(storagePath, "demo", "demo");
		start();
		assertTrue(waitFor(() -> MainActivity.controller.ready && MainActivity.controller.currentPage == 0, 5000));
		// Without index.sod the video window gets an empty list.
		assertEquals(0, MainActivity.controller.pageHolders.get(0).items.size());
		// The machine receives its first 10 bytes on opening. The tap below must add none, which
		// is checked after a 300 ms wait.
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		tap(MainActivity.controller.pageViews.get(0).getChildAt(0), 10, 10);
		waitFor(() -> false, 300);
		assertEquals(10, machine.received().length);
		VideoPlayView player = MainActivity.controller.pageHolders.get(0).root;
		assertNotNull(player.rootView.getParent());
		// a player in a state that cannot pause is not asked to, so it keeps out of its error state
		shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		View page = MainActivity.controller.pageViews.get(0);
		// Top-left, top-right, then bottom-right taps hide the video window even though it has
		// nothing to play.
		tap(page, 10, 10);
		tap(page, 1014, 10);
		tap(page, 1014, 590);
		assertNull(player.rootView.getParent());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player.mediaPlayer).getState());
	}

	@Test
	public void cornersInTurnHideTheVideoWindowsAndTheReverseOrderExits() throws Exception {
		// A window with one registered clip: the forward corner sequence hides it, and the reverse
		// sequence (bottom-right, top-right, top-left) asks the process to exit.
		File clip = folder.newFile("a.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ProjectFiles project = new ProjectFiles();
		project.sod = (clip.getPath() + "$").getBytes(StandardCharsets.UTF_8);
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		int video = project.add(8, Constants.visibleFlag, 300, 200, 320, 240, 0, 0);
		project.items.get(video)[19] = project.sod.length;
		project.items.get(video)[18] = 0;
		open(project, "demo");
		View page = MainActivity.controller.pageViews.get(0);
		VideoPlayView player = MainActivity.controller.pageHolders.get(0).root;
		assertNotNull(player.rootView.getParent());
		tap(page, 10, 10);
		tap(page, 1014, 10);
		tap(page, 1014, 590);
		assertNull(player.rootView.getParent());
		SecurityManager system = System.getSecurityManager();
		// The replacement SecurityManager turns System.exit into a SecurityException carrying the
		// status and allows every other permission, so the exit is observed without ending the
		// test JVM. The finally block restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			tap(page, 1014, 590);
			tap(page, 1014, 10);
			assertThrows(SecurityException.class, () -> tap(page, 10, 10));
		} finally {
			System.setSecurityManager(system);
		}
	}

	@Test
	public void tapOpensTheSideMenuAndDoubleTapNearTheTopClosesIt() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		open(project, "demo");
		View menu = activity.findViewById(R.id.id_menu);
		View page = MainActivity.controller.pageViews.get(0);
		assertEquals(View.GONE, menu.getVisibility());
		// A single tap in the middle shows the menu; one tap at y 40 leaves it shown, and a second
		// tap there hides it.
		tap(page, 500, 300);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(page, 500, 40);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(page, 500, 40);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void wifiInfoItemShowsTheConnectionOnPress() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		// Type 7 creates a ProgressLayout whose front view, when pressed, shows the connection
		// details in a toast.
		project.add(7, Constants.visibleFlag, 100, 100, 120, 40, 0, 0);
		open(project, "demo");
		ProgressLayout item = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(item.frontView, MotionEvent.ACTION_DOWN, 10, 10);
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown.contains("panel-net"));
		assertTrue(shown.contains("127.0.0.1"));
		assertNotEquals(0, ShadowToast.shownToastCount());
		// Wi-Fi on but no access point
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE);
		// An empty WifiInfo gives the error toast instead of the details.
		shadowOf(wifi).setConnectionInfo(org.robolectric.shadows.ShadowWifiInfo.newInstance());
		touch(item.frontView, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}
}
