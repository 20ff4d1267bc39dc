/*
 * Acts as a dialog button handler; the held activity is used only to reach its sender once the
 * button is clicked.
 */
package com.dorrilin.activity;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then calls the sender's connectTcp.
 */
final class ReconnectClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	ReconnectClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.sender.connectTcp();
	}
}
