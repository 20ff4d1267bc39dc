/*
 * Acts on a tapped swipe-menu item for one project row. Index 0 opens the rename prompt for that
 * project. Index 1 deletes the project's folder under projectName, removes it from the shared
 * list, tells the handler which project is now current, resets the adapter and exports the project
 * list again.
 */
package com.dorrilin.projectlist;

import android.os.Message;

final class MenuItemClickHandler
        implements OnMenuItemClickListener
{

    final ProjectListDialog dialog;

    MenuItemClickHandler(ProjectListDialog mDialog)
    {
        dialog = mDialog;
    }

	@Override
    public final boolean onMenuItemClick(int position, int index) {
        switch (index) {
            case 0: // 重命名
            	String name = (String) dialog.projectData.files.get(position); 
            	ProjectListDialog.showRenameDialog(dialog, name);
              break;
            case 1: // 删除
            	String item = (String) dialog.projectData.files.get(position);
            	// projectName is the storage folder ending in a slash, so a project named demo
            	// maps to that folder plus demo/.
            	String filePath = dialog.projectData.projectName + item + "/";	            	
        		ProjectListDialog.deleteDirectory(filePath);
                // The list entry is removed even when deleteDirectory returns false.
                dialog.projectData.files.remove(position);
                // With no projects left, the current title is cleared and message 1024 is sent
                // with no project attached.
                if (dialog.projectData.files.size() <= 0){
                	dialog.projectData.projectTitle = "";
                    Message message = new Message();
                    message.what = 1024;
                    dialog.handler.sendMessage(message);
                }else{
                	//如果删除当前项,则当前项切换到第一项
                	if(item.equals(dialog.projectData.projectTitle)){
	                    Message message = new Message();
	                    message.what = 0;
	                    message.arg1 = 255;
	                    message.obj = dialog.projectData.files.get(0);
	                    dialog.handler.sendMessage(message);
                	}
                }
    			// A fresh adapter is set over the same list, and the list view's setAdapter wraps
    			// it again.
    			ProjectAdapter adapter = new ProjectAdapter(dialog.context, dialog.projectData.files);
	    		dialog.listView.setAdapter(adapter);
		    	dialog.projectData.exportProject(dialog.projectData.projectName);
		    	break;
            default:
                break;
        }

        return false;
    }

}
