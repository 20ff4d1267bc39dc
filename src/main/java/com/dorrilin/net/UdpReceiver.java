/*
 * Receives datagrams in a loop on its own thread and posts each one to the handler as message 150.
 * arg1 holds the sender's port, arg2 the length, and obj a fresh DatagramPacket with its own copy
 * of the bytes and the sender's address. Clearing running stops the loop only after the current
 * blocking receive returns.
 */
package com.dorrilin.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class UdpReceiver implements Runnable {
	public DatagramSocket socket = null;
	private Handler handler = null;
	public boolean running = true;

	public UdpReceiver(DatagramSocket m_socket, Handler handler) {
		this.socket = m_socket;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// A datagram longer than 11000 bytes is truncated to the buffer, and the excess is
		// discarded.
		int MAX_UDP_DATAGRAM_LEN = 11000;
		byte[] recvBuf = new byte[MAX_UDP_DATAGRAM_LEN];
		DatagramPacket receivePacket = new DatagramPacket(recvBuf,
				recvBuf.length);
		int port = 0;
		int len = 0;
		byte[] data = null;
		
		while ((this.socket != null) && (this.running)) {
				try {
					this.socket.receive(receivePacket);
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (receivePacket.getAddress() != null){
				port = receivePacket.getPort();
				len = receivePacket.getLength();
				data = new byte[len];
				System.arraycopy(receivePacket.getData(), 0, data, 0, len);
				DatagramPacket packet = new DatagramPacket(data, len);
				packet.setPort(port);
				packet.setAddress(receivePacket.getAddress());
				// The address is cleared after each post, so a receive that throws leaves it null
				// and the previous datagram is not posted again.
				receivePacket.setAddress(null);
				Log.v("UDPRecv:", Integer.toString(len));
				Message msg = this.handler.obtainMessage();
				msg.what = 150;
				msg.arg1 = port;
				msg.arg2 = len;
				msg.obj = packet;
				this.handler.sendMessage(msg);
			}
		}
	}
}
