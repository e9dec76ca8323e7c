/*
 * Keeps the game session's shared state in static fields: units in buildings, companions in nodes,
 * creatures in activeEntities and inactiveEntities, tag lists, and rows stored as Item arrays. The
 * lookups scan these Vectors one element at a time, matching an actor id or the value in column 0
 * or 1 of a row. The loaders copy runs of message values into fixed-width rows and keep lists
 * sorted by column 1. initLists must run before most methods, because the static block creates
 * only a few fields. After initLists some names point to the same Vector, so a change made through
 * one name shows through the other.
 */
package work.actor;

import app.item.Sprite;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.StringValue;
import work.mainmy.ActionHandler;
import work.mainmy.BattleController;
import work.mainmy.Dialogs;
import work.mainmy.GameHud;
import work.mainmy.GameView;
import work.mainmy.MainScene;
import work.mainmy.ParamList;
import work.mainmy.ServerConnection;
import work.tables.ContentFlags;
import work.tables.ItemStore;
import work.tables.SoundManager;
import work.widget.GameScene;
import work.widget.ScreenManager;

import java.util.Hashtable;
import java.util.Vector;

// Mutable runtime state of the current game session: lists, lookup helpers and resets
public final class SessionState {
    public static String searchName;
    public static int dirtyFlags;
    public static String serverPushKey;
    public static String authToken;
    /**
     * Used only by getShortcuts: 0 selects normalItems, and any other value selects altItems.
     */
    public static byte pageIndex;
    public static Hashtable uiCache;
    public static Vector pendingMessages;
    public static ItemStore tracker;
    public static Vector reserveList;
    public static Vector hiddenList;
    public static Item pendingTarget;
    public static Vector normalItems;
    public static Vector altItems;
    public static Item[] activeRows;
    public static Vector bufferList;
    public static Sprite emptyTemplate;
    public static Sprite altTemplate;
    public static Sprite secondTicketTemplate;
    public static Sprite ticketTemplate;
    public static Sprite gemTemplate;
    public static work.tables.Sprite primaryItem;
    public static work.tables.Sprite secondaryItem;
    public static work.tables.Sprite tertiaryItem;
    public static Sprite coinTemplate;
    /**
     * findUnit returns null while this is null. findCreature (for a nonzero id), applyDatePart,
     * tickEntities and resetSession's first step read it without a null check, so it must be set
     * before they are called.
     */
    public static AutoWalker activePlayer;
    public static Unit selectedPlayer;
    /**
     * Holds ItemTags entries. countItem, getItemList and listForType (type 0) read it, and
     * resetSession(true) replaces it with a new Vector.
     */
    public static Vector effects;
    public static Vector negativeEffects;
    /**
     * Holds Creature objects. findActiveCreature, tickEntities and getItemList cast each element
     * to Creature.
     */
    public static Vector activeEntities;
    public static Vector inactiveEntities;
    public static Vector effectsByRange;
    public static Vector pendingPlacements;
    public static Vector pendingRemovals;
    public static Vector queuedNodes;
    public static Vector overlayItems;
    public static Vector overlayQueue;
    public static Vector overlayBuffer;
    public static Vector overlayCache;
    public static Vector dropItems;
    public static Item[] rowArray;
    public static Vector listQ;
    /**
     * Holds Companion objects. The companion lookups cast each element, and resetSession replaces
     * the Vector on every call.
     */
    public static Vector nodes;
    /**
     * Rows of Item keyed on column 0, read by findCellRow from the end.
     */
    public static Vector cells;
    /**
     * Holds Unit objects other than activePlayer. findUnit checks activePlayer first and then this
     * list.
     */
    public static Vector buildings;
    /**
     * Rows of Item. setCompanionMode starts its scan at index 1, so element 0 is never matched. It
     * matches column 0 against a companion id and writes the mode into column 3.
     */
    public static Vector rowOps;
    /**
     * Rows of Item. updateLabel matches column 0 against an id and replaces column 1.
     */
    public static Vector spawnQueue;
    public static Vector reserved;
    public static Vector flags;
    public static Vector shopItems;
    public static Vector luckyItems;
    public static Vector queuedItems;
    public static Item[] currentList;
    public static Vector idleList;
    public static Vector listA;
    public static Vector listB;
    public static Vector listC;
    public static Vector listD;
    public static Vector primaryList;
    public static Vector secondaryList;
    public static Vector itemRecords;
    public static ItemStore itemIndex;
    public static Vector graveCards;
    public static Vector pendingCards;
    public static Vector guardCards;
    public static Vector teamMembers;
    public static Vector markers;
    public static Vector itemTable;
    public static Vector pendingItems;
    public static ItemStore vectorsByType;
    public static Vector party;
    public static Vector pendingList;
    public static Vector queuedRows;
    public static Vector ownedBuildings;
    public static IntValue lastIntValue;
    public static Item targetItem;
    public static byte turnMode;
    public static work.tables.Sprite sceneSprite;
    public static work.tables.Sprite sceneSpriteAlt;
    /**
     * The three scrolling notice lines and their colour (0 = default).
     */
    public static String topMessages;
    public static String middleMessages;
    public static String bottomMessages;
    public static int marqueeColor;

    /**
     * Returns the unit already known under unitId without applying x, y, hp or label to it; that
     * unit is only passed to removeFromView. A new Unit is built and appended to buildings only
     * when findUnit finds nothing. While activePlayer is null, findUnit never finds anything, so a
     * second Unit with the same id can be appended.
     */
    public static Unit spawnUnit(int unitId, String label, int x, int y, int hp) {
        Unit unit = findUnit(unitId);
        if (unit == null) {
            unit = new Unit(x, y, hp, unitId, label);
            buildings.addElement(unit);
        } else {
            MapView.getInstance().removeFromView(unit, true);
        }
        return unit;
    }

    /**
     * Appends a new ItemTags to the given list and returns it. No check is made for an existing
     * tag with the same id.
     */
    public static ItemTags createCard(int id, int value, String text, Vector tagList) {
        Vector vector = tagList;
        ItemTags tag = new ItemTags(id, value, text);
        vector.addElement(tag);
        return tag;
    }

    /**
     * Returns the first tag whose index equals type, unless flag is true and that tag has the high
     * bit set. Those high-bit tags are collected, and the one with the smallest scale wins; on
     * equal scale the earlier one stays. A later match without the high bit is still returned at
     * once. Example: tags [A(high, scale 7), B(high, scale 3)] with flag true give B. Adding C(no
     * high bit) after them gives C. No match gives null.
     */
    public static ItemTags findTag(int type, Vector tagList, boolean flag) {
        ItemTags tag = null;
        Vector vector = tagList;
        int n = vector.size();
        for (int i = 0; i < n; ++i) {
            ItemTags candidate = (ItemTags)vector.elementAt(i);
            if (candidate.index != type) continue;
            if (candidate.hasHighBit() && flag) {
                if (tag == null || tag.scale > candidate.scale) {
                    tag = candidate;
                    continue;
                }
                continue;
            }
            return candidate;
        }
        return tag;
    }

    /**
     * Linear scan of nodes that returns the first companion with this actor id, or null.
     */
    public static Companion findCompanion(int id) {
        int n = nodes.size();
        for (int i = 0; i < n; ++i) {
            Companion companion = (Companion)nodes.elementAt(i);
            if (companion.getActorId() != id) continue;
            return companion;
        }
        return null;
    }

    /**
     * Returns the first companion in nodes standing on tile (x, y), or null when the tile has no
     * companion.
     */
    public static Companion findCompanionAt(int x, int y) {
        int n = nodes.size();
        for (int i = 0; i < n; ++i) {
            Companion companion = (Companion)nodes.elementAt(i);
            if (companion.tileX != x || companion.tileY != y) continue;
            return companion;
        }
        return null;
    }

    /**
     * Walks buildings and then nodes from the end, calling updateTeamGroup on each. Units are
     * always updated before companions. activePlayer is not in buildings, so it is not updated
     * here.
     */
    public static void refresh() {
        Companion companion;
        int i = buildings.size() - 1;
        while (i >= 0) {
            ((Unit)buildings.elementAt(i)).updateTeamGroup();
            --i;
        }
        i = nodes.size() - 1;
        while (i >= 0) {
            companion = (Companion)nodes.elementAt(i);
            companion.updateTeamGroup();
            --i;
        }
    }

    /**
     * Two separate updates. The companion with this id, if present, gets the new mode and
     * re-registers its position. Then, even when no companion was found, the first rowOps row
     * (from index 1) whose column 0 equals id gets IntValue(mode) in column 3.
     */
    public static void setCompanionMode(int id, byte mode) {
        Companion companion = findCompanion(id);
        if (companion != null) {
            companion.mode = mode;
            companion.registerPosition();
        }
        if (rowOps != null) {
            int n = 1;
            while (n < rowOps.size()) {
                Item[] row = (Item[])rowOps.elementAt(n);
                if (row[0].getValue() == id) {
                    row[3] = new IntValue(mode);
                    break;
                }
                ++n;
            }
        }
    }

    /**
     * When the id is the active player's, the stat goes to its hudState, and the scene lookup
     * below runs only in that case. Other ids go to the matching unit in buildings. An unknown id
     * changes nothing.
     */
    public static void applyStatUpdate(int id, int type, int value) {
        if (activePlayer != null && activePlayer.getActorId() == id) {
            activePlayer.hudState.createWindow(type, value);
            GameScene captureScene = ScreenManager.findByType(7);
            // Acts only when a scene of type 7 is open and its attachment 0 holds 0. It then
            // clears attachment 2 to an empty string, marks the view busy and sends message 1006
            // with two byte values of 1.
            if (captureScene != null && captureScene.getAttachment(0).getValue() == 0) {
                captureScene.setAttachment(2, new StringValue(""));
                GameView.setBusy(true, false);
                ParamList.getInstance();
                ParamList.send(1006, new ByteMessage((byte) 1), new ByteMessage((byte) 1));
            }
        } else {
            Unit unit = SessionState.findUnit(id);
            if (unit != null) {
                unit.hudState.createWindow(type, value);
            }
        }
    }

    /**
     * Removes only the first row whose column 1 equals index, then stops. When no row matches, the
     * list is left unchanged.
     */
    public static void applyList(int index, Vector rowList) {
        int i = 0;
        while (i < rowList.size()) {
            Item[] row = (Item[])rowList.elementAt(i);
            if (row[1].getValue() == index) {
                rowList.removeElementAt(i);
                return;
            }
            ++i;
        }
    }

    /**
     * A non-null unit argument is used as-is, and its id is not compared with unitId. Otherwise
     * only buildings is searched, so activePlayer is never found this way. The target leaves
     * buildings, its effectCache entry (keyed by the decimal string of its actor id) and the map
     * view.
     */
    public static void removeUnit(int unitId, Unit unit) {
        Unit target = unit;
        if (unit == null) {
            int n = SessionState.buildings.size();
            for (int i = 0; i < n; ++i) {
                Unit candidate = (Unit)SessionState.buildings.elementAt(i);
                if (candidate.getActorId() == unitId) {
                    target = candidate;
                    break;
                }
            }
        }
        if (target != null) {
            SessionState.buildings.removeElement(target);
            MapActor.effectCache.remove(Integer.toString(target.getActorId()));
            MapView.getInstance().removeFromView(target, true);
        }
    }

    /**
     * If the owner already carries a creature with the same actor id, nothing happens unless
     * forceRemove is true. Otherwise the old carried creature is removed from the view first, so
     * the view never keeps a creature the owner no longer holds. Passing null for carried just
     * clears the slot.
     */
    public static void attachCreature(Unit owner, Creature carried, boolean forceRemove) {
        if (owner.getCarried() != null) {
            if (!forceRemove && carried != null && owner.getCarried().getActorId() == carried.getActorId()) {
                return;
            }
            MapView.getInstance().removeFromView(owner.getCarried(), true);
        }
        owner.setCarried(carried);
        if (carried != null) {
            // The new carried creature is set to (0, 0) and then moved toward its owner, so its
            // starting point is the owner and not its old place.
            carried.setPosition(0, 0);
            carried.moveToward(owner);
            // getSpeed hands the owner's speed and layer to the carried creature.
            owner.getSpeed();
        }
    }

    /**
     * The row count comes from message value 1 unless singleRow forces it to 1. Row r, field f is
     * read from index r*fieldCount + f + msgStartIndex. Example: fieldCount 4 and msgStartIndex 2
     * read values 2..5 for row 0 and 6..9 for row 1. Each row goes through insertRowSorted, so a
     * row whose column-1 key already exists replaces the old row. A count of 0 adds nothing.
     */
    public static void readIntoVector(ParamList msg, Vector targetList, int fieldCount, int msgStartIndex, boolean singleRow) {
        int totalRows = singleRow ? 1 : ((Item)msg.values.elementAt(1)).getValue();
        int rowCount = 0;
        while (rowCount < totalRows) {
            Item[] newRow = new Item[fieldCount];
            int fi = 0;
            while (fi < fieldCount) {
                newRow[fi] = (Item)msg.values.elementAt(rowCount * fieldCount + fi + msgStartIndex);
                ++fi;
            }
            SessionState.insertRowSorted(newRow, targetList);
            ++rowCount;
        }
    }

    /**
     * activePlayer is stopped first, before keepEntities can set it to null. With keepEntities
     * true the player, effects, entity, overlay and shortcut lists, the HUD and the screens are
     * also reset. Either way, the map-side lists below are replaced and the battle, sprite-cache
     * and timer state is reset.
     */
    public static void resetSession(boolean keepEntities) {
        if (SessionState.activePlayer != null) {
            SessionState.activePlayer.stopWith(false, 0);
        }
        if (keepEntities) {
            GameHud.getInstance().talkText = null;
            SessionState.activePlayer = null;
            SessionState.effectsByRange = null;
            SessionState.negativeEffects = null;
            SessionState.negativeEffects = new Vector();
            SessionState.effectsByRange = new Vector(2);
            // Lists cleared in place keep their identity, so any code holding a reference sees
            // them empty. The effect lists above are instead replaced by new Vectors.
            SessionState.bufferList.removeAllElements();
            SessionState.effects = null;
            SessionState.effects = new Vector(2);
            SessionState.activeRows = null;
            AutoWalker.isOpen = false;
            AutoWalker.buildings = null;
            AutoWalker.rowOps = -1;
            ContentFlags.contentFetched = false;
            ActionHandler.getInstance().clearAllLists();
            SessionState.queuedNodes.removeAllElements();
            SessionState.listQ.removeAllElements();
            SessionState.activeEntities.removeAllElements();
            SessionState.inactiveEntities.removeAllElements();
            SessionState.pendingPlacements.removeAllElements();
            SessionState.pendingRemovals.removeAllElements();
            SessionState.rowArray = null;
            SessionState.pendingTarget = null;
            SessionState.dropItems.removeAllElements();
            if (SessionState.activePlayer != null) {
                SessionState.activePlayer.pendingMoves = null;
            }
            ServerConnection.getInstance().setFlag(-1, true);
            SessionState.normalItems.removeAllElements();
            SessionState.altItems.removeAllElements();
            GameHud.getInstance().resetState();
            SessionState.overlayItems.removeAllElements();
            SessionState.overlayQueue.removeAllElements();
            SessionState.overlayBuffer.removeAllElements();
            // After initLists, overlayCache is the same Vector as listD, so this also empties
            // listD.
            SessionState.overlayCache.removeAllElements();
            ScreenManager.reset();
            SessionState.pendingMessages.removeAllElements();
            SessionState.tracker.clear();
        }
        // From here on the code runs for both values of keepEntities. nodes, cells, buildings,
        // spawnQueue, reserved and rowOps get new Vectors, so a reference to an old Vector held
        // elsewhere keeps its old rows. flags, by contrast, is emptied in place.
        Unit.stepCount = 0;
        SessionState.selectedPlayer = null;
        SessionState.nodes = null;
        SessionState.nodes = new Vector(2);
        SessionState.cells = null;
        SessionState.cells = new Vector();
        SessionState.buildings = null;
        SessionState.buildings = new Vector(2);
        SessionState.spawnQueue = null;
        SessionState.spawnQueue = new Vector(2);
        ServerConnection.getInstance().setFlag(1, false);
        SessionState.reserved = null;
        SessionState.reserved = new Vector(2);
        SessionState.flags.removeAllElements();
        SessionState.rowOps = null;
        SessionState.rowOps = new Vector();
        MapView.getInstance().visibleItems = new Vector(5);
        work.tables.Sprite.clearAllCaches();
        Dialogs.cycleTargets.removeAllElements();
        BattleController.resetState();
        AutoWalker.luckyItems.clear();
        AutoWalker.savedEntry = null;
        MainScene.setTimer(0L, false);
        MainScene.anchorSprite = null;
        MainScene.progress = -1;
        MapActor.currentActor = null;
        MapActor.effectCache.clear();
        SoundManager.switchMusic(100);
    }

    /**
     * Keeps targetList in ascending order of column 1, assuming it is already sorted. Example with
     * keys [2, 5, 9]: key 5 replaces the row at index 1, key 6 is inserted at index 2 to give [2,
     * 5, 6, 9], and key 12 is appended.
     */
    private static void insertRowSorted(Item[] row, Vector targetList) {
        int n = targetList.size();
        int i = 0;
        while (i < n) {
            Item[] existing = (Item[])targetList.elementAt(i);
            if (existing[1].getValue() == row[1].getValue()) {
                targetList.setElementAt(row, i);
                return;
            }
            if (existing[1].getValue() > row[1].getValue()) {
                targetList.insertElementAt(row, i);
                return;
            }
            ++i;
        }
        targetList.addElement(row);
    }

    /**
     * Reads rows of 22 message values starting at index 2: row ri, field fi comes from ri*22 + 2 +
     * fi, so row 1 uses values 24..45. Each row gets a 23rd column of LongValue 0. Every row is
     * passed to BattleController.requeueEntry whether or not it is sorted in. Returns the last row
     * built, or null when the count in value 1 is 0.
     */
    public static Item[] readList(boolean sorted, ParamList msg, Vector targetList) {
        int rowCount = ((Item)msg.values.elementAt(1)).getValue();
        Item[] lastRow = null;
        int ri = 0;
        while (ri < rowCount) {
            lastRow = new Item[23];
            int fi = 0;
            while (fi < 23) {
                if (fi < 22) {
                    lastRow[fi] = (Item)msg.values.elementAt(ri * 22 + 1 + 1 + fi);
                } else {
                    lastRow[fi] = new LongValue(0L);
                }
                ++fi;
            }
            if (sorted) {
                SessionState.insertRowSorted(lastRow, targetList);
            } else {
                targetList.addElement(lastRow);
            }
            BattleController.requeueEntry(lastRow);
            ++ri;
        }
        return lastRow;
    }

    /**
     * Returns the existing companion with this id without applying templateId; that companion is
     * only passed to removeFromView. A new Companion is built from templateId and appended to
     * nodes only when none exists.
     */
    public static Companion createCompanion(int id, int templateId) {
        Companion companion = SessionState.findCompanion(id);
        if (companion == null) {
            companion = new Companion(templateId);
            SessionState.nodes.addElement(companion);
        } else {
            MapView.getInstance().removeFromView(companion, true);
        }
        return companion;
    }

    /**
     * Only the first active creature whose option byte 5 equals 1 is moved toward activePlayer and
     * set as its carried creature; the loop stops there. When no creature matches, nothing
     * changes.
     */
    public static void tickEntities() {
        int n = SessionState.activeEntities.size();
        int i = 0;
        while (i < n) {
            Creature creature = (Creature)SessionState.activeEntities.elementAt(i);
            if (creature.getOptionByte(5) == 1) {
                creature.moveToward(activePlayer);
                activePlayer.setCarried(creature);
                break;
            }
            ++i;
        }
    }

    /**
     * Removes only the first companion with this id from nodes, the view and effectCache. Units
     * and creatures with the same id are not touched.
     */
    public static void removeActor(int id) {
        int n = SessionState.nodes.size();
        int i = 0;
        while (i < n) {
            Companion companion = (Companion)SessionState.nodes.elementAt(i);
            if (companion.getActorId() == id) {
                SessionState.nodes.removeElementAt(i);
                MapView.getInstance().removeFromView(companion, true);
                MapActor.effectCache.remove(Integer.toString(id));
                break;
            }
            ++i;
        }
    }

    /**
     * dateCode holds two parts: code / 100 is the upper part and code % 100 is the lower part.
     * cost 13 replaces the upper part: 1234 with grade 7 becomes 7*100 + 34 = 734. cost 9 replaces
     * the lower part: 1234 with grade 7 becomes 1200 + 7 = 1207. A grade of 100 or more under cost
     * 9 spills into the upper part, and results above 32767 wrap in the short cast. Any other
     * cost, or another actor's id, returns false without a refresh.
     */
    public static boolean applyDatePart(int id, int cost, int grade) {
        if (id != activePlayer.getActorId()) {
            return false;
        }
        if (cost == 13) {
            activePlayer.dateCode = (short)(grade * 100 + activePlayer.dateCode % 100);
        } else if (cost == 9) {
            activePlayer.dateCode = (short)(activePlayer.dateCode / 100 * 100 + grade);
        } else {
            return false;
        }
        MainScene.getInstance().refreshSlots();
        return true;
    }

    /**
     * Scans from the end, so when keys repeat the last row with column 1 equal to index is
     * returned. Returns null when no row matches.
     */
    public static Item[] findSkill(int index, Vector rowList) {
        int i = rowList.size() - 1;
        while (i >= 0) {
            Item[] row = (Item[])rowList.elementAt(i);
            if (row[1].getValue() == index) {
                return row;
            }
            --i;
        }
        return null;
    }

    public static Vector getShortcuts() {
        return pageIndex == 0 ? normalItems : altItems;
    }

    /**
     * Scope 1 returns null for actorId 0, and any other id falls through to findUnit; so
     * findActor(5, 1) returns findUnit(5). Scope 64 also uses findUnit. Scope 2 searches
     * creatures, scopes 4 and 8 search companions, and any other scope returns null.
     */
    public static MapActor findActor(int actorId, int scope) {
        MapActor result = null;
        switch (scope) {
            case 1:
                if (actorId != 0) {
                    break;
                }
                return result;
            case 2:
                return SessionState.findCreature(actorId);
            case 4:
            case 8:
                return SessionState.findCompanion(actorId);
            case 64:
                break;
            default:
                return result;
        }
        result = SessionState.findUnit(actorId);
        return result;
    }

    /**
     * Removes the first tag with this code and returns true. A grade of 0 updates the item state
     * of tag.index. Otherwise applyDatePart receives tag.cost as the actor id and tag.grade as the
     * part selector (13 or 9), so that part of dateCode is set to 0 only when tag.cost equals the
     * active player's id. Returns false when no tag has the code.
     */
    public static boolean removeCardFrom(int code, Vector tagVector) {
        int n = tagVector.size();
        for (int i = 0; i < n; ++i) {
            ItemTags tag = (ItemTags)tagVector.elementAt(i);
            if (tag.code != code) continue;
            tagVector.removeElementAt(i);
            if (tag.grade == 0) {
                MainScene.getInstance().updateItemState(tag.index, true);
            } else {
                SessionState.applyDatePart(tag.cost, tag.grade, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans cells from the end and matches column 0, so among rows with the same key the last one
     * wins.
     */
    public static Item[] findCellRow(int key) {
        int i = SessionState.cells.size() - 1;
        while (i >= 0) {
            Item[] row = (Item[])SessionState.cells.elementAt(i);
            if (row[0].getValue() == key) {
                return row;
            }
            --i;
        }
        return null;
    }

    /**
     * The active player is checked before buildings, because it is not stored in that list.
     * Returns null for every id while activePlayer is null.
     */
    public static Unit findUnit(int unitId) {
        if (SessionState.activePlayer == null) {
            return null;
        }
        if (unitId == activePlayer.getActorId()) {
            return SessionState.activePlayer;
        }
        int n = SessionState.buildings.size();
        int i = 0;
        while (i < n) {
            Unit unit = (Unit)SessionState.buildings.elementAt(i);
            if (unit.getActorId() == unitId) {
                return unit;
            }
            ++i;
        }
        return null;
    }

    /**
     * Returns the first tag in tagVector whose code matches, or null. The list is left unchanged.
     */
    public static ItemTags findItem(int code, Vector tagVector) {
        int n = tagVector.size();
        for (int i = 0; i < n; ++i) {
            ItemTags tag = (ItemTags)tagVector.elementAt(i);
            if (tag.code != code) continue;
            return tag;
        }
        return null;
    }

    // Creates the session lists and the shared item templates
    public static void initLists() {
        // Creates every list that the lookups, the loaders and resetSession read or clear. Calling
        // another method first fails on the null fields. The template sprites made below are not
        // reassigned by resetSession.
        SessionState.inactiveEntities = new Vector();
        SessionState.effectsByRange = new Vector(2);
        SessionState.effects = new Vector(2);
        SessionState.negativeEffects = new Vector();
        SessionState.nodes = new Vector(2);
        SessionState.cells = new Vector();
        SessionState.buildings = new Vector(2);
        SessionState.queuedNodes = new Vector(7);
        SessionState.listQ = new Vector();
        SessionState.bufferList = new Vector();
        SessionState.uiCache = new Hashtable();
        SessionState.rowOps = new Vector();
        SessionState.spawnQueue = new Vector(2);
        SessionState.activeEntities = new Vector();
        SessionState.pendingPlacements = new Vector(2);
        SessionState.pendingRemovals = new Vector(2);
        SessionState.dropItems = new Vector(2);
        SessionState.reserved = new Vector(2);
        SessionState.flags = new Vector();
        SessionState.ticketTemplate = Sprite.createAt(2020000, 0);
        SessionState.ticketTemplate.cycles = 999000;
        SessionState.secondTicketTemplate = Sprite.createAt(6040000, 0);
        SessionState.secondTicketTemplate.cycles = 999000;
        SessionState.gemTemplate = Sprite.createAt(2070000, 0);
        SessionState.coinTemplate = Sprite.createAt(80100, 0);
        SessionState.primaryItem = new work.tables.Sprite(4521916, 0);
        SessionState.secondaryItem = new work.tables.Sprite(30014);
        SessionState.tertiaryItem = ItemTags.cardFromIndex(2911);
        SessionState.normalItems = new Vector();
        SessionState.altItems = new Vector();
        SessionState.overlayItems = new Vector();
        SessionState.overlayQueue = new Vector();
        SessionState.overlayBuffer = new Vector();
        SessionState.overlayCache = new Vector();
        // PacketDispatcher's 1103 handler fills the skill list under this name: it is queuedNodes.
        SessionState.queuedItems = SessionState.queuedNodes;
        SessionState.idleList = new Vector();
        SessionState.listA = new Vector();
        SessionState.listB = new Vector();
        SessionState.listC = new Vector();
        SessionState.listD = new Vector();
        // ActionHandler.fillNameGrid reads the first passive slot's row (36014's fixed one) here: it is listD.
        SessionState.overlayCache = SessionState.listD;
        // The shortcut rows of 1523 (pages 0 and 1): the lists getShortcuts hands out.
        SessionState.primaryList = SessionState.normalItems;
        SessionState.secondaryList = SessionState.altItems;
        SessionState.itemRecords = new Vector();
        SessionState.itemIndex = new ItemStore();
        SessionState.graveCards = new Vector();
        SessionState.pendingCards = new Vector();
        SessionState.guardCards = new Vector();
        SessionState.teamMembers = new Vector();
        SessionState.markers = new Vector();
        SessionState.itemTable = new Vector();
        SessionState.pendingItems = new Vector();
        // The world map (1578: points 3, the maps of each point 4, show 6; Dialogs.openMailbox, drawArena, ..):
        // its points are pendingItems (pendingList is checked by setCardLabel), its maps by point itemIndex.
        SessionState.vectorsByType = SessionState.itemIndex;
        SessionState.party = new Vector();
        SessionState.pendingList = SessionState.pendingItems;
        SessionState.queuedRows = new Vector();
        SessionState.ownedBuildings = new Vector();
    }

    /**
     * Id 0 returns null before activePlayer is read; any other id needs activePlayer to be set.
     * The search order is the player's carried creature, then active and inactive entities, then
     * the creatures carried by units in buildings.
     */
    public static Creature findCreature(int id) {
        if (id == 0) {
            return null;
        }
        if (SessionState.activePlayer.getCarried() != null && SessionState.activePlayer.getCarried().getActorId() == id) {
            return SessionState.activePlayer.getCarried();
        }
        Creature creature = SessionState.findAnyCreature(id);
        if (creature == null) {
            int n = SessionState.buildings.size();
            for (int i = 0; i < n; ++i) {
                Unit unit = (Unit)SessionState.buildings.elementAt(i);
                if (unit.getCarried() == null || unit.getCarried().getActorId() != id) continue;
                return unit.getCarried();
            }
            return null;
        }
        return creature;
    }

    /**
     * Scans from the end and matches column 1 against slot, returning the last matching row or
     * null.
     */
    public static Item[] findRowBySlot(int slot, Vector rowList) {
        int i = rowList.size() - 1;
        while (i >= 0) {
            Item[] row = (Item[])rowList.elementAt(i);
            if (row[1].getValue() == slot) {
                return row;
            }
            --i;
        }
        return null;
    }

    /**
     * Does nothing when findUnit finds no unit or the unit carries nothing. Otherwise the carried
     * creature leaves the view before the slot is cleared.
     */
    public static void clearCarried(int id) {
        Unit unit = SessionState.findUnit(id);
        if (unit != null && unit.getCarried() != null) {
            MapView.getInstance().removeFromView(unit.getCarried(), true);
            unit.setCarried(null);
        }
    }

    /**
     * Examples: 0 gives effects, 1 to 13 give effectsByRange, -47 gives negativeEffects, and 14
     * gives null. -55 gives Dialogs.itemSlots only while a scene of type 19 is open, and null
     * otherwise.
     */
    public static Vector listForType(int ticketType) {
        if (ticketType == 0) {
            return SessionState.effects;
        }
        if (ticketType > 0 && ticketType <= 13) {
            return SessionState.effectsByRange;
        }
        if (ticketType == -47) {
            return SessionState.negativeEffects;
        }
        if (ticketType == -55 && ScreenManager.findByType(19) != null) {
            return Dialogs.itemSlots;
        }
        return null;
    }

    /**
     * Scans effects from the end. Matching tags with the high bit add their scale, so scales 3 and
     * 4 give 7. The first matching tag without the high bit ends the scan and returns 1, whatever
     * was already summed. Returns 0 when nothing matches.
     */
    public static int countItem(int type) {
        int total = 0;
        int i = SessionState.effects.size() - 1;
        while (i >= 0) {
            ItemTags tag = (ItemTags)SessionState.effects.elementAt(i);
            if (tag.index == type) {
                if (!tag.hasHighBit()) {
                    return 1;
                }
                total += tag.scale;
            }
            --i;
        }
        return total;
    }

    /**
     * Active entities are searched before inactive ones, so an id present in both resolves to the
     * active creature.
     */
    public static Creature findAnyCreature(int id) {
        Creature creature = SessionState.findActiveCreature(id);
        if (creature == null) {
            creature = SessionState.findInactiveCreature(id);
        }
        return creature;
    }

    public static Creature findActiveCreature(int id) {
        int i = 0;
        while (i < SessionState.activeEntities.size()) {
            if (((Creature)SessionState.activeEntities.elementAt(i)).getActorId() == id) {
                return (Creature)SessionState.activeEntities.elementAt(i);
            }
            ++i;
        }
        return null;
    }

    public static Creature findInactiveCreature(int id) {
        int i = 0;
        while (i < SessionState.inactiveEntities.size()) {
            if (((Creature)SessionState.inactiveEntities.elementAt(i)).getActorId() == id) {
                return (Creature)SessionState.inactiveEntities.elementAt(i);
            }
            ++i;
        }
        return null;
    }

    /**
     * type must be a single listed bit value; combined bits such as 3 return null. Some cases
     * return a live list that callers can change, and others build a new Vector each call. Null
     * optional lists give a fresh empty Vector, so anything added to it is not kept.
     */
    public static Vector getItemList(int type) {
        int i;
        Vector snapshot;
        switch (type) {
            case 1: {
                return SessionState.effects;
            }
            case 2: 
            case 4: 
            case 8: 
            case 16: 
            case 64: {
                snapshot = new Vector();
                // Walking backwards and inserting at index 0 keeps the filtered tags in their
                // original order. Type 8 takes the tags that match neither the 110 nor the 203
                // check.
                for (i = SessionState.effects.size() - 1; i >= 0; --i) {
                    ItemTags tag = (ItemTags)SessionState.effects.elementAt(i);
                    int itemId = tag.index;
                    boolean include = false;
                    if (type == 1) {
                        include = true;
                    } else if (type == 2) {
                        include = ItemTags.isValidNumber(110, itemId);
                    } else if (type == 4) {
                        include = ItemTags.isValidNumber(203, itemId);
                    } else if (type == 8) {
                        include = !ItemTags.isValidNumber(110, itemId) && !ItemTags.isValidNumber(203, itemId);
                    } else if (type == 16) {
                        include = ItemTags.isValidNumber(205, itemId);
                    } else if (type == 64) {
                        include = ItemTags.isValidNumber(220, itemId);
                    }
                    if (!include) continue;
                    snapshot.insertElementAt(tag, 0);
                }
                return snapshot;
            }
            case 32: {
                return SessionState.negativeEffects;
            }
            case 256: {
                return SessionState.buildings;
            }
            case 1024: {
                snapshot = new Vector();
                // The result lists active entities first and then inactive ones, each in stored
                // order, because the active ones are inserted at the front last.
                for (i = SessionState.inactiveEntities.size() - 1; i >= 0; --i) {
                    snapshot.insertElementAt(SessionState.inactiveEntities.elementAt(i), 0);
                }
                for (i = SessionState.activeEntities.size() - 1; i >= 0; --i) {
                    snapshot.insertElementAt(SessionState.activeEntities.elementAt(i), 0);
                }
                return snapshot;
            }
            case 2048: {
                return SessionState.activeEntities;
            }
            case 16384: {
                return SessionState.inactiveEntities;
            }
            case 65536: {
                return SessionState.queuedNodes;
            }
            case 131072: {
                if (GameHud.queuedDialogs != null) {
                    return GameHud.queuedDialogs;
                }
                return new Vector();
            }
            case 262144: {
                if (GameHud.queuedEffects == null) {
                    return SessionState.dropItems;
                }
                // With queued effects present, the new Vector holds dropItems first and then
                // GameHud.queuedEffects. Without them, the live dropItems list itself is returned.
                snapshot = new Vector();
                for (i = GameHud.queuedEffects.size() - 1; i >= 0; --i) {
                    snapshot.insertElementAt(GameHud.queuedEffects.elementAt(i), 0);
                }
                for (i = SessionState.dropItems.size() - 1; i >= 0; --i) {
                    snapshot.insertElementAt(SessionState.dropItems.elementAt(i), 0);
                }
                return snapshot;
            }
            case 524288: {
                if (SessionState.shopItems == null) {
                    return new Vector();
                }
                return SessionState.shopItems;
            }
            case 1048576: {
                if (SessionState.luckyItems == null) {
                    return new Vector();
                }
                return SessionState.luckyItems;
            }
            case 2097152: {
                if (SessionState.reserveList == null) {
                    return new Vector();
                }
                return SessionState.reserveList;
            }
            case 4194304: {
                if (SessionState.hiddenList == null) {
                    return new Vector();
                }
                return SessionState.hiddenList;
            }
        }
        return null;
    }

    static {
        // Only these fields are set when the class loads. pendingMessages and tracker exist from
        // then on, while the other lists stay null until initLists.
        SessionState.searchName = null;
        SessionState.dirtyFlags = 0;
        SessionState.serverPushKey = null;
        SessionState.authToken = null;
        SessionState.pageIndex = 0;
        SessionState.uiCache = null;
        SessionState.pendingMessages = new Vector();
        SessionState.tracker = new ItemStore();
    }

    /**
     * Stamp of the entry rows (spawnQueue), taken when loadEntries adds rows.
     */
    public static long entriesStamp;

    /**
     * The unit, else the companion, else the creature with this id (null for none).
     */
    public static MapActor findMapActor(int id) {
        MapActor actor = findUnit(id);
        if (actor == null) {
            actor = findCompanion(id);
        }
        // When no unit or companion matches, findCreature decides. It returns null for id 0
        // without reading activePlayer.
        return actor != null ? actor : findCreature(id);
    }

    /**
     * Action 102: the actor with this id becomes the current actor.
     */
    public static void focusUnit(int id) {
        // When no actor has this id, the current actor is left unchanged.
        MapActor actor = findMapActor(id);
        if (actor != null) {
            MapActor.setCurrentActor(actor);
        }
    }

    /**
     * Action 141 for ids 1 to 299999, below the unit ids (1000000 and up): the creature with this
     * id leaves the unit that carries it, and the view.
     */
    public static void removePlayer(int id) {
        // Checks every unit in buildings, so each unit carrying this creature drops it.
        // clearCarried looks the unit up again through findUnit, so nothing is cleared while
        // activePlayer is null. The active player's own carried creature is not checked here.
        for (int i = buildings.size() - 1; i >= 0; --i) {
            Unit unit = (Unit) buildings.elementAt(i);
            if (unit.getCarried() != null && unit.getCarried().getActorId() == id) {
                clearCarried(unit.getActorId());
            }
        }
    }

    /**
     * A companion got new attributes: the entry rows (spawnQueue) with its id take the new text in
     * column 1, the first column of the NPC list. A null text changes nothing.
     */
    public static void updateLabel(int id, String text) {
        if (text == null) {
            return;
        }
        // Every row whose column 0 matches is updated, not only the first.
        for (int i = spawnQueue.size() - 1; i >= 0; --i) {
            Item[] row = (Item[]) spawnQueue.elementAt(i);
            if (row[0].getValue() == id) {
                row[1] = new StringValue(text);
            }
        }
    }
}
