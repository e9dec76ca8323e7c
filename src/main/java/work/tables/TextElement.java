package work.tables;

/**
 * One parsed piece of a TextFlow: type 1 plain text, 2 colour (value = palette index), 5 line
 * break (value = row height), 7/8/12 links, 9 icon, 10 sprite, 13 card. id is the link id, 0 when
 * the piece cannot be selected.
 */
final class TextElement {
	byte type;
	int id;
	long value;
	int data;
	String text;

	TextElement(String text) {
		this.type = 1;
		this.text = text;
	}

	TextElement(byte type, int id, long value, int data) {
		this.type = type;
		this.id = id;
		this.value = value;
		this.data = data;
	}
}
