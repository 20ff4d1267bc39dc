/*
 * Writes one copy of a payload to an output stream on its own thread, so the caller does not
 * block. The data is copied into a 12000-byte buffer at construction, so a data_length above 12000
 * throws ArrayIndexOutOfBoundsException there.
 */
package com.dorrilin.net;

import java.io.IOException;
import java.io.OutputStream;

public final class TcpSender extends Thread {
	private OutputStream output = null;
	private byte[] buffer = new byte[12000];
	private int length = 0;

	public TcpSender(OutputStream out, byte[] data, int data_length) {
		this.output = out;
		for (int i = 0; i < data_length; i++)
			this.buffer[i] = data[i];
		this.length = data_length;
	}

	@Override
	public final void run() {
		while (this.output != null) {
			try {
				this.output.write(this.buffer, 0, this.length);
				this.output.flush();
			} catch (NumberFormatException  e) {
				continue;
			} catch (IOException e) {
				// A closed or broken stream is logged and ends the thread.
				e.printStackTrace();
				return;
			}
			return;
		}
	}
}
