package com.dorrilin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorrilin.process.Constants;
import com.dorrilin.statusbar.ButtonBackgroundLayout;
import com.dorrilin.statusbar.StatusIcons;

import org.junit.Test;

/**
 * Starts MainActivity with no project and with a project. With none, it runs full screen in
 * landscape, stores default preferences, places the battery icon at the saved BrX and BrY margins,
 * leaves Back unhandled and keeps the sliding menu open. With a project, the items become page
 * views, the menu hides and the unicast receiver starts; the iPad test checks that a little-endian
 * iPadindex.sov gives the same result.
 */
public class StartTest extends PanelBase {

	@Test
	public void startsFullScreenWithSettingsAndNoApplicationScreen() {
		SharedPreferences user = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Written before start so the icon is placed from these margins when it is built.
		user.edit().putInt("BrX", 120).putInt("BrY", 7).commit();
		start();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Nothing in this test sets these keys, so the values come from the app's own defaults.
		assertEquals(Constants.protoUdp, user.getInt("WifiAgr", 0));
		assertEquals("ZENTRIX", user.getString("DeviceName", ""));
		RelativeLayout.LayoutParams battery = (RelativeLayout.LayoutParams) StatusIcons.batteryIcon.getLayoutParams();
		assertEquals(120, battery.leftMargin);
		assertEquals(7, battery.topMargin);
		assertNotNull(MainActivity.statusIcons.wifiIcon.getParent());
		// Back is reported as unhandled, yet the activity does not finish.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		assertEquals(0, MainActivity.mapLayout.getTag());
		assertEquals(View.VISIBLE, activity.slidingMenu.getVisibility());
		assertFalse(activity.slidingMenu.menuClosed);
	}

	@Test
	public void opensTheCurrentProjectAndShowsPageZero() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		// The second item passes 0 as parent and command 5; the page built from them has one child
		// view.
		project.add(3, Constants.visibleFlag, 100, 100, 80, 40, 0, 5);
		open(project, "demo");
		assertEquals(2, MainActivity.config.itemCount);
		View page = MainActivity.mapLayout.getChildAt(0);
		assertTrue(page instanceof ButtonBackgroundLayout);
		assertEquals(1, ((ButtonBackgroundLayout) page).getChildCount());
		assertEquals(View.GONE, activity.slidingMenu.getVisibility());
		// The address comes from ProjectFiles' default ip bytes in the header.
		assertEquals("127.0.0.1", MainActivity.config.machineIp);
		assertTrue(waitFor(() -> activity.sender.unicastReceiver != null, 3000));
	}

	@Test
	public void readsTheByteSwappedIPadIndex() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		project.add(4, Constants.visibleFlag, 100, 100, 80, 40, 0, 5);
		project.add(4, Constants.visibleFlag, 200, 100, 80, 40, 0, 6);
		// Index 12 of the first item is set to 2; with it, both type-4 items end up as children of
		// page 0.
		project.items.get(0)[12] = 2;
		project.write(storagePath, "ipad", true);
		ProjectFiles.projectXml(storagePath, "ipad", "ipad");
		start();
		assertTrue(waitFor(() -> MainActivity.controller.ready, 5000));
		assertEquals(3, MainActivity.config.itemCount);
		assertEquals(2, MainActivity.controller.pageViews.get(0).getChildCount());
		// the loading screen shows the first item's image, 02.png, an 80 x 40 one
		assertEquals(80, MainActivity.controller.imageView.getDrawable().getIntrinsicWidth());
		// The first dialog shown while the project loads is a ProgressDialog.
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().get(0) instanceof android.app.ProgressDialog);
	}
}
