package work.mainmy;

import app.item.Sprite;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.UiHelper;

import java.util.Vector;

// Packet handlers that update entry lists, tile data, companions and screens, with the fields they use.
public final class PacketDispatcher {
    public static ServerConnection connection;
    private static Dialogs dialogs = Dialogs.getInstance();
    private static ActionHandler eventActions = ActionHandler.getInstance();
    private static MainScene config = MainScene.getInstance();

    private static void updateEntryLists(ParamList params) {
        work.widget.GameScene listScreen = work.widget.ScreenManager.findByType(122);
        byte mode = params.getByte(0);
        switch (mode) {
            case 0:
            case 8:
                Vector list = work.actor.SessionState.primaryList;
                if (mode == 8) {
                    list = work.actor.SessionState.secondaryList;
                }
                GameView.setBusy(false, false);
                // Modes 0 and 8 add or update one entry, keyed by byte 2, in the primary or
                // secondary list. An existing row is overwritten in place from values 1 onward.
                // Otherwise a new four-item row is taken from value 1.
                Item[] row = work.actor.SessionState.findEntry(params.getByte(2), list);
                if (row != null) {
                    for (int i = 0; i < row.length; i++) {
                        row[i] = (Item) params.values.elementAt(i + 1);
                    }
                    break;
                }
                list.addElement(UiHelper.sliceItems(4, 1, params.values));
                break;
            case 1:
                work.actor.SessionState.primaryList.removeAllElements();
                // Modes 1 and 6 replace the whole list with byte 1 rows of four items each,
                // starting at value 2.
                UiHelper.collectRows(params.getByte(1), 4, 2, params.values, work.actor.SessionState.primaryList);
                break;
            case 2:
                GameView.setBusy(false, false);
                // The row entries are only rebuilt while the list screen (type 122) is open.
                if (listScreen != null) {
                    dialogs.rowEntries.removeAllElements();
                    UiHelper.collectRows(params.getByte(1), 4, 2, params.values, dialogs.rowEntries);
                }
                break;
            case 6:
                work.actor.SessionState.secondaryList.removeAllElements();
                UiHelper.collectRows(params.getByte(1), 4, 2, params.values, work.actor.SessionState.secondaryList);
                break;
            default:
                break;
        }
        // The refresh runs after every mode, including unknown ones, so an open list screen and
        // HUD always redraw.
        if (listScreen != null) {
            eventActions.refreshListScreen(listScreen);
        }
        if (work.widget.ScreenManager.findByType(3) != null) {
            config.refreshHud();
        }
    }

    private static void handleAction(ParamList params) {
        GameView.setBusy(false, false);
        // The action code is the short at index 6. The busy state is cleared before any action
        // runs.
        switch (params.getShort(6)) {
            case 102:
                work.actor.SessionState.focusUnit(params.getInt(1));
                return;
            case 105:
            case 130:
                if (work.actor.SessionState.activePlayer != null) {
                    work.actor.MapView.getInstance();
                    work.actor.MapView.reset();
                    return;
                }
                return;
            case 106:
                connection.setFlag(16384, true);
                return;
            case 131:
                if (work.actor.SessionState.activePlayer != null) {
                    if (params.getInt(1) == work.actor.SessionState.activePlayer.getId()) {
                        // For the active player, the two values are cast to byte. For a companion
                        // they go into attribute slots 1 and 2.
                        work.actor.SessionState.activePlayer.primaryAttr = (byte) params.getShort(2);
                        work.actor.SessionState.activePlayer.secondaryAttr = (byte) params.getShort(3);
                        return;
                    }
                    work.actor.Companion target = work.actor.SessionState.findCompanion(params.getInt(1));
                    if (target != null) {
                        target.attributes.setElementAt(new NumberValue(params.getShort(2)), 1);
                        target.attributes.setElementAt(new NumberValue(params.getShort(3)), 2);
                        target.refreshAttributes();
                        return;
                    }
                    return;
                }
                return;
            case 137:
                if (work.actor.SessionState.activePlayer != null) {
                    app.zip.StateController.getInstance().setEnabled(true);
                    work.actor.SessionState.activePlayer.setMoving(false);
                    // The player is placed, the view is centered and the units are refreshed
                    // before the flags change. Action 105 is sent and onArrived is called last.
                    MainScene.setTimer(System.currentTimeMillis(), false);
                    work.actor.SessionState.activePlayer.setPosition(params.getShort(2), params.getShort(3));
                    config.updatePosition(true);
                    work.actor.MapView.getInstance().centerOnItem(work.actor.SessionState.activePlayer);
                    work.actor.MapView.getInstance().update();
                    work.actor.SessionState.activePlayer.setVisible(true);
                    work.actor.SessionState.refreshUnits();
                    connection.setFlag(1, false);
                    connection.setFlag(16384, true);
                    sendItemAction((short) 105, work.actor.SessionState.activePlayer.getId(), (short) 0, (short) 0, 0);
                    work.actor.SessionState.activePlayer.onArrived();
                    return;
                }
                return;
            case 141:
                int targetState = params.getInt(1);
                // Ids 1 to 299999 are players and 1000000 to 999999999 are units. Any other id
                // only matters if it is the selected map actor.
                if (targetState > 0 && targetState <= 299999) {
                    work.actor.SessionState.removePlayer(targetState);
                    return;
                } else if (targetState >= 1000000 && targetState <= 999999999) {
                    work.actor.SessionState.removeUnit(targetState, (work.actor.Unit) null);
                    return;
                } else if (work.actor.MapActor.getSelectedId() == targetState) {
                    work.actor.MapView.getInstance().removeFromView(work.actor.MapActor.getSelected(), true);
                    return;
                } else {
                    return;
                }
            case 148:
                if (work.actor.SessionState.activePlayer != null) {
                    sendItemAction((short) 148, work.actor.SessionState.activePlayer.getId(), (short) 0, (short) 0, 1);
                    return;
                }
                return;
            case 149:
                ServerConnection.showServerList(new StringBuilder(String.valueOf(work.tables.GameStrings.notices[336])).append("！").toString(), false);
                return;
            case 186:
                int screenId = params.getInt(5);
                // The screen is created from int 5 and then set up according to its type. Types
                // not listed stay created but not set up.
                work.widget.GameScene panel = work.widget.ScreenManager.create(screenId);
                short secondaryData = params.getShort(3);
                switch (screenId) {
                    case 7:
                        // secondaryData 0 opens the player's own profile in mode 0. A value of 1
                        // uses mode 10, and any other value uses mode 11, both with the id from
                        // int 1.
                        Dialogs.openProfile(panel, secondaryData == 0 ? 0 : secondaryData == 1 ? 10 : 11, new IntValue(secondaryData == 0 ? work.actor.SessionState.activePlayer.getId() : params.getInt(1)));
                        return;
                    case 8:
                        // The target is only filled in when param 1 is still 0, so a target
                        // already set is kept.
                        if (panel.getParam(1).getValue() == 0) {
                            panel.getParam(0).setValue(10);
                            panel.getParam(1).setValue(params.getInt(1));
                        }
                        Dialogs.initListScreen(panel, true);
                        return;
                    case 9:
                        Dialogs.openInputScreen(panel, "", "", null);
                        return;
                    case 12:
                        if (secondaryData == 2895) {
                            Dialogs.openCategory(panel, 4);
                            return;
                        } else {
                            Dialogs.openCategory(panel, 0);
                            return;
                        }
                    case 18:
                        ActionHandler.fillEquipChoices(panel);
                        return;
                    case 19:
                        if (secondaryData == 2879) {
                            eventActions.initMenu(panel, 1);
                            return;
                        } else if (secondaryData == 3001) {
                            eventActions.initMenu(panel, 2);
                            return;
                        } else {
                            return;
                        }
                    case 25:
                        ActionHandler.prepareDevice(panel);
                        return;
                    case 34:
                        if (secondaryData == 11) {
                            GameHud.createPricingWindow(panel, 14);
                            panel.setParam(1, new IntValue(params.getInt(1)));
                            return;
                        }
                        GameHud.createPricingWindow(panel, 12);
                        return;
                    case 39:
                        if (secondaryData == 91) {
                            ActionHandler.openWindow(panel, 2);
                            return;
                        }
                        return;
                    case 43:
                        if (secondaryData == 3000) {
                            GameHud.createStorageWindow(panel, -1, 0, 2);
                            return;
                        } else if (secondaryData == 11) {
                            GameHud.createStorageWindow(panel, params.getInt(1), 0, 3);
                            return;
                        } else {
                            return;
                        }
                    case 44:
                        if (secondaryData == 2890) {
                            eventActions.openTradeWindow(panel, 2);
                            return;
                        } else {
                            eventActions.openTradeWindow(panel, 0);
                            return;
                        }
                    case 46:
                        GameHud.createPasswordPage(panel, secondaryData);
                        return;
                    case 48:
                        if (secondaryData == 2896) {
                            Dialogs.openSubPage(panel, 1);
                            return;
                        }
                        return;
                    case 52:
                        Dialogs.openNoticeScreen(panel);
                        return;
                    case 53:
                        Dialogs.openRewardScreen(panel);
                        return;
                    case 57:
                        Dialogs.openOfferScreen(panel, secondaryData, new IntValue(0), new ByteMessage((byte) 0), new NumberValue((short) 0));
                        return;
                    case 66:
                        if (secondaryData == 2816) {
                            GameHud.setupInventoryPage(panel, 10, 0);
                            return;
                        } else if (secondaryData == 22) {
                            GameHud.setupInventoryPage(panel, 22, 0);
                            return;
                        } else {
                            return;
                        }
                    case 67:
                        panel.getParam(0).setValue(secondaryData);
                        return;
                    case 70:
                        GameHud.createEnhanceWindow(panel, secondaryData);
                        return;
                    case 73:
                        GameHud.createCoinShopWindow(panel);
                        return;
                    case 88:
                        if (secondaryData == 2888) {
                            Dialogs.openModeScreen(panel, 4, params.getInt(1));
                            return;
                        } else if (secondaryData == 11) {
                            Dialogs.openModeScreen(panel, 6, 0);
                            return;
                        } else if (secondaryData == 3) {
                            Dialogs.openModeScreen(panel, 3, 0);
                            return;
                        } else {
                            Dialogs.openModeScreen(panel, 1, 0);
                            return;
                        }
                    case 103:
                        GameHud.showTextPanel((String) null, panel);
                        return;
                    case 105:
                        GameHud.createPartyWindow(panel, 0, 0);
                        return;
                    case 114:
                        panel.getParam(0).setValue(1);
                        return;
                    case 145:
                        int variant;
                        // These codes are remapped to an item window kind and variant: 2879 to (1,
                        // 0), 2811 to (3, 0) and 2810 to (3, 1). Other values are passed on
                        // unchanged with variant 0.
                        if (secondaryData == 2879) {
                            secondaryData = 1;
                            variant = 0;
                        } else if (secondaryData == 2811) {
                            secondaryData = 3;
                            variant = 0;
                        } else if (secondaryData == 2810) {
                            secondaryData = 3;
                            variant = 1;
                        } else {
                            variant = 0;
                        }
                        eventActions.openItemWindow(panel, secondaryData, variant);
                        return;
                    default:
                        return;
                }
            case 230:
                // Panels are cleared only when closeType reports that a screen of that type was
                // closed.
                if (work.widget.ScreenManager.closeType(params.getInt(5))) {
                    ServerConnection.clearPanels();
                    return;
                }
                return;
            case 250:
                int screenId2 = params.getInt(5);
                work.widget.GameScene panel2 = work.widget.ScreenManager.create(screenId2);
                short secondaryData2 = params.getShort(3);
                // Here int 2 carries a third value. Screen types other than 56 and 59 are created
                // but not set up.
                int tertiaryData = params.getInt(2);
                switch (screenId2) {
                    case 56:
                        Dialogs.openValueScreen(panel2, secondaryData2, tertiaryData);
                        return;
                    case 59:
                        GameHud.setupCraftWindow(panel2, 42, secondaryData2, tertiaryData);
                        return;
                    default:
                }
        }
    }

    private static void applyTileData(ParamList params) {
        switch (params.getByte(0)) {
            case 0:
                work.actor.SessionState.markerRows.removeAllElements();
                work.actor.SessionState.markerActors.removeAllElements();
                // Markers are rebuilt from scratch. markerRows and markerActors are filled in the
                // same order, so the same index refers to the same marker. Each row is four items
                // from index 2: item 1 and item 2 are the position and item 3 is the label.
                byte bulkCount = params.getByte(1);
                for (int i = 0; i < bulkCount; i++) {
                    Item[] payload = {(Item) params.values.elementAt((i * 4) + 2), (Item) params.values.elementAt((i * 4) + 3), (Item) params.values.elementAt((i * 4) + 4), (Item) params.values.elementAt((i * 4) + 5)};
                    work.actor.SessionState.markerRows.addElement(payload);
                    work.actor.MapActor tile = new work.actor.MapActor(0, 0, (byte) 0, 1600070);
                    tile.label = payload[3].toString();
                    tile.drawFlags = 1024;
                    tile.setPosition(payload[1].getValue(), payload[2].getValue());
                    work.actor.SessionState.markerActors.addElement(tile);
                }
                break;
            case 2:
                short entryCount = params.getShort(1);
                work.actor.MapView mapView = work.actor.MapView.getInstance();
                if (mapView != null) {
                    for (int i2 = 0; i2 < entryCount; i2++) {
                        // Each entry is three bytes: column, row and flags, starting at index 2.
                        // The cell index is column + row * cols. For example, column 5, row 2 and
                        // cols 20 give cell 45, which is bit 5 of byte 5 in each bit array. Bytes
                        // are signed, so a negative result is skipped below.
                        int cellIndex = (params.getByte((i2 * 3) + 2) + (params.getByte((i2 * 3) + 3) * mapView.cols));
                        byte flags = params.getByte((i2 * 3) + 4);
                        if (cellIndex < 0) {
                            continue;
                        }
                        if (mapView.blockedBits != null && cellIndex / 8 < mapView.blockedBits.length) {
                            // The ones digit of flags clears (0) or sets (anything else) the
                            // blocked bit, and the tens digit does the same for the flag bit. For
                            // example, flags 10 clears blocked and sets the flag bit.
                            if (flags % 10 == 0) {
                                mapView.blockedBits[cellIndex / 8] = (byte) (mapView.blockedBits[cellIndex / 8] & (work.actor.Marker.bitMasks[cellIndex % 8] ^ -1));
                            } else {
                                mapView.blockedBits[cellIndex / 8] = (byte) (mapView.blockedBits[cellIndex / 8] | work.actor.Marker.bitMasks[cellIndex % 8]);
                            }
                        }
                        if (mapView.flagBits != null && cellIndex / 8 < mapView.flagBits.length) {
                            if (flags / 10 == 0) {
                                mapView.flagBits[cellIndex / 8] = (byte) (mapView.flagBits[cellIndex / 8] & (work.actor.Marker.bitMasks[cellIndex % 8] ^ -1));
                            } else {
                                mapView.flagBits[cellIndex / 8] = (byte) (mapView.flagBits[cellIndex / 8] | work.actor.Marker.bitMasks[cellIndex % 8]);
                            }
                        }
                    }
                    return;
                }
                return;
            case 3:
                work.actor.MapView mapView2 = work.actor.MapView.getInstance();
                if (mapView2 != null) {
                    int cellIndex2 = params.getByte(1) + (params.getByte(2) * mapView2.cols);
                    byte tileValue = params.getByte(3);
                    byte mode = params.getByte(4);
                    // tileIds is only written while blockedBits exists, even though the index is
                    // checked against tileIds.
                    if (mapView2.blockedBits != null && work.actor.MapView.tileIds != null && cellIndex2 >= 0 && cellIndex2 < work.actor.MapView.tileIds.length) {
                        work.actor.MapView.tileIds[cellIndex2] = tileValue;
                    }
                    if (mapView2.layerBits != null && cellIndex2 >= 0 && (cellIndex2 >> 3) < mapView2.layerBits.length) {
                        // Mode 0 clears the layer bit and mode 1 sets it. Any other mode leaves
                        // the bit unchanged but still updates the tile and redraws.
                        if (mode == 0) {
                            mapView2.layerBits[cellIndex2 >> 3] = (byte) (mapView2.layerBits[cellIndex2 >> 3] & (work.actor.Marker.bitMasks[cellIndex2 % 8] ^ -1));
                        } else if (mode == 1) {
                            mapView2.layerBits[cellIndex2 >> 3] = (byte) (mapView2.layerBits[cellIndex2 >> 3] | work.actor.Marker.bitMasks[cellIndex2 % 8]);
                        }
                    }
                    work.actor.MapView.getInstance().redraw(0, 0, true);
                    return;
                }
                return;
            default:
        }
    }

    private static void loadEntries(ParamList params) {
        int count = ((Item) params.values.elementAt(0)).getValue();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                // Rows are eight items each, starting at index 1. For example, a count of 2 reads
                // items 1 to 8 and 9 to 16. Rows are added to entryRows, which is not cleared, and
                // the stamp changes only when the count is not zero.
                Item[] row = UiHelper.sliceItemsFrom(8, (i * 8) + 1, params);
                work.actor.SessionState.entryRows.addElement(row);
            }
            work.actor.SessionState.entriesStamp = dialogs.getStamp();
        }
    }

    private static void applyPositions(ParamList params) {
        work.actor.MapActor source = work.actor.SessionState.findActor(params.getInt(0), UiHelper.mapKind(params.getByte(1)));
        short effectCount = params.getShort(2);
        // The ailment warning flag is reset before this packet's effects are applied.
        BattleController.ailmentWarned = false;
        // idx always points at the next unread value. Each effect takes two ints (target id,
        // effectInfo), then zero to three extra ints, so entries have different lengths and must
        // be read in order.
        int idx = 3;
        for (int i = 0; i < effectCount; i++) {
            int targetId = idx + 1;
            int targetInfo = params.getInt(idx);
            int idx2 = targetId + 1;
            int effectInfo = params.getInt(targetId);
            // The millions digit of effectInfo gives how many extra parameters follow.
            int effectCount2 = (effectInfo / 1000000) % 10;
            int effectParam1 = 0;
            int effectParam2 = 0;
            int effectParam3 = 0;
            if (effectCount2 > 0) {
                idx = idx2 + 1;
                effectParam1 = params.getInt(idx2);
                if (effectCount2 > 1) {
                    idx2 = idx + 1;
                    effectParam2 = params.getInt(idx);
                    if (effectCount2 > 2) {
                        effectParam3 = params.getInt(idx2);
                        idx = idx2 + 1;
                    } else {
                        idx = idx2;
                    }
                }
            } else {
                idx = idx2;
            }
            work.actor.MapActor target = work.actor.SessionState.findActor(targetInfo, UiHelper.mapKind((effectInfo / 10000) % 100));
            if (target != null) {
                BattleController.applyActionEffect(source, target, 0, (effectInfo / 10) % 1000, effectParam1, effectParam2, effectParam3);
            }
        }
        BattleController.finishUnitAction(work.actor.SessionState.activePlayer);
    }

    private static void applyComponentValues(ParamList params) {
        work.actor.Companion companion = work.actor.SessionState.findCompanion(params.getInt(1));
        if (companion != null) {
            int updateCount = params.getInt(2);
            for (int i = 0; i < updateCount; i++) {
                // Updates are (field id, value) int pairs starting at index 3. A field id outside
                // attributes is not stored, but the hooks below still run with prevVal 0.
                int fieldId = params.getInt((i * 2) + 3);
                int fieldVal = params.getInt((i * 2) + 4);
                int prevVal = 0;
                if (companion.attributes != null && fieldId >= 0 && fieldId < companion.attributes.size()) {
                    int prevVal2 = ((Item) companion.attributes.elementAt(fieldId)).getValue();
                    ((Item) companion.attributes.elementAt(fieldId)).setValue(fieldVal);
                    prevVal = prevVal2;
                }
                if (fieldId == 13) {
                    companion.onValueChanged(prevVal, fieldVal);
                } else if (fieldId == 61) {
                    companion.appearanceId = (byte) fieldVal;
                    companion.refreshAppearance();
                } else if (fieldId == 15) {
                    companion.refreshAppearance();
                } else if (fieldId == 60) {
                    // Values above 10 rebuild the appearance, values inside the palette set a
                    // tint, and negative values are ignored.
                    if (fieldVal > 10) {
                        companion.refreshAppearance();
                    } else if (fieldVal >= 0 && fieldVal < work.tables.GameStrings.colorPalette.length) {
                        companion.tintColor = work.tables.GameStrings.colorPalette[fieldVal];
                    }
                }
            }
        }
    }

    private static void updateObject(ParamList params) {
        switch (params.getByte(0)) {
            case 0:
                break;
            case 1:
                Item[] itemData = UiHelper.sliceItemsFrom(params.values.size() - 1, 1, params);
                // A row with the same first-item id is removed before the new one is added, so
                // each id has at most one row and the updated row moves to the end.
                Item[] existing = work.actor.SessionState.findRow(itemData[0].getValue());
                if (existing != null) {
                    work.actor.SessionState.itemRows.removeElement(existing);
                }
                work.actor.SessionState.itemRows.addElement(itemData);
                return;
            case 2:
                Item[] itemArr = work.actor.SessionState.findRow(params.getInt(1));
                if (itemArr == null) {
                    // If the row is unknown, request 2030 is sent with the value at index 2, and
                    // nothing is rebuilt.
                    ParamList.reset();
                    ParamList.send(2030, new ByteMessage((byte) 0), (IntValue) params.values.elementAt(2));
                    return;
                }
                // The looked-up id at index 1 is replaced by items 1 onward of the stored row, so
                // the shared rebuild below reads this row as if it were a full update. Items 5 and
                // 7 are added as new IntValue objects, while the others are the stored row's own
                // objects.
                params.values.removeElementAt(1);
                for (int i1 = 1; i1 < itemArr.length; i1++) {
                    if (i1 == 5 || i1 == 7) {
                        params.values.addElement(new IntValue(itemArr[i1].getValue()));
                    } else {
                        params.values.addElement(itemArr[i1]);
                    }
                }
                // Mode 2 falls through to the shared rebuild after the loop, unlike modes 1 and 3,
                // which return.
                break;
            case 3:
                work.widget.GameScene equipPanel = work.widget.ScreenManager.findByType(9);
                if (equipPanel != null) {
                    // Frames are (byte, int) pairs starting at index 4, with the count in byte 3.
                    // The grid widget is invalidated even when the sprite is not found.
                    Sprite itemIcon = ((work.widget.ItemSlot) equipPanel.getWidget(9010)).findSprite(params.getInt(1), 0);
                    equipPanel.invalidateWidget(9010);
                    if (itemIcon != null) {
                        byte frameCount = params.getByte(3);
                        for (int i = 0; i < frameCount; i++) {
                            work.actor.MapActor.setSpriteFrameSet(itemIcon, null, params.getByte((i * 2) + 4), params.getInt((i * 2) + 5), 0);
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
        int targetId = params.getInt(1);
        work.actor.Companion target = work.actor.SessionState.findCompanion(targetId);
        if (target != null && ((target.getType() == 200 || target.getType() == 201) && target.hasFlag(1))) {
            // A type 200/201 companion with flag 1 is retired instead of overwritten. Its id is
            // negated into previousId and attribute 0, and a new companion is created for targetId
            // below.
            int cooldownTimer = target.previousId = target.getId() * -1;
            ((IntValue) target.attributes.elementAt(0)).setValue(cooldownTimer);
            target = null;
        }
        if (target == null) {
            target = work.actor.SessionState.createCompanion(targetId, params.getInt(10));
        }
        // Layout: ints 1 to 16 become attributes, int 10 is the create argument, int 17 is the
        // status code, byte 18 is the slot count, (byte, int) slot pairs start at 19, and anything
        // after the pairs is added to the end of attributes.
        target.attributes.removeAllElements();
        UiHelper.collectItems(16, 1, params.values, target.attributes);
        int secondaryData = params.getInt(17);
        byte packetCount = params.getByte(18);
        if (packetCount > 0 && target.attachment != null) {
            for (int i2 = 0; i2 < packetCount; i2++) {
                byte packetId = params.getByte((i2 * 2) + 19);
                int packetData = params.getInt((i2 * 2) + 20);
                // Slots with data 0 or less are skipped, and no slots are set when attachment is
                // null.
                if (packetData > 0) {
                    target.setSlot(packetId, packetData, 0);
                }
            }
        }
        // The first value after the slot pairs. For example, two slots fill 19 to 22, so extras
        // start at 23.
        int i3 = 19 + (packetCount * 2);
        if (params.values.size() > i3) {
            for (int i4 = i3; i4 < params.values.size(); i4++) {
                target.attributes.addElement(params.values.elementAt(i4));
            }
        }
        if (target.getType() == 9) {
            target.refreshAttributes();
            target.setFrame(0, false);
            target.attachment.setFlag(8, true);
        } else {
            target.refreshAttributes();
            target.rebuild();
        }
        target.label = target.getName();
        work.actor.SessionState.updateLabel(targetId, target.getLabel(4));
        if (secondaryData > 0) {
            // The tens digit is the status and the ones digit its argument. For example, 53 gives
            // applyStatus(5, 3).
            target.applyStatus(secondaryData / 10, secondaryData % 10);
        }
        target.refreshAppearance();
        if ((target.getFlags() & 32) != 0) {
            target.applyStatus(4, -1);
        }
        dialogs.selectionIndex = 0;
        target.finishUpdate();
        // If the companion's id appears in entryRows, state flag 8 is set.
        for (int j = work.actor.SessionState.entryRows.size() - 1; j >= 0; j--) {
            if (((Item[]) work.actor.SessionState.entryRows.elementAt(j))[0].getValue() == target.getId()) {
                target.setStateFlag(8, true);
                return;
            }
        }
    }

    private static void applyDialogAction(ParamList params) {
        work.actor.Unit npc;
        Sprite itemIcon;
        if (params.getByte(0) == 3) {
            work.actor.MapActor target = work.actor.SessionState.findActor(params.getInt(1), params.getInt(2));
            // Only sub-type 3 is handled. Frames are (byte, int) pairs starting at index 5,
            // applied to the unit's attack-frame sprite.
            if (target != null && (target instanceof work.actor.Unit) && (itemIcon = (npc = (work.actor.Unit) target).isAttackFrame(params.getInt(3))) != null) {
                byte frameCount = params.getByte(4);
                for (int i = 0; i < frameCount; i++) {
                    work.actor.MapActor.setSpriteFrameSet(itemIcon, null, params.getByte((i * 2) + 5), params.getInt((i * 2) + 6), 0);
                }
            }
        }
    }

    private static void removeListEntry(ParamList params) {
        switch (params.getByte(0)) {
            case 4:
                work.widget.GameScene dialog = work.widget.ScreenManager.findByType(7);
                // This only applies while the type 7 dialog has param 0 equal to 0. Only the first
                // slot with the item id is emptied, and the selection is refreshed only if that
                // slot was selected.
                if (dialog != null && dialog.getParam(0).getValue() == 0) {
                    int itemId = params.getInt(1);
                    work.widget.ItemGrid buyGrid = (work.widget.ItemGrid) dialog.getWidget(7012);
                    int gridSize = buyGrid.getSlotCount();
                    for (int i = 0; i < gridSize; i++) {
                        work.widget.ItemSlot slot = (work.widget.ItemSlot) buyGrid.getSlot(i);
                        if (slot != null && slot.itemId == itemId) {
                            buyGrid.setSlot((work.widget.Widget) null, i);
                            if (buyGrid.getSelectedIndex() == i) {
                                Dialogs.refreshShopSelection(dialog);
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
        }
    }
}
