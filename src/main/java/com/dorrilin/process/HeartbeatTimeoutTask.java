/*
 * Runs five seconds after a heartbeat goes out. If no matching ack has cleared heartbeatSent by
 * then, it clears the flag itself so the next send task may send again, and counts the reset.
 */
package com.dorrilin.process;

final class HeartbeatTimeoutTask
   implements Runnable
{
   final UpdateProcess process;
   int resetCount;

   HeartbeatTimeoutTask(UpdateProcess updateprocess)
   {
      process = updateprocess;
      resetCount = 0;
   }

   public final void run()
   {
      try{
         process.handler.removeCallbacks(process.heartbeatTimeoutTask);
         if(process.heartbeatSent)
         {
            process.heartbeatSent = false;
            resetCount++;
         }
      }catch(Exception e){
         e.printStackTrace();
      }
   }
}
