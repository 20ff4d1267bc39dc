/*
 * Cancel button of the rename dialog: it only dismisses, leaving folder, list and project file
 * untouched.
 */
package com.dorrilin.projectlist;

import android.content.DialogInterface;

final class RenameCancelListener implements DialogInterface.OnClickListener {
	final ProjectListDialog dialog;

	RenameCancelListener(ProjectListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface renameDialog, int which) {
		renameDialog.dismiss();
	}
}
