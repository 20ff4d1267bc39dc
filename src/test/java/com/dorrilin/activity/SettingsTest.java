package com.dorrilin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorrilin.process.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Opens a one-page project and its settings dialog, then checks that saving refuses an address
 * with an octet over 255 and keeps the dialog open, while a valid address with TCP selected is
 * stored in preferences, written into the project's index.sov and followed by a connection
 * attempt.
 */
public class SettingsTest extends PanelBase {

	@Test
	public void saveStoresAddressAndTransportAndRefusesAMalformedAddress() throws Exception {
		ProjectFiles project = new ProjectFiles();
		project.add(1, Constants.visibleFlag, 0, 0, 1024, 600, 0, 0);
		open(project, "demo");
		tap(MainActivity.controller.pageViews.get(0), 500, 300);
		tap(activity.findViewById(R.id.setting), 10, 10);
		EditText address = (EditText) activity.settingDialog.findViewById(R.id.etMachineIp);
		assertEquals("127.0.0.1", address.getText().toString());
		// 256 is out of range for an octet, so saving must show the error toast and leave the
		// dialog open.
		address.setText("127.0.0.256");
		activity.settingDialog.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("地址格式错误", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.settingDialog.isShowing());
		address.setText("127.0.0.2");
		((RadioButton) activity.settingDialog.findViewById(R.id.rbTcp)).setChecked(true);
		activity.settingDialog.findViewById(R.id.btnSave).performClick();
		idle();
		// A successful save dismisses the dialog and also clears the field.
		assertNull(activity.settingDialog);
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("127.0.0.2", user.getString("MachineIp", ""));
		assertEquals(Constants.protoTcp, user.getInt("WifiAgr", 0));
		byte[] sov = Files.readAllBytes(new File(storagePath, "demo/index.sov").toPath());
		// Bytes 76 to 79 are where ProjectFiles put the address, so the save rewrote the project
		// file itself.
		assertArrayEquals(new byte[] { 127, 0, 0, 2 }, Arrays.copyOfRange(sov, 76, 80));
		// The new settings start a connection, seen through the latest toast.
		assertTrue(waitFor(() -> "正在连接…".equals(ShadowToast.getTextOfLatestToast()), 3000));
	}
}
