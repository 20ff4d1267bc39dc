/*
 * Tests for status rules: how battery percent maps to icon levels, and a slider that sends its
 * shown value to a machine peer over TCP and takes its position from analog feedback. The analog
 * and lastValue helpers cover the two ends of that round trip. analog feeds feedback straight into
 * the controller, and lastValue reads the value the machine last received for a command.
 */
package com.dorrilin.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Message;
import android.view.MotionEvent;

import com.dorrilin.activity.MachinePeer;
import com.dorrilin.activity.MainActivity;
import com.dorrilin.activity.PanelBase;
import com.dorrilin.activity.ProjectFiles;
import com.dorrilin.process.Constants;

import org.junit.Test;

public class StatusRulesTest extends PanelBase {

	@Test
	public void batteryPercentMapsToSevenIconLevels() {
		// Boundary pairs: 100 is 6, then 81–99 is 5, 61–80 is 4, 41–60 is 3, 21–40 is 2, 11–20 is
		// 1, and 10 or less is 0.
		int[][] cases = { { 100, 6 }, { 99, 5 }, { 81, 5 }, { 80, 4 }, { 61, 4 }, { 60, 3 }, { 41, 3 },
				{ 40, 2 }, { 21, 2 }, { 20, 1 }, { 11, 1 }, { 10, 0 }, { 0, 0 } };
		for (int[] c : cases)
			assertEquals("percent " + c[0], c[1], StatusIcons.batteryIconLevel(c[0]));
	}

	static void analog(int commandId, int thousandths) {
		Message message = new Message();
		message.arg1 = commandId;
		// The analog flag goes in the top byte of arg2 with the value in thousandths below it, so
		// 12500 means 12.5.
		message.arg2 = (Constants.analogFlag << 24) | thousandths;
		MainActivity.controller.handleMessage(message);
	}

	@Test
	public void rangedSliderSendsItsShownValueAndFeedbackSetsItsPosition() throws Exception {
		MachinePeer machine = new MachinePeer();
		useTcp(machine.server.getLocalPort());
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		// Slider 41 gets 5000 and 20000 in fields 16 and 17, a 5..20 range in thousandths, and
		// 5000 in field 11; slider 42 spans 1..20.
		int slider = project.add(6, Constants.visibleFlag | Constants.feedbackFlag, 100, 100, 200, 40, 0, 41);
		project.items.get(slider)[16] = 5000;
		project.items.get(slider)[17] = 20000;
		project.items.get(slider)[11] = 5000;
		int wide = project.add(6, Constants.visibleFlag, 100, 200, 200, 40, 0, 42);
		project.items.get(wide)[16] = 1000;
		project.items.get(wide)[17] = 20000;
		open(project, "demo");
		// A first 10-byte frame arrives on opening, so the press is counted from 20 bytes.
		assertTrue(waitFor(() -> machine.received().length >= 10, 5000));
		ProgressLayout layout = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(0);
		touch(layout.frontView, MotionEvent.ACTION_DOWN, 200, 20);
		assertTrue(waitFor(() -> machine.received().length >= 20, 3000));
		touch(layout.frontView, MotionEvent.ACTION_UP, 200, 20);
		// The shown text and byte 16, the value byte of the second frame the machine got, are both
		// 12.
		assertEquals("12", layout.valueText.getText().toString());
		assertEquals(12, machine.received()[16]);
		// 12.5 is the middle of 5..20, so the slider is half filled; 19.5 and 5.5 below leave it
		// full and empty.
		analog(41, 12500);
		assertEquals(layout.maxValue / 2, layout.progress, 0.01f);
		// the filled half shows the back image's own left half, not the whole image squeezed
		Bitmap back = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		back.eraseColor(Color.BLUE);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 40; y++)
				back.setPixel(x, y, Color.RED);
		layout.frontView.bitmapBack = back;
		Bitmap shown = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		layout.frontView.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(75, 20));
		analog(41, 19500);
		assertEquals(layout.maxValue, layout.progress, 0.01f);
		analog(41, 5500);
		assertEquals(0f, layout.progress, 0.01f);
		// range 1..20 dragged to its end: 20, not past it
		ProgressLayout wideLayout = (ProgressLayout) MainActivity.controller.pageViews.get(0).getChildAt(1);
		// x 300 lies past the 200 px slider, yet the value sent and shown stops at 20.
		touch(wideLayout.frontView, MotionEvent.ACTION_DOWN, 300, 20);
		assertTrue(waitFor(() -> lastValue(machine.received(), 42) == 20, 3000));
		touch(wideLayout.frontView, MotionEvent.ACTION_UP, 300, 20);
		assertEquals("20", wideLayout.valueText.getText().toString());
	}

	/** v0 of the last frame the machine received for the command, or -1. */
	static int lastValue(byte[] received, int commandId) {
		// Walks whole 10-byte frames, reads bytes 4 and 5 as a little-endian command id and keeps
		// byte 6 of the last match as a signed byte.
		int value = -1;
		for (int i = 0; i + 10 <= received.length; i += 10)
			if ((received[i + 4] & 0xFF) + (received[i + 5] & 0xFF) * 256 == commandId)
				value = received[i + 6];
		return value;
	}
}
