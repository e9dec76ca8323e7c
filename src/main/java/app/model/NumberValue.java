/*
 * A short Item tagged 1, which PacketBuilder.writeItem sends through writeShort.
 */
package app.model;

/**
 * The 16-bit value, wire tags 1 and 3.
 */
public final class NumberValue extends Item {
	public short value;

	public NumberValue(short value) {
		super(1);
		this.value=value;
	}

	@Override
	public final int getValue() {
		return this.value;
	}

	@Override
	public final void setValue(int value) {
		// Keeps only the low 16 bits, so 40000 reads back as -25536.
		this.value=(short)value;
	}
}
