package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LoginState;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.PacketWriter;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Companion;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.SessionState;
import work.actor.Unit;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.tables.TextFlow;

/**
 * Processes incoming server packets and dispatches them to the
 * appropriate game subsystems.
 */
public final class PacketDispatcher {

    // -----------------------------------------------------------------------
    // Shared references (initialized at class load time)
    // -----------------------------------------------------------------------
    /** Modal dialog/popup system. */
    private static Dialogs bundleCache = Dialogs.getInstance();

    /** Game logic action handler. */
    private static ActionHandler actions = ActionHandler.getInstance();

    /** Main game HUD panel manager. */
    private static GameHud dataStore = GameHud.getInstance();

    /** Main scene. */
    private static MainScene config = MainScene.getInstance();

    /** Primary TCP connection manager. */
    public static ServerConnection connection;

    /** Current connection mode index. */
    public static byte mode = 0;

    /**
     * Opens a dialog panel described by the packet, or answers it
     * automatically when the player's settings call for it.
     *
     * @param packet Packet arguments containing dialog metadata
     */
    private static void displayDialog(ParamList packet) {
        GameView.setWaiting(false, false);
        // Parse dialog parameters
        byte panelMode = packet.byteVal(3);
        byte choiceCount = packet.byteVal(4);
        if (choiceCount < 0) {
            return;
        }
        boolean hasInput = false;
        // Build the items array: [title, type, defaultChoice, choices...]
        int headerIndex;
        int choiceIndex;
        if (packet.values.size() > choiceCount + 5 &&
                packet.byteVal(choiceCount + 5) == 1) {
            hasInput = true;
        }
        Item[] items = new Item[choiceCount + 3 + (hasInput? 1 : 0)];
        if (hasInput) {
            items[items.length-1] = new StringValue("");
        }
        for (headerIndex = 0; headerIndex < 3; headerIndex++) {
            items[headerIndex] = (Item)packet.values.elementAt(headerIndex + 1);
        }
        items[2].setValue(1);

        // Copy choice items
        for (choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
            items[choiceIndex + 3] = (Item)packet.values.elementAt(choiceIndex + 4 + 1);
        }

        // Answer this dialog directly while no dialog is busy
        int dialogId = items[0].getValue();
        if (dialogId == 1157&&
            items[1].getValue() == 6&&
            !Dialogs.isBusy) {
            items[1].setValue(11);
            items[2].setValue(0);
            ParamList.getInstance();
            ParamList.sendFrom(items,0);
            return;
        }

        // Auto-answer requests depending on the player's settings
        if (dialogId == 1023) {
            if (items[1].getValue() == 55) {
                if (AutoWalker.blockedDuel) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short)5), items[3]);
                    return;
                }
                // Refuse a requester that asked within the last minute
                Integer requester = new Integer(items[3].getValue());
                if (SessionState.lastRequestTimes.containsKey(requester)) {
                    long now = System.currentTimeMillis();
                    long lastTime = ((Long)SessionState.lastRequestTimes.get(requester)).longValue();
                    if (now - lastTime <= 60000) {
                        ParamList.getInstance();
                        ParamList.send(1023, new NumberValue((short)38), items[3]);
                        return;
                    }
                }
            } else if (items[1].getValue() == 56) {
                if (!AutoWalker.blockedTrade) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short)57), items[3]);
                    return;
                }
            }
        }

        String dialogTitle = packet.str(0);
        GameScene dialog;

        // Create appropriate dialog based on type
        if (dialogTitle.equals("")) {
            if (dialogId == 1019&&
                    items[1].getValue() == 35 &&
                    !AutoWalker.blockedRecruit) {
                // Accept automatically
                items[2].setValue(9);
                ParamList.getInstance();
                ParamList.sendFrom(items,0);
                dialog = null;
            } else {
                dialog = ScreenManager.createTextPanel(dialogTitle, "",
            			3005, 3006, hasInput,
            			config, null);
            }
            if (dialog == null) {
                return;
            }
            dialog.setEntityEnabled(1007, false);
            dialog.setEntityEnabled(1008, false);
        } else {
            if (panelMode == 2) {
                dialog = ScreenManager.createTextPanel(dialogTitle, "",
            			3005, 3006, hasInput,
            			config, null);
            } else {
                dialog = ScreenManager.createTextPanel(dialogTitle, "",
            			0, 0, hasInput,
            			null, null);
            }
            if (dialog == null) {
                return;
            }
        }

        // Store reference to the dialog items
        dialog.setAttachment(2, items);
        if (hasInput) {
            ((TextField)dialog.getEntity(1003)).setMode(packet.byteVal(choiceCount + 1 + 5));
            ((TextField)dialog.getEntity(1003)).setMaxLength(packet.byteVal(choiceCount + 2 + 5));
        }
    }

    public static void sendBattleAction(short action, int targetA, int targetB, byte flag) {
        PacketWriter pw = new PacketWriter();
        pw.start(1009);
        pw.writeShort(action);

        if (action == 85 || action == 92) {
            pw.writeInt(targetA);
        } else if (action == 29 || action == 30 || action == 38) {
            pw.writeInt(targetA);
            pw.writeInt(targetB);
            boolean critActive = MainScene.selectedSlot != -1;
            pw.writeByte(critActive ? 1 : 0);
            if (action == 38) {
                pw.writeByte(flag);
            }
        } else if (action == 10 || action == 11 || action == 40
                || action == 9 || action == 93
                || action == 29 || action == 30) {
            pw.writeInt(targetA);
            pw.writeInt(targetB);
        } else if (action == 5 || action == 6) {
            pw.writeInt(targetA);
            pw.writeByte(flag);
            pw.writeShort(0);
        } else if (action == 3) {
            pw.writeInt(targetA);
        } else if (action == 28) {
            pw.writeInt(targetA);
            pw.writeInt(targetB);
            pw.writeByte(flag);
            pw.writeShort(0);
            pw.writeShort(0);
        } else if (action != 56) {
            pw.writeInt(targetA);
            pw.writeInt(targetB);
            pw.writeByte(flag);
            pw.writeShort(0);
            pw.writeShort(0);
            pw.writeInt(0);
        }
        byte[] result = pw.build();
        connection.sendToSecondary(result);
    }

    // ========================================================================
    // Item usage / item transfer action (1010) transmission
    // ========================================================================
    public static void sendItemAction(short action, int itemId, short param1, short param2, int param3) {
        PacketWriter pw = new PacketWriter();
        pw.start(1010);
        pw.writeInt(0);
        pw.writeInt(itemId);
        pw.writeShort(param1);
        pw.writeShort(param2);
        pw.writeShort(0);
        pw.writeInt(param3);
        pw.writeShort(action);
        byte[] result = pw.build();
        connection.sendToSecondary(result);
    }

    // connectServer - Closes the links; unless the port is 0, reopens the
    // secondary link to the given server and sends the server switch packet (1052).
    private static boolean connectServer(int serverIdx, int serverType, int region,
            String serverAddr, byte hi, byte type, byte port, int secPort, String host, int thirdPort,
            byte flags, boolean useSecond) {
        PacketWriter pw = new PacketWriter();

        if (region == 0) {
            if (serverIdx == 1 && serverAddr.compareTo("IDOK") != 0) {
                serverAddr.compareTo("IDFAIL");
            }
            connection.primaryLink.close();
            connection.primaryLink.reset();
            connection.secondaryLink.close();
            connection.secondaryLink.reset();
            return false;
        }

        connection.primaryLink.close();
        connection.primaryLink.reset();
        ServerConnection.useFlatStream = false;
        LoginState.serverIndex = serverIdx;
        LoginState.serverType = serverType;
        connection.secondaryLink.reset();
        connection.secondaryLink.clearEntries();
        connection.switchLink();

        if (ServerConnection.connectionType == 0) {
            connection.secondaryLink.address = GameStrings.notices[5];
            connection.secondaryLink.label = serverAddr + ":" + region;
        } else if (useSecond) {
            connection.secondaryLink.address = "socket://" + serverAddr + ":" + region;
        } else if (ServerConnection.connectionType == 2) {
            connection.secondaryLink.address = "socket://" + host + ":" + secPort;
        } else if (thirdPort == 0) {
            connection.secondaryLink.address = "socket://" + serverAddr + ":" + secPort;
        } else {
            connection.secondaryLink.address = "socket://" + serverAddr + ":" + thirdPort;
        }

        connection.secondaryLink.keys[0] = hi;
        connection.secondaryLink.keys[1] = type;
        connection.secondaryLink.keyType = port;

        pw.start(1052);
        pw.writeInt(LoginState.serverIndex);
        pw.writeInt(serverType);
        pw.writeByte(Dialogs.loginType);
        pw.writeByte(MainScene.mapZoom);
        pw.writeByte(flags);
        pw.writeBytes(bundleCache.loginKey);
        pw.writeBytes(bundleCache.loginToken);
        pw.writeInt(MyMidlet.state);
        connection.sendToSecondary(pw.build());

        connection.secondaryLink.flags |= 1;
        connection.secondaryLink.open();
        return true;
    }

    // createDataArray - Slice 8 items and append them to the pending lists
    private static Item[] createDataArray(int start, ParamList param) {
        Item[] dataArray = UiHelper.sliceItemsFrom(8, start, param);
        SessionState.pendingLists.addElement(dataArray);
        return dataArray;
    }

    // handleSessionInfo - Handle session info: type 4 shows a message
    private static void handleSessionInfo(ParamList args) {
        switch (args.byteVal(0)) {
            case 4:
                SessionState.targetItem = (Item) args.values.elementAt(1);
                config.showMessage("",
                        args.str(2), (byte) 55, (byte) 56);
                break;
        }
    }

    // handleRequestRefresh - Handle refresh request: type 3 = resend
    private static void handleRequestRefresh(ParamList args) {
        switch (args.byteVal(0)) {
            case 3:
                ParamList.getInstance();
                ParamList.send(1311, new ByteMessage((byte) 3));
                break;
        }
    }

    // storeByteData - Store byte array from packet args
    private static void storeByteData(ParamList params) {
        Unit.buffer = new byte[params.values.size() - 1];
        for (int i = Unit.buffer.length; i > 0; i--) {
            Unit.buffer[i - 1] = params.byteVal(i);
        }
    }

    // -----------------------------------------------------------------------
    // Finish or cancel the current order of a map actor
    // -----------------------------------------------------------------------
    private static void handleItemUpdate2(ParamList packet) {

        switch (packet.shortVal(0)) {
        case 1:
        case 2: {
            byte groupType = packet.byteVal(2);
            MapActor unit = SessionState.findActor(packet.intVal(1), UiHelper
                            .powerOfTwo(groupType));
            if (unit == null)
                return;
            int orderIdx = packet.intVal(3);
            short targetId = packet.shortVal(4);
            if (unit.kind == 1) {
                Item[] actionArgs = unit.getActionArgsIf(5);
                if (actionArgs != null && orderIdx == actionArgs[1].getValue()
                        && (targetId == 0 || targetId == actionArgs[2].getValue())) {
                    BattleController.finishUnitAction(unit);
                    break;
                }
            }
            if (orderIdx == unit.getOrderId()) {
                if (unit.kind == 1) {
                    BattleController.finishUnitAction(unit);
                    break;
                }
                unit.cancelOrder();
            }
            break;
        }
        }
    }

    // updateStat - Update character stat values or stat modifiers
    private static void handleStatUpdate(ParamList args) {
        if (args.intVal(1) != SessionState.activePlayer.getActorId()) {
            return;
        }
        switch (args.byteVal(0)) {
            case 1: {
                Item[] statSet = SessionState.findItemSet(
                        args.intVal(2),
                        SessionState.itemTable);
                if (statSet != null) {
                    int entryCount = args.byteVal(3) - 1;
                    for (int i = entryCount; i >= 0; i--) {
                        byte idx = args.byteVal(i * 2 + 4);
                        int val = args.intVal(i * 2 + 5);
                        if (idx >= 0 && idx < statSet.length - 1) {
                            statSet[idx].setValue(val);
                        }
                    }
                }
                break;
            }
            case 2: {
                int entryCount = args.byteVal(2) - 1;
                for (int i = entryCount; i >= 0; i--) {
                    Item[] statSet = SessionState
                            .findItemSet(
                                    args.intVal(i * 3 + 3),
                                    SessionState.itemTable);
                    if (statSet != null) {
                        byte idx = args.byteVal(i * 3 + 4);
                        int val = args.intVal(i * 3 + 5);
                        if (idx >= 0 && idx < statSet.length - 1) {
                            statSet[idx].setValue(val);
                        }
                    }
                }
                break;
            }
            case 3: {
                byte groupId = args.byteVal(2);
                if (groupId < 0 || groupId >= BattleController.statModifiers.length
                        || BattleController.statModifiers[groupId] == null) {
                    break;
                }
                short[] modifiers = BattleController.statModifiers[groupId];
                for (int i = 0; i < 4 && i < modifiers.length; i++) {
                    modifiers[i] = args.shortVal(i + 3);
                }
                break;
            }
        }
        MainScene.getInstance().refreshSlots();
    }

    // handleLoadingBar - Handle speech bubble / label change of a companion
    private static void handleLoadingBar(ParamList args) {
        Companion unit = SessionState.findCompanion(args
                .intVal(1));

        switch (args.byteVal(0)) {
            case 0:
                if (unit != null) {
                    String barText = args.str(4);
                    int textWidth = GameStrings.settings
                            .stringWidth(barText);
                    int halfWidth = GameView.screenWidth * 2 / 3;
                    unit.badge = new ScrollMenu(
                            halfWidth < textWidth ? halfWidth : textWidth,
                                    50, 0);
                    unit.badge.addLine("*" + 0
                            + barText);
                    unit.badge.setViewport(0, unit.badge.getContentHeight());
                    unit.badge.pauseTime = args.byteVal(3) * 1000;
                    unit.startTime = System.currentTimeMillis();
                    ActionHandler.getInstance()
                            .sendChatMessage(
                                    unit.getLabel(),
                                    barText, 2000,
                                    "");
                }
                break;
            case 1:
                GameView.setWaiting(false, false);
                if (unit != null) {
                    unit.setLabel(args.str(2));
                }
                GameHud.showTextPanel(
                        args.str(2), null);
                break;
        }
    }

    // handleAppendArray - Append item array to a companion's frames
    private static void handleAppendArray(ParamList args) {
        byte arrayType = args.byteVal(1);
        MapActor unit = SessionState.findActor(
                args.intVal(0),
                UiHelper.powerOfTwo(arrayType));
        Item[] newArray = UiHelper.sliceItemsFrom(
                args.values.size() - 3, 3, args);

        if (unit == null || unit.kind != 8) {
            BattleController.logActionDetails(newArray);
            return;
        }
        if (unit.isStunned(false)) {
            BattleController.logActionDetails(newArray);
            return;
        }

        Companion cj = (Companion) unit;
        if (cj.frames == null) {
            cj.frames = newArray;
        } else {
            Item[] merged = new Item[cj.frames.length
                    + newArray.length];
            System.arraycopy(cj.frames, 0, merged, 0,
                    cj.frames.length);
            System.arraycopy(newArray, 0, merged,
                    cj.frames.length,
                    newArray.length);
            cj.frames = merged;
        }
    }

    // handleMenuFlag - Handle menu flag: type 4 = refresh menu
    private static void handleMenuFlag(ParamList args) {
        short menuType = args.shortVal(0);
        switch (menuType) {
            case 4:
                GameScene menuGsk = ScreenManager
                        .findByType(88);
                if (menuGsk != null
                        && menuGsk.getItem(0).getValue() == 1) {
                    if (((ListBox) menuGsk
                            .getEntity(88011))
                            .getGroup() != 1) {
                        ((ListBox) menuGsk
                                .getEntity(88011))
                                .onResize(1);
                        Dialogs.refreshDialog(
                                menuGsk);
                    }
                }
                break;
        }
    }

    // handleListUpdate - Handle list update: type 3 = generic
    // items, type 4 = stored by key, type 6 = show list
    private static void handleListUpdate(ParamList packet) {
        int groupIndex = 0;
        byte listType = packet.byteVal(0);
        switch (listType) {
        case 3:
            int[] defaultValues = { 507, 275, 290, 95, 485,
                    115, 378, 173, 332, 226, 218,
                    253, 396, 307 };
            int itemCount = (packet.values.size() - 1) / 4;
            for (; groupIndex <= itemCount - 1
                    && groupIndex * 2 + 1 < defaultValues.length; groupIndex++) {
                ((Item) packet.values
                        .elementAt(groupIndex * 4 + 1))
                        .setValue(defaultValues[groupIndex * 2]);
                ((Item) packet.values
                        .elementAt(groupIndex * 4 + 2))
                        .setValue(defaultValues[groupIndex * 2 + 1]);
            }
            UiHelper.collectItems(itemCount, 4, 1,
                    packet.values,
                    SessionState.pendingItems);
            break;
        case 4:
            byte listKey = packet.byteVal(1);
            itemCount = (packet.values.size() - 2) / 3;
            Vector listGroup = (Vector) SessionState.vectorsByType
                    .get(listKey);
            if (listGroup == null) {
                listGroup = new Vector();
                SessionState.vectorsByType.put(listKey,
                        listGroup);
            }
            UiHelper.collectItems(itemCount, 3, 2,
                    packet.values, listGroup);
            break;
        case 6:
            GameView.setWaiting(false, false);
            if (SessionState.pendingItems.size() != 0) {
                bundleCache.showRequestAnswer(ScreenManager
                        .findByType(84));
            }
            break;
        }
    }

    // handleNotifyCommand - Handle notification command: type 1
    // = switch music, type 2 = sound effect
    private static void handleNotifyCommand(ParamList args) {
        switch (args.shortVal(0)) {
            case 1:
                SoundManager.switchMusic(args.intVal(1));
                break;
            case 2:
                SoundManager.playEffect(args.intVal(1));
                break;
        }
    }

    // handleShopMessage - Shop panel updates
    private static void handleShopMessage(ParamList packet) {
        GameScene iconGroup = ScreenManager
                .findByType(48);
        GameView.setWaiting(false, false);
        short shopAction = packet.shortVal(0);
        switch (shopAction) {
        case 1:
            Dialogs.openPanel(iconGroup, 2);
            break;
        case 2:
            ScreenManager.closeType(48);
            break;
        case 3:
            GameScene shopPanel = Dialogs
                    .openPanel(iconGroup, 2);
            shopPanel.setAttachment(8,
                    new StringValue(packet
                            .str(3)));
            ScrollMenu scroller = (ScrollMenu) shopPanel
                    .getEntity(48015);
            scroller.clear();
            scroller.addLine(packet.str(1));
            scroller.addLine(packet.str(2));
            if (scroller.getContentHeight() > scroller.maxHeight)
                scroller.setFlag(256, true);
            else
                scroller.setFlag(256, false);
            break;
        case 4:
            shopPanel = Dialogs.openPanel(iconGroup, 3);
            shopPanel.setAttachment(
                    5,
                    new int[] { packet.shortVal(1),
                            packet.shortVal(2),
                            packet.byteVal(3),
                            packet.shortVal(4) });
            break;
        case 6:
            byte batchCount = packet.byteVal(1);
            if (batchCount == 0) {
                ScreenManager.reset();
                break;
            }
            if (ScreenManager.pendingItems == null)
                ScreenManager.pendingItems = new Vector();
            else
                ScreenManager.pendingItems
                        .removeAllElements();
            ScreenManager.counter = 0;
            UiHelper.collectItems(batchCount, 2, 2,
                    packet.values,
                    ScreenManager.pendingItems);
            int batchParam = packet.intVal(2);
            if (batchParam / 1000 == 3
                    && ScreenManager.findByType(3) != null) {
                ScreenManager.clearTransient();
            }
            break;
        case 7:
            if (ScreenManager.pendingItems != null)
                ScreenManager.reset();
            break;
        }
    }

    // handleObjectUpdate - Handle object field updates by sub-type
    private static void handleObjectUpdate(ParamList args) {
        byte arrayIdx = args.byteVal(1);
        Vector objectArray = SessionState.findVector(arrayIdx);
        if (objectArray == null)
            return;
        int objId = args.intVal(0);
        ItemTags object = SessionState.findItemTags(objId, objectArray);
        if (object == null)
            return;
        int dataCount = args.byteVal(2) - 1;
        for (int i = dataCount; i >= 0; i--) {
            byte subType = args.byteVal(i * 2 + 3);
            switch (subType) {
            case 2:
                object.position = args.intVal(i * 2 + 4);
                break;
            case 3:
                object.hp = (short) args.intVal(i * 2 + 4);
                break;
            case 4:
                object.mp = (short) args.intVal(i * 2 + 4);
                break;
            case 5:
                // Move the object to the list of its new index
                SessionState.removeFromList(
                        object.id, objectArray);
                object.listIndex = (byte) args.intVal(i * 2 + 4);
                objectArray = SessionState
                        .findVector(object.listIndex);
                if (objectArray != null) {
                    objectArray.addElement(object);
                }
                break;
            case 6:
                object.size = (short) args.intVal(i * 2 + 4);
                break;
            case 15:
                object.name = args.str(i * 2 + 4);
                break;
            }
        }
        GameScene markerGroup = ActionHandler.findMarkerScene();
        if (markerGroup != null) {
            actions.dispatchByCategory(markerGroup);
        }
        if (object.type % 10 == 1) {
            MainScene.getInstance().updateItemState(object.itemId, false);
        }
    }

    private static void openWebPage(ParamList paramList) {
        String url = "http://"
                + paramList.str(0);
        connection.secondaryLink.reset();
        connection.secondaryLink.clearEntries();
        connection.secondaryLink.flags = 0;
        bundleCache.openPage(true, url);
    }

    // -----------------------------------------------------------------------
    // Load or update timestamped record vectors
    // Each record: 4 items from the packet plus the time of arrival
    // -----------------------------------------------------------------------
    private static void handleCountedRecords(ParamList packet) {
        short recordType = packet.shortVal(0);

        switch (recordType) {
        case 0:
        case 1: {
            // Get or create the record list
            GameScene monRecordGsk = ScreenManager
                    .findByType(90);
            Vector eventList;
            if (monRecordGsk == null) {
                eventList = new Vector();
            } else {
                eventList = (Vector) monRecordGsk
                        .getAttached(0);
            }

            // Parse incoming records: count, then N x 4 items each
            int recordCount = packet.intVal(1);
            for (int i = 0; i < recordCount; i++) {
                Item[] rawData = UiHelper
                        .sliceItems(4, i * 4 + 2,
                                packet.values);
                // Append timestamp to each record
                Item[] recordWithTs = new Item[5];
                System.arraycopy(rawData, 0, recordWithTs, 0, 4);
                recordWithTs[4] = new LongValue(
                        System.currentTimeMillis());
                eventList.addElement(recordWithTs);
            }

            // Notify the scene controller
            ActionHandler.showRecords(
                    monRecordGsk, eventList, recordType);
            break;
        }
        }
    }

    // handleSlotUpdate - Slot update: set texts and refresh the selected one
    private static void handleSlotUpdate(ParamList args) {
        GameView.setWaiting(false, false);
        byte slotCount = args.byteVal(0);
        GameScene slotGroup;

        if (ScreenManager.findByType(11) != null) {
            slotGroup = ScreenManager.create(10);
            int selectedSlot = Integer.parseInt((((ItemSlot) slotGroup
                    .getEntity(10005)).tooltip)) - 90000;
            for (int i = 0; i < slotCount; i++) {
                int slotIndex = ((Item) args
                        .values.elementAt(i * 3 + 1)).getValue() - 1;
                String text = ((Item) args.values
                        .elementAt(i * 3 + 2)).toString();
                if (slotIndex >= 0 && slotIndex < 12 && slotGroup != null) {
                    slotGroup.setAttachment(
                            slotIndex + 3,
                            new StringValue(text));
                    if (selectedSlot == slotIndex) {
                        Dialogs.setPanelText(slotGroup,
                                text);
                    }
                }
            }
        }
    }

    // handleDeleteResult - Delete character notification
    private static void handleDeleteResult(ParamList param) {
        int subVersion = param.byteVal(1);
        if (subVersion == 2) {
            ServerConnection.showError(GameStrings.notices[336] + "！", false);
        } else if (subVersion == 3) {
            ScreenManager.show(11, (byte) 2,
                    new GameScene());
            SessionState.setAutoRefresh(true);
        } else if (subVersion == 1) {
            int deleteId = param.intVal(0);
            for (int i = 0; i < actions.items.size(); i++) {
                Item[] cEntry = (Item[]) actions.items
                        .elementAt(i);
                if (deleteId == ((Item) cEntry[0])
                        .getValue()) {
                    Item[] empty = new Item[] {
                            new IntValue(0),
                            new IntValue(0),
                            new IntValue(0),
                            new ByteMessage((byte) 0),
                            new NumberValue((short) 0),
                            new StringValue(""),
                            new ByteMessage(
                                    (byte) ((Item) cEntry[6])
                                            .getValue()) };
                    actions.items.setElementAt(empty,
                            i);
                    GameScene routeMenu = ScreenManager
                            .findByType(11);
                    bundleCache.showScene(routeMenu);
                    ScreenManager.showMessage("删除成功");
                    break;
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Initializes 3 entries of 30 items, reads the entry count,
    // then loads each entry from 30-item chunks.
    // -----------------------------------------------------------------------
    private static void handleDialogPacket(ParamList packet) {
        GameView.setWaiting(false, false);
        ScreenManager.closeType(4);
        GameScene dialogScene = ScreenManager
                .findByType(11);
        if (dialogScene == null) {
            dialogScene = ScreenManager.create(11);
            if (ScreenManager.findByType(10) != null) {
                ScreenManager.create(10);
            }
        }
        ServerConnection.clearPanels();
        if (ActionHandler.adminName != null
                && (ActionHandler.adminName.length() < 6
                        || ActionHandler.adminName.length() == 6 && TextFlow.isLong(ActionHandler.adminName))) {
            // Warn about a weak password
            if (dataStore.messageQueue == null) {
                dataStore.messageQueue = new Vector();
            }
            dataStore.messageQueue
                    .addElement("您的密码强度过低，为了防止盗号建议您登陆官网修改密码_*2portal.example");
        }
        dialogScene.reset(false);
        dialogScene.updateScrollStep();
        byte elementCount = packet.byteVal(0);
        actions.items = new Vector();
        while (actions.items.size() < 3) {
            Item[] newEntry = new Item[30];
            newEntry[0] = new IntValue(0);
            newEntry[1] = new IntValue(0);
            newEntry[2] = new IntValue(0);
            newEntry[3] = new ByteMessage((byte) 0);
            newEntry[4] = new NumberValue((short) 0);
            newEntry[5] = new StringValue("");
            newEntry[6] = new ByteMessage((byte) 0);
            actions.items.addElement(newEntry);
        }

        for (int i = 0; i < elementCount; i++) {
            Item[] element = UiHelper
                    .sliceItemsFrom(30, i * 30 + 1, packet);
            int slot = ((Item) element[6]).getValue();
            if (slot >= 0 && slot < actions.items.size()) {
                actions.items.setElementAt(element, slot);
            }
        }

        bundleCache.showScene(dialogScene);
    }

    // handleCharacterWindow - Character/equipment UI: show/hide
    // panels by mode
    private static void handleCharacterWindow(ParamList param) {
        byte chMode = param.byteVal(0);
        GameScene chLayer = ScreenManager.create(118);

        if (chMode != 4 && chMode != 5 && chMode != 6) {
            byte itemCount = param.byteVal(1);
            if (itemCount == 0)
                return;
            chLayer.setAttachment(0, new Vector());
            Vector attached = (Vector) chLayer
                    .getAttached(0);
            for (int i = 2; i < param.values.size(); i++) {
                attached.addElement(param.values
                        .elementAt(i));
            }
        }

        if (chMode == 1) {
            chLayer.hideEntity(118003);
        } else if (chMode == 3) {
            chLayer.hideEntity(118001);
            ((ItemGrid) chLayer
                    .getEntity(118002))
                    .scrollToRow(0, 35);
        } else if (chMode == 5) {
            GameHud.setupInventoryPage(null,
                    21, 0);
        } else if (chMode == 4) {
            chLayer.hideEntity(118002);
        } else if (chMode == 6) {
            chLayer.hideEntity(118002);
            chLayer.hideEntity(118001);
        }
    }

    // handleStringArray - Handle string array: type 4 = load effect
    // names
    private static void handleStringArray(ParamList args) {
        short arrayType = args.shortVal(0);
        switch (arrayType) {
            case 4:
                short effectCount = args.shortVal(1);
                if (effectCount < 0) {
                    break;
                }
                BattleController.effectNames = new String[effectCount];
                for (int i = 0; i < effectCount; i++) {
                    BattleController.effectNames[i] = args.str(i + 2);
                }
                break;
        }
    }


}
