/*
 * Runs the device side of a network link: it answers discovery broadcasts, receives update files
 * over a small framed protocol, turns command frames into handler messages and keeps a TCP link
 * alive with heartbeats. The listen and connect tasks bind sockets on worker threads and store
 * them in this object's fields. Received data comes back through handleReceived, and every
 * outgoing byte goes through sendData. The handler, settings and heartbeat time are static, so all
 * instances share them.
 */
package com.dorrilin.process;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrilin.net.SocketReceiver;
import com.dorrilin.net.TcpSender;
import com.dorrilin.net.UdpReceiver;
import com.dorrilin.net.UdpSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class UpdateProcess
{
   /**
    * Each constructor overwrites this, so every instance and task posts to the handler of the most
    * recently built UpdateProcess.
    */
   static Handler            messageHandler;
   static DeviceConfig       settings            = null;
   Context                   context;
   Socket                    tcpSocket           = null;
   OutputStream              tcpOutput;
   public SocketReceiver     socketReader        = null;
   /**
    * Only the low 32 bits of this time go into the heartbeat, and only those bits are compared
    * when an ack arrives.
    */
   static long               lastHeartbeatTime   = 0;
   /**
    * Built with the no-argument constructor, so heartbeat tasks run on the looper of the thread
    * that creates this object, and that thread must have a looper.
    */
   Handler                   handler             = new Handler();
   /**
    * True while a heartbeat awaits its ack. HeartbeatSendTask sets it, and a matching ack or
    * HeartbeatTimeoutTask clears it.
    */
   boolean                   heartbeatSent       = false;
   DatagramSocket            broadcastSocket     = null;
   DatagramSocket            unicastSocket       = null;
   public UdpReceiver        broadcastReceiver   = null;
   public UdpReceiver        unicastReceiver     = null;
   /**
    * One shared datagram for every UDP send. It is replaced by each incoming packet that gets
    * handled, so broadcast replies go to that packet's sender.
    */
   DatagramPacket            packet              = null;
   public boolean            discoveryReplied    = false;
   private String            currentFileName     = "";

   /**
    * Holds the comma-delimited paths of completed files. It is reset to a single comma at update
    * start, so each name can be matched as ,name, without partial hits.
    */
   private String            fileList            = "";

   private int               completedFileCount  = 0;
   private int               totalFileCount;
   private RandomAccessFile  currentFile         = null;
   /**
    * The file counts as complete only when the announced size equals receivedBytes, which is the
    * end offset of its latest chunk.
    */
   static int                expectedFileSize    = 0;
   static int                receivedBytes       = 0;
   public String             updateFolderName    = "UpdateFolder/";

   /**
    * These final fields have constant initializers, which makes them constant variables that
    * parseFrames can use as case labels.
    */
   private final int         typeState           = 1;
   private final int         addrState           = 2;
   private final int         reservedState       = 3;
   private final int         cmdLowState         = 4;
   private final int         cmdHighState        = 5;
   private final int         value0State         = 6;
   private final int         value1State         = 7;
   private final int         value2State         = 8;
   private final int         value3State         = 9;

   private final int         maxRetries          = 10;
   private final int         pollIntervalMillis  = 25 * 10;                                     //250毫秒

   private final int         idleState           = 0;

   private byte[]            payloadBuffer;
   Runnable                  heartbeatSendTask   = new HeartbeatSendTask(this);

   Runnable                  heartbeatTimeoutTask = new HeartbeatTimeoutTask(this);

   public UpdateProcess(Context ctx, Handler msgHandler, DeviceConfig _settings)
   {
      context = ctx;
      messageHandler = msgHandler;
      settings = _settings;

      WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifi.isWifiEnabled() == false)
      {
         // If disabled, enable
         wifi.setWifiEnabled(true);
      }
      // 启动广播监听
      startBroadcastListener();

   }

   /**
    * Handles one update datagram, then echoes its header back over the broadcast socket. Bytes 2
    * to 5 and 6 to 9 are little-endian ints: data[2..5] = 18,0,0,0 gives cmdSize 18. Byte 0 picks
    * the step: 1 starts an update with dataSize files, 2 opens a file, 3 writes a chunk, 4 checks
    * and closes the file, 5 reports completion. Returns the echoed length, 10 or 28.
    */
   private int handlePacket(Object param)
   {
      packet = (DatagramPacket) param;
      byte[] data = packet.getData();

      int cmdSize = 0;
      // The loop runs from the high index down, so data[5] ends up as the most significant byte.
      for (int i = 5; i > 1; i--)
      {
         cmdSize = (cmdSize << 8) | (data[i] & 0xff);
      }

      int dataSize = 0;
      for (int i = 9; i > 5; i--)
      {
         dataSize = (dataSize << 8) | (data[i] & 0xff);
      }

      int seek = 10;
      switch (data[0])
      {
         case 1:
            this.totalFileCount = dataSize;
            this.completedFileCount = 0;
            this.fileList = ",";

            // When an 18-byte command follows the header, the echo grows to 28 bytes and sends it
            // back too; otherwise only the 10-byte header returns.
            if ((data.length < 28) || (cmdSize != 18))
            {
               seek = 10;
            }
            else
            {
               byte[] responseCmd = new byte[18];
               for (int i = 0; i < 18; i++)
               {
                  responseCmd[i] = data[i + 10];
               }
               seek = 28;
            }
            File sourceFile = new File(settings.storagePath + updateFolderName);
            if (!sourceFile.exists())
            {
               sourceFile.mkdirs();
            }

            postMessage(4, this.totalFileCount, 0);
            break;
         case 2:
            // The name must fit inside the packet after the header; otherwise the step is skipped
            // and the previous file stays current.
            if ((cmdSize < 0) || (cmdSize > data.length - 10))
            {
               break;
            }
            // 只取文件名, 防止写到更新目录之外
            this.currentFileName = new File(new String(data, 10, cmdSize)).getName();
            this.currentFileName = settings.storagePath + updateFolderName + this.currentFileName;
            UpdateProcess.expectedFileSize = dataSize;
            UpdateProcess.receivedBytes = 0;
            try
            {
               // A file left incomplete is closed first, and a failed open leaves no file for the
               // chunks that follow.
               if (currentFile != null)
               {
                  currentFile.close();
                  currentFile = null;
               }
               currentFile = new RandomAccessFile(this.currentFileName, "rw");
               currentFile.setLength(0);
            }
            catch (FileNotFoundException e1)
            {
               e1.printStackTrace();
            }
            catch (IOException e2)
            {
               e2.printStackTrace();
            }
            catch (Exception e3)
            {
               e3.printStackTrace();
            }
            break;
         case 3:
            // Here cmdSize is the chunk length and dataSize its file offset, and the chunk must
            // lie inside the packet.
            if ((currentFile != null) && (cmdSize >= 0) && (cmdSize <= data.length - 10) && (dataSize >= 0))
            {
               // This is an end offset, not a running sum: a chunk at 8192 of length 1808 sets
               // 10000, so the last chunk received must be the one that ends the file.
               UpdateProcess.receivedBytes = dataSize + cmdSize;
               try
               {
                  currentFile.seek(dataSize);
                  currentFile.write(data, 10, cmdSize);
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            break;
         case 4:
            if (currentFile != null)
            {
               // On a size mismatch, bytes 6 to 9 of the echoed header carry completedFileCount
               // instead, and the file stays open.
               if (UpdateProcess.receivedBytes != UpdateProcess.expectedFileSize)
               {
                  byte[] buff = settings.intToBytes(completedFileCount);
                  for (int i = 3; i >= 0; i--)
                  {
                     data[i + 6] = buff[i];
                  }
                  break;
               }
               try
               {
                  currentFile.close();
                  if (this.fileList != "" && this.currentFileName != "")
                  {
                     // A name already in the list is not counted again, so a repeated end packet
                     // leaves completedFileCount unchanged.
                     if (this.fileList.indexOf("," + this.currentFileName + ",", 0) < 0)
                     {
                        this.fileList += this.currentFileName + ",";
                        this.completedFileCount++;
                     }
                  }
                  postMessage(5, this.completedFileCount, 0);
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            break;
         case 5:
            if (this.completedFileCount == this.totalFileCount)
            {
               postMessage(6, this.completedFileCount, 0);
               this.discoveryReplied = false;
            }
            break;
         default:
            break;
      }
      sendData(0, data, seek);
      return seek;
   }

   /**
    * Copies the plain files directly inside oldPath into newPath, creating newPath if needed;
    * subdirectories are skipped. Each name is appended to newPath with no separator added, so
    * newPath must end with one. Returns -1 if oldPath is missing or any copy fails, after still
    * trying the rest; otherwise 0.
    */
   public static int copyFiles(String oldPath, String newPath)
   {
      int i = 0;
      File sourceFile = new File(oldPath);
      if (!sourceFile.exists())
      {
         i = -1;
      }
      else
      {
         File[] files = sourceFile.listFiles();

         File file = new File(newPath);
         if (!file.exists())
         {
            file.mkdirs();
         }
         for (int j = 0; j < files.length; j++)
         {

            if (!files[j].isDirectory())
            {
               if (copyFile(files[j].getPath(), newPath + files[j].getName()) != 0)
               {
                  i = -1;
               }
            }
         }

      }

      return i;
   }

   static void postMessage(int msg, int param1, Object param2)
   {
      Message message = new Message();
      message.what = msg;
      message.arg1 = param1;
      message.obj = param2;
      messageHandler.sendMessage(message);
   }

   /**
    * Scans received bytes for 10-byte frames and posts each one as message 7. A frame is made of:
    * the start byte -6, a type byte equal to cmdSetB or the device type, this device's address, a
    * zero byte, a command id with its low byte first, and four value bytes. Any mismatch restarts
    * the search at the next byte. Kind bits in the last value byte decide between string, state
    * and analog values.
    */
   private void parseFrames(byte[] buffer, int dataCount)
   {
      int commandId = 0;
      payloadBuffer = new byte[1024*1];
      // 复制数据
      byte[] chunk = new byte[dataCount];
      System.arraycopy(buffer, 0, chunk, 0, dataCount);
      int i = 0;
      byte frame[] = new byte[10];
      // 数据不足 10 字节则不处理
      if (dataCount <  10)
      {
         return;
      }

      int pos = 0;
      int state = idleState;
      while (pos < dataCount)
      {
         switch (state)
         {
            case idleState:
               if (chunk[pos] == -6)
               {
                  frame[i++] = chunk[pos];
                  state = typeState;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case typeState:
               if ((chunk[pos] == Constants.cmdSetB) || (chunk[pos] == settings.deviceType))
               {
                  frame[i++] = chunk[pos];
                  state = addrState;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case addrState:
               if (chunk[pos] == settings.deviceAddr)
               {
                  frame[i++] = chunk[pos];
                  state = reservedState;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case reservedState:
               if (chunk[pos] == 0)
               {

                  frame[i++] = chunk[pos];
                  state = cmdLowState;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case cmdLowState:
               // The command id takes this byte and the next, so a chunk ending here is incomplete.
               if (pos + 1 >= dataCount)
               {
                  state = idleState;
                  i = 0;
                  break;
               }
               // Both branches give high*256 plus the unsigned low byte: low -56 with high 1 gives
               // 256 - 56 + 256 = 456, that is 1*256 + 200.
               if (chunk[pos] >= 0)
               {
                  commandId = chunk[pos + 1] * 256 + chunk[pos];
               }
               else
               {
                  commandId = 256 + chunk[pos] + (chunk[pos + 1] * 256);
               }
               frame[i++] = chunk[pos];
               state = cmdHighState;
               break;
            case cmdHighState:
               frame[i++] = chunk[pos];
               state = value0State;

               break;
            case value0State:
               // Each value state checks that the remaining value bytes exist in the chunk, so a
               // frame cut off at the end is dropped.
               if (pos + 3 < dataCount)
               {
                  frame[i++] = chunk[pos];
                  state = value1State;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case value1State:
               if (pos + 2 < dataCount)
               {
                  frame[i++] = chunk[pos];
                  state = value2State;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case value2State:
               if (pos + 1 < dataCount)
               {
                  frame[i++] = chunk[pos];
                  state = value3State;
               }
               else
               {
                  state = idleState;
                  i = 0;
               }
               break;
            case value3State:
               Message message = messageHandler.obtainMessage();
               byte[] valueBytes = new byte[4];
               frame[i] = chunk[pos];// 最后一个字节
               if ((frame[i] & Constants.kindMask) == Constants.stringFlag)
               {
                  // The text length is the first value byte, three positions back, and the text is
                  // read from the bytes after the frame. Copying is clipped to the chunk end and
                  // to 1024 bytes, but arg2 still reports the full length.
                  int textLength = chunk[pos - 3];

                  for (int n = 0; (n < textLength) && (pos + n + 1 < dataCount) && (n < payloadBuffer.length); n++)
                  {
                     payloadBuffer[n] = chunk[pos + n + 1];
                  }
                  message.arg1 = commandId;
                  message.arg2 = textLength;
                  message.obj = payloadBuffer;
                  Log.v("字符串量++++++++++:", "字符串量++++++++++");
               }
               else
               {
                  int value = 0;
                  String analogText = null;
                  if ((frame[Constants.frameValue3] & Constants.kindMask) == Constants.stateKind)
                  {
                     // A state frame keeps only bit 0 of the first value byte, tagged with
                     // stateKind in the top byte.
                     value = (frame[Constants.frameValue0] & 0x1)
                           | (Constants.stateKind << 24);

                  }
                  else if ((frame[Constants.frameValue3] & Constants.kindMask) == Constants.analogFlag)
                  {
                     // valueBytes holds the value bytes in reverse order, keeping only the low
                     // four bits of the last one; bytesToInt combines them, and the result is
                     // tagged with analogFlag in the top byte.
                     valueBytes[3] = frame[Constants.frameValue0];
                     valueBytes[2] = frame[Constants.frameValue1];
                     valueBytes[1] = frame[Constants.frameValue2];
                     valueBytes[0] = (byte) (frame[Constants.frameValue3] & 0xf);
                     int analog = UpdateProcess.settings.bytesToInt(valueBytes);
                     analogText = Integer.toString(analog);// 得到模拟量
                     Log.v("模拟量:", analogText);// 得到模拟量
                     value = Constants.analogFlag << 24 | analog;

                     // 以十六进制输出整帧
                     StringBuilder hexBuilder = new StringBuilder("");
                     String hexText = null;
                     if (frame.length > 0)
                     {
                        for (int k = 0; k < frame.length; k++)
                        {
                           String hv = Integer.toHexString(frame[k] & 0xff);
                           if (hv.length() < 2)
                           {
                              hexBuilder.append(0);
                           }
                           hexBuilder.append(hv);
                           hexBuilder.append(" ");
                        }
                        hexText = hexBuilder.toString();
                     }
                     Log.v("模拟量:", hexText);
                  }
                  message.arg1 = commandId;
                  message.arg2 = value;
                  message.obj = null;
               }
               message.what = 7;
               messageHandler.sendMessage(message);
            // With no break above, a finished frame falls through to here, so state and index
            // reset for the next frame.
            default:
               state = idleState;
               i = 0;
         }

         // Scanning resumes right after the frame, so string payload bytes are also searched for a
         // start byte.
         pos++;

      }

   }

   /**
    * Deletes the plain files directly inside sPath, then the directory itself; a subdirectory
    * makes that last delete fail and returns false. A path that is not a directory, including a
    * missing one, returns true and deletes nothing.
    */
   public static boolean deleteFolder(String sPath)
   {
      boolean flag = true;
      File file = new File(sPath);

      if (file.isDirectory())
      {
         File[] files = file.listFiles();
         if (files != null)
         {
            for (int j = 0; j < files.length; j++)
            {
               if (files[j].exists() && files[j].isFile())
               {
                  files[j].delete();
               }
            }
         }

         flag = file.delete();
      }

      return flag;
   }

   /**
    * Looks for an 8-byte ack that starts with -86 and whose last byte equals the wrapping sum of
    * the first seven, the same checksum sendHeartbeat builds. Bytes 3 to 6 are compared with the
    * last heartbeat time, and a match clears heartbeatSent. Scanning stops at the first packet
    * with a valid checksum, whether or not the times match. A window needs nine bytes left from
    * its start.
    */
   private boolean checkHeartbeatAck(byte[] buffer)
   {
      boolean status = false;
      byte[] packetBuffer = new byte[1024];
      int i = 0;
      while ((buffer.length - i) > 8)
      {
         for (int j = 0; j < 8; j++)
         {
            packetBuffer[j] = buffer[i + j];
         }
         if (packetBuffer[0] == -86)
         {
            byte sum = 0;
            for (int j = 0; j < 7; j++)
            {
               sum += packetBuffer[j];
            }
            if (packetBuffer[7] == sum)
            {
               byte[] heartbeat = new byte[4];
               for (int j = 0; j < 4; j++)
               {
                  heartbeat[j] = packetBuffer[j + 3];
               }
               int t = settings.bytesToInt(heartbeat);
               // 心跳包中只带了时间的低 32 位
               if (t == (int) UpdateProcess.lastHeartbeatTime)
               {
                  heartbeatSent = false;
                  status = true;
               }
               break;
            }
            else
            {
               i++;
            }
         }
         else
         {
            i++;
         }
      }

      return status;

   }

   /**
    * Copies one file in 1024-byte blocks and returns 0, or -1 if opening, reading or writing
    * throws.
    */
   private static int copyFile(String oldPath, String newPath)
   {
      int status = 0;

      try
      {
         int byteread = 0;

         InputStream inStream = new FileInputStream(oldPath);
         OutputStream fs = new FileOutputStream(newPath);
         byte[] buffer = new byte[1024];
         while ((byteread = inStream.read(buffer)) > 0)
         {
            fs.write(buffer, 0, byteread);
         }
         inStream.close();
         fs.close();

      }
      catch (Exception e)
      {
         status = -1;

      }
      return status;

   }

   /**
    * Only posts message 33 with zero arguments; the heartbeat bytes are not built here.
    */
   public static void requestHeartbeat()
   {
      Message message = new Message();

      message.what = 33;
      message.arg1 = 0;
      message.arg2 = 0;

      messageHandler.sendMessage(message);

   }

   /**
    * Builds the 8-byte heartbeat: -86, device type, device address, the four bytes of the current
    * time's low 32 bits, then a wrapping checksum of bytes 0 to 6. It records the time for
    * checkHeartbeatAck and passes the bytes to the handler as message 14 with length 8.
    */
   public static void sendHeartbeat()
   {
      byte[] heartbeat = new byte[8];
      heartbeat[0] = -86;
      lastHeartbeatTime = System.currentTimeMillis();
      byte[] buf = settings.intToBytes((int) lastHeartbeatTime);

      heartbeat[1] = settings.deviceType;
      heartbeat[2] = settings.deviceAddr;
      heartbeat[3] = buf[0];
      heartbeat[4] = buf[1];
      heartbeat[5] = buf[2];
      heartbeat[6] = buf[3];
      for (int i = 0; i < 7; i++)
      {
         heartbeat[7] += heartbeat[i];
      }

      Message message = new Message();
      message.what = 14;
      message.arg1 = 8;
      message.obj = heartbeat;
      messageHandler.sendMessage(message);
   }

   private void startBroadcastListener()
   {
      new Thread(new BroadcastListenTask(this)).start();
   }

   /**
    * Tears down only the TCP link: it cancels pending heartbeat tasks, stops the reader by
    * clearing its flag and closing its input, then closes the output and the socket. Nothing
    * happens when tcpSocket is null, and an IOException skips the remaining steps.
    */
   public final void closeSockets()
   {
      if (tcpSocket != null)
      {
         try
         {
            if (handler != null)
            {
               handler.removeCallbacks(heartbeatSendTask);
               handler.removeCallbacks(heartbeatTimeoutTask);
            }
            if (socketReader != null)
            {
               socketReader.running = false;
               socketReader.input.close();
               socketReader.input = null;
            }
            if (tcpOutput != null)
            {
               tcpOutput.close();
               tcpOutput = null;
            }
            tcpSocket.close();
            tcpSocket = null;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Routes by code: 7012 sends a datagram's bytes to parseFrames, 7014 answers the discovery
    * text, and 7015 goes to handlePacket. 7022 treats a byte array as a heartbeat ack first, and
    * parses it as frames only if no matching ack is found.
    */
   public final void handleReceived(int what, Object obj, int length)
   {
      switch (what)
      {
         case 7012:
            parseFrames(((DatagramPacket) obj).getData(), length);
            break;
         case 7014:
         {
            packet = (DatagramPacket) obj;
            byte[] data = packet.getData();
            // 收到搜索广播时回复本机 IP 和屏幕尺寸
            if (new String(data).substring(0, length).equals("Find Tp by Northwind"))
            {
               int ipAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
               settings.ipAddress = settings.intToIp(ipAddress);
               // The reply is the IP text followed by (Android 1280x800) for a 1280-by-800 screen.
               // It goes back to the requester because packet now holds that request.
               String reply = settings.ipAddress + "(Android " + settings.screenWidth + "x"
                     + settings.screenHeight + ")";
               this.discoveryReplied = true;
               sendData(0, reply.getBytes(), reply.length());
            }
            break;
         }
         case 7015:
            handlePacket(obj);
            break;
         case 7022:
            if (!checkHeartbeatAck((byte[]) obj))
            {
               parseFrames((byte[]) obj, length);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Sends the first length bytes. Index 0 uses the broadcast socket; any other index uses TCP
    * when wifiAgr is protoTcp and the unicast socket otherwise. If the chosen socket is missing,
    * the matching listener is started (or, for TCP, message 13 is posted) and the data is dropped,
    * not queued. Each send runs on a new thread.
    */
   public final void sendData(int socketIndex, byte[] data, int length)
   {
      String msg = "";
      for (int i = 0; i < length; i++)
      {
         msg += settings.byteToHex(data[i]) + " ";
      }

      if (socketIndex == 0)
      {
         if (broadcastSocket == null)
         {
            // 启动广播监听
            startBroadcastListener();
         }
         else
         {
            try
            {
               // The shared packet keeps its last address and port, normally those of the sender
               // of the packet being handled.
               packet.setData(data, 0, length);
               new Thread(new UdpSender(broadcastSocket, packet)).start();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      else
      {
         if (settings.wifiAgr == Constants.protoTcp)
         {
            try
            {
               if (tcpOutput == null)
               {
                  Message message = new Message();
                  message.what = 13;
                  message.arg1 = 0;
                  messageHandler.sendMessage(message);
               }
               else
               {
                  // Every TCP send pushes the next heartbeat 30 seconds out, so heartbeats only
                  // follow 30 s without TCP traffic.
                  handler.removeCallbacks(heartbeatSendTask);
                  handler.postDelayed(heartbeatSendTask, 30000L);
                  new Thread(new TcpSender(tcpOutput, data, length)).start();
               }
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }

         }
         else
         {
            if (unicastSocket == null)
            {
               this.startUnicastListener();
            }
            else
            {
               packet.setData(data, 0, length);
               InetAddress ip = null;
               try
               {
                  // The target host is machineIpKey, unless it holds the literal MachineIp, in
                  // which case machineIp is used.
                  if (settings.machineIpKey != "MachineIp")
                  {
                     ip = InetAddress.getByName(settings.machineIpKey);
                  }
                  else
                  {
                     ip = InetAddress.getByName(settings.machineIp);
                  }

               }
               catch (UnknownHostException e1)
               {
                  e1.printStackTrace();
               }
               packet.setAddress(ip);

               packet.setPort(settings.udpPort);
               try
               {
                  new Thread(new UdpSender(unicastSocket, packet)).start();
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
      }
   }

   /**
    * Clears the receiver's running flag and drops it before closing the socket, so the next
    * unicast listener builds a new receiver.
    */
   public final void closeUnicastSocket()
   {
      try
      {
         if (unicastSocket != null)
         {

            if (unicastReceiver != null)
            {
               unicastReceiver.running = false;
               unicastReceiver = null;
            }
            unicastSocket.close();
            unicastSocket = null;

         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Returns before the link is up, and the outcome arrives as handler message 8 or 13.
    */
   public final void connectTcp()
   {
      new Thread(new TcpConnectTask(this)).start();
   }

   public final void startUnicastListener()
   {
      new Thread(new UnicastListenTask(this)).start();
   }
}
