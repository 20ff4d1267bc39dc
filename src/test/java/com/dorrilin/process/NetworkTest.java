package com.dorrilin.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;

import com.dorrilin.activity.MachinePeer;
import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.Designer;

/**
 * Runs the panel's network paths over real loopback sockets: discovery, a project upload through
 * stubs.Designer that is kept or thrown away, the TCP link's opening frame and heartbeat, prompts
 * on refused or lost links, TcpSender and UdpSender threads ending on closed outputs, and feedback
 * buttons following the machine. Blocking socket work goes through MachinePeer.background, so the
 * main looper keeps running under waitFor while the other side waits. A MachinePeer answers
 * through stubs.Machine and keeps all bytes it receives, so tests read frames by offset after the
 * 10-byte opening frame.
 */
public class NetworkTest extends PanelBase {
	static final InetAddress loopback = InetAddress.getLoopbackAddress();

	/**
	 * A page item plus one button with command 300 and the given extra state bits.
	 */
	static ProjectFiles buttonProject(int buttonState) {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		project.add(3, Constants.visibleFlag | buttonState, 100, 100, 80, 40, 0, 300);
		return project;
	}

	@Test
	public void discoveryIsAnsweredWithAddressAndScreenSize() throws Exception {
		start();
		String reply = MachinePeer.background(() -> {
			// The reply carries the panel's address and the 1024x600 size set by PanelBase's
			// qualifiers.
			try (DatagramSocket socket = new DatagramSocket(7014)) {
				return new String(Designer.exchange(socket, loopback, "Find Tp by Northwind".getBytes()));
			}
		}, 8000);
		assertEquals("127.0.0.1(Android 1024x600)", reply);
	}

	@Test
	public void uploadIsSavedAsANewProjectAndOpenedWithItsIndexSod() throws Exception {
		ProjectFiles project = buttonProject(0);
		byte[] stored = { -6, 1, 0, 2, 7, 0, 1, 0, 0, 0 };
		project.sod = stored;
		// The button's indexes 18 and 19 are set to 0 and to the sod length; tapping it later must
		// send exactly the stored bytes.
		project.items.get(1)[18] = 0;
		project.items.get(1)[19] = stored.length;
		// The upload is written to its own folder, not to the storage folder.
		File upload = project.write(folder.newFolder("pc"), "demo", false);
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		start();
		MachinePeer.background(() -> {
			Designer.send(loopback, upload);
			return null;
		}, 20000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		File updateFolder = new File(storagePath, "UpdateFolder");
		// Every uploaded file is in UpdateFolder before the prompt is answered.
		assertEquals(upload.list().length, updateFolder.list().length);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> MainActivity.controller.ready, 5000));
		String name = MainActivity.config.projectData.projectTitle;
		// The saved project's name is a number pattern of four, then four pairs of digits joined
		// by dashes.
		assertTrue(name.matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
		assertTrue(new File(storagePath, name + "/index.sov").exists());
		// The upload is moved out of UpdateFolder, so that folder is removed.
		assertFalse(updateFolder.exists());
		assertEquals(Arrays.asList(name), MainActivity.config.projectData.files);
		String xml = new String(Files.readAllBytes(new File(storagePath, "project.xml").toPath()));
		assertTrue(xml.contains("current=\"" + name + "\""));
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		tap(MainActivity.controller.pageViews.get(0).getChildAt(0), 10, 10);
		assertTrue(waitFor(() -> machine.received().length >= 20, 3000));
		// Bytes 10 to 19 follow the link's opening frame.
		assertArrayEquals(stored, Arrays.copyOfRange(machine.received(), 10, 20));
	}

	@Test
	public void backDeletesTheUpload() throws Exception {
		File upload = folder.newFolder("two");
		// A 5000-byte file next to a 1-byte one checks that a larger file arrives whole.
		Files.write(new File(upload, "a.txt").toPath(), new byte[5000]);
		Files.write(new File(upload, "b.txt").toPath(), "b".getBytes());
		start();
		MachinePeer.background(() -> {
			Designer.send(loopback, upload);
			return null;
		}, 20000);
		File updateFolder = new File(storagePath, "UpdateFolder");
		assertEquals(5000, new File(updateFolder, "a.txt").length());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(updateFolder.exists());
		// Declining deletes the upload and adds no project.
		assertEquals(0, MainActivity.config.projectData.files.size());
	}

	@Test
	public void tcpLinkSendsHeartbeatAndAcceptsItsEcho() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		open(buttonProject(0), "demo");
		assertTrue(waitFor(() -> "已连接".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(waitFor(() -> machine.received().length >= 10, 3000));
		assertArrayEquals(new byte[] { -6, -72, 0, 1, 97, -22, 0, 0, 0, 0 }, Arrays.copyOf(machine.received(), 10));
		// Advancing the looper's clock 31 seconds makes the sender send its heartbeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(activity.sender.heartbeatSent);
		assertTrue(waitFor(() -> machine.received().length >= 18, 3000));
		// The heartbeat starts at byte 10 with 0xAA; the peer's echo clears heartbeatSent.
		assertEquals((byte) 0xAA, machine.received()[10]);
		assertTrue(waitFor(() -> !activity.sender.heartbeatSent, 3000));
		assertEquals(0, ((HeartbeatTimeoutTask) activity.sender.heartbeatTimeoutTask).resetCount);
	}

	@Test
	public void refusedLinkPromptsAndOkReconnects() throws Exception {
		// Binding and then closing gives a port with no listener, so the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, loopback);
		closed.close();
		useTcp(closed.getLocalPort());
		open(buttonProject(0), "demo");
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK starts a new attempt: a new toast appears and, when it fails again, the prompt shows
		// again.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts && prompt.isShowing(), 8000));
	}

	@Test
	public void eachMachineChunkKeepsItsFramesAndALostLinkEndsTheReaderWithThePrompt() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		ProjectFiles project = buttonProject(Constants.feedbackFlag);
		project.add(3, Constants.visibleFlag | Constants.feedbackFlag, 200, 100, 80, 40, 0, 301);
		open(project, "demo");
		assertTrue(waitFor(() -> machine.received().length >= 10 && machine.socket != null, 5000));
		// A pause so the link is settled before the machine writes.
		waitFor(() -> false, 700);
		// two frames, each handed on by itself before the main looper runs
		machine.socket.getOutputStream().write(new byte[] { -6, -72, 1, 0, 44, 1, 1, 0, 0, 0 });
		// Thread.sleep, not waitFor, keeps the main looper still, so both chunks arrive before it
		// runs and each frame must still be applied.
		Thread.sleep(700);
		machine.socket.getOutputStream().write(new byte[] { -6, -72, 1, 0, 45, 1, 1, 0, 0, 0 });
		Thread.sleep(700);
		idle();
		assertTrue((MainActivity.controller.items[1].state & Constants.onFlag) != 0);
		assertTrue((MainActivity.controller.items[2].state & Constants.onFlag) != 0);
		// the machine ends its side: the reader stops and the not-linked prompt shows
		java.net.Socket first = machine.socket;
		// Shutting down output ends the panel's input stream, so its reader sees end of stream.
		first.shutdownOutput();
		assertTrue(waitFor(() -> activity.sender.socketReader.finished, 3000));
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK reconnects, and the peer's accept loop replaces its socket.
		assertTrue(waitFor(() -> machine.socket != first && !prompt.isShowing(), 5000));
		// the link is reset: the same
		machine.socket.setSoLinger(true, 0);
		machine.socket.close();
		assertTrue(waitFor(() -> activity.sender.socketReader.finished && prompt.isShowing(), 3000));
	}

	@Test
	public void sendersEndOnAClosedLink() throws Exception {
		File file = folder.newFile("closed");
		// A closed stream, so every write throws and the sender thread must end.
		java.io.FileOutputStream stream = new java.io.FileOutputStream(file);
		stream.close();
		Thread tcp = new com.dorrilin.net.TcpSender(stream, new byte[10], 10);
		DatagramSocket socket = new DatagramSocket(0, loopback);
		// A closed socket, so send throws for the UDP sender too.
		socket.close();
		Thread udp = new com.dorrilin.net.UdpSender(socket, new java.net.DatagramPacket(new byte[10], 10, loopback, 7012));
		tcp.start();
		udp.start();
		tcp.join(2000);
		udp.join(2000);
		assertFalse(tcp.isAlive());
		assertFalse(udp.isAlive());
	}

	@Test
	public void pressedFeedbackButtonSendsItsFrameAndFollowsTheMachine() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		open(buttonProject(Constants.feedbackFlag), "demo");
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		android.view.View button = MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(waitFor(() -> (MainActivity.controller.items[1].state & Constants.onFlag) != 0, 3000));
		// 44 + 1 * 256 = 300, the button's command id, at bytes 4 and 5 of the frame after the
		// opening frame.
		assertArrayEquals(new byte[] { -6, -72, 0, 1, 44, 1, 1, 0, 0, 0 }, Arrays.copyOfRange(machine.received(), 10, 20));
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		// On release the on bit clears again as the machine answers.
		assertTrue(waitFor(() -> (MainActivity.controller.items[1].state & Constants.onFlag) == 0, 3000));
	}
}
