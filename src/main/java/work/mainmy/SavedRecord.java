package work.mainmy;

import java.io.DataInputStream;

final class SavedRecord {
	public short version;

	public ParamList data;

	/**
	 * Any read error sets version to 0, and data may then be null or only partly read.
	 */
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
