package app.model;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the wire string (tag 6): u16 big-endian length, then that many bytes of modified UTF-8.
 */
public final class StreamReader {
	public static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}
}
