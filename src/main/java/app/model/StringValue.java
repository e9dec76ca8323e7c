package app.model;

/**
 * The text value, wire tag 6. Its int view is the text read as a decimal number, 0 otherwise.
 */
public final class StringValue extends Item {
	private String text;

	public StringValue(String text) {
		super(6);
		this.text=text;
	}

	public final String getText() {
		return this.text;
	}

	public final void setValue(String text) {
		this.text=text;
	}

	@Override
	public final int getValue() {
		try {
			return Integer.parseInt(this.text);
		} catch(Exception e) {
			return 0;
		}
	}

	@Override
	public final void setValue(int value) {
		this.text=Integer.toString(value);
	}

	@Override
	public final String toString() {
		return this.text;
	}
}
