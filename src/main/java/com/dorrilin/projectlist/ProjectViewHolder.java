/*
 * Holds the name TextView of one list row and stores itself as the row view's tag, which
 * ProjectAdapter.getView reads back when the row is reused.
 */
package com.dorrilin.projectlist;

import android.view.View;
import android.widget.TextView;

import com.dorrilin.activity.R;

final class ProjectViewHolder
{

    TextView nameView;
    final ProjectAdapter adapter;

    public ProjectViewHolder(ProjectAdapter projectAdapter, View view)
    {
        adapter = projectAdapter;

        nameView = (TextView)view.findViewById(R.id.project_name);
        view.setTag(this);
    }
}
