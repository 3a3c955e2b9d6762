/*
 * Part of the backend stand-in: the pictures it hands out, plain placeholder PNGs of one colour,
 * served at /img/<width>x<height>/<name>.png.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class Images {
	private Images() {
	}

	/** The URL of a placeholder picture of this size. */
	public static String url(int width, int height, String name) {
		return "http://app.example/img/" + width + "x" + height + "/" + name + ".png";
	}

	static byte[] png(String path) throws IOException {
		String[] parts = path.split("/");
		String[] size = parts.length > 1 ? parts[1].split("x") : new String[] {"48", "48"};
		int width = Math.min(800, Integer.parseInt(size[0]));
		int height = Math.min(800, Integer.parseInt(size[1]));
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(compressed, new Deflater(9))) {
			raw.writeTo(out);
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(width);
		ihdr.writeInt(height);
		ihdr.write(new byte[] {8, 2, 0, 0, 0});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
