/*
 * Builds a project in memory and writes it as the panel reads it. add keeps each item as 20 ints;
 * write lays out a header of dataOffset bytes, then 80 bytes per item (20 ints of 4 bytes) in big-
 * or little-endian order, and paints two solid PNGs per item sized to its width and height.
 * projectXml lists the projects and marks one as current.
 */
package com.dorrilin.activity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes a project as the designer tool does: index.sov (or iPadindex.sov), the item images and
 * the index.sod bytes, in the project's folder.
 */
public final class ProjectFiles {
	/**
	 * Header length in bytes; the first int of the file stores it, and its last 16 bytes hold
	 * width, height, sod length and item count.
	 */
	static final int dataOffset = 256;
	public final List<int[]> items = new ArrayList<int[]>();
	public byte[] sod = new byte[0];
	/**
	 * Written at offset 76 of the header, where SettingsTest reads the saved address back.
	 */
	byte[] ip = { 127, 0, 0, 1 };

	/** Adds an item with no group, no link and the fixed command frame; returns its index. */
	public int add(int type, int state, int x, int y, int width, int height, int parent, int commandId) {
		// Fields not set here stay 0; indexes 6 and 7 are also the image size, and tests change
		// others, such as 12, 15, 18 and 19, directly after add.
		int[] f = new int[20];
		f[1] = 0xFFFFFFFF;
		f[2] = type;
		f[3] = state;
		f[4] = x;
		f[5] = y;
		f[6] = width;
		f[7] = height;
		f[8] = 0xFFFF0000;
		f[10] = parent;
		f[13] = commandId;
		f[17] = 1000;
		f[18] = -1;
		items.add(f);
		return items.size() - 1;
	}

	/** Writes the project NAME into storagePath, with the given byte order. */
	public File write(File storagePath, String name, boolean iPad) throws IOException {
		File dir = new File(storagePath, name);
		dir.mkdirs();
		// Example: two items give 256 + 2 * 80 = 416 bytes.
		ByteBuffer sov = ByteBuffer.allocate(dataOffset + 80 * items.size())
				.order(iPad ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		// An absolute put, so the position stays 0 for the relative puts that follow.
		sov.putInt(0, dataOffset);
		sov.position(76);
		sov.put(ip);
		// Position 240: the four ints fill bytes 240 to 255, so item data begins exactly at
		// dataOffset.
		sov.position(dataOffset - 16);
		sov.putInt(1024).putInt(600).putInt(sod.length).putInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			for (int value : items.get(i)) {
				sov.putInt(value);
			}
			// Names are a 0 or 1 prefix followed by the item index, e.g. item 2 gives 02.png
			// (grey) and 12.png (green).
			image(new File(dir, "0" + i + ".png"), items.get(i), 0xFF808080);
			image(new File(dir, "1" + i + ".png"), items.get(i), 0xFF30C030);
		}
		Files.write(new File(dir, iPad ? "iPadindex.sov" : "index.sov").toPath(), sov.array());
		Files.write(new File(dir, "index.sod").toPath(), sod);
		return dir;
	}

	private static void image(File file, int[] item, int colour) throws IOException {
		// Math.max keeps zero-sized items from failing, since BufferedImage rejects a width or
		// height of 0.
		BufferedImage image = new BufferedImage(Math.max(1, item[6]), Math.max(1, item[7]), BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, colour);
		ImageIO.write(image, "png", file);
	}

	public static void projectXml(File storagePath, String current, String... names) throws IOException {
		StringBuilder xml = new StringBuilder("<projects current=\"" + current + "\">");
		for (String name : names) {
			xml.append("<project name=\"").append(name).append("\"/>");
		}
		Files.write(new File(storagePath, "project.xml").toPath(),
				xml.append("</projects>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
