/*
 * Updates and draws a map unit. tick advances its action or path and then moves the carried
 * creature after it, while draw stacks the body, name, title or stance text, gauge and status
 * icons at heights derived from spriteHeight and the mirrored flag. While status flag 0x40 is set,
 * advanceQueue seeds a four-entry route history and shadow copies, and paintSprites records the
 * position each frame and draws the shadow at the oldest entry, before or after the body by screen
 * depth. Attributes are read through numbered option slots, and several setters pass speed, area,
 * direction and colour on to the carried creature.
 */
package work.actor;

import app.item.Sprite;
import app.model.Item;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.tables.GameStrings;
import work.mainmy.Dialogs;
import work.mainmy.MainScene;
import work.mainmy.ServerConnection;
import work.widget.ItemSlot;

/**
 * Map unit with a trailing route shadow, a carried creature and an overhead
 * name and status display.
 */
public class Unit extends MapActor {
    /**
     * Built once when the class loads and drawn above the label when flag 0x2000000 is set.
     */
    private static Sprite placeholderImage = Sprite.createAt(2090000, 0);
    /**
     * When 0, draw shows a non-empty getLabel2 title above the name and skips the stance text; any
     * other value goes straight to the stance text.
     */
    public static byte labelMode = 0;
    public static int stepCount = 0;
    public static int customColor = 0;
    public static byte[] buffer = null;
    /**
     * Set by findOpenTile to the corner it accepted; left unchanged when it returns false.
     */
    public static int lastX = 0;
    public static int lastY = 0;
    /**
     * Shared by every unit: draw sets its frame to the unit's order code just before painting, and
     * the icon is skipped until initGauge has assigned it.
     */
    private static work.tables.Sprite gauge;
    /**
     * Scratch array refilled by findOpenTile on each call with the order in which the four
     * diagonal corners are tried.
     */
    private static byte[] sideOrder = new byte[4];
    /**
     * Replacement body sprite: when set it is drawn instead of sprite and spriteSet, and it is the
     * source copied into the shadow.
     */
    private Sprite pathImage;
    /**
     * Four entries of {x, y, frame, tick, direction}, newest at index 0; null until advanceQueue
     * runs, and while null paintSprites draws no trail.
     */
    private int[][] route;
    public Creature carried = null;
    /**
     * Bit 0 selects the first overhead glyph in textColor and bit 1 the second in palette colour
     * 2; bit 0 wins when both are set.
     */
    private byte mark = 0;
    /**
     * Set by applySpriteFrame for sprite id 70; lifts the overhead label by 30 pixels, 20 through
     * top and 10 more through labelY.
     */
    public boolean mirrored = false;
    private Sprite shadow;
    /**
     * One copy per spriteSet layer, or null when pathImage provides the shadow.
     */
    private Sprite[] extraShadows;

    /**
     * Makes a fresh sprite of the source's id with the same frame table, synced to the target's
     * frame, tick and flag 0x02, with flag 0x01 set; returns null when Sprite.create does.
     */
    private static Sprite copyImage(Sprite source, Sprite target) {
        Sprite copy = Sprite.create(source.spriteId, 1);
        if (copy != null) {
            System.arraycopy(source.frameIds, 0, copy.frameIds, 0,
                    source.frameIds.length);
            copy.setFrame(target.frame, target.getFrameTick());
            copy.setFlag(0x02, (target.flags & 0x02) != 0);
            copy.setFlag(0x01, true);
        }
        return copy;
    }

    public static void initGauge() {
        Unit.gauge = newGauge(0);
    }

    /**
     * Kind 1 is cast to AutoWalker; such units are marked as moved and the view recentres on them.
     */
    public static void placeUnit(Unit actor, int x, int y, byte state) {
        actor.setPosition(x, y);
        actor.queuedState = state;
        actor.idle();
        if (actor.kind == 1) {
            ((AutoWalker) actor).hasMovedSince(true);
            MapView.getInstance().centerOnItem(actor);
        }
    }

    private static void setRouteEntry(int[] entry, int x, int y, int state,
            int tick, int dir) {
        entry[0] = x;
        entry[1] = y;
        entry[2] = state;
        entry[3] = tick;
        entry[4] = dir;
    }

    /**
     * Tries the four diagonal corners at distance range, in an order set by preferredSide, and
     * returns true at the first one for which isBlocked(flags, x, y) is false, storing it in
     * lastX/lastY. For tile (10,10), range 1 and side 0, the order is (9,9), (9,11), (11,9),
     * (11,11). A side outside 0..3 reuses the order from the previous call.
     */
    public static boolean findOpenTile(byte flags, int tileX, int tileY,
            int preferredSide, int range) {
        switch (preferredSide) {
        case 0:
            Unit.sideOrder[0] = 2;
            Unit.sideOrder[1] = 3;
            Unit.sideOrder[2] = 1;
            Unit.sideOrder[3] = 0;
            break;
        case 1:
            Unit.sideOrder[0] = 3;
            Unit.sideOrder[1] = 0;
            Unit.sideOrder[2] = 2;
            Unit.sideOrder[3] = 1;
            break;
        case 2:
            Unit.sideOrder[0] = 0;
            Unit.sideOrder[1] = 3;
            Unit.sideOrder[2] = 1;
            Unit.sideOrder[3] = 2;
            break;
        case 3:
            Unit.sideOrder[0] = 1;
            Unit.sideOrder[1] = 0;
            Unit.sideOrder[2] = 2;
            Unit.sideOrder[3] = 3;
        }
        if (Unit.sideOrder != null) {
            for (int offset = 0; offset < 4; offset++) {
                int targetX = tileX;
                int targetY = tileY;
                switch (Unit.sideOrder[offset]) {
                case 0:
                    targetX = tileX + range;
                    targetY = tileY + range;
                    break;
                case 1:
                    targetX = tileX + range;
                    targetY = tileY - range;
                    break;
                case 2:
                    targetX = tileX - range;
                    targetY = tileY - range;
                    break;
                case 3:
                    targetX = tileX - range;
                    targetY = tileY + range;
                }
                boolean walkable = MapView.getInstance().isBlocked(flags,
                        targetX, targetY);
                if (!walkable) {
                    Unit.lastX = targetX;
                    Unit.lastY = targetY;
                }
                if (!walkable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fourth superclass argument is slotX, while actorId comes from slotY; idle() runs only
     * after kind and colour are set.
     */
    public Unit(int x, int y, int slotX, int slotY, String label) {
        super(x, y, (byte) 0, slotX);
        this.actorId = slotY;
        this.label = label;
        this.textColor = GameStrings.colorPalette[4];
        this.kind = 64;
        idle();
    }

    /**
     * Paints the HUD first, so the body covers it where they overlap; pathImage, when set,
     * replaces the whole sprite set.
     */
    private void drawNameLabel(Graphics graphics, int pixelX, int pixelY) {
        drawHud(graphics, pixelX, pixelY);
        if (this.pathImage != null) {
            this.pathImage.renderFrame(pixelX, pixelY, graphics);
            return;
        }
        drawSpriteSet(this.sprite, this.spriteSet, graphics, pixelX,
                pixelY);
    }

    public static work.tables.Sprite newGauge(int frame) {
        return new work.tables.Sprite(4961818, frame);
    }

    /**
     * Copies only frame, tick and direction from entry index to index+1; the x and y of index+1
     * stay as they were.
     */
    private void shiftRoute(int index) {
        for (int column = 2; column < 5; column++) {
            this.route[index + 1][column] = this.route[index][column];
        }
    }

    /**
     * Also pushes speed to the carried creature and replaces the part of its areaId below 100 with
     * this unit's areaId: carried 100 and own 1 give 101.
     */
    @Override
    public final short getSpeed() {
        if (this.carried != null) {
            this.carried.speed = this.speed;
            this.carried.areaId = (byte) (this.carried.areaId / 100 * 100 + this.areaId);
        }
        return this.speed;
    }

    public final Creature getCarried() {
        return this.carried;
    }

    /**
     * The carried creature ticks and tries to move only after the unit has finished its own update
     * for this tick.
     */
    @Override
    public final void tick() {
        super.tick();
        if (this.actionType != 0) {
            updateAction();
        } else {
            stopIfBlocked();
        }
        if (this.carried != null) {
            this.carried.tick();
            this.carried.tryMove(this);
        }
    }

    /**
     * advancePath(-1) runs only when isBlocked reports false for the unit's own tile and areaId.
     */
    protected void stopIfBlocked() {
        if (!MapView.getInstance().isBlocked(this.areaId, this.tileX, this.tileY)) {
            advancePath(-1);
        }
    }

    @Override
    public boolean isRegistered() {
        return SessionState.buildings.contains(this);
    }

    /**
     * pathId 0 clears the replacement image and takes the height from sprite. Any other id builds
     * the image, syncs its frame to the current state and takes the height from it. With status
     * flag 0x40 the route and shadows are rebuilt so they copy the new image. Returns the image,
     * or null for 0.
     */
    public Sprite isAttackFrame(int pathId) {
        if (pathId == 0) {
            this.pathImage = null;
            this.spriteHeight = this.sprite.getMaxXOffset();
        } else {
            this.pathImage = createSprite(pathId, (MapActor) null,
                    (ItemSlot) null);
            onStateChanged(this.state, false);
            this.spriteHeight = this.pathImage.getMaxXOffset();
        }
        if (hasStatusFlag(0x40)) {
            advanceQueue();
        }
        return this.pathImage;
    }

    /**
     * Returns an empty string unless debugMode is on, and then option byte 12 followed by "/9";
     * draw uses only its width, to place the talk icon.
     */
    protected String buildLabel(Unit actor, Graphics graphics, int x, int y) {
        String text = "";
        if (GameStrings.debugMode) {
            StringBuffer debugText = new StringBuffer();
            UiHelper.appendLong(debugText,
                    (long) actor.getOptionByte(12));
            UiHelper.appendString(debugText, "/");
            UiHelper.appendLong(debugText,
                    9L);
            text = debugText.toString();
        }
        return text;
    }

    /**
     * The shadow copies get the same frame change, so the trail keeps matching the body.
     */
    @Override
    public void applySpriteFrame(int spriteId, int timeLimit, int paramRef) {
        super.applySpriteFrame(spriteId, timeLimit, paramRef);
        if (spriteId == 70) {
            this.mirrored = paramRef != 0;
        }
        if (this.shadow != null) {
            updateSpriteSet(this.shadow, this.extraShadows, spriteId,
                    timeLimit, paramRef, this.state, this.moveStyle);
        }
    }

    /**
     * shortSwing changes only the frame index and keeps the running tick; otherwise the animation
     * restarts at tick 0 with flag 0x01 set. Nothing happens without pathImage.
     */
    @Override
    protected final void onStateChanged(int state, boolean shortSwing) {
        if (this.pathImage != null) {
            int frameBase = ServerConnection.readConfigValue(
                    normalizeId(state), this.moveStyle, this.pathImage, null);
            if (shortSwing) {
                this.pathImage.setFrameOnly(frameBase);
            } else {
                this.pathImage.setFrame(frameBase, 0);
                this.pathImage.setFlag(0x01, true);
            }
        }
    }

    /**
     * Raises the anchor by the tile's getTileId value, then places the label one font line above
     * the sprite top. With spriteHeight 40, font height 12 and mirrored set, top is 60 and labelY
     * is screenY - 72 - 10 = screenY - 82. The two drawFull calls bracket everything else, true
     * before the body and false after the overlays.
     */
    @Override
    public void draw(Graphics graphics) {
        int screenX = MapView.getInstance().toScreenX(this.pixelX);
        int screenY = MapView.getInstance().toScreenY(this.pixelY)
                - MapView.getInstance().getTileId((int) this.tileX, (int) this.tileY);
        int top = this.spriteHeight + (this.mirrored ? 20 : 0);
        int labelBase = screenY - top - GameStrings.fontHeight;
        int flags = getFlags();
        int mirrorOffset;
        if (this.mirrored) {
            mirrorOffset = 10;
        } else {
            mirrorOffset = 0;
        }
        int labelY = labelBase - mirrorOffset;
        drawFull(graphics, screenX, screenY, true);
        paintSprites(graphics, screenX, screenY);
        int iconOffset = 0;
        // This flag also shifts the mark glyph 15 pixels right.
        if ((0x1000000 & flags) != 0) {
            iconOffset = 15;
            UiHelper.drawSpriteIfSet(SessionState.gemTemplate, 1, screenX + 15,
                    mirrorOffset + (labelY + 20), graphics);
        }
        drawAnimation(graphics, screenX - 26, screenY - top, 50, 4);
        // height taken by the text line drawn above the name, if any
        int textOffset;
        // Sets textOffset to one font height when a title or stance line is drawn above the name,
        // and to 0 otherwise, so the status icons below stack above that line.
        labels: {
            if (isVisible()) {
                drawNameTag(graphics, screenX, labelY);
                if (showMark()) {
                    if ((this.mark & 1) != 0) {
                        UiHelper.drawColoredText(graphics, "\u76df", screenX + iconOffset + 8,
                                GameStrings.fontHeight + labelY - 4, this.textColor);
                    } else if ((this.mark & 2) != 0) {
                        UiHelper.drawColoredText(graphics, "\u654c", screenX + iconOffset + 8,
                                GameStrings.fontHeight + labelY - 4,
                                GameStrings.colorPalette[2]);
                    }
                }
                // Starts just right of the centred name; the gauge is drawn 8 pixels further
                // right, and only for order codes above 1.
                int gaugeX = GameStrings.font.stringWidth(this.label) / 2 + screenX + 2;
                int order = getOrderCode();
                if (order > 1 && Unit.gauge != null) {
                    Unit.gauge.setFrame(order);
                    work.tables.Sprite gaugeIcon = Unit.gauge;
                    gaugeX += 8;
                    gaugeIcon.paint(graphics, gaugeX, labelY, 0);
                }
                if (labelMode == 0) {
                    String title = getLabel2();
                    int titleShown;
                    if (title != null && !title.equals("")) {
                        UiHelper.drawColoredText(graphics, title,
                                screenX - GameStrings.font.stringWidth(title) / 2,
                                labelY - GameStrings.fontHeight, this.textColor);
                        titleShown = 1;
                    } else {
                        titleShown = 0;
                    }
                    if (titleShown != 0) {
                        textOffset = GameStrings.fontHeight;
                        break labels;
                    }
                }
                byte stance = getStance();
                int stanceShown;
                // Stance 1 appends text 429 to the title, and other non-zero stances show the
                // title alone; value 2 in AutoWalker.moveFlags hides the line.
                if (stance != 0 && (AutoWalker.moveFlags & 2) == 0) {
                    String suffix = stance == 1 ? GameStrings.texts[429] : "";
                    String text = new StringBuilder(String.valueOf(getTitle()))
                            .append(suffix).toString();
                    int textX = screenX - GameStrings.font.stringWidth(text) / 2;
                    int textY = labelY - GameStrings.fontHeight;
                    int savedColor = graphics.getColor();
                    UiHelper.drawColoredText(graphics, text, textX, textY, this.textColor);
                    graphics.setColor(savedColor);
                    stanceShown = 1;
                } else {
                    stanceShown = 0;
                }
                if (stanceShown == 0) {
                    textOffset = 0;
                } else {
                    textOffset = GameStrings.fontHeight;
                }
            } else {
                textOffset = 0;
            }
        }
        // Status icon 6 takes precedence over the 0x80 gem. The 0x80 branch also calls setState(5,
        // -1) on every draw where it applies, and only while originY has none of the bits
        // 0x8000800.
        if ((0x20000 & flags) != 0) {
            UiHelper.drawStatusIcon(6, screenX, labelY - textOffset, graphics);
        } else if ((flags & 0x80) != 0
                && (MapView.getInstance().originY & 0x8000800) == 0) {
            UiHelper.drawSpriteIfSet(SessionState.gemTemplate, 0, screenX,
                    labelY - textOffset, graphics);
            setState(5, -1);
        }
        if ((0x2000000 & flags) != 0) {
            UiHelper.drawSpriteIfSet(placeholderImage, 0, screenX, labelY - textOffset,
                    graphics);
        }
        // Places the talk icon left of the name: a 60-pixel name gives talkX = screenX - 60 + 20.
        // Outside debug the label text is empty, so the icon sits at talkX - 20.
        if ((flags & 0x40) != 0) {
            int talkX = screenX - GameStrings.font.stringWidth(this.label)
                    + GameStrings.font.stringWidth(this.label) / 3;
            String text = buildLabel(this, graphics, talkX + 4, labelY);
            UiHelper.drawSpriteIfSet(SessionState.gemTemplate, 2,
                    talkX - GameStrings.font.stringWidth(text) - 20,
                    labelY - (22 - GameStrings.fontHeight), graphics);
        }
        // The shared primary item is painted just right of and above the sprite top.
        if ((0x40000 & flags) != 0) {
            SessionState.primaryItem.paint(graphics, screenX + 12, screenY - top - 2, 0);
        }
        drawFull(graphics, screenX, screenY, false);
    }

    /**
     * draw passes its screenX and screenY as spriteBaseY and baseLineY. When canMove is false only
     * the HUD and imageBank are painted; otherwise the body is drawn, with the route shadow when
     * status 0x40 is set and a route exists.
     */
    @Override
    protected final void paintSprites(Graphics graphics, int spriteBaseY,
            int baseLineY) {
        if (canMove()) {
            if (hasStatusFlag(0x40) && this.route != null) {
                int motionLimit = this.pixelX;
                int motionLimit2 = this.pixelY;
                byte motionDir = this.moveStyle;
                // record the current position and frame at the head of the route
                update: {
                    // Standing still with an unchanged frame and direction first clears entry 3,
                    // then copies frame state down into entries 1 and 2 without moving them, so
                    // the trail collapses onto the unit. The same position with a new frame or
                    // direction pulls the positions one step forward before the shift below.
                    if (motionLimit == this.route[0][0]
                            && motionLimit2 == this.route[0][1]) {
                        if (this.sprite.frame == this.route[0][2]
                                && motionDir == this.route[0][4]) {
                            for (int i = this.route.length - 1; i > 2; i--) {
                                if (this.route[i][0] != 0) {
                                    for (int j = this.route[i].length - 1; j >= 0; j--) {
                                        this.route[i][j] = 0;
                                    }
                                    break update;
                                }
                            }
                            if (this.route[1][2] == this.route[0][2]
                                    && this.route[1][4] == this.route[0][4]) {
                                if (this.route[1][2] == this.route[2][2]
                                        && this.route[1][4] == this.route[2][4]) {
                                    break update;
                                }
                                shiftRoute(1);
                                break update;
                            }
                            shiftRoute(1);
                            shiftRoute(0);
                            break update;
                        }
                        this.route[0][0] = this.route[1][0];
                        this.route[0][1] = this.route[1][1];
                        this.route[1][0] = this.route[2][0];
                        this.route[1][1] = this.route[2][1];
                    }
                    // Shifts entries toward the tail (2 to 3, 1 to 2, 0 to 1), then writes the
                    // current state into entry 0.
                    for (int k = this.route.length - 2; k >= 0; k--) {
                        System.arraycopy(this.route[k], 0, this.route[k + 1],
                                0, this.route[k].length);
                    }
                    setRouteEntry(this.route[0], motionLimit, motionLimit2,
                            this.sprite.frame, this.sprite.getFrameTick(),
                            this.moveStyle);
                }
                // Picks the oldest entry at index 1 or above whose x is not 0; an x of 0 counts as
                // an empty entry.
                int shadowIndex = 0;
                for (int i = this.route.length - 1; i > 0; i--) {
                    if (this.route[i][0] != 0) {
                        shadowIndex = i;
                        break;
                    }
                }
                // A stunned unit draws no shadow this frame, though its route keeps being
                // recorded.
                if (isStunned(false)) {
                    shadowIndex = 0;
                }
                if (shadowIndex > 0) {
                    // Direction 3 clears flag 2 and direction 1 sets it, as in advanceQueue; a
                    // change of that flag makes the frame reset from the entry instead of ticking
                    // on.
                    boolean canUpdateShadow = true;
                    if (this.route[shadowIndex][4] == 3) {
                        if ((this.shadow.flags & 2) != 0) {
                            this.shadow.setFlag(2, false);
                            canUpdateShadow = false;
                        }
                    } else if (this.route[shadowIndex][4] == 1
                            && (this.shadow.flags & 2) == 0) {
                        this.shadow.setFlag(2, true);
                        canUpdateShadow = false;
                    }
                    if (this.shadow.frame != this.route[shadowIndex][2]
                            || !canUpdateShadow) {
                        this.shadow.setFrame(this.route[shadowIndex][2],
                                this.route[shadowIndex][3]);
                        this.shadow.setFlag(1, true);
                        if (this.extraShadows != null) {
                            for (int i = 0; i < this.extraShadows.length; i++) {
                                if (this.extraShadows[i] != null) {
                                    this.extraShadows[i].setFrame(
                                            this.route[shadowIndex][2],
                                            this.route[shadowIndex][3]);
                                    this.extraShadows[i].setFlag(1, true);
                                }
                            }
                        }
                    } else {
                        this.shadow.tick();
                        if (this.extraShadows != null) {
                            for (int i = 0; i < this.extraShadows.length; i++) {
                                if (this.extraShadows[i] != null) {
                                    this.extraShadows[i].tick();
                                }
                            }
                        }
                    }
                    int pixelX = MapView.getInstance().toScreenX(
                            this.route[shadowIndex][0]);
                    int pixelY = MapView.getInstance().toScreenY(
                            this.route[shadowIndex][1])
                            - MapView.getInstance().getTileId((int) this.tileX,
                                    (int) this.tileY);
                    // Depth sort: a shadow lower on screen than the body is drawn after it,
                    // otherwise before.
                    if (pixelY > baseLineY) {
                        drawNameLabel(graphics, spriteBaseY, baseLineY);
                        drawSpriteSet(this.shadow, this.extraShadows, graphics,
                                pixelX, pixelY);
                    } else {
                        drawSpriteSet(this.shadow, this.extraShadows, graphics,
                                pixelX, pixelY);
                        drawNameLabel(graphics, spriteBaseY, baseLineY);
                    }
                } else {
                    drawNameLabel(graphics, spriteBaseY, baseLineY);
                }
            } else {
                drawNameLabel(graphics, spriteBaseY, baseLineY);
            }
        } else {
            drawHud(graphics, spriteBaseY, baseLineY);
            this.imageBank.paint(graphics, spriteBaseY - 18, baseLineY - 8, 0);
        }
    }

    /**
     * Clears the old creature's proxy back-reference before linking the new one, so through this
     * method only the current creature points back at the unit.
     */
    public final void setCarried(Creature creature) {
        if (this.carried != null) {
            this.carried.proxy = null;
        }
        this.carried = creature;
        if (creature != null) {
            creature.proxy = this;
        }
    }

    /**
     * The state defaults to -5, becomes -3 for a follower, and otherwise -4 when getDirCode is
     * positive. Dialogs.reset runs before the follower check, and nothing is cached when canAct is
     * false.
     */
    @Override
    public void registerPosition() {
        int dialogState = -5;
        if (canAct()) {
            Dialogs.reset();
            if (Dialogs.isFollower(getActorId())) {
                dialogState = -3;
            } else if (getDirCode() > 0) {
                dialogState = -4;
            }
            cacheEffect(getActorId(), dialogState, this.tileX, this.tileY);
        }
    }

    @Override
    public final void onHit(int amount) {
        super.onHit(amount);
        if (this.pathImage != null) {
            this.pathImage.tick();
        }
    }

    /**
     * Builds a fresh route: entry 0 holds the current state, and entries 1 and 2 copy it with the
     * tick lowered by one each time while positive, so tick 3 gives 2 and 1. Entry 3 stays zero
     * and so counts as empty. Entries 1 and 2 are then moved 8 and 16 pixels along the axis chosen
     * by moveStyle, and the shadow starts on entry 2's frame. Does nothing when sprite is null.
     */
    public final void advanceQueue() {
        if (this.sprite == null) {
            return;
        }
        this.route = new int[4][5];
        setRouteEntry(this.route[0], this.pixelX, this.pixelY, this.sprite.frame,
                this.sprite.getFrameTick(), this.moveStyle);
        for (int i = 1; i < 3; i++) {
            System.arraycopy(this.route[i - 1], 0, this.route[i], 0,
                    this.route[i].length);
            if (this.route[i][3] > 0) {
                this.route[i][3]--;
            }
        }
        this.shadow = copyImage(this.pathImage == null ? this.sprite
                : this.pathImage, this.sprite);
        this.shadow.setFrame(this.route[2][2], this.route[2][3]);
        switch (this.moveStyle) {
        case 0:
            this.route[1][1] -= 8;
            this.route[2][1] -= 16;
            break;
        case 1:
            this.route[1][0] -= 8;
            this.route[2][0] -= 16;
            this.shadow.setFlag(2, true);
            break;
        case 2:
            this.route[1][1] += 8;
            this.route[2][1] += 16;
            break;
        case 3:
            this.route[1][0] += 8;
            this.route[2][0] += 16;
            this.shadow.setFlag(2, false);
        }
        // Layer copies are made only when the plain sprite set is drawn; with pathImage the single
        // shadow is used alone.
        if (this.pathImage == null) {
            this.extraShadows = new Sprite[this.spriteSet.length];
            for (int i = 0; i < this.spriteSet.length; i++) {
                if (this.spriteSet[i] != null) {
                    this.extraShadows[i] = copyImage(this.spriteSet[i],
                            this.sprite);
                }
            }
        } else {
            this.extraShadows = null;
        }
    }

    /**
     * Writes slot 29 and, with status flag 0x100, reports it under code 4; onMoved, onStateSet and
     * onMaxChanged do the same for slots 30, 31 and 32 with codes 3, 6 and 7.
     */
    @Override
    public void onHpChanged(int hp) {
        ((Item) this.entries.elementAt(29)).setValue(hp);
        if (hasStatusFlag(0x100)) {
            Dialogs.report(getActorId(), 4, hp);
        }
    }

    /**
     * Turns the trail off: paintSprites draws no shadow until advanceQueue builds a route again.
     */
    public final void clearRoute() {
        this.route = null;
        this.shadow = null;
        this.extraShadows = null;
    }

    @Override
    public void onMoved(int amount) {
        ((Item) this.entries.elementAt(30)).setValue(amount);
        if (hasStatusFlag(0x100)) {
            Dialogs.report(getActorId(), 3, amount);
        }
    }

    @Override
    public void onStateSet(int state) {
        ((Item) this.entries.elementAt(31)).setValue(state);
        if (hasStatusFlag(0x100)) {
            Dialogs.report(getActorId(), 6, state);
        }
    }

    /**
     * True only while flagBits is 0 or 1.
     */
    @Override
    protected boolean canMove() {
        return MainScene.flagBits < 2;
    }

    /**
     * Bit 0 of flagBits hides the overhead text of every unit except the current actor.
     */
    protected boolean isVisible() {
        return (MainScene.flagBits & 0x01) == 0
                || getCurrentActorId() == this.actorId;
    }

    @Override
    public void onMaxChanged(int max) {
        ((Item) this.entries.elementAt(32)).setValue(max);
        if (hasStatusFlag(0x100)) {
            Dialogs.report(getActorId(), 7, max);
        }
    }

    /**
     * Overridable hook; the base unit always allows the mark glyph.
     */
    protected boolean showMark() {
        return true;
    }

    /**
     * Units listed in AutoWalker.luckyItems give their carried creature direction 0 instead of
     * code, matching getDirCode.
     */
    @Override
    public final void setDirCode(int code) {
        super.setDirCode(code);
        if (this.carried != null) {
            this.carried.setDirCode(AutoWalker.luckyItems.get(getActorId()) != null
                    ? 0 : code);
        }
    }

    @Override
    public final void setTextColor(int color) {
        super.setTextColor(color);
        if (this.carried != null) {
            this.carried.setTextColor(color);
        }
    }

    @Override
    public String getLabel() {
        return getOptionText(17);
    }

    @Override
    protected void onAction(int value) {
        ((Item) this.entries.elementAt(2)).setValue(value);
    }

    public String getTitle() {
        return getOptionText(23);
    }

    /**
     * Keeps the hundreds part of areaId and sets the low part to 1 when bit 0x2000 is set, else to
     * 0; the carried creature gets the same low part. For example, areaId 101 and value 0 give
     * 100.
     */
    public final void setFlags(int value) {
        byte one = (byte) (this.areaId / 100 * 100);
        if ((value & 0x2000) != 0) {
            this.areaId = 1;
        } else {
            this.areaId = 0;
        }
        if (this.carried != null) {
            this.carried.areaId = (byte) (this.carried.areaId / 100 * 100
                    + this.areaId);
        }
        this.areaId = (byte) (one + this.areaId);
    }

    @Override
    public byte getStyle() {
        return getOptionByte(19);
    }

    public String getLabel2() {
        return getOptionText(27);
    }

    /**
     * The level (value 5 of the 1014 record; 1015 attribute 5 updates it and a team member's
     * level): the NPC list's "Lv:", the target frame and the team search read it.
     */
    @Override
    public short getLevel() {
        return getOptionShort(5);
    }

    @Override
    public int getActorId() {
        return getOptionInt(0);
    }

    public byte getStance() {
        return getOptionByte(21);
    }

    @Override
    public int getFlags() {
        return getOptionInt(2);
    }

    /**
     * Reads the same option short 5 as getLevel.
     */
    @Override
    public int getAttack() {
        return getOptionShort(5);
    }

    @Override
    public int getArmor() {
        return getOptionInt(1);
    }

    @Override
    public int getHealth() {
        return getOptionInt(29);
    }

    @Override
    public int getMaxHealth() {
        return getOptionInt(30);
    }

    @Override
    public int getEnergy() {
        return getOptionInt(31);
    }

    @Override
    public int getMaxEnergy() {
        return getOptionInt(32);
    }

    @Override
    public int getHealAmount() {
        return getOptionShort(33);
    }

    @Override
    public int getDamageAmount() {
        return getOptionShort(34);
    }

    /**
     * Uses the hundred-thousands digit of getArmor: 100000 gives digit 1 and cost 7, while 1234567
     * gives 2 and cost 5.
     */
    @Override
    public final int getTurnCost() {
        return getArmor() / 100000 % 10 == 1 ? 7 : 5;
    }

    @Override
    public int getKind() {
        return getOptionInt(28);
    }

    @Override
    public byte getDirCode() {
        int actorId = getActorId();
        return AutoWalker.luckyItems.get(actorId) != null ? (byte) 0 : super.getDirCode();
    }

    /**
     * Lucky-item units use palette colour 2 and set flag 256 for followers. Otherwise direction 0
     * picks colour 7 or 6 by bit 0 of originY, and direction 1 picks 3 for followers or 4, with
     * the same flag. Other directions leave the colour unchanged.
     */
    @Override
    public void onAfterAction() {
        if (AutoWalker.luckyItems.get(getActorId()) != null) {
            setTextColor(GameStrings.colorPalette[2]);
            setFlag(256, Dialogs.isFollower(getActorId()));
        } else {
            switch (getDirCode()) {
            case 0:
                setTextColor((MapView.getInstance().originY & 1) == 0
                        ? GameStrings.colorPalette[7]
                        : GameStrings.colorPalette[6]);
                break;
            case 1:
                boolean isFollower = Dialogs.isFollower(getActorId());
                setTextColor(isFollower ? GameStrings.colorPalette[3]
                        : GameStrings.colorPalette[4]);
                setFlag(256, isFollower);
            }
        }
    }

    /**
     * Selects the gauge frame drawn beside the name; values 0 and 1 draw no gauge.
     */
    @Override
    public int getOrderCode() {
        return getOptionByte(25);
    }

    /**
     * Puts the unit back into the map view after a change (spawn packet 1014, duel opponent added
     * or removed): removeFromView without force re-inserts it only when it may be shown, e.g. a
     * unit with status 128 (hidden unless hostile) only while it is a duel opponent.
     */
    public final void activate() {
        MapView.getInstance().removeFromView(this, false);
    }

    /**
     * After the attributes of packet 1014 (or the player's session record) are copied in: the
     * body sprite is rebuilt from the model id, which may differ from the one the unit was made
     * with when it already existed.
     */
    public final void initAppearance() {
        // Passes the value of getArmor, option int 1, to setHealth.
        this.setHealth(this.getArmor());
    }

    /**
     * How many creatures the unit carries: 1 with a carried pet, else 0.
     */
    public final int getCarryCount() {
        return this.carried != null ? 1 : 0;
    }

    /**
     * No evidence in the tree for what this is (only the player list filter, family 145 mode 5,
     * reads it): always 0, so that filter keeps every unit.
     */
    public final int getReserve() {
        return 0;
    }
}
