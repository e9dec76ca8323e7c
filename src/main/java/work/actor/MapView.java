/*
 * Keeps the single map view: it loads the tile map, draws tiles and map entities in depth order,
 * and decides which actors are shown, selected or tapped. loadChunk collects data from the server
 * into static buffers, and loadMap inflates mapData into tileIds and three bit arrays with one bit
 * per tile. While drawing, Viewport calls drawTile for each region and drawLayer handles each tile
 * in one of three ways: it draws flat tiles at once, draws tall tiles from a list that lasts one
 * call, and adds other tiles to pendingItems as Markers. update moves pendingItems into
 * visibleItems when GameView.pendingFlag is set and checks each actor and the selection again, and
 * render then draws visibleItems. Taps go through pickAt and hitTestItem, handleTap, and onTap or
 * moveCursor.
 */
package work.actor;

import app.item.Sprite;
import app.model.ByteMessage;
import app.model.Item;
import app.model.UiHelper;
import app.zip.TilePoint;
import app.zip.ZipInflater;
import compat.midp.lcdui.Graphics;
import java.util.Vector;
import work.mainmy.BattleController;
import work.mainmy.Dialogs;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.PacketDispatcher;
import work.mainmy.ServerConnection;
import work.tables.GameStrings;
import work.widget.ScreenManager;

public final class MapView extends Viewport {
    /**
     * Portal id found by the last onTap scan; 0 means no portal matched, and reset also sets it to
     * 0.
     */
    private static byte targetId = 0;
    /**
     * Map width in tiles, read from the map header; a tile's index in tileIds and the bit arrays
     * is cols * y + x.
     */
    public byte cols;
    public byte rows;
    /**
     * Tile under the point last passed to centerOn, found by dividing its pixels by the tile size.
     */
    public byte tileX;
    public byte tileY;
    /**
     * One bit per tile, stored at byte idx / 8 under mask Marker.bitMasks[idx % 8]; a set bit
     * marks the tile as blocked in isBlocked.
     */
    public byte[] blockedBits;
    /**
     * Same bit layout as blockedBits; isBlocked checks it only when reachKind is 1.
     */
    public byte[] flagBits;
    /**
     * Same bit layout; a set bit makes drawLayer pass variant 1 instead of 0 to drawComposite for
     * a flat tile.
     */
    public byte[] layerBits;
    /**
     * Entities that render draws, in index order, kept in order by insertSorted.
     */
    public Vector visibleItems;
    /**
     * Markers for ordinary tiles that drawLayer collects; update copies them into visibleItems
     * after GameView.pendingFlag is set.
     */
    public Vector pendingItems;
    /**
     * Set by setOrigin; onTap sends originX with each portal request.
     */
    public int originX;
    /**
     * When bit mask 131072 of originY is set, render draws the animated overlay.
     */
    public int originY;
    public String label = "";
    private work.tables.Sprite tileSet = new work.tables.Sprite(6120000);
    private app.item.Sprite overlay = app.item.Sprite.createAt(1600086, 0);
    /**
     * Five triples of x, y and tick for the overlay sprites; the starting ticks 0, 5, 10, 15 and
     * 20 keep them out of step with each other.
     */
    private int[] animFrames;
    /**
     * When true, isInView skips the view-range limit and canPlace refuses actors of kinds 2 and
     * 64.
     */
    public static boolean locked = false;
    public static boolean hidden = false;
    private static MapView instance;
    /**
     * One byte per tile; -1 means no tile, and any other value is read unsigned as a tile index
     * into work.tables.Sprite.
     */
    public static byte[] tileIds;
    /**
     * Buffers for loadChunk slots 0 and 3; onTap sets chunkA, chunkD and attrData to null before a
     * portal request, so the next chunks start new buffers.
     */
    public static byte[] chunkA;
    public static byte[] chunkD;
    /**
     * Filled by loadImageChunk for slot 1.
     */
    public static byte[] attrData;
    public static byte[] chunkF;
    /**
     * Compressed map collected through loadChunk slot 4; loadMap reads it and sets it to null only
     * when loading succeeds.
     */
    private static byte[] mapData;
    /**
     * Tile size in pixels: 24 until loadMap replaces it with the header values.
     */
    public static byte tileWidth2 = 24;
    public static byte tileHeight2 = 24;
    /**
     * One shared Mount marker that moveCursor moves to the tapped tile.
     */
    private static Mount cursor;
    /**
     * Write position for the next loadChunk. All six slots share it, so a chunk for one slot is
     * written at the offset left by the previous chunk, whatever its slot.
     */
    public static int bufferOffset = 0;

    public MapView() {
        super(GameView.screenWidth, GameView.screenHeight);
        // Each overlay sprite starts at a random point inside the view, with its tick from the set
        // 0, 5, 10, 15, 20.
        this.animFrames = new int[]{(int) UiHelper.nextRandom(viewWidth), (int) UiHelper.nextRandom(viewHeight), 0, (int) UiHelper.nextRandom(viewWidth), (int) UiHelper.nextRandom(viewHeight), 5, (int) UiHelper.nextRandom(viewWidth), (int) UiHelper.nextRandom(viewHeight), 10, (int) UiHelper.nextRandom(viewWidth), (int) UiHelper.nextRandom(viewHeight), 15, (int) UiHelper.nextRandom(viewWidth), (int) UiHelper.nextRandom(viewHeight), 20};
        this.visibleItems = new Vector(5);
        this.pendingItems = new Vector(5);
        Unit.initGauge();
        cursor = new Mount();
    }

    /**
     * Turns a map pixel x into a screen x by subtracting the camera's pixelX.
     */
    public final int toScreenX(int x) {
        return x - this.pixelX;
    }

    public final int toScreenY(int y) {
        return y - this.pixelY;
    }

    /**
     * Builds the view on first use; after clearInstance the next call builds a new one, with new
     * random overlay points and a new cursor.
     */
    public static MapView getInstance() {
        if (instance == null) {
            instance = new MapView();
        }
        return instance;
    }

    /**
     * Returns the tile's height offset, the tile flags masked by Marker.flagMask, which callers
     * use to lift name tags and hit boxes. For an empty tile, an index past the end of tileIds, or
     * any exception it returns 0. For example, with cols 20, tile (3, 2) is index 43.
     */
    public final int getTileId(int tx, int ty) {
        try {
            int idx = this.cols * ty + tx;
            if (idx < tileIds.length) {
                if (tileIds[idx] != -1) {
                    return work.tables.Sprite.getFlags(UiHelper.unsignedByte(tileIds[idx])) & Marker.flagMask;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Inserts the entity before the first element whose isBehind(entity) is true, and otherwise
     * appends it, so an empty list or no match puts it at the end. It does not check for
     * duplicates, so callers remove the entity first.
     */
    private static void insertSorted(Vector list, Entity entity) {
        int size = list.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            } else if (((Entity) list.elementAt(i)).isBehind(entity)) {
                list.insertElementAt(entity, i);
                break;
            } else {
                i++;
            }
        }
        if (i >= size) {
            list.addElement(entity);
        }
    }

    /**
     * The parameters come in the order y, x.
     */
    public final void setOrigin(int y, int x, String name) {
        this.originY = y;
        this.originX = x;
        this.label = name;
    }

    /**
     * Does nothing when smooth is false. When it is true, it moves the camera, asks for a redraw
     * and pauses MapActor.
     */
    public final void centerOnPoint(int px, int py, boolean smooth) {
        if (smooth) {
            centerOn(px, py);
            setCameraTo(this.pixelX, this.pixelY, false);
            GameView.needsRedraw = true;
            MapActor.paused = true;
        }
    }

    /**
     * The order matters: markers advance and the session refreshes before Viewport draws the tiles
     * through drawTile, and entities and overlays are then drawn on top, clipped to the map's
     * height viewHeight.
     */
    public final void render(Graphics g) {
        Marker.advanceFrame();
        SessionState.refresh();
        super.drawMap(g);
        g.setClip(0, 0, GameView.screenWidth, viewHeight);
        drawItems(g, this.visibleItems);
        if ((this.originY & 131072) != 0) {
            for (int i = 0; i < 5; i++) {
                // Each triple is (x, y, tick); the tick is set on the shared overlay sprite before
                // drawing and then advanced by one for the next frame.
                this.overlay.setTick(this.animFrames[(i * 3) + 2]);
                int[] iArr = this.animFrames;
                int i2 = (i * 3) + 2;
                iArr[i2] = iArr[i2] + 1;
                this.overlay.renderFrame(this.animFrames[i * 3], this.animFrames[(i * 3) + 1], g);
                // On its last frame a sprite gets new coordinates from UiHelper.nextRandom and
                // restarts at tick 0.
                if (this.overlay.getFrameTick() == this.overlay.getDelay() - 1) {
                    this.animFrames[i * 3] = (int) UiHelper.nextRandom(viewWidth);
                    this.animFrames[(i * 3) + 1] = (int) UiHelper.nextRandom(viewHeight);
                    this.animFrames[(i * 3) + 2] = 0;
                }
            }
        }
        // Only a current actor of kind 8 gets a name tag. The tag is placed above the sprite by
        // the tile's height offset, the sprite height and GameStrings.defaultWidth.
        if (MapActor.currentActor != null && MapActor.currentActor.kind == 8) {
            Companion player = (Companion) MapActor.currentActor;
            int i3 = player.pixelX - getInstance().pixelX;
            player.drawNameTag(g, i3, player.pixelY - getInstance().pixelY - getInstance().getTileId((int) player.tileX, (int) player.tileY) - player.spriteHeight - GameStrings.defaultWidth);
        }
        // Resets the clip after the map-area clip from the start of render.
        UiHelper.resetClip(g);
    }

    @Override
    protected final void drawTile(Graphics g, int dir, int cx, int cy, int cw, int ch, int dx, int dy, int spanMode, boolean drawFull, int regionW, int regionH, int fillX, int fillY) {
        if (drawFull) {
            drawLayer(g, dx, dy, cx, cy, cw, ch);
        } else if (spanMode == 1) {
            if (dir == 2) {
                drawLayer(g, dx, dy, fillX, fillY, regionW, ch);
            } else if (dir == 8) {
                drawLayer(g, dx, dy, fillX, 0, regionW, ch);
            }
        } else if (spanMode == 3) {
            if (dir == 1) {
                drawLayer(g, dx, dy, regionW + fillX, fillY, -regionW, ch);
            } else if (dir == 4) {
                drawLayer(g, dx, dy, regionW + fillX, 0, -regionW, ch);
            }
        } else if (spanMode == 0) {
            if (dir == 4) {
                drawLayer(g, dx, dy, fillX, fillY, cw, regionH);
            } else if (dir == 8) {
                drawLayer(g, dx, dy, 0, fillY, cw, regionH);
            }
        } else if (spanMode == 2) {
            if (dir == 1) {
                drawLayer(g, dx, dy, fillX, fillY + regionH, cw, -regionH);
            } else if (dir == 2) {
                drawLayer(g, dx, dy, 0, fillY + regionH, cw, -regionH);
            }
        }
    }

    private void drawLayer(Graphics g, int dx, int dy, int cx, int cy, int cw, int ch) {
        // Sets the clip and then intersects it with the same rectangle, so drawing stays inside
        // this region.
        g.setClip(cx, cy, cw, ch);
        g.clipRect(cx, cy, cw, ch);
        Vector topLayer = new Vector(5);
        // The window is widened by four tiles on each side (96 pixels with 24-pixel tiles), so
        // tiles just outside the region whose sprites reach into it are still checked.
        int top = cy - (tileHeight2 * 4);
        int bottom = cy + ch + (tileHeight2 * 4);
        int left = cx - (tileWidth2 * 4);
        int right = cx + cw + (tileWidth2 * 4);
        // Camera position rounded down to a whole number of tiles; for example, cameraX 50 with
        // tileWidth 24 gives 48.
        int flip = (cameraX / tileWidth) * tileWidth;
        int flipping = (cameraY / tileHeight) * tileHeight;
        TilePoint ts = pixelToTile(left - dx + flip, top - dy + flipping);
        TilePoint te = pixelToTile(right - dx + flip, bottom - dy + flipping);
        // Clamps the tile range to 0 to cols and 0 to rows, so tidx2 always stays inside tileIds.
        int x0 = Math.max((int) ts.x, 0);
        int x1 = Math.min((int) te.x, (int) this.cols);
        int y3 = Math.max((int) ts.y, 0);
        int y2 = Math.min((int) te.y, (int) this.rows);
        // offs and offst are the screen position of tile column 0 and row 0 within this region.
        int offs = -flip + dx;
        int offst = -flipping + dy;
        while (y3 < y2) {
            for (int x = x0; x < x1; x++) {
                int tidx2 = (this.cols * y3) + x;
                int tile = -1;
                if (tileIds[tidx2] != -1) {
                    tile = UiHelper.unsignedByte(tileIds[tidx2]);
                }
                if (tile >= 0) {
                    int drawx = (tileWidth2 * x) + offs;
                    int drawy = (tileHeight2 * y3) + offst;
                    // Tiles more than 64 pixels below the bottom of the widened window are
                    // skipped.
                    if (drawy - 64 < bottom) {
                        try {
                            short tflags = work.tables.Sprite.getFlags(tile);
                            byte offx = work.tables.Sprite.getOffsetX(tile);
                            byte offy = work.tables.Sprite.getOffsetY(tile);
                            // A hidden tile that is not blocked is flat and is drawn at once, and
                            // only when its box overlaps the clip. The box is widened by offx and
                            // offy tiles and shifted down by the tile's height offset.
                            if ((tflags & Marker.flagHidden) != 0 && (tflags & Marker.flagBlocked) == 0) {
                                int deltaX = offx * tileWidth2;
                                int deltaY = offy * tileHeight2;
                                int tof = tflags & Marker.flagMask;
                                if (drawx + deltaX >= cx && drawx <= cx + cw && drawy + tof + deltaY >= cy && drawy + tof <= cy + ch) {
                                    work.tables.Sprite.drawComposite(g, tile, drawx, drawy, (layerBits[tidx2 >> 3] & Marker.bitMasks[tidx2 % 8]) != 0 ? 1 : 0);
                                }
                            } else if ((Marker.flagTall & tflags) != 0) {
                                queueItem(y3, x, tile, offx, offy, topLayer, false);
                            } else if (drawx < right - (tileWidth2 * 3) && drawy < bottom - (tileHeight2 * 3)) {
                                queueItem(y3, x, tile, offx, offy, this.pendingItems, true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            y3++;
        }
        // draw the tall tiles relative to this layer's origin, then restore the camera
        int px = getInstance().pixelX;
        int py = getInstance().pixelY;
        getInstance().pixelX = -offs;
        getInstance().pixelY = -offst;
        g.setClip(cx, cy, cw, ch);
        drawItems(g, topLayer);
        // Putting the camera back means that name tags in render and later toScreenX calls use the
        // real camera.
        getInstance().pixelX = px;
        getInstance().pixelY = py;
    }

    /**
     * drawLayer calls this for every region on every frame, so the backwards scan for a Marker
     * already at (col, row) stops the same tile being added twice. When sorted is true the new
     * marker is also re-sorted into visibleItems through dropItem.
     */
    private void queueItem(int row, int col, int t, int idxA, int idxB, Vector bucket, boolean sorted) {
        boolean canPlace = true;
        int i = bucket.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            Marker mark = (Marker) bucket.elementAt(i);
            if (mark.tileX == col && mark.tileY == row) {
                canPlace = false;
                break;
            }
            i--;
        }
        if (canPlace) {
            Marker mark2 = new Marker();
            mark2.setShape(t, (byte) idxA, (byte) idxB);
            mark2.tileX = (byte) col;
            mark2.tileY = (byte) row;
            insertSorted(bucket, mark2);
            if (sorted) {
                dropItem(mark2, false);
            }
        }
    }

    /**
     * Centers on the top-left pixel of the actor's tile and passes true to setCameraTo, where
     * centerOnPoint passes false.
     */
    public final void centerOnItem(MapActor actor) {
        centerOn(tileWidth2 * actor.tileX, tileHeight2 * actor.tileY);
        super.setCameraTo(this.pixelX, this.pixelY, true);
        GameView.needsRedraw = true;
    }

    /**
     * Draws each entity and calls onHit(100) on it; an exception from one entity skips only that
     * entity, and the loop goes on.
     */
    private static void drawItems(Graphics g, Vector items) {
        for (int i = 0; i < items.size(); i++) {
            Entity sp = (Entity) items.elementAt(i);
            try {
                sp.draw(g);
                sp.onHit(100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does something only when the given actor is the current selection, compared by actor id. It
     * then ends the player's targeted action on that actor and clears the selection.
     */
    private static void clearSelection(MapActor actor) {
        MapActor selectedActor = MapActor.getCurrentActor();
        if (selectedActor != null && actor != null && selectedActor.getActorId() == actor.getActorId()) {
            BattleController.finishTargetedAction(SessionState.activePlayer, selectedActor.getActorId());
            MapActor.setCurrentActor(null);
        }
    }

    /**
     * With allItems true, both lists are emptied and pendingFlag is set, so the next update
     * refills visibleItems from the pendingItems that drawLayer rebuilds. Otherwise, Markers in v
     * more than 32 pixels outside the screen are removed from v and from visibleItems. The loop
     * runs backwards, so removing an element does not skip the next one.
     */
    public final void refreshItems(boolean allItems, Vector v) {
        if (allItems) {
            GameView.pendingFlag = true;
            this.visibleItems.removeAllElements();
            this.pendingItems.removeAllElements();
            return;
        }

        for (int i = v.size() - 1; i >= 0; i--) {
            Marker item = (Marker) v.elementAt(i);
            if (!isInView(item, 32, 32)) {
                v.removeElementAt(i);
                dropItem(item, true);
            }
        }
    }

    /**
     * Removing before inserting keeps at most one copy of the marker and re-sorts it; with hard
     * set to true the marker is only removed.
     */
    private void dropItem(Marker mark, boolean hard) {
        this.visibleItems.removeElement(mark);
        if (!hard) {
            insertSorted(this.visibleItems, mark);
        }
    }

    /**
     * Tells whether an actor may be shown. Kinds 2 and 64 are refused while locked, and also when
     * fast is false and MainScene.flagBits is 3. Kind 8 returns true at once unless it is in an
     * attack frame, and any other kind returns true. Only kind 8 in an attack frame and an allowed
     * kind 64 reach the final check, which may select the actor.
     */
    private static boolean canPlace(MapActor actor, boolean fast) {
        boolean inViewport;
        if (!actor.canAct()) {
            return false;
        }
        switch (actor.kind) {
            case 2:
                if (locked) {
                    return false;
                }
                if (!fast && MainScene.flagBits == 3) {
                    inViewport = false;
                } else {
                    inViewport = true;
                }
                return inViewport;
            case 8:
                if (!Companion.isAttackFrame(actor.getOptionShort(10))) {
                    return true;
                }
                break;
            case 64:
                if (locked) {
                    return false;
                }
                if (!fast && MainScene.flagBits == 3) {
                    return false;
                }
                break;
            default:
                return true;
        }
        // Auto-selects the actor only when bit 16 of AutoWalker.moveFlags is clear, nothing is
        // selected, the player can switch, and the actor is within 2 tiles.
        if ((AutoWalker.moveFlags & 16) == 0 && MapActor.currentActor == null && SessionState.activePlayer.canSwitch(true) && isNear(actor, SessionState.activePlayer, 2)) {
            MapActor.setCurrentActor(actor);
        }
        return true;
    }

    private boolean isActive(MapActor actor) {
        return isInView(actor, 0, 0) && actor.canAct();
    }

    /**
     * Goes backwards over one of the session's actor lists. An actor on screen that can act (kind
     * 1024 needs only to be on screen) is added to the view if it is missing. A unit that is
     * already visible has its carried actor refreshed instead. Any other visible actor gets
     * canPlace for its selection side effect. Actors off screen are removed with force, which also
     * clears them as the selection.
     */
    private void updateItems(Vector items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            MapActor item = (MapActor) items.elementAt(i);
            if (isInView(item, 0, 0) && (item.kind == 1024 || item.canAct())) {
                if (!this.visibleItems.contains(item)) {
                    removeFromView(item, false);
                } else if (item instanceof Unit && ((Unit) item).carried != null) {
                    removeFromView(((Unit) item).carried, false);
                } else {
                    canPlace(item, true);
                }
            } else {
                removeFromView(item, true);
            }
        }
    }

    /**
     * A tap hits an actor only if the actor is visible, is not a kind 8 actor outside its attack
     * frame, and the tap falls in a box 32 pixels wide and 90 tall, raised by the tile's height
     * offset. For example, pixelX 100, pixelY 200 and offset 8 give x from 84 to 116 and y from
     * 117 to 207. The first tap selects the actor, and a tap on the selected actor calls onRescue.
     */
    private boolean hitTestItem(int px, int py, MapActor unit) {
        if (unit.kind == 8 && !Companion.isAttackFrame(((Companion) unit).advanceQueue())) {
            return false;
        }
        if (!this.visibleItems.contains(unit)) {
            return false;
        }
        int off = getInstance().getTileId((int) unit.tileX, (int) unit.tileY);
        if (!UiHelper.isInsideRect(px, py, unit.pixelX - 16, unit.pixelX + 16, (unit.pixelY - 75) - off, (unit.pixelY + 15) - off)) {
            return false;
        }
        if (MapActor.getCurrentActorId() != unit.getActorId()) {
            MapActor.setCurrentActor(unit);
            return true;
        }
        MainScene.getInstance().onRescue();
        return true;
    }

    /**
     * True when lhs is null, or when both actors have the same id.
     */
    private static boolean sameOwner(MapActor lhs, MapActor rhs) {
        return lhs == null || (rhs != null && lhs.getActorId() == rhs.getActorId());
    }

    /**
     * Chebyshev distance in tiles; for example, (3, 4) and (5, 7) are max(2, 3) = 3 apart, so a
     * limit of 3 passes.
     */
    public static boolean isNear(MapActor a, MapActor b, int limit) {
        return Math.max(Math.abs(a.tileX - b.tileX), Math.abs(a.tileY - b.tileY)) <= limit;
    }

    /**
     * The loop returns at once while the player is stunned, or in action 6 outside a skill cast.
     * Status flag 4 shows notice 131. The loop goes round again only for a group-1 action aimed at
     * nobody or at the player: it opens dialog page 3, or page 4 if page 3 does not open, and then
     * aims at a selected actor whose dirCode is 0.
     */
    public static void handleTap(MapActor target, Item[] action) {
        Item[] args = action;
        MapActor target2 = target;
        AutoWalker autoWalker;
        while (true) {
            autoWalker = SessionState.activePlayer;
            if (autoWalker.isStunned(true) || autoWalker.actionType == 6 && !BattleController.inSkillCast) {
                return;
            }
            if (autoWalker.hasStatusFlag(4)) {
                ScreenManager.showMessage(GameStrings.notices[131]);
                return;
            }
            if (action == null || BattleController.getActionGroup(action) != 1 || target2 != null && target2.getActorId() != autoWalker.getActorId()) {
                break;
            }
            if (!Dialogs.getInstance().showPage(3)) {
                Dialogs.getInstance().showPage(4);
            }
            MapActor selected = MapActor.getCurrentActor();
            if (selected == null || selected.getDirCode() != 0) {
                break;
            }
            target2 = selected;
        }
        // A tap with no action on an actor whose dirCode is 0 uses SessionState.rowArray as its
        // action arguments.
        if (target2 != null && target2.getDirCode() == 0 && action == null) {
            args = SessionState.rowArray;
        }
        // The second cost check named autoWalker.targetActor, which no class declares; actionTarget is null
        // while no action runs (a cost skill then failed), so the caster stands in for it.
        // Continues only with a target, and either with no args or when the action is neither the
        // running one nor the queued one, every battle check passes and applyAction returns false.
        if ((args == null || (autoWalker.actionType != 5 || args[1].getValue() != autoWalker.actionArgs[1].getValue() || !sameOwner(autoWalker.actionTarget, target2))
                && (autoWalker.getOrderArgs() == null || args[1].getValue() != autoWalker.getOrderArgs()[1].getValue() || !sameOwner(autoWalker.getOrderTarget(), target2))
                && !BattleController.checkItemRequirement(autoWalker, args, true) && BattleController.checkCooldown(args, true) && BattleController.checkFlagBlock(args, true)
                && BattleController.checkStatRequirement(autoWalker, args, true) && BattleController.checkStatRequirement(autoWalker, args, true)
                && BattleController.checkTargetValid(args, target2, true) && BattleController.hasRequiredTarget(autoWalker, target2, args) && !BattleController.tryStartMoveAction(autoWalker, args))
                && target2 != null) {
            // Finds the range needed. A plain tap on an actor with dirCode above 0 needs 2 tiles
            // for kinds 2, 8 and 64, and starts the skill from GameStrings.keyBytes[2] when the
            // actor is farther away. A tap on any other kind returns. Otherwise the range comes
            // from getClampedPriority.
            int min = 0;
            if (target2.getDirCode() > 0 && args == null) {
                switch (target2.kind) {
                    case 2:
                    case 8:
                    case 64:
                        if (!isNear(target2, autoWalker, 2)) {
                            BattleController.tryStartSkill(autoWalker, GameStrings.keyBytes[2]);
                        }
                        min = 2;
                        break;
                    default:
                        return;
                }
            }
            if (min == 0) {
                min = BattleController.getClampedPriority(args);
            }
            // The action is set when the target is in range or the player lacks status 512; a
            // target in range is also passed to handleIncoming at once. Otherwise the player only
            // turns toward the target, and an explicit action shows notice 45.
            boolean blocked2 = isNear(target2, autoWalker, min);
            if (blocked2 || !autoWalker.hasStatusFlag(512)) {
                autoWalker.setAction(1, target2, args);
                if (blocked2) {
                    ServerConnection.getInstance();
                    ServerConnection.handleIncoming(target2);
                }
                return;
            }
            autoWalker.setState(autoWalker.state, MapActor.directionBetween(autoWalker, target2));
            if (args != null) {
                ScreenManager.showMessage(GameStrings.notices[45]);
            }
        }
    }

    public final boolean isBlocked(int reachKind, int px, int py) {
        // Coordinates outside the map, and row or column 0, count as blocked. Inside the map,
        // reachKind 2 or more is never blocked.
        if (py < this.rows && px < this.cols && px > 0 && py > 0) {
            // With no map loaded, every tile counts as blocked.
            if (this.blockedBits == null) {
                return true;
            }
            int idx = (this.cols * py) + px;
            if (reachKind >= 2) {
                return false;
            }
            // A set bit in blockedBits marks a tile that is blocked. reachKind 0 needs only
            // that bit, and reachKind 1 also needs the matching flagBits bit. For example, index
            // 300 is byte 37 with mask bitMasks[4].
            if ((this.blockedBits[idx / 8] & Marker.bitMasks[idx % 8]) != 0) {
                return reachKind != 1 || (Marker.bitMasks[idx % 8] & this.flagBits[idx / 8]) != 0;
            }
            return false;
        }
        return true;
    }

    /**
     * Adds the camera to a screen point and then converts it to a tile; for example, camera x 100
     * and tap x 50 give pixel 150, which is tile 6 with 24-pixel tiles.
     */
    public final TilePoint screenToTile(int x, int y) {
        return pixelToTile(this.pixelX + x, this.pixelY + y);
    }

    /**
     * Integer division truncates toward zero, so pixels from -23 to 23 all give tile 0; drawLayer
     * clamps the results to the map.
     */
    private static TilePoint pixelToTile(int x, int y) {
        return new TilePoint(x / tileWidth2, y / tileHeight2);
    }

    /**
     * Checks whether the tile's pixel rectangle overlaps the screen widened by w and h. The
     * screen's width comes from screenWidth and its height from viewHeight. For example, with w 0
     * and camera x 0, the tile at x -1 has its right edge at 0 and does not count.
     */
    public final boolean isOnScreen(int tx, int ty, int w, int h) {
        int x = tileWidth2 * tx;
        int y = tileHeight2 * ty;
        return (tileWidth2 + x) - this.pixelX > (-w) && x - this.pixelX < GameView.screenWidth + w && (tileHeight2 + y) - this.pixelY > (-h) && y - this.pixelY < viewHeight + h;
    }

    public final boolean isInView(Entity sp, int borderX, int borderY) {
        // A null entity is never in view.
        if (sp == null ? false : isOnScreen(sp.tileX, sp.tileY, borderX, borderY)) {
            // with a short view range, nearby units are only shown within range of the player
            if (!locked && sp instanceof MapActor && MapActor.kindFlag < 3) {
                switch (((MapActor) sp).kind) {
                    case 2:
                    case 8:
                    case 64:
                        // kindFlag 1 allows 5 tiles and kindFlag 2 allows 10. kindFlag 0 allows
                        // only the player's own tile.
                        // The ranges were counted on a phone's screen of 240 pixels; a wider screen
                        // widens them alike, so kindFlag 2 still reaches the screen's edges.
                        if (isNear((MapActor) sp, SessionState.activePlayer, MapActor.kindFlag * 5 * GameView.screenWidth / 240)) {
                            break;
                        }
                        if (!isNear((MapActor) sp, SessionState.activePlayer, MapActor.kindFlag * 5)) {
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The same Chebyshev test as isNear, applied to raw coordinates.
     */
    public static boolean isWithin(int x1, int y1, int x2, int y2, int radius) {
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) <= radius;
    }

    /**
     * Top-left pixel of the tile.
     */
    public static TilePoint tileToPixel(int tx, int ty) {
        return new TilePoint(tileWidth2 * tx, tileHeight2 * ty);
    }

    /**
     * Places the point at the middle of the screen and keeps the camera between 0 and the map size
     * minus the screen size. The lower bound is applied last, so a map smaller than the screen
     * gives 0. For example, screenWidth 240, mapWidth 480 and px 400 give 280, which is then
     * capped to 240.
     */
    private void centerOn(int px, int py) {
        int h;
        this.pixelX = px > (GameView.screenWidth >> 1) ? px - (GameView.screenWidth >> 1) : 0;
        int i = this.pixelX;
        int i2 = this.mapWidth;
        int w = GameView.screenWidth;
        if (i < i2 - w) {
            h = this.pixelX;
        } else {
            h = i2 - w;
        }
        this.pixelX = h;
        if (this.pixelX <= 0) {
            h = 0;
        } else {
            h = this.pixelX;
        }
        this.pixelX = h;
        this.pixelY = py > (viewHeight >> 1) ? py - (viewHeight >> 1) : 0;
        int i3 = this.pixelY;
        int i4 = this.mapHeight;
        int h2 = viewHeight;
        if (i3 < i4 - h2) {
            h = this.pixelY;
        } else {
            h = i4 - h2;
        }
        this.pixelY = h;
        if (this.pixelY <= 0) {
            h = 0;
        } else {
            h = this.pixelY;
        }
        this.pixelY = h;
        this.tileX = (byte) (px / tileWidth2);
        this.tileY = (byte) (py / tileHeight2);
    }

    /**
     * A pending refresh replaces visibleItems with pendingItems in their existing order. The
     * selection is then checked, the player is put into the view, and each actor list is updated.
     */
    public final void update() {
        if (GameView.pendingFlag) {
            GameView.pendingFlag = false;
            this.visibleItems.removeAllElements();
            int pending = this.pendingItems.size();
            for (int i = 0; i < pending; i++) {
                this.visibleItems.addElement(this.pendingItems.elementAt(i));
            }
        }
        AutoWalker player = SessionState.activePlayer;
        if (player != null) {
            MapActor current = MapActor.getCurrentActor();
            if (current != null) {
                if (!isInView(current, 0, 0)) {
                    clearSelection(current);
                } else if ((AutoWalker.moveFlags & 16) == 0) {
                    if (current.getActorId() == player.getActorId() || player.canSwitch(true) && !isNear(current, player, 2)) {
                        clearSelection(current);
                    }
                } else {
                    boolean valid = true;
                    // With the bit set, an actor whose kind is not 1 and whose dirCode is above 0
                    // loses the selection when it is more than 6 tiles away.
                    if (current.kind != 1 && current.getDirCode() > 0 && !isNear(current, player, 6)) {
                        valid = false;
                    }
                    if (!valid) {
                        clearSelection(current);
                    }
                }
            }
            if (!this.visibleItems.contains(player)) {
                removeFromView(player, false);
            }
            updateItems(SessionState.nodes);
            updateItems(SessionState.buildings);
            updateItems(SessionState.reserved);
            if (AutoWalker.reserveList != null) {
                removeFromView(AutoWalker.reserveList, false);
            }
        }
    }

    /**
     * Tests nodes, then buildings and what each carries, then the player and what the player
     * carries, each list from its last element; the first hit wins. When nothing is hit, the
     * player's action 1 ends and the method returns false.
     */
    public final boolean pickAt(int px, int py) {
        for (int i = SessionState.nodes.size() - 1; i >= 0; i--) {
            if (hitTestItem(px, py, (MapActor) SessionState.nodes.elementAt(i))) {
                return true;
            }
        }
        for (int i2 = SessionState.buildings.size() - 1; i2 >= 0; i2--) {
            Unit b = (Unit) SessionState.buildings.elementAt(i2);
            if (hitTestItem(px, py, b)) {
                return true;
            }
            if (b.getCarried() != null && hitTestItem(px, py, b.getCarried())) {
                return true;
            }
        }
        Unit sp = SessionState.activePlayer;
        if (hitTestItem(px, py, sp)) {
            return true;
        }
        if (sp.getCarried() == null || !hitTestItem(px, py, sp.getCarried())) {
            SessionState.activePlayer.endAction(1);
            return false;
        }
        return true;
    }

    /**
     * ServerConnection.setFlag(mask, true) clears the bit: flag 16384 is clear while portals may
     * be used (137 and 106 clear it) and set from a portal request until the next arrival.
     */
    public final void onTap(short tx, short ty) {
        // Scans only while ServerConnection.isFlagSet() is false, and starts each scan with no
        // portal found.
        if (!ServerConnection.getInstance().isFlagSet()) {
            targetId = 0;
            int i = SessionState.flags.size() - 1;
            while (true) {
                if (i < 0) {
                    break;
                }
                Item[] z = (Item[]) SessionState.flags.elementAt(i);
                // A flag entry holds an id message in z[0] and tile x and y in z[1] and z[2]. It
                // matches a tap within one tile on both axes; for example, a flag at (10, 5)
                // matches a tap at (11, 4). The scan goes from the last entry, and the first match
                // wins.
                if (z != null && ((tx + 1) >= z[1].getValue() && (tx - 1) <= z[1].getValue() && (ty + 1) >= z[2].getValue() && (ty - 1) <= z[2].getValue())) {
                    targetId = (byte) ((ByteMessage) z[0]).value;
                    break;
                }
                i--;
            }
            int n = targetId;
            if (n > 0) {
                // Stops the player and drops the collected chunk buffers before the portal request
                // is sent.
                SessionState.activePlayer.idle();
                SessionState.activePlayer.hasMovedSince(true);
                SessionState.activePlayer.stopWith(false, -1);
                chunkD = null;
                chunkA = null;
                attrData = null;
                PacketDispatcher.sendItemAction((short) 130, this.originX, tx, ty, (short) n);
                // Passing false sets flag 16384, which blocks further portal taps until the next
                // arrival.
                ServerConnection.getInstance().setFlag(16384, false);
            }
        }
    }

    /**
     * With force true, the actor loses its selection, leaves the view and is removed from Dialogs.
     * If it is a kind 1 or kind 64 unit carrying another actor, the loop then repeats for the
     * carried actor, with force true only when the carrier is not registered. Without force, the
     * actor is taken out and put back in sorted order only when its kind allows it.
     */
    public final void removeFromView(MapActor actor, boolean force) {
        MapActor sp = actor;
        while (true) {
            if (force) {
                clearSelection(sp);
            }
            boolean hadItem = this.visibleItems.removeElement(sp);
            if (!force) {
                int keepOut;
                decide: {
                    // Kind 1 always goes back in. Kind 2, and kind 8 when registered and active,
                    // go back in if they are active and canPlace allows them. Kind 8 in any other
                    // state is left out. Kind 64 is left out when it is unregistered or inactive,
                    // or when it was not visible and canPlace refuses it. Any other kind always
                    // goes back in.
                    switch (sp.kind) {
                        case 1:
                            keepOut = 0;
                            break decide;
                        case 2:
                            break;
                        case 8:
                            if (sp.isRegistered() && isActive(sp)) {
                                break;
                            }
                            return;
                        case 64: {
                            int inactive = sp.isRegistered() && isActive(sp) ? 0 : 1;
                            // canPlace runs here only for an actor that was not already visible,
                            // because of short-circuit evaluation.
                            keepOut = !hadItem && !canPlace(sp, false) ? 1 : inactive;
                            break decide;
                        }
                        default:
                            insertSorted(this.visibleItems, sp);
                            return;
                    }
                    if (isActive(sp) && canPlace(sp, false)) {
                        insertSorted(this.visibleItems, sp);
                        return;
                    }
                    return;
                }
                // Kinds 1 and 64 refresh the actor they carry before deciding about themselves.
                MapActor carried = ((Unit) sp).getCarried();
                if (carried != null) {
                    removeFromView(carried, false);
                }
                if (keepOut != 0) {
                    return;
                }
                insertSorted(this.visibleItems, sp);
                return;
            }
            Dialogs.removeUnit(sp);
            switch (sp.kind) {
                case 1:
                case 64: {
                    MapActor a3 = ((Unit) sp).getCarried();
                    if (a3 != null) {
                        force = !sp.isRegistered();
                        sp = a3;
                        continue;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * The next step of the actor's path is blocked: the path is dropped and a new one to the same
     * end is asked for.
     */
    public final void onMoveBlocked(MapActor actor) {
        if (actor.path != null && actor.path.size() > 0) {
            // Needs at least one step in the path. The path is set to null before moveTo, so the
            // new request starts from the old end point with no old steps left.
            TilePoint end = (TilePoint) actor.path.lastElement();
            actor.path = null;
            actor.moveTo((byte) end.x, (byte) end.y, (byte) -1, null, false);
        }
    }

    public final void moveCursor(int tx, int ty) {
        // A tap near a portal uses it.
        onTap((short) tx, (short) ty);
        // The shared cursor moves to the tapped tile, starts the Mount meter with 2000, and is
        // re-sorted into visibleItems.
        cursor.tileX = (byte) tx;
        cursor.tileY = (byte) ty;
        Mount.meter.start(2000);
        dropItem(cursor, false);
    }

    public final void loadMap() {
        try {
            // The inflated data starts with a 5-byte header: byte 0 is not read, bytes 1 and 2
            // give columns and rows, and bytes 3 and 4 give the tile width and height.
            ZipInflater zlib = new ZipInflater(mapData);
            byte[] data = zlib.extract();
            byte[] header = new byte[5];
            int offs = 0;
            for (int i = 0; i < header.length; i++) {
                header[i] = data[offs];
                offs++;
            }
            byte mw = header[1];
            byte mh = header[2];
            byte tw = header[3];
            byte th = header[4];
            // A size of zero or less, which includes byte values of 128 or more read as signed,
            // throws before any old map data is cleared.
            if (mw <= 0 || mh <= 0) {
                throw new IllegalArgumentException();
            }
            tileIds = null;
            this.blockedBits = null;
            this.layerBits = null;
            this.pendingItems.removeAllElements();
            this.visibleItems.removeAllElements();
            this.cols = mw;
            this.rows = mh;
            tileWidth2 = tw;
            tileHeight2 = th;
            this.mapWidth = this.cols * tileWidth2;
            this.mapHeight = this.rows * tileHeight2;
            Dialogs.getInstance().refreshGroups();
            byte tx = header[1];
            byte ty = header[2];
            // The sprite table is cleared and reloaded before tile ids are read.
            work.tables.Sprite.cache.clear();
            work.tables.Sprite.loadData();
            tileIds = new byte[tx * ty];
            int tidx = 0;
            // cols * rows tile bytes follow, then three bit arrays of (n + 7) / 8 bytes each, in
            // the order blocked, layer and flags. For example, 20 by 15 tiles take 300 bytes plus
            // 3 times 38, so 419 bytes with the header.
            for (int i2 = 0; i2 < tx; i2++) {
                for (int k = 0; k < ty; k++) {
                    tileIds[tidx] = data[offs];
                    offs++;
                    tidx++;
                }
            }
            this.blockedBits = new byte[((tx * ty) + 7) / 8];
            for (int i3 = 0; i3 < this.blockedBits.length; i3++) {
                this.blockedBits[i3] = data[offs];
                offs++;
            }
            this.layerBits = new byte[((tx * ty) + 7) / 8];
            for (int i4 = 0; i4 < this.layerBits.length; i4++) {
                this.layerBits[i4] = data[offs];
                offs++;
            }
            this.flagBits = new byte[((tx * ty) + 7) / 8];
            for (int i5 = 0; i5 < this.flagBits.length; i5++) {
                this.flagBits[i5] = data[offs];
                offs++;
            }
            mapData = null;
            // The pattern is built from the blocked bits and the map size in tiles.
            UiHelper.createPattern(this.blockedBits, (int) header[1], (int) header[2]);
        } catch (Exception e) {
            // Any failure, including short data or a failed inflate, shows the server list with a
            // map-load error message.
            ServerConnection.showServerList("地图加载出错！", false);
        }
    }

    public static void reset() {
        // Clears transient screens and stops the player before the session reset.
        ScreenManager.clearTransient();
        SessionState.activePlayer.idle();
        // A walk asked for in the map left (its path not in yet) is not walked in the next one.
        SessionState.activePlayer.setPathPending(false);
        ScreenManager.create(61);
        SessionState.resetSession(false);
        targetId = 0;
    }

    public static void clearInstance() {
        instance = null;
    }

    // appends a received chunk to the buffer selected by slot
    public static void loadChunk(byte[] src, int slot) {
        // Slots 0 to 5 select chunkA, Sprite.datData, Sprite.pngData, chunkD, mapData and chunkF
        // in turn.
        byte[] newData;
        byte[] orig = null;
        if (slot == 0) {
            orig = chunkA;
        } else if (slot == 1) {
            orig = app.item.Sprite.datData;
        } else if (slot == 2) {
            orig = app.item.Sprite.pngData;
        } else if (slot == 3) {
            orig = chunkD;
        } else if (slot == 4) {
            orig = mapData;
        } else if (slot == 5) {
            orig = chunkF;
        }
        // The buffer grows by the chunk's length, and the chunk is copied in at bufferOffset. For
        // example, a 100-byte buffer, offset 100 and a 50-byte chunk give 150 bytes and offset
        // 150. An offset outside 0 to the old length releases Sprite resources and drops the
        // chunk.
        if (orig != null) {
            newData = new byte[orig.length + src.length];
            if (bufferOffset < 0 || bufferOffset > newData.length - src.length) {
                app.item.Sprite.releaseResources();
                return;
            }
            System.arraycopy(orig, 0, newData, 0, orig.length);
            System.arraycopy(src, 0, newData, bufferOffset, src.length);
        } else {
            // An empty slot takes the chunk array itself and starts counting from 0. For a slot
            // outside 0 to 5 nothing is stored, but bufferOffset is still set.
            newData = src;
            bufferOffset = 0;
        }
        bufferOffset += src.length;
        if (slot == 0) {
            chunkA = newData;
        } else if (slot == 1) {
            app.item.Sprite.datData = newData;
        } else if (slot == 2) {
            app.item.Sprite.pngData = newData;
        } else if (slot == 3) {
            chunkD = newData;
        } else if (slot == 4) {
            mapData = newData;
        } else if (slot == 5) {
            chunkF = newData;
        }
    }

    public static void loadImageChunk(byte[] data, int slot) {
        // Inflates the data, drops its first two bytes and parses the rest with readPacket; slot 1
        // fills attrData and any other slot fills Sprite.imgData. Inflated data of fewer than two
        // bytes makes a negative array size and throws.
        byte[] result = new ZipInflater(data).extract();
        byte[] trimmed = new byte[result.length - 2];
        System.arraycopy(result, 2, trimmed, 0, result.length - 2);
        if (slot == 1) {
            attrData = UiHelper.readPacket(null, 0, trimmed);
        } else {
            app.item.Sprite.imgData = UiHelper.readPacket(null, 0, trimmed);
        }
    }
}
