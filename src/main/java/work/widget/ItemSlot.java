package work.widget;

import app.item.Sprite;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.SessionState;
import work.mainmy.GameView;
import work.mainmy.ServerConnection;
import work.tables.GameStrings;
import work.tables.TextFlow;

/**
 * ItemSlot widget -- a slot that renders icons, overlays, names,
 * count bars and model sprites.
 * <p>
 * It supports multiple visual modes: static overlay sprite, model-based
 * rendering, count progress bars, and rich text labels.
 * </p>
 */
public final class ItemSlot extends Widget {

    /** The model sprite loaded for this slot (null if none). */
    private Sprite icon;

    /** Additional model sprites for this slot. */
    public Sprite[] extraIcons;

    /** Vertical offset for the overlay sprite (0 = auto-centered). */
    private short iconOffsetY = 0;

    /** Draw mode passed when painting the overlay sprite. */
    private byte iconAlpha = 0;

    /** The text label. */
    private String name;

    /** The TextFlow renderer for the name label (for rich text labels). */
    private TextFlow labelRenderer;

    /** The overlay sprite drawn beside the text label. */
    private work.tables.Sprite overlay;

    /** When true, the model is centred vertically and only advances from frame 2 on. */
    private boolean pulsing;

    public String tooltip = "";

    /** Count stored as value * 10 plus a colour index in the last digit (-1 = none). */
    public int count = -1;

    /** Size of the side bar drawn below the slot (0 = none). */
    public int progress = 0;

    /** When true, the count is displayed with the sprite progress bar. */
    public boolean showProgress = false;

    /** Values the screens keep on a slot; the slot itself does not read them. */
    public int level;
    public int valueCount;
    public int overlayQueue;
    public int iconSize;
    public int itemCode;
    public int extraLabel;
    public String data;
    public String codeText;

    /**
     * Constructs an ItemSlot with auto-calculated width.
     * <p>
     * Flags are OR'd with 4 (centred). Width is computed from
     * the name string width when it is 0. Widget kind is set to 2.
     * </p>
     *
     * @param name   the name text to display
     * @param colour the text colour
     * @param flags  style flags
     */
    public ItemSlot(String name, int colour, int flags) {
        super(0, 0, flags | 4);
        init();
        this.name = name;
        this.colour = colour;
        if (this.width == 0) {
            this.width = font.stringWidth(name);
        }
        kind = 2;
    }

    /**
     * Constructs an ItemSlot with explicit position.
     * Flag 4 (centred) is added to the style flags.
     *
     * @param name  the name text to display
     * @param x     horizontal position
     * @param y     vertical position
     * @param flags not used
     */
    public ItemSlot(String name, int x, int y, byte flags) {
        super(x, y, 0);
        init();
        // The flags argument is ignored; only centring (4) is added to the base flags. Unlike the
        // other constructor, colour is not set here.
        styleFlags = styleFlags | 0 | 4;
        this.name = name;
        if (this.width == 0) {
            this.width = font.stringWidth(name);
        }
        kind = 2;
    }

    /**
     * Sets the draw mode used when painting the overlay icon.
     *
     * @param alpha the draw mode value
     */
    public final void setIconAlpha(int alpha) {
        iconAlpha = (byte) alpha;
    }

    /**
     * Handles touch/keyboard input for this item slot.
     * A pointer inside a usable slot sends event 0 to the screen;
     * key indexes 6 and 1 send event 4.
     */
    @Override
    public final void onInput(int pointerType, int keyIndex, int pointerX, int pointerY) {
        // A pointer hit is checked first; on a hit the key is not examined.
        if (isUsable(pointerX, pointerY)) {
            if (screen != null) {
                screen.configure(0, this);
            }
        } else if (keyIndex == GameStrings.keyBytes[6]
                || keyIndex == GameStrings.keyBytes[1]) {
            if (screen != null) {
                screen.configure(4, this);
            }
        }
    }

    /**
     * Sets the model sprite for this slot.
     * Clears any existing extra sprites.
     */
    public final void setModel(Sprite model) {
        this.icon = model;
        this.extraIcons = null;
    }

    /**
     * Main render method for this item slot.
     * <p>
     * Rendering depends on the style flags:
     * <ul>
     *   <li>count >= 0: a sprite progress bar, a toggle bar or a button bar</li>
     *   <li>flag 512: draws a badge box</li>
     *   <li>flag 16384: draws icon sprite 18</li>
     *   <li>flag 2048: draws an item row and nothing else</li>
     *   <li>flag 64: delegates to drawProgressBar with type 15</li>
     *   <li>flag 32768: delegates with type 9</li>
     *   <li>flag 32: fills the area with a solid colour</li>
     *   <li>flag 4096: draws a red outline border when focused</li>
     *   <li>flag 1: draws a background depending on focus</li>
     * </ul>
     * After the background, the name label, the overlay icon and finally
     * any model sprite are drawn.
     * </p>
     */
    @Override
    public final void paint(Graphics g) {
        int scrollY = 0;
        if ((styleFlags & 0x10) == 0) {
            scrollY = lookupTableValue(itemId);
        }
        int adjustedY = y - scrollY;
        // A zero-height slot is culled as if it had the default line height.
        if (!Widget.isOffscreen(adjustedY, height == 0
                ? GameStrings.defaultWidth : height)) {
            // Count display
            if (count >= 0) {
                if (showProgress) {
                    // Draw progress bar background
                    work.tables.Sprite bgSprite = new work.tables.Sprite(6080000);
                    bgSprite.paint(g,
                            this.x + (width - bgSprite.width) / 2,
                            (height - bgSprite.getHeight()) / 2 + adjustedY, 0);
                    // Draw filled portion
                    work.tables.Sprite fillSprite = new work.tables.Sprite(6100000);
                    // count / 10 is the percent, and multiplying before dividing by 100 keeps
                    // precision. Example: count 505 and width 120 give a 60px fill.
                    int fillWidth = count / 10 * width / 100;
                    // The clip limits the fill sprite to its first fillWidth pixels. It must be
                    // restored before the indicator is drawn.
                    UiHelper.saveClip(g);
                    UiHelper.drawSideBar(g, x, adjustedY, fillWidth, height);
                    g.setClip(this.x, adjustedY, fillWidth, height);
                    fillSprite.paint(g,
                            this.x + (width - fillSprite.width) / 2,
                            (height - fillSprite.getHeight()) / 2 + adjustedY, 0);
                    UiHelper.resetClip(g);
                    // Draw cursor/indicator
                    work.tables.Sprite indicator = new work.tables.Sprite(6090000);
                    indicator.paint(g, this.x + fillWidth - 6,
                            (height - indicator.getHeight()) / 2 + adjustedY, 0);
                    // The sprite progress bar returns early, so the label, overlay and model are
                    // never drawn in this mode.
                    return;
                } else if (height > 10) {
                    // Draw bar from the count
                    int barY = adjustedY + (height - 10) / 2;
                    // A missing upAction is replaced by 13 and stored, so later paints reuse it.
                    if (upAction == -1) {
                        upAction = 13;
                    }
                    // The inner bar is inset 4px on each side. Example: width 108 at 50 percent
                    // gives 50px.
                    UiHelper.drawButton(g, this.x + 4, barY,
                            count / 10 * (width - 8) / 100, upAction, isFocused());
                    UiHelper.drawButton(g, x, barY - 3,
                            width, 12, isFocused());
                } else {
                    // The last digit of count picks the palette colour for the filled part.
                    GameView.drawButton(g, x, adjustedY, width, height,
                            count / 10, 100,
                            GameStrings.colorPalette[count % 10],
                            GameStrings.colorPalette[1]);
                }
            } else if ((styleFlags & 0x200) != 0) {
                // Draw badge box
                UiHelper.drawBadgeBox(g, x, adjustedY, width, height);
            } else if ((styleFlags & 16384) != 0) {
                // Draw icon sprite 18 centred
                UiHelper.iconSprites[18].paint(g,
                        this.x + (width - UiHelper.iconSprites[18].width >> 1),
                        (height - UiHelper.iconSprites[18].getHeight() >> 1) + adjustedY,
                        0);
            }

            // Style flag dispatch
            if ((styleFlags & 2048) != 0) {
                // Item-row mode draws only the row; the overlay, model and side bar below are
                // skipped.
                UiHelper.drawItemRow(g, overlay, name,
                        labelRenderer, x, adjustedY, height, colour);
            } else {
                if ((styleFlags & 64) != 0) {
                    UiHelper.drawProgressBar(g, x, adjustedY,
                            width, height, 15);
                } else if ((styleFlags & 32768) != 0) {
                    UiHelper.drawProgressBar(g, x, adjustedY,
                            width, height, 9);
                } else if ((styleFlags & 32) != 0) {
                    g.setColor(594215);
                    g.fillRect(x, adjustedY, width, height);
                } else if ((styleFlags & 1024) == 0) {
                    if ((styleFlags & 4096) != 0) {
                        if (isFocused()) {
                            g.setColor(0xFF0000);
                            // Two nested rectangles give a 2px focus border just outside the slot.
                            g.drawRect(this.x - 1, adjustedY - 1, width + 1, height + 1);
                            g.drawRect(this.x - 2, adjustedY - 2, width + 3, height + 3);
                        }
                    } else if ((styleFlags & 1) != 0 && icon == null) {
                        if (overlay == null) {
                            UiHelper.drawProgressBar(g, x, adjustedY,
                                    width, height, isFocused() ? 21 : 8);
                        } else if (overlay.spriteId == 70012) {
                            // For this overlay, focus swaps in icon sprite 22. Either way paint
                            // returns, so no label or model is drawn.
                            if (isFocused()) {
                                UiHelper.iconSprites[22].paint(g,
                                        this.x + (width - UiHelper.iconSprites[22].getWidth()) / 2,
                                        (height - UiHelper.iconSprites[22].getHeight()) / 2 + adjustedY,
                                        iconAlpha);
                                return;
                            }
                            overlay.paint(g,
                                    this.x + (width - overlay.getWidth()) / 2,
                                    (height - overlay.getHeight()) / 2 + adjustedY,
                                    iconAlpha);
                            return;
                        }
                    }
                }

                // Despite the name, this holds the overlay's full width, or 0 without an overlay.
                // The text is shifted right by it.
                int overlayHalfWidth = overlay != null ? overlay.getWidth() : 0;
                int textX = x;

                // Calculate text label position
                if (name != null && !name.equals("") || labelRenderer != null) {
                    int textWidth = labelRenderer != null
                            ? labelRenderer.getWidth() : font.stringWidth(name);
                    int logicalX = 0;
                    if ((styleFlags & 8) != 0) {
                        logicalX = width - textWidth;
                    } else if ((styleFlags & 4) != 0) {
                        logicalX = (width - textWidth) >> 1;
                    }
                    logicalX += x + overlayHalfWidth;
                    if ((styleFlags & 256) != 0) {
                        // Flag 256 puts the text before the overlay. Net shift: an overlay of 16px
                        // moves the text 16 - 24 = -8px, clamped at x. The overlay then starts 2px
                        // after the text.
                        logicalX -= overlayHalfWidth * 3 / 2;
                        if (logicalX < x) {
                            logicalX = x;
                        }
                        textX = logicalX + textWidth + 2;
                    }
                    if (labelRenderer != null) {
                        int textY = adjustedY
                                + (height - GameStrings.defaultWidth
                                + UiHelper.fontSize >> 1);
                        labelRenderer.paint(g, logicalX, textY, false, 2, textY);
                    } else {
                        UiHelper.drawShadowedText(g, name, logicalX,
                                adjustedY + (height - GameStrings.defaultWidth
                                + UiHelper.fontSize >> 1),
                                colour, 0);
                    }
                } else if (overlay != null) {
                    // With no text, the overlay is centred in the slot.
                    textX = x + ((width - overlayHalfWidth) >> 1);
                }

                // Draw overlay icon
                if (overlay != null) {
                    // The offset is computed once and cached; setOverlay resets it to 0 to force a
                    // new computation.
                    if (iconOffsetY == 0) {
                        iconOffsetY = (short) (height - overlay.getHeight() >> 1);
                    }
                    overlay.paint(g, textX, adjustedY + iconOffsetY, iconAlpha);
                }

                // Flag 128: draw rounded corners and drop a model that has stopped playing
                boolean typeMaskApplied = false;
                if ((styleFlags & 128) != 0) {
                    if (leftAction != -1) {
                        int pad = (width - 49) >> 1;
                        UiHelper.drawCornerShade(g,
                                x + pad, y + pad, this.x,
                                pad + y + height - leftAction,
                                width, leftAction);
                    }
                    // With flag 128, a model that stopped playing is dropped for good and skipped
                    // this frame.
                    if (icon != null && !icon.isPlaying()) {
                        icon = null;
                        typeMaskApplied = true;
                    } else {
                        typeMaskApplied = false;
                    }
                }

                // Draw model sprite
                if (!typeMaskApplied && icon != null) {
                    int modelX = this.x + (width / 2);
                    // The model is anchored 18px above the bottom, or centred vertically when
                    // pulsing. Subtracting scrollY matches adjustedY.
                    int modelY = y + height - 18;
                    if (pulsing) {
                        modelY = y + height
                                - ((height - icon.getMaxXOffset()) >> 1);
                    }
                    MapActor.drawSpriteSet(icon, extraIcons, g,
                            modelX, modelY - scrollY);
                    // While pulsing, frames 0 and 1 never advance here.
                    if (!pulsing
                            || (pulsing && icon.frame >= 2)) {
                        icon.tick();
                        if (extraIcons != null) {
                            for (int i = 0;
                                    i < extraIcons.length; i++) {
                                if (extraIcons[i] != null) {
                                    extraIcons[i].tick();
                                }
                            }
                        }
                    }
                }

                // Draw side bar below the slot
                if (progress > 0) {
                    UiHelper.drawSplitPanel(g, x,
                            adjustedY + height, width, progress,
                            itemId > 3027
                                    && itemId < 3036);
                }
            }
        }
    }

    /**
     * Sets the primary text label of this ItemSlot.
     * Recalculates the widget width if the new name is wider.
     *
     * @param name the new text string
     */
    public final void setName(String name) {
        this.name = name;
        // The width only grows to fit the name.
        if (this.width < font.stringWidth(name)) {
            this.width = font.stringWidth(name);
        }
    }

    /**
     * Sets the name text with a formatted label and overlay sprite.
     * Only works when flag 2048 is set.
     * Parses the format string into a TextFlow for rich text rendering.
     *
     * @param name       the simple text string
     * @param formatStr  the formatted string for TextFlow parsing
     * @param sprite     the overlay icon sprite
     */
    public final void setNameAndIcon(String name, String formatStr, work.tables.Sprite sprite) {
        // Without flag 2048 this call changes nothing.
        if ((styleFlags & 2048) != 0) {
            this.name = name;
            int maxWidth = GameStrings.settings.stringWidth(formatStr);
            labelRenderer = TextFlow.parse(formatStr, maxWidth, false);
            labelRenderer.computeWidth();
            overlay = sprite;
        }
    }

    /**
     * Loads properties from an ItemTags object and sets the icon draw mode
     * and the cooldown sprite.
     *
     * @param item the ItemTags to load from
     */
    public final void setItem(ItemTags item) {
        if (item != null) {
            setOverlay(ItemTags.cardFromIndex(item.durability));
            setCooldown(item.index);
        }
    }

    /**
     * Sets the overlay icon sprite.
     * Resets the icon Y offset so it is auto-computed on next paint.
     * Setting to null or spriteId 5610000 clears the model sprite.
     *
     * @param sprite the overlay icon
     */
    public final void setOverlay(work.tables.Sprite sprite) {
        this.overlay = sprite;
        iconOffsetY = 0;
        // The slot grows to the sprite only when the sprite is wider, and then it takes the
        // sprite's height as well.
        if (sprite != null && width < sprite.width) {
            width = sprite.width;
            height = sprite.getHeight();
        }
        if (sprite == null || sprite.getSpriteId() == 5610000) {
            icon = null;
            extraIcons = null;
        }
    }

    /**
     * Checks whether a touch at the given position is within this
     * slot's bounds and the slot is in a usable (enabled) state.
     */
    public final boolean isUsable(int x, int y) {
        int top = this.y - ((styleFlags & 16) == 0 ? lookupTableValue(this.itemId) : 0);
        return UiHelper.isInsideRect(x, y, this.x, this.x + width, top, top + height) && (styleFlags & 1) != 0;
    }

    /**
     * Loads a model sprite for this slot based on the resource ID.
     * IDs in groups 1 and 2 with mode 1 take the session's sprites;
     * all others create a sprite from the resource ID.
     *
     * @param resId  the resource ID
     * @param mode   the loading mode
     * @return the loaded Sprite, or null
     */
    public final Sprite loadModel(int resId, int mode) {
        this.icon = null;
        this.extraIcons = null;
        // Group 1 or 2 covers IDs 100000 to 299999. With mode other than 1 it falls through to
        // default. With mode 1 and no session text, icon stays null.
        switch (resId / 100000) {
            case 1:
            case 2:
                if (mode == 1) {
                    if (SessionState.activePlayer != null) {
                        this.icon = SessionState.activePlayer.sprite;
                        this.extraIcons = SessionState.activePlayer.spriteSet;
                    }
                    break;
                }
            default:
                this.icon = MapActor.createSprite(resId, null, this);
                if (this.icon != null) {
                    this.icon.setFrame(ServerConnection
                            .readConfigValue(0, 0, this.icon, null), 0);
                }
                break;
        }
        return this.icon;
    }

    /**
     * Returns whether flag 8192 is set.
     */
    @Override
    public final boolean isScrollable() {
        return hasFlag(8192);
    }

    /**
     * Returns the text label string.
     */
    @Override
    public final String getText() {
        return this.name;
    }

    /**
     * Parses a pre-formatted string into a TextFlow label renderer.
     * Widens the widget if the label is wider.
     *
     * @param s the formatted label string
     */
    public final void setLabelText(String s) {
        int maxWidth = GameStrings.settings.stringWidth(s);
        this.labelRenderer = TextFlow.parse(s, maxWidth, false);
        this.labelRenderer.computeWidth();
        if (this.width < labelRenderer.getWidth()) {
            width = this.labelRenderer.getWidth();
        }
    }

    /**
     * Returns the current overlay sprite.
     */
    public final work.tables.Sprite getOverlay() {
        return this.overlay;
    }

    /**
     * Adjusts the count by a delta amount.
     * <p>
     * The count is stored as a multiple of 10; the last digit (count % 10)
     * is preserved across adjustments. If the value reaches 100 or more,
     * the count becomes the last digit plus 1000. Below 10, it resets to the
     * last digit.
     * </p>
     *
     * @param delta the change amount
     * @return true if the count was reset or capped
     */
    public final void setCount(int count) {
        this.count = count;
    }

    public final boolean adjustCount(int delta) {
        // The last digit holds the colour and survives the change. Example: 905 (90, colour 5)
        // plus 12 gives 1025, which caps to 1005.
        int fractional = this.count % 10;
        this.count += delta * 10;
        boolean safe;
        if (this.count / 10 >= 100) {
            this.count = fractional + 1000;
            safe = true;
        } else if (this.count < 10) {
            this.count = fractional;
            safe = true;
        } else {
            safe = false;
        }
        return safe;
    }

    /**
     * Sets the model to sprite 2030000 based on the item index.
     * <p>
     * The ten-thousands digit of the unsigned index (at least 5) selects
     * frame digit - 5.
     * </p>
     *
     * @param index the item index
     */
    public final void setCooldown(int index) {
        // This takes the ten-thousands digit of the unsigned index. Example: 73456 gives 7, which
        // is frame 2. Digits below 5 all give frame 0.
        int cdLevel = (int) (ItemTags.toUnsigned(index) % 100000L / 10000L);
        int frame = cdLevel;
        if (cdLevel < 5) {
            frame = 5;
        }
        this.icon = Sprite.create(2030000, 0);
        this.icon.setFrame(frame - 5, 0);
        this.icon.setFlag(1, true);
        this.pulsing = true;
        this.extraIcons = null;
    }

    /**
     * Resets the model sprite to a default sprite (resource 2050000)
     * and clears the pulsing state.
     */
    public final void resetModel() {
        this.icon = Sprite.create(2050000, 0);
        this.icon.setFrame(0, 0);
        this.icon.setFlag(1, true);
        this.pulsing = false;
    }

    /**
     * Returns the current model sprite (may be null).
     */
    public final Sprite getModel() {
        return this.icon;
    }
}
