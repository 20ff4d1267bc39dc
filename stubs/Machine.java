/*
 * Stand-in for the controlled machine (the PLC-like controller the panel drives); it is not the
 * real device. It prints each frame it receives in hex, answers each command frame (FA ...) with
 * the feedback frame made from it (bytes 2 and 3 swapped, the rest as received) and echoes each
 * heartbeat frame (AA ...) unchanged.
 *
 *   java stubs/Machine.java [HOST] [PORT]   TCP, default 127.0.0.1 7022
 *   java stubs/Machine.java udp [HOST]      UDP on HOST:7012, answers to the sender's port 7012
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Machine {
	public static void main(String[] args) throws Exception {
		boolean udp = args.length > 0 && args[0].equals("udp");
		int first = udp ? 1 : 0;
		String host = args.length > first ? args[first] : "127.0.0.1";
		if (udp) {
			serveUdp(host);
		} else {
			serveTcp(host, args.length > first + 1 ? Integer.parseInt(args[first + 1]) : 7022);
		}
	}

	static void serveTcp(String host, int port) throws Exception {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		System.out.println("machine: tcp " + host + ":" + port);
		while (true) {
			Socket socket = server.accept();
			Thread connection = new Thread(() -> serveConnection(socket));
			connection.setDaemon(true);
			connection.start();
		}
	}

	static void serveConnection(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				System.out.println("machine: received " + hex(buffer, 0, n));
				pending.write(buffer, 0, n);
				byte[] data = pending.toByteArray();
				int used = answerAll(data, out);
				pending.reset();
				pending.write(data, used, data.length - used);
			}
		} catch (Exception e) {
			System.out.println("machine: connection closed: " + e);
		}
	}

	// Answers every whole frame in data; returns how many bytes were used.
	public static int answerAll(byte[] data, OutputStream out) throws Exception {
		int pos = 0;
		while (pos < data.length) {
			int length = (data[pos] & 0xFF) == 0xFA ? 10 : (data[pos] & 0xFF) == 0xAA ? 8 : 1;
			if (pos + length > data.length) {
				break;
			}
			if (length > 1) {
				byte[] answer = answer(data, pos, length);
				System.out.println("machine: answered " + hex(answer, 0, answer.length));
				out.write(answer);
				out.flush();
			}
			pos += length;
		}
		return pos;
	}

	static byte[] answer(byte[] data, int pos, int length) {
		byte[] answer = new byte[length];
		System.arraycopy(data, pos, answer, 0, length);
		if (length == 10) {
			answer[2] = data[pos + 3];
			answer[3] = data[pos + 2];
		}
		return answer;
	}

	static void serveUdp(String host) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, 7012));
		System.out.println("machine: udp " + host + ":7012");
		byte[] buffer = new byte[4096];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			System.out.println("machine: received " + hex(buffer, 0, packet.getLength()));
			InetAddress sender = packet.getAddress();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[packet.getLength()];
			System.arraycopy(buffer, 0, data, 0, data.length);
			answerAll(data, out);
			if (out.size() > 0) {
				socket.send(new DatagramPacket(out.toByteArray(), out.size(), sender, 7012));
			}
		}
	}

	static String hex(byte[] data, int from, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < from + length; i++) {
			text.append(String.format("%02X ", data[i] & 0xFF));
		}
		return text.toString().trim();
	}
}
