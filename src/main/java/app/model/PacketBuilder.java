package app.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds one outgoing record: the opcode as a bare big-endian short (writeCommand), then each
 * value as its tag byte and payload, the same format ParamList.readValues reads.
 */
public final class PacketBuilder {
	private ByteArrayOutputStream bytes=new ByteArrayOutputStream();

	private DataOutputStream out=new DataOutputStream(bytes);

	public final void writeCommand(int opcode) {
		try {
			out.writeShort(opcode);
		} catch(IOException e) {
		}
	}

	public final void writeByte(int value) {
		try {
			out.writeByte(2);
			out.writeByte(value);
		} catch(IOException e) {
		}
	}

	public final void writeShort(int value) {
		try {
			out.writeByte(1);
			out.writeShort(value);
		} catch(IOException e) {
		}
	}

	public final void writeInt(int value) {
		try {
			out.writeByte(4);
			out.writeInt(value);
		} catch(IOException e) {
		}
	}

	public final void writeString(String value) {
		try {
			out.writeByte(6);
			out.writeUTF(value);
		} catch(IOException e) {
		}
	}

	/**
	 * null is written as no bytes (length 0).
	 */
	public final void writeBytes(byte[] value) {
		try {
			out.writeByte(7);
			if(value==null) {
				value=new byte[0];
			}
			out.writeShort(value.length);
			out.write(value);
		} catch(IOException e) {
		}
	}

	/**
	 * Writes the item with its own tag. Values without a tag (LongValue, BoolValue) are not sent.
	 */
	public final void writeItem(Item item) {
		switch(item.type) {
		case 0:
			writeCommand(item.getValue());
			break;
		case 1:
			writeShort(item.getValue());
			break;
		case 2:
			writeByte(item.getValue());
			break;
		case 4:
			writeInt(item.getValue());
			break;
		case 6:
			writeString(((StringValue)item).getText());
			break;
		}
	}

	public final byte[] build() {
		return bytes.toByteArray();
	}
}
