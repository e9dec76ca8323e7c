/*
 * An int Item whose constructor always tags it 4, so PacketBuilder.writeItem sends it through
 * writeInt.
 */
package app.model;

/**
 * The 32-bit value, wire tags 4 and 5.
 */
public final class IntValue extends Item {
	public int value;

	public IntValue(int value) {
		super(4);
		this.value=value;
	}

	@Override
	public final int getValue() {
		return this.value;
	}

	@Override
	public final void setValue(int value) {
		this.value=value;
	}
}
