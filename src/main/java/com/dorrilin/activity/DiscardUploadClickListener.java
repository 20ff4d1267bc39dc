/*
 * Dialog button handler that closes the dialog and then deletes the folder named by the sender's
 * updateFolderName under the configured storage path, discarding its contents.
 */
package com.dorrilin.activity;

import android.content.DialogInterface;

final class DiscardUploadClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	DiscardUploadClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.sender.deleteFolder(MainActivity.config.storagePath
				+ activity.sender.updateFolderName);
	}
}
