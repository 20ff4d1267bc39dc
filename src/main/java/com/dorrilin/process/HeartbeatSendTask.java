/*
 * Sends one heartbeat when none is outstanding and arms the five-second timeout. sendData reposts
 * this task 30 s after each TCP send, and an ack or HeartbeatTimeoutTask clears heartbeatSent so
 * the next one can go out.
 */
package com.dorrilin.process;

final class HeartbeatSendTask
   implements Runnable
{
   final UpdateProcess process;

   HeartbeatSendTask(UpdateProcess updateprocess)
   {
      process = updateprocess;
   }

   public final void run()
   {
      try
      {
         process.handler.removeCallbacks(process.heartbeatSendTask);
         if(!process.heartbeatSent)
         {
            process.heartbeatSent = true;
            UpdateProcess.sendHeartbeat();
            process.handler.postDelayed(process.heartbeatTimeoutTask, 5000L);
         }
      }catch(Exception e){
         e.printStackTrace();
      }
   }
}
