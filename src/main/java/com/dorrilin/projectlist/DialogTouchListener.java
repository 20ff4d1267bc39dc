/*
 * Touch handler for the dialog's OK text: if any project exists, it sends the list's highlighted
 * entry to the dialog's handler as message what 0, arg1 255.
 */
package com.dorrilin.projectlist;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

final class DialogTouchListener
        implements android.view.View.OnTouchListener
{

    final ProjectListDialog dialog;

    DialogTouchListener(ProjectListDialog mDialog)
    {

        dialog = mDialog;

    }
    //把选中的工程发送给 handler
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
    	// Runs for every touch event, down, move and up alike, so one tap can send several
    	// messages; returning false leaves the event to the view.
    	if(dialog.projectData.files.size() != 0){
          Message message = new Message();
          message.what = 0;
          message.arg1 = 255;
          message.obj = dialog.projectData.files.get(dialog.listView.selectedPosition);
          dialog.handler.sendMessage(message);
    	}
        return false;

    }
}
