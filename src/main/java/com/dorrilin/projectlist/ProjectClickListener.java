/*
 * Click listener that ProjectAdapter attaches to each project name view; its onClick body is
 * empty.
 */
package com.dorrilin.projectlist;

import android.annotation.TargetApi;
import android.view.View;

final class ProjectClickListener implements android.view.View.OnClickListener
{
    final ProjectAdapter owner;

    ProjectClickListener(ProjectAdapter adapter)
    {
        owner = adapter;
    }

    @TargetApi(11)
	@Override
    public final void onClick(View v)
    {
    }
}
