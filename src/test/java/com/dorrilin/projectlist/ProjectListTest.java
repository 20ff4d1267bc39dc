/*
 * Robolectric tests for the project list dialog opened from the side menu: picking, renaming and
 * deleting projects stored on disk. Each test writes two projects and a project.xml under
 * storagePath, starts the app on p1, then drives the dialog with simulated taps and swipes. The
 * checks cover the open project, the folders on disk and project.xml. p12 has one item more than
 * p1, so MainActivity.config.itemCount == 2 shows that p12 is open.
 */
package com.dorrilin.projectlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;
import com.dorrilin.activity.R;
import com.dorrilin.process.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class ProjectListTest extends PanelBase {

	/** Two projects, p1 current, p12 (whose name holds p1) with one item more; the app started on p1. */
	void startWithTwoProjects() throws Exception {
		// p12 holds a page plus a button, two items against p1's one.
		ProjectFiles second = new ProjectFiles();
		second.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		second.add(3, Constants.visibleFlag, 10, 10, 50, 50, 0, 4);
		second.write(storagePath, "p12", false);
		ProjectFiles first = new ProjectFiles();
		first.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		first.write(storagePath, "p1", false);
		// Both projects are listed and p1 is current, so start opens p1.
		ProjectFiles.projectXml(storagePath, "p1", "p1", "p12");
		start();
		assertTrue(waitFor(() -> MainActivity.controller.ready, 5000));
	}

	/** Opens the side menu with a tap on the page, then the list with its Project button. */
	ProjectListDialog openList() {
		// A tap in the middle of the page shows the side menu; its Project button then opens the
		// list dialog.
		tap(MainActivity.controller.pageViews.get(0), 500, 300);
		View menu = activity.findViewById(R.id.id_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(menu.findViewById(R.id.project), 10, 10);
		ProjectListDialog dialog = (ProjectListDialog) ShadowDialog.getLatestDialog();
		// Waits up to 2 s for one row per project before returning the dialog.
		waitFor(() -> dialog.listView.getChildCount() == dialog.projectData.files.size(), 2000);
		return dialog;
	}

	/** Swipes row position to the left until its menu is open, then taps menu item index. */
	static void swipeAndPick(ProjectListDialog dialog, int position, int index) {
		// Drags at the row's vertical centre from x 380 to 120 in 40 px steps, 260 px to the left,
		// which must leave the row's menu open. In the tests below menu item 0 renames and item 1
		// deletes.
		SwipeLayout row = (SwipeLayout) dialog.listView.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(dialog.listView, MotionEvent.ACTION_DOWN, 380, y);
		for (int x = 360; x >= 120; x -= 40)
			touch(dialog.listView, MotionEvent.ACTION_MOVE, x, y);
		touch(dialog.listView, MotionEvent.ACTION_UP, 120, y);
		assertTrue(row.isOpen());
		((android.view.ViewGroup) row.getMenuView()).getChildAt(index).performClick();
		idle();
	}

	static String projectXml(File storagePath) throws Exception {
		return new String(Files.readAllBytes(new File(storagePath, "project.xml").toPath()));
	}

	@Test
	public void pickedProjectOpensAndStaysCurrent() throws Exception {
		startWithTwoProjects();
		ProjectListDialog dialog = openList();
		// Row 1 is p12; tapping it selects it and OK opens it.
		View row = dialog.listView.getChildAt(1);
		tap(dialog.listView, 100, row.getTop() + row.getHeight() / 2f);
		tap(dialog.findViewById(R.id.tvOk), 10, 10);
		assertTrue(waitFor(() -> MainActivity.controller.ready && MainActivity.config.itemCount == 2, 5000));
		assertFalse(dialog.isShowing());
		assertEquals("p12", MainActivity.config.projectData.projectTitle);
		assertTrue(projectXml(storagePath).contains("current=\"p12\""));
	}

	@Test
	public void renameRefusesEmptyAndExistingNames() throws Exception {
		startWithTwoProjects();
		ProjectListDialog dialog = openList();
		// The empty name and the existing p12 are each refused with a toast, giving two toasts.
		// main is accepted and renames p1 on disk, in the file list and in project.xml.
		for (String name : new String[] { "", "p12", "main" }) {
			swipeAndPick(dialog, 0, 0);
			AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
			dialog.renameEdit.setText(name);
			rename.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
			// Waits for the list to show its two rows again before the next attempt.
			waitFor(() -> dialog.listView.getChildCount() == 2, 2000);
		}
		assertEquals("名称为空或已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("main", "p12"), MainActivity.config.projectData.files);
		assertEquals("main", MainActivity.config.projectData.projectTitle);
		assertTrue(new File(storagePath, "main/index.sov").exists());
		assertFalse(new File(storagePath, "p1").exists());
		assertTrue(projectXml(storagePath).contains("current=\"main\""));
	}

	@Test
	public void deletingTheCurrentOpensTheNextAndDeletingAllShowsNoApplication() throws Exception {
		startWithTwoProjects();
		// Deleting p1, the current project, removes its folder and opens the remaining p12.
		swipeAndPick(openList(), 0, 1);
		assertTrue(waitFor(() -> MainActivity.controller.ready && MainActivity.config.itemCount == 2, 5000));
		assertFalse(new File(storagePath, "p1").exists());
		assertEquals("p12", MainActivity.config.projectData.projectTitle);
		ProjectListDialog dialog = openList();
		// Deleting the last project closes the dialog, leaves the controller not ready with the
		// side menu shown, and removes every project entry from project.xml.
		swipeAndPick(dialog, 0, 1);
		assertFalse(new File(storagePath, "p12").exists());
		assertFalse(dialog.isShowing());
		assertFalse(MainActivity.controller.ready);
		assertEquals(0, MainActivity.mapLayout.getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_menu).getVisibility());
		assertFalse(projectXml(storagePath).contains("<project "));
	}
}
