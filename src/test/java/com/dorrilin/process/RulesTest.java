/*
 * Robolectric tests that drive the page controller, the sender's receiving side, the stored
 * settings, the address helpers and the project XML store. Most tests build a project in memory
 * with ProjectFiles and open it through the PanelBase helpers. They then push input straight into
 * the code under test with handleMessage, handleReceived or sendItemCommand. Finally they check
 * the static MainActivity.controller and MainActivity.config. The helpers state and on go through
 * that same controller, so they only work after a project has been opened.
 */
package com.dorrilin.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;
import com.dorrilin.statusbar.PageItem;
import com.dorrilin.store.XmlProjectStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Arrays;

import stubs.Designer;

public class RulesTest extends PanelBase {

	/** Page 0; page 1 (command 7); sub-view 2 (command 1); buttons 3 (command 1, on) and 4 (command 2) in one group ring. */
	void openGroupProject() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		project.add(1, 0, 0, 0, 1024, 600, 1, 7);
		project.add(32768, Constants.visibleFlag, 0, 0, 300, 300, 0, 1);
		// Each add returns the new item's index, so a is 3 and b is 4, the positions the tests
		// read from controller.items.
		int a = project.add(3, Constants.visibleFlag | Constants.onFlag, 10, 10, 50, 50, 0, 1);
		int b = project.add(3, Constants.visibleFlag, 100, 10, 50, 50, 0, 2);
		// Field 1 of each button holds 1 << 16 plus the other button's index, so the two point at
		// each other as a two-member ring; field 8 of the first is cleared.
		project.items.get(a)[1] = (1 << 16) | b;
		project.items.get(a)[8] = 0;
		project.items.get(b)[1] = (1 << 16) | a;
		open(project, "demo");
	}

	static void state(int commandId, int value) {
		// Builds the message the controller handles, with arg1 as the command id and arg2 as the
		// value, and handles it at once on the calling thread.
		Message message = new Message();
		message.arg1 = commandId;
		message.arg2 = value;
		MainActivity.controller.handleMessage(message);
	}

	static boolean on(int index) {
		// Reads the onFlag bit of the item's state; index is the position that ProjectFiles.add
		// returned.
		return (MainActivity.controller.items[index].state & Constants.onFlag) != 0;
	}

	@Test
	public void groupRingLinksAndVisibilityFollowStateChanges() throws Exception {
		openGroupProject();
		View subView = MainActivity.controller.pageViews.get(2);
		// Turning command 2 on sets button 4 and, through the ring, clears button 3.
		state(2, 1);
		assertTrue(on(4));
		assertFalse(on(3));
		// the member switched off carries a link: items sharing its command follow it
		assertEquals(View.INVISIBLE, subView.getVisibility());
		// Sending 0 to the ring member that is on does not clear it, so the two buttons do not
		// both end up off.
		state(2, 0);
		assertTrue(on(4));
		// Command 1 turns button 3 back on, which clears button 4 and shows the sub-view again
		// because it shares command 1.
		state(1, 1);
		assertTrue(on(3));
		assertFalse(on(4));
		assertEquals(View.VISIBLE, subView.getVisibility());
		// Command 7 belongs to page 1: value 0 leaves page 0 current and value 1 switches to page
		// 1.
		state(7, 0);
		assertEquals(0, MainActivity.controller.currentPage);
		state(7, 1);
		assertEquals(1, MainActivity.controller.currentPage);
	}

	@Test
	public void feedbackFramesAreParsedOnlyWhenWholeAndAddressedToThisPanel() throws Exception {
		openGroupProject();
		// All five must be dropped. Each differs from the accepted frame below in its leading
		// bytes, or is one byte short, or has a frame starting at offset 5 that the buffer end
		// cuts off.
		byte[][] ignored = {
				{ -6, (byte) 0xB7, 1, 0, 2, 0, 1, 0, 0, 0 },
				{ -6, -72, 2, 0, 2, 0, 1, 0, 0, 0 },
				{ -5, -72, 1, 0, 2, 0, 1, 0, 0, 0 },
				{ -6, -72, 1, 0, 2, 0, 1, 0, 0 },
				{ 0, 0, 0, 0, 0, -6, -72, 1, 0, 2 } };
		for (byte[] frame : ignored) {
			activity.sender.handleReceived(7022, frame, frame.length);
			idle();
			assertFalse(on(4));
		}
		// Bytes 4 and 5 hold command 2 in little-endian order and byte 6 holds the value 1, the
		// layout lastValue in StatusRulesTest reads, so this frame turns button 4 on.
		byte[] frame = { -6, (byte) 0xB9, 1, 0, 2, 0, 1, 0, 0, 0 };
		activity.sender.handleReceived(7022, frame, frame.length);
		idle();
		assertTrue(on(4));
	}

	/**
	 * Wraps the payload in an upload packet (cmd, a zero byte, payload length and dataSize as
	 * little-endian 32-bit ints, then the payload). It hands the packet to the sender as if it
	 * came from the loopback address on port 7015.
	 */
	static void upload(UpdateProcess sender, int cmd, String payload, int dataSize) throws Exception {
		byte[] data = Designer.packet(cmd, payload.getBytes("UTF-8"), dataSize);
		DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7015);
		sender.handleReceived(7015, packet, data.length);
		idle();
	}

	@Test
	public void uploadCountsOnlyWholeFilesKeepsThemInsideAndPromptsWhenAllArrived() throws Exception {
		start();
		UpdateProcess sender = activity.sender;
		File updateFolder = new File(storagePath, "UpdateFolder");
		// Command 1 announces two files. Each file is then 2 (name and size), 3 (a chunk whose
		// dataSize is its offset) and 4 (end of file), and 5 closes the upload; here b.txt gets
		// only 2 of its 5 bytes.
		upload(sender, 1, "", 2);
		upload(sender, 2, "../../evil.txt", 3);
		upload(sender, 3, "abc", 0);
		upload(sender, 4, "", 0);
		upload(sender, 2, "b.txt", 5);
		upload(sender, 3, "ab", 0);
		upload(sender, 4, "", 0);
		upload(sender, 5, "", 0);
		// The directory part of the name is dropped, so evil.txt lands in UpdateFolder and nothing
		// is written two levels up.
		assertTrue(new File(updateFolder, "evil.txt").exists());
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
		// Only one of the two announced files arrived whole, so the progress dialog is still the
		// latest dialog and no prompt has replaced it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
		// a file that cannot be opened takes no chunks, not even into the one left incomplete
		upload(sender, 2, "c.txt", 5);
		upload(sender, 3, "ab", 0);
		// With a directory named sub already present, the name cannot be opened as a file, so the
		// following chunk xyz is not appended to c.txt, which keeps its two bytes.
		new File(updateFolder, "sub").mkdir();
		upload(sender, 2, "sub", 3);
		upload(sender, 3, "xyz", 0);
		assertEquals("ab", new String(java.nio.file.Files.readAllBytes(new File(updateFolder, "c.txt").toPath())));
		// b.txt now arrives with all 5 bytes, making two whole files, so the closing command 5
		// replaces the progress dialog with a visible prompt.
		upload(sender, 2, "b.txt", 5);
		upload(sender, 3, "abcde", 0);
		upload(sender, 4, "", 0);
		upload(sender, 5, "", 0);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void repeatTimerStartsOnceStopsAndSkipsOneShotButtons() throws Exception {
		openGroupProject();
		PageRenderer renderer = MainActivity.controller;
		// A bare item outside the opened project: command 9, the repeat flag, no group link (-1)
		// and a 1000 ms interval.
		PageItem item = new PageItem();
		item.commandId = 9;
		item.state = Constants.repeatFlag;
		item.nextInGroup = -1;
		item.interval = 1000;
		item.dataRange = new int[] { -1, 0 };
		// Value 1 on a repeat item starts the renderer's timer and sets running.
		PageRenderer.sendItemCommand(renderer, item, item.dataRange, (byte) 1);
		java.util.Timer timer = renderer.timer;
		assertNotNull(timer);
		assertTrue(renderer.running);
		// A second press while running keeps the same timer rather than starting another.
		// cachedData then holds command 9 in bytes 4 and 5 and value 1 in byte 6.
		PageRenderer.sendItemCommand(renderer, item, item.dataRange, (byte) 1);
		assertEquals(timer, renderer.timer);
		assertArrayEquals(new byte[] { -6, -72, 0, 1, 9, 0, 1, 0, 0, 0 }, Arrays.copyOf(renderer.cachedData, 10));
		// Value 0 cancels the timer and clears running.
		PageRenderer.sendItemCommand(renderer, item, item.dataRange, (byte) 0);
		assertNull(renderer.timer);
		assertFalse(renderer.running);
		// With the single-shot option the same press starts no timer.
		item.options = Constants.singleShotOption;
		PageRenderer.sendItemCommand(renderer, item, item.dataRange, (byte) 1);
		assertNull(renderer.timer);
	}

	@Test
	public void storedSettingsGetDefaultsAndBadValuesAreReset() {
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Seeds the preferences with an unknown protocol, an unknown device type, an out-of-range
		// address, a negative width and a zero image tag, all before start reads them.
		user.edit().putInt("WifiAgr", 5).putInt("DeviceType", 0x12).putInt("DeviceAddr", 200)
				.putInt("BrW", -3).putInt("BrImgTag", 0).commit();
		start();
		DeviceConfig config = MainActivity.config;
		// Bad values fall back to defaults, and the protocol and address are also written back to
		// the preferences. The zero BrImgTag is kept, and keys never stored (wifiImgTag, wifiX,
		// the UDP port) get their defaults.
		assertEquals(Constants.protoUdp, config.wifiAgr);
		assertEquals(Constants.protoUdp, user.getInt("WifiAgr", 0));
		assertEquals(Constants.cmdSetA, config.deviceType);
		assertEquals(1, config.deviceAddr);
		assertEquals(1, user.getInt("DeviceAddr", 0));
		assertEquals(7012, config.udpPort);
		assertEquals(38, config.brWidth);
		assertEquals(0, config.brImgTag);
		assertEquals(1, config.wifiImgTag);
		assertEquals(38, config.wifiX);
	}

	@Test
	public void addressesConvertBothWays() {
		assertEquals((5 << 24) | 10, DeviceConfig.ipToInt("10.0.0.5"));
		assertEquals("192.168.1.20", DeviceConfig.intToIp(DeviceConfig.ipToInt("192.168.1.20")));
		// The byte helpers use big-endian order instead: 0xC0A80102 becomes C0 A8 01 02 and back.
		assertArrayEquals(new byte[] { (byte) 0xC0, (byte) 0xA8, 1, 2 }, DeviceConfig.intToBytes(0xC0A80102));
		assertEquals(0xC0A80102, DeviceConfig.bytesToInt(new byte[] { (byte) 0xC0, (byte) 0xA8, 1, 2 }));
		// byteToHex gives two upper-case digits and pads with a leading zero.
		assertEquals("B8", DeviceConfig.byteToHex((byte) 0xB8));
		assertEquals("0F", DeviceConfig.byteToHex((byte) 0x0F));
	}

	@Test
	public void projectXmlIsWrittenAndReadBack() throws Exception {
		ProjectExporter exporter = new ProjectExporter();
		// Writes two names to project.xml in the folder, one containing a space and set as
		// current; both come back in order.
		exporter.files.addAll(Arrays.asList("p1", "p 2"));
		exporter.projectTitle = "p 2";
		exporter.exportProject(folder.getRoot().getPath());
		XmlProjectStore store = new XmlProjectStore();
		store.parse(new FileInputStream(new File(folder.getRoot(), "project.xml")));
		assertEquals(Arrays.asList("p1", "p 2"), store.getProjectNames());
		assertEquals("p 2", store.getCurrentProject());
		// A document with no current project yields null, and a truncated one fails with
		// IOException.
		store.parse(new ByteArrayInputStream("<projects><project name=\"a\"/></projects>".getBytes()));
		assertNull(store.getCurrentProject());
		assertThrows(java.io.IOException.class,
				() -> store.parse(new ByteArrayInputStream("<projects><project".getBytes())));
	}
}
