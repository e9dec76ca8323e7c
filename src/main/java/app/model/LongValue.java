package app.model;

/**
 * A 64-bit value kept on the client only (timer starts); it has no wire tag.
 */
public final class LongValue extends Item {
	public long value;

	public LongValue(long value) {
		super(-1);
		this.value=value;
	}

	@Override
	public final int getValue() {
		return (int)this.value;
	}

	@Override
	public final void setValue(int value) {
		this.value=value;
	}

	@Override
	public final String toString() {
		return Long.toString(this.value);
	}
}
