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
		project.add(1, Constants.mode2, 0, 0, 1024, 600, 0, 0);
		int clock = project.add(5, Constants.mode2, 100, 100, 200, 40, 0, 0);
		project.items.get(clock)[11] = 0xFFFF0000;
		open(project, "demo");
		ClockView view = (ClockView) MainActivity.controller.pageViews.get(0).getChildAt(0);
		assertEquals(Color.RED, view.getCurrentTextColor());
		view.setText("");
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), view.getText().toString());
	}

	@Test
	public void videoWindowPlaysInTurnPausesOnTapMovesOnDragAndPausesWithTheScreen() throws Exception {
		File first = folder.newFile("a.mp4");
		File second = folder.newFile("b.mp4");
		for (File file : new File[] { first, second })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ProjectFiles project = new ProjectFiles();
		project.sod = (first.getPath() + "$" + second.getPath() + "$").getBytes(StandardCharsets.UTF_8);
		project.add(1, Constants.mode2, 0, 0, 1024, 600, 0, 0);
		int video = project.add(8, Constants.mode2, 100, 100, 320, 240, 0, 0);
		project.items.get(video)[18] = 0;
		project.items.get(video)[19] = project.sod.length;
		open(project, "demo");
		VideoPlayView player = MainActivity.controller.pageHolders.get(0).root;
		assertEquals(Arrays.asList(first.getPath(), second.getPath()), MainActivity.controller.pageHolders.get(0).items);
		assertNotNull(player.rootView.getParent());
		assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player.mediaPlayer).getDataSource());
		player.onCompletion(player.mediaPlayer);
		assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(player.mediaPlayer).getDataSource());
		tap(player.rootView, 20, 20);
		assertFalse(player.playing);
		tap(player.rootView, 20, 20);
		assertTrue(player.playing);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
		touch(player.rootView, MotionEvent.ACTION_DOWN, 20, 20);
		touch(player.rootView, MotionEvent.ACTION_MOVE, 220, 120);
		touch(player.rootView, MotionEvent.ACTION_UP, 220, 120);
		assertEquals(200, player.windowParams.x);
		assertEquals(100, player.windowParams.y);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
	}

	@Test
	public void cornersInTurnHideTheVideoWindowsAndTheReverseOrderExits() throws Exception {
		File clip = folder.newFile("a.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ProjectFiles project = new ProjectFiles();
		project.sod = (clip.getPath() + "$").getBytes(StandardCharsets.UTF_8);
		project.add(1, Constants.mode2, 0, 0, 1024, 600, 0, 0);
		int video = project.add(8, Constants.mode2, 300, 200, 320, 240, 0, 0);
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
		project.add(1, Constants.mode2, 0, 0, 1024, 600, 0, 0);
		open(project, "demo");
		View menu = activity.findViewById(R.id.id_menu);
		View page = MainActivity.controller.pageViews.get(0);
		assertEquals(View.GONE, menu.getVisibility());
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
		project.add(1, Constants.mode2, 0, 0, 1024, 600, 0, 0);
		project.add(7, Constants.mode2, 100, 100, 120, 40, 0, 0);
		open(project, "demo");
		ProgressLayout item = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(item.frontView, MotionEvent.ACTION_DOWN, 10, 10);
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown.contains("panel-net"));
		assertTrue(shown.contains("127.0.0.1"));
		assertNotEquals(0, ShadowToast.shownToastCount());
	}
}
