/*
 * Each touch on a key button becomes a state byte chosen by the button's kind. That byte goes to
 * PageRenderer.sendItemCommand with the item's dataRange. For kinds without feedback, a message 7
 * carrying commandId and the state is handed straight to the renderer, so the view changes without
 * waiting for the device.
 */
package com.dorrilin.process;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.dorrilin.statusbar.ButtonState;
import com.dorrilin.statusbar.KeyButtonView;
import com.dorrilin.statusbar.PageItem;

/**
 * On type 3 buttons: sends the button's command by its kind. Kinds without feedback show the
 * sent state at once, through the path that feedback takes.
 */
final class ItemTouchListener implements View.OnTouchListener
{
   final PageRenderer renderer;

   ItemTouchListener(PageRenderer renderer)
   {
      this.renderer = renderer;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event)
   {
      KeyButtonView button = (KeyButtonView) view;
      PageItem item = button.data;
      ButtonState kind = button.buttonType;
      int action = event.getAction();
      // -1 means nothing is sent: moves are ignored, and so are releases on latching and
      // feedback-group buttons.
      int state = -1;
      switch (kind)
      {
         case BTN_DEFAULT:
         case BTN_FEEDBACK:
         case BTN_DEFAULT_GROUP:
            if (action == MotionEvent.ACTION_DOWN)
               state = 1;
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
               state = 0;
            break;
         case BTN_SELF_LOCK:
         case BTN_FEEDBACK_LOCK:
            if (action == MotionEvent.ACTION_DOWN)
               state = ((item.state & Constants.onFlag) == 0) ? 1 : 0;
            break;
         case BTN_FEEDBACK_GROUP:
            if (action == MotionEvent.ACTION_DOWN)
               state = 1;
            break;
      }
      if (state != -1)
      {
         PageRenderer.sendItemCommand(renderer, item, item.dataRange, (byte) state);
         boolean feedback = kind == ButtonState.BTN_FEEDBACK || kind == ButtonState.BTN_FEEDBACK_LOCK
               || kind == ButtonState.BTN_FEEDBACK_GROUP;
         if (!feedback && item.commandId != 0)
         {
            Message message = new Message();
            message.what = 7;
            message.arg1 = item.commandId;
            message.arg2 = state;
            // Called directly rather than posted, so the shown state is applied before onTouch
            // returns.
            renderer.handleMessage(message);
         }
      }
      return true;
   }
}
