/*
 * Shared static helpers for the game's screens: drawing routines for panels, bars, buttons, the
 * minimap and text, plus touch joystick tracking, byte and string conversion, resource loading and
 * record writes. Most drawing helpers narrow the clip with drawSideBar and then restore it with
 * resetClip from the single slot that saveClip fills, so they assume no other save happens in
 * between. initSprites and initIcons must run before any helper that paints hudIcons or
 * iconSprites. initSprites also finishes the layoutBounds and joystickState values that hit tests
 * and drawSideBar read. createPattern builds the minimap image and shader that drawPanel scrolls
 * through.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

import compat.midp.lcdui.Font;
import compat.midp.lcdui.Graphics;
import compat.midp.lcdui.Image;
import engine.core.RecordStore;
import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.Marker;
import work.actor.SessionState;
import work.mainmy.GameHud;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.MyMidlet;
import work.mainmy.ParamList;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.tables.TextFlow;
import work.widget.NumericLabel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public final class UiHelper {
    public static Sprite[] hudIcons; //[7]
    public static Sprite[] iconSprites; //[33]
    private static short clipLeft;
    private static short clipTop;
    private static short clipWidth;
    private static short clipHeight;
    public static long startTime = System.currentTimeMillis();
    public static int fontSize = GameStrings.fontHeight;
    public static int panelWidth = 70;
    public static int panelHeight = 60;
    public static byte gapSize = (byte) 12;
    private static Image fillCache = null;
    private static Image fillCacheAlt = null;
    private static Image borderCache = null;
    private static boolean useCache = true;
    private static Image cornerCache = null;
    public static Image patternImage = null;
    private static BitmapShader patternShader = null;

    /**
     * Slots 0-3 hold a centred panel's x, y, width and height, and slot 4 is subtracted when that
     * height is computed. Slots 5-6 hold a second centred strip's x and width. initSprites
     * recomputes slots 0-3, 5 and 6 from the screen size. Slot 7 switches drawSideBar between
     * plain clipping (0) and clamping to the vertical band from slot 8 down to slot 9.
     */
    public static short[] layoutBounds = new short[]{11, 5, 782, 428, 5, 170, 482, 0, 20, 320, 0};
    /**
     * Slots 0-1 are the pad centre and slot 2 the capture radius. Slot 3 is subtracted from the
     * touch point to get the knob's drawing corner, and halved it gives the dead-zone radius.
     * Slots 4-5 are that corner. Slot 6 is the state: -1 idle, 0 centred, 2-5 a direction.
     */
    public static int[] joystickState = new int[]{96, GameView.screenHeight - 104, 70, 16, 80, GameView.screenHeight - 104 - 16, -1};
    /**
     * Built on the first crc32 call and then reused.
     */
    private static int[] crcTable = null;
    private static Random random = new Random();
    public static NumericLabel largeLabel = new NumericLabel(16, 12, 4, 8, 0);
    private static NumericLabel smallLabel = new NumericLabel(5, 7, 2, 8, 0);
    /**
     * Marquee position of the minimap label; drawPanel keeps it between frames so long names
     * scroll.
     */
    private static int textOffset = 5;
    /**
     * drawPanel and drawIcon branch on 0, 1 and 3.
     */
    public static int mode = 1;
    public static int unreadMail;
    private static Sprite leftBadge = new Sprite(6000);
    private static Sprite rightBadge = new Sprite(6001);
    public static NumericLabel counterLabel = new NumericLabel(5, 7, 4, 0, 0);
    /**
     * Frame counter for the blinking minimap marker; drawIcon wraps it to 0 past 999999.
     */
    private static int blinkCounter = 0;
    /**
     * Screen size relative to 176x208, times 10000; a 352-pixel-wide screen gives 20000.
     */
    private static int scaleX = GameView.screenWidth * 10000 / 176;
    private static int scaleY = GameView.screenHeight * 10000 / 208;

    public static int nextRandom(int bound) {
        // The shift pair clears the sign bit, so the remainder lies in 0..bound-1; a bound of 0
        // throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * A step of 0 or less returns from, a step of 2 or more returns to, and step 1 gives the
     * midpoint of each RGB channel. Blending 0x000000 to 0xFF0000 at step 1 gives red
     * (0xFF0000/2)&0xFF0000 = 0x7F0000.
     */
    public static int blendColor(int from, int to, int step) {
        if (step < 2) {
            if (step <= 0) {
                to = from;
            } else {
                int red = from & 16711680;
                int green = 65280 & from;
                int blue = from & 255;
                // Each channel's half-difference is masked back to its own byte, so a negative
                // difference cannot borrow from the channel above.
                to = red + ((((16711680 & to) - red) * step) / 2 & 16711680) | green + ((((65280 & to) - green) * step) / 2 & 65280)
                        | blue + (((to & 255) - blue) * step) / 2;
            }
        }
        return to;
    }

    //测量字符串宽度与高度
    public static int measureText(Font font, String str) {
        // Renders the string black on a white offscreen image and scans the ARGB pixels row by row
        // for ink. An untouched pixel reads -1, which is opaque 0xFFFFFF.
        int start = 0;
        int stringWidth = font.stringWidth(str);
        int height = font.getHeight();
        Image createImage = Image.createImage(stringWidth, height);
        Graphics graphics = createImage.getGraphics();
        graphics.setFont(GameStrings.font);
        // The fill gives every pixel the -1 value the scans below skip, so only drawn glyph pixels
        // stop them.
        drawFillRect(graphics, 0, 0, stringWidth, height, 16777215);
        graphics.setColor(0);
        graphics.drawString(str, 0, 0);
        int[] pixels = new int[(stringWidth * height)];
        createImage.getRGB(pixels, stringWidth, stringWidth, height);
        int length = pixels.length;
        int end = length - 1;
        // start ends on the first inked pixel and end on the last, in row-major order, so
        // start/width and end/width are the first and last inked rows.
        while (start < length && pixels[start] == -1) {
            start++;
        }
        while (end > 0 && end < length && pixels[end] == -1) {
            end--;
        }
        System.gc();
        // Inked rows between first and last. With width 10, start 23 and end 95, this is 72/10 =
        // 7.
        GameStrings.glyphHeight = (end - start) / stringWidth;
        // Blank rows under the ink minus blank rows above it. The same example gives (120-95)/10 -
        // 23/10 = 2 - 2 = 0.
        return ((length - end) / stringWidth) - (start / stringWidth);
    }

    public static int drawPanel(Graphics graphics, Vector vector) {
        // Clears any earlier translation, then moves the origin to the right-hand 209-pixel strip
        // where the minimap sits.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(GameView.screenWidth - 209, 0);
        int size = vector.size();
        // Mode 3 draws the vector's markers over a tinted box, last element first. Mode 0 draws
        // nothing in the window.
        // Minimap off (MainScene.showMinimap, the settings' 23038) draws nothing there either.
        if (MainScene.showMinimap && mode == 3) {
            // The minimap window is 124x124 pixels at (76, 9) inside the strip. Both branches
            // reject markers whose point falls outside it.
            drawTintedBox(graphics, 76, 9, 124, 124, 124, 0);
            for (int index = size - 1; index >= 0; index--) {
                Item[] items = (Item[]) vector.elementAt(index);
                // Elements 1 and 2 are the marker's window coordinates, moved 2 pixels up and
                // left.
                int x = items[1].getValue() + 76 - 2;
                int y = items[2].getValue() + 9 - 2;
                if (x >= 76 && x <= 200 && y >= 9 && y <= 133) {
                    drawIcon(graphics, items[3].getValue(), x, y);
                }
            }
        } else if (MainScene.showMinimap && mode != 0) {
            MapView mapView = MapView.getInstance();
            // The view position in tiles, times 4, because createPattern draws one 4x4 cell per
            // tile.
            int scrollX = mapView.pixelX / MapView.tileWidth2 * 4;
            int scrollY = mapView.pixelY / MapView.tileHeight2 * 4;
            int maxX = patternImage.getWidth() - 124;
            int top = patternImage.getHeight() - 124;
            // Scrolling stops where the 124-pixel window reaches the pattern's right and bottom
            // edges.
            if (scrollX > maxX) {
                scrollX = maxX;
            }
            if (scrollY <= top) {
                top = scrollY;
            }
            // The shader fills the whole clip: the map pattern goes into the 124-px window only,
            // with its origin at the window's corner like the markers below.
            graphics.translate(76, 9);
            graphics.setClip(0, 0, 124, 124);
            graphics.fillWithShader(-scrollX, -top, patternShader);
            graphics.translate(-76, -9);
            // In this mode markers come from MapActor.effectCache and use element 0 as the icon
            // type. They are shifted by the same scroll as the pattern.
            Enumeration elements = MapActor.effectCache.elements();
            while (elements.hasMoreElements()) {
                Item[] items = (Item[]) elements.nextElement();
                int x = items[1].getValue() + 76 - scrollX;
                int y = items[2].getValue() + 9 - top;
                if (x >= 76 && x <= 200 && y >= 9 && y <= 133) {
                    drawIcon(graphics, items[0].getValue(), x, y);
                }
            }
        }
        clipToScreen(graphics);
        MainScene.getInstance().statusSprite.paint(graphics, 0, 0, 0);
        String label = MapView.getInstance().label;
        int labelWidth = GameStrings.font.stringWidth(label);
        // Labels wider than 90 pixels scroll left 2 pixels per call. Narrower ones are centred in
        // the 124-pixel span starting at x 90; a 60-pixel label gives (124-60)/2+90 = 122.
        if (labelWidth > 90) {
            textOffset -= 2;
        } else {
            textOffset = (124 - labelWidth) / 2 + 90;
        }
        // Once the scrolling label has moved fully out at the left, it restarts from x 180.
        if (textOffset < 5 - labelWidth) {
            textOffset = 180;
        }
        // The label only shows through this 90x30 box, which also hides the scrolled-off text.
        graphics.setClip(90, 110, 90, 30);
        drawShadowedText(graphics, label, textOffset, 110, 16777215, 0);
        clipToScreen(graphics);
        MainScene.posXBar.paint(graphics);
        MainScene.posYBar.paint(graphics);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        int x = GameView.screenWidth - 209;
        int barY = leftBadge.getHeight() + 158 - 4;
        clipToScreen(graphics);
        // drawBottomBar returns -1 when the bar gives no position. The badges then stay at barY,
        // otherwise they follow the returned y. The badge row is clamped at the top of the screen.
        int drawBottomBar = GameHud.getInstance().drawBottomBar(graphics, GameView.screenWidth, barY);
        int y = (drawBottomBar != -1 ? leftBadge.getHeight() + drawBottomBar : barY) - leftBadge.getHeight() + 4;
        x += 95;
        if (y < 0) {
            y = 0;
        }
        // One counterLabel draws both numbers, so each value must be set before its own paint.
        counterLabel.setValue(AutoWalker.leftCode);
        counterLabel.setPosition(x + 14, y + 4);
        counterLabel.paint(graphics);
        counterLabel.setValue(AutoWalker.rightCode);
        counterLabel.setPosition(x + 69, y + 4);
        counterLabel.paint(graphics);
        y += 6;
        leftBadge.paint(graphics, x, y, 0);
        x += 55;
        rightBadge.paint(graphics, x, y, 0);
        return 1;
    }

    public static int readBigEndianInt(byte[] data, int offset) {
        // Reads four bytes as a big-endian int, most significant first; writeBigEndianInt writes
        // the same layout.
        return ((((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16)) | ((data[offset + 2] & 255) << 8)) | (data[offset + 3] & 255);
    }

    /**
     * Picks a target size from the resource id. Any id not listed comes back unchanged, as does
     * the original image when resizing throws or yields null.
     */
    public static Image scaleForScreen(Image image, int id) {
        short width = GameView.screenWidth;
        short height = GameView.screenHeight;
        int targetWidth;
        int targetHeight;
        switch (id) {
            case 40000:
                // Full screen width with the aspect ratio kept; a 320x100 image on a 480-pixel
                // screen becomes 480x150.
                targetHeight = image.getHeight() * GameView.screenWidth / image.getWidth();
                targetWidth = width;
                break;
            case 70034:
                targetHeight = image.getHeight();
                targetWidth = width;
                break;
            case 80004:
            case 90060:
            case 90061:
            case 90062:
            case 90063:
            case 90064:
            case 90065:
            case 90066:
            case 90067:
            case 90068:
            case 90069:
            case 90070:
            case 90071:
                // Rounds up while the next group rounds down, so on an odd 481-pixel screen the
                // halves are 241 and 240 and together cover every column.
                targetWidth = GameView.screenWidth + 1 >> 1;
                targetHeight = height;
                break;
            case 80005:
            case 90080:
            case 90081:
            case 90082:
            case 90083:
            case 90084:
            case 90085:
            case 90086:
            case 90087:
            case 90088:
            case 90089:
            case 90090:
            case 90091:
                targetWidth = GameView.screenWidth >> 1;
                targetHeight = height;
                break;
            case 5210000:
                targetWidth = width;
                targetHeight = height;
                break;
            default:
                return image;
        }
        Image resizeImage = null;
        try {
            resizeImage = resizeImage(image, targetWidth, targetHeight);
        } catch (Exception e) {
        }
        if (resizeImage == null) {
            resizeImage = image;
        }
        return resizeImage;
    }

    public static Image resizeImage(Image image, int targetWidth, int targetHeight) {
        Image fromBitmap;
        int width = image.getWidth();
        int height = image.getHeight();
        // Same size returns the same Image object. Otherwise an Android Matrix scales the bitmap
        // with filtering.
        if (width == targetWidth && height == targetHeight) {
            fromBitmap = image;
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(((float) targetWidth) / width, ((float) targetHeight) / height);
            fromBitmap = Image.createImage(Bitmap.createBitmap(image.getBitmap(), 0, 0, width, height, matrix, true));
        }
        return fromBitmap;
    }

    /**
     * Turns a bit array into an image of 4x4 cells, one cell per bit, laid out columns wide in
     * row-major order. It stores the image and a new repeating shader in the statics that
     * drawPanel scrolls.
     */
    public static final Image createPattern(byte[] bits, int columns, int rows) {//图案
        int width = columns * 4;
        int height = rows * 4;
        int[] pixels = new int[(width * height)];
        // Stops at whichever runs out first, the bits or the grid. Cells left unvisited keep pixel
        // value 0.
        for (int bit = Math.min(bits.length * 8, columns * rows) - 1; bit >= 0; bit--) {
            // Top-left pixel of the cell; with 10 columns, bit 40 is column 0 of row 4, at 16
            // image rows down.
            int base = ((bit % columns) * 4) + (((bit / columns) * 4) * width);
            // Set bits give opaque 0xFF000000 and clear bits opaque 0xFFAAAAAA. Which bit of a
            // byte is tested comes from Marker.bitMasks.
            int color = -16777216;
            if ((bits[bit / 8] & Marker.bitMasks[bit % 8]) == 0) {
                color = -5592406;
            }
            // Fills the cell's 16 pixels: cell/4 picks the row and cell%4 the column.
            for (int cell = 15; cell >= 0; cell--) {
                pixels[(((cell / 4) * width) + base) + (cell % 4)] = color;
            }
        }
        patternImage = Image.createRGBImage(pixels, width, height);
        initPatternShader();
        return patternImage;
    }

    /**
     * Uses the ten-thousands digit of the value taken as unsigned. Digits 5-9 map to fixed
     * strings, and any other digit gives "*1". For example, 95000 has digit 9 and gives "*5".
     */
    public static String maskedDigit(long value) {
        long digit = ItemTags.toUnsigned((int) value) / 10000L % 10L;
        if (digit == 9L) {
            return new StringBuilder(String.valueOf("*")).append("5").toString();
        }
        if (digit == 8L) {
            return new StringBuilder(String.valueOf("*")).append("7").toString();
        }
        if (digit == 7L) {
            return new StringBuilder(String.valueOf("*")).append("4").toString();
        }
        if (digit == 6L) {
            return new StringBuilder(String.valueOf("*")).append("3").toString();
        }
        if (digit == 5L) {
            return new StringBuilder(String.valueOf("*")).append("0").toString();
        }
        return new StringBuilder(String.valueOf("*")).append("1").toString();
    }

    /**
     * Cuts the text before each match, appends the replacement and goes on after the match. Any
     * tail left after the last match is appended as is.
     */
    public static String replaceAll(String str, String target, String replacement) {
        StringBuffer appendString = appendString((StringBuffer) null, "");
        while (true) {
            int indexOf = str.indexOf(target);
            if (indexOf == -1) {
                break;
            }
            appendString(appendString, str.substring(0, indexOf));
            appendString(appendString, replacement);
            str = str.substring(target.length() + indexOf, str.length());
        }
        if (str.length() > 0) {
            appendString(appendString, str);
        }
        return appendString.toString();
    }

    /**
     * Expands three markers. $n becomes the active player's label. $s<a,b> keeps a or b depending
     * on the active player's region kind. $m<x,y,z[,name]> is removed from the text and, when
     * vector is not null, added to it as an Item[4]. Any other '$' is kept. "Hi $n!" gives "Hi "
     * plus the label plus "!".
     */
    public static String expandTemplate(String str, Vector vector) {
        StringBuffer stringBuffer = new StringBuffer();
        int start = 0;
        for (int index = 0; index < str.length(); index++) {
            if (str.charAt(index) == '$') {
                stringBuffer.append(str.substring(start, index));
                // '$' followed by anything but n, s or m is not consumed. Setting start here means
                // the '$' goes out with the next flushed text.
                if (str.charAt(index + 1) != 'n') {
                    if (str.charAt(index + 1) != 's' && str.charAt(index + 1) != 'm') {
                        start = index;
                        continue;
                    }
                    int end = index;
                    // The marker runs to the next '>', and its list starts three characters after
                    // the '$', past the marker letter and one more character.
                    while (str.charAt(end) != '>') {
                        end++;
                    }
                    String[] splitString = splitString(str.substring(index + 3, end), ",");
                    index++;
                    if (str.charAt(index) == 's') {
                        // Region kind 1 picks the first option; any other kind picks the second.
                        if (MapActor.regionKind(SessionState.activePlayer.getOptionInt(3)) == 1) {
                            stringBuffer.append(splitString[0]);
                        } else {
                            stringBuffer.append(splitString[1]);
                        }
                    } else if (vector != null) {
                        Item[] itemArr = new Item[4];
                        for (int part = 0; part < 3; part++) {
                            // The first three list entries must parse as ints, or parseInt throws
                            // out of the method. A missing fourth entry becomes the name "ABC".
                            itemArr[part] = new IntValue(Integer.parseInt(splitString[part]));
                        }
                        if (splitString.length < 4) {
                            itemArr[3] = new StringValue("ABC");
                        } else {
                            itemArr[3] = new StringValue(splitString[3]);
                        }
                        vector.addElement(itemArr);
                    }
                    // Resumes just after the '>'; the loop's own increment then moves past it.
                    index = end;
                    start = end + 1;
                    continue;
                }
                stringBuffer.append(SessionState.activePlayer.getLabel());
                // Skips the "$n" pair, so the text after it is flushed next.
                start = index + 2;
            } else if (index == str.length() - 1) {
                // Flushes the remaining literal text when the loop reaches the last character.
                stringBuffer.append(str.substring(start, str.length()));
            }
        }
        return stringBuffer.toString();
    }

    public static StringBuffer appendLong(StringBuffer stringBuffer, long value) {
        // A null buffer starts a new one, so calls can be chained from null, as replaceAll does.
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        return stringBuffer.append(value);
    }

    public static StringBuffer appendString(StringBuffer stringBuffer, String str) {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        return stringBuffer.append(str);
    }

    /**
     * Appends count groups, each of size consecutive elements turned into an Item[] by sliceItems.
     * For example, count 2, size 3 and start 1 adds elements 1-3, then 4-6.
     */
    public static Vector collectItems(int count, int size, int start, Vector source, Vector target) {
        int index = 0;
        int offset = start;
        while (index < count) {
            target.addElement(sliceItems(size, offset, source));
            index++;
            offset += size;
        }
        return target;
    }

    public static Vector copyRange(int count, int start, Vector source, Vector target) {
        for (int index = 0; index < count; index++) {
            target.addElement(source.elementAt(index + start));
        }
        return target;
    }

    public static void initPatternShader() {
        // REPEAT in both axes tiles the pattern. patternImage must be set first, which
        // createPattern ensures.
        patternShader = new BitmapShader(patternImage.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public static void drawStatusIcon(int frame, int x, int y, Graphics graphics) {
        SessionState.gemTemplate.setFrameOnly(frame);
        SessionState.gemTemplate.renderFrame(x, y, graphics);
    }

    public static void drawSpriteIfSet(app.item.Sprite animation, int frame, int x, int y, Graphics graphics) {
        // A frame of -1 keeps the animation's current frame. In both cases it draws and then ticks
        // once.
        if (frame != -1) {
            animation.setFrameOnly(frame);
        }
        animation.renderFrame(x, y, graphics);
        animation.tick();
    }

    /**
     * Only one clip can be held. A nested saveClip overwrites it, and the next resetClip restores
     * the inner one.
     */
    public static void saveClip(Graphics graphics) {
        clipLeft = (short) graphics.getClipX();
        clipTop = (short) graphics.getClipY();
        clipWidth = (short) graphics.getClipWidth();
        clipHeight = (short) graphics.getClipHeight();
    }

    /**
     * Draws one minimap marker at (x, y) inside an 8x9 clip around it. Every case but -2, -1 and
     * the positive types ends in a small square in the chosen color.
     */
    private static void drawIcon(Graphics graphics, int type, int x, int y) {
        graphics.setClip(x - 3, y - 4, 8, 9);
        switch (type) {
            case -6:
                // Types -6, -5 and -4 are hidden in mode 1.
                if (mode != 1) {
                    graphics.setColor(GameStrings.colorPalette[2]);
                    break;
                }
                return;
            case -5:
                if (mode != 1) {
                    graphics.setColor(GameStrings.colorPalette[7]);
                    break;
                }
                return;
            case -4:
                if (mode != 1) {
                    graphics.setColor(GameStrings.colorPalette[4]);
                    break;
                }
                return;
            case -3:
                graphics.setColor(GameStrings.colorPalette[3]);
                break;
            case -2:
                if (++blinkCounter > 999999) {
                    blinkCounter = 0;
                }
                // Counts one step per call and skips every fourth, so the marker shows 3 frames
                // out of 4.
                if (blinkCounter % 4 != 0) {
                    graphics.setColor(GameStrings.colorPalette[3]);
                    graphics.fillRect(x, y, 4, 4);
                }
                return;
            case -1:
                graphics.setColor(GameStrings.colorPalette[6]);
                graphics.fillRect(x, y, 4, 4);
                return;
            case 0:
                graphics.setColor(GameStrings.colorPalette[0]);
                break;
            default:
                switch (type) {
                    case 2:
                        // The sprite is drawn far to the left so that, through the 8-pixel clip,
                        // only its columns starting at 105 show. Types 3, 4 and 7 show columns
                        // from 91, 98 and 112. Other positive types draw nothing.
                        NumericLabel.digitSprites[1].paint(graphics, x - 105 - 3, y - 4, 0);
                        return;
                    case 3:
                        NumericLabel.digitSprites[1].paint(graphics, x - 91 - 3, y - 4, 0);
                        return;
                    case 4:
                        NumericLabel.digitSprites[1].paint(graphics, x - 98 - 3, y - 4, 0);
                        return;
                    case 7:
                        NumericLabel.digitSprites[1].paint(graphics, x - 112 - 3, y - 4, 0);
                        return;
                    default:
                        return;
                }
        }
        // Mode 3 uses 2x2 dots and the other modes use 3x3.
        if (mode == 3) {
            graphics.fillRect(x, y, 2, 2);
        } else {
            graphics.fillRect(x, y, 3, 3);
        }
    }

    public static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int index) {
        saveClip(graphics);
        // Centres the sprite vertically in height. One copy goes at the left edge, clipped to the
        // left part, and another with flag 2 goes flush with the right edge.
        int top = (height - iconSprites[index].getHeight() >> 1) + y;
        int spriteHeight = iconSprites[index].getHeight();
        drawSideBar(graphics, x, top, width - width / 2, spriteHeight);
        iconSprites[index].paint(graphics, x, top, 0);
        drawSideBar(graphics, width / 2 + x, top, width, spriteHeight);
        iconSprites[index].paint(graphics, x + width - iconSprites[index].width, top, 2);
        resetClip(graphics);
    }

    /**
     * Tiles a 5-pixel-high translucent strip over the box. There is one cached strip per accepted
     * color: 0 and 3948871 share one, 11318711 and 10453850 have their own, and other colors draw
     * nothing.
     */
    public static void drawTintedBox(Graphics graphics, int x, int y, int width, int height, int cacheWidth, int color) {
        if (useCache) {
            saveClip(graphics);
            drawSideBar(graphics, x, y, width, height);
            Image cache;
            // Color 0 becomes 3948871 here, so the strip is built with that color and stored in
            // fillCache.
            if (color != 3948871 && color != 0) {
                if (color == 11318711) {
                    cache = fillCacheAlt;
                } else {
                    if (color != 10453850) {
                        return;
                    }
                    cache = borderCache;
                }
            } else {
                cache = fillCache;
                color = 3948871;
            }
            // Rebuilds the strip when there is none yet or when it is narrower than cacheWidth. A
            // cached strip wider than needed is reused.
            if (cache == null || cache.getWidth() < cacheWidth) {
                int[] pixels = new int[cacheWidth * 5];
                int mask = -1291845633;
                if (color != -1) {
                    // Keeps the color's RGB with alpha 0xB2, so the pixel value is 0xB2000000 |
                    // color.
                    mask = 0xb2ffffff & (0xff000000 | color);
                }
                for (int index = 0; index < pixels.length; index++) {
                    pixels[index] = -1;
                    pixels[index] &= mask;
                }
                cache = Image.createRGBImage(pixels, cacheWidth, 5);
                if (color == 3948871) {
                    fillCache = cache;
                } else if (color == 11318711) {
                    fillCacheAlt = cache;
                } else if (color == 10453850) {
                    borderCache = cache;
                }
            }
            // Strips are placed every 5 rows, and the clip set by drawSideBar trims the last one.
            // A height of 12 draws strips at rows 0, 5 and 10, and only 2 rows of the last show.
            for (int row = 0; row < height; row += 5) {
                try {
                    app.item.Sprite.draw(graphics, cache, 0, 0, width, cache.getHeight(), 0, x, y + row, 20);
                } catch (Exception e) {
                }
            }
            resetClip(graphics);
            return;
        }
        // With the cache off, the box is drawn by drawBadgeBox instead.
        drawBadgeBox(graphics, x, y, width, height);
    }

    public static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int value, int max, int color) {
        // A max of 0 becomes 1, so the division below never divides by zero.
        if (max == 0) {
            max = 1;
        }
        // Values above max fill the bar, but values below zero are not clamped.
        int clamped = value >= max ? max : value;
        drawFillRect(graphics, x, y, width, height, 11469603);
        // Filled length is width*value/max; width 100, value 30 and max 120 fill 25 pixels.
        drawFillRect(graphics, x, y, width * clamped / max, height, color);
    }

    /**
     * large picks iconSprites over hudIcons for the tile. The end caps always come from
     * iconSprites[24], and the row sits one sprite height below y.
     */
    public static void drawDivider(Graphics graphics, int x, int y, int width, int height, int index, boolean large) {
        saveClip(graphics);
        graphics.setClip(x, y, width, height);
        Sprite[] sprites = iconSprites;
        if (!large) {
            sprites = hudIcons;
        }
        int tileWidth = sprites[1].getWidth();
        int capWidth = iconSprites[24].getWidth();
        int top = y + sprites[index].getHeight();
        int tile = 0;
        // Draws at least one tile and stops once the tiles plus both caps reach width. The clip
        // hides whatever runs past.
        while (true) {
            sprites[1].paint(graphics, x + capWidth + tile * tileWidth, top, 0);
            if (tile * tileWidth + capWidth * 2 >= width) {
                break;
            }
            tile++;
        }
        iconSprites[24].paint(graphics, x, top, 0);
        iconSprites[24].paint(graphics, x + width - capWidth, top, 2);
        resetClip(graphics);
    }

    public static void drawFramedBox(Graphics graphics, int x, int y, int width, int height, boolean plain) {
        // Color 0 uses the shared fillCache strip, then four nested outlines one pixel apart are
        // drawn unless plain is set.
        drawTintedBox(graphics, x, y, width, height, width, 0);
        if (!plain) {
            graphics.setColor(13885930);
            graphics.drawRect(x, y, width, height);
            graphics.setColor(12820527);
            graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
            graphics.setColor(14404003);
            graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
            graphics.setColor(4667150);
            graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
        }
    }

    public static void drawLabel(Graphics graphics, String str, int x, int y) {
        // Null or empty strings are skipped. Text is offset by (15, 13) from the given corner.
        if (str != null && !str.equals("")) {
            drawShadowedText(graphics, str, x + 15, y + 13, 16777215, 0);
        }
    }

    public static void drawColoredText(Graphics graphics, String str, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawString(str, x, y);
    }

    public static void drawShadowedText(Graphics graphics, String str, int x, int y, int color, int shadowColor) {
        // The shadow goes one pixel down and right, and only when its color differs from the
        // text's.
        if (shadowColor != color) {
            Graphics graphics2 = graphics;
            graphics2.setColor(shadowColor);
            graphics2.drawString(str, x + 1, y + 1);
        }
        graphics.setColor(color);
        graphics.drawString(str, x, y);
    }

    public static void drawItemRow(Graphics graphics, Sprite sprite, String str, TextFlow textFlow, int x, int y, int height, int color) {
        // A null sprite draws nothing at all, including the text. The sprite sits over
        // iconSprites[18], both centred vertically in the row, and the text starts 12 pixels past
        // that background.
        if (sprite != null) {
            TextFlow textFlow2 = textFlow;
            iconSprites[18].paint(graphics, x + 5, y + ((height - iconSprites[18].getHeight()) / 2), 0);
            sprite.paint(graphics, x + 6, y + ((height - sprite.getHeight()) / 2), 0);
            int half = height / 2;
            graphics.setColor(color);
            int textX = x + (iconSprites[18].width + 12);
            graphics.drawString(str, textX, ((y + half) - GameStrings.fontHeight) + 2);
            if (textFlow != null) {
                // The optional TextFlow is painted just under the row's midline, below the main
                // string.
                textFlow2.paint(graphics, textX, (y + half) - 1, false, 2, (half + y) - 1);
            }
        }
    }

    public static void sendReport(String key, String value, String detail, String channel, byte type) {
        try {
            // A null or empty channel is recorded as "test".
            String source = channel != null && !channel.equals("") ? channel : "test";
            // Pipe-separated fields: 2, key, value, type, 0, detail and the source. The same
            // record is written under two preference keys, and any failure is dropped silently.
            String record = new StringBuilder(String.valueOf(2)).append("|").append(key).append("|").append(value).append("|")
                    .append(type).append("|").append(0).append("|").append(detail).append("|").append(source).toString();
            RecordStore.write(GameStrings.loginPrefKey, 1, record);
            RecordStore.write(GameStrings.loginSPrefKey, key, record);
        } catch (Exception e) {
        }
    }

    public static void drawFrameIfSet(Sprite sprite, int frame, int x, int y, Graphics graphics) {
        // A frame of -1 means nothing is drawn.
        if (frame != -1) {
            sprite.paintFrame(graphics, x, y, 0, frame);
        }
    }

    /**
     * XORs length bytes starting at index 5, so data needs at least length+5 bytes. Running it
     * twice with the same key restores the data.
     */
    public static void xorBytes(byte[] data, int length, byte key) {
        for (int index = 0; index < length; index++) {
            data[index + 5] = (byte) (data[index + 5] ^ key);
        }
    }

    /**
     * High byte first; readBigEndianShort reads it back.
     */
    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) ((value & 65280) >> 8);
        data[offset + 1] = (byte) (value & 255);
    }

    /**
     * Tracks one touch point against the pad. It returns false, after resetting the pad, only for
     * a touch outside the capture radius while no direction is held.
     */
    public static boolean updateJoystick(int x, int y) {
        int abs = Math.abs(x - joystickState[0]);
        int abs2 = Math.abs(y - joystickState[1]);
        int distance = abs * abs + abs2 * abs2;
        // Dead zone: with the default offset 16, a touch within 8 pixels of the centre snaps the
        // knob back and sets state 0.
        if (distance <= (joystickState[3] >> 1) * (joystickState[3] >> 1)) {
            if (joystickState[6] != 0) {
                joystickState[4] = joystickState[0] - joystickState[3];
                joystickState[5] = joystickState[1] - joystickState[3];
                joystickState[6] = 0;
            }
        } else if ((joystickState[6] >= 2 && joystickState[6] <= 5) || distance <= joystickState[2] * joystickState[2]) {
            // The larger axis wins, and a tie goes to the vertical: 4 above the centre, 5 below, 2
            // left, 3 right.
            if (abs <= abs2) {
                if (y < joystickState[1]) {
                    joystickState[6] = 4;
                } else {
                    joystickState[6] = 5;
                }
            } else if (x < joystickState[0]) {
                joystickState[6] = 2;
            } else {
                joystickState[6] = 3;
            }
            // The knob may move at most radius minus offset from the centre, 70-16 = 54 pixels
            // with the defaults.
            int reach = joystickState[2] - joystickState[3];
            if (distance > reach * reach) {
                // Scales each axis by reach/distance so the point lands on the reach circle. A
                // touch 90 pixels right gives dx = sqrt(8100*2916/8100) = 54.
                int dx = (int) Math.sqrt((double) ((((abs * abs) * reach) * reach) / distance));
                int dy = (int) Math.sqrt((double) ((((abs2 * abs2) * reach) * reach) / distance));
                if (x < joystickState[0]) {
                    x = joystickState[0] - dx;
                } else {
                    x = dx + joystickState[0];
                }
                if (y < joystickState[1]) {
                    y = joystickState[1] - dy;
                } else {
                    y = dy + joystickState[1];
                }
            }
            // The knob is drawn with its corner offset pixels up and left of the point.
            joystickState[4] = x - joystickState[3];
            joystickState[5] = y - joystickState[3];
        } else {
            resetJoystick();
            return false;
        }
        return true;
    }

    public static boolean isInsideButton(int x, int y, int right, int top) {
        // A 100x40 box whose right edge is right. Like isInsideRect, it excludes the edges.
        return isInsideRect(x, y, right - 100, right, top, top + 40);
    }

    public static boolean isInsideRect(int x, int y, int left, int right, int top, int bottom) {
        // Strict comparisons, so points on any edge count as outside.
        return x > left && x < right && y > top && y < bottom;
    }

    public static boolean isInsideSlot(int x, int y, int width, int height, int baseY, boolean upper) {
        int right;
        int top;
        // The upper slot ends 20 pixels past the main panel's right side and is 20 pixels wider.
        // The lower one is placed from the second strip's bounds and starts 15 pixels above baseY.
        if (upper) {
            right = layoutBounds[0] + layoutBounds[2] + 20;
            top = layoutBounds[1];
            width += 20;
        } else {
            right = layoutBounds[5] + layoutBounds[6] + width - 20;
            top = baseY - 15;
        }
        return isInsideRect(x, y, right - width, right, top, top + height);
    }

    /**
     * Sets the clip to the box and reports whether a clip was set. When layoutBounds[7] is not 0,
     * the box is first cut to the band between layoutBounds[8] and [9]. With a band of 20-320, y
     * 10 and height 30 clip to y 20 and height 20.
     */
    public static boolean drawSideBar(Graphics graphics, int x, int y, int width, int height) {
        boolean clipped;
        if (layoutBounds[7] == 0) {
            graphics.setClip(x, y, width, height);
            clipped = true;
        } else {
            if (y < layoutBounds[8]) {
                if (y + height <= layoutBounds[8]) {
                    // A box wholly above the band sets no clip.
                    return false;
                }
                height -= layoutBounds[8] - y;
                y = layoutBounds[8];
            }
            if (y > layoutBounds[9]) {
                // A box starting below the band leaves the current clip unchanged.
                clipped = false;
            } else {
                if (y + height > layoutBounds[9]) {
                    graphics.setClip(x, y, width, layoutBounds[9] - y);
                } else {
                    graphics.setClip(x, y, width, height);
                }
                clipped = true;
            }
        }
        return clipped;
    }

    public static boolean isAlphanumeric(String str) {
        try {
            int length = str.length();
            int index = 0;
            while (index < length) {
                char charAt = str.charAt(index);
                // Accepts only ASCII digits, ASCII letters and spaces. An empty string is
                // accepted, and null lands in the catch and gives false.
                if (charAt != ' ' && ((charAt < '0' || charAt > '9') && ((charAt < 'A' || charAt > 'Z') && (charAt < 'a' || charAt > 'z')))) {
                    return false;
                }
                index++;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] readBytes(InputStream inputStream, int length) { // 读进固定的数
        try {
            byte[] data = new byte[length];
            // A single read call; any bytes it does not deliver stay 0 in the array.
            inputStream.read(data, 0, length);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a length prefix of 1, 2 or 4 big-endian bytes, from header or else from the stream,
     * then that many payload bytes. The stream is closed afterwards. With no stream, it returns a
     * copy of header, and with neither it returns null.
     */
    public static byte[] readPacket(InputStream inputStream, int headerLength, byte[] header) {// 读取数据包
        int index = 0;
        byte[] result;
        if (inputStream == null && header == null) {
            result = null;
        } else {
            try {
                byte[] lengthBytes;
                // headerLength sets how many prefix bytes are read. A failed read leaves them 0,
                // which gives an empty payload.
                if (header == null) {
                    lengthBytes = new byte[headerLength];
                    try {
                        inputStream.read(lengthBytes);
                    } catch (IOException e) {
                    }
                } else {
                    lengthBytes = header;
                }
                if (inputStream != null) {
                    int length;
                    if (lengthBytes.length == 1) {
                        length = lengthBytes[0];
                    } else if (lengthBytes.length == 2) {
                        // A 2-byte prefix 0x01 0x02 gives a payload of 258 bytes. Prefix sizes
                        // other than 1, 2 and 4 give length 0.
                        length = readBigEndianShort(lengthBytes, 0);
                    } else if (lengthBytes.length == 4) {
                        length = readBigEndianInt(lengthBytes, 0);
                    } else {
                        length = 0;
                    }
                    result = new byte[length];
                    for (int position = 0; position < length; position++) {
                        // Reads one byte at a time; past the end of the stream, read() returns -1,
                        // which is stored as 0xFF.
                        result[position] = (byte) inputStream.read();
                    }
                    inputStream.close();
                    return result;
                }
                if (lengthBytes != null) {
                    int length = lengthBytes.length;
                    result = new byte[length];
                    for (; index < length; index++) {
                        result[index] = lengthBytes[index];
                    }
                    return result;
                }
            } catch (Exception e) {
                // Any failure while reading, including a negative length, returns null.
                return null;
            }
            result = null;
        }
        return result;
    }


    /**
     * Copies count elements starting at start into a new array. Each element must be an Item and
     * the range must exist, or the call throws.
     */
    public static Item[] sliceItems(int count, int start, Vector vector) {
        Item[] itemArr = new Item[count];
        for (int i = 0; i < count; i++) {
            itemArr[i] = (Item) vector.elementAt(i + start);
        }
        return itemArr;
    }

    public static Item[] sliceItemsFrom(int count, int start, ParamList paramList) {
        Item[] items = new Item[count];
        for (int i = 0; i < count; i++) {
            items[i] = (Item) paramList.values.elementAt(i + start);
        }
        return items;
    }

    /**
     * Splits on every separator. A leading separator is skipped and a trailing empty piece is
     * dropped, but empty pieces inside are kept, so "a,,b," gives ["a", "", "b"]. An empty input
     * gives a one-element array holding the empty string.
     */
    public static String[] splitString(String str, String separator) {
        String[] strArr;
        if (str.equals("")) {
            strArr = new String[]{str};
            return strArr;
        }
        Vector vector = new Vector();
        int length = separator.length();
        String rest;
        if (str.length() < length || !str.substring(0, length).equals(separator)) {
            rest = str;
        } else {
            rest = str.substring(length, str.length());
        }
        while (true) {
            int indexOf = rest.indexOf(separator);
            if (indexOf == -1) {
                break;
            }
            vector.addElement(rest.substring(0, indexOf));
            rest = rest.substring(indexOf + length, rest.length());
        }
        if (rest.length() != 0) {
            vector.addElement(rest);
        }
        int size = vector.size();
        strArr = new String[size];
        for (int i = 0; i < size; i++) {
            vector.elementAt(i);
            strArr[i] = (String) vector.elementAt(i);
        }
        vector.removeAllElements();
        return strArr;
    }

    public static int unsignedByte(int value) {
        // Maps a signed byte value to 0..255, so -1 becomes 255.
        return value < 0 ? value + 256 : value;
    }

    /**
     * Uses the same ten-thousands digit as maskedDigit, but returns a palette color. Digits 5-9
     * have their own entries, and any other digit uses entry 10.
     */
    public static int digitIcon(long value) {
        long digit = ItemTags.toUnsigned((int) value) / 10000L % 10L;
        if (digit == 9L) {
            return GameStrings.colorPalette[5];
        }
        if (digit == 8L) {
            return GameStrings.colorPalette[7];
        }
        if (digit == 7L) {
            return GameStrings.colorPalette[4];
        }
        if (digit == 6L) {
            return GameStrings.colorPalette[3];
        }
        return digit == 5L ? GameStrings.colorPalette[0] : GameStrings.colorPalette[10];
    }

    // 生成阴影
    public static final Image createShadowImage() {
        // Builds a 60x60 black image whose alpha grows with the distance from the point (60, 60),
        // just past the bottom-right pixel. It returns null if building fails.
        Image image = null;
        try {
            int[] pixels = new int[3600];
            // The diagonal of a 60-pixel square, which truncates to 84.
            int maxDistance = (int) Math.sqrt(7200.0);
            for (int row = 59; row >= 0; row--) {
                for (int col = 59; col >= 0; col--) {
                    int distance = (int) Math.sqrt((col - 60) * (col - 60) + (row - 60) * (row - 60));
                    if (distance > maxDistance) {
                        distance = maxDistance;
                    }
                    // Alpha is distance*255*1.3/84, capped at 255. Pixel (59, 59) at distance 1
                    // gets 3, and pixel (0, 0) at distance 84 reaches the cap.
                    int alpha = distance * 255 * 13 / (maxDistance * 10);
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    pixels[row * 60 + col] = alpha << 24 | 0;
                }
            }
            return Image.createRGBImage(pixels, 60, 60);
        } catch (Exception e) {
        }
        return image;
    }

    public static String readUtf8(InputStream inputStream, int length) {
        // A zero or negative length gives "" without touching the stream. A read or decoding
        // failure gives null.
        if (length <= 0) {
            return "";
        }
        try {
            byte[] data = new byte[length];
            inputStream.read(data, 0, length);
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static short readBigEndianShort(byte[] data, int offset) {
        // Big-endian pair, the inverse of writeShort; the cast keeps the sign, so 0xFF 0xFF reads
        // as -1.
        return (short) (((data[offset] & 255) << 8) | (data[offset + 1] & 255));
    }

    public static void clipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    public static void resetClip(Graphics graphics) {
        // Restores whatever saveClip stored last.
        graphics.setClip(clipLeft, clipTop, clipWidth, clipHeight);
    }

    public static void drawArrowPair(Graphics graphics, int x, int y, int width, int height) {
        int top = y + height;
        // Centres the row of left arrow, gap 5, middle icon, gap 5 and right arrow in width. The
        // middle icon is centred vertically on the arrows, and the left arrow is drawn with flag
        // 2.
        int left = (width - hudIcons[3].width - hudIcons[4].width * 2 - 10 >> 1) + x;
        hudIcons[4].paint(graphics, left, top, 2);
        int middle = left + (hudIcons[4].width + 5);
        hudIcons[3].paint(graphics, middle, (hudIcons[4].getHeight() - hudIcons[3].getHeight()) / 2 + top, 0);
        int right = middle + (hudIcons[3].width + 5);
        hudIcons[4].paint(graphics, right, top, 0);
    }

    public static void drawFillRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static void drawCornerShade(Graphics graphics, int x, int y, int areaX, int areaY, int areaWidth, int areaHeight) {
        try {
            // Builds the 24x24 corner tile once: pixels within 24 of the point (24, 24) get
            // 0xB2000000, the rest 0.
            if (cornerCache == null || 24 != cornerCache.getWidth()) {
                int[] pixels = new int[576];
                for (int row = 23; row >= 0; row--) {
                    for (int col = 23; col >= 0; col--) {
                        if ((24 - col) * (24 - col) + (24 - row) * (24 - row) <= 576) {
                            pixels[row * 24 + col] = -1308622848;
                        } else {
                            pixels[row * 24 + col] = 0;
                        }
                    }
                }
                cornerCache = Image.createRGBImage(pixels, 24, 24);
            }
            saveClip(graphics);
            graphics.setClip(areaX, areaY, areaWidth, areaHeight);
            // Four copies cover a 48x48 square at (x, y), each with a different transform flag,
            // all clipped to the given area.
            graphics.drawImage(cornerCache, x, y, 0);
            app.item.Sprite.draw(graphics, cornerCache, 0, 0, 24, 24, 2, x + 24, y, 0);
            app.item.Sprite.draw(graphics, cornerCache, 0, 0, 24, 24, 1, x, y + 24, 0);
            app.item.Sprite.draw(graphics, cornerCache, 0, 0, 24, 24, 3, x + 24, y + 24, 0);
            resetClip(graphics);
        } catch (Exception e) {
        }
    }

    public static void drawCloseButton(Graphics graphics, int x, int y, int width, int height, int index, boolean large) {
        // large picks iconSprites, otherwise hudIcons. The close icon always comes from
        // hudIcons[6], placed from the right edge and raised depending on the set and on index.
        Sprite[] spriteArr = large ? iconSprites : hudIcons;
        spriteArr[index].paint(graphics, x, y, index == 0 ? 0 : 1);
        spriteArr[2].paint(graphics, x, (y + height) - (large ? spriteArr[2].getHeight() : 0), 0);
        int closeX;
        if (large) {
            if (index == 0) {
                closeX = width - 40 + x;
                y = spriteArr[index].getHeight() - hudIcons[6].getHeight() - 15 + y;
            } else {
                closeX = width - hudIcons[6].width + x;
            }
        } else {
            // The small set also draws its top and bottom pieces a second time with flag 2, next
            // to the first copies.
            spriteArr[0].paint(graphics, spriteArr[2].getWidth() + x, y, 2);
            spriteArr[2].paint(graphics, spriteArr[2].getWidth() + x, y + height, 2);
            closeX = width - 20 + x;
            y -= 15;
        }
        hudIcons[6].paint(graphics, closeX, y, 0);
    }

    public static void drawRoundedCorners(Graphics graphics, int x, int y, int value, int number, boolean small) {
        // Despite the name, it draws a number label 22 pixels above y. The small label is shifted
        // 10 pixels left. value is passed with font index 0 before number is set.
        int top = y - 22;
        if (small) {
            smallLabel.setValueAndFontIndex(value, 0);
            smallLabel.setPosition(x - 10, top);
            smallLabel.setValue(number);
            smallLabel.paint(graphics);
            return;
        }
        largeLabel.setValueAndFontIndex(value, 0);
        largeLabel.setPosition(x, top);
        largeLabel.setValue(number);
        largeLabel.paint(graphics);
    }

    public static void sendAccountRecord(String key, String value) {
        try {
            // Writes "key|value" under the registration preference key, and any failure is dropped
            // silently.
            String record = new StringBuilder(String.valueOf(key)).append("|").append(value).toString();
            RecordStore.write(GameStrings.registerPrefKey, 1, record);
        } catch (Exception e) {
        }
    }

    public static void writeBigEndianInt(byte[] data, int offset, int value) {
        // Most significant byte first, the layout readBigEndianInt reads.
        data[offset] = (byte) ((-16777216 & value) >> 24);
        data[offset + 1] = (byte) ((16711680 & value) >> 16);
        data[offset + 2] = (byte) ((65280 & value) >> 8);
        data[offset + 3] = (byte) (value & 255);
    }

    public static boolean isInsideCenteredButton(int x, int y, int left, int top) {
        // A 100x40 box whose top-left corner is (left, top), with the edges excluded.
        return isInsideRect(x, y, left, left + 100, top, top + 40);
    }

    public static boolean isInsideBox(final int x, final int y, final int left, final int top, final int width, final int height) {
        // Same strict test as isInsideRect, but given as a corner plus a size.
        return left < x && x < left + width && top < y && y < top + height;
    }

    public static boolean isValidEmail(String email) {
        boolean valid = false;
        try {
            int atIndex = email.indexOf("@");
            if (atIndex != -1 && isAlphanumeric(email.substring(0, atIndex))) {
                String suff;
                if (email.endsWith(".com")) {
                    atIndex++;
                    suff = email.substring(atIndex, email.length() - 4);
                } else {
                    if (!email.endsWith(".cn")) {
                        return false;
                    }
                    atIndex++;
                    suff = email.substring(atIndex, email.length() - 3);
                }
                // An empty middle part passes, so "a@.com" is accepted. A null address lands in
                // the catch and gives false.
                valid = isAlphanumeric(suff);
            } else {
                valid = false;
            }
        } catch (Exception e) {
        }
        return valid;
    }

    public static int unsignedShort(int value) {
        // Maps a signed 16-bit value to 0..65535, so -1 becomes 65535.
        return value < 0 ? 65536 + value : value;
    }

    public static int crc32(byte[] data, int length) {
        // Table for the standard reflected CRC-32 polynomial 0xEDB88320, with one entry per byte
        // value.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int value = n;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1) == 1) {
                        value = value >>> 1 ^ 0xedb88320;
                    } else {
                        value >>>= 1;
                    }
                }
                crcTable[n] = value;
            }
        }
        int crc = -1;
        // Covers the length bytes starting at index 2, so the first two bytes of data never enter
        // the checksum. The register starts at -1 and is returned as it stands.
        for (int index = 2; index < length + 2; index++) {
            crc = crc >>> 8 ^ crcTable[(data[index] ^ crc) & 0xff];
        }
        return crc;
    }

    /**
     * 从R.raw获得文档
     */
    public static InputStream openRawResource2(String srcName) {
        InputStream is = null;
        try {
            String temp;
            // Keeps only the last path part without its extension, lowercased: "data/Map01.bin"
            // looks up "map01". A name whose last part has no dot is used whole, unchanged.
            if (srcName.indexOf(".") != -1) {
                String[] parts = srcName.split("/");
                int len = parts[parts.length - 1].indexOf(".");
                if (len != -1) {
                    temp = parts[parts.length - 1].substring(0, len).toLowerCase();
                } else {
                    temp = srcName;
                }
            } else {
                temp = srcName;
            }

            //根据文件名字符串，反射出其ID
            int id = MyMidlet.instance.getResources()
                    .getIdentifier(MyMidlet.instance.getPackageName() + ":raw/" + temp, null, null);

            is = id == 0 ? null : MyMidlet.instance.getResources().openRawResource(id);
        } catch (Exception e) {
        }
        return is;
    }

    public static void initSprites() {
        // Runs once; later calls do nothing while hudIcons is set.
        if (hudIcons == null) {
            hudIcons = new Sprite[7];
            hudIcons[0] = new Sprite(70020);
            hudIcons[1] = new Sprite(70001);
            hudIcons[2] = new Sprite(70022);
            hudIcons[3] = new Sprite(80007);
            hudIcons[4] = new Sprite(80008);
            hudIcons[5] = new Sprite(40040);
            hudIcons[6] = new Sprite(69999);
            joystickState[1] = GameView.screenHeight - 104;
            // The order matters: the width and top come before the centred x and the height, and
            // slot 6 before slot 5. On an 800x480 screen, this gives width 778, x 11, top 5 and
            // height 480-5-5 = 470.
            layoutBounds[2] = (short) Math.min(GameView.screenWidth, 778);
            layoutBounds[1] = (short) Math.max(GameView.screenHeight - 475, 0);
            layoutBounds[6] = (short) (hudIcons[0].width * 2);
            // Puts the knob back at its resting corner for the final screen height.
            joystickState[4] = joystickState[0] - joystickState[3];
            joystickState[5] = joystickState[1] - joystickState[3];
            layoutBounds[0] = (short) ((GameView.screenWidth - layoutBounds[2]) >> 1);
            layoutBounds[3] = (short) ((GameView.screenHeight - layoutBounds[1]) - layoutBounds[4]);
            layoutBounds[5] = (short) ((GameView.screenWidth - layoutBounds[6]) >> 1);
        }
    }

    public static void drawBlackRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
    }

    public static void drawVerticalGauge(Graphics graphics, int offset, int visible, int total, int x, int y, int height) {
        // Nothing is drawn when everything fits, which also keeps total-visible above zero for the
        // division below.
        if (visible < total) {
            int capHeight = iconSprites[4].getHeight();
            iconSprites[4].paint(graphics, x, y, 1);
            int trackTop = y + capHeight;
            int trackHeight = height - (capHeight << 1);
            iconSprites[4].paint(graphics, x, trackTop + trackHeight, 0);
            if (trackHeight > 0) {
                graphics.setColor(11374440);
                graphics.fillRect(x, trackTop, iconSprites[4].width, trackHeight);
                graphics.setColor(6502699);
                graphics.drawLine(x, trackTop, x, trackTop + trackHeight);
                graphics.drawLine(iconSprites[4].width + x - 1, trackTop, iconSprites[4].width + x - 1, trackTop + trackHeight);
                // The thumb size and position are proportional. A 100-pixel track with 10 of 40
                // visible at offset 15 gets a 25-pixel thumb, 75*15/30 = 37 pixels down.
                int thumbHeight = trackHeight * visible / total;
                if (thumbHeight > 0) {
                    int thumbOffset = (trackHeight - thumbHeight) * offset / (total - visible);
                    graphics.setColor(13612416);
                    graphics.fillRect(x, trackTop + thumbOffset, iconSprites[4].width - 1, thumbHeight);
                    graphics.setColor(6502699);
                    graphics.drawRect(x, thumbOffset + trackTop, iconSprites[4].width - 1, thumbHeight);
                }
            }
        }
    }

    public static void drawTrack(Graphics graphics, int x, int y, int width, int height, int state, boolean selected) {
        int top = y + 1;
        int innerHeight = height - 2;
        saveClip(graphics);
        // Picks the cap sprite from the state: 25 by default, 29 for 1, 31 for 2, and 27 whenever
        // selected. The next slot is the matching middle tile.
        int base = 25;
        if (state == 1) {
            base = 29;
        } else if (state == 2) {
            base = 31;
        }
        if (selected) {
            base = 27;
        }
        // Widths come from slots 25 and 26 whatever base is chosen.
        int capWidth = iconSprites[25].getWidth();
        int tileWidth = iconSprites[26].getWidth();
        drawSideBar(graphics, x, top, width, innerHeight);
        iconSprites[base].paint(graphics, x, top, 0);
        iconSprites[base].paint(graphics, x + width - capWidth, top, 2);
        // The narrower clip stops the middle tiles from covering the right cap.
        drawSideBar(graphics, x, top, width - capWidth, innerHeight);
        int tile = 0;
        // Draws at least one tile and stops once the tiles plus both caps reach width.
        while (true) {
            iconSprites[base + 1].paintFrame(graphics, tile * tileWidth + (x + capWidth), top, 0, 0);
            if (tile * tileWidth + capWidth * 2 >= width) {
                break;
            }
            tile++;
        }
        resetClip(graphics);
    }

    public static void drawButton(Graphics graphics, int x, int y, int width, int index, boolean pressed) {
        if (pressed) {
            iconSprites[index].setFrame(1);
        } else {
            iconSprites[index].setFrame(0);
        }
        // The sprite's left part is clipped to the left half and a flag-2 copy to the right half.
        // Any space between the two caps is filled with its region starting at x 11, in steps of
        // capWidth-11.
        int half = width / 2 + 1;
        saveClip(graphics);
        drawSideBar(graphics, x, y, half, 26);
        iconSprites[index].paint(graphics, x, y, 0);
        drawSideBar(graphics, x + half, y, half, 26);
        iconSprites[index].paint(graphics, half + (x + half) - iconSprites[index].getWidth(), y, 2);
        int capWidth = iconSprites[index].getWidth();
        int middle = width - capWidth * 2;
        if (middle > 0) {
            int spriteHeight = iconSprites[index].getHeight();
            drawSideBar(graphics, x + capWidth, y, middle + 5, 26);
            int step = capWidth - 11;
            for (int offset = 0; offset < middle; offset += step) {
                iconSprites[index].paintRegion(graphics, 11, step, spriteHeight, x + capWidth + offset, y);
            }
        }
        resetClip(graphics);
    }

    public static String formatTime(int seconds) {
        // Formats as zero-padded HH:MM:SS, with the hours not wrapped: 100000 seconds gives
        // "27:46:40".
        StringBuffer buffer = new StringBuffer();
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 3600 % 60;
        if (hours < 10) {
            buffer.append(0);
        }
        buffer.append(hours);
        buffer.append(":");
        if (minutes < 10) {
            buffer.append(0);
        }
        buffer.append(minutes);
        buffer.append(":");
        if (secs < 10) {
            buffer.append(0);
        }
        return buffer.append(secs).toString();
    }

    public static void resetJoystick() {
        // Already idle means nothing changes. Otherwise it recentres the knob and sets state -1.
        if (joystickState[6] != -1) {
            joystickState[4] = joystickState[0] - joystickState[3];
            joystickState[5] = joystickState[1] - joystickState[3];
            joystickState[6] = -1;
        }
    }

    public static void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(16759050);
        graphics.fillRect(x, y, width, height);
    }

    public static void drawSplitPanel(Graphics graphics, int x, int y, int width, int height, boolean alternate) {
        saveClip(graphics);
        // Each half is clipped separately. The right copy is drawn with flag 2 and placed so its
        // right edge meets x+width.
        int half = width >> 1;
        graphics.setClip(x, y, half, height);
        iconSprites[alternate ? 16 : 3].paint(graphics, x, y, 0);
        int right = x + half;
        graphics.setClip(right, y, width - half, height);
        iconSprites[alternate ? 16 : 3].paint(graphics, right - (half + (iconSprites[alternate ? 16 : 3].width - width)), y, 2);
        resetClip(graphics);
    }

    /**
     * The whole raw resource, with no length prefix (the image index tables); a missing resource
     * gives null.
     */
    public static byte[] loadBytes(String name) {
        try {
            // A missing resource gives a null stream, so the read below throws and the catch
            // returns null.
            InputStream is = openRawResource2(name);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads 1024-byte chunks until read reports nothing more.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readResource(String name) {
        byte[] data = null;
        try {
            // Raw resources read this way must start with a 2-byte big-endian length; the bytes
            // after the payload are not read.
            data = readPacket(openRawResource2(name), 2, null);
        } catch (Exception e) {
        }
        return data;
    }

    public static void initIcons() {
        if (iconSprites == null) {
            iconSprites = new Sprite[33];
            iconSprites[23] = new Sprite(69999);
            iconSprites[24] = new Sprite(70023);
            iconSprites[25] = new Sprite(70026);
            iconSprites[26] = new Sprite(70027);
            iconSprites[27] = new Sprite(70025);
            iconSprites[28] = new Sprite(70028);
            iconSprites[29] = new Sprite(70029);
            iconSprites[30] = new Sprite(70032);
            iconSprites[31] = new Sprite(70030);
            iconSprites[32] = new Sprite(70031);
            // Indices 0-9 get ids 70000+index, but slot 7 stays null. Indices 10-13 go to slots
            // 15-18 with ids 70010-70013, because slots 10-14 are filled below.
            for (int index = 0; index < 14; index++) {
                if (index < 10) {
                    if (index != 7) {
                        iconSprites[index] = new Sprite(70000 + index);
                    }
                } else {
                    iconSprites[index + 5] = new Sprite(70000 + index);
                }
            }
            iconSprites[10] = new Sprite(5050000);
            iconSprites[11] = new Sprite(5060000);
            iconSprites[12] = new Sprite(5040000);
            iconSprites[13] = new Sprite(5080000);
            iconSprites[14] = new Sprite(5070000);
            iconSprites[19] = new Sprite(70606, 0);
            iconSprites[20] = new Sprite(79090, 0);
            iconSprites[21] = new Sprite(70016);
            iconSprites[22] = new Sprite(70019);
        }
    }

    public static void drawBadgeBox(Graphics graphics, int x, int y, int width, int height) {
        // The inner fill uses the 10453850 strip, one pixel inside the box. Lines on the right and
        // bottom edges and corner pieces from iconSprites[19] frames 0-3 follow.
        drawTintedBox(graphics, x + 1, y + 1, width - 2, height - 2, width - 2, 10453850);
        graphics.setColor(16777215);
        graphics.drawLine(x + width - 1, y + 5, x + width - 1, y + height - 5);
        graphics.drawLine(x + 5, y + height - 1, x + width - 5, y + height - 1);
        iconSprites[19].paintFrame(graphics, x, y, 0, 0);
        iconSprites[19].paintFrame(graphics, x + width - 5, y, 0, 1);
        iconSprites[19].paintFrame(graphics, x, y + height - 5, 0, 2);
        iconSprites[19].paintFrame(graphics, x + width - 5, y + height - 5, 0, 3);
        drawSideBar(graphics, x, y, width - 5, height - 5);
        int column = 0;
        // Edge tiles of iconSprites[20] repeat every 90 pixels along the top (frame 0) and left
        // (frame 1) edges, with at least one of each.
        while (true) {
            iconSprites[20].paintFrame(graphics, column * 90 + x + 5, y, 0, 0);
            if (column * 90 + 95 >= width) {
                break;
            }
            column++;
        }
        int row = 0;
        while (true) {
            iconSprites[20].paintFrame(graphics, x - 1, row * 90 + y + 5, 7, 1);
            if (row * 90 + 95 >= height) {
                break;
            }
            row++;
        }
        // This method saves no clip itself. It restores the one saved by the drawTintedBox call
        // above.
        resetClip(graphics);
    }

    public static boolean isPrimaryIcon(int code) {
        // True only for the codes in typeCodes slots 2 to 5.
        return code == GameStrings.typeCodes[2] || code == GameStrings.typeCodes[3] || code == GameStrings.typeCodes[4]
                || code == GameStrings.typeCodes[5];
    }

    public static boolean isValidNumber(String numText) {
        try {
            // Empty text fails. Text of up to 18 characters must parse as a long; a leading '-' is
            // accepted, as Long.parseLong allows.
            if (numText.length() == 0) {
                return false;
            }
            if (numText.length() > 18) {
                // Longer text is checked in two pieces, each of which must parse.
                Long.parseLong(numText.substring(0, 17));
                Long.parseLong(numText.substring(18, numText.length()));
                return true;
            } else {
                Long.parseLong(numText);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static int powerOfTwo(int n) {
        // Java uses only the low five bits of the shift, so n = 31 gives Integer.MIN_VALUE and n =
        // 32 gives 1.
        return 1 << n;
    }

    public static String readZipEntry(String key) {
        try {
            String content = "";
            // Opens key plus ".zip" and joins every string the reader returns. An empty archive,
            // empty content or any failure gives null.
            ZipReader zip = new ZipReader(key + ".zip");
            if (zip.isEmpty())
                return null;
            while (zip.hasNext()) {
                content += zip.readString();
            }
            if (!content.equals(""))
                return content;
        } catch (Exception e) {
        }
        return null;
    }
}
