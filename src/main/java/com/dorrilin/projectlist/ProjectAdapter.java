/*
 * List adapter that shows each project name string in a swipeable row. It stores the caller's list
 * itself, so removals made through projectData.files show up once the adapter is set again.
 */
package com.dorrilin.projectlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrilin.activity.R;

import java.util.List;

final class ProjectAdapter extends SwipeBaseAdapter
{
    private Context context;
    private List projects;

    public ProjectAdapter(Context context, List projectDataList)
    {
        this.context = context;
        projects = projectDataList;
    }

    @Override
    public final boolean isSwipeEnabled()
    {
        return true;
    }

    /**
     * 获取列表内容大小
     */
    @Override
    public final int getCount()
    {
        return projects.size();
    }

    /**
     * 获取当前项
     */
    @Override
    public final Object getItem(int position)
    {
        return getProject(position);
    }

    /**
     * 获取当前项定位
     */
    @Override
    public final long getItemId(int position)
    {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    /**
     * 获取列表项显示内容
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_prj_list, null);
            // The holder stores itself as the view's tag, which the next line reads back; recycled
            // views skip inflation and reuse their holder.
            new ProjectViewHolder(this, convertView);
        }

        ProjectViewHolder holder = (ProjectViewHolder)convertView.getTag();
        String project = getProject(position);

        //项目名称
        holder.nameView.setText(project);
        //处理点击事件
        holder.nameView.setOnClickListener(new ProjectClickListener(this));
        return convertView;
    }

    /**
     * 获取文件项
     */
    private String getProject(int position)
    {
        return (String) projects.get(position);
    }

}
