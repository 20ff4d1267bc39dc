package com.dorrilin.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dorrilin.activity.MachinePeer;
import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;
import com.dorrilin.statusbar.KeyButtonView;
import com.dorrilin.statusbar.ProgressLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Presses buttons and a slider on a project linked over TCP to a MachinePeer, then counts the
 * frames the peer got by command id. countFrames reads the peer's bytes in 10-byte steps and takes
 * bytes 4 and 5 of each as a little-endian id. The tests cover a self-locking button, a button
 * that repeats while held, slider frames spaced by Constants.commandInterval, and UDP frames from
 * a machine socket that switch the page, move a slider and set a label's text.
 */
public class ControlsTest extends PanelBase {

	/** How many of the 10-byte frames the machine received carry the command id. */
	static int countFrames(byte[] received, int commandId) {
		int count = 0;
		// Only whole frames are read; a trailing partial frame is ignored. Example: bytes 44 and 1
		// at offsets 4 and 5 give 44 + 1 * 256 = 300.
		for (int i = 0; i + 10 <= received.length; i += 10) {
			if ((received[i + 4] & 0xFF) + (received[i + 5] & 0xFF) * 256 == commandId)
				count++;
		}
		return count;
	}

	@Test
	public void buttonsSendByTheirKindAndRepeatWhileHeld() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		project.add(3, Constants.visibleFlag | Constants.selfLockFlag, 100, 100, 80, 40, 0, 21);
		int repeat = project.add(3, Constants.visibleFlag | Constants.repeatFlag, 200, 100, 80, 40, 0, 22);
		project.items.get(repeat)[15] = 50;
		open(project, "demo");
		// The first 10 bytes arrive once the link is up, so the presses below are not lost before
		// it exists.
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		View selfLock = MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(selfLock, MotionEvent.ACTION_DOWN, 5, 5);
		touch(selfLock, MotionEvent.ACTION_UP, 5, 5);
		// items[0] is the page, so items[1] is the self-locking button: one press turns it on.
		assertEquals(Constants.onFlag, MainActivity.controller.items[1].state & Constants.onFlag);
		touch(selfLock, MotionEvent.ACTION_DOWN, 5, 5);
		// The next press turns it off again, on the down event alone.
		assertEquals(0, MainActivity.controller.items[1].state & Constants.onFlag);
		// One frame with id 21 for each of the two changes.
		assertTrue(waitFor(() -> countFrames(machine.received(), 21) == 2, 3000));
		View held = MainActivity.controller.pageViews.get(0).getChildAt(1);
		touch(held, MotionEvent.ACTION_DOWN, 5, 5);
		// While the button stays down, frames with id 22 keep coming.
		assertTrue(waitFor(() -> countFrames(machine.received(), 22) >= 4, 3000));
		touch(held, MotionEvent.ACTION_UP, 5, 5);
		// The first wait lets frames already in flight arrive; the count must then stay the same
		// over the next 300 ms, showing the repeat ended on release.
		waitFor(() -> false, 300);
		int sent = countFrames(machine.received(), 22);
		waitFor(() -> false, 300);
		assertEquals(sent, countFrames(machine.received(), 22));
	}

	@Test
	public void sliderDragSendsValuesNoCloserThanTheInterval() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		project.add(6, Constants.visibleFlag, 100, 100, 200, 40, 0, 31);
		open(project, "demo");
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		ProgressLayout slider = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(slider.frontView, MotionEvent.ACTION_DOWN, 150, 20);
		long start = System.currentTimeMillis();
		// The thumb is held for about 550 ms; the real time is measured to bound the count below.
		waitFor(() -> false, 550);
		touch(slider.frontView, MotionEvent.ACTION_UP, 150, 20);
		long held = System.currentTimeMillis() - start;
		waitFor(() -> false, 200);
		byte[] received = machine.received();
		int frames = countFrames(received, 31);
		assertTrue(frames >= 2);
		// At most one frame per commandInterval of holding, plus the first.
		assertTrue(frames <= held / Constants.commandInterval + 1);
		// x 150 on a slider from x 100, 200 wide: a quarter of the range
		assertEquals(250, (received[16] & 0xFF) + (received[17] & 0xFF) * 256);
		assertEquals(Constants.analogFlag, received[19]);
		// the slider's polling thread ends when the pages are built anew
		Thread poller = slider.poller;
		MainActivity.controller.loadPages();
		assertTrue(waitFor(() -> !poller.isAlive(), 2000));
	}

	@Test
	public void udpFeedbackSwitchesPagesMovesSlidersAndSetsLabels() throws Exception {
		// The panel's UDP port is set before start, so the test knows where to send.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putInt("UdpPort", 17012).commit();
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		// This second page-sized item has state 0, parent 1 and command 7; a frame carrying 7 is
		// followed by currentPage becoming 1.
		project.add(1, 0, 0, 0, 1024, 600, 1, 7);
		project.add(6, Constants.visibleFlag | Constants.feedbackFlag, 100, 100, 200, 40, 0, 8);
		project.add(4, Constants.visibleFlag, 100, 200, 200, 40, 0, 9);
		open(project, "demo");
		assertTrue(waitFor(() -> activity.sender.unicastReceiver != null, 3000));
		// The test plays the machine from loopback port 7012.
		try (DatagramSocket machine = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 7012))) {
			InetSocketAddress panel = new InetSocketAddress(InetAddress.getLoopbackAddress(), 17012);
			// Bytes 4 and 5 of each frame carry the target command id (7, 8, 9) as countFrames
			// reads them; the third frame has 12 text bytes after its 10 header bytes, and its
			// byte 6 is 12.
			byte[][] frames = {
					{ -6, -72, 1, 0, 7, 0, 1, 0, 0, 0 },
					{ -6, -72, 1, 0, 8, 0, (byte) 0xF4, 1, 0, 0x10 },
					{ -6, -72, 1, 0, 9, 0, 12, 0, 0, 0x20, 'M', 'M', 'M', 'M', 'M', 'M', 'M', 'M', 'M', 'M', 'M', 'M' } };
			for (byte[] frame : frames) {
				machine.send(new DatagramPacket(frame, frame.length, panel));
			}
			assertTrue(waitFor(() -> MainActivity.controller.currentPage == 1, 3000));
			ProgressLayout slider = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(0);
			// The slider item carries feedbackFlag, so the machine's value moves it to half its
			// range.
			assertTrue(waitFor(() -> slider.progress == slider.maxValue / 2, 3000));
			KeyButtonView label = (KeyButtonView) MainActivity.controller.pageViews.get(0).getChildAt(1);
			// The field is read by reflection, made readable with setAccessible.
			Field text = KeyButtonView.class.getDeclaredField("text");
			text.setAccessible(true);
			assertTrue(waitFor(() -> {
				try {
					return "MMMMMMMMMMMM".equals(text.get(label));
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}, 3000));
			// wider than the label at the drawn size: cut, drawn in black from the left edge
			Bitmap drawn = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
			label.draw(new Canvas(drawn));
			boolean black = false;
			// Only the first 8 columns are checked, so the text must start at the left edge.
			for (int x = 0; x < 8; x++)
				for (int y = 0; y < 40; y++)
					black |= drawn.getPixel(x, y) == Color.BLACK;
			assertTrue(black);
		}
	}
}
