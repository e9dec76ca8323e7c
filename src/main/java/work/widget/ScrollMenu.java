/*
 * Holds a list of wrapped TextFlow items, one selected item within them and a pixel scroll offset,
 * and paints the items clipped to the widget's area. Adding items or changing the limit goes
 * through trimAndScroll, which drops front items beyond maxVisible, recomputes totalHeight and
 * then calls updateScroll. Key and touch input change the selection, and updateScroll moves the
 * offset so the selected item stays inside the viewport. Style bit 32 adds a frame that insets the
 * content, bit 512 anchors short content and the first selection at the bottom, and bit 256 makes
 * paint scroll the text upward by itself after a pause.
 */
package work.widget;

import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.util.Vector;
import work.mainmy.GameView;
import work.tables.GameStrings;
import work.tables.TextFlow;

/** Vertically scrolling text area of TextFlow items; with style flag 256 it scrolls by itself like a marquee. */
public final class ScrollMenu extends Widget {
	/**
	 * Item that holds the keyboard highlight, or null; paint and handleTouch compare items by
	 * TextFlow id.
	 */
	private TextFlow selected;
	private Vector items;
	/**
	 * Upper bound on the item count, enforced by trimAndScroll; the default is 1000.
	 */
	private int maxVisible;
	/**
	 * Pixel shift added to the first item's y: 0 or negative when content is taller than the
	 * viewport, positive only for bottom-anchored (bit 512) content shorter than it.
	 */
	public int scrollOffset;
	/**
	 * Highlight animation phase handed to TextFlow.paint; paint raises it by one per frame until
	 * it reaches 2.
	 */
	public byte pulse;
	/**
	 * Extra marquee shift in pixels: decremented once per paint while scrolling, set to the widget
	 * height once the text has left the top, and zeroed by setStyle.
	 */
	public int scrollPause;
	/**
	 * Marquee timer: a millisecond timestamp while the 3000 ms start pause runs, 0 once scrolling
	 * has begun; -1 turns the marquee step in paint off.
	 */
	private long lastScrollTime;
	/**
	 * Sum of all item heights from getYOffset, read by updateScroll and the scroll gauge.
	 */
	private int totalHeight;

	public ScrollMenu(int w, int h, int style) {
		super(w, h, style);
		this.scrollOffset = 0;
		this.pulse = (byte) 2;
		this.scrollPause = 0;
		this.lastScrollTime = System.currentTimeMillis();
		this.items = new Vector();
		this.maxVisible = 1000;
		super.init();
		this.kind = (byte) 11;
	}

	/**
	 * Moves the highlight by amount (±1): first within the selected item's own links, and to the
	 * neighbouring item only when that reports no move. With nothing selected, +1 picks the first
	 * item and -1 the last; other amounts do nothing. At either end of the list it returns without
	 * rescrolling.
	 */
	private void moveSelection(int amount) {
		int index;
		if (this.items.size() > 0) {
			if (this.selected == null) {
				if (amount == 1) {
					this.selected = (TextFlow) this.items.firstElement();
				} else if (amount == -1) {
					this.selected = (TextFlow) this.items.lastElement();
				} else {
					return;
				}
				this.selected.navigate(amount);
			} else if (!this.selected.moveSelection(amount)) {
				index = this.items.indexOf(this.selected) + amount;
				if (index >= 0 && index < this.items.size()) {
					// The old item is reset so only one item keeps an inner highlight.
					this.selected.reset();
					this.selected = (TextFlow) this.items.elementAt(index);
					this.selected.navigate(amount);
				} else {
					return;
				}
			}
		}
		updateScroll(0);
	}

	private void trimAndScroll(int direction) {
		int overflow = this.items.size() - this.maxVisible;
		if (overflow > 0) {
			// Decided before removal, because indexOf can no longer find the item afterwards.
			boolean trimmedSelected = this.selected != null && this.items.indexOf(this.selected) < overflow;
			while (overflow > 0) {
				this.items.removeElementAt(0);
				overflow = --overflow;
			}
			if (trimmedSelected) {
				if (this.selected != null) {
					this.selected.reset();
					this.selected = null;
				}
				// The selection falls back to the new first item; this runs before totalHeight is
				// recomputed, so the updateScroll call below sets the final offset.
				moveSelection(1);
			}
		}
		recomputeTotalHeight();
		updateScroll(direction);
	}

	/**
	 * Clamps scrollOffset against the current totalHeight; direction (-1, 0 or 1) only matters
	 * when nothing is selected.
	 */
	private void updateScroll(int direction) {
		int i;
		// Style 32 reserves 3 pixels above and below for the frame, matching the inset paint uses.
		int viewport = (this.styleFlags & 32) != 0 ? this.height - 6 : this.height;
		if (viewport == this.totalHeight) {
			this.scrollOffset = 0;
		} else if (viewport > this.totalHeight) {
			// With bit 512, short content is pushed down to the bottom edge, e.g. viewport 100 and
			// totalHeight 60 give offset 40.
			this.scrollOffset = (this.styleFlags & 512) != 0 ? viewport - this.totalHeight : 0;
		} else {
			if (this.scrollOffset > 0) {
				this.scrollOffset = 0;
			}
			if (this.selected != null) {
				// The lowest allowed offset is viewport minus totalHeight, so the view never
				// scrolls past the end of the content.
				if (this.scrollOffset < viewport - this.totalHeight) {
					this.scrollOffset = viewport - this.totalHeight;
				}
				int selectedIndex = this.items.indexOf(this.selected);
				i = 0;
				int consumedHeight = 0;
				while (i < selectedIndex) {
					consumedHeight += ((TextFlow) this.items.elementAt(i)).getYOffset();
					i++;
				}
				// If the selected item's top lies above the viewport, scroll so it sits at the
				// top; then, if its bottom lies below, scroll up just enough. Example: viewport
				// 100, three items 40 high, third selected: consumedHeight is 80, offset 0 passes
				// the first test, overflow = 40 + 80 + 0 - 100 = 20, so the offset becomes -20.
				if (Math.abs(this.scrollOffset) > consumedHeight) {
					this.scrollOffset = -consumedHeight;
				}
				int overflow = ((this.selected.getYOffset() + consumedHeight) + this.scrollOffset) - viewport;
				if (overflow > 0) {
					this.scrollOffset -= overflow;
				}
			} else if ((this.styleFlags & 512) != 0) {
				if (direction == -1) {
					this.scrollOffset = viewport - this.totalHeight;
				}
			} else if (direction == 1) {
				this.scrollOffset = 0;
			}
		}
	}

	private void recomputeTotalHeight() {
		this.totalHeight = 0;
		for (int i = 0; i < this.items.size(); i++) {
			this.totalHeight += ((TextFlow) this.items.elementAt(i)).getYOffset();
		}
	}

	/**
	 * Wraps text into a selectable item placed at the front of the list; returns null and adds
	 * nothing when the usable width is not positive.
	 */
	public final TextFlow addItem(String text) {
		int wrapWidth = this.width;
		// Style 32 takes 8 pixels of width for the frame; paint draws items 4 + 2 pixels in from
		// the left edge.
		if ((this.styleFlags & 32) != 0) {
			wrapWidth -= 8;
		}
		TextFlow item = null;
		if (wrapWidth > 0) {
			item = TextFlow.parse(text, wrapWidth, true);
			this.items.insertElementAt(item, 0);
			trimAndScroll(-1);
		}
		return item;
	}

	/**
	 * Wraps text into an item appended at the end, passing selectable to TextFlow.parse; returns
	 * null and adds nothing when the usable width is not positive.
	 */
	public final TextFlow addWrappedItem(String text, boolean selectable) {
		int wrapWidth = this.width;
		if ((this.styleFlags & 32) != 0) {
			wrapWidth -= 8;
		}
		TextFlow item = null;
		if (wrapWidth > 0) {
			item = TextFlow.parse(text, wrapWidth, selectable);
			this.items.addElement(item);
			trimAndScroll(-1);
		}
		return item;
	}

	/**
	 * The new limit is applied at once, dropping front items beyond it.
	 */
	public final void setVisibleLimit(int limit) {
		this.maxVisible = limit;
		trimAndScroll(0);
	}

	@Override
	public final void onInput(int keyCode, int key, int x, int y) {
		// A zero key falls back to the raw key code.
		if (key == 0) {
			key = keyCode;
		}
		// Points accepted by GameView.isInBounds are handled as touches; otherwise keyBytes[4] and
		// [5] step the selection back and forward.
		if (GameView.isInBounds(x, y)) {
			handleTouch(x, y);
		} else if (key == GameStrings.keyBytes[4]) {
			moveSelection(-1);
		} else if (key == GameStrings.keyBytes[5]) {
			moveSelection(1);
		}
	}

	@Override
	public final void setStyle(int mask, boolean enabled) {
		super.setStyle(mask, enabled);
		// Any style change restarts the marquee from its unshifted position; turning bit 256 on
		// also restarts the 3000 ms pause.
		this.scrollPause = 0;
		if (enabled && (mask & 256) != 0) {
			this.lastScrollTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		if (this.pulse < (byte) 2) {
			this.pulse = (byte) (this.pulse + 1);
		}
		// Unless style 16 is set, the widget is shifted up by its Widget.lookupTable entry;
		// handleTouch applies the same shift.
		int y = this.y - ((this.styleFlags & 16) == 0 ? lookupTableValue(this.itemId) : 0);
		int oldX = this.x;
		if (!isOffscreen(y, this.height)) {
			int paintWidth = this.width;
			int paintX = oldX;
			int paintHeight = this.height;
			boolean focused = isFocused();
			// Style 32 draws a frame and insets content 4 pixels on the left and 3 at top and
			// bottom; its scroll gauge is left out in marquee mode.
			if ((this.styleFlags & 32) != 0) {
				UiHelper.drawBadgeBox(g, this.x, y, paintWidth, paintHeight);
				paintX += 4;
				y += 3;
				paintHeight -= 6;
				if (!hasFlag(256)) {
					UiHelper.drawVerticalGauge(g, Math.abs(this.scrollOffset), paintHeight, this.totalHeight, this.x + this.width, this.y, this.height);
				}
			} else if ((this.styleFlags & 128) != 0) {
				UiHelper.drawFramedBox(g, paintX, y - 1, paintWidth, paintHeight + 1, true);
			}
			UiHelper.saveClip(g);
			UiHelper.drawSideBar(g, paintX, y, paintWidth, paintHeight);
			// Items start one font height below the top, moved by the scroll offset.
			int itemY = y + this.scrollOffset + UiHelper.fontSize;
			// After 3000 ms the timestamp becomes 0, and from then on each paint moves the text up
			// one more pixel.
			if (hasFlag(256) && this.lastScrollTime != -1) {
				if (this.lastScrollTime == 0) {
					this.scrollPause--;
				} else if (System.currentTimeMillis() - this.lastScrollTime > 3000) {
					this.lastScrollTime = 0;
				}
			}
			itemY += this.scrollPause;
			int selectedId = this.selected != null ? this.selected.id : 0;
			for (int i = 0; i < this.items.size(); i++) {
				TextFlow item = (TextFlow) this.items.elementAt(i);
				// TextFlow.paint returns the y where the next item starts; an item is highlighted
				// only when the widget has focus and its id matches the selection.
				itemY = item.paint(g, paintX + 2, itemY, focused && selectedId == item.id, this.pulse, y);
				// Painting stops once the next item would start below the content area or the
				// screen.
				if (itemY - y > paintHeight || itemY > GameView.screenHeight) {
					break;
				} else if (i == this.items.size() - 1 && itemY < this.y) {
					if (hasFlag(256) && this.lastScrollTime != -1) {
						this.scrollPause = this.height;
					}
				}
			}
			UiHelper.resetClip(g);
		}
	}

	@Override
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		// Gaining focus selects the last item for bottom-anchored lists (bit 512) and the first
		// otherwise; losing focus clears the selection and its inner highlight.
		if (focused) {
			if (this.selected == null) {
				moveSelection((this.styleFlags & 512) != 0 ? -1 : 1);
			}
		} else if (this.selected != null) {
			this.selected.reset();
			this.selected = null;
		}
	}

	/**
	 * Selects the item under a touch point and reports whether one was hit; item positions are
	 * rebuilt from the same offsets paint uses, with hitTest returning each next item's y.
	 */
	public final boolean handleTouch(int x, int y) {
		int itemX = this.x + 2;
		int itemY = (this.y - ((this.styleFlags & 16) == 0 ? lookupTableValue(this.itemId) : 0)) + UiHelper.fontSize + this.scrollOffset;
		if ((this.styleFlags & 32) != 0) {
			itemX += 4;
			itemY += 3;
		}
		int i = 0;
		while (i < this.items.size()) {
			TextFlow item = (TextFlow) this.items.elementAt(i);
			itemY = item.hitTest(itemX, itemY, x, y);
			// hitTest answers -9999 or -10000 instead of the next y when the point lies on this item
			if (itemY == -9999 || itemY == -10000) {
				// -9999 always resets the previous selection's highlight; -10000 resets it only
				// when a different item was hit.
				if (this.selected != null && (itemY == -9999 || this.selected.id != item.id)) {
					this.selected.reset();
				}
				this.selected = item;
				return true;
			}
			i++;
		}
		return false;
	}

	@Override
	public final int getAction(int key) {
		if (key == GameStrings.keyBytes[2]) {
			if (this.leftAction != -1) {
				return this.leftAction;
			}
		} else if (key == GameStrings.keyBytes[3]) {
			if (this.rightAction != -1) {
				return this.rightAction;
			}
		} else if (key == GameStrings.keyBytes[4]) {
			if (this.upAction != -1) {
				// Up leaves the list only when it is empty or the first item is selected with its
				// inner index at 0.
				if (this.items.size() != 0 && (this.selected == null || this.items.indexOf(this.selected) > 0 || this.selected.selected > 0)) {
					return -1;
				}
				return this.upAction;
			}
		} else if (key == GameStrings.keyBytes[5] && this.downAction != -1) {
			// Down leaves the list only when it is empty or the last item is selected with its
			// inner index at 0 or at linkCount.
			if (this.items.size() != 0 && (this.selected == null || this.items.indexOf(this.selected) != this.items.size() - 1 || (this.selected.selected != 0 && this.selected.selected < this.selected.linkCount))) {
				return -1;
			}
			return this.downAction;
		}
		return -1;
	}

	public final TextFlow appendItem(String text) {
		return addWrappedItem(text, false);
	}

	@Override
	public final void init() {
		super.init();
	}

	public final void clear() {
		this.selected = null;
		this.items.removeAllElements();
		this.totalHeight = 0;
		this.scrollOffset = 0;
	}

	/**
	 * Drops front items until the summed line-break count fits maxHeight; if that undershoots, the
	 * last dropped item is put back after skipLines receives the spare count. Example: counts 3,
	 * 2, 2 with maxHeight 5 total 7; dropping the first leaves 4, so it is reinserted after
	 * skipLines(1). maxHeight must be at least 0.
	 */
	public final void trimToHeight(int maxHeight) {
		TextFlow leftover = null;
		int lines;
		while (true) {
			lines = 0;
			int i = 0;
			while (i < this.items.size()) {
				int lineCount = ((TextFlow) this.items.elementAt(i)).countLineBreaks();
				i++;
				lines += lineCount;
			}
			if (lines <= maxHeight) {
				break;
			}
			leftover = (TextFlow) this.items.elementAt(0);
			this.items.removeElementAt(0);
		}
		if (maxHeight > lines && leftover != null) {
			leftover.skipLines(maxHeight - lines);
			this.items.insertElementAt(leftover, 0);
		}
		recomputeTotalHeight();
	}

	public final void loadItems(String text) {
		addDelimitedItems(text);
		// Sizes the widget to its content plus 6 pixels, the same amount updateScroll subtracts
		// under style 32.
		this.height = this.totalHeight + 6;
	}

	/**
	 * Widest first line over all items, or 0 for an empty list.
	 */
	public final int getMaxItemWidth() {
		if (this.items.size() > 0) {
			int maxWidth = ((TextFlow) this.items.elementAt(0)).firstLineWidth();
			int i = 1;
			while (i < this.items.size()) {
				int itemWidth = ((TextFlow) this.items.elementAt(i)).firstLineWidth();
				if (maxWidth >= itemWidth) {
					itemWidth = maxWidth;
				}
				i++;
				maxWidth = itemWidth;
			}
			return maxWidth;
		}
		return 0;
	}

	/**
	 * Splits on underscores and appends each piece as a non-selectable item, each passing through
	 * trimAndScroll; null or empty text adds nothing.
	 */
	public final void addDelimitedItems(String str) {
		if (str != null && str.length() > 0) {
			String[] split = UiHelper.splitString(str, "_");
			for (int i = 0; i < split.length; i++) {
				addWrappedItem(split[i], false);
			}
		}
	}

	public final int getLineCount() {
		return this.items.size();
	}

	public final int getTotalHeight() {
		return this.totalHeight;
	}

	@Override
	public final int getCenterX() {
		return this.x + (this.width >> 1) - 75;
	}

	@Override
	public final int getCenterY() {
		// Follows the scroll offset instead of the widget's vertical middle.
		return this.scrollOffset + this.y;
	}

	/**
	 * Counts from the end of the list when bit 512 is set; -1 when nothing is selected. Example:
	 * five items, selection at index 3 with bit 512 gives 5 - 3 - 1 = 1.
	 */
	public final int getSelectedIndex() {
		if (this.selected == null || this.items.size() <= 0) {
			return -1;
		}
		if ((this.styleFlags & 512) != 0) {
			return (this.items.size() - this.items.indexOf(this.selected)) - 1;
		}
		return this.items.indexOf(this.selected);
	}

	public final int getSelectedOffset() {
		return this.selected != null ? this.selected.selectedType : 0;
	}

	public final int getSelectedExtra() {
		return this.selected != null ? this.selected.selectedValue : 0;
	}

	public final String getSelectedText() {
		return this.selected != null ? this.selected.anchorName : null;
	}

	@Override
	public final boolean isScrollable() {
		return true;
	}

	public final int getVisibleLimit() {
		return this.maxVisible;
	}

	/**
	 * Removes the front item; a selection on it is cleared when it is the only item and moved
	 * forward otherwise. The scroll offset is not recalculated here.
	 */
	public final void removeFirstItem() {
		int itemCount = this.items.size();
		if (itemCount > 0) {
			if (this.selected != null && this.selected.id == ((TextFlow) this.items.elementAt(0)).id) {
				if (itemCount == 1) {
					this.selected.reset();
					this.selected = null;
				} else {
					// itemCount is at least 2 in this branch, so the amount is always 1.
					moveSelection(itemCount - 1 == 0 ? -1 : 1);
				}
			}
			this.items.removeElementAt(0);
			recomputeTotalHeight();
		}
	}
}
