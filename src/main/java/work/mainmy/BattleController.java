/*
 * Holds the static combat state and helpers that turn server result batches into effects on map
 * actors, and that send the matching action packets. queueSlotEntries files each batch of result
 * entries under a slot number in slotLists. processAction later takes that list out by the slot
 * packed into its header, sets up the mover's animation timing in extraParams and pendingStep, and
 * then calls applyActionEffect once per found target. applyActionEffect decodes the ft code into
 * text effects, status records kept in the target's waitQueue, or direct health and movement
 * changes. Shared fields tie the other checks together: minPriority caps ranges through
 * getClampedPriority, statModifiers shift the stat thresholds, slotTargets (filled by
 * loadPacketState) supplies each batch's animation triple, and effectStartTime/effectDuration
 * drive renderCastGauge.
 */
package work.mainmy;

import app.zip.TilePoint;
import app.item.Sprite;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.actor.AutoWalker;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.tables.ItemStore;
import work.widget.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

// 战斗算法与动作工具（静态成员）
public final class BattleController {

    /**
     * Indexed by the unsigned byte of a name code in applyActionEffect; when null, or when the
     * index is past the end, every name reads as an empty string.
     */
    public static String[] effectNames = null;
    /**
     * Pairs built by processAction from up to three two-digit animation ids: even slots hold id +
     * 1000 and odd slots hold that sprite's frame delay. Readers walk the odd slots as per-step
     * delays and wrap back to 1. It is reset to null at the start of every batch.
     */
    private static int[] extraParams = null;
    /**
     * One row for the shared adjustment (row 0) and one per stat type 1..3. Column 0 is added,
     * column 1 is subtracted, column 2 is a per-mille increase and column 3 is a per-mille
     * decrease, all applied in that order by getStatAdjusted. resetState replaces the whole table
     * with zeros.
     */
    public static short[][] statModifiers = new short[4][4];
    /**
     * Milliseconds; during an automatic recovery cast, checkCooldown accepts a skill whose
     * remaining cooldown is below this value.
     */
    public static short cooldownWindow = 1500;
    /** Darkness shade drawn by MainScene.paint around the player; -1 = no shade. */
    public static byte shadeMode = -1;
    /**
     * The value 1 is the only one that lets checkCooldown pass outside an automatic cast.
     * applyMoveRecord overwrites it with the current time.
     */
    public static long lastActionTime = 1;
    /**
     * Maps a slot number to a Vector of Item[] result entries. queueSlotEntries fills it, and
     * processAction takes each list out and removes it, so a list is used once.
     */
    private static ItemStore slotLists = new ItemStore();
    /**
     * Set to true each time loadPacketState sends request 1311; nothing in this class sets it back
     * to false.
     */
    public static boolean pendingSend = false;
    /**
     * Maps a key to an int triple {x, y, p} read by loadPacketState; processAction reads the
     * triple as its animation code, path-effect id and path-effect argument.
     */
    private static ItemStore slotTargets = new ItemStore();
    /**
     * Start of the cast gauge in epoch milliseconds; 0 hides the gauge in renderCastGauge.
     */
    private static long effectStartTime = 0;
    private static int effectDuration = 0;
    /**
     * Status sprite created when a casting pose starts in applyMoveRecord; clearUnitState drops
     * it.
     */
    public static Sprite pendingEffect = null;
    /**
     * Smallest range cap taken from status-10 records on the active player, or -1 when there is
     * none; canSetMinPriority only ever lowers it.
     */
    public static int minPriority = -1;
    /**
     * Wind-up delay of the mover's animation in the current batch; every target's effects in that
     * batch start at this offset.
     */
    private static int pendingStep = 0;
    /**
     * Keeps the mover's own path effect from being queued more than once per batch.
     */
    private static boolean flagAdded = false;
    public static boolean inSkillCast = false;
    /**
     * Limits the miss effect on the attacker to one per batch; processAction clears it before
     * applying the batch's effects.
     */
    public static boolean ailmentWarned = false;

    /**
     * Returns the record's range |rec[12]|, unless a smaller cap is in force. For example, rec[12]
     * = -6 with minPriority 4 gives 4, and with minPriority -1 gives 6. A null record returns the
     * cap itself, which may be -1.
     */
    public static int getClampedPriority(Item[] rec) {
        if (rec == null) return minPriority;
        int count = Math.abs(rec[12].getValue());
        return (minPriority == -1 || minPriority >= count) ? count : minPriority;
    }

    /**
     * Clears the queued slot lists, the cast gauge and pending sprite, the range cap and the stat
     * modifiers; slotTargets and extraParams are left as they are.
     */
    public static void resetState() {
        slotLists.clear();
        clearUnitState(null);
        minPriority = -1;
        statModifiers = new short[4][4];
    }

    /**
     * An entry counts as subtype 39 when (ent[1] / 10) % 1000 == 39, the same decode processAction
     * uses for its mover-reposition step.
     */
    public static void queueSlotEntries(int slot, Vector entries) {
        Vector existing = (Vector) slotLists.get(slot);
        // An existing list gets the new entries appended last-to-first, so [A, B] is added as B
        // then A. Any subtype-39 entry goes to the front instead.
        if (existing != null) {
            for (int ii = entries.size() - 1; ii >= 0; ii--) {
                Item[] ent = (Item[]) entries.elementAt(ii);
                if ((ent[1].getValue() / 10 % 1000) == 39)
                    existing.insertElementAt(ent, 0);
                else existing.addElement(ent);
            }
            return;
        }
        // For a new slot, only the last subtype-39 entry is moved to the front, because the loop
        // breaks after the first match found from the end. The caller's own Vector is then stored,
        // so later changes to it show up in slotLists.
        for (int ii = entries.size() - 1; ii >= 0; ii--) {
            Item[] ent = (Item[]) entries.elementAt(ii);
            if ((ent[1].getValue() / 10 % 1000) == 39) {
                entries.removeElement(ent);
                entries.insertElementAt(ent, 0);
                break;
            }
        }
        slotLists.put(slot, entries);
    }

    /**
     * Sends request 1041 with the mover and target ids and kinds, the two ids passed by the
     * caller, and the destination tile as shorts.
     */
    public static void applyMoveResult(int ft, MapActor mov, MapActor tgtItem,
                                int invalidKind, int invalidId, int nextX, int nextY) {
        int movId = 0, movK = 0, tgtId = 0, tgtK = 0;
        if (mov != null) {
            movId = mov.getActorId();
            movK = mov.kind;
        }
        // With a target actor, the destination becomes the target's tile, which replaces the
        // caller's nextX/nextY.
        if (tgtItem != null) {
            tgtId = tgtItem.getActorId();
            tgtK = tgtItem.kind;
            int tx = tgtItem.tileX, ty = tgtItem.tileY;
            boolean wasHere = mov != null && mov.tileX == tx && mov.tileY == ty;
            // When the mover stands on the target's own tile, the destination moves one tile by
            // moveStyle: 0 is y+1, 1 is x+1, 2 is y-1 and 3 is x-1. For example, target and mover
            // both at (10,5) with style 2 send (10,4).
            if (wasHere) {
                switch (mov.moveStyle) {
                    case 0: ty = ty + 1; break;
                    case 1: tx = tx + 1; break;
                    case 2: ty = ty - 1; break;
                    case 3: tx = tx - 1; break;
                }
            }
            nextX = tx;
            nextY = ty;
        }
        ServerConnection.connectToServer(SessionState.activePlayer);
        ParamList.getInstance();
        ParamList.send(1041, new IntValue(ft),
                new IntValue(movId),
                new IntValue(movK),
                new IntValue(tgtId),
                new IntValue(tgtK),
                new IntValue(invalidKind),
                new IntValue(invalidId),
                new NumberValue((short) nextX),
                new NumberValue((short) nextY));
    }

    /**
     * Draws an 80×10 bar centred horizontally, 80 pixels above the bottom of the view. Progress is
     * capped at the total, so 2300 ms elapsed of 1500 draws a full bar.
     */
    public static void renderCastGauge(Graphics g) {
        if (effectStartTime != 0) {
            int total = effectDuration;
            long elapsed = System.currentTimeMillis() - effectStartTime;
            int barX = (MapView.viewWidth - 80) >> 1;
            int barY = MapView.viewHeight - 80;
            int barW = 80;
            int barH = 10;
            GameView.drawButton(g, barX, barY, barW, barH,
                    (int) (elapsed > total ? total : elapsed), total,
                    GameStrings.colorPalette[3], 0);
        }
    }

    /**
     * When the last pushed screen is 3, the text goes to the AutoWalker message log; otherwise it
     * is shown through ScreenManager.
     */
    public static void showStatusMessage(String msg) {
        if (ScreenManager.getLastPush() == 3) {
            AutoWalker.addMessage(msg, false);
        } else {
            ScreenManager.showMessage(msg);
        }
    }

    /**
     * Runs after a status-10 record has been removed. It rebuilds minPriority from the param (slot
     * 8) of the status-10 records still queued; plain Item elements are skipped. If none remain,
     * the page index goes back to 0.
     */
    private static void refreshPendingQueue(Vector q) {
        minPriority = -1;
        for (int i = q.size() - 1; i >= 0; i--) {
            if (q.elementAt(i) instanceof Item) continue;
            Object[] e = (Object[]) q.elementAt(i);
            if (((IntValue) e[3]).value == 10)
                canSetMinPriority(((Item) e[8]).getValue());
        }
        if (minPriority == -1) MainScene.pageIndex = 0;
        MainScene.getInstance().refreshSlots();
    }

    /**
     * Runs after a status-8 record has been removed. If another status-8 record with the same
     * param is still queued, the block stays; otherwise the block flag is cleared on the matching
     * skill entries.
     */
    private static void queueIfNotPresent(Vector q, int priority) {
        for (int i = q.size() - 1; i >= 0; i--) {
            if (q.elementAt(i) instanceof Item) continue;
            Object[] e = (Object[]) q.elementAt(i);
            if (((IntValue) e[3]).value == 8 && ((Item) e[8]).getValue() == priority) return;
        }
        applyDelayToQueue(priority, 0);
    }

    /**
     * Runs only while status flag 48 is set, and clears it at the end, so each request is handled
     * once. Health recovery is tried first; energy recovery is tried only when no health skill
     * fired.
     */
    public static void handleSkillInput(AutoWalker w) {
        if (w.hasStatusFlag(48)) {
            boolean autoTrigger = false;
            inSkillCast = false;
            // Health branch: flag 16 must be on, slot 2 must name a skill, slot 3 must not be 4,
            // and the health percentage must be below the chosen threshold. For example, 30/100
            // health with slot 3 = 2 fires because 30 < 50.
            if (w.hasStatusFlag(16) && MainScene.slotItems[2].getValue() != 0
                && MainScene.slotItems[3].getValue() != 4
                && w.getHealth() * 100 / w.getMaxHealth() < getPercentThreshold(MainScene.slotItems[3].getValue())) {
                ItemTags card = SessionState.findTag(MainScene.slotItems[2].getValue(), SessionState.effects, true);
                // A configured skill that has no tag or no gems only logs a notice that names the
                // skill from slot 1.
                if (card == null || card.gems == null) {
                    AutoWalker.addMessage(GameStrings.menuTexts[140] + GameStrings.menuTexts[141] + "，" + MainScene.slotItems[1].toString() + GameStrings.menuTexts[142], false);
                } else {
                    // Setting inSkillCast lets checkCooldown ignore lastActionTime and accept a
                    // cooldown within cooldownWindow.
                    inSkillCast = true;
                    if (checkCooldown(card.gems, false)) {
                        MapView.handleTap(w, card.gems);
                        autoTrigger = true;
                    } else {
                        autoTrigger = false;
                    }
                    inSkillCast = false;
                }
            }
            // Energy branch: the same test using slots 5–7 and flag 32; this path calls handleTap
            // without a cooldown check.
            if (!autoTrigger && w.hasStatusFlag(32)
                && MainScene.slotItems[6].getValue() != 0
                && MainScene.slotItems[7].getValue() != 4
                && w.getEnergy() * 100 / w.getMaxEnergy() < getPercentThreshold(MainScene.slotItems[7].getValue())) {
                ItemTags card2 = SessionState.findTag(MainScene.slotItems[6].getValue(), SessionState.effects, true);
                if (card2 == null || card2.gems == null) {
                    AutoWalker.addMessage(GameStrings.menuTexts[140] + GameStrings.menuTexts[141] + "，" + MainScene.slotItems[5].toString() + GameStrings.menuTexts[142], false);
                } else {
                    inSkillCast = true;
                    MapView.handleTap(w, card2.gems);
                    inSkillCast = false;
                }
            }
            w.setFlag(48, false);
        }
    }

    /** 取消当前指令 + 清理单位状态 */
    public static void finishUnitAction(MapActor unit) {
        if (unit != null) unit.cancelOrder();
        // clearUnitState also resets the shared gauge and pending sprite, even for a null unit.
        clearUnitState(unit);
    }

    /** 查找匹配目标 + 结束动作 */
    public static void finishTargetedAction(MapActor unit, int targetId) {
        // Finishes at most once: either when the unit's running action 5 aims at the actor or,
        // failing that, when its queued order does.
        if (unit.actionType == 5 && unit.actionTarget != null && unit.actionTarget.getActorId() == targetId)
            finishUnitAction(unit);
        else if (unit.getOrderTarget() != null && unit.getOrderTarget().getActorId() == targetId)
            finishUnitAction(unit);
    }

    /**
     * Handles ft 37 for the active player only: ownerId is a skill id matched against slot 18, and
     * cost is a cooldown in milliseconds. Every matching queued node and effect has its cooldown
     * restarted.
     */
    private static void queueTargetedAction(MapActor unit, int ownerId, int cost) {
        if (ownerId == 0) return;
        if (unit.getActorId() != SessionState.activePlayer.getActorId()) return;
        boolean applied = false;
        for (int i = SessionState.queuedNodes.size() - 1; i >= 0; i--) {
            if (tryReplaceEntry((Item[]) SessionState.queuedNodes.elementAt(i), ownerId, cost))
                if (!applied) applied = true;
        }
        for (int j = SessionState.effects.size() - 1; j >= 0; j--) {
            if (tryReplaceEntry(((ItemTags) SessionState.effects.elementAt(j)).gems, ownerId, cost))
                if (!applied) applied = true;
        }
        // When nothing matched, an existing placeholder in listQ (slot 1 null) is reused.
        // Otherwise a nonzero cost creates a new 23-slot placeholder holding only the id, the
        // cooldown and the start time, which requeueEntry later hands on to the real entry.
        if (!applied) {
            for (int i = SessionState.listQ.size() - 1; i >= 0; i--) {
                Item[] r = (Item[]) SessionState.listQ.elementAt(i);
                if (r[1] == null && tryReplaceEntry(r, ownerId, cost)) return;
            }
            if (cost != 0) {
                Item[] rec = new Item[23];
                rec[18] = new IntValue(ownerId);
                rec[13] = new IntValue(cost);
                rec[22] = new LongValue(System.currentTimeMillis());
                SessionState.listQ.addElement(rec);
            }
        }
    }

    /**
     * hpcmd packs a command above 10^8 and a health value in the low eight digits. A positive
     * value also plays hit style 16; otherwise command 10 stops the actor, so 1000000000 sets
     * health 0 and stops.
     */
    private static void applyCellEffect(MapActor target, int hitSide, int hpcmd, int pathTime) {
        target.setHealth(0, hpcmd % 100000000, pathTime);
        if (hpcmd % 100000000 > 0) target.onHit(hitSide, 16);
        else if (hpcmd / 100000000 == 10) target.stopWith(true, -1);
    }

    /**
     * Runs after a status-14 record has been removed. Flag 64 and the unit's route are cleared
     * only when no status-14 record remains, and only for kinds 1 and 64.
     */
    private static void finishCastIfClear(MapActor unit, Vector queue) {
        if ((unit.kind == 1 || unit.kind == 64) && unit.hasStatusFlag(64)) {
            for (int i = queue.size() - 1; i >= 0; i--)
                if (!(queue.elementAt(i) instanceof Item) && (((Item) ((Object[]) queue.elementAt(i))[3]).getValue() == 14)) return;
            unit.setFlag(64, false);
            ((Unit) unit).clearRoute();
        }
    }

    /**
     * Shared cleanup for status 7 (flag 4) and status 24 (flag 512). The flag is cleared only when
     * no record of that status remains, and status 7 also resets the actor to state 0.
     */
    private static void finishStatusIfClear(MapActor unit, Vector queue, int eff, int flag) {
        if (unit.hasStatusFlag(flag)) {
            for (int i = queue.size() - 1; i >= 0; i--)
                if (!(queue.elementAt(i) instanceof Item) && (((Item) ((Object[]) queue.elementAt(i))[3]).getValue() == eff)) return;
            unit.setFlag(flag, false);
            if (eff == 7) unit.setState(0, -1);
            MainScene.getInstance().refreshSlots();
        }
    }

    /**
     * Applies one decoded result to a target. The textEffect block handles name effects for ft 36,
     * 43 and 50, and for ft 50 also keeps the status records in target.waitQueue. Every ft the
     * block does not mark as handled goes on to the switch below.
     */
    public static void applyActionEffect(MapActor from, MapActor target,
            int hitSide, int ft, int subtype, int hp, int en) {
        // The player counts as involved when either side is the player or a creature whose state
        // equals the player's id.
        boolean isMe = isPlayerAction(from) || isPlayerAction(target);
        int effectId = -1;
        boolean handled;
        textEffect: {
            int nameCode;
            switch (ft) {
                case 36:
                    nameCode = subtype;
                    break;
                case 43:
                    nameCode = subtype % 100;
                    break;
                case 50:
                    nameCode = en % 100;
                    break;
                default:
                    handled = false;
                    break textEffect;
            }
            // The name code is read as an unsigned byte, giving an index from 0 to 255 into
            // effectNames.
            int idx = UiHelper.unsignedByte(nameCode);
            String str = (effectNames != null && idx < effectNames.length) ? effectNames[idx] : "";
            // An empty name ends the text phase, except for ft 50, whose status bookkeeping still
            // runs without any text.
            if (str.equals("")) {
                if (ft != 50) {
                    handled = false;
                    break textEffect;
                }
            } else if (str.equals("闪避")) effectId = 10;
            else if (str.equals("招架")) effectId = 11;
            else if (str.equals("失误")) {
                // The miss effect (12) is queued on the attacker, not the target, at most once per
                // batch and only when the player is involved.
                if (!ailmentWarned && isMe && from != null) {
                    from.queueEffect(0, 12, hitSide, true);
                    ailmentWarned = true;
                }
            }
            else if (str.equals("抵抗")) effectId = 13;
            else if (str.equals("免疫")) effectId = 14;
            else if (str.equals("吸收")) effectId = 16;
            else if (MainScene.showChat) target.queueText(str, hitSide, isMe);
            if (effectId != -1) target.queueEffect(0, effectId, hitSide, isMe);
            // ft 50 packs hp as duration·100000 + param·1000 + statusId·10 + order. For example,
            // hp 1203074 gives duration 12, param 3, status 7 and order 4. A duration of 0 means
            // remove the matching record.
            if (ft == 50) {
                Vector q = target.waitQueue;
                int order = hp % 10;
                int duration = hp / 100000;
                int statusId = hp / 10 % 100;
                boolean passive;
                Object[] dmg;
                if (duration > 0) {
                    // en is read unsigned: summonX is u / 10^7 and summonY is u % 10^7. summonY /
                    // 10000 % 1000 picks the attached sprite, and summonX > 0 is required for
                    // there to be one.
                    long unsigned = ItemTags.toUnsigned(en);
                    int summonX = (int) (unsigned / 10000000L);
                    int summonY = (int) (unsigned % 10000000L);
                    Sprite sprItem;
                    if (summonX > 0) {
                        passive = MapActor.isPassiveKind(summonX * 1000 + summonY / 10000 % 1000);
                        sprItem = Sprite.createAt(summonX + 1600000, summonY / 10000 % 1000);
                    } else {
                        passive = false;
                        sprItem = null;
                    }
                    byte param = (byte) (hp / 1000 % 100);
                    // Record layout: [0] is the subtype id used to find the record again, [2] is
                    // the order used for sorting, [3] is the status id, [5] is the duration, [6]
                    // is the name, [7] is the optional sprite and [8] is the param that the range
                    // and block logic read.
                    dmg = new Object[]{new IntValue(subtype),
                                       new work.tables.Sprite(5931818, summonY / 100 % 100 % 30),
                                       new IntValue(order),
                                       new IntValue(statusId),
                                       new IntValue(1),
                                       new IntValue(duration),
                                       new StringValue(str),
                                       sprItem,
                                       new ByteMessage(param)};
                    // Each status-specific setup below runs only when the actor's flag for that
                    // status is off, so a refresh of an existing status does not run it again.
                    if (statusId == 7) {
                        if (!target.hasStatusFlag(4)) {
                            target.stopWith(true, -1);
                            target.clearMoveList(true);
                            target.setFlag(4, true);
                            if ((target.kind == 64 || target.kind == 1) && ((Unit) target).mirrored) {
                                ((Unit) target).mirrored = false;
                                target.applySpriteFrame(70, 0, 0);
                            }
                            target.setState(param, -1);
                            MainScene.getInstance().refreshSlots();
                        }
                    } else if (statusId == 24) {
                        if (!target.hasStatusFlag(512)) {
                            target.stopWith(true, -1);
                            target.setFlag(512, true);
                            MainScene.getInstance().refreshSlots();
                        }
                    } else if (statusId == 11) {
                        if (!target.hasStatusFlag(128)) {
                            target.setFlag(128, true);
                            target.cancelOrder();
                            if (MapView.getInstance().visibleItems.contains(target) && !target.isMoving()) {
                                MapView.getInstance().removeFromView(target, true);
                                MapActor.effectCache.remove("" + target.getActorId());
                            }
                        }
                    } else if (statusId == 14) {
                        if ((target.kind == 1 || target.kind == 64) && !target.hasStatusFlag(64)) {
                            target.setFlag(64, true);
                            ((Unit) target).advanceQueue();
                        }
                    } else if (target.getActorId() == SessionState.activePlayer.getActorId()) {
                        if (statusId == 8) applyDelayToQueue(param, 1);
                        else if (statusId == 10 && canSetMinPriority(param)) {
                            if (target.actionType == 5 && target.actionTarget != null
                                && !MapView.isNear(target.actionTarget, target, getClampedPriority(target.actionArgs))) {
                                sendActionPacket((short) 1, target, target.actionArgs);
                                clearUnitState(target);
                            }
                            if (target.getOrderTarget() != null
                                && !MapView.isNear(target.getOrderTarget(), target, getClampedPriority(target.getOrderArgs())))
                                target.cancelOrder();
                            MainScene.getInstance().refreshSlots();
                        }
                    }
                } else {
                    dmg = null;
                    passive = false;
                }
                // ---- 就地更新/删除目标队列 ----
                for (int j = q.size() - 1; j >= 0; j--) {
                    if (q.elementAt(j) instanceof Item) continue;
                    Object[] r = (Object[]) q.elementAt(j);
                    if (((IntValue) r[0]).value == subtype) {
                        if (dmg == null) {
                            q.removeElement(r);
                            // 根据删除的效果类型，检查并清理对应状态标志
                            if (statusId == 7) finishStatusIfClear(target, q, statusId, 4);
                            else if (statusId == 24) finishStatusIfClear(target, q, statusId, 512);
                            else if (statusId == 11) finishCounter(target, q);
                            else if (statusId == 14) finishCastIfClear(target, q);
                            else if (target.getActorId() == SessionState.activePlayer.getActorId()) {
                                if (statusId == 8) queueIfNotPresent(q, ((Item) r[8]).getValue());
                                else if (statusId == 10) refreshPendingQueue(q);
                            }
                        } else q.setElementAt(dmg, j);
                        // A replace or remove ends the text phase here, so the insertion below is
                        // skipped.
                        handled = true;
                        break textEffect;
                    }
                }
                // ---- 插入新记录 ----
                if (dmg != null) {
                    if (passive) {
                        for (int j = q.size() - 1; j >= 0; j--) {
                            if (q.elementAt(j) instanceof Item) {
                                q.insertElementAt(dmg, j + 1);
                                handled = true;
                                break textEffect;
                            }
                            if (((IntValue) ((Object[]) q.elementAt(j))[2]).value <= order) {
                                q.insertElementAt(dmg, j + 1);
                                handled = true;
                                break textEffect;
                            }
                        }
                        q.addElement(dmg);
                    } else {
                        // 插在最后一个 Item 之前的时序位置之后
                        boolean itemExists = false;
                        for (int j = q.size() - 1; j >= 0; j--) {
                            if (q.elementAt(j) instanceof Item) itemExists = true;
                            else if (itemExists && ((IntValue) ((Object[]) q.elementAt(j))[2]).value <= order) {
                                q.insertElementAt(dmg, j + 1);
                                handled = true;
                                break textEffect;
                            }
                        }
                        q.insertElementAt(dmg, 0);
                    }
                }
                handled = true;
            } else {
                // ft 36 and 43 leave handled false even after showing their name, so they still
                // reach the switch; 43 then moves the target.
                handled = false;
            }
        }
        if (!handled) {
            // ft 70–75 aimed at a kind-1 actor return here, which also skips the resetQueues check
            // at the end.
            if (ft >= 70 && ft <= 75 && target.kind == 1) return;
            switch (ft) {
                case 22:
                case 38:
                    target.queueEffect(subtype, ft == 38 ? 6 : 1, hitSide, isMe);
                    applyCellEffect(target, subtype, hp, 0);
                    break;
                case 23:
                    target.setHealth(subtype, -1, 0);
                    break;
                // Case 31 has no break, so after its effect it also runs the case-61 hit and
                // health update.
                case 31:
                    target.queueEffect(subtype, 2, hitSide, isMe);
                case 61:
                    target.onHit(subtype, 32);
                    target.setHealthRange(0, hp);
                    break;
                case 32:
                    target.setHealthRange(subtype, -1);
                    break;
                case 33:
                case 62:
                    target.onReset(hp);
                    break;
                case 37:
                    queueTargetedAction(target, subtype, hp);
                    break;
                case 40:
                    moveUnitTo(target, subtype / 1000, subtype % 1000, 40);
                    break;
                case 41:
                case 42: {
                    // subtype packs a step count above 10^8 and an amount below it; 300000250
                    // means 3 hits of 250.
                    int stepCount = Math.abs(subtype) / 100000000;
                    int amount = subtype % 100000000;
                    Item[] rs = null;
                    // The player's damage-text record is [0] hitSide+1, [1..n-1] the step delays,
                    // [n] |amount| (0 when beyond ±99999) and [n+1] 0.
                    if (isMe) {
                        rs = new Item[stepCount + 2];
                        rs[stepCount] = new IntValue(Math.abs(isOutOfRange(amount) ? 0 : amount));
                        rs[stepCount + 1] = new IntValue(0);
                    }
                    int step = 0;
                    int stepDelay = 5;
                    int ssOff = 1;
                    int endOffset = 0;
                    while (step < stepCount) {
                        if (rs != null) {
                            if (step == 0) rs[step] = new ByteMessage((byte) (hitSide + 1));
                            else rs[step] = new IntValue(stepDelay);
                        }
                        // Step delays cycle through the odd slots of extraParams; the default is
                        // 5. Each rs slot stores the delay of the previous step, because it is
                        // written before stepDelay is updated.
                        if (extraParams != null) {
                            if (ssOff >= extraParams.length) ssOff = 1;
                            stepDelay = extraParams[ssOff];
                        }
                        target.queueEffect(amount, ft == 41 ? 6 : 1, hitSide, isMe);
                        hitSide += stepDelay;
                        // For example, 3 hits starting at hitSide 2 with no extraParams land at 2,
                        // 7 and 12. rs becomes [3, 5, 5, 250, 0], and health is applied with the
                        // end offset 10.
                        if (step < stepCount - 1) endOffset += stepDelay;
                        step++;
                        ssOff += 2;
                    }
                    target.queueDamageText(rs);
                    applyCellEffect(target, amount, hp, endOffset);
                    break;
                }
                case 43:
                    moveUnitTo(target, subtype / 100000, subtype / 100 % 1000, 39);
                    break;
                // The attacker queues a follow-up order and resumes it only when it is not stunned
                // and not already moving.
                case 52:
                case 53:
                    if (from != null && !from.isStunned(false)
                        && from.queueOrder(target, subtype, hp, en, null) && !from.isMoving())
                        from.resumeOrder();
                    break;
                case 60:
                    applyCellEffect(target, subtype, hp, 0);
                    break;
                case 71:
                    applyFlagAction(target, subtype);
                    break;
                case 72:
                    target.setHealthRange(0, subtype);
                    break;
                case 73:
                    handleCommand(target, subtype);
                    break;
                // Case 75 runs the command in en and then, with no break, the case-74 health and
                // stop steps.
                case 75:
                    handleCommand(target, en);
                case 74:
                    applyFlagAction(target, hp);
                    target.setHealthRange(0, subtype % 100000000);
                    break;
                default:
                    break;
            }
        }
        // Runs for every ft except the early return for 70–75 on kind-1 actors.
        if (!MapView.getInstance().visibleItems.contains(target))
            target.resetQueues();
    }

    /**
     * Requires an AutoWalker unit. Any running action state and the gauge are cleared first, and
     * the action timestamp is set only for non-default records with e[9] == 0.
     */
    public static void applyMoveRecord(MapActor unit, MapActor actorTarget, Item[] e) {
        clearUnitState(unit);
        if (e[9].getValue() == 0 && e[1].getValue() != SessionState.rowArray[1].getValue()) {
            lastActionTime = System.currentTimeMillis();
            MainScene.getInstance().checkTimers();
        }
        boolean aw = ((AutoWalker) unit).autoFlag;
        // An automatic walker given an e[7] == 10 record, or a record with e[7] == 2 and e[10] ==
        // 1, stops here with its state already cleared.
        if ((aw && e[7].getValue() == 10)
            || (e[7].getValue() == 2 && e[10].getValue() == 1)) return;

        int vals0 = e[17].getValue();
        // A positive e[16] is a cast time. A positive e[15] additionally stops movement, leaves
        // auto mode and shows the casting pose facing the target.
        if (e[16].getValue() > 0) {
            if (e[15].getValue() > 0) {
                if (unit.path != null) unit.stopWith(true, -1);
                if (aw) { ((AutoWalker) unit).autoFlag = false; unit.applySpriteFrame(70, 0, 0); }
                unit.setState(e[15].getValue(), MapActor.directionBetween(unit, actorTarget));
                pendingEffect = MapActor.createStatusSprite(vals0, unit, actorTarget);
            }
            unit.setAction(5, actorTarget, e);
            // The gauge starts for every cast-time record except the default one whose id matches
            // SessionState.rowArray[1].
            if (e[1].getValue() != SessionState.rowArray[1].getValue()) {
                effectStartTime = System.currentTimeMillis();
                effectDuration = e[16].getValue();
            }
        } else if (unit.getOrderArgs() != null
            && unit.getOrderArgs()[1].getValue() == SessionState.rowArray[1].getValue())
            return;
        switch (e[7].getValue()) {
            case 1:
            case 3:
            case 4:
            case 5:
                // Types 1, 3, 4 and 5 fall back to the default record when e[14] is set and the
                // target has dir code 0. If the chosen record still has slot 14 set, control falls
                // through to cancelOrder.
                Item[] srcPkt = (e[14].getValue() == 0 || actorTarget == null || actorTarget.getDirCode() != 0)
                    ? e : SessionState.rowArray;
                if (srcPkt[14].getValue() == 0) {
                    unit.queueOrder(actorTarget, srcPkt[1].getValue()
                        , srcPkt[15].getValue(), vals0, srcPkt);
                    return;
                }
            default:
                unit.cancelOrder();
                return;
        }
    }

    /**
     * Sends request 1415. Callers pass 1 from tryStartSkill and from the range-cap cancel, and 2
     * from processAction's order check.
     */
    private static void sendActionPacket(short sentinel, MapActor actor, Item[] action) {
        ParamList.getInstance();
        ParamList.send(1415, new NumberValue(sentinel),
                new IntValue(actor.getActorId()),
                new ByteMessage((byte) 0),
                new IntValue(action[1].getValue()),
                new NumberValue((short) action[2].getValue()));
    }

    /**
     * Payload: a short (forwarded in request 1311 when sending), a short count n, then n records
     * of four ints: key, x, y and p. With null data a send uses 0 and slotTargets is left
     * unchanged.
     */
    public static void loadPacketState(boolean isSend, byte[] data) {
        if (data == null) { if (isSend) { pendingSend = true; ParamList.getInstance();
            ParamList.send(1311, new ByteMessage((byte) 6), new NumberValue((short) 0)); } return; }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            if (isSend) { pendingSend = true; ParamList.getInstance(); ParamList.send(1311, new ByteMessage((byte) 6), new NumberValue(dis.readShort())); }
            else dis.readShort();

            // The table is cleared before reading, so a truncated payload leaves only the records
            // read so far; read errors are ignored.
            slotTargets.clear();
            short n = dis.readShort();
            for (int i = 0; i < n; i++) {
                int k = dis.readInt();
                int x = dis.readInt(), y = dis.readInt(), p = dis.readInt();
                slotTargets.put(k, new int[]{x, y, p});
            }
            dis.close();
            bais.close();
        } catch (Exception e) {
        }
    }

    public static boolean isOutOfRange(int n) { return n > 99999 || n < -99999; }

    /**
     * 41 and 42 are always multi-step. 74 and 75 are multi-step only when param carries a step
     * count above 10^8.
     */
    private static boolean isSpecialMoveFlag(int kind, int param) {
        switch (kind) {
            case 41:
            case 42:
                return true;
            case 74:
            case 75:
                return param / 100000000 > 0;
        }
        return false;
    }

    /**
     * rec[19] is a bitmask over categories and rec[20] a bitmask over jobs; both zero means no
     * requirement. Index 0 is treated as 7474.
     */
    public static boolean checkRequirement(int idx, Item[] rec, boolean notify) {
        int needFaction = rec[19].getValue();
        int needJob     = rec[20].getValue();
        if (needFaction == 0 && needJob == 0) return true;

        if (idx == 0) idx = 7474;
        // Bit 1 accepts category 7 and bit 2 category 6; bit 4 accepts category 7 when the tens
        // digit is 7. For example, 7474 passes bits 1 and 4, and its job bit is
        // UiHelper.powerOfTwo(4).
        int cat = idx / 1000;
        boolean ok = needFaction == 0
            || ((needFaction & 1) != 0 && cat == 7)
            || ((needFaction & 2) != 0 && cat == 6)
            || ((needFaction & 4) != 0 && cat == 7 && idx % 100 / 10 == 7);
        if (ok && needJob != 0 && (needJob & UiHelper.powerOfTwo(idx / 100 % 10)) == 0) ok = false;
        if (!ok && notify) {
            // 弹出提示
            showStatusMessage(GameStrings.notices[70]);
        }
        return ok;
    }

    /**
     * Handles only group-5 records (rec[8] / 10 == 5) and then returns true, even when the first
     * tile is blocked. Any other record returns false and nothing is sent.
     */
    public static boolean tryStartMoveAction(MapActor unit, Item[] rec) {
        int stepX = 0;
        boolean started;
        if (rec != null && getActionGroup(rec) == 5) {
            int range = getClampedPriority(rec);
            byte tileX = unit.tileX;
            short destY = unit.tileY;
            short destX;
            if (range > 0) {
                // The units digit of rec[8] chooses the move. 3 and 4 jump straight to range tiles
                // along the facing without a block check, 5 walks tile by tile, and any other
                // digit stays in place.
                switch (rec[8].getValue() % 10) {
                    case 3:
                    case 4:
                        switch (unit.moveStyle) {
                            case 0:
                                destY = (short) (range + destY);
                                destX = tileX;
                                break;
                            case 1:
                                destX = (short) (range + tileX);
                                break;
                            case 2:
                                destY -= range;
                                destX = tileX;
                                break;
                            case 3:
                                destX = (short) (tileX - range);
                                break;
                            default:
                                destX = tileX;
                                break;
                        }
                        break;
                    case 5: {
                        int stepY;
                        switch (unit.moveStyle) {
                            case 0:
                                stepY = 1;
                                break;
                            case 1:
                                stepY = 0;
                                stepX = 1;
                                break;
                            case 2:
                                stepY = -1;
                                break;
                            case 3:
                                stepY = 0;
                                stepX = -1;
                                break;
                            default:
                                stepY = 0;
                                break;
                        }
                        destX = tileX;
                        // 沿朝向逐格前进，遇阻挡停在前一格
                        for (int step = 1; step <= range; step++) {
                            if (MapView.getInstance().isBlocked(unit.areaId, step * stepX + destX, step * stepY + destY)) {
                                if (step == 1) {
                                    showStatusMessage(GameStrings.notices[80]);
                                    return true;
                                }
                                destY = (short) ((step - 1) * stepY + destY);
                                destX = (short) ((step - 1) * stepX + destX);
                                break;
                            }
                            if (step == range) {
                                destX += step * stepX;
                                destY += step * stepY;
                            }
                        }
                        break;
                    }
                    default:
                        destX = tileX;
                        break;
                }
            } else {
                destX = tileX;
            }
            applyMoveRecord(unit, null, rec);
            // ft 1 is sent when rec[3] is a ByteMessage, otherwise 2; no target actor is passed,
            // so the computed destination is kept.
            applyMoveResult(rec[3] instanceof ByteMessage ? 1 : 2, unit, null, rec[1].getValue(), rec[2].getValue(), destX, destY);
            started = true;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * up[5] chooses the stat (1 health, 2 energy, 3 the rank/turn-cost pair) and up[6] packs
     * value·10 + mode. Any mode other than 2 reads value as per mille of the maximum; mode 2 uses
     * value as is.
     */
    public static boolean checkStatRequirement(MapActor unit, Item[] up, boolean notify) {
        int statType = up[5].getValue();
        if (statType <= 0 || statType > 3) return true;
        int[] stats = {unit.getHealth(), unit.getMaxHealth(), unit.getEnergy(), unit.getMaxEnergy(), unit.getRank(), unit.getTurnCost()};
        int packed = up[6].getValue();
        int pctIdx = packed % 10;
        int value = packed / 10;
        // The threshold goes through modifier row 0 and then the row for the stat. For example,
        // packed 2500 with max health 400 gives 100.
        int needed = getStatAdjusted(getStatAdjusted(pctIdx != 2 ? value * stats[(statType - 1) * 2 + 1] / 1000 : value, 0), statType);
        // Other stats pass at equality, but health must be strictly above the threshold, so 100
        // fails and 101 passes.
        if (needed <= stats[--statType * 2] && (statType != 0 || needed != stats[statType * 2])) return true;
        if (notify) {
            String[] stat = {GameStrings.menuTexts[71], GameStrings.menuTexts[70], GameStrings.menuTexts[72]};
            showStatusMessage(stat[statType] + GameStrings.notices[72]);
        }
        return false;
    }

    /**
     * Matches by skill id in slot 18. An entry not yet in listQ is added only for a nonzero
     * cooldown. The start time is restamped, and a cooldown of 0 is stored as 1 so that the entry
     * still counts as cooling.
     */
    private static boolean tryReplaceEntry(Item[] e, int skillId, int cd) {
        if (e != null && e[18].getValue() == skillId) {
            if (!SessionState.listQ.contains(e)) {
                if (cd == 0) return true;
                SessionState.listQ.addElement(e);
            }
            ((LongValue) e[22]).value = System.currentTimeMillis();
            e[13].setValue(cd == 0 ? 1 : cd);
            return true;
        }
        return false;
    }

    /**
     * The group comes from rec[8] / 10. Stunned targets are refused for every group except 5,
     * which also passes every later check.
     */
    public static boolean checkTargetValid(Item[] e, MapActor targetRow, boolean notify) {
        int actionGroup = getActionGroup(e);
        if (actionGroup != 5 && targetRow != null && targetRow.isStunned(false)) {
            if (notify) showStatusMessage(GameStrings.notices[11]);
            return false;
        }
        switch (actionGroup) {
            case 1:
                // Group 1 with a dir-code-0 target: when the map's originY is odd and the target
                // is not kind 8, the target is allowed only if luckyItems holds the creature's
                // state (kind 2) or the actor id (kind 64).
                if (targetRow != null && targetRow.getDirCode() == 0) {
                    if (targetRow.kind != 8 && (MapView.getInstance().originY & 1) != 0) {
                        switch (targetRow.kind) {
                            case 2:
                                if (AutoWalker.luckyItems.get(((Creature) targetRow).getState()) != null)
                                    return true;
                                break;
                            case 64:
                                if (AutoWalker.luckyItems.get(targetRow.getActorId()) != null)
                                    return true;
                                break;
                            default:
                                break;
                        }
                        if (notify) showStatusMessage(GameStrings.notices[16]);
                        return false;
                    }
                    return true;
                }
                break;
            case 2:
                // Group 2 refuses kind-1 targets and otherwise shares group 3's test that dir code
                // must be > 0.
                if (targetRow != null && targetRow.kind == 1) break;
            case 3:
                if (targetRow != null && targetRow.getDirCode() > 0) return true;
                break;
            case 4:
                if (targetRow != null) return true;
                break;
            default:
                return true;
        }
        if (notify) showStatusMessage(GameStrings.notices[18]);
        return false;
    }

    /**
     * Outside an automatic cast, any lastActionTime other than 1 refuses. A zero cooldown (slot
     * 13) is ready, and slot 22 holds the start time.
     */
    public static boolean checkCooldown(Item[] e, boolean notify) {
        if (!inSkillCast && lastActionTime != 1) return false;
        if (e[13].getValue() == 0) return true;
        if (inSkillCast) {
            long rem = e[13].getValue() - (System.currentTimeMillis() - ((LongValue) e[22]).value);
            if (rem < cooldownWindow) return true;
        }
        // For example, a 5000 ms cooldown started 2000 ms ago leaves 3000. A cast with a 1500 ms
        // window still waits, and the notice says 3 seconds; under 3 seconds nothing is shown.
        if (notify) {
            long rem = (e[13].getValue() - (System.currentTimeMillis() - ((LongValue) e[22]).value)) / 1000L;
            if (rem < 3L) return false;
            showStatusMessage("需冷却" + rem + "秒");
        }
        return false;
    }

    /**
     * Returns null when the unit is already on the tile. Otherwise: [0] is the step size, [1] the
     * direction code, [2]/[3] the per-axis counts, [4] the state set by the caller and [5] the
     * facing, or -1 for command 39.
     */
    private static Item[] buildMoveRecord(MapActor unit, int tx, int ty, int speed, int statusFlag, int tunaiCmd) {
        if (tx == unit.tileX && ty == unit.tileY) return null;
        Item[] rec = new Item[6];
        rec[0] = new IntValue(0);
        rec[1] = new IntValue(0);
        rec[2] = new IntValue(0);
        rec[3] = new IntValue(0);
        rec[4] = new IntValue(0);
        rec[5] = new IntValue(tunaiCmd == 39 ? -1 : (int) unit.moveStyle);

        // Diagonal moves use the fixed codes 10000–10003; straight moves take their code from
        // GameStrings.keyBytes.
        if (unit.tileY < ty) {
            if (unit.tileX < tx) {
                rec[1].setValue(10003);
            } else if (unit.tileX == tx) {
                rec[1].setValue(GameStrings.keyBytes[5]);
            } else {
                rec[1].setValue(10001);
            }
        } else if (unit.tileY == ty) {
            if (unit.tileX < tx) {
                rec[1].setValue(GameStrings.keyBytes[3]);
            } else {
                rec[1].setValue(GameStrings.keyBytes[2]);
            }
        } else if (unit.tileX < tx) {
            rec[1].setValue(10002);
        } else if (unit.tileX == tx) {
            rec[1].setValue(GameStrings.keyBytes[4]);
        } else {
            rec[1].setValue(10000);
        }
        // 计算目标像素位置
        MapView.getInstance();
        MapView.getInstance();
        TilePoint cellPt = MapView.tileToPixel(tx, ty);
        cellPt.x += MapView.tileWidth2 >> 1;   // 中心点
        cellPt.y += MapView.tileHeight2 >> 1;

        int dx = Math.abs(cellPt.x - unit.pixelX);
        int dy = Math.abs(cellPt.y - unit.pixelY);
        byte tileSize;
        int hx, hy;
        // The longer pixel distance becomes hx and uses that axis's tile size; the shorter becomes
        // hy.
        if (dx > dy) {
            tileSize = MapView.tileWidth2;
            hx = dx; hy = dy;  // 横向移动
        } else {
            tileSize = MapView.tileHeight2;
            hx = dy; hy = dx;  // 纵向移动
        }
        int halfHw = tileSize >> 1;
        // 如果距离 < (100像素 + 半格)，用20像素步长
        if (100 > hx + halfHw) {
            statusFlag = hx / 20;
            if (statusFlag == 0 || (hx % 20) > halfHw) statusFlag++;
        } else {
            speed = (hx + 5) / 5;
        }

        // For example, with tileWidth2 24, dx 60 and dy 10: step 3, subSteps (10 + 3) / 3 = 4 and
        // rec[2] = 20.
        int subSteps = (hy + statusFlag) / statusFlag;

        rec[0].setValue(statusFlag);

        if (dx > dy) {
            rec[2].setValue(speed);
            rec[3].setValue(subSteps);
        } else {
            rec[2].setValue(subSteps);
            rec[3].setValue(speed);
        }
        return rec;
    }

    /**
     * Options 1, 2 and 3 mean 75%, 50% and 25%. Any other option yields 100; the callers already
     * exclude option 4.
     */
    private static int getPercentThreshold(int idx) {
        int val;
        switch (idx) {
            case 1:
                val = 75;
                break;
            case 2:
                val = 50;
                break;
            case 3:
                val = 25;
                break;
            default:
                val = 100;
        }
        return val;
    }

    /**
     * Each step truncates. For example, 100 with row {10, 0, 200, 100} becomes 110, then 132, then
     * 118.
     */
    private static int getStatAdjusted(int val, int statType) {
        val = statModifiers[statType][0] + val - statModifiers[statType][1];
        val = val * (statModifiers[statType][2] + 1000) / 1000;
        val = val * (1000 - statModifiers[statType][3]) / 1000;
        return val;
    }

    /**
     * The units digit of p[8] is the move mode read by tryStartMoveAction; the higher digits form
     * the group returned here.
     */
    public static int getActionGroup(Item[] p) {
        int p7 = p[8].getValue();
        return p7 / 10;
    }

    public static void clearUnitState(MapActor unit) {
        effectStartTime = 0;
        effectDuration = 0;
        pendingEffect = null;
        if (unit != null) unit.endAction(5);
    }

    /**
     * On a primary icon code, a unit with neither action 5 nor a cast-time order only drops action
     * 3. Otherwise the running record is captured before finishUnitAction clears it, and then
     * reported with sentinel 1.
     */
    public static void tryStartSkill(MapActor unit, int code) {
        if (UiHelper.isPrimaryIcon(code)) {
            if (unit.actionType != 5 && (unit.getOrderArgs() == null || unit.getOrderArgs()[16].getValue() <= 0)) {
                if (unit.actionType == 3) unit.endAction(3);
                return;
            }
            Item[] act = unit.actionType == 5 ? unit.actionArgs : unit.getOrderArgs();
            finishUnitAction(unit);
            sendActionPacket((short) 1, unit, act);
        }
    }

    /**
     * Always stops the unit and clears its pending moves, and then slides it to the tile as action
     * 6 with state 0, using the default speed 20 and step 5.
     */
    private static void moveUnitTo(MapActor unit, int tx, int ty, int toCmd) {
        unit.stopWith(true, -1);
        unit.clearMoveList(false);
        if (unit.tileX != tx || unit.tileY != ty) {
            Item[] rec = buildMoveRecord(unit, tx, ty, 20, 5, toCmd);
            if (rec != null) { rec[4].setValue(0); unit.setAction(6, null, rec); }
        }
    }

    /**
     * Runs after a status-11 record has been removed. Flag 128 is cleared only when no status-11
     * record remains, and a unit inside the view area that is not in visibleItems is passed to
     * removeFromView(false).
     */
    private static void finishCounter(MapActor unit, Vector queue) {
        if (unit.hasStatusFlag(128)) {
            for (int i = queue.size() - 1; i >= 0; i--)
                if (!(queue.elementAt(i) instanceof Item) && (((Item) ((Object[]) queue.elementAt(i))[3]).getValue() == 11)) return;
            unit.setFlag(128, false);
            if (MapView.getInstance().isInView(unit, 0, 0) && !MapView.getInstance().visibleItems.contains(unit))
                MapView.getInstance().removeFromView(unit, false);
        }
    }

    /**
     * Slot 21 keeps its key in the units digit and its block flag in the tens. For example, 3 with
     * type 3 and val 1 becomes 13, and val 0 sets it back to 3.
     */
    private static void adjustEntryValue(Item[] update, int type, int val) {
        if (update != null && update[21].getValue() % 10 == type)
            update[21].setValue((update[21].getValue() % 10 + val * 10));
    }

    /**
     * The units digit of e[11] picks the queue: 1 is the target's and 2 is the unit's (false
     * without a message when the unit is null); any other digit needs nothing.
     */
    public static boolean hasRequiredTarget(MapActor targetActor, MapActor unit, Item[] e) {
        Vector q;
        switch (e[11].getValue() % 10) {
            case 1:
                q = targetActor.waitQueue;
                break;
            case 2:
                if (unit == null) return false;
                q = unit.waitQueue;
                break;
            default:
                return true;
        }
        // Ids of 10000 and above match a record's subtype id / 1000; smaller ids match the status
        // id. For example, e[11] = 701 looks for status 7 on the target.
        int id = e[11].getValue() / 100;
        boolean found = false;
        for (int i = q.size() - 1; i >= 0; i--) {
            if (q.elementAt(i) instanceof Item) continue;
            Object[] obj = (Object[]) q.elementAt(i);
            if (id >= 10000) {
                if (((IntValue) obj[0]).value / 1000 == id) { found = true; break; }
            } else if (((IntValue) obj[3]).value == id) { found = true; break; }
        }
        if (!found) showStatusMessage((e[11].getValue() % 10 == 1 ? GameStrings.notices[40] : GameStrings.notices[41]) + GameStrings.notices[42]);
        return found;
    }

    /**
     * true means the unit is held: flag 4, or flag 512 when rec[7] is 3. The notice goes straight
     * to ScreenManager.
     */
    public static boolean checkItemRequirement(MapActor item, Item[] rec, boolean b) {
        if (item.hasStatusFlag(4) || (item.hasStatusFlag(512) && rec[7].getValue() == 3)) {
            if (b) ScreenManager.showMessage(item.hasStatusFlag(4)
                        ? GameStrings.notices[131]
                        : GameStrings.notices[132]);
            return true;
        }
        return false;
    }

    public static boolean checkFlagBlock(Item[] item, boolean b) {
        // Returns false when the tens digit set by applyDelayToQueue is 1, meaning the skill is
        // blocked.
        if (item[21].getValue() / 10 == 1) {
            if (b) showStatusMessage(GameStrings.notices[133]);
            return false;
        }
        return true;
    }

    /**
     * Sets the block digit on every queued node and effect whose key equals type, and then
     * refreshes the slots.
     */
    private static void applyDelayToQueue(int type, int val) {
        for (int i = SessionState.queuedNodes.size() - 1; i >= 0; i--) {
            adjustEntryValue((Item[]) SessionState.queuedNodes.elementAt(i), type, val);
        }
        for (int j = SessionState.effects.size() - 1; j >= 0; j--) {
            adjustEntryValue(((ItemTags) SessionState.effects.elementAt(j)).gems, type, val);
        }
        MainScene.getInstance().refreshSlots();
    }

    private static void applyFlagAction(MapActor unit, int val) {
        unit.setHealth(0, val % 100000000, 0);
        // Stops the actor only when the new health is ≤ 0 and the command digit is 10; unlike
        // applyCellEffect, it never plays a hit.
        if (val % 100000000 <= 0 && (val / 100000000) == 10)
            unit.stopWith(true, -1);
    }

    public static void processAction(Item[] up) {
        // Header: up[0] is the result id, up[1]/up[2] the mover and target ids, up[3] the packed
        // ft. For example, 1203021 gives kind 1, mover class 2, target class 3 and slot 12.
        int ft = up[3].getValue();
        int kind = ft % 10;
        int id = up[0].getValue();
        // The triple key is up[4] / 1000 for kind 2 and id / 1000 otherwise. A missing key leaves
        // the code, effect id and argument at 0.
        int[] mark = (int[]) slotTargets.get(kind == 2 ? up[4].getValue() / 1000 : id / 1000);
        int optDmg = 0, tp = 0, ag = 0;
        if (mark != null) { optDmg = mark[0]; tp = mark[1]; ag = mark[2]; }
        int invalidKind = up[1].getValue(), invalidId = up[2].getValue();
        short type = (short) (ft / 100000);
        MapActor mov = SessionState.findActor(invalidKind, UiHelper.powerOfTwo(ft / 10 % 100));
        SessionState.findActor(invalidId, UiHelper.powerOfTwo(ft / 1000 % 100));
        Vector e = (Vector) slotLists.get(type);
        slotLists.remove(type);
        short count = (short) (e != null ? e.size() : 0);
        // 检查本次结果是否对应自己当前的动作或指令
        int combatFlag = 0;
        // For the player's own results (kind not 3), pass 0 checks the running action 5 and pass 1
        // checks the queued order. An action match clears the state; an order match sets bit 1 and
        // starts the gauge for cast-time orders.
        if (kind != 3 && invalidKind == SessionState.activePlayer.getActorId()) {
            Item[] act = mov.getActionArgsIf(5);
            for (int i2 = 0; i2 < 2; i2++) {
                if (act != null) {
                    int asType = kind == 2 ? act[1].getValue()
                        : act[1].getValue() * 1000 + act[2].getValue();
                    if (id == asType) {
                        if (i2 == 0) {
                            clearUnitState(mov);
                        } else {
                            combatFlag |= 1;
                            if (act[16].getValue() > 0 && act[1].getValue() != SessionState.rowArray[1].getValue()) {
                                effectStartTime = System.currentTimeMillis();
                                effectDuration = act[16].getValue();
                            }
                        }
                    }
                }
                if (i2 == 0) act = mov.getOrderArgs();
            }
        }
        if (count > 0) {
            pendingStep = 0;
            extraParams = null;
            flagAdded = false;
            if (mov != null) {
                // First pass: the first entry that qualifies sets up the mover's animation and
                // timing, and the loop stops there.
                for (int i2 = 0; i2 < count; i2++) {
                    Item[] r = (Item[]) e.elementAt(i2);
                    int ik = r[0].getValue();
                    int ft2 = r[1].getValue();
                    int effectSubtype = ft2 / 10 % 1000;
                    MapActor tar = SessionState.findActor(ik, UiHelper.powerOfTwo(ft2 / 10000 % 100));
                    if (tar != null || effectSubtype == 39) {
                        int ws = r.length > 2 ? r[2].getValue() : 0;
                        if (kind == 3 || kind == 1 || kind == 2 || effectSubtype == 39) {
                            // Multi-step moves keep the whole code; others use the low three
                            // digits of the unsigned code. Its tens digits are the animation id,
                            // and a units digit of 1 means play it.
                            int code = isSpecialMoveFlag(effectSubtype, ws) ? optDmg : (int) (ItemTags.toUnsigned(optDmg) % 1000);
                            boolean found = false;
                            int mb;
                            Item[] rec;
                            if (effectSubtype == 39) {
                                mov.stopWith(true, -1);
                                mov.clearMoveList(false);
                                mov.setState(0, MapActor.directionBetween(mov, tar));
                                // ws packs the tile as x·1000 + y. mb is the walk's step size, or
                                // 0 when the mover is already there.
                                int nx = ws / 1000, ny = ws % 1000;
                                if (mov.tileX == nx && mov.tileY == ny) {
                                    rec = null;
                                    mb = 0;
                                } else {
                                    rec = buildMoveRecord(mov, nx, ny, 20, 5, 39);
                                    mb = rec != null ? rec[0].getValue() : 0;
                                }
                                found = true;
                            } else {
                                rec = null;
                                mb = 0;
                            }
                            stateSetup: {
                                int delay;
                                // Entries aimed at someone other than the header's target set no
                                // animation, leaving delay at mb.
                                if (!found && (tar == null || invalidId != tar.getActorId())) {
                                    delay = mb;
                                } else {
                                    found = true;
                                    if (isSpecialMoveFlag(effectSubtype, ws)) {
                                        mov.clearMoveList(false);
                                        if (mov.isMoving()) mov.setState(0, MapActor.directionBetween(mov, tar));
                                        if (code / 10 == 0) code = code % 10 + 210;
                                        // 每两位一个动作编号，最多三个
                                        int d = code / 10;
                                        int sc = 0;
                                        for (int j = 0; j < 3; j++) { if (d % 100 != 0) sc++; d /= 100; }
                                        extraParams = new int[sc * 2];
                                        d = code / 10;
                                        int p2 = 0;
                                        for (int j = 0; j < 3; j++) {
                                            if (d % 100 != 0) {
                                                extraParams[p2++] = d % 100 + 1000;
                                                extraParams[p2++] = mov.sprite.getFrameDelay(mov.spriteKeyFor(d % 100));
                                            }
                                            d /= 100;
                                        }
                                        code %= 1000;
                                    }
                                    if (code / 10 == 0 && effectSubtype != 39) {
                                        found = true;
                                        break stateSetup;
                                    }
                                    // The state is the animation id + 1000, or 21 when the sprite
                                    // has no key for that id or the units digit is not 1.
                                    int state = code / 10 + 1000;
                                    if (mov.spriteKeyFor(code / 10) == 0) state = 21;
                                    if (code % 10 != 1) state = 21;
                                    int stateIndex;
                                    delay = stateIndex = mov.getTurnDelay(state);
                                    // A turn delay of -1 applies the state now (or as the walk's
                                    // state when mb > 0) and uses mb + 3. Any other value is used
                                    // as the delay without setting a state.
                                    if (stateIndex == -1) {
                                        if (mb == 0) {
                                            mov.setState(state, MapActor.directionBetween(mov, tar));
                                            if (isSpecialMoveFlag(effectSubtype, ws)) {
                                                int dist = Math.abs(ws) / 100000000;
                                                // Steps 2 and later of a multi-step move queue
                                                // further animation states from the even slots,
                                                // starting at slot 2 and wrapping.
                                                for (int j = 1, d = 2; j < dist; j++, d += 2) {
                                                    if (d >= extraParams.length) d = 0;
                                                    mov.moveQueue.addElement(new IntValue(extraParams[d]));
                                                }
                                            }
                                        } else {
                                            rec[4].setValue(state);
                                            mov.setAction(6, tar, rec);
                                        }
                                        delay = mb + 3;
                                    }
                                }
                                if (delay > 0) pendingStep = delay;
                            }
                            if (found) {
                                if (!flagAdded) {
                                    flagAdded = true;
                                    if (!isSpecialMoveFlag(effectSubtype, ws)) {
                                        mov.queuePathEffect((int) (ItemTags.toUnsigned(optDmg) / 1000L), ag, mov, null, 0);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // When no entry set up the mover and there are no step parameters, the mover's
                // path effect is still queued once.
                if (!flagAdded && extraParams == null) {
                    flagAdded = true;
                    mov.queuePathEffect((int) (ItemTags.toUnsigned(optDmg) / 1000L), ag, mov, null, 0);
                }
            }
            ailmentWarned = false;
            // Second pass: every entry whose target is found gets its effects; entries with no
            // target are skipped here.
            for (int i2 = 0; i2 < count; i2++) {
                Item[] r = (Item[]) e.elementAt(i2);
                int ik = r[0].getValue();
                int ft2 = r[1].getValue();
                MapActor tar = SessionState.findActor(ik, UiHelper.powerOfTwo(ft2 / 10000 % 100));
                if (tar != null) {
                    int ws = 0, hp = 0, en = 0;
                    if (r.length > 2) {
                        ws = r[2].getValue();
                        if (r.length > 3) { hp = r[3].getValue();
                            if (r.length > 4) en = r[4].getValue();
                        }
                    }
                    int tm = pendingStep;
                    int effectSubtype = ft2 / 10 % 1000;
                    // A units digit of 1 queues the path effect from mover to target. Multi-step
                    // moves queue one per step; for 3 steps with no extraParams the offsets are 0,
                    // 5 and 10.
                    if ((ft2 % 10) == 1) {
                        if (isSpecialMoveFlag(effectSubtype, ws)) {
                            int dist = Math.abs(ws) / 100000000;
                            int w = 0;
                            int dl = 5;
                            int d = 1;
                            for (int j = 0; j < dist; j++) {
                                if (extraParams != null) {
                                    if (d >= extraParams.length) d = 1;
                                    dl = extraParams[d];
                                }
                                tar.queuePathEffect(tp, ag, mov, tar, w);
                                w += dl;
                                d += 2;
                            }
                        } else {
                            tar.queuePathEffect(tp, ag, mov, tar, 0);
                        }
                    }
                    // The arguments map as hitSide = wind-up, ft = effect subtype, subtype = ws,
                    // so inside applyActionEffect "subtype" holds the entry's first value.
                    applyActionEffect(mov, tar, tm, effectSubtype, ws, hp, en);
                }
            }
        }
        // An order that matched this batch but can no longer be stepped on is reported with
        // sentinel 2 and finished.
        if ((combatFlag & 1) != 0 && mov.getOrderArgs() != null
            && !((AutoWalker) mov).canStepOn(mov.getOrderArgs())) {
            sendActionPacket((short) 2, mov, mov.getOrderArgs());
            finishUnitAction(mov);
        }
        // The active player's action or order is finished above only when the
        // batch was about them.
    }

    private static boolean canSetMinPriority(int value) {
        // An equal value is not a change and returns false, which skips the range re-check in
        // applyActionEffect.
        if (minPriority == -1 || value < minPriority) {
            minPriority = value;
            return true;
        }
        return false;
    }

    private static boolean isPlayerAction(MapActor from) {
        if (from != null) {
            switch (from.kind) {
                case 1: return true;
                case 2:
                    return ((Creature) from).getState()
                        == SessionState.activePlayer.getActorId();
            }
        }
        return false;
    }

    private static void handleCommand(MapActor unit, int val) {
        // val packs x·100000 + y·10 + mode; 1200452 means tile (12,45) with mode 2. Mode 1 paths
        // there, 2 and 3 slide there with commands 40 and 39, and any other mode does nothing.
        int tx = val / 100000;
        int ty = (val % 100000) / 10;
        switch (val % 10) {
            case 1:
                unit.moveTo((byte) tx, (byte) ty, (byte) -1, null, false);
                return;
            case 2:
                moveUnitTo(unit, tx, ty, 40);
                return;
            case 3:
                moveUnitTo(unit, tx, ty, 39);
                return;
        }
    }

    public static void requeueEntry(Item[] item) {
        // Runs only for an entry with no cooldown of its own while listQ is non-empty, and takes
        // over the first listQ record with the same skill id.
        if (item[13].getValue() != 0 || SessionState.listQ.size() <= 0) return;
        for (int i = SessionState.listQ.size() - 1; i >= 0; i--) {
            Item[] q = (Item[]) SessionState.listQ.elementAt(i);
            if (q[18].getValue() == item[18].getValue()) {
                SessionState.listQ.addElement(item);
                ((LongValue) item[22]).value = System.currentTimeMillis();
                // For example, a record with an 8000 ms cooldown that started 3000 ms ago leaves
                // 5000 on the entry. A placeholder record (slot 1 null) is then dropped.
                int elapsed = (int) (((LongValue) item[22]).value
                    - ((LongValue) q[22]).value);
                item[13].setValue(q[13].getValue() - elapsed);
                if (q[1] == null) SessionState.listQ.removeElement(q);
                return;
            }
        }
    }

    // ===== 反馈消息 =====

    public static void logActionDetails(Item[] e) {
        String msg;
        // e holds (code, amount) pairs. Codes 1–8 pick one of four labels and a sign; any other
        // code skips its amount. A final unpaired code is ignored. For example, [3, 20, 9, 5, 2,
        // 7] logs two lines.
        for (int i = 0; i < e.length - 1;) {
            switch (e[i++].getValue()) {
                case 1: msg = GameStrings.menuLabels[134] + " +"; break;
                case 2: msg = GameStrings.menuLabels[134] + "-"; break;
                case 3: msg = GameStrings.notices[24] + "+"; break;
                case 4: msg = GameStrings.notices[24] + "-"; break;
                case 5: msg = GameStrings.notices[25] + "+"; break;
                case 6: msg = GameStrings.notices[25] + "-"; break;
                case 7: msg = GameStrings.notices[26] + "+"; break;
                case 8: msg = GameStrings.notices[26] + "-"; break;
                default: i++; continue;
            }
            msg = msg + e[i++].getValue();
            AutoWalker.addMessage(msg, true);
        }
    }

}
