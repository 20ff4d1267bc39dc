/*
 * Runs on the Timer thread, so it only copies the renderer's cached frame and posts it as message
 * 14, with the length in arg1; nothing is posted while running is false.
 */
package com.dorrilin.process;

import android.os.Message;

import java.util.TimerTask;

/**
 * Sends the held button's frame again on every period of the renderer's timer.
 */
final class SendTimerTask extends TimerTask
{
   final PageRenderer renderer;

   SendTimerTask(PageRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final void run()
   {
      if (renderer.running)
      {
         // A fresh copy per tick keeps later changes to cachedData out of an already queued
         // message.
         byte[] data = new byte[renderer.cachedLength];
         System.arraycopy(renderer.cachedData, 0, data, 0, renderer.cachedLength);
         Message message = new Message();
         message.what = 14;
         message.arg1 = renderer.cachedLength;
         message.obj = data;
         renderer.handler.sendMessage(message);
      }
   }
}
