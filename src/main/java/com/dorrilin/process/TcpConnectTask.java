/*
 * Opens the TCP link to settings.machineIp and tcpPort on a worker thread, after closing any TCP
 * and unicast UDP sockets. On success it stores the output stream that sendData writes to, starts
 * a SocketReceiver thread feeding the message handler, and requests a heartbeat. An unconnected
 * socket or any exception posts message 13 instead.
 */
package com.dorrilin.process;

import com.dorrilin.activity.R;
import com.dorrilin.net.SocketReceiver;

import java.net.InetSocketAddress;
import java.net.Socket;

final class TcpConnectTask
   implements Runnable
{

   final UpdateProcess process;

   TcpConnectTask(UpdateProcess updateprocess)
   {
      process = updateprocess;
   }

   public final void run()
   {
      process.closeSockets();
      process.closeUnicastSocket();
      try
      {
         // Message 8 carries a status text as its object, taken from the linking and linked string
         // resources.
         UpdateProcess.postMessage(8, 0, process.context.getResources().getString(R.string.sNetLinking));
         process.tcpSocket = new Socket();
         process.tcpSocket.connect(new InetSocketAddress(UpdateProcess.settings.machineIp, UpdateProcess.settings.tcpPort), 5000);
         if(process.tcpSocket.isConnected())
         {
            process.tcpSocket.setSoTimeout(300);
            // sendData checks tcpOutput for null to decide whether the TCP link can be used.
            process.tcpOutput = process.tcpSocket.getOutputStream();
            process.socketReader = new SocketReceiver(process.tcpSocket, UpdateProcess.messageHandler);
            Thread thread = new Thread(process.socketReader);
            thread.start();
            UpdateProcess.postMessage(8, 0, process.context.getResources().getString(R.string.sNetLinked));
            UpdateProcess.requestHeartbeat();
         } else{
            UpdateProcess.postMessage(13, 0, null);
         }
      }catch(Exception e){
         e.printStackTrace();
         // A refused or timed-out link throws here rather than returning unconnected.
         UpdateProcess.postMessage(13, 0, null);

      }


      return;

   }

}
