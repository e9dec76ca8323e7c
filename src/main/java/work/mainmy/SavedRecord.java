/*
 * Parses a saved record: a big-endian short version, then values read into a ParamList; any
 * exception leaves version 0.
 */
package work.mainmy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class SavedRecord {
	public short version;

	public ParamList data;

	public SavedRecord(byte[] record) {
		this(new DataInputStream(new ByteArrayInputStream(record)));
	}

	public SavedRecord(DataInputStream in) {
		try {
			version = in.readShort();
			data = new ParamList();
			data.readValues(in);
			in.close();
		} catch (Exception e) {
			version = 0;
		}
	}
}
