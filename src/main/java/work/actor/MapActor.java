/*
 * Keeps one actor on the tile map: its tile and pixel position, a numeric state that selects
 * sprite frames, and Vectors of timed effects, numbers, status records and one queued order.
 * moveTo asks PathFinder for a route and takes the reply as a FrameHeader on a later call while
 * pathPending is set. advancePath and startMove then walk that route tile by tile through
 * tryPathDirections and tryMove. tick() counts the queues down and drives state changes, and after
 * construction every change passes through setState. Drawing runs in two passes that share the
 * static reserved cursors, so for any one actor the pass with true must come before the pass with
 * false.
 */
package work.actor;

import app.item.Sprite;
import app.model.BoolValue;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import app.zip.FrameHeader;
import app.zip.PathFinder;
import app.zip.TilePoint;
import compat.midp.lcdui.Graphics;
import work.mainmy.BattleController;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.ParamList;
import work.mainmy.ServerConnection;
import work.tables.ByteTables;
import work.tables.ByteTables2;
import work.tables.ByteTables3;
import work.tables.GameStrings;
import work.tables.ItemStore;
import work.tables.SoundManager;
import work.widget.ItemSlot;
import work.widget.ScreenManager;

import java.util.Hashtable;
import java.util.Vector;

public class MapActor extends Entity {
    /**
     * At 0, names are drawn plainly. From 1 on, they get a shadow colour from tintColors[(gemIndex
     * - 1) % length], so gemIndex 1 uses tintColors[0].
     */
    public static int gemIndex;
    public static byte kindFlag;
    /**
     * One overlay shared by every actor. drawHud draws it only under the current actor, picks
     * frame 0 when dirCode is 0 and frame 1 otherwise, and then ticks it.
     */
    private static Sprite overlayCache;
    protected static work.tables.Sprite imageBank;
    public static boolean paused;
    /**
     * Keyed by the decimal actor id string. Each value is an Item[] {value, x * 4, y * 4} written
     * by cacheEffect; registerPosition stores tile positions there with value -1.
     */
    public static Hashtable effectCache;
    /**
     * Scratch results of loadAnimOffsets, read at once by drawSpriteSet for the part just looked
     * up.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Cursors carried from the first drawing pass to the second: [0] for paintEffects over
     * hudState.windows, [1] for drawFull over waitQueue, [2] for drawFull over animQueue. Because
     * they are static, they only hold between the two passes of one actor.
     */
    private static int[] reserved;
    /**
     * popNext writes it (2 when an order exists, 3 when none), and tick reads it right after that
     * call to decide whether to drop the order of a finished target.
     */
    protected static byte pendingMode;

    public String label;
    public int actorId;
    public byte areaId;
    public int pixelX;
    public int pixelY;
    public Sprite[] spriteSet;
    public byte targetX;
    public byte targetY;
    /**
     * A facing held back until the next switch to state 0. setState then copies it into moveStyle
     * (a negative value becomes 0) and resets this field to -1.
     */
    public byte queuedState;
    /**
     * Option values read by position through getOptionText, getOptionByte, getOptionShort and
     * getOptionInt. Each getter casts to its own Item type, so an entry of another type at that
     * index throws ClassCastException. An index past the end yields null or 0.
     */
    public Vector entries;
    /**
     * Action state code. tryMove sets 1 and 0 is idle. isDead tests for 5, isMoving treats
     * 1000-1999, odd 21-61 and 6 as moving, and isAttackFrame treats 6 and even 20-60 as attack
     * frames.
     */
    public int state;
    public int textColor;
    /* NOTE: kind is declared in the Entity base class. */
    public Vector path;
    private byte tickCounter;
    /**
     * startMove sets it to the picked direction, or leaves it at -1 when the target tile equals
     * the current one.
     */
    private byte facing;
    /**
     * Bits changed by setFlag and tested by hasStatusFlag. canAct checks 128, setState checks 4,
     * and tryPathDirections will not step while any bit of 516 is set.
     */
    private short statusFlags;
    /**
     * The single queued order, as six elements: [0] order id, [1] order state, [2] target actor,
     * [3] status sprite, [4] argument Items, [5] effect id. Empty means no order; readers index it
     * directly whenever its size is above zero.
     */
    private Vector actionQueue;
    /**
     * Countdown started by setHealth when health reaches 0. tick decrements it, and once it is 0,
     * updateHealthState raises the 0x20 stun bit.
     */
    public byte idleTicks;
    /**
     * Pairs of an IntValue delay followed by either a number Sprite from queueEffect or an Item[]
     * {text, age} from queueText. drawFull hides the second element while the delay is above 0.
     */
    private Vector effectQueue;
    /**
     * Starts with a BoolValue marker. drawFull draws entries before the marker in its first pass
     * and entries after it in the second; queuePathEffect inserts delay and sprite groups on
     * either side.
     */
    private Vector animQueue;
    /**
     * Maps a sprite's pendingFrame to an int[5] track: [0] and [1] the current screen position,
     * [2] the key, [3] pixels moved per draw, and [4] set to 1 once the sprite has reached its
     * goal.
     */
    private ItemStore pathTable;
    /**
     * IntValues that pack tick * 10000 + state; advanceQueue consumes them from the front.
     */
    public Vector moveQueue;
    /**
     * Pairs of an Item[] (countdowns, amount, total) and the digit Sprite showing the total. tick
     * replaces a finished array with IntValue(9) and removes the pair once that count reaches 0.
     */
    private Vector deferredQueue;
    /**
     * Starts with a marker Item. drawFull draws the Object[] status records kept here: those after
     * the marker in the first pass, the rest in the second.
     */
    public Vector waitQueue;
    /**
     * Pixels moved per step. tryPath caps it at the tile width and height, so one step crosses at
     * most one tile boundary.
     */
    public short speed;
    /**
     * Starts at 1. updateTeamGroup sets it to 0 for actors of another team or of a listed kind.
     * canAct is false only when this is 0 and status flag 128 is set.
     */
    private byte dirCode;
    public byte teamId;
    /**
     * moveTo sets it when it requests a route. While it is set, moveTo issues no new request and
     * instead takes the route from the FrameHeader it is given.
     */
    private boolean pathPending;
    /**
     * The current action. 0 means none; 1, 3, 4, 5, 6 and 7 are handled by updateAction and
     * endAction. actionTarget and actionArgs belong to the action and are cleared with it.
     */
    public int actionType;
    public Item[] actionArgs;
    public MapActor actionTarget;
    /**
     * Health lost recently that has not yet faded out. setHealth adds losses to it, and
     * drawAnimation draws it as a segment that shrinks with each draw.
     */
    private int displayHealth;
    /**
     * Counts draws since the last health change; drawAnimation shows both the old and the new
     * value while it is below 2.
     */
    private int animStep;
    /**
     * New health minus old health from the last setHealth call, positive for gains.
     */
    private int healthDelta;
    /**
     * Time in milliseconds when a damage number was last drawn. At 0 the health bar is hidden, and
     * drawFull resets it to 0 once 5000 ms have passed.
     */
    private long lastHitTime;
    /**
     * Its windows Vector holds Sprites that paintEffects draws around the body, split by the first
     * entry that is not a Sprite; findSpriteByKey searches it.
     */
    public WindowList hudState;
    /**
     * Facing 0-3 as returned by facingFromDelta. setState stores a new facing from its direction
     * argument, and spriteKeyFor passes it to readConfigValue to choose the frame.
     */
    public byte moveStyle;
    public Sprite sprite;
    /**
     * Taken from sprite.getMaxXOffset() when the constructor builds a sprite.
     */
    protected int spriteHeight;

    /**
     * Returns -1 for negative ids, 0 when the hundred-thousands digit is 2, and 1 otherwise. For
     * example, 245000 gives digit 2 and so 0, while 2130000 gives 21 % 10 = 1 and so 1.
     */
    public static byte regionKind(int id) {
        return (id < 0) ? (byte) -1 : (((id / 100000) % 10 == 2) ? (byte) 0 : (byte) 1);
    }

    /**
     * True only for the ten listed kinds. queuePathEffect puts effects of these kinds in front of
     * animQueue's marker, and drawFull draws an order's pending sprite of these kinds in its first
     * pass.
     */
    public static boolean isPassiveKind(int kind) {
        switch (kind) {
        case 9000:
        case 14000:
        case 19000:
        case 37000:
        case 47000:
        case 59000:
        case 64000:
        case 67000:
        case 76000:
        case 78000:
            return true;
        default:
            return false;
        }
    }

    /**
     * Set through setCurrentActor, which also refreshes MainScene.
     */
    public static MapActor currentActor;

    public static MapActor getCurrentActor() {
        return currentActor;
    }

    public static int getCurrentActorId() {
        // -1 when no actor is current.
        return currentActor != null ? currentActor.getActorId() : -1;
    }

    static {
        MapActor.gemIndex = 0;
        MapActor.kindFlag = 2;
        MapActor.currentActor = null;
        MapActor.overlayCache = Sprite.createAt(2240000, 0);
        MapActor.imageBank = new work.tables.Sprite(11001000);
        MapActor.paused = false;
        MapActor.effectCache = new Hashtable();
        MapActor.offsetX = 0;
        MapActor.offsetY = 0;
        MapActor.reserved = new int[4];
        MapActor.pendingMode = 0;
    }

    public MapActor(final int column, final int row, final byte style, final int spriteId) {
        this.label = "";
        this.queuedState = -1;
        this.entries = new Vector();
        this.state = -1;
        this.textColor = GameStrings.colorPalette[0];
        this.path = null;
        this.tickCounter = 0;
        this.facing = 0;
        this.statusFlags = 0;
        this.actionQueue = new Vector();
        this.idleTicks = 0;
        this.effectQueue = new Vector();
        this.animQueue = new Vector();
        this.pathTable = new ItemStore();
        this.moveQueue = new Vector();
        this.deferredQueue = new Vector();
        this.waitQueue = new Vector();
        this.speed = 6;
        this.dirCode = 1;
        this.teamId = 0;
        this.pathPending = false;
        this.actionType = 0;
        this.actionArgs = null;
        this.actionTarget = null;
        this.displayHealth = 0;
        this.animStep = 0;
        this.healthDelta = 0;
        this.lastHitTime = 0L;
        this.hudState = new WindowList();
        this.sizeX = 1;
        this.sizeY = 1;
        // Column and row are stored as bytes, so values outside -128..127 wrap.
        this.tileX = (byte)column;
        this.tileY = (byte)row;
        this.moveStyle = style;
        // For body ids in groups 1 and 2, createSprite also installs a new twelve-slot part array
        // as spriteSet.
        this.sprite = createSprite(spriteId, this, (ItemSlot) null);
        if (this.sprite != null) {
            this.spriteHeight = this.sprite.getMaxXOffset();
        }
        // The markers must be in place before any effect is queued, because drawFull splits
        // waitQueue and animQueue at them into the passes before and after the body.
        this.waitQueue.addElement(new BoolValue(false));
        this.animQueue.addElement(new BoolValue(false));
    }

    /**
     * Returns -1 when both actors are null or share an actor id. With one side null it returns the
     * other side's moveStyle; otherwise it returns facingFromDelta of the pixel positions. With
     * from at (0,0) and to at (10,3), the horizontal distance wins and x grows, so the result is
     * 1.
     */
    public static int directionBetween(final MapActor from, final MapActor to) {
        return from == null ? (to != null ? (int) to.moveStyle : -1)
                : to != null ? (from.getActorId() == to.getActorId() ? -1
                        : (int) facingFromDelta(from.pixelX, from.pixelY, to.pixelX, to.pixelY))
                : (int) from.moveStyle;
    }

    /**
     * Splits id into sprite id / 10000 + 1600000 and frame id % 10000 / 10; ids below 10000 give
     * null. A last digit of 1 marks a directional effect whose frame is shifted by the direction:
     * 123451 becomes sprite 1600012, frame 345, and direction 1 turns that into frame 346 with
     * flag 2 set.
     */
    public static Sprite createStatusSprite(final int id, final MapActor source, final MapActor target) {
        Sprite sprite;
        if (id < 10000) {
            sprite = null;
        } else {
            sprite = Sprite.create(id / 10000 + 1600000, 0);
            if (sprite != null) {
                int frame = id % 10000 / 10;
                if (id % 10 == 1) {
                    switch (directionBetween(source, target)) {
                        case 1:
                            frame++;
                            // Flag 2 is the flag loadAnimOffsets checks to negate x offsets.
                            // Direction 1 reuses direction 3's frame with that flag set.
                            sprite.setFlag(2, true);
                            break;
                        case 2:
                            frame += 2;
                            break;
                        case 3:
                            frame++;
                            break;
                        default:
                            break;
                    }
                }
                sprite.setFrame(frame, 0);
            }
        }
        return sprite;
    }

    /**
     * The group is the digit above 100000. Groups 1 and 2 build a body sprite plus a new
     * twelve-slot part array. Groups 3 and 4 map the middle digits to a sprite id, 7 uses the id
     * as it is, and 8 splits it into a sprite and a frame id. Two fixed ids load directly, and
     * every other id gives null.
     */
    public static Sprite createSprite(final int id, final MapActor owner, final ItemSlot slot) {
        final int group = id / 100000;
        Sprite sprite;
        if (group != 1 && group != 2) {
            if (group != 4 && group != 3) {
                if (group == 7) {
                    sprite = Sprite.create(id, 2);
                } else if (group == 8) {
                    // For 812345 the sprite is 812 * 10000 = 8120000, and frame slot 0 gets 345 *
                    // 10000 = 3450000.
                    sprite = Sprite.create(id / 1000 * 10000, 1);
                    Sprite.setFrameId(sprite, 0, id % 1000 * 10000);
                } else if (id != 1600070 && id != 2130000) {
                    sprite = null;
                } else {
                    sprite = Sprite.create(id, 0);
                    sprite.setFrame(0, 0);
                }
            } else {
                // For 345600, 45600 / 100 = 456 gives sprite 4560000, created in mode 1 because
                // the group is 3.
                sprite = Sprite.create(id % 100000 / 100 * 10000, group == 3 ? 1 : 0);
            }
        } else {
            // For body id 1203000: base 1203, hundreds 1200, so the sprite is (3 - 1 + 1200) *
            // 1000 = 1202000.
            final int base = id / 1000;
            final int hundreds = base / 100 * 100;
            sprite = Sprite.create((base % 10 - 1 + hundreds) * 1000, 1);
            final Sprite[] parts = new Sprite[12];
            // The owner and the slot receive the same array, so parts set later through either one
            // show on both.
            if (owner != null) {
                owner.spriteSet = parts;
            }
            if (slot != null) {
                slot.extraIcons = parts;
            }
        }
        return sprite;
    }

    public int getOrderCode() {
        return -1;
    }

    /**
     * False only when status flag 128 is set and dirCode is 0.
     */
    public boolean canAct() {
        return !this.hasStatusFlag(128) || this.getDirCode() != 0;
    }

    @Override
    public void onHit(final int value) {
        if (this.sprite != null) {
            this.sprite.tick();
        }
        if (this.spriteSet != null) {
            for (int index = 0; index < this.spriteSet.length; ++index) {
                if (this.spriteSet[index] != null) {
                    this.spriteSet[index].tick();
                }
            }
        }
    }

    public final int getTurnCostFrames() {
        return (this.sprite != null) ? this.sprite.getDelay() : 0;
    }

    public void onMoved(final int value) {
    }

    /**
     * Steps toward the next tile of path, dropping a head equal to the current tile first. If that
     * was the last tile, startMove gets the current tile, does nothing, and true is still
     * returned. An empty path idles the actor and returns false; a null path returns false with no
     * change. The player (kind 1) passes b = true to startMove.
     */
    public boolean advancePath(final int dir) {
        if (this.path != null) {
            if (this.path.size() > 0) {
                TilePoint e2 = (TilePoint)this.path.elementAt(0);
                if (this.tileX == e2.x && this.tileY == e2.y) {
                    this.path.removeElementAt(0);
                    if (this.path.size() > 0) {
                        e2 = (TilePoint)this.path.elementAt(0);
                    }
                }
                this.startMove(e2.x, e2.y, this.kind == 1, dir);
                return true;
            }
            else {
                this.stopMove();
                return false;
            }
        }
        return false;
    }

    protected void onAction(final int include) {
    }

    public final void setSpeed(final int value) {
        this.speed = (short)value;
    }

    /**
     * Runs once per update for the current action. Cases 1 and 3 chase actionTarget until
     * canInteract or tryMoveTo reports it within getMoveRange. Cases 4 and 7 walk to the tile in
     * actionArgs[0] and [1], case 6 replays a fixed number of scripted steps, and case 5 waits.
     * Leaving the switch ends the action through endAction(-1).
     */
    public final void updateAction() {
        switch (this.actionType) {
            case 1:
            case 3: {
                final MapActor target = this.actionTarget;
                // A target that has left the view, or a target that cannot act when the actor is
                // the player, ends the action through the break below.
                if (target != null && target.isRegistered() && (this.kind != 1 || target.canAct())) {
                    if (this.actionTarget == null || this.canInteract(this.actionTarget) || this.tryMoveTo(this.actionTarget.tileX, this.actionTarget.tileY, this.getMoveRange())) {
                        switch (this.actionType) {
                            case 1: {
                                // The action survives only if handleIncoming succeeded and moved
                                // actionType away from 1; otherwise it is ended here.
                                if (ServerConnection.getInstance().handleIncoming(this.actionTarget) && this.actionType != 1) {
                                    return;
                                }
                                this.endAction(-1);
                                return;
                            }
                            case 3: {
                                // Action 3 stays open: while idle or stepping, the actor only
                                // turns to face the target on each update.
                                if (this.state != 0 && this.state != 1) {
                                    return;
                                }
                                this.setState(0, directionBetween(this, this.actionTarget));
                                return;
                            }
                            default: {
                                this.endAction(-1);
                                return;
                            }
                        }
                    }
                    return;
                }
                break;
            }
            case 4:
            case 7: {
                // Range 0 means the exact tile. While the actor is still walking, tryMoveTo
                // returns false, this method returns, and the action continues.
                if (this.tryMoveTo(this.actionArgs[0].getValue(), this.actionArgs[1].getValue(), 0)) {
                    if (this.actionType == 4) {
                        // Action 4 reports arrival with message 2032 carrying actionArgs[2];
                        // action 7 arrives silently. Both then set speed 2 and end.
                        ParamList.getInstance().send(2032, new NumberValue((short)0), new NumberValue((short)0), new IntValue(this.actionArgs[2].getValue()), new NumberValue((short)0), new ByteMessage((byte)0), new ByteMessage((byte)102), new StringValue(""));
                    }
                    this.speed = 2;
                    break;
                }
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                // Argument layout: [0] steps left, [1] direction code, [2] and [3] x and y step,
                // [4] state after the last step, [5] facing after each step or -1. With [0] = 3
                // the actor makes three steps on three updates, then ends.
                if (this.actionArgs != null) {
                    if (this.actionArgs[0].getValue() > 0) {
                        this.actionArgs[0].setValue(this.actionArgs[0].getValue() - 1);
                        // Steps without the tile-size cap that tryPath applies; the step sizes
                        // come straight from the arguments.
                        this.tryPathDirections(this.actionArgs[1].getValue(), this.kind == 1, true, this.actionArgs[2].getValue(), this.actionArgs[3].getValue());
                        // Updates the actor's place in the view after the step, as tryPath does.
                        MapView.getInstance().removeFromView(this, false);
                        if (this.kind == 1) {
                            ((AutoWalker)this).hasMovedSince(true);
                        }
                        if (this.actionArgs[5].getValue() != -1) {
                            this.setState(0, this.actionArgs[5].getValue());
                        }
                        return;
                    }
                    // After the last step, a queued move or the order takes over. Only when
                    // neither exists and no facing was given does the actor enter state [4],
                    // facing its target.
                    if (!this.advanceQueue() && this.actionArgs[5].getValue() == -1) {
                        this.setState(this.actionArgs[4].getValue(), directionBetween(this, this.actionTarget));
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        this.endAction(-1);
    }

    /**
     * Ends the action only when info is -1 or equals the current type, so an end request for a
     * different action is ignored. Clean-up depends on the type; then type, target and args are
     * cleared together.
     */
    public final void endAction(final int info) {
        if (info == -1 || info == this.actionType) {
            switch (this.actionType) {
                case 3: {
                    // There is no break, so action 3 falls through and also cancels the path, as
                    // 1, 4 and 7 do. The player additionally sends message 1023 with value 18.
                    if (this.kind == 1) {
                        ParamList.getInstance().send(1023, new NumberValue((short)18));
                    }
                }
                case 1:
                case 4:
                case 7: {
                    this.cancelPath(false);
                    break;
                }
                case 5: {
                    // actionArgs[15] holds an attack state; the player is idled only while it is
                    // still in that attack frame.
                    if (this.kind == 1 && isAttackFrame(this.state) && this.state == this.actionArgs[15].getValue()) {
                        this.setState(0, -1);
                        break;
                    }
                    break;
                }
                case 6: {
                    // Undoes the +100 that setAction added to areaId for action 6.
                    this.areaId = (byte)(this.areaId % 100);
                    break;
                }
            }
            this.actionType = 0;
            this.actionTarget = null;
            this.actionArgs = null;
        }
    }

    public int getAttack() {
        return 0;
    }

    public void onAfterAction() {
    }

    /**
     * Uses getKind(), not the kind field. With a non-empty AutoWalker.buildings list and a
     * non-zero kind, dirCode becomes 1, then 0 if both team ids are set and differ. When either
     * team id is 0, it becomes 0 instead if the kind appears in the list.
     */
    public void updateTeamGroup() {
        final int kind = this.getKind();
        final byte index = 1;
        if (AutoWalker.buildings != null && AutoWalker.buildings.length != 0 && kind != 0) {
            this.setDirCode(index);
            if (this.teamId != 0 && SessionState.activePlayer.teamId != 0) {
                this.setDirCode((this.teamId == SessionState.activePlayer.teamId) ? 1 : 0);
            }
            else {
                for (int i = 0; i < AutoWalker.buildings.length; ++i) {
                    if (AutoWalker.buildings[i] == kind) {
                        this.setDirCode(0);
                        break;
                    }
                }
            }
            // Subclass hook, reached only when the checks above ran.
            this.onAfterAction();
        }
    }

    /**
     * Returns whether a path existed and was dropped.
     */
    public final boolean stopWith(final boolean flag, final int combatMode) {
        this.endAction(combatMode);
        return this.cancelPath(flag);
    }

    /**
     * Queues a damage or heal number. type is the signed amount; styles 1, 6, 2 and 7 in length
     * choose the symbol in slot 0, and a length of 10 or more is used as the frame itself. Nothing
     * is queued when funcCode is false.
     */
    public final void queueEffect(int type, int length, int effectId, final boolean funcCode) {
        if (!funcCode) {
            return;
        }
        // The delay before showing is effectId + 1, or 1 when effectId is not positive.
        // updateQueue counts it down.
        this.effectQueue.addElement(new IntValue((effectId > 0) ? (++effectId) : 1));
        final Sprite sprite = Sprite.create(10000, 0);
        boolean data = false;
        switch (length) {
            case 1:
            case 6: {
                // An out-of-range amount is shown as 0. For the player, the number gets symbol
                // 4004 and digit base 8000.
                if (BattleController.isOutOfRange(type)) {
                    if (this.kind == 1) {
                        Sprite.setFrameId(sprite, 0, 4004);
                        data = true;
                    }
                    type = 0;
                }
                else if (type < 0) {
                    if (this.kind == 1) {
                        Sprite.setFrameId(sprite, 0, 4004);
                        data = true;
                    }
                }
                else {
                    // Positive amounts turn styles 1 and 6 into 3 and 8, which later give digit
                    // base 3000.
                    length = length / 5 * 5 + 3;
                    Sprite.setFrameId(sprite, 0, 4000);
                }
                break;
            }
            case 2:
            case 7: {
                if (BattleController.isOutOfRange(type)) {
                    type = 0;
                    Sprite.setFrameId(sprite, 0, 4003);
                    break;
                }
                Sprite.setFrameId(sprite, 0, (type >= 0) ? 4001 : 4003);
                break;
            }
            default: {
                break;
            }
        }
        final int abs = Math.abs(type);
        // For lengths below 10, the frame is the style's group of five plus the digit count minus
        // one. Amount 235 with style 1: length became 3, so the frame is 0 + 2 = 2 and the base is
        // 3 * 1000. Slots 1, 2 and 3 then get 3005, 3003 and 3002, least significant digit first.
        final int s = (length < 10) ? (length / 5 * 5 + (String.valueOf(abs).length() - 1)) : length;
        sprite.setFrame(s, 0);
        sprite.setFlag(1, true);
        // Frames of 10 or more carry no digits.
        if (s < 10) {
            final String string = String.valueOf(abs);
            int n = length % 5 * 1000;
            if (data) {
                n = 8000;
            }
            for (int i = string.length() - 1, n2 = 1; i >= 0; --i, ++n2) {
                Sprite.setFrameId(sprite, n2, Integer.parseInt(new StringBuilder(String.valueOf(string.charAt(i))).toString()) + n);
            }
        }
        this.effectQueue.addElement(sprite);
    }

    /**
     * Queued only when visible is true or the actor is the player. updateQueue ages the text each
     * tick and removes it once its age has reached 20; drawFull raises it by two pixels per age
     * step.
     */
    public final void queueText(final String string, int effectId, final boolean visible) {
        if (visible || this.kind == 1) {
            this.effectQueue.addElement(new IntValue((effectId > 0) ? (++effectId) : 1));
            this.effectQueue.addElement(new Item[]{new StringValue(string), new IntValue(0)});
        }
    }

    /**
     * Returns null for an index past the end; the entry must be a StringValue.
     */
    public final String getOptionText(final int index) {
        return (index < this.entries.size()) ? ((StringValue)this.entries.elementAt(index)).getText() : null;
    }

    /**
     * Returns the order's target (element 2), which may be null. pendingMode records whether an
     * order existed: 2 if so, 3 if not.
     */
    protected MapActor popNext() {
        if (this.actionQueue.size() > 0) {
            pendingMode = 2;
            return (MapActor)this.actionQueue.elementAt(2);
        }
        pendingMode = 3;
        return null;
    }

    /**
     * Queues an effect sprite from code value (see createStatusSprite) and plays sound value / 10.
     * It can add a second sprite from positionId / 100 that travels from actor's screen position
     * toward this actor at positionId % 100 pixels per draw. The group is a delay of effectId + 1,
     * then the sprite, then the traveller.
     */
    public final void queuePathEffect(final int value, final int positionId, final MapActor actor, final MapActor relative, final int effectId) {
        final Sprite sprite = createStatusSprite(value, actor, relative);
        if (sprite == null) {
            return;
        }
        SoundManager.playEffect(value / 10);
        // Passive kinds go to index 0, before animQueue's marker, so they draw in the first pass;
        // all others are appended after the marker.
        final int animQueue = isPassiveKind(value / 10) ? 0 : this.animQueue.size();
        final Sprite statusSprite = createStatusSprite(positionId / 100, actor, relative);
        if (statusSprite != null) {
            final int a = MapView.getInstance().toScreenX(actor.pixelX);
            // The start point matches draw(): the screen position minus MapView.getTileId of the
            // tile.
            final int n = MapView.getInstance().toScreenY(actor.pixelY) - MapView.getInstance().getTileId(actor.tileX, actor.tileY);
            // startIteration() + 10 becomes the key stored in pendingFrame, through which
            // updateQueue and drawFull find the track again.
            statusSprite.pendingFrame = this.pathTable.startIteration() + 10;
            final int[] track = new int[5];
            track[0] = a;
            track[1] = n;
            track[2] = statusSprite.pendingFrame;
            // track[4] stays 0 until drawFull sees the sprite reach its goal.
            track[3] = positionId % 100;
            this.pathTable.put(statusSprite.pendingFrame, track);
        }
        this.animQueue.insertElementAt(new IntValue(effectId + 1), animQueue);
        sprite.setFlag(1, true);
        this.animQueue.insertElementAt(sprite, animQueue + 1);
        if (statusSprite != null) {
            statusSprite.setFlag(1, true);
            this.animQueue.insertElementAt(statusSprite, animQueue + 2);
        }
    }

    /**
     * Re-creates the body sprite from model id n (callers use it when attribute 3, the model, changes).
     * The facing passed always differs from the current one, so setState cannot skip it and the
     * new sprite gets its animation. The actor turns as a side effect.
     */
    public void setHealth(final int n) {
        this.sprite = createSprite(n, this, (ItemSlot) null);
        this.setState(this.state, (this.moveStyle == 0) ? 3 : 0);
    }

    /**
     * Ends the previous action first, with its clean-up. Action 6 adds 100 to areaId while it
     * runs, so isBlocked and requestPath see the raised id. Since areaId is a byte, endAction
     * restores ids 0 to 27 exactly.
     */
    public final void setAction(final int number, final MapActor actionTarget, final Item[] actionArgs) {
        this.endAction(-1);
        this.actionType = number;
        this.actionTarget = actionTarget;
        this.actionArgs = actionArgs;
        if (this.actionType == 6) {
            this.areaId = (byte)(this.areaId % 100 + 100);
        }
    }

    /**
     * Makes one step toward tile (n, n2). The tile delta picks one of eight directions: diagonals
     * use codes 10000-10003, straight moves keyBytes[facing]. n3 overrides the speed unless it is
     * -1. Equal tiles return without moving.
     */
    public final void startMove(final int n, final int n2, final boolean b, final int n3) {
        final short speed = this.getSpeed();
        final int n4 = (n3 != -1) ? ((short)n3) : speed;
        this.facing = -1;
        int n5;
        if (this.tileX < n && this.tileY < n2) {
            // In tryPathDirections, code 10003 means +x then +y, 10000 means -x then -y, 10001
            // means -x then +y, and 10002 means +x then -y.
            n5 = 10003;
            this.facing = 3;
        }
        else if (this.tileX > n && this.tileY > n2) {
            n5 = 10000;
            this.facing = 2;
        }
        else if (this.tileX > n && this.tileY < n2) {
            n5 = 10001;
            this.facing = 2;
        }
        else if (this.tileX < n && this.tileY > n2) {
            n5 = 10002;
            this.facing = 3;
        }
        else if (this.tileX == n && this.tileY < n2) {
            this.facing = 5;
            n5 = GameStrings.keyBytes[this.facing];
        }
        else if (this.tileX > n && this.tileY == n2) {
            this.facing = 2;
            n5 = GameStrings.keyBytes[this.facing];
        }
        else if (this.tileX == n && this.tileY > n2) {
            this.facing = 4;
            n5 = GameStrings.keyBytes[this.facing];
        }
        else {
            if (this.tileX >= n || this.tileY != n2) {
                return;
            }
            this.facing = 3;
            n5 = GameStrings.keyBytes[this.facing];
        }
        // When the step is refused, a move with b false, or a player in action 3, snaps straight
        // to the target tile. Otherwise MapView.onMoveBlocked handles the block.
        if (this.facing > 0 && !this.tryPath(n5, b, n4, n4)) {
            if (!b || (this.kind == 1 && this.actionType == 3)) {
                this.setPosition(n, n2);
            }
            else {
                MapView.getInstance().onMoveBlocked(this);
            }
        }
    }

    /**
     * syncPosition recomputes the pixel position from the new tile.
     */
    public void setPosition(final int setPos, final int y) {
        this.tileX = (byte)setPos;
        this.tileY = (byte)y;
        this.syncPosition();
    }

    public final void setSpriteFrame(final int frame) {
        if (this.sprite != null) {
            this.sprite.setFrame(frame, 0);
        }
    }

    // Looks up the draw offset of an equipment part for the current body frame.
    private static void loadAnimOffsets(final int n, final int n2, final Sprite sprite, final int n3, final int n4) {
        int n5;
        // n is the part slot, and each slot group reads one of four columns of the offset table.
        // Slots 5 and 11 get an offset only when armor kind n4 is 6. Otherwise they, like unlisted
        // slots, get (0, 0).
        switch (n) {
        case 0:
        case 1:
        case 4:
        case 10: {
            n5 = 2;
            break;
        }
        case 2:
        case 8: {
            n5 = 1;
            break;
        }
        case 3:
        case 9: {
            n5 = 0;
            break;
        }
        case 5:
        case 11: {
            if (n4 != 6) {
                offsetY = 0;
                offsetX = 0;
                return;
            }
            n5 = 0;
            break;
        }
        case 6:
        case 7: {
            n5 = 3;
            break;
        }
        default: {
            offsetX = 0;
            offsetY = 0;
            return;
        }
        }
        // The body sprite's thousands digit picks the table family, and its hundred-thousands part
        // picks the set within ByteTables3 or ByteTables.
        final int n6 = n2 / 100000;
        byte[] array;
        switch (n2 / 1000 % 10) {
        case 0: {
            array = ByteTables3.tables[n5 + (n6 - 1) * 4];
            break;
        }
        case 1: {
            array = ByteTables2.tables[n5];
            break;
        }
        case 2: {
            array = ByteTables2.tables[n5 + 4];
            break;
        }
        case 3: {
            array = ByteTables.tables[n5 + (n6 - 1) * 4];
            break;
        }
        default: {
            return;
        }
        }
        // Offsets are stored as (x, y) byte pairs per body frame, so frame 4 reads entries 8 and
        // 9. A part with flag 2 set has its x offset negated.
        offsetX = array[n3 * 2];
        if ((sprite.flags & 0x2) != 0x0) {
            offsetX *= -1;
        }
        offsetY = array[n3 * 2 + 1];
    }

    /**
     * Gives the body and every part the same frame n; b also sets flag 1 on each.
     */
    public static void applyFrameToSprites(final int n, final boolean b, final Sprite sprite, final Sprite[] array) {
        if (sprite != null) {
            sprite.setFrame(n, 0);
            if (b) {
                sprite.setFlag(1, true);
            }
        }
        if (array != null) {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null) {
                    array[i].setFrame(n, 0);
                    if (b) {
                        array[i].setFlag(1, true);
                    }
                }
            }
        }
    }

    public static void setSpriteFrameSet(final Sprite sprite, final Sprite[] array, final int n, final int n2, final int n3) {
        updateSpriteSet(sprite, array, n, n2, n3, 0, 0);
    }

    /**
     * n is a slot code. Below 20 it sets body frame slot n to id. Codes 20 to 70 swap equipment
     * sprite pairs in the part array and set their frames; value is the equipment sprite id, and 0
     * removes it. stateRef and replacement are used only by code 70.
     */
    public static void updateSpriteSet(final Sprite sprite, final Sprite[] array, final int n, final int id, final int value, final int stateRef, final int replacement) {
        int n3 = id;
        if (sprite == null) {
            return;
        }
        if (n < 20) {
            // An id of 1 for slots 0-6 is replaced by one derived from the body. For body 1202000,
            // spriteId / 1000 % 10 = 2 and spriteId / 100000 = 12 give (4 + 11) * 1000 = 15000.
            // Slot 1 maps to 3, so the id becomes 300000 + 10000000 + 15000 = 10315000.
            if (n3 == 1) {
                int n4 = -1;
                switch (n) {
                case 0: {
                    n4 = 0;
                    break;
                }
                case 1: {
                    n4 = 3;
                    break;
                }
                case 2: {
                    n4 = 2;
                    break;
                }
                case 3: {
                    n4 = 4;
                    break;
                }
                case 4: {
                    n4 = 6;
                    break;
                }
                case 5: {
                    n4 = 7;
                    break;
                }
                case 6: {
                    n4 = 10;
                    break;
                }
                default: {
                    break;
                }
                }
                if (n4 != -1) {
                    n3 = n4 * 100000 + 10000000 + (sprite.spriteId / 1000 % 10 * 2 + sprite.spriteId / 100000 - 1) * 1000;
                }
            }
            Sprite.setFrameId(sprite, n, n3);
        }
        else {
            if (array == null) {
                return;
            }
            // In each pair, the first sprite is a copy of value and the second a copy of value +
            // 1. Pairs (7,6), (10,1), (9,3), (8,2) and (11,5) put one copy behind the body (slot
            // below 7) and one in front. Pair (4,0) puts both behind.
            switch (n) {
                case 20: {
                    setPairSprites(sprite, array, 7, 6, n3, value);
                    break;
                }
                case 30: {
                    setPairSprites(sprite, array, 10, 1, n3, value);
                    break;
                }
                case 40: {
                    // Result 0 means the pair was cleared, which also drops pair (11,5). Result 2
                    // means new sprites were loaded; the matching (11,5) pair is then chosen from
                    // the body's thousands digit and n3 / 1000 % 100, and reloaded only if its id
                    // changed.
                    switch (refreshPairSprites(sprite, array, 9, 3, n3, value)) {
                        case 0: {
                            array[11] = null;
                            array[5] = null;
                            break;
                        }
                        case 2: {
                            final int n5 = n3 / 1000 % 100;
                            int n6;
                            switch (sprite.spriteId / 1000 % 10) {
                                case 0: {
                                    if (n5 == 3) {
                                        n6 = 3020000;
                                        break;
                                    }
                                    if (n5 == 4) {
                                        n6 = 3080000;
                                        break;
                                    }
                                    n6 = 3000000;
                                    break;
                                }
                                case 1: {
                                    n6 = ((n5 == 6 || n5 == 7) ? 3040000 : 3060000);
                                    break;
                                }
                                case 2: {
                                    n6 = ((n5 == 4) ? 3080000 : 3000000);
                                    break;
                                }
                                case 3: {
                                    n6 = ((n5 == 6 || n5 == 7) ? 3120000 : 3020000);
                                    break;
                                }
                                default: {
                                    return;
                                }
                            }
                            if (array[11] != null && array[11].spriteId == n6) {
                                break;
                            }
                            array[11] = Sprite.copy(n6, sprite);
                            array[5] = Sprite.copy(n6 + 10000, sprite);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                case 41: {
                    shiftSpritePair(array, 9, 3, n3);
                    break;
                }
                case 50: {
                    // Code 50 loads the pair from value + 10000; a value of 0 still means removal.
                    refreshPairSprites(sprite, array, 8, 2, n3, (value != 0) ? (value + 10000) : value);
                    break;
                }
                case 51: {
                    shiftSpritePair(array, 8, 2, n3);
                    break;
                }
                case 70: {
                    if (value == 0) {
                        if (array[4] == null) {
                            break;
                        }
                        array[4] = null;
                        array[0] = null;
                    }
                    else {
                        if (array[4] != null && array[4].spriteId == value) {
                            Sprite.setFrameId(array[4], 0, n3);
                            Sprite.setFrameId(array[0], 0, n3);
                            return;
                        }
                        array[4] = Sprite.copy(value, sprite);
                        array[0] = Sprite.copy(value + 1, sprite);
                        Sprite.setFrameId(array[4], 0, n3);
                        Sprite.setFrameId(array[0], 0, n3);
                    }
                    // For states 0 and 1, the frame key is read again for the new equipment and
                    // applied to the body and every part, with flag 1.
                    if (stateRef == 0 || stateRef == 1) {
                        final int readConfigValue = ServerConnection.readConfigValue(normalizeId(stateRef), replacement, sprite, array);
                        applyFrameToSprites(readConfigValue, true, sprite, array);
                        break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Returns 0 when the pair was cleared, 1 when the loaded pair already matched suffix, and 2
     * when new copies were made. Unless the pair was cleared, both sprites get frame id in slot 0
     * and 0 in slot 1.
     */
    private static byte refreshPairSprites(final Sprite sprite, final Sprite[] array, final int n, final int n2, final int id, final int suffix) {
        int n3;
        if (suffix == 0) {
            if (array[n] != null) {
                array[n] = null;
                array[n2] = null;
            }
            n3 = 0;
        }
        else {
            if (array[n] != null && array[n].spriteId == suffix) {
                n3 = 1;
            }
            else {
                array[n] = Sprite.copy(suffix, sprite);
                array[n2] = Sprite.copy(suffix + 1, sprite);
                n3 = 2;
            }
            Sprite.setFrameId(array[n], 0, id);
            Sprite.setFrameId(array[n2], 0, id);
            Sprite.setFrameId(array[n], 1, 0);
            Sprite.setFrameId(array[n2], 1, 0);
        }
        return (byte)n3;
    }

    /**
     * Only the first slot is checked, because every writer in this class fills and clears both
     * slots of a pair together.
     */
    private static void shiftSpritePair(final Sprite[] array, final int n, final int n2, final int frameId) {
        if (array[n] != null) {
            Sprite.setFrameId(array[n], 1, frameId);
            Sprite.setFrameId(array[n2], 1, frameId);
        }
    }

    /**
     * Works like refreshPairSprites, but gives no result and leaves frame slot 1 alone.
     */
    private static void setPairSprites(final Sprite sprite, final Sprite[] array, final int n, final int n2, final int id, final int suffix) {
        if (suffix == 0) {
            if (array[n] != null) {
                array[n] = null;
                array[n2] = null;
            }
        }
        else {
            if (array[n] == null || array[n].spriteId != suffix) {
                array[n] = Sprite.copy(suffix, sprite);
                array[n2] = Sprite.copy(suffix + 1, sprite);
            }
            Sprite.setFrameId(array[n], 0, id);
            Sprite.setFrameId(array[n2], 0, id);
        }
    }

    /**
     * Moves values[index] toward target by step, or lands on target when it is within |step|. The
     * sign of step is used as given: 10 toward 25 with step 4 gives 14, and 10 toward 12 gives 12.
     */
    private static void approach(final int[] values, final int index, final int target, final int step) {
        values[index] += Math.abs(target - values[index]) > Math.abs(step) ? step : target - values[index];
    }

    /**
     * True for state 6 or an even state 20-60. The odd neighbours 21-61 count as moving in
     * isMoving, and state 6 counts as both.
     */
    private static boolean isAttackFrame(final int state) {
        return state == 6 || state >= 20 && state <= 60 && state % 2 == 0;
    }

    /**
     * Ties between the distances go horizontal. When dy <= dx the result is 1 if x grows and 3
     * otherwise; else it is 0 if y grows and 2 otherwise. The same point gives 0.
     */
    public static byte facingFromDelta(final int x1, final int y1, final int x2, final int y2) {
        final int dx = Math.abs(x1 - x2);
        final int dy = Math.abs(y1 - y2);
        return dx == 0 && dy == 0 ? (byte) 0
                : dy <= dx ? (x1 < x2 ? (byte) 1 : (byte) 3) : (y1 < y2 ? (byte) 0 : (byte) 2);
    }

    /**
     * Changing the current actor refreshes MainScene's slots and status straight away.
     */
    public static void setCurrentActor(final MapActor actor) {
        MapActor.currentActor = actor;
        MainScene.getInstance().refreshSlots();
        MainScene.getInstance().refreshStatus();
    }

    /**
     * Stores value and the tile coordinates times 4, reusing the existing Items when the id is
     * already known. Tile (3, 7) is stored as 12 and 28.
     */
    public static void cacheEffect(final int id, final int value, final int x, final int y) {
        final Item[] entry = (Item[]) effectCache.get("" + id);
        if (entry == null) {
            final Item[] created = {new IntValue(value), new IntValue(x * 4), new IntValue(y * 4)};
            effectCache.put("" + id, created);
        }
        else {
            entry[0].setValue(value);
            entry[1].setValue(x * 4);
            entry[2].setValue(y * 4);
        }
    }

    /**
     * Keeps the last three digits and folds 11 to 1: 2011 gives 1, and 1020 gives 20.
     */
    public static int normalizeId(final int id) {
        final int rest = id % 1000;
        return rest == 11 ? 1 : rest;
    }

    public void applySpriteFrame(final int type, final int id, final int value) {
        if (this.sprite != null) {
            // Passes the current state and facing, which only code 70 uses to read the frame key
            // again.
            updateSpriteSet(this.sprite, this.spriteSet, type, id, value, this.state, this.moveStyle);
        }
    }

    /**
     * Frame key for state n in the current facing, taken from ServerConnection.readConfigValue
     * over the body and parts.
     */
    public final int spriteKeyFor(final int n) {
        return ServerConnection.readConfigValue(normalizeId(n), this.moveStyle, this.sprite, this.spriteSet);
    }

    // Parts 0-6 are drawn behind the body, the remaining parts in front of it.
    public static void drawSpriteSet(final Sprite sprite, final Sprite[] array, final Graphics graphics, final int x, final int y) {
        if (sprite == null) {
            return;
        }
        // Each part's offset is looked up with the body's current data offset, so the parts follow
        // the body's frame.
        final int currentDataOffset = sprite.getCurrentDataOffset();
        int armorKind = -1;
        int i;
        if (array != null) {
            // Slot 3's first frame id / 1000 % 100 is the armor kind that decides whether slots 5
            // and 11 get offsets.
            if (array[3] != null) {
                armorKind = array[3].frameIds[0] / 1000 % 100;
            }
            for (i = 0; i < 7; ++i) {
                if (array[i] != null) {
                    loadAnimOffsets(i, sprite.spriteId, array[i], currentDataOffset, armorKind);
                    array[i].renderFrame(offsetX + x, offsetY + y, graphics);
                }
            }
        }
        else {
            // With no parts, i is set so the body still draws; the null check then skips the
            // second loop.
            i = 0;
        }
        sprite.renderFrame(x, y, graphics);
        if (array != null) {
            for (; i < array.length; ++i) {
                if (array[i] != null) {
                    loadAnimOffsets(i, sprite.spriteId, array[i], currentDataOffset, armorKind);
                    array[i].renderFrame(offsetX + x, offsetY + y, graphics);
                }
            }
        }
    }

    /**
     * Returns false when no sprite matches the key.
     */
    public final boolean removeSprite(final int n) {
        return this.hudState.windows.removeElement(this.findSpriteByKey(n));
    }

    /**
     * The key packs sprite id and frame: 12345 means sprite 1600012, frame 345. Only Sprite
     * entries are compared; null is returned when none match.
     */
    public final Sprite findSpriteByKey(final int n) {
        final int spriteId = 1600000 + n / 1000;
        final int frame = n % 1000;
        for (int i = 0; i < this.hudState.windows.size(); ++i) {
            if (this.hudState.windows.elementAt(i) instanceof Sprite) {
                final Sprite sprite = (Sprite)this.hudState.windows.elementAt(i);
                if (sprite.spriteId == spriteId && sprite.frame == frame) {
                    return sprite;
                }
            }
        }
        return null;
    }

    /**
     * Two passes share MapActor.reserved[0]. With b true, the cursor restarts at 0, sprites are
     * drawn up to the first entry that is not a Sprite, and the index after it is saved. With b
     * false, drawing resumes there and skips entries that are not Sprites. Sprites that have
     * stopped playing are removed instead of ticked.
     */
    public void paintEffects(final Graphics graphics, final int n, final int n2, final boolean b) {
        final WindowList hudState = this.hudState;
        if (hudState.windows == null) {
            return;
        }
        if (b) {
            MapActor.reserved[0] = 0;
        }
        int i = MapActor.reserved[0];
        while (i < hudState.windows.size()) {
            if (hudState.windows.elementAt(i) instanceof Sprite) {
                final Sprite sprite = (Sprite)hudState.windows.elementAt(i);
                sprite.renderFrame(n, n2, graphics);
                if (!sprite.isPlaying()) {
                    hudState.windows.removeElement(sprite);
                    // The removal shifts the next entry into index i, so i is not advanced.
                    continue;
                }
                sprite.tick();
            }
            else if (b) {
                final int[] reserved = MapActor.reserved;
                ++i;
                reserved[0] = i;
                return;
            }
            ++i;
        }
    }

    public short getRank() {
        return 0;
    }

    /** Level shown in MainScene's target frame; the player and creatures override it. */
    public short getLevel() {
        return 0;
    }

    public int getTurnDelay(final int n) {
        return -1;
    }

    /**
     * array holds countdowns, then the amount per step, then a running total in an IntValue; tick
     * adds the amount to the total after each countdown. Slots 5 down to 1 get the amount's
     * digits, most significant first, and unused slots get 0. Amount 42 for a non-player gives
     * slot 5 = 1004, slot 4 = 1002, and slots 3-1 = 0.
     */
    public final void queueDamageText(final Item[] array) {
        if (array == null) {
            return;
        }
        final Sprite sprite = Sprite.create(10000, 0);
        // drawFull also counts frame 15 as a hit, which keeps the health bar visible.
        sprite.setFrame(15, 0);
        int n = 1000;
        if (this.kind == 1) {
            Sprite.setFrameId(sprite, 0, 4004);
            n = 8000;
        }
        final String string = String.valueOf(array[array.length - 2].getValue());
        int i = 0;
        for (int n2 = 5; n2 > 0; --n2) {
            Sprite.setFrameId(sprite, n2, (i < string.length()) ? (Integer.parseInt(new StringBuilder(String.valueOf(string.charAt(i))).toString()) + n) : 0);
            ++i;
        }
        this.deferredQueue.addElement(array);
        this.deferredQueue.addElement(sprite);
    }

    /**
     * Element 4 of the order: its argument Items.
     */
    public final Item[] getOrderArgs() {
        return (this.actionQueue.size() > 0) ? ((Item[])this.actionQueue.elementAt(4)) : null;
    }

    public final MapActor getOrderTarget() {
        return (this.actionQueue.size() > 0) ? ((MapActor)this.actionQueue.elementAt(2)) : null;
    }

    public byte getStyle() {
        return -1;
    }

    /**
     * True when already within n3 tiles of (n, n2). Otherwise, a path whose end lies outside that
     * range is dropped, and with no path left a new route is requested. The result is then true
     * exactly when advancePath finds nothing to step along.
     */
    private boolean tryMoveTo(final int n, final int n2, final int n3) {
        if (!MapView.isWithin(this.tileX, this.tileY, n, n2, n3)) {
            if (this.path != null && this.path.size() > 0) {
                final TilePoint e = (TilePoint)this.path.lastElement();
                if (!MapView.isWithin(e.x, e.y, n, n2, n3)) {
                    this.path.removeAllElements();
                    this.path = null;
                }
            }
            if (this.path == null) {
                this.moveTo((byte)n, (byte)n2, this.moveStyle, null, false);
            }
            return !this.advancePath(-1);
        }
        return true;
    }

    public final boolean idle() {
        return this.setState(0, -1);
    }

    /**
     * Re-enters the order's state, facing its target. A stunned target drops the whole order and
     * returns false; no order also returns false.
     */
    public final boolean resumeOrder() {
        if (this.actionQueue.size() > 0) {
            final MapActor set = (MapActor)this.actionQueue.elementAt(2);
            if (set != null && set.isStunned(false)) {
                this.actionQueue.removeAllElements();
                return false;
            }
            this.setState(((IntValue)this.actionQueue.elementAt(1)).value, directionBetween(this, set));
            return true;
        }
        return false;
    }

    /**
     * Plays the next packed move: 30021 means state 21 started at sprite tick 3. With no moves
     * queued, it falls back to resumeOrder.
     */
    private boolean advanceQueue() {
        if (this.moveQueue.size() > 0) {
            final IntValue intValue = (IntValue)this.moveQueue.elementAt(0);
            this.moveQueue.removeElement(intValue);
            // setState returns early when the state and facing are unchanged, so flag 1 is set
            // here directly, as applyFlags would do for a new state.
            if (this.state == intValue.value % 10000) {
                this.sprite.setFlag(1, true);
            }
            this.setState(intValue.value % 10000, -1);
            this.sprite.setTick(intValue.value / 10000);
            return true;
        }
        return this.resumeOrder();
    }

    /**
     * Drops every effect, number, move and track, and restores animQueue's marker; waitQueue and
     * the order are left as they are. A moving actor with no order to resume is idled.
     */
    public final void resetQueues() {
        this.effectQueue.removeAllElements();
        this.animQueue.removeAllElements();
        this.animQueue.addElement(new BoolValue(false));
        this.pathTable.clear();
        this.moveQueue.removeAllElements();
        this.deferredQueue.removeAllElements();
        if (this.isMoving() && !this.resumeOrder()) {
            this.setState(0, -1);
        }
    }

    public final boolean isPathPending() {
        return this.pathPending;
    }

    public final void setPathPending(final boolean pathPending) {
        this.pathPending = pathPending;
    }

    /**
     * Returns whether a path existed; an actor in step state 1 is also idled.
     */
    public boolean cancelPath(final boolean b) {
        if (this.path != null) {
            this.path.removeAllElements();
            this.path = null;
            if (this.state == 1) {
                this.setState(0, -1);
            }
            return true;
        }
        return false;
    }

    public byte getDirCode() {
        return this.dirCode;
    }

    public void setDirCode(final int value) {
        this.dirCode = (byte) value;
    }

    public final byte getOptionByte(final int index) {
        return (byte)((index < this.entries.size()) ? ((ByteMessage)this.entries.elementAt(index)).value : 0);
    }

    public final short getOptionShort(final int index) {
        return (short)((index < this.entries.size()) ? ((NumberValue)this.entries.elementAt(index)).value : 0);
    }

    public final int getOptionInt(final int index) {
        return (index < this.entries.size()) ? ((IntValue)this.entries.elementAt(index)).value : 0;
    }

    /**
     * Serves three cases. A route to the current tile does nothing. An actor that may not walk is
     * placed on the tile at once. Otherwise the first call requests a route and sets pathPending,
     * and a later call carrying the reply's FrameHeader installs it. Returns the number of tiles
     * left to walk, or 0 when nothing will be walked.
     */
    public final int moveTo(final byte tileX, final byte tileY, final byte facing, final FrameHeader frameHeader, final boolean b) {
        if (this.tileX != tileX || this.tileY != tileY) {
            int i = 0;
            // Off-view actors are placed directly when the tile is off screen or they cannot act
            // or move; on-view actors only when they cannot move.
            if (!MapView.getInstance().visibleItems.contains(this)) {
                if (!MapView.getInstance().isOnScreen(tileX, tileY, 0, 0) || !this.canAct() || !this.canMove()) {
                    i = 1;
                }
            }
            else if (!this.canMove()) {
                i = 1;
            }
            if (i != 0) {
                this.setPosition(tileX, tileY);
                this.stopMove();
                // For kind 64 the actor is cast to Unit. Its carried creature follows when it is
                // off view or cannot move, is idle, and lacks flag 2.
                if (this.kind == 64) {
                    final Creature carried = ((Unit)this).carried;
                    if (carried != null && (!MapView.getInstance().visibleItems.contains(carried) || !carried.canMove()) && carried.actionType == 0 && !carried.hasStatusFlag(2)) {
                        carried.moveToward((Unit)this);
                    }
                }
                return 0;
            }
            // A route that already ends at this tile and has more than one point is kept, and its
            // length is returned.
            if (this.path != null && this.path.size() > 1) {
                final TilePoint e = (TilePoint)this.path.lastElement();
                if (tileX == e.x && tileY == e.y) {
                    return this.path.size();
                }
            }
            if (this.pathPending) {
                // While a request is pending and no FrameHeader is given, nothing happens and 0 is
                // returned, so repeated calls issue no new requests.
                if (frameHeader != null) {
                    this.targetX = tileX;
                    this.targetY = tileY;
                    if ((this.path = frameHeader.entries) != null && this.path.size() > 1) {
                        final int moveRange = this.getMoveRange();
                        if (moveRange > 0) {
                            for (int j = this.path.size() - 1; j >= 0; --j) {
                                final TilePoint e2 = (TilePoint)this.path.elementAt(j);
                                // Trims trailing tiles that lie within the action's range of the
                                // target, stopping at the first tile at least range away on either
                                // axis. With range 2 and target (10,10), a path ending (8,10),
                                // (9,10), (10,10) loses its last two tiles.
                                if (Math.abs(e2.x - tileX) >= moveRange || Math.abs(e2.y - tileY) >= moveRange) {
                                    break;
                                }
                                this.path.removeElementAt(j);
                            }
                            // A player left with at most one tile is already in range, so
                            // handleIncoming runs and the path is cleared.
                            if (this.kind == 1 && this.path.size() <= 1) {
                                ServerConnection.getInstance().handleIncoming(this.actionTarget);
                                this.path = null;
                                return 0;
                            }
                        }
                        if (this.path.size() > 1) {
                            // The first tile is where the actor already stands, so it is dropped
                            // before counting.
                            this.path.removeElementAt(0);
                            return this.path.size();
                        }
                    }
                    else {
                        // A reply with no entries or a single tile clears the path.
                        this.clearPath();
                    }
                    return 0;
                }
            }
            else {
                // b chooses request mode 2 over 1; the facing is passed along with the actor id
                // and kind.
                PathFinder.getInstance().requestPath(this.areaId, this.tileX, this.tileY, tileX, tileY, this.getActorId(), this.kind, b ? 2 : 1, facing, false);
                this.pathPending = true;
            }
        }
        return 0;
    }

    /**
     * Inverse of the straight direction codes: keyBytes[5], [3], [4] and [2] map to facings 0, 1,
     * 2 and 3. Anything else, including the diagonal codes, gives -1.
     */
    protected static byte mapFacingFromId(final int id) {
        if (id == GameStrings.keyBytes[4]) {
            return 2;
        }
        if (id == GameStrings.keyBytes[5]) {
            return 0;
        }
        if (id == GameStrings.keyBytes[2]) {
            return 3;
        }
        if (id == GameStrings.keyBytes[3]) {
            return 1;
        }
        return -1;
    }

    /**
     * Caps the x and y step at the tile width and height before stepping. When a step was made, it
     * updates the actor's place in the view through removeFromView.
     */
    public final boolean tryPath(final int dir, final boolean b, final int x, final int y) {
        final MapView a = MapView.getInstance();
        final boolean leaveContainer = this.tryPathDirections(dir, b, true, (x > MapView.tileWidth2) ? (int) MapView.tileWidth2 : x, (y > MapView.tileHeight2) ? (int) MapView.tileHeight2 : y);
        if (leaveContainer) {
            a.removeFromView(this, false);
        }
        return leaveContainer;
    }

    /**
     * dir is one of four straight codes or a diagonal 10000-10003. Straight moves try one step
     * and, when b2 allows, slide around a blocked corner through tryMoveDirection. Diagonals step
     * on x first, turning the actor, then on y without turning; if x is blocked, the loop retries
     * with the y direction alone.
     */
    public final boolean tryPathDirections(int dir, final boolean b, boolean b2, int x, final int y) {
        while (true) {
            // A stunned actor, or one with a 516 bit set, reports success without moving, so
            // startMove neither snaps nor reports a block.
            if (this.isStunned(false) || this.hasStatusFlag(516)) {
                return true;
            }
            if (dir == GameStrings.keyBytes[5]) {
                if (this.tryMove((byte)0, b, b2, 0, y)) {
                    return true;
                }
                if (!b2) {
                    return false;
                }
                return this.tryMoveDirection(5, b, x, y);
            }
            else if (dir == GameStrings.keyBytes[4]) {
                if (this.tryMove((byte)2, b, b2, 0, -y)) {
                    return true;
                }
                if (!b2) {
                    return false;
                }
                return this.tryMoveDirection(4, b, x, y);
            }
            else if (dir == GameStrings.keyBytes[2]) {
                if (this.tryMove((byte)3, b, b2, -x, 0)) {
                    return true;
                }
                if (!b2) {
                    return false;
                }
                return this.tryMoveDirection(2, b, x, y);
            }
            else {
                if (dir == GameStrings.keyBytes[3]) {
                    if (this.tryMove((byte)1, b, b2, x, 0)) {
                        return true;
                    }
                    if (!b2) {
                        return false;
                    }
                    return this.tryMoveDirection(3, b, x, y);
                }
                else if (dir == 10000) {
                    if (this.tryMove((byte)3, b, b2, -x, 0)) {
                        // The result is ignored, because the x step already counts as success.
                        this.tryPathDirections(GameStrings.keyBytes[4], b, false, 0, y);
                        return true;
                    }
                    // Falls back to the y part alone. With b2 false, that attempt neither turns
                    // the actor nor slides.
                    dir = GameStrings.keyBytes[4];
                    b2 = false;
                    x = 0;
                }
                else if (dir == 10001) {
                    if (this.tryMove((byte)3, b, true, -x, 0)) {
                        this.tryPathDirections(GameStrings.keyBytes[5], b, false, 0, y);
                        return true;
                    }
                    dir = GameStrings.keyBytes[5];
                    b2 = false;
                    x = 0;
                }
                else if (dir == 10002) {
                    if (this.tryMove((byte)1, b, true, x, 0)) {
                        this.tryPathDirections(GameStrings.keyBytes[4], b, false, 0, y);
                        return true;
                    }
                    dir = GameStrings.keyBytes[4];
                    b2 = false;
                    x = 0;
                }
                else {
                    if (dir != 10003) {
                        return false;
                    }
                    if (this.tryMove((byte)1, b, true, x, 0)) {
                        this.tryPathDirections(GameStrings.keyBytes[5], b, false, 0, y);
                        return true;
                    }
                    dir = GameStrings.keyBytes[5];
                    b2 = false;
                    x = 0;
                }
            }
        }
    }

    /**
     * Adds the pixel delta and derives the tile by dividing by the tile size. A blocked tile, or a
     * tile index of 0 or below on either axis, reverts the pixels and returns false. On success
     * the actor enters step state 1 and turns to b when b3 is set; the view is centred with b2,
     * and the position is recorded in effectCache.
     */
    public boolean tryMove(final byte b, final boolean b2, final boolean b3, final int n, final int n2) {
        this.pixelX += n;
        this.pixelY += n2;
        final int n3 = this.pixelX / MapView.tileWidth2;
        final int n4 = this.pixelY / MapView.tileHeight2;
        boolean moved;
        if (MapView.getInstance().isBlocked(this.areaId, n3, n4)) {
            moved = false;
        }
        else if (n3 > 0 && n4 > 0) {
            this.tileX = (byte)n3;
            this.tileY = (byte)n4;
            this.setState(1, -1);
            if (b3 && this.moveStyle != b) {
                this.moveStyle = b;
                if (this.sprite != null) {
                    // The new facing needs a new frame key. false leaves flag 1 unset, unlike a
                    // state change.
                    this.applyFlags(this.spriteKeyFor(this.state), false);
                }
            }
            moved = true;
        }
        else {
            moved = false;
        }
        if (!moved) {
            this.pixelX -= n;
            this.pixelY -= n2;
        }
        else {
            MapView.getInstance().centerOnPoint(this.pixelX, this.pixelY, b2);
            this.registerPosition();
        }
        return moved;
    }

    protected void clearPath() {
        this.path = null;
    }

    /**
     * Requests idle and drops the route; unlike cancelPath, it does so from any state.
     */
    public void stopMove() {
        this.setState(0, -1);
        this.path = null;
    }

    /**
     * Slides around an obstacle after a straight step toward n (2-5) failed, then retries the
     * straight step. It first checks one diagonal neighbour ahead and slides one way if that tile
     * is free; otherwise, if the other diagonal neighbour is free, it slides the other way. For n
     * = 5 (+y) it checks (x-1, y+1) and slides -x, or else checks (x+1, y+1) and slides +x.
     */
    private boolean tryMoveDirection(final int n, final boolean b, final int n2, final int n3) {
        final int n4 = (n == 2 || n == 3) ? 1 : -1;
        final int n5 = (n == 4 || n == 5) ? 1 : -1;
        final int n6 = (n != 2 && n == 3) ? 1 : -1;
        final int n7 = (n != 4 && n == 5) ? 1 : -1;
        if (MapView.getInstance().isBlocked(this.areaId, this.tileX + n6, this.tileY + n7)) {
            if (!MapView.getInstance().isBlocked(this.areaId, this.tileX + n4 * n6, this.tileY + n5 * n7)) {
                final byte[] keyBytes = GameStrings.keyBytes;
                int n9;
                if (n > 3) {
                    n9 = 0;
                }
                else {
                    n9 = 2;
                }
                if (this.tryPathDirections(keyBytes[n9 + 3], b, false, n2, n3)) {
                    this.tryPathDirections(GameStrings.keyBytes[n], b, false, n2, n3);
                    return true;
                }
            }
            return false;
        }
        final byte[] keyBytes2 = GameStrings.keyBytes;
        int n10;
        if (n > 3) {
            n10 = 0;
        }
        else {
            n10 = 2;
        }
        if (this.tryPathDirections(keyBytes2[n10 + 2], b, false, n2, n3)) {
            this.tryPathDirections(GameStrings.keyBytes[n], b, false, n2, n3);
            return true;
        }
        return false;
    }

    /**
     * Per-update driver with a fixed order: the stun countdown or regeneration, then the animation
     * and effect queues, the deferred numbers, idle animation for actors out of view, and finally
     * the state machine.
     */
    public void tick() {
        if (this.idleTicks > 0) {
            --this.idleTicks;
            this.updateHealthState();
        }
        else if (this.kind != 8 && MainScene.timerPaused) {
            if (!this.isStunned(false)) {
                final int healAmount = this.getHealAmount();
                if (healAmount > 0) {
                    final int health = this.getHealth();
                    if (health < this.getMaxHealth()) {
                        this.setHealth(0, health + healAmount, 0);
                    }
                }
                final int damageAmount = this.getDamageAmount();
                if (damageAmount > 0) {
                    final int energy = this.getEnergy();
                    if (energy < this.getMaxEnergy()) {
                        this.setHealthRange(0, energy + damageAmount);
                    }
                }
            }
            if (this.kind == 1) {
                MainScene.timerPaused = false;
            }
        }
        this.updateQueue(this.animQueue);
        this.updateQueue(this.effectQueue);
        int i = 0;
        while (i < this.deferredQueue.size()) {
            if (this.deferredQueue.elementAt(i) instanceof Item[]) {
                final Item[] array = (Item[])this.deferredQueue.elementAt(i);
                // Once the first countdown has run out, the amount is added to the total, the
                // digits are redrawn from slot 5 downward, and the spent countdown is dropped.
                // With only amount and total left, the array becomes IntValue(9), a nine-tick
                // linger. [2, 10, 0] counts 2, 1, 0, then the total becomes 10 and the linger
                // starts.
                if (array[0].getValue() <= 0) {
                    ((IntValue)array[array.length - 1]).value += array[array.length - 2].getValue();
                    final Sprite sprite = (Sprite)this.deferredQueue.elementAt(i + 1);
                    final String string = String.valueOf(array[array.length - 1].getValue());
                    int d = 1000;
                    if (sprite.frameIds[0] == 4004) {
                        d = 8000;
                    }
                    for (int j = 0, index = 5; j < string.length(); ++j, --index) {
                        Sprite.setFrameId(sprite, index, Integer.parseInt(new StringBuilder(String.valueOf(string.charAt(j))).toString()) + d);
                    }
                    if (array.length <= 3) {
                        this.deferredQueue.setElementAt(new IntValue(9), i);
                    }
                    else {
                        final Item[] array2 = new Item[array.length - 1];
                        System.arraycopy(array, 1, array2, 0, array2.length);
                        this.deferredQueue.setElementAt(array2, i);
                    }
                }
                else {
                    array[0].setValue(array[0].getValue() - 1);
                }
            }
            else if (this.deferredQueue.elementAt(i) instanceof IntValue) {
                final IntValue intValue = (IntValue)this.deferredQueue.elementAt(i);
                // At 0 both the IntValue and its sprite are removed, so i stays where it is.
                if (intValue.value <= 0) {
                    this.deferredQueue.removeElementAt(i);
                    this.deferredQueue.removeElementAt(i);
                    continue;
                }
                --intValue.value;
            }
            else if (this.deferredQueue.elementAt(i) instanceof Sprite) {
                // Steps over a lone Sprite one entry at a time.
                ++i;
                continue;
            }
            i += 2;
        }
        if (!MapView.getInstance().visibleItems.contains(this)) {
            this.onHit(100);
        }
        // A moving state whose sprite has stopped playing goes to the next queued move or to the
        // order. Without either, the actor idles; or, with flags bit 0x20000, it switches to the
        // attack frame below (23 to 22, any other state to 20) facing the order target.
        if (this.isMoving()) {
            if (!this.isSpriteFinished() && !this.advanceQueue()) {
                if ((this.getFlags() & 0x20000) == 0x0) {
                    this.setState(0, -1);
                }
                else {
                    final int n = this.state % 1000;
                    this.setState((n >= 21 && n <= 61) ? (n - 1) : 20, directionBetween(this, this.popNext()));
                }
            }
        }
        else if (isAttackFrame(this.state)) {
            // In an attack frame, the order target is checked on every update. Once it is gone or
            // stunned, the actor idles; if an order existed, it is dropped and, for the player,
            // the battle unit state is cleared. Otherwise the actor keeps facing the target.
            final MapActor next = this.popNext();
            if (next != null && (!next.isRegistered() || next.isStunned(false))) {
                if (MapActor.pendingMode == 1 || MapActor.pendingMode == 2) {
                    if (this.kind == 1) {
                        BattleController.clearUnitState((MapActor) null);
                    }
                    if (MapActor.pendingMode == 1) {
                        this.endAction(5);
                    }
                    else {
                        this.actionQueue.removeAllElements();
                    }
                }
                this.setState(0, -1);
            }
            else {
                this.setState(this.state, directionBetween(this, next));
            }
        }
        else if (!this.canSkipTurn()) {
            // States 3 and 9 settle once their animation stops: 3 becomes 4 while stunned and 2
            // otherwise, and 9 becomes 2.
            switch (this.state) {
                case 3: {
                    if (!this.isSpriteFinished()) {
                        this.setState(this.isStunned(false) ? 4 : 2, -1);
                        break;
                    }
                    break;
                }
                case 9: {
                    if (!this.isSpriteFinished()) {
                        this.setState(2, -1);
                        break;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public int getTurnCost() {
        return 5;
    }

    protected boolean canSkipTurn() {
        return false;
    }

    public int getHealth() {
        return 0;
    }

    /**
     * True for states 1000-1999, odd states 21-61, and state 6.
     */
    public final boolean isMoving() {
        return this.state / 1000 == 1 || (this.state >= 21 && this.state <= 61 && this.state % 2 == 1) || this.state == 6;
    }

    protected void paintSprites(final Graphics graphics, final int n, final int n2) {
        // The current actor's overlay goes under the body and parts.
        this.drawHud(graphics, n, n2);
        drawSpriteSet(this.sprite, this.spriteSet, graphics, n, n2);
    }

    protected boolean canMove() {
        return true;
    }

    /**
     * Sets or clears every bit of mask n.
     */
    public final void setFlag(final int n, final boolean b) {
        if (b) {
            this.statusFlags |= (short)n;
        }
        else {
            this.statusFlags &= (short)~n;
        }
    }

    public void registerPosition() {
        cacheEffect(this.getActorId(), -1, this.tileX, this.tileY);
    }

    /**
     * Draws a health bar at (n, n2), n3 wide and n4 high, only while a maximum exists and a hit
     * was recent. displayHealth becomes a segment to the right of the current health that shrinks
     * each draw by a quarter plus the remainder, at least 2: 10 becomes 6, then 3, then 0.
     */
    public boolean drawAnimation(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int maxHealth = this.getMaxHealth();
        if (maxHealth <= 0 || this.lastHitTime == 0L) {
            return false;
        }
        int health = this.getHealth();
        UiHelper.drawBlackRect(graphics, n - 1, n2 - 1, n3 + 2, n4 + 1);
        if (this.displayHealth > 0) {
            UiHelper.drawFillRect(graphics, n + n3 * health / maxHealth, n2, this.displayHealth * n3 / maxHealth, n4, 6162199);
            int displayHealth = this.displayHealth / 4 + this.displayHealth % 4;
            if (displayHealth < 2) {
                displayHealth = 2;
            }
            this.displayHealth -= displayHealth;
        }
        int n5;
        int n6;
        // For two draws after a change, the bar shows both values. For a gain the width is the new
        // health and the values are old, then new; for a loss the width is the old health and the
        // values are new, then old.
        if (this.healthDelta == 0 || this.animStep >= 2) {
            n5 = n3 * health / maxHealth;
            n6 = health;
        }
        else if (this.healthDelta > 0) {
            n5 = n3 * health / maxHealth;
            n6 = health - this.healthDelta;
        }
        else {
            n5 = (health - this.healthDelta) * n3 / maxHealth;
            final int n7 = health - this.healthDelta;
            n6 = health;
            health = n7;
        }
        UiHelper.drawProgressBar(graphics, n, n2, n5, n4, n6, health, GameStrings.colorPalette[2]);
        if (this.animStep < 2) {
            ++this.animStep;
        }
        return true;
    }

    public int getHealAmount() {
        return 0;
    }

    public int getEnergy() {
        return 0;
    }

    public int getMaxEnergy() {
        return 0;
    }

    public int getDamageAmount() {
        return 0;
    }

    public void setCurrentSprite(final int id) {
    }

    public void onStateSet(final int value) {
    }

    /**
     * Clamps the same way as setHealth, against getMaxEnergy() plus n. A negative value falls back
     * to getEnergy().
     */
    public final void setHealthRange(final int n, int healthValue) {
        // n raises the maximum; a maximum of 0 or less becomes 1.
        int max = this.getMaxEnergy() + n;
        if (healthValue < 0) {
            healthValue = this.getEnergy();
        }
        if (max <= 0) {
            max = 1;
        }
        if (healthValue > max) {
            healthValue = max;
        }
        this.onStateSet(healthValue);
        this.onMaxChanged(max);
    }

    public final Item[] getActionArgsIf(final int n) {
        return (this.actionType == n) ? this.actionArgs : null;
    }

    public int getKind() {
        return 0;
    }

    public boolean isRegistered() {
        return MapView.getInstance().visibleItems.contains(this);
    }

    /**
     * The position is the screen pixel position minus MapView.getTileId of the tile. Effects
     * before hudState's marker draw first, then the body, then the rest. Kind 1024 also gets a
     * name label 60 pixels plus one text height above.
     */
    @Override
    public void draw(final Graphics graphics) {
        final int a = MapView.getInstance().toScreenX(this.pixelX);
        final int n = MapView.getInstance().toScreenY(this.pixelY) - MapView.getInstance().getTileId(this.tileX, this.tileY);
        this.paintEffects(graphics, a, n, true);
        this.paintSprites(graphics, a, n);
        this.paintEffects(graphics, a, n, false);
        if (this.kind == 1024) {
            this.textColor = GameStrings.colorPalette[6];
            final int n2 = n - 60 - GameStrings.defaultWidth;
            if (this.label.equals("")) {
                this.label = this.getLabel();
            }
            String substring = this.label;
            if (this.label.length() > 0) {
                try {
                    // A leading digit picks the palette colour and is cut off: "3Gate" shows
                    // "Gate" in colorPalette[3]. Without a leading digit the parse fails, and the
                    // whole label is shown in colorPalette[6].
                    this.textColor = GameStrings.colorPalette[Integer.parseInt(this.label.substring(0, 1))];
                    substring = this.label.substring(1, this.label.length());
                }
                catch (Exception ex) {}
                final int n3 = a - GameStrings.settings.stringWidth(substring) / 2;
                this.drawNameLabel(graphics, n3, n2);
                if (MapActor.gemIndex == 0) {
                    UiHelper.drawColoredText(graphics, substring, n3, n2, this.textColor);
                }
                else {
                    UiHelper.drawShadowedText(graphics, substring, n3, n2, this.textColor, GameStrings.tintColors[(MapActor.gemIndex - 1) % GameStrings.tintColors.length]);
                }
            }
        }
    }

    private void drawNameLabel(final Graphics graphics, final int n, final int n2) {
        // The box is sized to the full label, including any colour digit.
        UiHelper.drawTintedBox(graphics, n, n2, GameStrings.settings.stringWidth(this.label), GameStrings.defaultWidth, GameView.screenWidth, 0);
    }

    protected void drawLabelText(final Graphics graphics, final String text, final int x, final int y) {
        if (MapActor.gemIndex == 0) {
            UiHelper.drawColoredText(graphics, text, x, y, this.textColor);
        }
        else {
            UiHelper.drawShadowedText(graphics, text, x, y, this.textColor, GameStrings.tintColors[(MapActor.gemIndex - 1) % GameStrings.tintColors.length]);
        }
    }

    /**
     * Centres the label on x, draws the box only for the current actor, and returns the left edge.
     * An empty label is filled from getLabel first.
     */
    public final int drawNameTag(final Graphics graphics, final int x, final int y) {
        if (this.label.equals("")) {
            this.label = this.getLabel();
        }
        final int left = x - GameStrings.settings.stringWidth(this.label) / 2;
        if (getCurrentActorId() == this.getActorId()) {
            this.drawNameLabel(graphics, left, y);
        }
        this.drawLabelText(graphics, this.label, left, y);
        return left;
    }

    public final boolean isDead() {
        return this.state == 5;
    }

    public final boolean hasStatusFlag(final int n) {
        return (this.statusFlags & n) != 0x0;
    }

    /**
     * Element 3 of the order, which queueOrder built from its effect id.
     */
    public Sprite getPendingSprite() {
        return (this.actionQueue.size() > 0) ? ((Sprite)this.actionQueue.elementAt(3)) : null;
    }

    /**
     * Reads bit 0x20 of getFlags; with this class's getFlags, which returns 0, it is false.
     */
    public boolean isStunned(final boolean b) {
        return (this.getFlags() & 0x20) != 0x0;
    }

    protected void onStateChanged(final int value, final boolean b) {
    }

    public void onHpChanged(final int value) {
    }

    public int getMaxHealth() {
        return 0;
    }

    public int getFlags() {
        return 0;
    }

    public short getSpeed() {
        return this.speed;
    }

    public short getSpeedValue() {
        return this.speed;
    }

    public int getActorId() {
        return this.actorId;
    }

    public void setTextColor(final int color) {
        this.textColor = color;
    }

    public String getLabel() {
        return this.label;
    }

    public final void syncPosition() {
        MapView.getInstance();
        // Pixel values are stored through a short cast.
        final TilePoint b = MapView.tileToPixel(this.tileX, this.tileY);
        this.pixelX = (short)b.x;
        this.pixelY = (short)b.y;
        MapView.getInstance().removeFromView(this, false);
    }

    /**
     * Tiles of slack allowed when reaching the action's target. Action 1 uses
     * BattleController.getClampedPriority of the args, or 2; action 3 uses args[0], or 1; any
     * other action uses 0, meaning the tile itself.
     */
    public final int getMoveRange() {
        switch (this.actionType) {
            case 1: {
                return (this.actionArgs != null) ? BattleController.getClampedPriority(this.actionArgs) : 2;
            }
            case 3: {
                return (this.actionArgs != null) ? this.actionArgs[0].getValue() : 1;
            }
            default: {
                return 0;
            }
        }
    }

    protected boolean canInteract(final MapActor other) {
        return false;
    }

    /**
     * Replaces the queued order; the same order id again is ignored and returns false. If the
     * actor is in the old order's attack state it is idled first, except for a player in action 5.
     * A stunned target leaves no order and returns false. Otherwise the result is false only
     * during action 5.
     */
    public boolean queueOrder(final MapActor target, final int orderId, final int orderState, final int effectId, final Item[] args) {
        if (this.actionQueue.size() > 0) {
            if (((IntValue)this.actionQueue.elementAt(0)).value == orderId) {
                return false;
            }
            if (isAttackFrame(this.state) && this.state == ((IntValue)this.actionQueue.elementAt(1)).value && (this.kind != 1 || this.actionType != 5)) {
                this.setState(0, -1);
                if (this.kind == 1) {
                    BattleController.clearUnitState((MapActor) null);
                }
            }
            this.actionQueue.removeAllElements();
        }
        if (target != null && target.isStunned(false)) {
            return false;
        }
        this.actionQueue.addElement(new IntValue(orderId));
        this.actionQueue.addElement(new IntValue(orderState));
        this.actionQueue.addElement(target);
        // Effect ids below 10000 give no sprite, so getPendingSprite returns null for such orders.
        this.actionQueue.addElement(createStatusSprite(effectId, this, target));
        this.actionQueue.addElement(args);
        this.actionQueue.addElement(new IntValue(effectId));
        return this.actionType != 5;
    }

    @Override
    public final boolean isBehind(final Entity other) {
        // Orders MapActor pairs by pixel y, then by pixel x; other entities use Entity's rule.
        return other instanceof MapActor
                ? ((MapActor) other).pixelY < this.pixelY || ((MapActor) other).pixelY == this.pixelY && ((MapActor) other).pixelX < this.pixelX
                : super.isBehind(other);
    }

    /**
     * Once idleTicks has run out, adds the stun bit 0x20 to the current flags: onAction gets the
     * new flags, and handleStunChange gets the old and the new ones.
     */
    private void updateHealthState() {
        if (this.idleTicks <= 0) {
            final int flags = this.getFlags();
            this.onAction(flags | 0x20);
            this.handleStunChange(flags, flags | 0x20);
        }
    }

    /**
     * Ticks one queue in place. Markers are skipped, and a delay counts down and is removed once
     * it is 0. The entry after a running delay is still ticked, since only drawFull hides it. A
     * finished sprite is removed unless its track has not arrived, in which case flag 1 is set
     * again.
     */
    private void updateQueue(final Vector vector) {
        int i = 0;
        while (i < vector.size()) {
            if (vector.elementAt(i) instanceof BoolValue) {
                ++i;
            }
            else if (vector.elementAt(i) instanceof IntValue) {
                final IntValue intValue = (IntValue)vector.elementAt(i);
                if (intValue.value <= 0) {
                    vector.removeElement(intValue);
                }
                else {
                    --intValue.value;
                    ++i;
                }
            }
            else if (vector.elementAt(i) instanceof Sprite) {
                final Sprite sprite = (Sprite)vector.elementAt(i);
                sprite.tick();
                if (!sprite.isPlaying()) {
                    final int[] array = (int[])this.pathTable.get(sprite.pendingFrame);
                    if (array != null) {
                        if (array[4] == 0) {
                            sprite.setFlag(1, true);
                        }
                        else {
                            this.pathTable.remove(sprite.pendingFrame);
                            vector.removeElement(sprite);
                        }
                    }
                    else {
                        vector.removeElement(sprite);
                    }
                }
                else {
                    ++i;
                }
            }
            else {
                final Item[] array2 = (Item[])vector.elementAt(i);
                // Post-increment: the text is removed on the tick when its age is already 20.
                if (((IntValue)array2[1]).value++ >= 20) {
                    vector.removeElement(array2);
                }
                else {
                    ++i;
                }
            }
        }
    }

    /**
     * True while the body sprite reports isPlaying(); false when there is no body sprite.
     */
    public final boolean isSpriteFinished() {
        return (this.sprite != null) ? this.sprite.isPlaying() : false;
    }

    /**
     * -1 when no order is queued.
     */
    public final int getOrderId() {
        return (this.actionQueue.size() > 0) ? ((IntValue)this.actionQueue.elementAt(0)).value : -1;
    }

    /**
     * Drops the order. An actor still in the order's attack state is idled, unless it is a player
     * in action 5. Returns whether an order existed.
     */
    public final boolean cancelOrder() {
        if (this.actionQueue.size() > 0) {
            final int a = ((IntValue)this.actionQueue.elementAt(1)).value;
            this.actionQueue.removeAllElements();
            if (isAttackFrame(this.state) && this.state == a && (this.kind != 1 || this.actionType != 5)) {
                this.setState(0, -1);
                if (this.kind == 1 && this.actionType != 5) {
                    BattleController.clearUnitState((MapActor) null);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * n and n2 are the flags before and after. Gaining bit 0x20, or holding it outside states 3
     * and 4, stops the action, path and moves, clears the 516 flags, announces, and enters state
     * 3. Losing the bit idles the actor, resets the player's menus and screens of type 1, and
     * calls onFocus(false). Both handled cases reset idleTicks.
     */
    public final void handleStunChange(final int n, final int n2) {
        if (((n & 0x20) == 0x0 && (n2 & 0x20) != 0x0) || (this.state != 3 && this.state != 4 && (n2 & 0x20) != 0x0)) {
            this.stopWith(true, -1);
            this.clearMoveList(true);
            this.setFlag(516, false);
            this.announce();
            this.setState(3, -1);
        }
        else {
            if ((n & 0x20) == 0x0 || (n2 & 0x20) != 0x0) {
                return;
            }
            this.setState(0, -1);
            if (this.kind == 1) {
                MainScene.getInstance().hideOptions();
                MainScene.getInstance().refreshSlots();
                ScreenManager.closeType(1);
            }
            this.onFocus(false);
        }
        this.idleTicks = 0;
    }

    /**
     * Gate for every state change. While stunned, only 3 and 4 pass. With flag 4, only 3, 2 and 9
     * pass; other requests become 2, unless the actor is already in 3, 2 or 9, where they are
     * refused. Otherwise, stepping is refused while moving, and idling or stepping is refused in
     * an attack frame with an order queued.
     */
    public boolean setState(int value, final int direction) {
        if (this.isStunned(false)) {
            if (value != 3 && value != 4) {
                return false;
            }
        }
        else if (this.hasStatusFlag(4)) {
            if (value != 3 && value != 2 && value != 9) {
                if (this.state == 3 || this.state == 2 || this.state == 9) {
                    return false;
                }
                value = 2;
            }
        }
        else {
            if (this.isMoving() && value == 1) {
                return false;
            }
            if (isAttackFrame(this.state) && this.actionQueue.size() > 0 && (value == 1 || value == 0)) {
                return false;
            }
        }
        // A switch to idle applies the queued facing before the no-op check, so an actor that is
        // already idle stores the facing but gets no new frame.
        if (value == 0 && this.queuedState != -1) {
            this.moveStyle = this.queuedState;
            this.queuedState = -1;
            if (this.moveStyle < 0) {
                this.moveStyle = 0;
            }
        }
        // The same state with the same facing, or no facing, changes nothing and returns false.
        if (this.state == value && (direction == -1 || this.moveStyle == direction)) {
            return false;
        }
        if (direction != -1) {
            this.moveStyle = (byte) direction;
        }
        final int previous = this.state;
        this.state = value;
        // State and facing are already stored, so an actor without a sprite changes state but
        // still reports false.
        if (this.sprite == null) {
            return false;
        }
        final int key = this.spriteKeyFor(value);
        // A pure turn swaps frames with setFrameOnly on the body and parts. A new state goes
        // through applyFlags, which also sets flag 1.
        if (previous == this.state) {
            this.sprite.setFrameOnly(key);
            if (this.spriteSet != null) {
                for (int i = 0; i < this.spriteSet.length; i++) {
                    if (this.spriteSet[i] != null) {
                        this.spriteSet[i].setFrameOnly(key);
                    }
                }
            }
        }
        else {
            this.applyFlags(key, true);
        }
        this.onStateChanged(value, previous == this.state);
        return true;
    }

    public void clearMoveList(final boolean b) {
        this.moveQueue.removeAllElements();
    }

    /**
     * n raises the maximum, n2 is the new health (a negative value keeps the current one), and n3
     * is the delay in ticks before the stun when health drops to 0. The value is clamped to the
     * maximum, which is at least 1.
     */
    public final void setHealth(final int n, final int n2, final int n3) {
        final int max = this.getMaxHealth() + n;
        int healthValue;
        if ((healthValue = n2) < 0) {
            healthValue = this.getHealth();
        }
        else if (n2 == 0 && !this.isStunned(false) && this.idleTicks <= 0) {
            this.idleTicks = (byte)n3;
            this.updateHealthState();
        }
        int n4;
        if ((n4 = max) <= 0) {
            n4 = 1;
        }
        if (healthValue > n4) {
            healthValue = n4;
        }
        this.healthDelta = healthValue - this.getHealth();
        if (this.healthDelta != 0) {
            this.animStep = 0;
            // Losses grow the fading segment and gains shrink it, never below 0: going from 50 to
            // 30 adds 20.
            this.displayHealth -= this.healthDelta;
            if (this.displayHealth < 0) {
                this.displayHealth = 0;
            }
        }
        this.onHpChanged(healthValue);
        this.onMoved(n4);
    }

    /**
     * Battle effects 33 and 62 set the hit points to hp, with the maximum unchanged (23 changes
     * the maximum, 61 and 32 do the same for the energy).
     */
    public final void onReset(final int hp) {
        this.setHealth(0, hp, 0);
    }

    /**
     * A status from an attribute packet, the (code, value) pair split as code / 10000000 = kind
     * and code % 10000000 = info. It goes through battle effect 50, which keeps the status records
     * in waitQueue (value packs order, status id, param and duration; duration 0 removes it).
     */
    public final void addEffect(final int kind, final int value, final int info) {
        BattleController.applyActionEffect(null, this, 0, 50, (int) (kind * 10000000L + info), value,
                (int) (kind * 10000000L + info));
    }

    /**
     * The same status record for the status list of actor actorId (screen 7): the record with
     * the same code is replaced, or removed when the duration is 0, else a new one goes in front.
     * Record layout as in BattleController.applyActionEffect: [0] code, [1] icon, [2] order,
     * [3] status id, [4] 1, [5] duration, [6] name, [7] sprite, [8] param.
     */
    public static void addEffectTo(final int actorId, final Vector slots, final int kind, final int value, final int info) {
        // The cast wraps from kind 215 up, and for kind 214 with a large info.
        final int code = (int) (kind * 10000000L + info);
        Object[] record = null;
        // value packs duration, param, status id and order: 300512 gives duration 3, param 0,
        // status id 51 and order 2. A duration of 0 leaves record null, which removes a matching
        // record.
        if (value / 100000 > 0) {
            record = new Object[]{new IntValue(code), new work.tables.Sprite(5931818, info / 100 % 100 % 30),
                    new IntValue(value % 10), new IntValue(value / 10 % 100), new IntValue(1),
                    new IntValue(value / 100000), new StringValue(""),
                    kind > 0 ? Sprite.createAt(kind + 1600000, info / 10000 % 1000) : null,
                    new ByteMessage((byte) (value / 1000 % 100))};
        }
        // Searched from the end; only the first match is touched.
        for (int i = slots.size() - 1; i >= 0; --i) {
            if (slots.elementAt(i) instanceof Object[] && ((IntValue) ((Object[]) slots.elementAt(i))[0]).value == code) {
                if (record == null) {
                    slots.removeElementAt(i);
                } else {
                    slots.setElementAt(record, i);
                }
                return;
            }
        }
        if (record != null) {
            slots.insertElementAt(record, 0);
        }
    }

    /**
     * Drawn only for the current actor; each such draw ticks the shared overlay.
     */
    protected final void drawHud(final Graphics graphics, final int x, final int y) {
        if (getCurrentActorId() == this.getActorId()) {
            overlayCache.setFrameOnly(this.getDirCode() == 0 ? 0 : 1);
            overlayCache.renderFrame(x, y, graphics);
            overlayCache.tick();
        }
    }

    public void onHit(final int n, final int n2) {
    }

    public void onMaxChanged(final int n) {
    }

    public int getArmor() {
        return 0;
    }

    public void onFocus(final boolean b) {
    }

    /**
     * Sets frame key n on the body and parts; b also sets flag 1.
     */
    public final void applyFlags(final int n, final boolean b) {
        applyFrameToSprites(n, b, this.sprite, this.spriteSet);
    }

    protected void announce() {
        // handleStunChange calls this when the actor enters the stun state.
        BattleController.finishTargetedAction(SessionState.activePlayer, this.getActorId());
    }

    /**
     * drawFull passes its y coordinate through this; here it is returned unchanged.
     */
    protected int adjustDuration(final int n) {
        return n;
    }

    /**
     * Two passes share reserved[1] and reserved[2]. With b true it draws the status records after
     * waitQueue's marker and the animQueue entries before its marker. With b false it draws the
     * rest, plus numbers, texts and deferred damage. A delayed entry is skipped while its IntValue
     * is above 0.
     */
    public final void drawFull(final Graphics graphics, final int n, final int n2, final boolean b) {
        this.paintEffects(graphics, n, n2, b);
        final int drawY = this.adjustDuration(n2);
        if (b) {
            MapActor.reserved[1] = this.waitQueue.size() - 1;
        }
        // Walks from the end downward. The first pass stops at the marker and saves the index
        // below it.
        for (int i = MapActor.reserved[1]; i >= 0; --i) {
            if (this.waitQueue.elementAt(i) instanceof Item) {
                if (b) {
                    MapActor.reserved[1] = i - 1;
                    break;
                }
            }
            else {
                final Object[] array = (Object[])this.waitQueue.elementAt(i);
                if (array[7] != null) {
                    ((Sprite)array[7]).renderFrame(n, drawY, graphics);
                    ((Sprite)array[7]).tick();
                }
            }
        }
        final Vector animQueue = this.animQueue;
        if (b) {
            MapActor.reserved[2] = 0;
        }
        int pathY = drawY;
        int pathX = n;
        // Sprites with a track entry move towards the previous position in the queue.
        for (int j = MapActor.reserved[2]; j < animQueue.size(); ++j) {
            int next;
            // Leaving the labelled block skips the sprite that follows a running delay.
            skip: {
                if (animQueue.elementAt(j) instanceof BoolValue) {
                    if (b) {
                        MapActor.reserved[2] = j + 1;
                        break;
                    }
                    next = j;
                }
                else if (animQueue.elementAt(j) instanceof IntValue) {
                    next = j + 1;
                    if (((IntValue)animQueue.elementAt(j)).value > 0) {
                        break skip;
                    }
                }
                else {
                    next = j;
                }
                if (animQueue.elementAt(next) instanceof Sprite) {
                    final Sprite sprite = (Sprite)animQueue.elementAt(next);
                    final int[] track = (int[])this.pathTable.get(sprite.pendingFrame);
                    if (track != null) {
                        int step = track[3];
                        final int dx = Math.abs(pathX - track[0]);
                        final int dy = Math.abs(pathY - track[1]);
                        // The dominant axis moves by the full speed and the other by a
                        // proportional share. With a gap of 40 in x, 10 in y and speed 8, x moves
                        // 8 and y moves 10 * 8 / 40 = 2. A share that rounds to 0 becomes the
                        // whole remaining gap on that axis.
                        if (dx > dy) {
                            if (dx > track[3]) {
                                step = (pathY - track[1]) * track[3] / dx;
                                if (step == 0) {
                                    step = pathY - track[1];
                                }
                            }
                            approach(track, 0, pathX, pathX >= track[0] ? track[3] : -track[3]);
                        }
                        else {
                            if (dy >= dx && dy > track[3]) {
                                step = (pathX - track[0]) * track[3] / dy;
                                if (step == 0) {
                                    step = pathX - track[0];
                                }
                            }
                            approach(track, 0, pathX, step);
                            if (pathY >= track[1]) {
                                step = track[3];
                            }
                            else {
                                step = -track[3];
                            }
                        }
                        approach(track, 1, pathY, step);
                        // track[4] = 1 marks arrival; updateQueue then removes the sprite once it
                        // stops playing.
                        if (track[0] == pathX && track[1] == pathY) {
                            track[4] = 1;
                        }
                        else {
                            track[4] = 0;
                        }
                        // Later sprites chase this sprite's new position rather than the actor.
                        pathX = track[0];
                        pathY = track[1];
                    }
                    sprite.renderFrame(pathX, pathY, graphics);
                    j = next;
                    continue;
                }
            }
            j = next;
        }
        final Sprite pendingSprite = this.getPendingSprite();
        if (pendingSprite != null) {
            // The order's pending sprite draws in the first pass for passive effect kinds and in
            // the second otherwise, and is ticked only in the pass that draws it.
            final boolean passive = isPassiveKind(((this.actionQueue.size() > 0) ? ((IntValue)this.actionQueue.elementAt(5)).value : -1) / 10);
            if ((b && passive) || (!b && !passive)) {
                pendingSprite.renderFrame(n, drawY, graphics);
                pendingSprite.tick();
            }
        }
        if (!b) {
            final int n4 = n + 5;
            final int n5 = drawY - 25;
            final Vector effectQueue = this.effectQueue;
            int stack = 0;
            int lastTick = -1;
            int textLine = 0;
            for (int k = 0; k < effectQueue.size(); ++k) {
                int index;
                if (effectQueue.elementAt(k) instanceof IntValue) {
                    index = k + 1;
                    if (((IntValue)effectQueue.elementAt(k)).value > 0) {
                        k = index;
                        continue;
                    }
                }
                else {
                    index = k;
                }
                if (effectQueue.elementAt(index) instanceof Sprite) {
                    final Sprite sprite2 = (Sprite)effectQueue.elementAt(index);
                    // Numbers sharing a frame tick fan out: the first extra one moves 10 right and
                    // 5 down, the second 10 left and 10 down, the third 20 right and 15 down.
                    if (lastTick == sprite2.getFrameTick()) {
                        ++stack;
                    }
                    else {
                        lastTick = sprite2.getFrameTick();
                        stack = 0;
                    }
                    if (stack == 0) {
                        sprite2.renderFrame(n4, n5, graphics);
                    }
                    else {
                        int n10 = 1;
                        if (stack % 2 == 0) {
                            n10 = -1;
                        }
                        sprite2.renderFrame(n10 * (stack + 1 >> 1) * 10 + n4, stack * 5 + n5, graphics);
                    }
                    // Frames below 10 (from queueEffect) and frame 15 (from queueDamageText)
                    // restart the 5000 ms window in which drawAnimation shows the health bar.
                    if (sprite2.frame < 10 || sprite2.frame == 15) {
                        this.lastHitTime = System.currentTimeMillis();
                    }
                    k = index;
                }
                else {
                    final Item[] array4 = (Item[])effectQueue.elementAt(index);
                    // Each text rises two pixels per age step and stacks 20 pixels above the text
                    // before it.
                    UiHelper.drawShadowedText(graphics, array4[0].toString(), n4, n5 - ((IntValue)array4[1]).value * 2 - GameStrings.defaultWidth - textLine * 20, GameStrings.colorPalette[0], GameStrings.colorPalette[1]);
                    ++textLine;
                    k = index;
                }
            }
            if (this.lastHitTime != 0L && System.currentTimeMillis() - this.lastHitTime > 5000L) {
                this.lastHitTime = 0L;
            }
            final int damageY = drawY - 30;
            // Deferred damage sprites stack upward, 30 pixels per pair; pairs whose array starts
            // with a ByteMessage are not drawn.
            for (int k = 0; k < this.deferredQueue.size(); k += 2) {
                if (!(this.deferredQueue.elementAt(k) instanceof Item[]) || !(((Item[])this.deferredQueue.elementAt(k))[0] instanceof ByteMessage)) {
                    ((Sprite)this.deferredQueue.elementAt(k + 1)).renderFrame(n, damageY - k / 2 * 30, graphics);
                }
            }
        }
    }
}
