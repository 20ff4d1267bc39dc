/*
 * Construction reads DeviceConfig into the views. onClick, wired only to btnSave, writes them back
 * into the same config object first and into saved settings second. The handler therefore sees the
 * new values when message 10 arrives.
 */
package com.dorrilin.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorrilin.activity.R;
import com.dorrilin.process.Constants;
import com.dorrilin.process.DeviceConfig;

/**
 * Edits the machine address and the transport. Save stores both and posts message 10, which
 * dismisses the dialog and restarts the transport.
 */
public final class SettingsDialog extends Dialog implements View.OnClickListener {
	final Handler handler;
	final DeviceConfig config;
	final EditText ipEdit;
	final RadioButton udpButton;
	final RadioButton tcpButton;

	public SettingsDialog(Context context, Handler handler, DeviceConfig config) {
		super(context);
		this.handler = handler;
		this.config = config;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_settings);
		ipEdit = (EditText) findViewById(R.id.etMachineIp);
		udpButton = (RadioButton) findViewById(R.id.rbUdp);
		tcpButton = (RadioButton) findViewById(R.id.rbTcp);
		ipEdit.setText(config.machineIp);
		// Any value other than protoTcp shows UDP, so an unset or unknown transport starts as UDP.
		if (config.wifiAgr == Constants.protoTcp)
			tcpButton.setChecked(true);
		else
			udpButton.setChecked(true);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	// Four dot-separated numbers from 0 to 255.
	static boolean isAddress(String text) {
		return text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	@Override
	public void onClick(View view) {
		String ip = ipEdit.getText().toString().trim();
		// A bad address leaves the config untouched and the dialog open for another try.
		if (!isAddress(ip)) {
			Toast.makeText(getContext(), R.string.sIpError, Toast.LENGTH_SHORT).show();
			return;
		}
		config.machineIp = ip;
		config.wifiAgr = tcpButton.isChecked() ? Constants.protoTcp : Constants.protoUdp;
		DeviceConfig.saveString("MachineIp", ip);
		DeviceConfig.saveInt(config.wifiAgrKey, config.wifiAgr);
		Message message = new Message();
		message.what = 10;
		handler.sendMessage(message);
	}
}
