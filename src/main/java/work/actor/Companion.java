/*
 * Map actor whose stats, home tile, wander type and flags come from numbered option slots
 * (getOptionInt/getOptionShort), and whose callbacks write changes back into the entries vector.
 * tick drives it each frame: it logs battle frames and removes the actor while in state 4, runs
 * pending actions, follows paths, and wanders around the home tile for wander types 200 and 201.
 * An optional waypoint route replaces state 0, so the actor steps through scripted 2xxx states,
 * advanced from canSkipTurn. draw paints a composite sprite for kind 16; otherwise it paints body
 * layers, a name tag, a timed badge and a mode mark.
 */
package work.actor;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.mainmy.BattleController;
import work.mainmy.Dialogs;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.ParamList;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.widget.ScrollMenu;

public final class Companion extends MapActor {
    public static int                  sceneId = -1;
    public byte                        mode;
    /**
     * Floating text shown above the actor until badge.scrollPause milliseconds have passed since
     * startTime; draw sets it to null afterwards.
     */
    public ScrollMenu                 badge;
    public long                        startTime;
    /**
     * Action frames that tick hands once to BattleController.logActionDetails and then clears.
     */
    public Item[]                       frames;
    private String              labelText;
    /**
     * Waypoint list. Element 0 is the cursor into this same array. Later elements encode state
     * offset and frame as offset*100+frame, so entry 1503 means state 2015, frame 3. Null when no
     * route is active.
     */
    private int[]                    route;
    /**
     * Flipped between 0 and 1 on every draw call.
     */
    private int                   blinkPhase;

    public Companion(int id) {
        super(0, 0, (byte) 0, id);
        this.blinkPhase = 0;
        this.kind = 8;
        // Ids from 500000 to 599999 are kind 16, which draw paints as a composite. For example, id
        // 512345 gives offset key 12345/10 = 1234.
        if (id / 100000 == 5) {
            this.kind = 16;
            this.sizeX = Sprite.getOffsetX(id % 100000 / 10);
            this.sizeY = Sprite.getOffsetY(id % 100000 / 10);
        }

        this.speed = 2;
        // spriteHeight is floored at 45; draw places the animation box, badge and marks this far
        // above the actor's screen point.
        if (this.spriteHeight < 45) {
            this.spriteHeight = 45;
        }

    }

    /**
     * True for every frame except 300, 0 and 203.
     */
    public static boolean isAttackFrame(int frame) {
        return frame != 300 && frame != 0 && frame != 203;
    }

    private void drawMark(Graphics g, int x, int y) {
        int icon;
        // Modes 3/5 share an icon and modes 4/6 share another; modes outside 1–8 draw nothing.
        switch (this.mode) {
        case 1:
            icon = 4;
            break;
        case 2:
            icon = 3;
            break;
        case 3:
        case 5:
            icon = 1;
            break;
        case 4:
        case 6:
            icon = 0;
            break;
        case 7:
            icon = 2;
            break;
        case 8:
            icon = 5;
            break;
        default:
            icon = -1;
            break;
        }

        if (icon != -1) {
            UiHelper.drawStatusIcon(icon, x, y, g);
        }

    }

    @Override
    public final int getFlags() {
        return this.getOptionInt(13);
    }

    @Override
    public final void tick() {
        super.tick();
        boolean removed = false;
        // While in state 4 with the sprite not finished, queued frames go to the battle log once.
        // Status flag 1 also removes the companion from the session and from the map view.
        if (this.state == 4 && !this.isSpriteFinished()) {
            if (this.frames != null) {
                BattleController.logActionDetails(this.frames);
                this.frames = null;
            }

            if (this.hasStatusFlag(1)) {
                SessionState.removeActor(this.getOptionInt(0));
                MapView.getInstance().removeFromView(this, true);
                removed = true;
            }
        }

        // A removed actor counts as blocked, so the rest of tick is skipped for it.
        boolean blocked = removed || MapView.getInstance().isBlocked(this.areaId, this.tileX, this.tileY);
        if (!blocked) {
            // A pending action takes priority over movement. After that, status flag 2 keeps the
            // actor still.
            if (this.actionType != 0) {
                this.updateAction();
                return;
            }

            if (this.hasStatusFlag(2)) {
                return;
            }

            // With no path and a nextRandom(30) roll of 0, types 200/201 with a nonzero radius
            // (option 3) pick a wander target. Otherwise advancePath runs, including when the path
            // is empty and the roll missed.
            if ((this.path == null || this.path.size() == 0) && UiHelper.nextRandom(30) == 0) {
                if (this.getOptionShort(10) == 200 || this.getOptionShort(10) == 201) {
                    int radius = this.getOptionInt(3);
                    if (radius != 0) {
                        // targetX starts as the home X (option 1) and homeY is the home Y (option
                        // 2). Candidates are drawn around the current tile but must lie within
                        // radius of home.
                        int targetX = (byte) this.getOptionShort(1);
                        byte homeY = (byte) this.getOptionShort(2);
                        int tryX = this.tileX + UiHelper.nextRandom(radius * 2) - radius;
                        int tryY = this.tileY + UiHelper.nextRandom(radius * 2) - radius;
                        int attempts = 0;
                        // Look for a free tile near the home position, giving up after ten tries.
                        while (true) {
                            if (Math.abs(homeY - tryY) <= radius && Math.abs(targetX - tryX) <= radius && !MapView.getInstance().isBlocked(this.areaId, tryX, tryY)) {
                                targetX = tryX;
                                break;
                            }
                            tryX = this.tileX + UiHelper.nextRandom(radius * 2) - radius;
                            tryY = this.tileY + UiHelper.nextRandom(radius * 2) - radius;
                            // After ten misses, targetX is still the home X and tryY becomes the
                            // home Y, so the actor walks back to its home tile.
                            if (++attempts >= 10) {
                                tryY = homeY;
                                break;
                            }
                        }

                        this.moveTo((byte) targetX, (byte) tryY, (byte) -1, null, false);
                        return;
                    }
                }
            } else {
                this.advancePath(-1);
            }

        }
    }

    @Override
    public final boolean isRegistered() {
        // True only while SessionState.nodes holds this object.
        return SessionState.nodes.contains(this);
    }

    @Override
    protected final void announce() {
        super.announce();
        // Dialog page 3 opens when the current actor is this companion and its direction code is
        // 0.
        if (currentActor != null && currentActor.getActorId() == this.getOptionInt(0) && this.getDirCode() == 0) {
            Dialogs.getInstance().showPage(3);
        }

    }

    @Override
    public final void updateTeamGroup() {
        // Actors of AutoWalker.idleKind skip team grouping. They get direction code 1 and are
        // recolored through onAfterAction instead.
        if (this.getOptionInt(15) != AutoWalker.idleKind) {
            super.updateTeamGroup();
        } else {
            this.setDirCode(1);
            this.onAfterAction();
        }

    }

    @Override
    protected final boolean canSkipTurn() {
        boolean handled;
        // Only 2xxx states are handled here. When isSpriteFinished is false and there is no route,
        // the state resets to 0. With a route, cursor route[0] steps forward and the next entry
        // becomes the state: entry 2207 gives state 2022, frame 7. At the last entry the state is
        // left unchanged.
        if (this.state / 1000 == 2) {
            if (!this.isSpriteFinished()) {
                if (this.route == null) {
                    this.setState(0, -1);
                } else if (this.route[0] < this.route.length - 1) {
                    ++this.route[0];
                    this.setState(this.route[this.route[0]] / 100 + 2000, this.route[this.route[0]] % 100);
                }
            }

            handled = true;
            return handled;
        } else {
            handled = false;
            return handled;
        }
    }

    public final String updateHealthState() {
        // The label is requested once through ParamList.send (code 1147, with this actor's id) and
        // the view is marked busy. Null comes back until setLabel stores the text.
        if (this.labelText == null) {
            ParamList.getInstance();
            ParamList.send(1147, new ByteMessage((byte) 1), new IntValue(this.getOptionInt(0)));
            GameView.setBusy(true, false);
        }

        return this.labelText;
    }

    @Override
    public final void draw(Graphics g) {
        int screenX = MapView.getInstance().toScreenX(this.pixelX);
        // The screen Y is shifted up by getTileId for the tile under the actor.
        int screenY = MapView.getInstance().toScreenY(this.pixelY) - MapView.getInstance().getTileId(this.tileX, this.tileY);
        int height = this.spriteHeight;
        // Kind 16 draws only a composite built from option 9. For example, 512345 gives image key
        // 1234 and frame 5.
        if (this.kind == 16) {
            int armor = this.getOptionInt(9);
            Sprite.drawComposite(g, armor % 100000 / 10, screenX, screenY, armor % 10);
            return;
        }

        // drawFull runs twice: with true before the sprites and animation, and with false after
        // the name tag.
        this.drawFull(g, screenX, screenY, true);
        this.paintSprites(g, screenX, screenY);
        this.drawAnimation(g, screenX - 26, screenY - height, 50, 4);
        // The tag is skipped (offset 0) when the map is unlocked, another actor is current, and
        // status flag 8 and MainScene.showMinimap are not both set. Otherwise drawNameTag runs,
        // and a return equal to screenX also gives offset 0.
        int nameOffset = !MapView.locked && this.getCurrentActorId() != this.getOptionInt(0) && (!this.hasStatusFlag(8) || !MainScene.showMinimap)
                || super.drawNameTag(g, screenX, screenY - height - GameStrings.defaultWidth) == screenX ? 0 : GameStrings.defaultWidth;
        if (this.blinkPhase > 0) {
            this.blinkPhase = 0;
        } else {
            this.blinkPhase = 1;
        }

        this.drawFull(g, screenX, screenY, false);
        int baseY = screenY - nameOffset;
        int labelTop = baseY - height;
        if (this.badge != null) {
            // While the pause lasts, the badge is centred over the actor, clamped to x ≥ 1 and to
            // the right screen edge, and placed above labelTop.
            if (System.currentTimeMillis() - this.startTime < this.badge.scrollPause) {
                int badgeX = screenX - (this.badge.width >> 1);
                if (badgeX <= 0) {
                    badgeX = 1;
                } else if (badgeX + this.badge.width > GameView.screenWidth) {
                    badgeX = GameView.screenWidth - this.badge.width;
                }

                this.badge.setPosition(badgeX, labelTop - this.badge.height);
                UiHelper.drawTintedBox(g, badgeX, this.badge.y, this.badge.width, this.badge.height, GameView.screenWidth, 0);
                this.badge.paint(g);
            } else {
                this.badge = null;
            }
        }

        // Bit 131072 of option 13 adds status icon 6 and shifts the mode mark 12 pixels left.
        // Without that bit, the mode mark appears only when a sprite is loaded.
        if ((this.getOptionInt(13) & 131072) != 0) {
            int markY = baseY - height - 10;
            UiHelper.drawStatusIcon(6, screenX, markY, g);
            this.drawMark(g, screenX - 12, markY);
        } else if (this.sprite != null) {
            this.drawMark(g, screenX, baseY - height - 10);
        }
    }

    @Override
    public final void paintEffects(Graphics g, int x, int y, boolean front) {
        super.paintEffects(g, x, y, front);
        // After effects are painted, a companion with wander type 0 is removed from the session if
        // at most one HUD window is open.
        if (this.getOptionShort(10) == 0 && this.hudState.windows.size() <= 1) {
            SessionState.removeActor(this.getOptionInt(0));
        }

    }

    public final void setLabel(String label) {
        this.labelText = label;
    }

    @Override
    public final void onFocus(boolean focused) {
        // Losing focus always clears flag 1. Gaining focus sets it only when idleTicks is nonzero
        // or the actor is stunned.
        if (!focused || this.idleTicks != 0 || this.isStunned(false)) {
            this.setFlag(1, focused);
        }
    }

    public final void setWaypoints(int[] route) {
        this.route = route;
        // setState(0, -1) lets the override swap state 0 for the route's current entry. In any
        // other state the route waits: a later setState(0, ...) starts it, and a nonzero state
        // outside the 2xxx range discards it.
        if (this.state == 0 || this.state / 1000 == 2) {
            this.setState(0, -1);
        }

    }

    @Override
    public final boolean drawAnimation(Graphics g, int x, int y, int width, int frames) {
        // Animation is drawn only while status flag 2 is set.
        return this.hasStatusFlag(2) ? super.drawAnimation(g, x, y, width, frames) : false;
    }

    @Override
    public final void registerPosition() {
        // Kind 16 actors and actors that cannot act cache nothing. Modes 2, 3, 4 and 7 are cached
        // as they are; other modes become -6 for wander types 200/201.
        if (this.kind != 16 && this.canAct()) {
            byte effect = this.mode;
            switch (this.mode) {
            case 2:
            case 3:
            case 4:
            case 7:
                break;
            default:
                switch (this.getOptionShort(10)) {
                case 200:
                case 201:
                    effect = -6;
                }
            }

            this.cacheEffect(this.getOptionInt(0), effect, this.tileX, this.tileY);
        }
    }

    public final int advanceQueue() {
        return this.getOptionShort(10);
    }

    /**
     * These callbacks write into fixed entry slots: 5 here, then 6 for onMoved, 7 for onStateSet,
     * 8 for onMaxChanged and 13 for onAction.
     */
    @Override
    public final void onHpChanged(int value) {
        ((Item) this.entries.elementAt(5)).setValue(value);
    }

    public final void rebuild() {
        // Option 9 = 7 gives key 7011. The sprite text under that key is parsed as a decimal int
        // and applied as flags.
        int key = this.getOptionInt(9) * 1000 + 11;
        if (this.sprite != null) {
            String text = this.sprite.getLabel(key);
            if (text != null) {
                this.applyFlags(Integer.parseInt(text), false);
            }
        }

    }

    @Override
    public final void onMoved(int value) {
        ((Item) this.entries.elementAt(6)).setValue(value);
    }

    public final void resetRoute() {
        // The home tile comes from options 1 and 2. setState(0, -1) then resumes the current route
        // entry if a route is set.
        this.setPosition(this.getOptionShort(1), this.getOptionShort(2));
        this.setState(0, -1);
    }

    @Override
    public final void onStateSet(int value) {
        ((Item) this.entries.elementAt(7)).setValue(value);
    }

    @Override
    public final boolean setState(int state, int frame) {
        // With route {1, 1503, 2207}, setState(0, f) becomes state 2015, frame 3. A nonzero state
        // outside 2000–2999 drops the route.
        if (this.route != null) {
            if (state == 0) {
                state = this.route[this.route[0]] / 100 + 2000;
                frame = this.route[this.route[0]] % 100;
            } else if (state / 1000 != 2) {
                this.route = null;
            }
        }

        return super.setState(state, frame);
    }

    @Override
    public final void onMaxChanged(int value) {
        ((Item) this.entries.elementAt(8)).setValue(value);
    }

    @Override
    public final int getActorId() {
        return this.getOptionInt(0);
    }

    @Override
    public final String getLabel() {
        // Reads option text 11, unlike getLabel(int), which reads the sprite's texts.
        return this.getOptionText(11);
    }

    @Override
    protected final void onAction(int value) {
        ((Item) this.entries.elementAt(13)).setValue(value);
    }

    @Override
    public final int getAttack() {
        return this.getOptionShort(14);
    }

    @Override
    public final int getArmor() {
        return this.getOptionInt(9);
    }

    @Override
    public final int getHealth() {
        return this.getOptionInt(5);
    }

    @Override
    public final int getMaxHealth() {
        return this.getOptionInt(6);
    }

    @Override
    public final int getEnergy() {
        return this.getOptionInt(7);
    }

    @Override
    public final int getMaxEnergy() {
        return this.getOptionInt(8);
    }

    @Override
    public final int getKind() {
        return this.getOptionInt(15);
    }

    @Override
    public final void onAfterAction() {
        // A lucky item keyed by this actor's id forces palette colour 2. Otherwise direction code
        // 0 gives colour 2, code 1 gives colour 0, and other codes leave the colour unchanged.
        if (AutoWalker.luckyItems.get(this.getOptionInt(0)) != null) {
            this.setTextColor(GameStrings.colorPalette[2]);
        } else {
            switch (this.getDirCode()) {
            case 0:
                this.setTextColor(GameStrings.colorPalette[2]);
                break;
            case 1:
                this.setTextColor(GameStrings.colorPalette[0]);
            }
        }

    }

    /**
     * Set when a wandering companion (200/201) with status 1 is retired: its negated id.
     */
    public int previousId;

    /**
     * After new attributes (packet update, or action 131 changing the home tile 1/2): the
     * companion is put on its home tile.
     */
    public final void refreshAttributes() {
        this.setPosition(this.getOptionShort(1), this.getOptionShort(2));
    }

    /**
     * Text k of the companion's sprite (as rebuild reads its frame from it), null without one.
     */
    public final String getLabel(int key) {
        return this.sprite != null ? this.sprite.getLabel(key) : null;
    }
}
