package app.model;

/**
 * A boolean kept on the client only: queue markers and the lock of a dialog; it has no wire tag.
 */
public final class BoolValue extends Item {
	public boolean locked;

	public BoolValue(boolean locked) {
		super(-1);
		this.locked=locked;
	}

	@Override
	public final int getValue() {
		return this.locked?1:0;
	}

	@Override
	public final void setValue(int value) {
		this.locked=value!=0;
	}
}
