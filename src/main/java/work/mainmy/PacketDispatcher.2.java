package work.mainmy;

import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.PacketWriter;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Creature;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.tables.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.SortedItemGrid;
import work.widget.Widget;

public final class PacketDispatcher {

    public static ServerConnection connection;

    /**
     * The singletons are captured once when this class is initialised.
     */
    private static Dialogs bundleCache = Dialogs.getInstance();

    private static ActionHandler eventActions = ActionHandler.getInstance();

    private static GameHud dataStore = GameHud.getInstance();

    private static MainScene config = MainScene.getInstance();

    private static void handleScreenUpdate(ParamList params) {
        // The busy state is cleared before any sub-command is handled, including unknown ones.
        GameView.setBusy(false, false);
        short short9 = params.getShort(0);
        switch (short9) {
            case 12:
            case 13:
            case 14:
            case 15:
                GameScene scene7 = ScreenManager.findByType(67);
                if (scene7 != null) {
                    ((ItemGrid) scene7.getEntity(67007)).onResize(2);
                    // Attachments 1, 4 and 5 take params 1 to 3. Attachment 3 is stamped with the
                    // local receive time.
                    scene7.getAttachment(1).setValue(params.getInt(1));
                    scene7.getAttachment(4).setValue(params.getInt(2));
                    scene7.getAttachment(5).setValue(params.getInt(3));
                    ((LongValue) scene7.getAttachment(3)).value = System.currentTimeMillis();
                    scene7.layoutFrom(67009);
                }
                break;
            case 17:
            case 18:
                eventActions.items2 = new Item[params.values.size()];
                for (int int6 = 0; int6 < params.values.size(); int6++)
                    eventActions.items2[int6] = (Item) params.values.elementAt(int6);
                // Sub-commands 17 and 18 both copy every value. Only 17 also records the value at
                // index 2 and shows the notice.
                if (short9 != 18) {
                    SessionState.lastIntValue = (IntValue) params.values.elementAt(2);
                    config.showMessage("", GameStrings.notices[4], (byte) 46, (byte) 47);
                }
                break;
            case 19:
                GameHud.createTradeWindow(19, params.getInt(1));
                break;
            case 24:
                GameScene scene6 = ScreenManager.findByType(66);
                if (scene6 != null)
                    ((ItemGrid) scene6.getEntity(66004)).clearCells();
                if (GameScene.findEntity(scene6, 66004, 1000) == null)
                    scene6.hideEntity(66004);
                break;
        }
    }

    private static void applyUnitOrders(ParamList params) {
        byte byte7 = params.getByte(5);
        IntValue[] intValue8 = new IntValue[9];
        for (int int6 = 0; int6 < byte7; int6++)
            intValue8[int6] = (IntValue) params.values.elementAt(int6 + 5 + 1);
        switch (params.getByte(2)) {
            case 3:
                // Index -1 stands for the leading unit id at param 0. Indices 0..byte7-1 are the
                // follower ids read from params 6 onward, so the count at param 5 must not exceed
                // the 9-slot array.
                for (int int9 = -1; int9 < byte7; int9++) {
                    int int10;
                    if (int9 == -1)
                        int10 = params.getInt(0);
                    else
                        int10 = intValue8[int9].value;
                    Unit unit11;
                    // The active player is matched by id directly rather than looked up through
                    // findUnit. Units that cannot be found are skipped silently.
                    if (int10 == SessionState.activePlayer.actorId)
                        unit11 = SessionState.activePlayer;
                    else
                        unit11 = SessionState.findUnit(int10);
                    if (unit11 != null)
                        Unit.placeUnit(unit11, params.getShort(3), params.getShort(4), params.getByte(1));
                }
                break;
        }
    }

    private static void syncTeamState(ParamList params) {
        GameScene scene7 = ScreenManager.findByType(43);
        byte byte9 = params.getByte(0);
        byte byte10 = params.getByte(1);
        switch (byte9) {
            case 0: {
                Item[] item8 = createDataArray(2, params);
                if (item8[0].getValue() == SessionState.activePlayer.getActorId())
                    SessionState.groupItems = item8;
                else {
                    Unit unit11 = SessionState.findUnit(item8[0].getValue());
                    if (unit11 != null) {
                        unit11.refreshVisibility();
                    }
                }
                Dialogs.resetPanels();
                break;
            }
            case 2:
                for (byte byte13 = 0; byte13 < byte10; byte13++) {
                    // Each member record is 8 values wide and starts at index 2, so record 2
                    // starts at index 18. Record 0 always becomes groupItems, even when its id is
                    // not the active player's.
                    Item[] item8 = createDataArray(byte13 * 8 + 2, params);
                    if (byte13 == 0)
                        SessionState.groupItems = item8;
                    if (item8[0].getValue() != SessionState.activePlayer.getActorId()) {
                        Unit unit11 = SessionState.findUnit(item8[0].getValue());
                        if (unit11 != null) {
                            unit11.refreshVisibility();
                        }
                    }
                }
                Dialogs.resetPanels();
                // Slot 1 is tried only when the window is not ready at slot 0.
                if (!ActionHandler.isWindowReady(scene7, 0)) {
                    ActionHandler.isWindowReady(scene7, 1);
                }
                break;
        }
    }

    private static void handleChatMessage(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getByte(0)) {
            case 1:
                String string8 = params.getString(1);
                GameScene scene7 = ScreenManager.findByType(89);
                GameScene scene9;
                if (scene7 == null)
                    scene9 = ScreenManager.create(89);
                else
                    scene9 = scene7;
                bundleCache.showText(UiHelper.splitString(string8, bundleCache.fontName), scene9);
                break;
        }
    }

    private static void handleItemSlot(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getShort(0)) {
            case 6:
                if (ScreenManager.findByType(70) != null)
                    GameHud.fixedArgs = UiHelper.sliceItems(params.values.size() - 1, 1, params.values);
                break;
            case 14: {
                GameScene scene7 = ScreenManager.findByType(70);
                if (scene7 != null) {
                    int int8 = params.getInt(1);
                    int int9;
                    if (params.getInt(2) == SessionState.activePlayer.getActorId())
                        int9 = 70017;
                    else
                        int9 = 70016;
                    short short10 = params.getShort(3);
                    ItemGrid grid11 = (ItemGrid) scene7.getEntity(int9);
                    int int12 = grid11.getColumns();
                    for (int int13 = grid11.getRowCount() - 1; int13 >= 0; int13--) {
                        ItemSlot slot14 = (ItemSlot) grid11.getCell(int13 * int12);
                        // Grid 70016 compares downAction numerically, while the other grid
                        // compares the tooltip with the decimal text of the same short. Both loops
                        // stop at the first match scanning from the last row.
                        if (slot14 != null && slot14.upAction == int8 && (int9 == 70016 ? slot14.downAction == short10 : slot14.tooltip.equals(Integer.toString(short10)))) {
                            // Removing the only remaining row uses consumeStat(-1) instead of 0.
                            if (grid11.getRowCount() == 1)
                                scene7.consumeStat(-1);
                            else
                                scene7.consumeStat(0);
                            break;
                        }
                    }

                }
                break;
            }
            case 12:
            case 28: {
                GameScene scene7 = ScreenManager.findByType(72);
                if (scene7 != null)
                    updateGroupEntries(scene7, 72008, params);
                GameScene scene8 = ScreenManager.findByType(70);
                if (scene8 != null)
                    updateGroupEntries(scene8, 70016, params);
                break;
            }
        }
    }

    private static void handleTextCommand(ParamList params) {
        byte byte7 = params.getByte(0);
        if (byte7 == 1) {
            String string8 = params.getString(1);
            ((StringValue) SessionState.activePlayer.entries.elementAt(20)).setValue(string8);
        } else if (byte7 == 3) {
            String string8 = params.getString(1);
            // Entry 38 is replaced with a new object, while entries 20, 42 and 27 are mutated in
            // place.
            SessionState.activePlayer.entries.setElementAt(new StringValue(string8), 38);
        } else if (byte7 == 28) {
            String string8 = params.getString(1);
            ((StringValue) SessionState.activePlayer.entries.elementAt(42)).setValue(string8);
        } else if (byte7 == 27) {
            int int8 = params.getInt(1);
            Creature actor9 = SessionState.findCreature(int8);
            if (actor9 == null) {
                // Creatures carried by units are searched last, from the end of the list. The
                // first carrier found wins.
                for (int int10 = SessionState.buildings.size() - 1; int10 >= 0; int10--) {
                    Unit unit11 = (Unit) SessionState.buildings.elementAt(int10);
                    if (unit11.getCarried() != null && unit11.getCarried().getActorId() == int8) {
                        actor9 = unit11.getCarried();
                        break;
                    }
                }
            }
            if (actor9 != null) {
                actor9.entries.setElementAt(params.values.elementAt(2), 3);
                actor9.labelText = "";
            }
        } else if (byte7 == 30) {
            ScreenManager.openDialog("", params.getString(1), 592, 3000L);
        } else if (byte7 == 31) {
            Unit unit12 = SessionState.findUnit(params.getInt(1));
            if (unit12 != null)
                ((StringValue) unit12.entries.elementAt(27)).setValue(params.getString(2));
        }
    }

    private static void removeTrackedSlot(ParamList params) {
        int int6 = 0;
        switch (params.getShort(0)) {
            case 4:
                int int7 = params.getInt(1);
                for (int6 = 0; int6 < SessionState.queuedItems.size(); int6++) {
                    Item[] item8 = (Item[]) SessionState.queuedItems.elementAt(int6);
                    // Matches the key built as element1*1000 + element2, so 12 and 345 match
                    // 12345. Only the first match is removed.
                    if (item8[1].getValue() * 1000 + item8[2].getValue() == int7) {
                        SessionState.queuedItems.removeElementAt(int6);
                        break;
                    }
                }
                break;
        }
    }

    private static void handleDataSync(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getShort(0)) {
            default:
                break;
            case 0:
                SessionState.readList(true, params, SessionState.queuedItems);
                break;
            case 14:
                // The idle list is cleared before reading, while sub-commands 16 and 50 get fresh
                // vectors. Sub-command 0 appends to the queue.
                SessionState.idleList.removeAllElements();
                SessionState.readList(false, params, SessionState.idleList);
                break;
            case 16:
                GameHud.queuedDialogs = new Vector();
                SessionState.readList(false, params, GameHud.queuedDialogs);
                break;
            case 38:
                if (SessionState.currentList != null)
                    SessionState.queuedItems.removeElement(SessionState.currentList);
                SessionState.currentList = SessionState.readList(true, params, SessionState.queuedItems);
                break;
            case 50:
                GameHud.queuedEffects = new Vector();
                SessionState.readList(false, params, GameHud.queuedEffects);
                break;
            case 59:
                int int7 = 0;
                // Cursor walk: int7 ends at 1 and int8 at 2. The target id is at index 1, the
                // change count is at index 2, and (byte field index, int value) pairs start at
                // index 3. For example, [x, id, 2, 4, 100, 6, 200] sets item[4] to 100 and item[6]
                // to 200.
                int int8 = 1 + ++int7;
                int int9 = params.getInt(int7);
                // Scans from the end and updates only the last queued entry whose element 1 equals
                // the id. If nothing matches, the packet has no effect.
                for (int int10 = SessionState.queuedItems.size() - 1; int10 >= 0; int10--) {
                    Item[] item11 = (Item[]) SessionState.queuedItems.elementAt(int10);
                    if (int9 == item11[1].getValue()) {
                        int int12 = int8 + 1;
                        int int13 = params.getByte(int8);
                        int int14 = 0;
                        for (; int14 < int13; int14++) {
                            int int15 = int12 + 1;
                            int int16 = params.getByte(int12);
                            item11[int16].setValue(params.getInt(int15));
                            int12 = int15 + 1;
                        }
                        break;
                    }
                }
                break;
            case 73:
                GameScene scene7 = ScreenManager.findByType(36);
                int int10 = params.getInt(1);
                if (scene7 != null && ((ListBox) scene7.getEntity(36002)).getGroup() == 0) {
                    if (int10 == 0) {
                        eventActions.openSlotPanel(scene7, 10, null, SessionState.listA);
                    } else {
                        eventActions.openSlotPanel(scene7, 11, null, SessionState.listB);
                    }
                }
                break;
            case 75:
                SessionState.readIntoVector(params, SessionState.listC, 7, 2, false);
                break;
            case 76:
                SessionState.readIntoVector(params, SessionState.listD, 7, 2, false);
                break;
            case 77:
                SessionState.readIntoVector(params, SessionState.listA, 5, 2, false);
                break;
            case 78:
                SessionState.readIntoVector(params, SessionState.listB, 5, 2, false);
                break;
            case 79:
                GameScene scene8 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listA, 5, 1, true);
                // The list is always updated, but the grid is refilled only when the open scene
                // shows the matching tab group.
                if (scene8 != null && ((ListBox) scene8.getEntity(36002)).getGroup() == 1) {
                    ActionHandler.fillItemGrid(scene8, 36007, SessionState.listA);
                }
                break;
            case 80:
                GameScene scene9 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listB, 5, 1, true);
                if (scene9 != null && ((ListBox) scene9.getEntity(36002)).getGroup() == 2) {
                    ActionHandler.fillItemGrid(scene9, 36007, SessionState.listB);
                }
                break;
            case 81:
                GameScene scene10 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listC, 7, 1, true);
                if (scene10 != null && ((ListBox) scene10.getEntity(36002)).getGroup() == 0) {
                    ActionHandler.fillItemGrid(scene10, 36012, SessionState.listC);
                }
                break;
            case 82:
                GameScene scene11 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listD, 7, 1, true);
                if (scene11 != null && ((ListBox) scene11.getEntity(36002)).getGroup() == 0) {
                    ActionHandler.fillItemGrid(scene11, 36014, SessionState.listD);
                }
                break;
            case 84:
                if (params.getInt(1) != 0)
                    SessionState.applyList(params.getInt(1), SessionState.listA);
                break;
            case 85:
                if (params.getInt(1) != 0)
                    SessionState.applyList(params.getInt(1), SessionState.listB);
                break;
        }
    }

    private static void handleNodeUpdate(ParamList params) {
        short short6 = params.getShort(0);
        switch (short6) {
            case 16:
            case 31:
                GameScene scene7 = ScreenManager.findByType(41);
                if (scene7 != null && ((ListBox) scene7.getEntity(41011)).getGroup() == 0) {
                    ItemGrid grid8 = (ItemGrid) scene7.getEntity(41017);
                    if (grid8.hasSelection()) {
                        if (short6 == 31) {
                            // The stats null check guards getStat. The -1 variant is used only
                            // when fewer than 2 rows remain and stat 1002 is positive.
                            if (grid8.getRowCount() < 2 && scene7.stats != null && scene7.getStat(1002).getValue() > 0)
                                scene7.consumeStat(-1);
                            else
                                scene7.consumeStat(0);
                        } else {
                            int int9 = params.getInt(1);
                            int int10 = grid8.getColumns();
                            for (int int11 = grid8.getRowCount() - 1; int11 >= 0; int11--) {
                                Widget entry12 = grid8.getCell(int11 * int10);
                                // The name is set on the fourth column (offset 3) of the first
                                // matching row from the bottom.
                                if (entry12 != null && entry12.upAction == int9) {
                                    ((ItemSlot) grid8.getCell(int11 * int10 + 3)).setName(GameStrings.menuTexts[110]);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 29:
                SessionState.applyTile(params.getInt(1), 1600069, 0);
                break;
            // The product is cast to short, so results above 32767 wrap. 3 and 7 give 30007, but 4
            // and 0 give 40000, which becomes -25536.
            case 33:
                AutoWalker.pathId = (short) (((Item) params.values.elementAt(1)).getValue() * 10000
                        + ((Item) params.values.elementAt(2)).getValue());
                break;
            case 34:
                // int9 packs a group and an index as group*1000+index. For 12345 with a duration
                // over 1, timeline key 1600012, entry 345 gets duration short8*1000 ms. With a
                // duration of 1 or less, applyTile receives 120000 and 345 instead.
                int int7 = params.getInt(1);
                short short8 = params.getShort(3);
                int int9 = params.getInt(2);
                if (short8 > 1) {
                    Unit unit10 = SessionState.findUnit(int7);
                    if (unit10 != null)
                        unit10.timeline.get(int9 / 1000 + 1600000, int9 % 1000).duration = short8 * 1000;
                } else
                    SessionState.applyTile(int7, int9 / 1000 * 10000, int9 % 1000);
                break;
        }
    }

    private static void sendRequest(ParamList params) {
        // Only the low 32 bits of the clock are used, XORed with the id at param 0. The receiver
        // sees the id, this mixed value and param 6, in that order.
        int int6 = (int) System.currentTimeMillis() ^ params.getInt(0);
        PacketWriter writer7 = new PacketWriter();
        writer7.writeCommand(1012);
        writer7.writeInt(params.getInt(0));
        writer7.writeInt(int6);
        writer7.writeInt(params.getInt(6));
        connection.sendToSecondary(writer7.build());
    }

    private static void handleNetStatus(ParamList params) {
        switch (params.getShort(0)) {
            case 4:
                dataStore.timerPrefix = params.getString(1);
                break;
            case 5:
                dataStore.selectedIndex = params.getByte(1);
                dataStore.timerSeconds = params.getInt(2);
                // The countdown base is taken at receive time, so elapsed time counts from when
                // the packet arrived.
                GameHud.timerBase = System.currentTimeMillis();
                dataStore.updateTimerText(dataStore.timerSeconds);
                break;
            case 6:
                dataStore.resetState();
                break;
        }
    }

    private static void handleCloseWindow(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getShort(0)) {
            // Case 2 falls through, so closing type 104 is always followed by closing entry
            // 105006.
            case 2:
                if (ScreenManager.findByType(104) != null)
                    ScreenManager.closeType(104);
                // falls through
            case 3:
                GameScene.closeEntry(105, 105006);
                break;
        }
    }

    private static void handleInitData(ParamList params) {
        switch (params.getByte(0)) {
            default:
                break;
            case 2:
                GameView.setBusy(false, false);
                // The move list is replaced rather than appended to, so an empty packet leaves the
                // player with no moves.
                SessionState.activePlayer.moveList = new Vector(5);
                byte byte7 = params.getByte(1);
                for (int int6 = 0; int6 < byte7; int6++) {
                    // Each move is 4 values starting at index 2. With 3 moves they occupy indices
                    // 2..13, and the sequence is always taken from the very last value.
                    Item[] item8 = UiHelper.sliceItemsFrom(4, int6 * 4 + 2, params);
                    SessionState.activePlayer.moveList.addElement(item8);
                }
                SessionState.activePlayer.sequence = ((Item) params.values.elementAt(params.values.size() - 1)).getValue();
                ScreenManager.clearTransient();
                SessionState.activePlayer.updateSlots();
                break;
        }
    }

    private static void handleProgressUpdate(ParamList params) {
        GameView.setBusy(false, false);
        GameScene scene7 = ScreenManager.findByType(73);
        // Every sub-command is ignored while scene 73 is not open.
        if (scene7 != null)
            switch (params.getShort(0)) {
                default:
                    break;
                case 1:
                    GameScene.closeEntry(73, 73014);
                    break;
                case 3:
                    int int8 = params.getInt(1);
                    ItemGrid grid9 = (ItemGrid) scene7.getEntity(73024);
                    int int10 = grid9.getColumns();
                    for (int int11 = grid9.getRowCount() - 1; int11 >= 0; int11--) {
                        ItemSlot slot12 = (ItemSlot) grid9.getCell(int11 * int10);
                        if (slot12 != null && slot12.upAction == int8) {
                            ((StringValue) scene7.getAttachment(1)).setValue(ItemGrid.trimRows(scene7, 73024, int11 * int10, scene7.getAttachment(1).toString()));
                            break;
                        }
                    }
                    break;
            }
    }

    private static Vector readEntries(Vector vector, ParamList params) {
        int int7 = 0;
        // The count is read from index 1 and records of 4 values start at index 2. With a null
        // vector a new one is returned; otherwise records are appended to the caller's vector.
        byte byte8 = params.getByte(++int7);
        Object object9;
        if (vector == null)
            object9 = new Vector();
        else
            object9 = vector;
        for (int int10 = 0; int10 < byte8; int10++)
            ((Vector) object9).addElement(UiHelper.sliceItemsFrom(4, int10 * 4 + 2, params));
        return (Vector) object9;
    }

    public static void sendCommand(byte byte6, int int7, int int8, short short9) {
        PacketWriter writer10 = new PacketWriter();
        writer10.writeCommand(1033);
        writer10.writeByte(byte6);
        writer10.writeInt(int7);
        writer10.writeFlag(0);
        writer10.writeInt(0);
        writer10.writeByte(1);
        writer10.writeInt(int8);
        // The short is widened and sent as a full int, so the peer reads 4 bytes for this field.
        writer10.writeInt(short9);
        writer10.writeString("");
        connection.sendToSecondary(writer10.build());
    }

    public static void sendTextMessage(int int6, String string7, String string8, String string9) {
        PacketWriter writer10 = new PacketWriter();
        writer10.writeCommand(1004);
        writer10.writeByte(int6);
        writer10.writeString(string7);
        // string9 is written before string8, so the wire order of the last two texts is the
        // reverse of the parameter order. Callers must pass them in parameter order.
        writer10.writeString(string9);
        writer10.writeString(string8);
        connection.sendToSecondary(writer10.build());
    }

    public static void sendSelection(int int6, short short7, short short8) {
        PacketWriter writer10 = new PacketWriter();
        writer10.writeCommand(2031);
        writer10.writeInt(int6);
        writer10.writeInt(0);
        writer10.writeByte(short7);
        writer10.writeByte(short8);
        writer10.writeByte(0);
        writer10.writeByte(0);
        connection.sendToSecondary(writer10.build());
    }

    private static void createWindow(String string, String string7, int int8, int int9) {
        String[] string10 = UiHelper.splitString(string, "_@");
        // A title containing "_@" is split. The first part becomes the dialog title, and the full
        // array is kept in attachment 7.
        GameScene scene11 = ScreenManager.showDialog(string10 != null && string10.length > 1 ? string10[0] : string, "", 127, 127, false, null, null);
        if (scene11 != null) {
            // Text 1005 is hidden when the text is empty or int9 is zero, even if text was given.
            if (string7.equals("") || int9 == 0)
                scene11.hideEntity(1005);
            else
                scene11.setText(1005, string7);
            scene11.setText(1004, GameStrings.menuTexts[30]);
            scene11.showEntityById(1002);
            scene11.focusEntity(1001);
            ((ItemSlot) scene11.getEntity(1002)).count = 6;
            // Stored as int8*10, so 5 becomes 50. Attachment 4 holds the open time used with it.
            scene11.getAttachment(3).setValue(int8 * 10);
            scene11.setAttachment(4, new LongValue(System.currentTimeMillis()));
            if (string10.length > 1)
                scene11.setAttachment(7, string10);
            SessionState.activePlayer.setState(5, 1);
            ScreenManager.reorderTop();
        }
    }

    private static void updateGroupEntries(GameScene scene, int id, ParamList params) {
        ItemGrid grid = (ItemGrid) scene.getEntity(id);
        int cols = grid.getColumns();
        int slotGroup = params.getInt(1);
        short slotId = params.getShort(2);

        for (int i = grid.getRowCount() - 1; i >= 0; i--) {
            Widget slot = grid.getCell(i * cols);
            if (slot == null) continue;
            if (slot.upAction != slotGroup) continue;
            // Only grid 70016 also requires the slot's downAction to match param 2. Other grids
            // match on upAction alone.
            if (id == 70016 && slot.downAction != slotId) continue;

            if (params.getShort(0) == 28) {
                String xpText = params.getString(4);
                int colorCode = params.getByte(3);
                // Text goes in the last column of the matched row. For example, row 2 of a
                // 4-column grid uses cell 11. The byte at param 3 indexes colorPalette directly.
                grid.addText(xpText, GameStrings.colorPalette[colorCode], i * cols + cols - 1);
            } else if (grid.getRowCount() == 1) {
                scene.consumeStat(-1);
            } else {
                scene.consumeStat(0);
            }
            break;
        }
    }

    private static void dispatchWidgetEvent(GameScene scene, Widget widget) {
        // The scene type is the id divided by 1000, matching widget ids of the form type*1000+n.
        // For example, 67020 belongs to type 67.
        switch (scene.sceneId / 1000) {
            case 1: {
                scene.focusEntity(1001);
                if (widget.itemId == 1008) {
                    ItemGrid.updateScroll((ItemGrid) widget, false);
                }
                return;
            }
            case 5: {
                if (widget.itemId == 5005) {
                    scene.layoutFrom(5003);
                }
                return;
            }
            case 7: {
                Dialogs.refreshDialog(scene, false);
                return;
            }
            case 16:
            case 36: {
                return;
            }
            case 39: {
                if (widget.itemId == 39007) {
                    ItemSlot slot = (ItemSlot) widget;
                    slot.setModel(Unit.newGauge(Integer.parseInt(slot.tooltip)));
                }
                break;
            }
            case 43: {
                bundleCache.handleSlotEvent(scene);
                break;
            }
            case 44: {
                if (widget.itemId == 44003) {
                    ListBox tabList = (ListBox) scene.getEntity(44001);
                    if (tabList.getText().equals(GameStrings.menuTexts[10])) {
                        ((ItemGrid) widget).setStyle(8192, true);
                        ItemGrid.updateScroll((ItemGrid) widget, false);
                        eventActions.refreshPanel(scene);
                    }
                }
                break;
            }
            case 52: {
                if (widget.itemId == 52003) {
                    int[] states = (int[]) scene.getAttached(0);
                    ListBox tabList = (ListBox) scene.getEntity(52005);
                    // Exactly four tabs are mirrored. A slot whose upAction is not -1 counts as
                    // filled and gets state 1 and icon 70018.
                    for (int i = 0; i < 4; i++) {
                        Widget slot = GameScene.findEntity(scene, 52003, i);
                        if (slot != null && slot.upAction != -1) {
                            tabList.setIcon(new Sprite(70018), i);
                            states[i] = 1;
                        } else {
                            tabList.setIcon(new Sprite(70017), i);
                            states[i] = 0;
                        }
                    }
                }
                break;
            }
            case 66: {
                switch (scene.getAttachment(0).getValue()) {
                    case 10: {
                        scene.title = "";
                        scene.focusEntity(66003);
                        return;
                    }
                    case 21:
                    case 22: {
                        if (widget.itemId == 66004) {
                            int row = ((SortedItemGrid) widget).findFirstWide();
                            // -1 from findFirstWide means no row qualifies, and the grid is left
                            // unchanged.
                            if (row != -1) {
                                if (scene.getAttachment(1).getValue() == 1) {
                                    ((ItemGrid) widget).onResize(row - ((ItemGrid) widget).getColumns());
                                    ((SortedItemGrid) widget).toggleGroup(true);
                                } else {
                                    ((ItemGrid) widget).onResize(row);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 67: {
                scene.layoutFrom(widget.itemId);
                scene.contentHeight += 6;
                // The 6 extra pixels are added before the fit check. If the content fits above the
                // bottom icon and margin, 67020 is stretched to that line; otherwise it ends with
                // the content.
                if (scene.contentHeight <= GameView.screenHeight -
                        UiHelper.iconSprites[2].getHeight() - UiHelper.layoutBounds[4]) {
                    scene.getEntity(67020).height = GameView.screenHeight -
                            UiHelper.iconSprites[2].getHeight() -
                            scene.getEntity(67020).y - UiHelper.layoutBounds[4];
                } else {
                    scene.getEntity(67020).height = scene.contentHeight -
                            scene.getEntity(67020).y;
                }
                return;
            }
            case 70: {
                GameHud.showSelectPage(scene, false);
                return;
            }
            case 72: {
                scene.contentHeight = scene.getEntity(72024).y +
                        scene.getEntity(72024).height - 10;
                return;
            }
            case 73: {
                // Only widget 73014 reaches the generic layout tail; every other widget of this
                // scene returns after the page setup.
                if (widget.itemId != 73014) {
                    GameHud.setupPaymentPage(scene, false);
                    return;
                }
                break;
            }
            case 88: {
                if (widget.itemId == 88013) {
                    scene.layoutFrom(widget.itemId);
                    scene.contentHeight = scene.getEntity(88014).y +
                            scene.getEntity(88014).height;
                    return;
                }
                break;
            }
            case 93: {
                if (widget.itemId == 93005) {
                    ItemGrid.updateScroll((ItemGrid) widget, false);
                    eventActions.refreshPanel(scene);
                }
                return;
            }
            case 96: {
                // Style 256 is set once the menu's total height reaches the widget height plus 6
                // pixels.
                if (widget.itemId == 96002) {
                    scene.hideEntity(96003);
                    widget.setStyle(256,
                            ((ScrollMenu) widget).getTotalHeight() >= widget.height + 6);
                }
                return;
            }
            case 103: {
                GameHud.showTextPanel((String) null, scene);
                return;
            }
            case 105: {
                if (widget.itemId == 105006) {
                    switch (scene.getAttachment(0).getValue()) {
                        case 0: {
                            GameHud.updateGuildStatus(scene);
                            break;
                        }
                        case 4: {
                            Dialogs.handleGridPress((ItemGrid) widget);
                            break;
                        }
                    }
                }
                break;
            }
            case 118: {
                if (((ScrollMenu) scene.getEntity(118001)).isShown()) {
                    ((ItemGrid) scene.getEntity(118002)).setOffset(0,
                            ((ScrollMenu) scene.getEntity(118001)).height +
                                    ((ScrollMenu) scene.getEntity(118001)).y);
                }
                return;
            }
        }
        // This tail runs only for scene types whose case breaks; cases that return skip it. The
        // second assignment differs from the first only if layoutFrom changed the widget's y or
        // height.
        scene.contentHeight = widget.height + widget.y;
        scene.layoutFrom(widget.itemId);
        if ((widget.styleFlags & 128) != 0) {
            scene.contentHeight = widget.height + widget.y;
        }
    }

}
