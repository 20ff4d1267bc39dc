package com.dorrilin.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads the socket on its own thread and hands each received chunk to the handler as message 150.
 */
public final class SocketReceiver extends Thread implements Runnable {
	public Socket socket;
	public static Handler handler = null;
	public InputStream input = null;
	public volatile boolean running = false;
	public boolean finished = false;

	public SocketReceiver(Socket s, Handler h) throws IOException {
		this.socket = s;
		handler = h;
		this.input = this.socket.getInputStream();
	}

	@Override
	public final void run() {
		super.run();

		// No chunk can exceed this size, because each read is capped at the room left.
		byte[] buffer = new byte[65535];
		byte[] data = null;
		byte[] tmp = null;
		byte[] recv = null;
		
		int length = 0;
		running = true;
		this.finished = false;
		StringBuilder logBody = null;
		boolean lost = false;
		while (this.socket != null && this.socket.isConnected() && input != null && running && !lost) {
			data = new byte[0];
			tmp = new byte[1024];
			int len = 0;
			try {
				// A chunk is delivered only after 65535 bytes have arrived, the stream has ended,
				// or a read has thrown, which the 300 ms read timeout set by TcpConnectTask does on
				// a quiet link. The end of the stream or any other error ends the loop.
				while (true) {
					int room = buffer.length - data.length;
					if (room <= 0)
						break;
					if ((len = input.read(tmp, 0, Math.min(tmp.length, room))) == -1) {
						lost = true;
						break;
					}
					recv = new byte[data.length + len];
					System.arraycopy(data, 0, recv, 0, data.length);
					System.arraycopy(tmp, 0, recv, data.length, len);
					data = recv;
				}
			} catch (IOException e) {
				e.printStackTrace();
				lost = !(e instanceof SocketTimeoutException);
			}
			
			if (data.length > 0) {
				length = data.length;
				// arg2 tells the handler how many leading bytes of buffer are valid. Each chunk
				// gets a buffer of its own, so a later chunk cannot overwrite one the handler has
				// not read yet.
				buffer = new byte[buffer.length];
				System.arraycopy(data, 0, buffer, 0, length);
				Message msg = handler.obtainMessage();
				// 150 is the data code that MainHandler forwards to handleReceived together with
				// arg1, obj and arg2.
				msg.what = 150;
				msg.arg1 = 7022;
				msg.arg2 = length;
				msg.obj = buffer;
				handler.sendMessage(msg);
				Log.v("tcpRecv:", Integer.toString(data.length));
				logBody = new StringBuilder("");
				if (data.length > 0) {
			        for (int i = 0; i < data.length; i++) {
			            // Masking with 0xFF avoids sign extension. Single digits get a leading
			            // zero, so 0x0A logs as "0a".
			            String st = Integer.toHexString(data[i] & 0xFF);
			            if (st.length() < 2) {
			                logBody.append(0);
			            }
			            logBody.append(st);
			            logBody.append(" ");
			        }
			        Log.v("tcpRecvData:", logBody.toString());
			    } else {
			        Log.v("tcpRecvData:", null);
			    }
			}
		}
		// A link lost while still running is reported with the not-linked prompt (message 13).
		if (lost && running)
			handler.sendEmptyMessage(13);
		// Set once the loop exits, so other code can poll whether reading has stopped.
		this.finished = true;
	}
}
