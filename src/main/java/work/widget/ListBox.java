/*
 * A list widget that draws text labels, with optional icons, either as a paged grid of rows and
 * columns or, when style bit 0x10 is set, as one horizontal strip that scrolls between two arrows.
 * setItems (or read, from a stream) keeps every string in rawLabels but only the non-empty ones in
 * labels, then measures them and computes the layout. Keys reach onInput and taps reach pick; both
 * move selected, and onResize and handleScroll keep pageCursor/pageStart or scrollOffset in step,
 * usually reporting the change through screen.configure(2, this). paint draws only the window
 * those fields expose. The layout uses the current width, itemWidth and rowHeight, so setItemSize
 * has to come before setItems or setStyle.
 */
package work.widget;

import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import work.mainmy.GameView;
import work.tables.GameStrings;
import work.tables.Sprite;

public final class ListBox extends Widget {
    /**
     * Pixel width of one cell; the column count is width divided by this.
     */
    public int itemWidth;
    public int rowHeight;
    /**
     * Cells per row, recomputed by updateLayout and never left at 0 there.
     */
    private int columns;
    /**
     * Rows shown at once in paged mode, at least 1 after updateLayout.
     */
    private int visibleRows;
    /**
     * Non-empty labels only; its indices are the item indices used by selected, colors and icons.
     */
    private Vector labels;
    /**
     * Every label as given, empty ones included; selectByValue and buildIcons index this vector,
     * not labels.
     */
    public Vector rawLabels;
    /**
     * Optional per-item text colours indexed like labels; when set, paint reads one entry for
     * every drawn item.
     */
    private int[] colors;
    private Sprite[] icons;
    /**
     * Widest icon in pixels, reserved to the left of every label.
     */
    private int iconWidth;
    /**
     * Index of the first visible item in horizontal mode.
     */
    private int scrollOffset;
    /**
     * Index into labels of the current item; onInput ignores movement keys while it is -1.
     */
    private int selected;
    /**
     * Row of the selected item in paged mode, 0 to pageCount - 1.
     */
    private int pageCursor;
    private int maxLabelWidth;
    /**
     * First visible row in paged mode.
     */
    private int pageStart;
    /**
     * Size of labels at the last layout; movement and drawing are bounded by this, not by the live
     * vector.
     */
    private int itemCount;
    /**
     * Made on the first paint that needs it and drawn only from the following paint on.
     */
    private Sprite scrollMarker;
    /**
     * Number of rows, ceil(itemCount / columns), in paged mode; forced to 1 when horizontal mode
     * is switched on.
     */
    private int pageCount;
    /** The status records (effects) of the unit whose profile the list shows (screen 7). */
    public Vector slots = new Vector();
    private int targetId;

    /**
     * Starts as a 10x10 widget with 20x20 cells; init then creates the empty label vectors.
     */
    public ListBox() {
        super(10, 10, 0);
        this.rowHeight = 20;
        this.columns = 1;
        this.visibleRows = 1;
        this.labels = null;
        this.rawLabels = null;
        this.maxLabelWidth = 0;
        this.scrollMarker = null;
        this.width = 10;
        this.height = 10;
        this.itemWidth = 20;
        this.rowHeight = 20;
        this.init();
    }

    /**
     * After the shared entry fields it skips a byte, reads labels joined by '_', then a count and
     * that many unsigned bytes, of which the first two are the cell width and row height (so the
     * count must be at least 2), and skips an int. An empty label string leaves the list empty.
     */
    public static Widget read(final int n, final byte b, final DataInputStream dataInputStream) throws IOException {
        final ListBox list = new ListBox();
        Widget.readEntry(list, n, b, dataInputStream);
        dataInputStream.readByte();
        final String utf = dataInputStream.readUTF();
        final byte byte1 = dataInputStream.readByte();
        final int[] array = new int[byte1];
        for (int i = 0; i < byte1; ++i) {
            array[i] = UiHelper.unsignedByte(dataInputStream.readByte());
        }
        dataInputStream.readInt();
        list.init();
        list.setItemSize(array[0], array[1]);
        if (utf.length() > 0) {
            list.setItems(UiHelper.splitString(utf, "_"));
        }
        return list;
    }

    /**
     * Builds one sprite per non-empty raw label, so icon n lines up with labels index n because
     * both skip the same empties. The frame is convertIndex(i) - 27: raw index 0 maps to 28 and
     * gives frame 1, raw index 4 maps to 27 and gives frame 0. It stops after itemCount or 7
     * icons, whichever comes first.
     */
    public static void buildIcons(final ListBox list) {
        int n = 0;
        final int items = list.itemCount;
        final int size = list.rawLabels.size();
        final Sprite[] icons = new Sprite[items];
        for (int i = 0; i < size; ++i) {
            if (!((String) list.rawLabels.elementAt(i)).equals("")) {
                icons[n] = new Sprite(4610912, convertIndex(i) - 27);
                ++n;
                if (n == items || n == 7) {
                    break;
                }
            }
        }
        list.setIcons(icons);
    }

    // Maps in both directions between list positions 0..6 and their ids; -1 for anything else.
    public static int convertIndex(final int n) {
        // For example, 2 gives 34 and 34 gives 2; 29 and 7 both give -1.
        int n2 = -1;
        switch (n) {
            case 0:
                n2 = 28;
                break;
            case 1:
                n2 = 30;
                break;
            case 2:
                n2 = 34;
                break;
            case 3:
                n2 = 36;
                break;
            case 4:
                n2 = 27;
                break;
            case 5:
                n2 = 37;
                break;
            case 6:
                n2 = 38;
                break;
            case 27:
                n2 = 4;
                break;
            case 28:
                n2 = 0;
                break;
            case 30:
                n2 = 1;
                break;
            case 34:
                n2 = 2;
                break;
            case 36:
                n2 = 3;
                break;
            case 37:
                n2 = 5;
                break;
            case 38:
                n2 = 6;
                break;
        }
        return n2;
    }

    /**
     * The argument selects the mode. 1 (horizontal switched on by setStyle) and 3 (horizontal,
     * from setItems) both give a single strip. 0 and 2 give the paged grid.
     */
    private void updateLayout(final int n) {
        this.columns = this.width / this.itemWidth;
        if (this.columns == 0) {
            this.columns = 1;
        }
        // A strip with more items than cells gives up one column so the two half-cell arrows fit.
        // For example, width 100 and itemWidth 20 give 5 columns; with 8 items, 4 are shown.
        if (n == 3 || n == 1) {
            this.itemCount = this.labels.size();
            if (this.columns > 1 && this.columns < this.itemCount) {
                --this.columns;
            }
            if (n == 1) {
                this.visibleRows = 1;
                this.pageCount = 1;
            }
        } else {
            // Paged grid: 7 items in 3 columns give pageCount 3. In mode 3 visibleRows and
            // pageCount are left unchanged.
            this.visibleRows = this.height / this.rowHeight;
            if (this.visibleRows == 0) {
                this.visibleRows = 1;
            }
            this.itemCount = this.labels.size();
            if (this.columns != 0) {
                this.pageCount = this.itemCount / this.columns;
                if (this.itemCount % this.columns != 0) {
                    ++this.pageCount;
                }
            }
        }
    }

    /**
     * Only acts in horizontal mode, returning true so moveUp/moveDown skip their own wrapping.
     * Direction 0 runs after a decrement and 1 after an increment of selected. Stepping past
     * either end wraps through onResize, and stepping outside the window slides it by the smallest
     * amount.
     */
    private boolean handleScroll(final int n) {
        boolean b = false;
        if ((this.styleFlags & 0x10) != 0x0) {
            b = true;
            if (n == 0) {
                if (this.selected < 0) {
                    this.onResize(this.itemCount - 1);
                } else if (this.selected == 0) {
                    this.scrollOffset = 0;
                } else if (this.selected < this.scrollOffset) {
                    this.scrollOffset = this.selected;
                }
            } else if (n == 1) {
                if (this.selected >= this.itemCount) {
                    this.onResize(0);
                } else if (this.selected >= this.itemCount - 1) {
                    this.selected = this.itemCount - 1;
                    this.scrollOffset = this.itemCount - this.columns;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    this.screen.configure(2, this);
                } else if (this.selected >= this.scrollOffset + this.columns) {
                    // Stepping past the right edge makes selected the last visible cell: selected
                    // 5 with 4 columns gives offset 2, showing items 2 to 5.
                    this.scrollOffset = this.selected - this.columns + 1;
                }
            }
        }
        return b;
    }

    /**
     * Only needed with bit 0x4 (centred labels); with bit 0x40 also set, paint centres every label
     * as if it were the widest one, giving the labels a common left edge.
     */
    private void measureItems() {
        if (this.labels != null && (this.styleFlags & 0x4) != 0x0) {
            this.maxLabelWidth = 0;
            for (int size = this.labels.size(), i = 0; i < size; ++i) {
                final int a = GameStrings.settings.stringWidth((String) this.labels.elementAt(i));
                if (a > this.maxLabelWidth) {
                    this.maxLabelWidth = a;
                }
            }
        }
    }

    /**
     * An index of -1 means the selected item. In a strip that overflows, x is shifted half a cell
     * for the left arrow: x 10, itemWidth 20, offset 2 and item 3 give 10 + 20 + 10 = 40. In the
     * grid the column is n % columns.
     */
    public final int getItemX(final int n) {
        int n2 = 0;
        final int n3 = (n == -1) ? this.selected : n;
        if ((this.styleFlags & 0x10) != 0x0) {
            if (this.columns < this.itemCount) {
                n2 = this.x + (n3 - this.scrollOffset) * this.itemWidth + this.itemWidth / 2;
            } else {
                n2 = this.x + n3 * this.itemWidth;
            }
        } else {
            n2 = this.x + n3 % this.columns * this.itemWidth;
        }
        return n2;
    }

    @Override
    public final void onInput(int n, final int n2, final int n3, final int n4) {
        if (this.pick(n3, n4) && this.screen != null) {
            this.screen.configure(19876543, this);
        }
        if (n != 0 && this.selected != -1) {
            if ((this.styleFlags & 0x10) != 0x0) {
                n = n2;
            }
            if (n == GameStrings.keyBytes[5]) {
                // keyBytes[5] moves down one row in the grid only. Past the last row, resetScroll
                // wraps to the first item. The window advances one row while rows remain below it
                // and the cursor is at or beyond visibleRows.
                if ((this.styleFlags & 0x10) == 0x0) {
                    ++this.pageCursor;
                    if (this.pageCursor >= this.pageCount) {
                        this.resetScroll();
                    } else {
                        if (this.selected < this.itemCount - 1) {
                            this.selected += this.columns;
                            if (this.selected >= this.itemCount) {
                                this.selected = this.itemCount - 1;
                            }
                        }
                        if (this.pageStart + this.visibleRows < this.pageCount && this.pageCursor >= this.visibleRows) {
                            ++this.pageStart;
                        }
                    }
                    if (this.screen != null) {
                        this.screen.configure(2, this);
                    }
                }
            } else if (n == GameStrings.keyBytes[4]) {
                // keyBytes[4] moves up one row; going above row 0 wraps to the last item through
                // onResize.
                if ((this.styleFlags & 0x10) == 0x0) {
                    --this.pageCursor;
                    if (this.pageCursor < 0) {
                        this.onResize(this.itemCount - 1);
                    } else {
                        this.selected -= this.columns;
                        if (this.selected < 0) {
                            this.selected = 0;
                        }
                        // The cursor has moved just above the window, so the window follows it up
                        // by one row.
                        if (this.pageStart == this.pageCursor + 1) {
                            --this.pageStart;
                        }
                        if (this.pageStart < 0) {
                            this.pageStart = this.itemCount - 1;
                        }
                    }
                    if (this.screen != null) {
                        this.screen.configure(2, this);
                    }
                }
            } else if (n == GameStrings.keyBytes[2]) {
                this.moveUp();
                if (this.screen != null) {
                    this.screen.configure(2, this);
                }
            } else if (n == GameStrings.keyBytes[3]) {
                this.moveDown();
                if (this.screen != null) {
                    this.screen.configure(2, this);
                }
            }
        }
        // These two codes are read from n2 and reach the screen even when no item is selected.
        if ((n2 == GameStrings.keyBytes[6] || n2 == GameStrings.keyBytes[1]) && this.screen != null) {
            this.screen.configure(3, this);
        }
    }

    @Override
    public final void setStyle(final int n, final boolean b) {
        super.setStyle(n, b);
        if ((n & 0x10) != 0x0) {
            this.updateLayout(b ? 1 : 0);
            this.resetScroll();
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        final int n2 = ((this.styleFlags & 0x10) == 0x0 ? this.lookupTableValue(this.itemId) : 0);
        int n3 = this.y - n2;
        if (!Widget.isOffscreen(n3, this.height)) {
            int n4 = this.x;
            ++n3;
            if ((this.styleFlags & 0x80) != 0x0) {
                UiHelper.drawBadgeBox(graphics, this.x - 5, n3 - 6, this.width + 9, this.height + 9);
            }
            if (this.labels.size() > 0) {
                // Items from the first cell of row pageStart to the end of the last visible row:
                // pageStart 1, 3 columns and 2 visible rows give items 3 to 8, clipped to
                // itemCount.
                int n5 = this.pageStart * this.columns + this.scrollOffset;
                int n6 = (this.pageStart + this.visibleRows) * this.columns + this.scrollOffset;
                if (n6 > this.itemCount) {
                    n6 = this.itemCount;
                }
                final boolean hasFlag = this.hasFlag(1024);
                if ((this.styleFlags & 0x10) != 0x0) {
                    // Horizontal mode: arrows on both sides when not all items fit
                    if (this.columns < this.itemCount) {
                        UiHelper.iconSprites[17].paint(graphics, n4 + (this.itemWidth / 2 - UiHelper.iconSprites[17].width) / 2, n3 + (this.rowHeight - UiHelper.iconSprites[17].getHeight()) / 2, 0);
                        n4 += this.itemWidth / 2;
                        UiHelper.iconSprites[17].paint(graphics, n4 + this.columns * this.itemWidth + (this.itemWidth / 2 - UiHelper.iconSprites[17].width) / 2, n3 + (this.rowHeight - UiHelper.iconSprites[17].getHeight()) / 2, 2);
                    }
                } else if (hasFlag) {
                    UiHelper.drawTintedBox(graphics, n4, n3 - 1, this.width, this.height, this.width, 3948871);
                    graphics.setColor(16777215);
                    graphics.drawRect(n4, n3 - 1, this.width, this.height);
                }
                int n7 = 0;
                int n8 = n4;
                for (int i = n5; i < n6; ++i) {
                    // Items that have an icon get a 2-pixel gap between icon and text.
                    final int n9 = (this.icons != null && this.icons[i] != null) ? 2 : 0;
                    if (n7 >= this.columns) {
                        // Row full: move to the next row and handle this item again
                        n3 += this.rowHeight;
                        i--;
                        if (n3 > GameView.screenHeight) {
                            break;
                        }
                        n8 = this.x;
                        n7 = 0;
                    } else {
                        int n10 = 0;
                        final String s = (String) this.labels.elementAt(i);
                        // Centring: itemWidth 60, label 30, iconWidth 10 and gap 2 give an offset
                        // of (60 - 30 - 10 - 2) / 2 = 9. With bit 0x40 the widest label is used
                        // instead, and the result is clamped at 0.
                        if ((this.styleFlags & 0x4) != 0x0) {
                            if ((this.styleFlags & 0x40) != 0x0) {
                                final int itemWidth = this.itemWidth;
                                final int maxLabelWidth = this.maxLabelWidth;
                                final int iconWidth = this.iconWidth;
                                n10 = (itemWidth - maxLabelWidth - iconWidth - n9) / 2;
                                if (n10 < 0) {
                                    n10 = 0;
                                }
                            } else {
                                n10 = (this.itemWidth - GameStrings.settings.stringWidth(s) - this.iconWidth - n9) / 2;
                            }
                        } else {
                            // Without centring, bit 0x40 gives a fixed 6-pixel indent.
                            n10 = ((this.styleFlags & 0x40) != 0x0) ? 6 : 0;
                        }
                        if (s != null) {
                            int n11 = this.colour;
                            if (this.colors != null) {
                                n11 = this.colors[i];
                            }
                            if ((this.styleFlags & 0x200) != 0x0) {
                                // Bit 0x200 marks the selected item with a full-width highlight
                                // and keeps its text colour.
                                if (i == this.selected && this.isFocused()) {
                                    UiHelper.drawHighlight(graphics, this.x, n3, this.width, this.rowHeight);
                                }
                            } else {
                                // Otherwise the focused selected item gets a fixed text colour,
                                // unless flag 1024 is set and per-item colours are given.
                                if (this.isFocused() && i == this.selected && (!hasFlag || this.colors == null)) {
                                    n11 = 16711680;
                                }
                                // Cell background: split panel in a strip, otherwise a badge box
                                // for flag 256, nothing for flag 2048, a tinted box on the
                                // selected item for flag 1024, and a progress bar otherwise.
                                if ((this.styleFlags & 0x10) != 0x0) {
                                    UiHelper.drawSplitPanel(graphics, n8 + 1, n3, this.itemWidth - 2, this.rowHeight, i == this.selected);
                                } else if (this.hasFlag(256)) {
                                    UiHelper.drawBadgeBox(graphics, n8 + 1, n3 + 1, this.itemWidth - 2, this.rowHeight - 2);
                                } else if (!this.hasFlag(2048)) {
                                    if (hasFlag) {
                                        if (i == this.selected) {
                                            UiHelper.drawTintedBox(graphics, n8 + 1, n3, this.itemWidth - 1, this.rowHeight, this.itemWidth, 11318711);
                                        }
                                    } else {
                                        UiHelper.drawProgressBar(graphics, n8, n3, this.itemWidth, this.rowHeight, (i == this.selected) ? 21 : 8);
                                    }
                                }
                            }
                            // The text baseline is centred in the row using (rowHeight -
                            // defaultWidth + fontSize) >> 1.
                            UiHelper.drawShadowedText(graphics, s, n8 + n10 + this.iconWidth + n9, n3 + (this.rowHeight - GameStrings.defaultWidth + UiHelper.fontSize >> 1), n11, 0);
                        }
                        if (n9 == 2) {
                            this.icons[i].paint(graphics, n8 + n10, n3 + (this.rowHeight - this.icons[i].getHeight() >> 1), 0);
                        }
                        n8 += this.itemWidth;
                        ++n7;
                    }
                }
                // Up and down markers show only when there are more rows than fit; they follow
                // pageCursor, not pageStart.
                if (this.visibleRows < this.pageCount) {
                    if (this.pageCursor != 0) {
                        if (this.scrollMarker == null) {
                            this.scrollMarker = new Sprite(5710509);
                        } else {
                            this.scrollMarker.paint(graphics, this.x + (this.width >> 1), this.y, 5);
                        }
                    }
                    if (this.pageCursor != this.pageCount - 1) {
                        if (this.scrollMarker == null) {
                            this.scrollMarker = new Sprite(5710509);
                        } else {
                            this.scrollMarker.paint(graphics, this.x + (this.width >> 1), this.y + this.height - 6, 6);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored when there is no icon array or the index lies beyond it; iconWidth is not
     * recomputed.
     */
    public final void setIcon(final Sprite sprite, final int n) {
        if (this.icons != null && n < this.icons.length) {
            this.icons[n] = sprite;
        }
    }

    @Override
    public final void setFocused(final boolean focused) {
        super.setFocused(focused);
    }

    /**
     * The array has to cover every label index, because paint reads colors[i] for each drawn item.
     */
    public final void setColors(final int[] colors) {
        this.colors = colors;
    }

    /**
     * A null array is ignored. Empty strings go only into rawLabels, so indices differ after the
     * first empty one: {"A", "", "B"} gives labels A, B, and raw index 2 becomes item 1. selected
     * is not reset here.
     */
    public final void setItems(final String[] array) {
        if (array != null) {
            this.labels.removeAllElements();
            this.rawLabels.removeAllElements();
            for (int i = 0; i < array.length; ++i) {
                this.rawLabels.addElement(array[i]);
                if (!array[i].equals("")) {
                    this.labels.addElement(array[i]);
                }
            }
            this.measureItems();
            this.updateLayout(((this.styleFlags & 0x10) != 0x0) ? 3 : 2);
        }
    }

    /**
     * iconWidth becomes the widest non-null icon, or 0 when the array is null.
     */
    public final void setIcons(final Sprite[] icons) {
        this.icons = icons;
        this.iconWidth = 0;
        if (this.icons != null) {
            for (int length = this.icons.length, i = 0; i < length; ++i) {
                if (this.icons[i] != null && this.iconWidth < this.icons[i].getWidth()) {
                    this.iconWidth = this.icons[i].getWidth();
                }
            }
        }
        this.measureItems();
    }

    /**
     * Returns true when a visible cell or an arrow area was hit. It scans the same item window
     * paint draws, with cell positions from getItemX/getItemY.
     */
    public final boolean pick(final int n, final int n2) {
        if (GameView.isInBounds(n, n2)) {
            int n3 = 0;
            int n4;
            int n5;
            if ((this.styleFlags & 0x10) != 0x0) {
                n4 = this.scrollOffset;
                n5 = this.scrollOffset + this.columns;
                if (n5 > this.itemCount) {
                    n5 = this.itemCount;
                }
            } else {
                n3 = this.lookupTableValue(this.itemId);
                n4 = this.pageStart * this.columns;
                n5 = (this.pageStart + this.visibleRows) * this.columns;
                if (n5 > this.itemCount) {
                    n5 = this.itemCount;
                }
            }
            for (int i = n4; i < n5; ++i) {
                final int itemX = this.getItemX(i);
                final int itemY = this.getItemY(i) - n3;
                if (UiHelper.isInsideRect(n, n2, itemX, itemX + this.itemWidth, itemY, itemY + this.rowHeight)) {
                    this.selected = i;
                    if ((this.styleFlags & 0x10) == 0x0) {
                        // paged: the row the keys move from is the one tapped (as onResize sets it), or a key
                        // after a tap pages from the row picked before (the HUD Menu's 3017: its lower rows not reached)
                        this.pageCursor = i / this.columns;
                    }
                    this.screen.configure(2, this);
                    return true;
                }
            }
            // No cell was hit. In an overflowing strip, the left half-cell steps back and the
            // half-cell after the last column steps forward, as the arrow keys do.
            if ((this.styleFlags & 0x10) != 0x0) {
                if (this.columns < this.itemCount) {
                    int x = this.x + this.itemWidth / 2;
                    if (UiHelper.isInsideRect(n, n2, this.x, x, this.y, this.y + this.rowHeight)) {
                        this.moveUp();
                        return true;
                    }
                    x += this.columns * this.itemWidth;
                    if (UiHelper.isInsideRect(n, n2, x, x + this.itemWidth / 2, this.y, this.y + this.rowHeight)) {
                        this.moveDown();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int getAction(final int n) {
        final int n2 = this.selected % this.columns;
        return (n == GameStrings.keyBytes[2] && this.leftAction != -1 && n2 <= 0) ? this.leftAction : ((n == GameStrings.keyBytes[3] && this.rightAction != -1 && n2 >= this.columns - 1) ? this.rightAction : ((n == GameStrings.keyBytes[4] && this.upAction != -1 && this.pageCursor <= 0) ? this.upAction : ((n == GameStrings.keyBytes[5] && this.downAction != -1 && (this.pageCursor + 1 >= this.pageCount || this.selected + this.columns >= this.itemCount)) ? this.downAction : -1)));
    }

    @Override
    public final String getText() {
        // Returns "" when selected lies past the end of labels.
        return (this.selected < this.labels.size()) ? ((String) this.labels.elementAt(this.selected)) : "";
    }

    /**
     * Only stores the sizes; columns and rows change at the next setItems or setStyle.
     */
    public final void setItemSize(final int itemWidth, final int rowHeight) {
        this.itemWidth = itemWidth;
        this.rowHeight = rowHeight;
    }

    @Override
    public final void init() {
        super.init();
        if (this.labels == null) {
            this.labels = new Vector();
        }
        if (this.rawLabels == null) {
            this.rawLabels = new Vector();
        }
        if (this.icons != null && this.icons[0] != null) {
            this.iconWidth = this.icons[0].getWidth();
        }
        this.measureItems();
    }

    public final int getContentHeight() {
        // Rows times rowHeight, rounding up: 7 labels, 3 columns and rowHeight 20 give 60.
        return (this.labels.size() % this.columns == 0) ? (this.labels.size() / this.columns * this.rowHeight) : ((this.labels.size() / this.columns + 1) * this.rowHeight);
    }

    public final int getItemY(final int n) {
        int n2 = 0;
        if ((this.styleFlags & 0x10) != 0x0) {
            n2 = this.y;
        } else {
            // Row of the item minus the scrolled-off rows: item 7, 3 columns, pageStart 1 and
            // rowHeight 20 give y + 40 - 20. The paint shift is not subtracted here.
            n2 = this.y + ((n == -1) ? this.selected : n) / this.columns * this.rowHeight - this.pageStart * this.rowHeight;
        }
        return n2;
    }

    @Override
    public final void update() {
    }

    /**
     * i is a rawLabels index. An empty entry returns false and changes nothing. Otherwise the
     * first equal string in labels is selected, so duplicate labels always resolve to the first
     * one.
     */
    public final boolean selectByValue(final int i) {
        final String s = (String) this.rawLabels.elementAt(i);
        boolean b = false;
        if (!s.equals("")) {
            this.onResize(this.labels.indexOf(s));
            b = true;
        }
        return b;
    }

    public final boolean hasIcons() {
        return this.icons != null;
    }

    @Override
    public final int getCenterX() {
        // The selected cell's left edge (half a cell further right when a strip overflows), not
        // its middle.
        return this.getItemX(-1);
    }

    @Override
    public final int getCenterY() {
        return this.getItemY(-1);
    }

    public final void clearItems() {
        // Only empties the vectors; itemCount, pageCount and the scroll fields keep their values
        // until the next setItems.
        if (this.labels != null) {
            this.labels.removeAllElements();
        }
        if (this.rawLabels != null) {
            this.rawLabels.removeAllElements();
        }
    }

    public final void resetScroll() {
        final int n = 0;
        this.pageCursor = n;
        this.pageStart = n;
        this.selected = n;
        this.scrollOffset = n;
    }

    protected final void moveUp() {
        // In paged mode stepping back from item 0 gives -1, which wraps to itemCount - 1; onResize
        // then fixes the row and window.
        --this.selected;
        if (!this.handleScroll(0)) {
            if (this.selected < 0) {
                this.selected = this.itemCount - 1;
            }
            this.onResize(this.selected);
        }
    }

    protected final void moveDown() {
        // Stepping forward from the last item wraps to 0 in paged mode.
        ++this.selected;
        if (!this.handleScroll(1)) {
            if (this.selected >= this.itemCount) {
                this.selected = 0;
            }
            this.onResize(this.selected);
        }
    }

    @Override
    public final boolean isScrollable() {
        return this.hasFlag(512);
    }

    @Override
    public final void onResize(final int selected) {
        if (selected >= 0 && selected < this.itemCount) {
            this.selected = selected;
            this.screen.configure(2, this);
            if ((this.styleFlags & 0x10) != 0x0) {
                // The last item aligns the window to the end, or to offset 0 when all items fit.
                // Items in the first window reset the offset to 0. Later items keep the offset if
                // already visible; otherwise the window starts at them.
                if (selected == this.itemCount - 1) {
                    this.scrollOffset = this.itemCount - this.columns;
                    if (this.scrollOffset >= 0) {
                        return;
                    }
                } else if (selected >= this.columns) {
                    if (this.scrollOffset <= selected && selected - this.scrollOffset < this.columns) {
                        return;
                    }
                    this.scrollOffset = this.selected;
                    return;
                }
                this.scrollOffset = 0;
            } else {
                // Grid: the window scrolls the fewest rows needed, then is clamped so it never
                // runs past the last row. For example, pageCount 5, visibleRows 2 and row 4 give
                // pageStart 3.
                this.pageCursor = this.selected / this.columns;
                if (this.pageCursor < this.pageStart) {
                    this.pageStart = this.pageCursor;
                } else if (this.pageCursor - this.pageStart >= this.visibleRows) {
                    this.pageStart = this.pageCursor - this.visibleRows + 1;
                }
                if (this.pageCount < this.visibleRows) {
                    this.pageStart = 0;
                } else if (this.pageStart > this.pageCount - this.visibleRows) {
                    this.pageStart = this.pageCount - this.visibleRows;
                }
            }
        }
    }

    @Override
    public final int getGroup() {
        // Returns the selected item index.
        return this.selected;
    }

    /** The unit whose status records {@link #slots} holds. */
    public final int getTargetId() {
        return this.targetId;
    }
}
