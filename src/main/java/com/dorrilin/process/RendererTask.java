/*
 * Runs the renderer's loadPages on whichever thread executes this runnable.
 */
package com.dorrilin.process;

final class RendererTask implements Runnable
{
   final PageRenderer renderer;

   RendererTask(PageRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      renderer.loadPages();
   }
}
