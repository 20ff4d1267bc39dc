/*
 * Dialog button handler that keeps the sender's update folder. It copies the folder into a new
 * folder named after the current minute, deletes the source, records the new name in the project's
 * file list and makes it the project title. It then exports the project and posts a message
 * carrying the name to the main handler.
 */
package com.dorrilin.activity;

import android.content.DialogInterface;
import android.os.Message;

import java.sql.Date;
import java.text.SimpleDateFormat;

final class SaveUploadClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	SaveUploadClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Minute precision means two saves in the same minute share one destination name, and the
		// contains check below then keeps that name from being listed twice.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		Date nowDate = new Date(System.currentTimeMillis());
		String dateString = format.format(nowDate);
		String destPath = MainActivity.config.storagePath + dateString + "/";
		activity.sender.copyFiles(MainActivity.config.storagePath
				+ activity.sender.updateFolderName, destPath);
		// The delete must follow the copy, which reads from this folder.
		activity.sender.deleteFolder(MainActivity.config.storagePath
				+ activity.sender.updateFolderName);
		if (!MainActivity.config.projectData.files.contains(dateString))
			MainActivity.config.projectData.files.add(dateString);
		// The saved folder becomes the project title, which the status bar views join into their
		// image paths as storagePath + projectTitle.
		MainActivity.config.projectData.projectTitle = dateString;
		MainActivity.config.projectData.exportProject(MainActivity.config.storagePath);
		Message message = new Message();
		message.what = 0;
		message.obj = dateString;
		MainActivity.mainHandler.sendMessage(message);
	}
}
