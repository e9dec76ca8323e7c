package app.model;

/**
 * One typed value of a record. type is the wire tag (1/3 short, 2 byte, 4/5 int, 6 string, 0 the
 * bare opcode of encode(), -1 values that are never sent).
 */
public abstract class Item {
	byte type;

	Item(int type) {
		this.type=(byte)type;
	}

	public abstract int getValue();

	public abstract void setValue(int value);

	public final int getType() {
		return this.type;
	}

	/**
	 * The header form of a command item: written as the bare opcode short, like writeCommand.
	 */
	public final Item encode() {
		Item header=new NumberValue((short)getValue());
		header.type=0;
		return header;
	}

	@Override
	public String toString() {
		return Integer.toString(getValue());
	}
}
