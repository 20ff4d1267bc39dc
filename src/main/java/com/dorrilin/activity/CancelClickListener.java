/*
 * Dialog button handler whose click cancels the dialog that raised it, which also runs any cancel
 * listener the dialog has.
 */
package com.dorrilin.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	CancelClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
