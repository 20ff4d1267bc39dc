/*
 * The folder on disk is renamed, then the name is swapped in place in the project list. The
 * current title follows the rename if it matched. The project file is written back and a new
 * adapter is set, so the row shows the new name.
 */
package com.dorrilin.projectlist;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dorrilin.activity.R;

import java.io.File;

/**
 * Renames the selected project's folder and its entry; an empty or existing name is refused.
 */
final class RenameConfirmListener implements DialogInterface.OnClickListener {
	final ProjectListDialog dialog;

	RenameConfirmListener(ProjectListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface renameDialog, int which) {
		String newName = dialog.renameEdit.getText().toString().trim();
		// Checked before anything changes, so a refused name leaves the disk and the list as they
		// were.
		if (newName.length() == 0 || ProjectListDialog.hasProject(dialog, newName)) {
			Toast.makeText(dialog.context, R.string.sRenameError, Toast.LENGTH_SHORT).show();
			return;
		}
		String base = dialog.projectData.projectName;
		new File(base + dialog.selectedName).renameTo(new File(base + newName));
		int position = dialog.projectData.files.indexOf(dialog.selectedName);
		dialog.projectData.files.set(position, newName);
		if (dialog.selectedName.equals(dialog.projectData.projectTitle)) {
			dialog.projectData.projectTitle = newName;
		}
		dialog.projectData.exportProject(base);
		// A new adapter over the same list is set rather than notifying the old one.
		dialog.adapter = new ProjectAdapter(dialog.context, dialog.projectData.files);
		dialog.listView.setAdapter(dialog.adapter);
	}
}
