/*
 * Builds the two swipe actions shown on each project row: a grey rename item and a red delete
 * item, each 100 wide with black titles of size 12.
 */
package com.dorrilin.projectlist;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

final class MenuCreatorImpl implements SwipeMenuCreator
{
    final ProjectListDialog dialog;

    MenuCreatorImpl(ProjectListDialog mDialog)
    {
        dialog = mDialog;
    }

    @Override
    public final void createMenu(SwipeMenu menu)
    {
        SwipeMenuItem item1 = new SwipeMenuItem(dialog.context);
        item1.background = new ColorDrawable(Color.rgb(0xC9, 0xC9,
                0xCE));
        item1.width = 100;
        item1.title = "重命名";
        item1.titleSize = 12;
        item1.titleColor = Color.BLACK;
        // MenuItemClickHandler treats index 0 as rename and 1 as delete, so this order must match
        // its switch.
        menu.addMenuItem(item1);
        SwipeMenuItem item2 = new SwipeMenuItem(dialog.context);
        item2.background = new ColorDrawable(Color.rgb(0xF9, 0x00,
                0x00));
        item2.width = 100;
        item2.title = "删除";
        item2.titleSize = 12;
        item2.titleColor = Color.BLACK;
        menu.addMenuItem(item2);
    }
}
