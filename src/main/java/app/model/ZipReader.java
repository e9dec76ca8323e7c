package app.model;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.zip.ZipInflater;

/**
 * Reads the records of a small packaged data file (keys.o, start.o, connect_b.o, packageid.o,
 * yhxy.zip). The file is a raw resource, looked up as UiHelper.openRawResource2 does (directory and
 * extension dropped, lowercased), and is a zip whose first entry holds the records, each a
 * big-endian u16 length followed by that many bytes. hasNext() moves to the next record; the read
 * methods read from the current one.
 */
public class ZipReader {
	private byte[] data;

	private int next;

	private DataInputStream record;

	public ZipReader(String name) {
		try {
			InputStream in = UiHelper.openRawResource2(name);
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				data = new ZipInflater(out.toByteArray()).extract();
			}
		} catch (Exception e) {
			data = null;
		}
	}

	// True when the file is missing, cannot be unpacked or holds no records.
	public boolean isEmpty() {
		return data == null || data.length < 2;
	}

	// Moves to the next record; false when there is none.
	public boolean hasNext() {
		if (data == null || next + 2 > data.length) {
			return false;
		}
		int length = (data[next] & 0xFF) << 8 | data[next + 1] & 0xFF;
		record = new DataInputStream(new ByteArrayInputStream(data, next + 2, length));
		next += 2 + length;
		return true;
	}

	public int nextByte() throws IOException {
		return record.readByte();
	}

	public int readInt() throws IOException {
		return record.readInt();
	}

	// The rest of the current record as UTF-8 text.
	public String readString() throws IOException {
		byte[] text = new byte[record.available()];
		record.readFully(text);
		return new String(text, "UTF-8");
	}
}
