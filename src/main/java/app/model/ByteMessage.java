/*
 * A signed byte Item that PacketBuilder.writeItem sends through writeByte.
 */
package app.model;

/**
 * The 8-bit value, wire tag 2.
 */
public final class ByteMessage extends Item {
	public byte value;

	public ByteMessage(byte value) {
		super(2);
		this.value=value;
	}

	@Override
	public final int getValue() {
		return this.value;
	}

	@Override
	public final void setValue(int value) {
		// Keeps only the low 8 bits, so 200 reads back as -56.
		this.value=(byte)value;
	}
}
