/*
 * Shared state and default behaviour for on-screen widgets: position, size, a styleFlags bitmask,
 * a flags byte for enabled and focused, and four neighbour action ids used for key navigation.
 * readEntry fills a constructed widget from one binary record, deriving style bits from the id's
 * category and turning relative neighbour bytes into absolute ids. Subclasses override the empty
 * hooks such as paint, onInput and init and may extend getAction and setStyle.
 */
package work.widget;

import compat.midp.lcdui.Font;
import compat.midp.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import work.mainmy.GameView;
import work.tables.GameStrings;
import work.tables.Loadable;

/** Base UI widget; {@link #readEntry} fills a widget from binary menu data. */
public abstract class Widget {

	public short x;
	public short y;
	public int colour;
	public int width;
	public byte kind;
	public int extra;
	public int itemId;
	public Loadable screen;
	public int height;
	/**
	 * Neighbour ids returned by getAction for the four direction keys; -1 means none.
	 */
	public int leftAction = -1;
	public int rightAction = -1;
	public int upAction = -1;
	public int downAction = -1;
	/**
	 * Bit 1 marks enabled and bit 2 focused.
	 */
	public byte flags;
	public int styleFlags;

	/**
	 * Item id that readEntry highlights even when it has no neighbours.
	 */
	public static int selectedId;
	public static Font font = GameStrings.settings;
	/**
	 * Indexed by item id / 1000 in lookupTableValue; with 150 entries, item ids must stay below
	 * 150000.
	 */
	public static int[] lookupTable = new int[150];

	private static String label = "";

	/**
	 * Maps 1 to 2, 2 to 3 and every other value to 0.
	 */
	public static int mapIndex(int index) {
		return index == 1 ? 2 : (index == 2 ? 3 : 0);
	}

	/**
	 * Only the lowest four decimal digits of the entry are used. Example: id 12345 reads entry 12
	 * and keeps it mod 10000.
	 */
	public static int lookupTableValue(int widgetId) {
		int index = widgetId / 1000;
		return lookupTable[index] % 10000;
	}

	/**
	 * Reads one record in fixed order: four neighbour bytes, x, y, width and height as shorts, two
	 * ints, a style short and a flags byte, 23 bytes in all. The part of widgetId above 100000000
	 * picks a category that sets style bits and is returned. Example: id 212345678 gives category
	 * 2, itemId 12345678 and base 12345000, so a left byte of 3 becomes action 12345003.
	 */
	public static int readEntry(Widget widget, int widgetId, byte index, DataInputStream si) throws IOException {
		int category = widgetId / 100000000;
		switch (category) {
			case 0:
				widget.setStyle(33554432, true);
				break;
			case 2:
				widget.setStyle(134217728, true);
				break;
			case 4:
				widget.setStyle(2097152, true);
				break;
			case 7:
				widget.setStyle(6144, true);
				break;
			default:
				break;
		}
		int offset = widgetId % 100000000;
		int baseId = (offset / 1000) * 1000;
		byte leftId = si.readByte();
		if (leftId != -1) {
			widget.leftAction = leftId + baseId;
		}
		byte rightId = si.readByte();
		if (rightId != -1) {
			widget.rightAction = rightId + baseId;
		}
		byte upId = si.readByte();
		if (upId != -1) {
			widget.upAction = upId + baseId;
		}
		byte downId = si.readByte();
		if (downId != -1) {
			widget.downAction = downId + baseId;
		}
		short x = si.readShort();
		short y = si.readShort();
		short width = si.readShort();
		short height = si.readShort();
		int colour = si.readInt();
		widget.extra = si.readInt();
		short style = si.readShort();
		// Only positive style values are applied, so zero or negative adds no bits.
		if (style > 0) {
			widget.setStyle(style, true);
		}
		byte flags = si.readByte();
		widget.itemId = offset;
		widget.kind = index;
		widget.x = (short) x;
		widget.y = (short) y;
		widget.colour = colour;
		// The colour read from the stream is replaced: 16777215 for widgets with no neighbours
		// that are not selectedId, otherwise 16774091 plus style bit 1.
		if (widget.leftAction == -1 && widget.rightAction == -1 && widget.upAction == -1 && widget.downAction == -1 && selectedId != widget.itemId) {
			widget.colour = 16777215;
		} else {
			widget.colour = 16774091;
			widget.setStyle(1, true);
		}
		// A zero width or height keeps the constructor's value.
		widget.setSize(width, height);
		if ((flags & 8) != 0) {
			widget.setEnabled(true);
		}
		if ((flags & 4) != 0) {
			widget.setStyle(1, true);
		}
		return category;
	}

	/**
	 * True when the span starting at y with the given height lies wholly below the screen or
	 * wholly above 0.
	 */
	public static boolean isOffscreen(int y, int screenH) {
		if (y > GameView.screenHeight) {
			return true;
		} else if (y + screenH < 0) {
			return true;
		}
		return false;
	}

	/**
	 * Width and height are cut to 16 bits although the fields are int.
	 */
	public Widget(int width, int height, int style) {
		this.width = (short) width;
		this.height = (short) height;
		this.styleFlags = style;
	}

	public void onInput(int keyCode, int key, int x, int y) {
	}

	public void paint(Graphics g) {
	}

	public final void setScreen(Loadable scene) {
		this.screen = scene;
	}

	/**
	 * Focus sets flags bit 2 and style bit 1; losing focus clears only bit 2, so style bit 1 stays
	 * set.
	 */
	public void setFocused(boolean focus) {
		if (focus) {
			this.flags = (byte) (this.flags | 2);
			this.styleFlags |= 1;
		} else {
			this.flags = (byte) (this.flags & -3);
		}
	}

	/**
	 * keyBytes[2] to [5] select the left, right, up and down actions; any other key gives -1.
	 */
	public int getAction(int key) {
		int action = -1;
		if (key == GameStrings.keyBytes[2]) {
			action = this.leftAction;
		} else if (key == GameStrings.keyBytes[3]) {
			action = this.rightAction;
		} else if (key == GameStrings.keyBytes[4]) {
			action = this.upAction;
		} else if (key == GameStrings.keyBytes[5]) {
			action = this.downAction;
		}
		return action;
	}

	public String getText() {
		return "";
	}

	public void init() {
	}

	public void setStyle(int style, boolean enabled) {
		if (enabled) {
			this.styleFlags |= style;
		} else {
			this.styleFlags &= ~style;
		}
	}

	public final void setEnabled(boolean enabled) {
		if (enabled) {
			this.flags = (byte) (this.flags | 1);
		} else {
			this.flags = (byte) (this.flags & -2);
		}
	}

	public void update() {
	}

	/**
	 * Zero leaves a dimension unchanged.
	 */
	public final void setSize(int w, int h) {
		if (w != 0) {
			this.width = (short) w;
		}
		if (h != 0) {
			this.height = (short) h;
		}
	}

	public int getGroup() {
		return -1;
	}

	public int getCenterX() {
		return this.x + (this.width >> 1);
	}

	/**
	 * Zero leaves a coordinate unchanged, so this cannot move a widget to 0.
	 */
	public final void setPosition(int xx, int yy) {
		if (xx != 0) {
			this.x = (short) xx;
		}
		if (yy != 0) {
			this.y = (short) yy;
		}
	}

	public int getCenterY() {
		return this.y + (this.height >> 1);
	}

	public boolean isScrollable() {
		return false;
	}

	public final boolean hasFlag(int flags) {
		return (this.styleFlags & flags) != 0;
	}

	public final int getItemId() {
		return this.itemId;
	}

	/**
	 * Puts the bottom edge y pixels past the screen bottom; a negative y lifts it above.
	 */
	public final void alignBottom(int y) {
		this.y = (short) ((GameView.screenHeight - this.height) + y);
	}

	public final byte getKind() {
		return this.kind;
	}

	public void onResize(int oldWidth) {
	}

	public final boolean isEnabled() {
		return (this.flags & 1) != 0;
	}

	public final boolean isFocused() {
		return (this.flags & 2) != 0;
	}
}
