package app.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataStreams {
	// A stream over data (an unpacked .zip resource).
	public static InputStream open(byte[] data) {
		return new ByteArrayInputStream(data);
	}
}
