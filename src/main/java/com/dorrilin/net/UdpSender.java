package com.dorrilin.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.UnknownHostException;

/**
 * Sends one prepared packet on its own thread.
 */
public final class UdpSender extends Thread {
	private DatagramSocket socket = null;
	private DatagramPacket packet = null;

	public UdpSender(DatagramSocket socket, DatagramPacket packet) {
		this.socket = socket;
		this.packet = packet;
	}

	@Override
	public final void run() {
		while (this.socket != null) {
			try {
				// An unknown host, a closed socket or any other I/O error is logged and ends the
				// thread.
				this.socket.send(this.packet);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			return;
		}
	}
}
