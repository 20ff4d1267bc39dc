package com.dorrilin.process;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * On pages, sub-views and the empty screen: every event goes to the handler as message 125, and
 * a finished tap goes to PageRenderer.handleTap.
 */
final class ButtonTouchListener implements View.OnTouchListener
{
   final PageRenderer renderer;
   private float      downX;
   private float      downY;
   private boolean    moved;

   ButtonTouchListener(PageRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      Message message = new Message();
      message.what = 125;
      // The empty screen carries tag 0; pages and sub-views carry their item index as id.
      message.arg1 = (view.getTag() instanceof Integer) ? (Integer) view.getTag() : view.getId();
      message.obj = MotionEvent.obtain(event);
      renderer.handler.sendMessage(message);
      switch (event.getAction())
      {
         case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            moved = false;
            break;
         case MotionEvent.ACTION_MOVE:
         case MotionEvent.ACTION_UP:
            if (Math.abs(event.getX() - downX) >= 8 || Math.abs(event.getY() - downY) >= 8)
               moved = true;
            if (event.getAction() == MotionEvent.ACTION_UP)
               PageRenderer.handleTap(renderer, moved, event);
            break;
      }
      return true;
   }
}
