/*
 * Lays out child widgets in a table of per-column widths and per-row heights, keeps a cursor over
 * the cells, and paints them with optional backgrounds, a frame, a scroll gauge and a blinking
 * cursor box. Cells are stored row by row, so a cell's column is its index modulo the column count
 * and its row is the index divided by it. indices[0] holds the cursor cell and indices[1] the cell
 * count. When style bit 8192 is set, visibleCells holds the full list and cells is a window over
 * it that shiftCells copies in, with scrollState tracking the window. readFrom builds a grid from
 * a stream, and resize hands back an empty cells array, so callers fill or replace cells after
 * resizing.
 */
package work.widget;

import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import work.mainmy.GameView;
import work.tables.GameStrings;
import work.tables.Sprite;

public class ItemGrid extends Widget {
   // Columns whose bit is set here are not centred horizontally.
   private int flags3;
   /**
    * Its length is the column count that every index-to-column calculation divides by.
    */
   public int[] columnWidths;
   private int[] rowHeights;
   /**
    * Allocated by init only under style bit 8192: [0] is the first row of visibleCells shown, [1]
    * the rows the window can hold, [2] the rows in visibleCells.
    */
   public int[] scrollState;
   /**
    * [0] is the cursor cell index, [1] the number of cells; [2] is only ever set to zero here.
    */
   protected int[] indices;
   protected Widget[] cells;
   protected Widget[] visibleCells;
   /**
    * Start of the current 500 ms cursor blink cycle.
    */
   private long blinkTime;
   /**
    * One bit per column for the first twelve columns, tested against flags3 while painting.
    */
   public static final short[] bitMasks = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048};

   public ItemGrid(int style) {
      super(10, 10, style);
      this.flags3 = 0;
      this.indices = new int[3];
      this.indices[0] = 0;
      this.indices[2] = 0;
      this.width = 10;
      this.height = 10;
      this.init();
   }

   /**
    * Removes the row holding cell index (or the cursor's cell when index is negative) from the
    * grid registered as entityId. It returns labels with that row's entries dropped: labels holds
    * one "_@"-separated part per cell, and the kept parts are rejoined with "_@" minus the
    * trailing separator. When no more than one row's worth of cells exists, the grid is emptied
    * and hidden and "" is returned.
    */
   public static String trimRows(GameScene scene, int entityId, int index, String labels) {
      ItemGrid grid = (ItemGrid)scene.getEntity(entityId);
      if (index < 0) {
         index = grid.indices[0];
      }

      int columns = grid.columnWidths.length;
      int row = index / columns;
      int cellCount = grid.indices[1];
      int remaining;
      String result;
      // Cells left after dropping one row, e.g. 3 columns and 9 cells leave 6.
      if ((remaining = cellCount - columns) > 0) {
         String[] parts = null;
         if (labels != null && !labels.equals("")) {
            parts = UiHelper.splitString(labels, "_@");
         }

         Widget[] kept = new Widget[remaining];
         // Stays empty when labels is null or empty, so the result is then "".
         StringBuffer buffer = UiHelper.appendString((StringBuffer)null, "");
         int keptCount = 0;

         for(int i = 0; i < cellCount; ++i) {
            if (i / columns != row) {
               kept[keptCount] = grid.getCell(i);
               if (parts != null) {
                  UiHelper.appendString(buffer, parts[i]);
                  UiHelper.appendString(buffer, "_@");
               }

               ++keptCount;
            }
         }

         // resize rebuilds row heights for the smaller count but allocates an empty array, so kept
         // is assigned after it.
         grid.resize(remaining);
         // A cursor past the end keeps its column in the new last row: 3 columns, 6 remaining,
         // cursor 7 gives 6 - 3 + 1 = 4.
         if (grid.indices[0] >= remaining) {
            grid.indices[0] = remaining - columns + grid.indices[0] % columns;
         }

         grid.cells = kept;
         result = buffer.toString();
         if (result.endsWith("_@")) {
            result = result.substring(0, result.length() - "_@".length());
         }
      } else {
         grid.clearCells();
         scene.hideEntity(entityId);
         result = "";
      }

      return result;
   }

   /**
    * Reads the common entry fields, then a byte column count with one unsigned byte width each, a
    * byte row count with one unsigned byte height each, and a byte-counted list of signed bytes.
    * The grid's size is the sum of the widths by the sum of the heights, and it starts with
    * columns × rows empty cells.
    */
   public static Widget readFrom(int id, byte type, DataInputStream stream) throws IOException {
      ItemGrid grid;
      // type digit 3 selects the sorted grid
      if (id / 100000000 == 3) {
         grid = new SortedItemGrid();
      } else {
         grid = new ItemGrid(0);
      }

      readEntry(grid, id, type, stream);
      byte columnCount = stream.readByte();
      int[] widths = new int[columnCount];
      // size[0] accumulates the width and size[1] the height, e.g. widths 40, 40 and 20 give 100.
      int[] size = new int[]{0, 0};

      for(int i = 0; i < columnCount; ++i) {
         widths[i] = UiHelper.unsignedByte(stream.readByte());
         size[0] += widths[i];
      }

      byte rowCount = stream.readByte();
      int[] heights = new int[rowCount];

      for(int i = 0; i < rowCount; ++i) {
         heights[i] = UiHelper.unsignedByte(stream.readByte());
         size[1] += heights[i];
      }

      // trailing values are read but not used
      int extraCount = stream.readByte();
      int[] extra = null;
      if (extraCount > 0) {
         extra = new int[extraCount];
      }

      for(int i = 0; i < extraCount; ++i) {
         extra[i] = stream.readByte();
      }

      grid.columnWidths = widths;
      grid.rowHeights = heights;
      grid.width = size[0];
      grid.height = size[1];
      grid.indices[1] = grid.columnWidths.length * grid.rowHeights.length;
      grid.allocCells(grid.indices[1]);
      // Runs after the sizes are set so that scroll setup sees the final row count.
      grid.init();
      return grid;
   }

   /**
    * Draws a background at every cell position: sprite 18 centred by halving the spare space (a 30
    * px column and a 16 px icon give a 7 px offset), or a badge box filling the cell.
    */
   private void paintCells(Graphics g, boolean useIcon) {
      int count = this.cells.length;
      int columns = this.columnWidths.length;

      for(int i = 0; i < count; ++i) {
         int column = i % columns;
         int row = i / columns;
         int cellY = this.getCellY(i, false);
         int cellX = this.getCellX(i, false);
         if (useIcon) {
            int iconX = (this.columnWidths[column] - UiHelper.iconSprites[18].width >> 1) + cellX;
            int iconY = (this.rowHeights[row] - UiHelper.iconSprites[18].getHeight() >> 1) + cellY;
            UiHelper.iconSprites[18].paint(g, iconX, iconY, 0);
         } else {
            UiHelper.drawBadgeBox(g, cellX, cellY, this.columnWidths[column], this.rowHeights[row]);
         }
      }

   }

   /**
    * Copies the window starting at row scrollState[0], sized to the current rows × columns, e.g. 3
    * columns, top row 2 and 4 rows copy visibleCells[6..17] into cells[0..11].
    */
   private static void shiftCells(ItemGrid grid) {
      int columns = grid.columnWidths.length;
      int start = grid.scrollState[0] * columns;
      int count = columns * grid.rowHeights.length;
      System.arraycopy(grid.visibleCells, start, grid.cells, 0, count);
   }

   /**
    * For scrolling grids, adopts the current cells as the full list and its row count as the
    * total. When the total exceeds the window capacity, the grid shrinks to the capacity, the top
    * row is reset to 0 or clamped so the window stays full, and the window is copied in; otherwise
    * the top row becomes 0.
    */
   public static void updateScroll(ItemGrid grid, boolean reset) {
      if ((grid.styleFlags & 8192) != 0) {
         // Must precede growTo, which replaces cells with a new empty array.
         grid.visibleCells = grid.cells;
         grid.scrollState[2] = grid.rowHeights.length;
         if (grid.scrollState[2] > grid.scrollState[1]) {
            grid.growTo(grid.scrollState[1] * grid.columnWidths.length);
            int maxTop;
            if (!reset) {
               // Example: capacity 4, total 10, top 8 gives maxTop 6, so rows 6 to 9 are shown.
               if ((maxTop = grid.scrollState[2] - grid.scrollState[1]) < grid.scrollState[0]) {
                  grid.scrollState[0] = maxTop;
               }
            } else {
               grid.scrollState[0] = 0;
            }

            shiftCells(grid);
            return;
         }

         grid.scrollState[0] = 0;
      }

   }

   /**
    * Pages a scrolling grid by one window height: keyBytes[8] moves down, any other code moves up.
    * Down does nothing once the last row is visible, else advances and clamps so the window ends
    * at the last row (4 of 10 rows, top 4 becomes 8, then 6). Up stops at row 0 and does nothing
    * at the top.
    */
   public static void handleScrollKey(ItemGrid grid, boolean enabled, int keyCode) {
      if (enabled && (grid.styleFlags & 8192) != 0) {
         if (keyCode == GameStrings.keyBytes[8]) {
            int rows = grid.rowHeights.length;
            if (grid.scrollState[0] + rows >= grid.scrollState[2]) {
               return;
            }

            grid.scrollState[0] += rows;
            int maxTop;
            if ((maxTop = grid.scrollState[2] - rows) < grid.scrollState[0]) {
               grid.scrollState[0] = maxTop;
            }

            shiftCells(grid);
            return;
         }

         if (grid.scrollState[0] > 0) {
            grid.scrollState[0] -= grid.rowHeights.length;
            if (grid.scrollState[0] < 0) {
               grid.scrollState[0] = 0;
            }

            shiftCells(grid);
            return;
         }
      }

   }

   private void allocCells(int count) {
      this.cells = null;
      this.cells = new Widget[count];
   }

   /**
    * Null when cells is unset or index is at or past its end.
    */
   public final Widget getCell(int index) {
      return this.cells != null && index < this.cells.length ? this.cells[index] : null;
   }

   /**
    * Resizes to as many rows as fit in available pixels at the first row's height, at least 1 and
    * at most maxRows; e.g. 100 px and 24 px rows give 4 rows. The cells come back empty.
    */
   public final void scrollToRow(int available, int maxRows) {
      int rows;
      if ((rows = available / this.rowHeights[0]) <= 0) {
         rows = 1;
      }

      this.resize((rows > maxRows ? maxRows : rows) * this.columnWidths.length);
   }

   @Override
   public final void onInput(int keyCode, int gameKey, int x, int y) {
      boolean moved = false;
      if (keyCode == GameStrings.keyBytes[2] && (this.styleFlags & 32) == 0) {
         if (this.indices[0] > 0) {
            --this.indices[0];
         } else {
            this.indices[0] = this.indices[1] - 1;
         }

         moved = true;
      } else if (keyCode == GameStrings.keyBytes[3] && (this.styleFlags & 32) == 0) {
         if (this.indices[0] < this.indices[1] - 1) {
            ++this.indices[0];
         } else {
            this.indices[0] = 0;
         }

         moved = true;
      } else if (keyCode == GameStrings.keyBytes[4]) {
         if (this.indices[0] - this.columnWidths.length >= 0) {
            this.indices[0] -= this.columnWidths.length;
         } else if ((this.styleFlags & 8192) != 0 && this.scrollState[0] > 0) {
            --this.scrollState[0];
            shiftCells(this);
         }

         moved = true;
      } else if (keyCode == GameStrings.keyBytes[5]) {
         if (this.indices[0] + this.columnWidths.length < this.indices[1]) {
            this.indices[0] += this.columnWidths.length;
         } else if ((this.styleFlags & 8192) != 0 && this.scrollState[0] + this.rowHeights.length < this.scrollState[2]) {
            ++this.scrollState[0];
            shiftCells(this);
         }

         moved = true;
      }

      if (moved) {
         if (this.screen != null) {
            this.screen.configure(5, this);
         }
      } else if (gameKey == GameStrings.keyBytes[6] && this.screen != null) {
         this.screen.configure(4, this);
      }

   }

   @Override
   public final void setStyle(int style, boolean enabled) {
      super.setStyle(style, enabled);
      // Turning scrolling off drops the full list.
      if ((style & 8192) != 0 && !enabled) {
         this.visibleCells = null;
      }

   }

   @Override
   public final void paint(Graphics g) {
      if (this.columnWidths != null && this.rowHeights != null) {
         int offset = 0;
         if ((this.styleFlags & 16) == 0) {
            offset = this.lookupTableValue(this.itemId);
         }

         int top = this.y - offset;
         if (!isOffscreen(top, this.height)) {
            boolean framed;
            // A framed grid also skips per-cell backgrounds and row tracks.
            if ((this.styleFlags & 16384) != 0) {
               framed = true;
            } else {
               framed = false;
            }

            if ((this.styleFlags & 512) != 0) {
               // The badge box reaches 5 px past the left and top edges and 3 px past the right
               // and bottom (x - 5 plus width + 8).
               UiHelper.drawBadgeBox(g, this.x - 5, top - 5, this.width + 8, this.height + 8);
            } else if (framed) {
               UiHelper.drawFramedBox(g, this.x, top, this.width, this.height, false);
            }

            boolean focused = this.isFocused();
            boolean rowSelect = this.hasFlag(32);
            if (!framed) {
               if (this.hasFlag(1024)) {
                  this.paintCells(g, true);
               } else if (!this.hasFlag(256)) {
                  this.paintCells(g, false);
               }
            }

            int gaugeX = this.x + this.width;
            if (this.hasFlag(8192) && this.scrollState[2] > this.scrollState[1]) {
               // Values are scaled by 100, e.g. top 2, 4 visible, 10 total pass 200, 400 and 1000.
               UiHelper.drawVerticalGauge(g, this.scrollState[0] * 100, this.scrollState[1] * 100, this.scrollState[2] * 100, gaugeX, top, this.height);
            }

            if (this.cells != null) {
               int columns = this.columnWidths.length;

               for(int i = 0; i < this.cells.length; ++i) {
                  int column = i % columns;
                  int row = i / columns;
                  Widget cell = this.cells[i];
                  int cellY = this.getCellY(i, false);
                  int cellX = this.getCellX(i, false);
                  // Tracks are drawn once per row, at the cell whose left edge is the grid's left
                  // edge.
                  if (rowSelect && !framed && cellX == this.x) {
                     boolean selected = false;
                     if ((this.indices[0] == i || rowSelect && this.indices[0] / columns == i / columns) && focused) {
                        selected = true;
                     }

                     this.paintCell(g, this.x, cellY, this.width, this.rowHeights[row], 0, selected, cell);
                  }

                  if (cell != null) {
                     int drawX = cellX;
                     // Columns flagged in flags3 stay left-aligned; others centre narrower cells,
                     // e.g. a 30 px cell in a 40 px column shifts by 5.
                     if ((this.flags3 & bitMasks[column]) == 0 && cell.width < this.columnWidths[column]) {
                        drawX = cellX + (this.columnWidths[column] - cell.width >> 1);
                     }

                     if (cell.height < this.rowHeights[row]) {
                        cellY += this.rowHeights[row] - cell.height >> 1;
                     }

                     // The computed position is written back into the cell, narrowed to short.
                     cell.x = (short)drawX;
                     cell.y = (short)cellY;
                     // Rows run downward, so once a cell starts below the screen no later cell can
                     // be visible.
                     if (cellY > GameView.screenHeight) {
                        break;
                     }

                     // Cells wholly above the top edge are not painted but still get their new
                     // position.
                     if (cell.height + cellY >= 0) {
                        // Only cells with style bit 1 take highlight bit 2, set on the cursor cell
                        // (or its whole row under row selection) and cleared elsewhere.
                        if (focused && (cell.styleFlags & 1) != 0) {
                           if (this.indices[0] == i || rowSelect && this.indices[0] / columns == i / columns) {
                              cell.flags |= 2;
                           } else {
                              cell.flags &= -3;
                           }
                        }

                        cell.paint(g);
                     }
                  }
               }
            }

            if (!rowSelect && this.hasFlag(64) && !this.hasFlag(4096) && this.indices[0] >= 0 && this.isFocused()) {
               int column = this.indices[0] % this.columnWidths.length;
               int row = this.indices[0] / this.columnWidths.length;
               int cellY = this.getCellY(this.indices[0], false);
               int cellX = this.getCellX(this.indices[0], false);
               // the cursor colour alternates every 250 ms
               if (System.currentTimeMillis() - this.blinkTime < 250L) {
                  g.setColor(0, 0);
               } else if (System.currentTimeMillis() - this.blinkTime > 500L) {
                  this.blinkTime = System.currentTimeMillis();
               } else if (System.currentTimeMillis() - this.blinkTime < 500L && System.currentTimeMillis() - this.blinkTime > 250L) {
                  g.setColor(255, 255);
               }

               // Style 2048 draws a box around the cursor cell's widget, centred in the cell, so
               // that cell must be filled; otherwise two nested rectangles trace the cell's edge.
               if ((this.styleFlags & 2048) != 0) {
                  int boxWidth = this.cells[this.indices[0]].width + 2;
                  int boxHeight = this.cells[this.indices[0]].height + 2;
                  g.drawRect((this.columnWidths[column] - boxWidth >> 1) + cellX - 1, (this.rowHeights[row] - boxHeight >> 1) + cellY - 1, boxWidth + 2, boxHeight + 2);
               } else {
                  g.drawRect(cellX, cellY, this.columnWidths[column] - 1, this.rowHeights[row] - 1);
                  g.drawRect(cellX - 1, cellY - 1, this.columnWidths[column] + 1, this.rowHeights[row] + 1);
               }
            }
         }
      }
   }

   /**
    * Draws one track across the whole row; SortedItemGrid overrides it to indent by level.
    */
   protected void paintCell(Graphics g, int x, int y, int width, int height, int style, boolean selected, Widget cell) {
      UiHelper.drawTrack(g, x, y, width, height, 0, selected);
   }

   public final void addText(String text, int value, int index) {
      ItemSlot slot = new ItemSlot(text, value, 0);
      this.setCell(slot, index);
   }

   /**
    * Indices outside cells are ignored.
    */
   public final void setCell(Widget cell, int index) {
      if (index >= 0 && index < this.cells.length) {
         this.cells[index] = cell;
      }

   }

   /**
    * Places an empty slot that shows sprite as an overlay with icon alpha 0.
    */
   public final void addTextItem(Sprite sprite, int index) {
      ItemSlot slot = new ItemSlot("", 0, 0);
      slot.setOverlay(sprite);
      slot.setIconAlpha(0);
      this.setCell(slot, index);
   }

   /**
    * Adds the heights of the rows above the cell to the grid's top edge, offset as in paint;
    * center adds half the row's own height. Rows of 20 and 24 put row 2 at y + 44.
    */
   public final int getCellY(int index, boolean center) {
      int offset = 0;
      if ((this.styleFlags & 16) == 0) {
         offset = this.lookupTableValue(this.itemId);
      }

      int cellY = this.y - offset;
      int row = index / this.columnWidths.length;
      if (row < this.columnWidths.length * this.rowHeights.length) {
         for(int i = 0; i < row; ++i) {
            cellY += this.rowHeights[i];
         }
      }

      return center ? cellY + this.rowHeights[row] / 2 : cellY;
   }

   @Override
   public final String getText() {
      // Under row selection the text comes from the first cell of the cursor row.
      int index = this.hasFlag(32) ? this.getCursorRow() * this.columnWidths.length : this.indices[0];
      Widget cell = this.getCell(index);
      return cell == null ? "" : cell.getText();
   }

   /**
    * Returns true when the point lies outside the cursor cell's box; always false when flag 32 is
    * set.
    */
   public final boolean hitTest(int px, int py) {
      boolean result;
      if (this.hasFlag(32)) {
         result = false;
      } else {
         int selected = this.indices[0];
         result = !UiHelper.isInsideBox(px, py, this.getCellX(selected, false), this.getCellY(selected, false), this.getColumnWidth(selected % this.columnWidths.length), this.getRowHeight(selected / this.columnWidths.length));
      }

      return result;
   }

   @Override
   public final void init() {
      super.init();
      // The window capacity and total both start at the current row count, with the top row at 0.
      if ((this.styleFlags & 8192) != 0) {
         this.visibleCells = this.cells;
         this.scrollState = new int[3];
         this.scrollState[1] = this.rowHeights.length;
         this.scrollState[2] = this.rowHeights.length;
      }

   }

   /**
    * Adds the widths of the columns to the left, e.g. widths 40 and 30 put column 2 at x + 70.
    */
   public final int getCellX(int index, boolean center) {
      int column = index % this.columnWidths.length;
      int cellX = this.x;
      if (column < this.columnWidths.length * this.rowHeights.length) {
         for(int i = 0; i < column; ++i) {
            cellX += this.columnWidths[i];
         }
      }

      return center ? cellX + this.columnWidths[column] / 2 : cellX;
   }

   public void clearCells() {
      int count = this.cells.length;

      for(int i = 0; i < count; ++i) {
         this.cells[i] = null;
      }

   }

   /**
    * Rounds count up to whole rows, gives every row the first row's height and reallocates cells
    * empty. Example: 3 columns and count 7 give 10 / 3 = 3 rows and 9 cells.
    */
   public final void resize(int count) {
      int columns = this.columnWidths.length;
      int rowHeight = this.rowHeights[0];
      int total = count;
      if (count % columns > 0) {
         total += columns;
      }

      int rows = total / columns;
      int[] heights = new int[rows];
      this.height = rows * rowHeight;

      for(int i = 0; i < rows; ++i) {
         heights[i] = rowHeight;
      }

      this.rowHeights = heights;
      this.indices[1] = columns * rows;
      this.allocCells(this.indices[1]);
   }

   /**
    * Within view bounds, moves the cursor to the first cell containing the point and notifies the
    * screen with code 5.
    */
   public final boolean selectAt(int px, int py) {
      if (GameView.isInBounds(px, py)) {
         for(int i = 0; i < this.indices[1]; ++i) {
            int column = i % this.columnWidths.length;
            int row = i / this.columnWidths.length;
            int cellY = this.getCellY(i, false);
            int cellX = this.getCellX(i, false);
            if (UiHelper.isInsideRect(px, py, cellX, cellX + this.columnWidths[column], cellY, cellY + this.rowHeights[row])) {
               this.indices[0] = i;
               this.screen.configure(5, this);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Keeps the cursor within the first count cells by moving it to its column in the last row,
    * then resizes.
    */
   public final void growTo(int count) {
      int columns = this.columnWidths.length;
      if (this.indices[0] >= count) {
         this.indices[0] = count - columns + this.indices[0] % columns;
      }

      this.resize(count);
   }

   public final int getRowCount() {
      return this.rowHeights.length;
   }

   /**
    * Reports whether a key would move the cursor or window. Left and right are blocked under style
    * bit 32 and at the first or last column. Up on the first row and down on the last row are
    * allowed only when a scrolling grid has rows beyond the window that way. Everything else
    * returns true.
    */
   public final boolean canMove(int keyCode) {
      if ((this.styleFlags & 32) != 0 && (keyCode == GameStrings.keyBytes[3] || keyCode == GameStrings.keyBytes[2])) {
         return false;
      }

      int row = this.indices[0] / this.columnWidths.length;
      if (row < this.rowHeights.length - 1 || keyCode != GameStrings.keyBytes[5]) {
         if (row <= 0 && keyCode == GameStrings.keyBytes[4]) {
            return (this.styleFlags & 8192) != 0 && this.scrollState[0] > 0;
         } else if (this.indices[0] % this.columnWidths.length <= 0 && keyCode == GameStrings.keyBytes[2]) {
            return false;
         } else {
            return this.indices[0] % this.columnWidths.length >= this.columnWidths.length - 1 && keyCode == GameStrings.keyBytes[3] ? false : true;
         }
      } else {
         return (this.styleFlags & 8192) != 0 && this.scrollState[0] + this.rowHeights.length < this.scrollState[2];
      }
   }

   @Override
   public final int getCenterX() {
      return this.hasFlag(32) ? this.x + (this.width >> 1) : this.getCellX(this.indices[0], true);
   }

   public final int getColumnWidth(int column) {
      return column >= 0 && column < this.columnWidths.length ? this.columnWidths[column] : 0;
   }

   @Override
   public final int getCenterY() {
      int offset = 0;
      if ((this.styleFlags & 16) == 0) {
         offset = this.lookupTableValue(this.itemId);
      }

      // Gives the top edge of the cursor row assuming uniform row heights, e.g. row 2 at 24 px
      // gives y + 48.
      return this.y + this.getCursorRow() * this.getRowHeight(0) - offset;
   }

   public final int getRowHeight(int row) {
      return row >= 0 && row < this.rowHeights.length ? this.rowHeights[row] : 0;
   }

   public final int getCellCount() {
      return this.indices[1];
   }

   public final void addFlags(int mask) {
      // Set bits mark columns by bitMasks index whose cells are not centred.
      this.flags3 |= mask;
   }

   public final int getColumns() {
      return this.columnWidths.length;
   }

   /** True when the cursor stands on a filled cell. */
   public final boolean hasSelection() {
      return this.getCell(this.indices[0]) != null;
   }

   /** True when every cell holds a widget. */
   public final boolean isFull() {
      for(int i = 0; i < this.indices[1]; ++i) {
         if (this.getCell(i) == null) {
            return false;
         }
      }

      return true;
   }

   public final int getCursorRow() {
      return this.indices[0] / this.columnWidths.length;
   }

   @Override
   public final boolean isScrollable() {
      return !this.hasFlag(32);
   }

   @Override
   public final void onResize(int index) {
      this.indices[0] = index;
   }

   @Override
   public final int getGroup() {
      return this.indices[0];
   }
}
