package com.dorrilin.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.Machine;

/**
 * The machine on a loopback TCP port: answers as stubs/Machine does and keeps every byte the panel
 * sent, for the tests to read.
 */
public final class MachinePeer implements Runnable {
	public final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/** The panel's current connection, for a test to write to or close. */
	public volatile Socket socket;

	public MachinePeer() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				socket = server.accept();
				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					byte[] data = new byte[n];
					System.arraycopy(buffer, 0, data, 0, n);
					synchronized (received) {
						received.write(data);
					}
					Machine.answerAll(data, socket.getOutputStream());
				}
			}
		} catch (Exception e) {
			// closed
		}
	}

	public byte[] received() {
		synchronized (received) {
			return received.toByteArray();
		}
	}

	/** Runs work on another thread while the main looper runs; returns its result. */
	public static <T> T background(Callable<T> work, long millis) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		new Thread(task).start();
		PanelBase.waitFor(task::isDone, millis);
		return task.get();
	}
}
