/*
 * Dialog that lists the projects in projectData.files inside a SwipeMenuListView. Rows swipe open
 * to rename or delete, and touching the OK text sends the highlighted project to the handler. The
 * helper classes receive the dialog itself and read its package fields (context, handler,
 * listView, selectedName, renameEdit), so those fields are the state they share. Static helpers
 * show the rename prompt, delete project folders and look up names.
 */
package com.dorrilin.projectlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrilin.activity.R;
import com.dorrilin.process.ProjectExporter;

import java.io.File;
import java.util.List;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public final class ProjectListDialog extends Dialog
{
	Context context;
    Handler handler;
    //同时也是选定的当前工程(当前工程的修改应走这里)	
	public ProjectExporter projectData; //导进来的工程定为工程,数据取自此。更改应影响到此
    SwipeMenuListView listView;
    String selectedName;
    ProjectAdapter adapter = null;
    EditText renameEdit = null;

    //构造函数
    public ProjectListDialog(Context mContext, Handler mHandler, ProjectExporter mProjectData) {
        super(mContext);

        this.context = mContext;
        this.handler = mHandler;
        this.projectData = mProjectData;
        Window window = getWindow();

        // It must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.layout_prj_dlg);

        TextView tvOk = (TextView)window.findViewById(R.id.tvOk);
        // touchListener is a field initializer, which Java runs before the constructor body, so it
        // is already set here.
        tvOk.setOnTouchListener(touchListener);
        
        listView = (SwipeMenuListView) window.findViewById(R.id.list);

        // The adapter shares projectData.files, the same list the menu handler edits.
        adapter = new ProjectAdapter(this.context, projectData.files);
        listView.setAdapter(adapter);
        SwipeMenuCreator menuCreator = new MenuCreatorImpl(this);
        // set creator
        listView.setMenuCreator(menuCreator);
        // set SwipeListener
        listView.setOnSwipeListener(new SwipeListenerImpl(this));
        // listen for menu item clicks
        listView.setOnMenuItemClickListener(new MenuItemClickHandler(this));
    }

    private View.OnTouchListener touchListener = new DialogTouchListener(this);//返回触摸事件处理对象

    // 显示重命名对话框
    static void showRenameDialog(ProjectListDialog dialog, String name) {
    	// selectedName and renameEdit are left on the dialog for the rename button listeners to
    	// read.
    	dialog.selectedName = name;
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);				        
        LayoutInflater lf2 = LayoutInflater.from(dialog.context);        		
		View renameView = lf2.inflate(R.layout.layout_rename, null);  
		dialog.renameEdit = (EditText) renameView.findViewById(R.id.etRename);
		dialog.renameEdit.setText(dialog.selectedName);
		dialog.renameEdit.selectAll();
		
        builder.setNeutralButton("确定", new RenameConfirmListener(dialog));//"确定"按钮绑定监听器
        builder.setNegativeButton("取消", new RenameCancelListener(dialog));
        builder.setView(renameView);
        Dialog alertDialog = builder.create();
        // The prompt has no title, and taps outside it do not close it.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    
    /**
     * Description: 删除文件夹
     * 
     * @param path
     *            文件夹完整绝对路径
     */
    public static boolean deleteDirectory(String path)
    {
        // Removes the files inside path, subfolders first, then the folder itself. Returns
        // whether the folder is gone.
        File path1 = new File(path);
        // A plain file or a missing path is left alone; the result is then true for a missing path
        // and false for a file.
        if (path1.isDirectory())
        {
            File afile[] = path1.listFiles();
            if (afile != null)
            {
                for (int i = 0; i < afile.length; i++)
                {
                    // Files are deleted directly and subfolders recursively, because File.delete
                    // removes only empty folders.
                    if (afile[i].exists() && afile[i].isFile())
                    {
                        afile[i].delete();
                    }
                    else if (afile[i].isDirectory())
                    {
                        deleteDirectory(afile[i].getPath());
                    }
                }
            }
            path1.delete();
        }
        return !path1.exists();
    }

    // 工程列表中是否有包含该名称的工程
    static boolean hasProject(ProjectListDialog dialog, String name) {
    	// Matches by substring, not equality: the name ab finds a project named abc.
    	for (String project : (List<String>) dialog.projectData.files) {
    		if (project.contains(name)) {
    			return true;
    		}
    	}
    	return false;
    }

}
