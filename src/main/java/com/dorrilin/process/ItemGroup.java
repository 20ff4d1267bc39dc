package com.dorrilin.process;

import com.dorrilin.statusbar.VideoPlayView;

import java.util.ArrayList;

/**
 * A video window with the list of files it plays.
 */
public final class ItemGroup
{
   final PageRenderer renderer;
   public ArrayList    items;
   public VideoPlayView root;

   ItemGroup(PageRenderer renderer)
   {
      this.renderer = renderer;
   }
}
