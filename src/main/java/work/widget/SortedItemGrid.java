/*
 * Shows a collapsible three-level list in an ItemGrid, one entry per row, with the first cell's
 * upAction encoding each entry's level and parent. Values below 10 are groups, 10 to 99 are
 * subgroups whose last digit matches their group, and 100 and up are leaves whose last two digits
 * match their subgroup. downAction on group and subgroup rows holds 1 when open and 0 when closed.
 * visibleCells keeps every row in key order while cells holds only the rows shown. sortCells
 * merges cells into visibleCells and rebuilds cells from the open flags, and toggleGroup splices
 * rows in or out under the cursor.
 */
package work.widget;

import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.util.Vector;

public final class SortedItemGrid extends ItemGrid {
   public SortedItemGrid() {
      // Passes style 32 to the base grid.
      super(32);
   }

   /**
    * From index on, removes whole rows of columns entries while the row's first entry equals key
    * modulo modulus; rows starting with null are stepped over, and the first non-matching row
    * stops it. With key 5 and modulus 10, rows 5, 25 and 125 in sequence all go.
    */
   private static void removeMatching(int columns, int index, int key, int modulus, Vector rows) {
      int group = key % modulus;

      while(index < rows.size()) {
         if (rows.elementAt(index) == null) {
            index += columns;
            continue;
         }

         if (group != ((Widget)rows.elementAt(index)).upAction % modulus) {
            break;
         }

         for(int i = 0; i < columns; ++i) {
            rows.removeElementAt(index);
         }
      }

   }

   private static void collectRun(int start, int count, Widget[] source, Vector target) {
      for(int i = 0; i < count; ++i) {
         target.addElement(source[start + i]);
      }

   }

   /**
    * Splices rows in just after the cursor's row, e.g. 2 columns and cursor 3 start at cell 4;
    * resize updates the row count, then merged replaces its empty array.
    */
   private void insertCells(int columns, Vector rows) {
      if (rows.size() > 0) {
         int added = rows.size();
         Widget[] merged = new Widget[this.cells.length + added];
         int start = (this.indices[0] / columns + 1) * columns;
         System.arraycopy(this.cells, 0, merged, 0, start);
         System.arraycopy(this.cells, start, merged, start + added, this.cells.length - start);

         for(int i = 0; i < added; ++i) {
            int target = start + i;
            merged[target] = (Widget)rows.elementAt(i);
         }

         this.resize(merged.length);
         this.cells = merged;
      }

   }

   /**
    * Removes the run of rows just below the cursor row whose first cell equals the header modulo
    * modulus: 10 takes a group's subgroups and leaves, 100 a subgroup's leaves.
    */
   private void extractRun(Widget header, int columns, int modulus) {
      int start = (this.indices[0] / columns + 1) * columns;

      int rowCount = 0;
      for(int i = start; i < this.cells.length; i += columns) {
         if (this.cells[i] != null) {
            if (this.cells[i].upAction % modulus != header.upAction % modulus) {
               break;
            }

            ++rowCount;
         }
      }

      if (rowCount > 0) {
         Widget[] remaining = new Widget[this.cells.length - rowCount * columns];
         System.arraycopy(this.cells, 0, remaining, 0, start);
         System.arraycopy(this.cells, columns * rowCount + start, remaining, start, remaining.length - start);
         this.resize(remaining.length);
         this.cells = remaining;
      }

   }

   // reverses the order of the last three decimal digits
   private static int reverseDigits(int value) {
      // Sort key: 5 gives 500, 25 gives 520, 125 gives 521, placing a group before its subgroups
      // and a subgroup before its leaves.
      int ones = value % 10;
      int tens = value % 100 / 10;
      value %= 1000;
      return ones * 100 + tens * 10 + value / 100;
   }

   // reverses the order of the last two decimal digits
   private static int swapDigits(int value) {
      // Compares by last two digits: 25 and 125 both give 52.
      return value % 10 * 10 + value % 100 / 10;
   }

   @Override
   protected final void paintCell(Graphics g, int x, int y, int width, int height, int style, boolean selected, Widget cell) {
      if (cell != null) {
         if (cell.upAction / 10 == 0) {
            style = 0;
         } else if (cell.upAction / 100 > 0) {
            x += this.columnWidths[0];
            width -= this.columnWidths[0];
            style = 2;
         } else {
            x += this.columnWidths[0] >> 1;
            width -= this.columnWidths[0] >> 1;
            style = 1;
         }
      }

      UiHelper.drawTrack(g, x, y, width, height, style, selected);
   }

   /**
    * Opens or closes the entry in the cursor row. Returns -1 for an empty row, 2 for a leaf, 11
    * for a subgroup with the cursor on the last column, 1 for other subgroup calls (toggled only
    * when toggleSubgroup), and 0 for a group.
    */
   public final int toggleGroup(boolean toggleSubgroup) {
      Widget header;
      if ((header = this.cells[this.indices[0] / this.columnWidths.length * this.columnWidths.length]) == null) {
         return -1;
      } else {
         int columns = this.getColumns();
         int i;
         if (header.upAction / 10 != 0) {
            if (header.upAction / 100 > 0) {
               return 2;
            }

            if (toggleSubgroup) {
               if (this.indices[0] % columns == columns - 1) {
                  return 11;
               }

               header.downAction = (header.downAction + 1) % 2;
               if (header.downAction == 1) {
                  Vector rows = new Vector();
                  // Collects leaves whose last two digits equal the subgroup's, stopping at the
                  // first larger key; subgroup 25 takes 125 but stops at 136.
                  int key = swapDigits(header.upAction);

                  for(i = 0; i < this.visibleCells.length; i += columns) {
                     if (this.visibleCells[i] != null) {
                        int cellKey = swapDigits(this.visibleCells[i].upAction);
                        if (this.visibleCells[i].upAction != header.upAction && cellKey >= key) {
                           if (cellKey > key) {
                              break;
                           }

                           collectRun(i, columns, this.visibleCells, rows);
                        }
                     }
                  }

                  this.insertCells(columns, rows);
               } else {
                  this.extractRun(header, columns, 100);
               }
            }

            return 1;
         }

         header.downAction = (header.downAction + 1) % 2;
         if (header.downAction == 1) {
            Vector rows = new Vector();
            boolean subgroupOpen = true;

            for(i = 0; i < this.visibleCells.length; i += columns) {
               if (this.visibleCells[i] != null) {
                  int action;
                  // Takes rows sharing the group's last digit up to the first larger digit;
                  // subgroups are always added, leaves only while the last subgroup added is open.
                  if ((action = this.visibleCells[i].upAction) != header.upAction && action % 10 >= header.upAction % 10) {
                     if (action % 10 > header.upAction % 10) {
                        break;
                     }

                     if (action / 100 == 0) {
                        collectRun(i, columns, this.visibleCells, rows);
                        subgroupOpen = this.visibleCells[i].downAction != 0;
                     } else if (subgroupOpen) {
                        collectRun(i, columns, this.visibleCells, rows);
                     }
                  }
               }
            }

            this.insertCells(columns, rows);
         } else {
            this.extractRun(header, columns, 10);
         }

         return 0;
      }
   }

   @Override
   public final void clearCells() {
      super.clearCells();
      this.visibleCells = null;
   }

   /**
    * Counts subgroup rows of group in visibleCells, e.g. group 5 counts 15 and 25 but not 125.
    */
   public final int countChildren(int group) {
      int columns = this.getColumns();
      int count = 0;

      for(int i = 0; i < this.visibleCells.length; i += columns) {
         if (this.visibleCells[i] != null && this.visibleCells[i].upAction != group && this.visibleCells[i].upAction % 10 >= group) {
            if (this.visibleCells[i].upAction % 10 > group) {
               break;
            }

            if (this.visibleCells[i].upAction / 100 <= 0) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Returns the cell index of the first leaf row, or -1.
    */
   public final int findFirstWide() {
      int columns = this.getColumns();

      for(int i = 0; i < this.cells.length; i += columns) {
         if (this.cells[i] != null && this.cells[i].upAction / 100 > 0) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Walks up from the cursor row to the nearest row whose upAction equals the cursor row's last
    * digit, e.g. 25 finds group 5; null when the row is empty or none is found.
    */
   public final Widget findPrevious() {
      int columns = this.getColumns();
      int parent;
      int index = this.getGroup() / columns * columns;
      if (this.cells[index] != null) {
         parent = this.cells[index].upAction % 10;

         do {
            if ((index -= columns) < 0) {
               return null;
            }
         } while(this.cells[index] == null || this.cells[index].upAction != parent);

         return this.cells[index];
      } else {
         return null;
      }
   }

   public final void sortCells() {
      if (this.cells != null) {
         Vector collected = new Vector();
         int columns = this.getColumns();
         int i;
         int pos;
         if (this.visibleCells != null) {
            for(i = 0; i < this.visibleCells.length; ++i) {
               collected.addElement(this.visibleCells[i]);
            }

            pos = 0;

            // Each shown row is placed in the full list. A row with an equal key replaces the
            // existing block, a smaller reverse key inserts before, and reaching the last row
            // appends. pos carries over, so each row is compared only from the previous placement
            // onward.
            label100:
            for(i = 0; i < this.cells.length; i += columns) {
               if (this.cells[i] != null) {
                  if (pos < collected.size()) {
                     while(pos < collected.size()) {
                        if (collected.elementAt(pos) != null) {
                           Widget existing = (Widget)collected.elementAt(pos);
                           if (this.cells[i].upAction == existing.upAction) {
                              // The modulus follows the level, so an existing group 5 with modulus
                              // 10 removes 5, 25 and 125 before the new row goes in.
                              int modulus = 100;
                              if (existing.upAction / 10 == 0) {
                                 modulus = 10;
                              } else if (existing.upAction / 100 > 0) {
                                 modulus = 1000;
                              }

                              removeMatching(columns, pos, existing.upAction, modulus, collected);
                              for(int k = 0; k < columns; ++k) {
                                 collected.insertElementAt(this.cells[i + k], pos + k);
                              }
                              continue label100;
                           }

                           if (reverseDigits(this.cells[i].upAction) < reverseDigits(existing.upAction)) {
                              for(int k = 0; k < columns; ++k) {
                                 collected.insertElementAt(this.cells[i + k], pos + k);
                              }
                              continue label100;
                           }

                           if (pos + columns >= collected.size()) {
                              collectRun(i, columns, this.cells, collected);
                              pos += columns;
                              continue label100;
                           }
                        }

                        pos += columns;
                     }
                  } else {
                     collectRun(i, columns, this.cells, collected);
                  }
               }
            }

            this.visibleCells = new Widget[collected.size()];

            for(i = 0; i < collected.size(); ++i) {
               this.visibleCells[i] = (Widget)collected.elementAt(i);
            }

            collected.removeAllElements();
         } else {
            this.visibleCells = this.cells;
         }

         // Rebuilds cells from the full list: groups always, subgroups under an open group, leaves
         // when both their group and subgroup are open.
         boolean subgroupOpen = false;
         boolean groupOpen = false;

         for(i = 0; i < this.visibleCells.length; i += columns) {
            if (this.visibleCells[i] != null) {
               if (this.visibleCells[i].upAction / 10 == 0) {
                  groupOpen = this.visibleCells[i].downAction == 1;
                  collectRun(i, columns, this.visibleCells, collected);
               } else if (this.visibleCells[i].upAction / 100 > 0) {
                  if (groupOpen && subgroupOpen) {
                     collectRun(i, columns, this.visibleCells, collected);
                  }
               } else if (groupOpen) {
                  subgroupOpen = this.visibleCells[i].downAction == 1;
                  collectRun(i, columns, this.visibleCells, collected);
               }
            }
         }

         int size;
         // An empty result still leaves one empty row.
         if ((size = collected.size()) == 0) {
            this.resize(columns);
         } else {
            this.resize(size);

            for(i = 0; i < size; ++i) {
               this.cells[i] = (Widget)collected.elementAt(i);
            }
         }

         // A cursor past the end keeps its column in the last row: 3 columns, size 6, cursor 10
         // gives 4.
         if (this.indices[0] >= size) {
            this.onResize(size - columns + this.indices[0] % columns);
         }

      }
   }
}
