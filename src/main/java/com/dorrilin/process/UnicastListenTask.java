/*
 * Binds the UDP socket on settings.udpPort on a worker thread, after closing the TCP link and any
 * earlier unicast socket. It then starts the receiver that passes datagrams to the message handler
 * and requests a heartbeat. After four failed binds it gives up, leaving unicastSocket null. It
 * allocates no packet: sendData sets data, address and port on the shared packet for each unicast
 * send.
 */
package com.dorrilin.process;

import com.dorrilin.net.UdpReceiver;

import java.io.IOException;
import java.net.DatagramSocket;

final class UnicastListenTask
   implements Runnable
{

   final UpdateProcess process;
   boolean  running;
   int      attemptCount;

   UnicastListenTask(UpdateProcess updateprocess)
   {
      process = updateprocess;
      running = true;
      attemptCount = 0;
   }

   public final void run()
   {
      running = true;
      process.closeSockets();
      // closeUnicastSocket also drops the old receiver, so the null check below builds a new one
      // for the new socket.
      process.closeUnicastSocket();
      while(running)
      {
         try
         {
            process.unicastSocket = new DatagramSocket(UpdateProcess.settings.udpPort);
            if(process.unicastSocket != null)
            {
               process.unicastSocket.setBroadcast(true);
               process.unicastSocket.setSoTimeout(DeviceConfig.connectTimeout);
            }
            if(process.unicastReceiver == null)
               process.unicastReceiver = new UdpReceiver(process.unicastSocket, UpdateProcess.messageHandler);
         }catch(IOException ioexception){
            ioexception.printStackTrace();
            if(process.unicastSocket != null)
            {
               process.unicastSocket.close();
               process.unicastSocket = null;
            }
         }
         // Only failed attempts count, so a socket bound on the fourth try is still used.
         if(process.unicastSocket == null && attemptCount++ >= 3)
            break;
         if(process.unicastSocket == null)
            continue;
         running = false;
         if((process.unicastSocket != null) && (process.unicastReceiver != null))
         {
            new Thread(process.unicastReceiver).start();
            UpdateProcess.requestHeartbeat();
         }
         break;
      }
   }

}
