/*
 * Binds the UDP socket on the backup port on a worker thread and starts the receiver that passes
 * its datagrams to the shared message handler. It writes into the owning UpdateProcess:
 * broadcastSocket, broadcastReceiver and the packet that sendData reuses for replies on socket
 * index 0. Each startBroadcastListener call builds a fresh task, so the failure counter starts at
 * zero.
 */
package com.dorrilin.process;

import com.dorrilin.net.UdpReceiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class BroadcastListenTask
implements Runnable
{
  final UpdateProcess process;
  boolean running;
  int attemptCount;
  
  BroadcastListenTask(UpdateProcess updateprocess)
  {
    this.process = updateprocess;
    attemptCount = 0;
    running = true;
  }
  
  public final void run()
  {
    // Only the TCP link is torn down here; an open unicast socket stays as it is.
    this.process.closeSockets();
    this.running = true;
    while (this.running)
    {
      try
      {
        this.process.broadcastSocket = new DatagramSocket(UpdateProcess.settings.backupUdpPort);
        if (this.process.broadcastSocket != null)
        {
          this.process.broadcastSocket.setBroadcast(true);
          this.process.broadcastSocket.setSoTimeout(DeviceConfig.connectTimeout);
        }
        if (this.process.broadcastReceiver == null) {
          this.process.broadcastReceiver = new UdpReceiver(this.process.broadcastSocket, UpdateProcess.messageHandler);
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        if (this.process.broadcastSocket != null)
        {
          this.process.broadcastSocket.close();
          this.process.broadcastSocket = null;
        }
      }
      // Only failed attempts count, so a socket bound on the fourth try is still used.
      if (this.process.broadcastSocket == null && this.attemptCount++ >= 3) {
        // Counter values 0 to 2 retry, and the fourth failed bind ends the task with
        // broadcastSocket left null.
        break;
      }
      if (this.process.broadcastSocket == null) {
        continue;
      }
      // This 12000-byte packet is what sendData fills for replies until an incoming packet
      // replaces it.
      byte[] buffer = new byte[12000];
      this.process.packet = new DatagramPacket(buffer, buffer.length);
      this.running = false;
      if ((this.process.broadcastSocket != null) && (this.process.broadcastReceiver != null)) {
        new Thread(this.process.broadcastReceiver).start();
      }
      break;
    }
  }
}
