/*
 * Stand-in for the PC designer tool that finds panels and uploads projects to them; it is not the
 * real tool. Packets as in the panel's upload protocol: cmd, 0, cmdSize (LE32), dataSize (LE32),
 * payload; each is answered with its first 10 bytes.
 *
 *   java stubs/Designer.java find HOST        "Find Tp by Northwind" from port 7014 to HOST:7013
 *   java stubs/Designer.java send HOST DIR    every file of DIR from port 7015 to HOST:7013
 */
package stubs;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class Designer {
	static final int panelPort = 7013;

	public static void main(String[] args) throws Exception {
		// The verb may come first or after the host.
		boolean verbFirst = args[0].equals("find") || args[0].equals("send");
		String verb = verbFirst ? args[0] : args[1];
		String host = verbFirst ? args[1] : args[0];
		InetAddress panel = InetAddress.getByName(host);
		if (verb.equals("find")) {
			try (DatagramSocket socket = new DatagramSocket(7014)) {
				byte[] reply = exchange(socket, panel, "Find Tp by Northwind".getBytes("US-ASCII"));
				System.out.println("designer: panel says " + (reply == null ? "nothing" : new String(reply, "UTF-8")));
			}
		} else {
			send(panel, new File(args[2]));
		}
	}

	public static void send(InetAddress panel, File dir) throws Exception {
		File[] files = dir.listFiles(File::isFile);
		try (DatagramSocket socket = new DatagramSocket(7015)) {
			exchange(socket, panel, packet(1, new byte[0], files.length));
			for (File file : files) {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange(socket, panel, packet(2, file.getName().getBytes("UTF-8"), data.length));
				for (int offset = 0; offset < data.length; offset += 4096) {
					byte[] chunk = new byte[Math.min(4096, data.length - offset)];
					System.arraycopy(data, offset, chunk, 0, chunk.length);
					exchange(socket, panel, packet(3, chunk, offset));
				}
				exchange(socket, panel, packet(4, new byte[0], 0));
			}
			exchange(socket, panel, packet(5, new byte[0], 0));
		}
	}

	public static byte[] packet(int cmd, byte[] payload, int dataSize) {
		ByteBuffer buffer = ByteBuffer.allocate(10 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) cmd).put((byte) 0).putInt(payload.length).putInt(dataSize).put(payload);
		return buffer.array();
	}

	// Sends data and waits for the answer, with a short time-out and a few retries.
	public static byte[] exchange(DatagramSocket socket, InetAddress panel, byte[] data) throws Exception {
		socket.setSoTimeout(1000);
		for (int attempt = 0; attempt < 5; attempt++) {
			socket.send(new DatagramPacket(data, data.length, panel, panelPort));
			System.out.println("designer: sent " + hex(data, 0, Math.min(data.length, 10)));
			byte[] buffer = new byte[2048];
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(reply);
			} catch (SocketTimeoutException e) {
				continue;
			}
			byte[] answer = new byte[reply.getLength()];
			System.arraycopy(buffer, 0, answer, 0, answer.length);
			System.out.println("designer: answer " + hex(answer, 0, answer.length));
			return answer;
		}
		System.out.println("designer: no answer");
		return null;
	}

	static String hex(byte[] data, int from, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < from + length; i++) {
			text.append(String.format("%02X ", data[i] & 0xFF));
		}
		return text.toString().trim();
	}
}
