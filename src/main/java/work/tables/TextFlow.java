/*
 * Turns a markup string into rich text wrapped to a fixed width, then draws it, hit-tests taps on
 * it and tracks a selected link. parse splits the source into text, color-code and icon elements.
 * layout then wraps text character by character, sizes icons and inserts break markers whose value
 * is the height of the row after them, and it replaces the element list with the laid-out one.
 * paint and hitTest walk that list the same way: the first row uses pendingHeight, and each marker
 * starts the next row. Links are numbered 1 to linkCount in source order. layout uses static
 * scratch fields, so only one flow can be laid out at a time.
 */
package work.tables;

import java.util.Vector;

import app.model.UiHelper;
import compat.midp.lcdui.Font;
import compat.midp.lcdui.Graphics;
import work.actor.ItemTags;
import work.mainmy.GameView;
import work.widget.NumericLabel;

public final class TextFlow {
   /**
    * Scratch list that layout fills with the laid-out elements; parse creates it, and layout sets
    * it back to null when it hands the list over to the flow.
    */
   private static Vector output;
   /**
    * Break marker most recently added by layout, whose height is filled in once its row ends; it
    * is null outside layout.
    */
   private static TextElement lastBreak;
   /**
    * Width and height in pixels reserved for each type 7, 8 or 12 icon.
    */
   private static int defaultWidth = 38;
   /**
    * Next id handed out by the constructor.
    */
   private static int nextId = 1;
   private static Font font;
   private static final int cjkWidth;
   private static int lineHeight;
   /**
    * One shared label that paint reconfigures and draws for every type 13 element.
    */
   private static NumericLabel cursorIcon;
   /**
    * Id of the selected link, from 1 to linkCount, or 0 when none is selected.
    */
   public int selected;
   public int linkCount;
   /**
    * Data and type of the selected link element, copied by select and zeroed by reset.
    */
   public int selectedValue;
   public int selectedType;
   /**
    * Wrap width in pixels used by layout; computeWidth may shrink it to the widest laid-out row.
    */
   private int width;
   /**
    * During layout, the top of the current row; afterwards, the total laid-out height.
    */
   private int yOffset;
   private int xPos;
   /**
    * Height of the row being laid out, never less than lineHeight.
    */
   private int rowHeight;
   /**
    * Height of the first row, which has no break marker before it to carry its height.
    */
   private int pendingHeight = 0;
   /**
    * Text between the first "|" and the following "+" of a "*(" span, set only when parsing with
    * links; while it is set, navigate only clears the selection.
    */
   public String anchorName = null;
   /**
    * A link icon sets these counters to 2, and each later color code lowers them; while they are
    * above 0, paint draws a background (highlightBefore) or an underline (highlightAfter) under
    * the text.
    */
   private byte highlightBefore = 0;
   private byte highlightAfter = 0;
   public int id;
   /**
    * Parsed elements until layout runs, then the laid-out list with break markers.
    */
   private Vector elements;

   /**
    * Mixes color with GameStrings.highlightColor according to tint, using UiHelper.blendColor.
    */
   private static int scale(int color, int tint) {
      return UiHelper.blendColor(GameStrings.highlightColor, color, tint);
   }

   /**
    * Width of a type 13 element: its value printed as a decimal number, measured by NumericLabel
    * together with the element's data.
    */
   private static int elementWidth(TextElement element) {
      return NumericLabel.measureWidth(Integer.toString((int)element.value), element.data);
   }

   /**
    * Builds a flow of the given width from markup and lays it out; withLinks numbers the link
    * icons and enables anchors. Text before the nearer "*" or "#(" becomes its own element. For
    * example, "ab*1cd" yields "ab", color 1, then "cd".
    */
   public static TextFlow parse(String source, int width, boolean withLinks) {
      TextFlow flow = new TextFlow();
      flow.width = width;
      // Replaces the shared scratch list so that layout starts from an empty one.
      output = new Vector(1);
      flow.elements.removeAllElements();

      while(true) {
         int starPos = source.indexOf("*");
         int tagPos = source.indexOf("#(");
         // No marker is left, so the remaining text becomes the last element; an empty remainder
         // adds nothing.
         if (starPos == -1 && tagPos == -1) {
            if (source.length() > 0) {
               flow.elements.addElement(new TextElement(source));
            }
            break;
         }

         // "#(value,data<kind>)" embeds an icon, sprite or link
         if ((starPos > tagPos || starPos == -1) && tagPos != -1) {
            // Text before the tag is split off, so from here on the tag starts at index 0.
            if (tagPos > 0) {
               flow.elements.addElement(new TextElement(source.substring(0, tagPos)));
               source = source.substring(tagPos, source.length());
            }

            int open = source.indexOf("#(");
            int close = source.indexOf(")");
            int comma = source.indexOf(",");
            // The tag needs a numeric value between "#(" and ",", then a numeric data part and one
            // kind character before ")". For example, "#(5,12j)" gives open 0, comma 3, close 7,
            // value "5", data "12" and kind 'j'.
            if (comma > open + 2 && close > comma + 2 && isLong(source.substring(open + 2, comma)) && isLong(source.substring(comma + 1, close - 1))) {
               char kind = source.charAt(close - 1);
               open += 2;
               long value = Long.parseLong(source.substring(open, comma));
               long data = Long.parseLong(source.substring(comma + 1, close - 1));
               int repeat = 1;
               int type;
               // Kind picks the type. 'p' also reduces the value mod 18 and fixes the data, 'x'
               // reduces the data mod 4, and an upper-case letter repeats a type 10 sprite (letter
               // - 'A' + 1) times, so 'C' gives three copies.
               if (kind == 'r') {
                  type = 12;
               } else if (kind == 'j') {
                  type = 8;
               } else if (kind == 'p') {
                  value %= 18L;
                  data = 4493838L;
                  type = 9;
               } else if (kind == 'x') {
                  data %= 4L;
                  type = 13;
               } else if ('A' <= kind && kind <= 'Z') {
                  repeat = kind - 65 + 1;
                  type = 10;
               } else {
                  type = 7;
               }

               // Only types 7, 8 and 12 become links, numbered 1, 2 and so on in source order; id
               // 0 marks an element that cannot be selected.
               int linkId = withLinks && (type == 7 || type == 8 || type == 12) ? ++flow.linkCount : 0;

               for(int copy = 0; copy < repeat; ++copy) {
                  flow.elements.addElement(new TextElement((byte)type, linkId, value, (int)data));
               }

               source = source.substring(close + 1, source.length());
               continue;
            }

            // For a malformed tag, its leading "#" is kept as plain text and parsing resumes one
            // character later, so the rest of the tag shows as text too.
            flow.elements.addElement(new TextElement(source.substring(open, open + 1)));
            source = source.substring(1, source.length());
            continue;
         }

         if (starPos >= tagPos && tagPos != -1 || starPos == -1) {
            continue;
         }

         // "*" starts a color code or a "*(...)" span
         if (starPos > 0) {
            flow.elements.addElement(new TextElement(source.substring(0, starPos)));
            source = source.substring(starPos, source.length());
         }

         // The star is now at index 0; a lone trailing "*" ends parsing and is dropped.
         int star = source.indexOf("*");
         if (star + 1 >= source.length()) {
            break;
         }

         int close = source.indexOf(")");
         char code = source.charAt(star + 1);
         // A "*(" span: the text up to the first ")" is added as plain text, without the markers.
         if (code == '(' && source.indexOf("(") < close) {
            // With links on, a "|" followed later by "+" sets anchorName from the text between
            // them, and parsing resumes after the "+", skipping everything before it.
            if (withLinks && source.indexOf("|") >= 0 && source.indexOf("+") > source.indexOf("|")) {
               int anchorStart = source.indexOf("|");
               int anchorEnd = source.indexOf("+");
               flow.anchorName = source.substring(anchorStart + 1, anchorEnd);
               flow.elements.addElement(new TextElement(source.substring(star += 2, close)));
               source = source.substring(anchorEnd + 1, source.length());
               continue;
            }

            flow.elements.addElement(new TextElement(source.substring(star += 2, close)));
            source = source.substring(close + 1, source.length());
            continue;
         }

         // 'a' selects color 10 and a digit selects colors 0 to 9, as indexes into
         // GameStrings.colorPalette; any other "*x" pair stays as literal text.
         if (code == 'a') {
            flow.elements.addElement(new TextElement((byte)2, 0, (byte)(code - 97 + 10), 0));
         } else if (Character.isDigit(code)) {
            flow.elements.addElement(new TextElement((byte)2, 0, Byte.parseByte(source.substring(star + 1, star += 2)), 0));
         } else {
            flow.elements.addElement(new TextElement(source.substring(star, star + 2)));
         }

         // Each of the three cases consumed exactly the star and its code character.
         source = source.substring(2, source.length());
      }

      flow.layout();
      return flow;
   }

   public TextFlow() {
      int newId = nextId++;
      this.id = newId;
      // After the counter wraps past Integer.MAX_VALUE it runs through negative ids, and 0 is
      // skipped, so no flow gets id 0.
      if (nextId == 0) {
         nextId = 1;
      }

      this.elements = new Vector(1);
      // The shared scratch list is created when first needed; parse replaces it before layout.
      if (output == null) {
         output = new Vector(1);
      }

   }

   /**
    * Makes linkId the selection and copies the data and type of its element; when element is null,
    * the first element with a matching id is looked up.
    */
   private void select(int linkId, TextElement element) {
      this.selected = linkId;
      TextElement found;
      if (element == null) {
         found = element;

         for(int index = 0; index < this.elements.size(); ++index) {
            found = (TextElement)this.elements.elementAt(index);
            if (found.id == this.selected) {
               break;
            }
         }
      } else {
         found = element;
      }

      this.selectedValue = found.data;
      this.selectedType = found.type;
   }

   /**
    * Fills a rectangle one pixel up and left of (x, y) in a fixed color; callers pad the size by 2
    * to cover the text or icon.
    */
   private static void drawHighlight(Graphics graphics, int x, int y, int w, int h) {
      graphics.setColor(9394492);
      graphics.fillRect(x - 1, y - 1, w, h);
   }

   /**
    * True only when Long.parseLong accepts the text; null, non-numeric text or a value outside the
    * long range gives false.
    */
   public static boolean isLong(String text) {
      boolean valid = false;

      try {
         Long.parseLong(text);
         valid = true;
      } catch (Exception ignored) {
      }

      return valid;
   }

   /**
    * The same check for the int range, so "3000000000" passes isLong but fails here.
    */
   public static boolean isInt(String text) {
      boolean valid = false;

      try {
         Integer.parseInt(text);
         valid = true;
      } catch (Exception ignored) {
      }

      return valid;
   }

   /**
    * Ends the current row. Its height goes into the previous marker, or into pendingHeight for the
    * first row, and a new marker is appended to be filled in when the next row ends. For example,
    * with lineHeight 14, rows of 14, 38 and 14 pixels give pendingHeight 14 and markers of 38, 14
    * and a trailing 14.
    */
   private void breakLine(int nextHeight) {
      if (lastBreak == null) {
         this.pendingHeight = this.rowHeight;
      } else {
         lastBreak.value = this.rowHeight;
      }

      this.yOffset += this.rowHeight;
      this.rowHeight = nextHeight > lineHeight ? nextHeight : lineHeight;
      lastBreak = new TextElement((byte)5, 0, this.rowHeight, 0);
      output.addElement(lastBreak);
      this.xPos = 0;
   }

   /**
    * Wraps elements into rows no wider than width, appending the results to the shared output
    * list; text is split between any two characters, not only at spaces, and an icon moves to a
    * new row when it does not fit.
    */
   private void layout() {
      this.xPos = 0;
      this.yOffset = 0;
      int count = this.elements.size();
      this.rowHeight = lineHeight;

      for(int index = 0; index < count; ++index) {
         TextElement element = (TextElement)this.elements.elementAt(index);
         elementSwitch:
         switch (element.type) {
            case 1: {
               String text = element.text;
               // The room left on the line when this element starts; it is reset to the full width
               // after each break.
               int available = this.width - this.xPos;

               while (text != null) {
                  int alignStart = text.indexOf("#<");
                  int alignEnd = text.indexOf("#>");
                  // "#<...#>" pads with spaces so the enclosed text ends at the right edge
                  if (alignStart >= 0 && alignEnd > alignStart && font.stringWidth(text.substring(0, alignStart)) < this.width - this.xPos) {
                     if (font.stringWidth(text.substring(0, alignEnd)) - font.stringWidth("#<") < this.width - this.xPos) {
                        // The padding is the room left after the text up to "#>" (without the
                        // width of "#<"), divided by the width of a space. For example, 30 spare
                        // pixels with 4-pixel spaces gives 7, of which the loop below adds 6.
                        int spaces = (this.width - this.xPos - (font.stringWidth(text.substring(0, alignEnd)) - font.stringWidth("#<"))) / font.stringWidth(" ");
                        StringBuffer padded = UiHelper.appendString((StringBuffer)null, text.substring(0, alignStart));

                        while(spaces > 1) {
                           UiHelper.appendString(padded, " ");
                           --spaces;
                        }

                        alignStart += 2;
                        UiHelper.appendString(padded, text.substring(alignStart, alignEnd));
                        UiHelper.appendString(padded, text.substring(alignEnd + 2, text.length()));
                        text = padded.toString();
                     } else {
                        // The enclosed text would not fit, so the markers are removed without
                        // padding.
                        StringBuffer stripped = UiHelper.appendString((StringBuffer)null, text.substring(0, alignStart));
                        alignStart += 2;
                        UiHelper.appendString(stripped, text.substring(alignStart, alignEnd));
                        UiHelper.appendString(stripped, text.substring(alignEnd + 2, text.length()));
                        text = stripped.toString();
                     }
                  }

                  // The whole remainder fits, so it is emitted and layout moves on to the next
                  // element.
                  if (this.xPos + font.stringWidth(text) <= this.width) {
                     this.xPos += font.stringWidth(text);
                     output.addElement(new TextElement(text));
                     break;
                  }

                  // cut becomes the first length whose prefix plus one more character reaches
                  // available. For example, with 10-pixel characters and 35 pixels left, four
                  // characters make 40, so cut is 3 and three characters stay on this row.
                  int cut = 0;
                  while (true) {
                     if (cut >= text.length()) {
                        break elementSwitch;
                     }

                     if (font.stringWidth(text.substring(0, cut + 1)) >= available) {
                        // Not even one character fits, so a new line is started and the same text
                        // is retried with the full width.
                        if (cut == 0) {
                           this.breakLine(lineHeight);
                           available = this.width;
                           break;
                        }

                        // The prefix is emitted, the line breaks, and the loop continues with the
                        // rest of the text.
                        output.addElement(new TextElement(text.substring(0, cut)));
                        this.breakLine(lineHeight);
                        if (cut < text.length()) {
                           text = text.substring(cut, text.length());
                           available = this.width;
                           break;
                        }

                        break elementSwitch;
                     }

                     ++cut;
                  }
               }
               break;
            }
            // Elements of other types, such as color codes, take no width and pass through
            // unchanged.
            default:
               output.addElement(element);
               break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
               // Types 7, 8 and 12 are defaultWidth square, and type 13 is sized from its number.
               // Types 9 and 10 carry their size in data as width * 100 + height, so data 3224
               // means 32 by 24 pixels.
               int iconWidth = defaultWidth;
               int iconHeight = defaultWidth;
               if (element.type != 9 && element.type != 10) {
                  if (element.type == 13) {
                     iconWidth = elementWidth(element);
                     iconHeight = NumericLabel.spriteHeight((byte)element.data);
                  }
               } else {
                  iconWidth = element.data / 100 % 100;
                  iconHeight = element.data % 100;
               }

               // An icon that does not fit starts a new row as tall as the icon; otherwise the row
               // grows to the height of its tallest icon.
               if (this.width - this.xPos < iconWidth) {
                  this.breakLine(iconHeight);
               } else if (this.rowHeight < iconHeight) {
                  this.rowHeight = iconHeight;
               }

               this.xPos += iconWidth;
               output.addElement(element);
         }
      }

      // Closes the last row, so yOffset becomes the full height and the list always ends with a
      // break marker.
      this.breakLine(lineHeight);
      // Hands the scratch list to this flow and clears the static state for the next layout.
      this.elements = output;
      output = null;
      lastBreak = null;
   }

   public final int getWidth() {
      return this.width;
   }

   /**
    * Finds the link under the point (x, y) for a flow drawn at (left, top). It returns top +
    * yOffset, the flow's bottom, when the point is outside; -10000 after selecting a link; and
    * -9999 when the point is inside but hits no link, or when the flow has no links.
    */
   public final int hitTest(int left, int top, int x, int y) {
      if (!UiHelper.isInsideBox(x, y, left, top, this.width, this.yOffset)) {
         return this.yOffset + top;
      } else {
         if (this.linkCount != 0) {
            // Rows are tracked as paint does: the first row uses pendingHeight, and each marker
            // supplies the next row's height.
            int currentRowHeight = this.pendingHeight;
            int count = this.elements.size();
            int cursorX = left;

            for(int index = 0; index < count; ++index) {
               TextElement element = (TextElement)this.elements.elementAt(index);
               switch (element.type) {
                  case 1:
                     int textWidth = font.stringWidth(element.text);
                     cursorX += textWidth;
                     if (x >= cursorX - textWidth && x <= cursorX && y >= top && y <= top + currentRowHeight) {
                        // text following a color code belongs to the link placed before that code
                        boolean colorSeen = false;

                        // The walk goes back from the hit text, and after a color code the next
                        // element that is not a marker decides. For example, [link 2, color,
                        // "Sword"] selects link 2, while [plain text, color, "Sword"] hits
                        // nothing.
                        for(int back = index; back > 0; --back) {
                           TextElement previous = (TextElement)this.elements.elementAt(back - 1);
                           if (colorSeen) {
                              switch (previous.type) {
                                 case 5:
                                    continue;
                                 case 7:
                                 case 8:
                                 case 12:
                                    if (previous.id > 0) {
                                       this.select(previous.id, previous);
                                       return -10000;
                                    }

                                    return -9999;
                                 default:
                                    return -9999;
                              }
                           }

                           if (previous.type != 5 && previous.type == 2) {
                              colorSeen = true;
                           }
                        }
                     }
                     break;
                  case 5:
                     int nextHeight = (int)element.value;
                     cursorX = left;
                     top += currentRowHeight;
                     currentRowHeight = nextHeight;
                     break;
                  case 7:
                  case 8:
                  case 12:
                     cursorX += defaultWidth;
                     // Each icon is hit-tested in a box defaultWidth wide that spans the whole row
                     // height.
                     if (x < cursorX - defaultWidth || x > cursorX || y < top || y > top + currentRowHeight) {
                        break;
                     }

                     if (element.id > 0) {
                        this.select(element.id, element);
                        return -10000;
                     }

                     return -9999;
                  case 9:
                  case 10:
                     // Sprites and numbers only move the cursor; they are never links.
                     cursorX += element.data / 100 % 100;
                     break;
                  case 13:
                     cursorX += elementWidth(element);
                     break;
                  default:
                     break;
               }
            }

            return -9999;
         } else {
            return -9999;
         }
      }
   }

   /**
    * Draws the flow with its top-left corner at (left, top), blending colors by tint. When the
    * flow's bottom lies above 0 or above clipTop, it draws nothing and returns that bottom. When a
    * row's bottom passes GameView.screenHeight, it stops and returns that row's bottom. Otherwise
    * it returns the y just below the last row.
    */
   public final int paint(Graphics graphics, int left, int top, boolean focused, int tint, int clipTop) {
      int bottom = top + this.yOffset;
      if (bottom >= 0 && bottom >= clipTop) {
         this.highlightBefore = 0;
         this.highlightAfter = 0;
         // When the flow has focus but no link is selected, the whole flow is highlighted.
         if (focused && this.selected == 0) {
            drawHighlight(graphics, left, top, this.width, this.yOffset);
         }

         // Text starts in palette color 0; each color code changes the graphics color, and the
         // text that follows reads it back.
         graphics.setColor(scale(GameStrings.colorPalette[0], tint));
         int count = this.elements.size();
         int currentRowHeight = this.pendingHeight;
         int cursorX = left;

         for(int index = 0; index < count; ++index) {
            TextElement element = (TextElement)this.elements.elementAt(index);
            switch (element.type) {
               case 1: {
                  int textWidth = font.stringWidth(element.text);
                  int savedColor = graphics.getColor();
                  // For example, after the selected link icon both counters are 2. The next color
                  // code drops them to 1, so the text after it is marked, and the color code after
                  // that drops them to 0.
                  if (textWidth > 0 && this.highlightBefore > 0) {
                     drawHighlight(graphics, cursorX - 1, top - 1, textWidth + 2, currentRowHeight + 2);
                  }

                  // Centers the text line in a row that is taller than lineHeight, such as a row
                  // holding an icon.
                  int textY = (currentRowHeight - lineHeight >> 1) + top;
                  UiHelper.drawColoredText(graphics, element.text, cursorX - 1, textY - 1, scale(savedColor, tint));
                  if (textWidth > 0 && this.highlightAfter > 0) {
                     graphics.drawLine(cursorX, textY + lineHeight, cursorX + textWidth, textY + lineHeight);
                  }

                  // Restores the current color code's color after the text is drawn.
                  graphics.setColor(savedColor);
                  cursorX += textWidth;
                  break;
               }
               case 2:
                  if (this.highlightBefore > 0) {
                     --this.highlightBefore;
                  }

                  if (this.highlightAfter > 0) {
                     --this.highlightAfter;
                  }

                  graphics.setColor(scale(GameStrings.colorPalette[(int)element.value], tint));
                  break;
               default:
                  break;
               case 5:
                  // At a marker the previous row ends; drawing stops once a row's bottom passes
                  // the screen height.
                  bottom = currentRowHeight + top;
                  currentRowHeight = (int)element.value;
                  if (bottom > GameView.screenHeight) {
                     return bottom;
                  }

                  cursorX = left;
                  top = bottom;
                  break;
               case 7:
               case 8:
               case 12: {
                  int savedColor = graphics.getColor();
                  // A link icon turns on the underline for the text after it, and a non-link icon
                  // cancels any pending underline.
                  if (element.id > 0) {
                     this.highlightAfter = 2;
                  } else if (this.highlightAfter > 0) {
                     this.highlightAfter = 0;
                  }

                  // The selected link gets a highlight and turns on the background for the text
                  // after it.
                  if (focused && element.id > 0 && this.selected == element.id) {
                     this.highlightBefore = 2;
                     drawHighlight(graphics, cursorX - 1, top - 1, defaultWidth + 2, currentRowHeight + 2);
                  } else if (this.highlightBefore > 0) {
                     this.highlightBefore = 0;
                  }

                  // A failed card lookup or draw is ignored; the cursor still advances, so the
                  // rest of the row keeps its layout.
                  try {
                     Sprite card = ItemTags.cardFromCode((int)element.value);
                     int spare = currentRowHeight - card.getHeight();
                     card.paint(graphics, cursorX, top + (spare > 0 ? spare >> 1 : 0), 0);
                  } catch (Exception ignored) {
                  }

                  cursorX += defaultWidth;
                  graphics.setColor(savedColor);
                  break;
               }
               case 9:
               case 10:
                  try {
                     // The sprite is built from data and value; its width, taken from data,
                     // advances the cursor just as in layout.
                     Sprite sprite = new Sprite(element.data, (int)element.value);
                     int spare = currentRowHeight - sprite.getHeight();
                     sprite.paint(graphics, cursorX, top + (spare > 0 ? spare >> 1 : 0), 0);
                  } catch (Exception ignored) {
                  }

                  cursorX += element.data / 100 % 100;
                  break;
               case 13:
                  try {
                     // The shared label is moved and redrawn for each number element.
                     cursorIcon.setValueAndFontIndex((int)element.value, element.data);
                     int spare = currentRowHeight - NumericLabel.spriteHeight((byte)element.data);
                     cursorIcon.setPosition(cursorX, top + (spare > 0 ? spare >> 1 : 0));
                     cursorIcon.paint(graphics);
                  } catch (Exception ignored) {
                  }

                  cursorX += elementWidth(element);
                  break;
            }
         }

         return top;
      } else {
         return bottom;
      }
   }

   /**
    * Direction -1 selects the last link and 1 selects the first; with an anchor set, no links or
    * any other direction, the selection is cleared.
    */
   public final void navigate(int direction) {
      if (this.anchorName == null && this.linkCount > 0) {
         switch (direction) {
            case -1:
               this.select(this.linkCount, (TextElement)null);
               return;
            case 1:
               this.select(1, (TextElement)null);
               return;
         }
      }

      this.reset();
   }

   /**
    * Measures the widest row by summing element widths between markers, and makes it the new width
    * so the flow shrinks to its content. Relies on the list ending with a marker, so that the last
    * row is counted too.
    */
   public final int computeWidth() {
      int count = this.elements.size();
      int lineWidth = 0;
      int maxWidth = 0;

      for(int index = 0; index < count; ++index) {
         TextElement element = (TextElement)this.elements.elementAt(index);
         switch (element.type) {
            case 1:
               lineWidth += font.stringWidth(element.text);
               break;
            case 5:
               maxWidth = lineWidth > maxWidth ? lineWidth : maxWidth;
               lineWidth = 0;
               break;
            case 7:
            case 8:
            case 12:
               lineWidth += defaultWidth;
               break;
            case 9:
            case 10:
               lineWidth += element.data / 100 % 100;
               break;
            case 13:
               lineWidth += elementWidth(element);
               break;
            default:
               break;
         }
      }

      this.width = maxWidth;
      return maxWidth;
   }

   /**
    * Moves the selection one link back (-1) or forward (1). It returns false and leaves the
    * selection unchanged when nothing is selected, at either end, or for any other direction; for
    * example, selected 3 of linkCount 3 with direction 1 returns false.
    */
   public final boolean moveSelection(int direction) {
      if (this.selected <= 0) {
         return false;
      } else {
         switch (direction) {
            case -1:
               if (this.selected == 1) {
                  return false;
               }
               break;
            case 1:
               if (this.selected == this.linkCount) {
                  return false;
               }
               break;
            default:
               return false;
         }

         this.select(this.selected + direction, (TextElement)null);
         return true;
      }
   }

   public final int getYOffset() {
      return this.yOffset;
   }

   public final void skipLines(int lines) {
      this.yOffset = 0;
      int index = this.elements.size() - 1;

      for(int found = -1; index >= 0; --index) {
         if (((TextElement)this.elements.elementAt(index)).type == 5 && ++found >= lines) {
            this.yOffset = lineHeight * lines;

            // Removes elements 0 through index, the matched marker included.
            while(index >= 0) {
               this.elements.removeElementAt(0);
               --index;
            }

            return;
         }
      }

   }

   /**
    * Width of the first row only: element widths are summed up to the first marker, or over the
    * whole list if there is none.
    */
   public final int firstLineWidth() {
      int lineWidth = 0;

      for(int index = 0; index < this.elements.size(); ++index) {
         TextElement element = (TextElement)this.elements.elementAt(index);
         switch (element.type) {
            case 1:
               lineWidth += font.stringWidth(element.text);
               break;
            case 5:
               return lineWidth;
            case 7:
            case 8:
            case 12:
               lineWidth += defaultWidth;
               break;
            case 9:
            case 10:
               lineWidth += element.data / 100 % 100;
               break;
            case 13:
               lineWidth += elementWidth(element);
               break;
            default:
               break;
         }
      }

      return lineWidth;
   }

   public final void reset() {
      this.selected = 0;
      this.selectedValue = 0;
      this.selectedType = 0;
   }

   /**
    * After layout this equals the number of rows, since every row, the last included, is closed by
    * one marker, so even an empty flow reports 1.
    */
   public final int countLineBreaks() {
      int count = this.elements.size();
      int breaks = 0;

      for(int index = 0; index < count; ++index) {
         breaks = ((TextElement)this.elements.elementAt(index)).type == 5 ? breaks + 1 : breaks;
      }

      return breaks;
   }

   static {
      // Metrics shared by all flows; lineHeight, the font height plus 2 pixels, is the minimum row
      // height.
      font = GameStrings.settings;
      cjkWidth = font.stringWidth("\u56fd");
      lineHeight = font.getHeight() + 2;
      cursorIcon = new NumericLabel(18, lineHeight, 3, 0, 0);
   }
}
