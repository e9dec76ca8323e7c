package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// One record as the client reads and writes it: a big-endian short opcode, then tagged values
// (1 short, 2 byte, 4 int, 6 string as writeUTF, 7 u16 length + bytes).

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Rec {
	final int op;
	/** Byte, Short, Integer, String or byte[], in wire order. */
	final List<Object> v = new ArrayList<>();

	Rec(int op, Object... values) {
		this.op = op;
		add(values);
	}

	Rec add(Object... values) {
		v.addAll(Arrays.asList(values));
		return this;
	}

	static Rec parse(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		Rec r = new Rec(in.readShort());
		int tag;
		while ((tag = in.read()) != -1) {
			switch (tag) {
			case 1: case 3: r.v.add(in.readShort()); break;
			case 2: r.v.add(in.readByte()); break;
			case 4: case 5: r.v.add(in.readInt()); break;
			case 6: r.v.add(in.readUTF()); break;
			case 7: byte[] b = new byte[in.readUnsignedShort()]; in.readFully(b); r.v.add(b); break;
			default: return r;
			}
		}
		return r;
	}

	byte[] bytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(op);
			for (Object o : v) {
				if (o instanceof Byte) { out.writeByte(2); out.writeByte((Byte) o); }
				else if (o instanceof Short) { out.writeByte(1); out.writeShort((Short) o); }
				else if (o instanceof Integer) { out.writeByte(4); out.writeInt((Integer) o); }
				else if (o instanceof String) { out.writeByte(6); out.writeUTF((String) o); }
				else { byte[] b = (byte[]) o; out.writeByte(7); out.writeShort(b.length); out.write(b); }
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	int size() {
		return v.size();
	}

	/** The number at k (any width), 0 past the end or when k holds no number. */
	int i(int k) {
		return k < v.size() && v.get(k) instanceof Number ? ((Number) v.get(k)).intValue() : 0;
	}

	String s(int k) {
		return k < v.size() && v.get(k) instanceof String ? (String) v.get(k) : "";
	}

	byte[] b(int k) {
		return k < v.size() && v.get(k) instanceof byte[] ? (byte[]) v.get(k) : new byte[0];
	}

	static Byte by(int x) {
		return (byte) x;
	}

	static Short sh(int x) {
		return (short) x;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(op).append(" [");
		for (int k = 0; k < v.size(); k++) {
			Object o = v.get(k);
			if (k > 0) sb.append(", ");
			if (o instanceof byte[]) sb.append("bytes(").append(((byte[]) o).length).append(')');
			else if (o instanceof String) sb.append('"').append(o).append('"');
			else sb.append(o);
		}
		return sb.append(']').toString();
	}
}
