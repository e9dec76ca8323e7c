package work.widget;

import compat.midp.lcdui.Graphics;
import work.tables.Sprite;
import work.tables.TextFlow;

/**
 * A widget that displays a number using sprite-based digit rendering.
 * <p>
 * NumericLabel composites individual digit glyphs from frames of a
 * sprite sheet selected by fontIndex.
 * </p>
 * <p>
 * The characters '+', '-', '/', '%' and ':' are also frames of the
 * sprite sheet; commas are drawn as plain text.
 * </p>
 */
public final class NumericLabel extends Widget {

    /** The currently displayed text. */
    private String text;
    private int value;

    /** Cached total pixel width of the rendered numeric string. */
    private int textWidth;

    /** Cached height of a single digit glyph. */
    private int lineHeight;

    /** Cached pixel width of a single digit glyph. */
    private int glyphWidth;

    /** Cached sprite height; the widget is grown to at least this height when drawing. */
    private int glyphOffset;

    /**
     * Shared array of digit sprite sheets, one per font variant.
     * Indexed by fontIndex.
     */
    public static Sprite[] digitSprites = null;

    /** Index into digitSprites selecting which font variant to use. */
    private int fontIndex;

    /**
     * Creates a NumericLabel displaying a formatted numeric string.
     * <p>
     * The string is parsed character by character: digits map directly
     * to sprite frames, commas advance 3px, and special symbols map
     * to dedicated sprite frames.
     * </p>
     *
     * @param x         horizontal position
     * @param y         vertical position
     * @param fontIndex sprite sheet font variant
     * @param flags     style flags
     * @param text      the numeric string to display
     */
    public NumericLabel(int x, int y, int fontIndex, int flags, String text) {
        super(x, y, flags);
        this.fontIndex = fontIndex;
        // The sprite sheets must be loaded before setTextValue, because updateText measures glyphs
        // from digitSprites.
        loadSprites();
        // A null text is ignored and leaves text null; paint then draws nothing.
        setTextValue(text);
        // Runs after the text is set. That is fine because updateText reads the glyph width from
        // the sprite, not from the cached glyphWidth.
        updateMetrics();
    }

    /**
     * Creates a NumericLabel displaying a single integer value.
     *
     * @param x         horizontal position
     * @param y         vertical position
     * @param fontIndex sprite sheet font variant
     * @param flags     style flags
     * @param value     the integer value to display
     */
    public NumericLabel(int x, int y, int fontIndex, int flags, int value) {
        super(x, y, flags);
        this.fontIndex = fontIndex;
        loadSprites();
        // The value field starts at 0, so setValue(0) must still run here to build the text. This
        // is why setValue always accepts 0.
        setValue(value);
        updateMetrics();
    }

    /**
     * Recalculates the total pixel width of the rendered numeric string.
     * <p>
     * Iterates through each character, adding the digit sprite frame width
     * for non-comma characters, or 3px for commas. Updates the widget width
     * if the text is wider than the current widget width.
     * </p>
     *
     * @param s the numeric string to measure
     */
    private void updateText(String s) {
        // Commas add 3px and every other character adds one glyph width. Example: with 8px glyphs,
        // "1,234" measures 4*8 + 3 = 35px.
        this.text = s;
        String displayText = this.text;
        int length = displayText.length();
        int totalWidth = 0;
        for (int i = 0; i < length; i++) {
            char ch = displayText.charAt(i);
            if (ch == ',') {
                totalWidth += 3;
            } else {
                totalWidth += spriteWidth((byte) fontIndex);
            }
        }
        this.textWidth = totalWidth;
        // The widget only ever grows here; shorter text keeps the wider width.
        if (width < textWidth) {
            width = textWidth;
        }
    }

    /**
     * Returns the pixel width of a string drawn in the specified font,
     * counting one glyph width per character.
     *
     * @param str       the string to measure
     * @param fontIndex the sprite font index
     * @return string width in pixels
     */
    public static int measureWidth(String str, int fontIndex) {
        // Unlike updateText, commas count as a full glyph here.
        return str.length() * spriteWidth((byte) fontIndex);
    }

    /**
     * Returns the pixel height of the digit sprite sheet for a given font.
     */
    public static int spriteHeight(byte fontIndex) {
        return digitSprites[fontIndex].getHeight();
    }

    /**
     * Loads the 5 digit sprite sheets used by the numeric font system.
     * Sprite IDs 4600000-4680000 contain font frames for different font variants.
     */
    private static void loadSprites() {
        // The sheets are shared by all instances and loaded once; fontIndex must be 0 to 4.
        if (digitSprites == null) {
            digitSprites = new Sprite[5];
            digitSprites[0] = new Sprite(4601824, 0);
            digitSprites[1] = new Sprite(4630708, 0);
            digitSprites[3] = new Sprite(4670912, 0);
            digitSprites[2] = new Sprite(4620912, 0);
            digitSprites[4] = new Sprite(4671824, 0);
        }
    }

    /**
     * Draws a single glyph at the specified position.
     * <p>
     * The {@code drawIndex} is treated as a frame index into the digit sprite
     * sheet, where frames 0-9 are the digits 0-9, and frames 10, 11, 12, 13
     * and 16 are the symbols '+', '-', '/', '%' and ':'.
     * </p>
     *
     * @param g         the graphics context
     * @param x         horizontal draw position
     * @param y         vertical baseline
     * @param drawIndex the glyph frame index to draw
     * @return the x position after the glyph (for advancing the cursor)
     */
    private int drawGlyph(Graphics g, int x, int y, int drawIndex) {
        // Height grows to the sprite height on first draw, so later layout and centring see the
        // glyph's full height.
        if (height < glyphOffset) {
            height = glyphOffset;
        }
        digitSprites[fontIndex].paintFrame(g, x, y, 0, drawIndex);
        return glyphWidth + x;
    }

    /**
     * Caches metric values derived from the currently loaded font sprite
     * sheet.
     */
    private void updateMetrics() {
        // lineHeight and glyphOffset both hold the sprite sheet height.
        lineHeight = digitSprites[fontIndex].getHeight();
        glyphWidth = spriteWidth((byte) fontIndex);
        glyphOffset = spriteHeight((byte) fontIndex);
    }

    /**
     * Returns the pixel width of a single digit glyph in the specified font.
     *
     * @param fontIdx the sprite font index
     * @return glyph width in pixels
     */
    private static int spriteWidth(byte fontIdx) {
        return digitSprites[fontIdx].computeFrameWidth();
    }

    /**
     * Sets the displayed value to an integer. Only updates if the value
     * has changed or is 0.
     *
     * @param value the integer value to display
     */
    public final void setValue(int value) {
        // Zero always rebuilds the text. After setTextValue with a non-numeric string, value is 0
        // but text differs, and setValue(0) must still replace it.
        if (value == 0 || this.value != value) {
            this.value = value;
            updateText(Integer.toString(value));
        }
    }

    /**
     * Sets both the value and font variant in a single call.
     * Only updates if either the value or font index has changed.
     * If the font variant changes, recalculates all sprite metrics.
     *
     * @param value     the new numeric value
     * @param fontIndex the new font variant index
     */
    public final void setValueAndFontIndex(int value, int fontIndex) {
        // A call with the same value and font does nothing, even if the text was set from a
        // string.
        if (fontIndex != this.fontIndex || value != this.value) {
            if (fontIndex != this.fontIndex) {
                this.fontIndex = fontIndex;
                // Metrics must be refreshed before updateText so the cached glyph width matches
                // the new sheet.
                updateMetrics();
            }
            if (value != this.value) {
                this.value = value;
            }
            updateText(Integer.toString(this.value));
        }
    }

    /**
     * Sets the text value directly from a pre-formatted string.
     * Also extracts the integer value if the string contains a valid number.
     *
     * @param s the pre-formatted numeric string to display
     */
    public final void setTextValue(String s) {
        if (s != null) {
            if (TextFlow.isInt(s)) {
                // A string that is not an int keeps its text for display but stores value 0.
                this.value = Integer.parseInt(s);
            } else {
                this.value = 0;
            }
            updateText(s);
        }
    }

    /**
     * Returns the raw display text (the formatted string).
     *
     * @return the display text
     */
    @Override
    public final String getText() {
        return text;
    }

    /**
     * Returns the currently displayed integer value.
     *
     * @return the value as an integer
     */
    public final int getValue() {
        return value;
    }

    /**
     * Sets the style flags. Passes through to the base implementation.
     */
    @Override
    public final void setStyle(int style, boolean overwrite) {
        super.setStyle(style, overwrite);
    }

    /**
     * Renders the numeric string character by character:
     * <ul>
     *   <li>Digits '0'-'9' and the symbols '+', '-', '/', '%', ':' are drawn as sprite frames</li>
     *   <li>Commas are drawn as text in the widget colour</li>
     * </ul>
     */
    @Override
    public final void paint(Graphics g) {
        int scrollY = 0;
        // When flag 0x10 is clear, the scroll offset is only used to decide visibility; drawing
        // still uses this.y.
        if ((styleFlags & 0x10) == 0) {
            scrollY = lookupTableValue(itemId);
        }
        int adjustedY = this.y - scrollY;
        if (!Widget.isOffscreen(adjustedY, height)) {
            int drawX = this.x;
            // Shift binds looser than minus, so this is (height - lineHeight) / 2. Example: height
            // 20 and glyph height 12 put the glyph 4px below y.
            int drawY = (height - this.lineHeight >> 1) + this.y;
            if ((styleFlags & 8) != 0) {
                // Flag 8 right-aligns and flag 4 centres inside width. Example: width 60 and
                // textWidth 35 centre at x + 12.
                drawX = this.x + this.width - textWidth;
            } else if ((styleFlags & 4) != 0) {
                drawX = this.x + (this.width - textWidth >> 1);
            }
            String s = this.text;
            if (s != null) {
                int length = s.length();
                for (int i = 0; i < length; i++) {
                    char ch = s.charAt(i);
                    // Character codes are '+', '-', '/', '%', ':' and ','; digits '0' to '9' use
                    // frames 0 to 9. Any other character is skipped without advancing.
                    if (ch == 43) {
                        drawX = drawGlyph(g, drawX, drawY, 10);
                    } else if (ch == 45) {
                        drawX = drawGlyph(g, drawX, drawY, 11);
                    } else if (ch == 47) {
                        drawX = drawGlyph(g, drawX, drawY, 12);
                    } else if (ch == 37) {
                        drawX = drawGlyph(g, drawX, drawY, 13);
                    } else if (ch == 58) {
                        drawX = drawGlyph(g, drawX, drawY, 16);
                    } else if (ch == 44) {
                        g.setColor(colour);
                        // The comma is drawn 3px above the glyph row and advances the same 3px
                        // that updateText counted.
                        g.drawString(",", drawX, drawY - 3);
                        drawX += 3;
                    } else if (ch >= 48 && ch <= 57) {
                        drawX = drawGlyph(g, drawX, drawY, ch - 48);
                    }
                }
            }
        }
    }
}
