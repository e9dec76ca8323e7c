package engine.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import work.mainmy.MyMidlet;

/**
 * The record store, in the style of J2ME RMS: a store name plus a record number, each record a
 * String or a byte[]. Kept as files in the app's private storage (one directory per store, one
 * file per record), so records survive a restart. The login list store also holds records under a
 * key (an account name) instead of a number.
 */
public class RecordStore {

	private static File storeDir(String store) {
		return new File(new File(MyMidlet.instance.getFilesDir(), "rms"), encode(store));
	}

	private static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// The record as a String, or null when it is missing.
	public static String read(String store, int recordId) {
		byte[] data = load(store, recordId);
		return data == null ? null : utf8(data);
	}

	// The record's bytes, or null when it is missing.
	public static byte[] load(String store, int recordId) {
		return readFile(new File(storeDir(store), Integer.toString(recordId)));
	}

	public static void write(String store, int recordId, String data) {
		write(store, recordId, bytes(data));
	}

	public static void write(String store, int recordId, byte[] data) {
		writeFile(new File(storeDir(store), Integer.toString(recordId)), data);
	}

	// Deletes the whole store.
	public static void delete(String store) {
		File dir = storeDir(store);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		dir.delete();
	}

	// Stores record under key, replacing the one stored under the same key.
	public static void write(String store, String key, String record) {
		writeFile(new File(storeDir(store), "k" + encode(key)), bytes(record));
	}

	// Deletes the record stored under key.
	public static void delete(String store, String key) {
		new File(storeDir(store), "k" + encode(key)).delete();
	}

	// Every record stored under a key, oldest first, each split at "|" into a String[].
	public static Vector read(String store) {
		Vector records = new Vector();
		File[] files = storeDir(store).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i < files.length; i++) {
				byte[] data;
				if (files[i].getName().startsWith("k") && (data = readFile(files[i])) != null) {
					records.addElement(utf8(data).split("\\|", -1));
				}
			}
		}
		return records;
	}

	private static byte[] readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String utf8(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
