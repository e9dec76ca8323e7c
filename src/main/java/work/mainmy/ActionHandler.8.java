package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.Equipment;
import work.actor.ItemEntry;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;
import work.tables.GameStrings;

public final class ActionHandler {
    private static ActionHandler instance;
    public GameHud panel;
    private Vector entries2 = new Vector();
    public Vector items;
    private Vector enemyNames = new Vector();
    public Vector friendList;
    public Vector cityList;

    public final void handleSocketMenu(GameScene scene) {
        String label = ServerConnection.loadBannerText(10);
        Object selection = resolveSelection(scene, 93006, 93005, chatList, false);
        Widget widget = GameScene.findEntity(scene, 93005, -1);
        if (label.equals(GameStrings.menuLabels[2])) {
            // In scene type 93 the action comes from the selected widget's downAction, using the
            // same codes 32, 2 and 64 that the branches below read from the widget id.
            if (GameStrings.offsetY == 93 && selection instanceof Widget) {
                if (((Widget) selection).downAction == 32) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.id), new IntValue(0));
                } else if (((Widget) selection).downAction == 2) {
                    ParamList.getInstance().send(1127, new ByteMessage((byte)29), new IntValue(widget.id));
                } else if (((Widget) selection).downAction == 64) {
                    Dialogs.requestItem(new IntValue(widget.id), new StringValue(""));
                } else if (((Widget) selection).downAction == 131072) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)8), new IntValue(widget.id), new ByteMessage((byte)0));
                }
            } else if (!(selection instanceof ItemTags) && (!(selection instanceof Widget) || ((Widget) selection).id != 32)) {
                // Equipment, or a widget with id 2, sends 1127. Item entries, or id 64, open the
                // item request. Anything else does nothing.
                if (!(selection instanceof Equipment) && (!(selection instanceof Widget) || ((Widget) selection).id != 2)) {
                    if (selection instanceof ItemEntry || selection instanceof Widget && ((Widget) selection).id == 64) {
                        Dialogs.requestItem(new IntValue(widget.id), new StringValue(""));
                    }
                } else {
                    ParamList.getInstance().send(1127, new ByteMessage((byte)29), new IntValue(widget.id));
                }
            } else if (GameStrings.offsetY == 8) {
                GameScene bagScene = ScreenManager.findByType(8);
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.id), bagScene.getAttachment(1));
            } else {
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.id), new IntValue(0));
            }
        } else if (label.equals(GameStrings.menuTexts[9])) {
            if (GameStrings.offsetY == 93) {
                String text = scene.getAttachment(3).toString();
                // An empty attachment text skips the prompt and goes to handleEmptyText.
                if (text.equals("")) {
                    handleEmptyText(scene);
                } else {
                    String name = ((ItemSlot) widget).tooltip;
                    // The "@#" placeholder gets the tooltip cut at its first double space. "Sword
                    // +3" inserts just "Sword".
                    ScreenManager.showDialog(UiHelper.replace(text, "@#", name.indexOf("  ") >= 0 ? name.substring(0, name.indexOf("  ")) : name), "",
                            scene.sceneId + 3, -1, false, scene, null);
                }
            } else if (GameStrings.offsetY == 57) {
                if (scene != null) {
                    GameScene parent = ScreenManager.findByType(57);
                    if (parent != null) {
                        int focus = parent.focusId;
                        String message;
                        if (focus == 57004) {
                            int kind = parent.getAttachment(0).getValue();
                            if (kind == 2878) {
                                // For kind 2878 the selection must be an Equipment. Any other type
                                // fails this cast.
                                if (((Equipment) selection).getLevel() < 20) {
                                    message = GameStrings.notices[540];
                                    // A grade whose last digit is not zero swaps one label inside
                                    // the notice text.
                                    if (((Equipment) selection).getGrade() % 10 > 0) {
                                        message = UiHelper.replace(message, GameStrings.menuLabels[69], GameStrings.menuLabels[111]);
                                    }
                                } else {
                                    message = null;
                                }
                            } else if (kind == 2826 && ((ItemTags) selection).code % 100000 / 10000 == 9) {
                                message = GameStrings.notices[533];
                            } else {
                                message = null;
                            }
                        } else if (focus == 57006 && parent.getAttachment(0).getValue() == 2878
                                && ((Equipment) selection).getTypeCode() == GameScene.findEntity(parent, 57004, 1000).downAction) {
                            message = GameStrings.notices[542];
                        } else {
                            message = null;
                        }
                        // Any notice chosen above blocks the confirmation. Only a null message
                        // lets the selection go through.
                        if (message != null) {
                            ScreenManager.showMessage(message);
                        } else {
                            confirmSelection(scene);
                        }
                    }
                }
            } else if (GameStrings.offsetY == 20) {
                GameScene parent = ScreenManager.findByType(GameStrings.offsetY);
                if (parent != null && parent.focusId == 20004) {
                    applySelection(scene, selection);
                } else {
                    confirmSelection(scene);
                }
            } else if (GameStrings.offsetY == 52) {
                ParamList.getInstance().send(1534, new NumberValue((short)25), new IntValue(widget.id), new IntValue(0));
                ScreenManager.closeType(93);
            } else if (GameStrings.offsetY != 70 && GameStrings.offsetY != 104) {
                if (GameStrings.offsetY == 53) {
                    ParamList.getInstance().send(1534, new NumberValue((short)28), new IntValue(widget.id), new IntValue(0));
                    ScreenManager.closeType(93);
                } else {
                    confirmSelection(scene);
                }
            } else {
                applySelection(scene, selection);
            }
        } else if (label.equals(GameStrings.menuTexts[162])) {
            if (GameStrings.offsetY == 53) {
                // The chosen widget id is kept on entity 93007. The dialog opened next receives
                // only the scene and its id, sceneId + 4.
                scene.getEntity(93007).id = widget.id;
                ScreenManager.showDialog("\u662f\u5426\u9576\u5d4c" + ((ItemSlot) widget).tooltip + "*0\u81f3\u8be5\u5b54\u4e2d\uff1f", "",
                        scene.sceneId + 4, -1, false, scene, null);
            }
        } else {
            confirmSelection(scene);
        }
    }

    public final void initMenu(GameScene scene, int i1) {
        if (scene == null) {
            scene = ScreenManager.create(19);
        }
        // The mode is recorded on attachment 1 before the layout is chosen. Mode 1 is the bag
        // layout, and every other mode uses the retitled layout with entities swapped.
        scene.getAttachment(1).setMode(i1);
        if (i1 == 1) {
            prepareBag(scene);
            scene.getEntity(19003).setStyle(32768, true);
        } else {
            scene.title = "\u516c\u4f1a\u4ed3\u5e93";
            scene.hideEntity(19004);
            scene.hideEntity(19006);
            scene.showEntityById(19008);
            scene.showEntityById(19009);
        }
        bindList(scene, 19001, 0, 2);
        bindList(scene, 19005, 1, 2);
        ItemGrid grid = (ItemGrid) scene.getEntity(19006);
        // The scrollable content ends 10 units above the bottom edge of the grid.
        scene.contentBottom = grid.top + grid.height - 10;
    }

    private Vector guildMessages = new Vector();
    private Vector rows = new Vector();
    private Vector selected = new Vector();
    private Vector queuedTasks = new Vector();

    public final void showHelpDialog() {
        GameScene scene = ScreenManager.create(95);
        scene.title = GameStrings.menuTexts[4];
        ParamList.getInstance().send(1009, new NumberValue((short)78));
        ((ItemSlot)scene.getEntity(95022)).loadModel(SessionState.Text.currentModel(), 1);
        bindGrid(scene, 95024, 0, false);
        refreshSlots(scene);
        bindList(scene, 95023, 95001, 0);
        ItemGrid grid = (ItemGrid) scene.getEntity(95024);
        // Content ends 10 units above the bottom edge of grid 95024, matching initMenu.
        scene.contentBottom = grid.top + grid.height - 10;
    }

    private long flags2;
    private String[] labels;
    public final void applyQuantity(GameScene scene) {
        GameScene scene2 = ScreenManager.findByType(1);
        GameScene scene3 = ScreenManager.findByType(GameStrings.offsetY);
        int quantity = 1;
        if (scene2 != null) {
            quantity = ((TextField)scene2.getEntity(1003)).getNumber();
        }
        ItemTags selectedItem = selectItem(false);
        // The quantity must lie between 1 and the limit from computeSlotOffset. Otherwise the
        // notice is shown and nothing is written. With no quantity scene open, the quantity stays
        // 1.
        if (quantity <= 0 || quantity > computeSlotOffset(scene3, selectedItem)) {
            ScreenManager.showMessage(GameStrings.notices[200]);
            return;
        }
        // The quantity is stored on the target widget's rightAction before confirmSelection runs.
        // The target entity depends on the open scene type.
        if (GameStrings.offsetY == 70) {
            GameScene.findEntity(scene3, 70020, 0).rightAction = quantity;
        } else if (GameStrings.offsetY == 20) {
            GameScene.findEntity(scene3, 20004, -1).rightAction = quantity;
        } else {
            GameScene.findEntity(scene3, 104009, -1).rightAction = quantity;
        }
        confirmSelection(scene);
    }

    public final void showConfirmDialog() {
        GameScene scene = ScreenManager.create(122);
        ParamList.getInstance().send(1523, new ByteMessage((byte)2));
        scene.title = GameStrings.notices[112];
        initScene(scene);
    }

    private Vector chatList;
    public final void handleItemUse(GameScene scene) {
        String label = GameScene.getLabel(scene, 44001);
        Widget entity2 = GameScene.findEntity(scene, 44003, -1);
        if (scene.focusId != 44003 || entity2 == null) {
            return;
        }
        if (label.equals(GameStrings.menuLabels[10]) || label.equals(GameStrings.menuTexts[10])) {
            if (label.equals(GameStrings.menuLabels[10])) {
                ItemTags item = SessionState.findItem(entity2.id, SessionState.bagItems);
                // Items for which isLocked reports true with argument 4 get no prompt at all.
                if (!isLocked(item, 4)) {
                    ItemTags selectedItem = item;
                    // The first appendString call on a null buffer returns a new buffer. Later
                    // calls ignore the return value, so they rely on appending in place.
                    StringBuffer stringBuffer = null;
                    stringBuffer = UiHelper.appendString(stringBuffer, GameStrings.notices[366]);
                    UiHelper.appendString(stringBuffer, "\u3010");
                    UiHelper.appendString(stringBuffer, UiHelper.maskedDigit((long)selectedItem.code));
                    UiHelper.appendString(stringBuffer, selectedItem.name);
                    UiHelper.appendString(stringBuffer, "*0\u3011\uff1f");
                    ScreenManager.showDialog(stringBuffer.toString(), "", scene.sceneId + 2, -1, false, scene, null);
                }
            } else if (label.equals(GameStrings.menuTexts[10])) {
                ParamList.getInstance().send(1033, new NumberValue((short)10), new IntValue(entity2.id), new NumberValue((short)0));
            }
        } else {
            ItemTags selectedItem;
            if (label.equals(GameStrings.menuLabels[9])) {
                selectedItem = SessionState.findItem(entity2.id, Dialogs.itemList);
            } else {
                selectedItem = SessionState.findItem(entity2.id, cityList);
            }
            GameScene scene2 = ScreenManager.showDialog(((ItemSlot)scene.getEntity(44002)).tooltip, "", scene.sceneId + 1, -1, true, scene, null);
            ScrollMenu menu2 = (ScrollMenu)scene2.getEntity(1001);
            // The shift makes the view height four times defaultWidth.
            menu2.viewHeight = GameStrings.defaultWidth << 2;
            // Style 288 is 32 plus the 256 bit. That bit is added only when the text overflows the
            // view, the same rule refreshPanel uses.
            menu2.setStyle((menu2.contentHeight() <= menu2.viewHeight) ? 32 : 288, true);
            TextField textField = (TextField)scene2.getEntity(1003);
            // A two-character field limits the quantity to at most 99. It starts at "1".
            textField.setMaxLength(2);
            scene2.setText(1003, "1");
            Dialogs.showQuantityDialog(scene2, scene, selectedItem, GameStrings.notices[368], GameStrings.notices[360]);
        }
    }

    private Vector pending = new Vector();
    public final void refreshPanel(GameScene panel) {
        int i1;
        ScrollMenu menu;
        // Integer division keeps the prefix above the thousands, so a scene id of 95021 is treated
        // as type 95.
        switch (panel.sceneId / 1000) {
            case 19:
                if (panel.focusId == 19001 || panel.focusId == 19005) {
                    int entryId = panel.focusId;
                    Widget widget = GameScene.findEntity(panel, entryId, -1);
                    ItemGrid grid = (ItemGrid)panel.getEntity(entryId);
                    // A missing widget or an id of -1 means an empty slot. The HUD panel is
                    // deactivated instead of showing a tooltip.
                    if (widget == null || widget.id == -1) {
                        this.panel.setActive(0);
                        return;
                    }
                    String description = grid.getDescription(grid.selectedIndex(), true);
                    String statsInfo = grid.getStats(grid.selectedIndex(), true);
                    this.panel.showTooltip(entryId, description, statsInfo, UiHelper.splitString(((ItemSlot)widget).tooltip, "_"));
                    this.panel.setActive(entryId);
                }
                return;
            case 44:
                String label = GameScene.getLabel(panel, 44001);
                panel.getEntity(44003);
                Widget widget2 = GameScene.findEntity(panel, 44003, -1);
                if (label.equals(GameStrings.menuTexts[10]) || widget2 == null) {
                    this.panel.setActive(0);
                    return;
                }
                String statsInfo2;
                if (label.equals(GameStrings.menuLabels[10])) {
                    ItemTags item = SessionState.findItem(((ItemSlot)widget2).id, SessionState.bagItems);
                    statsInfo2 = describeItem(item, true);
                    UiHelper.splitString(statsInfo2, "_");
                } else {
                    StringBuffer buffer = null;
                    buffer = UiHelper.appendString(buffer, GameStrings.notices[89]);
                    UiHelper.appendString(buffer, UiHelper.maskedDigit((long)((ItemSlot)widget2).downAction));
                    UiHelper.appendString(buffer, ((ItemSlot)widget2).tooltip);
                    statsInfo2 = (buffer).toString();
                    UiHelper.splitString(statsInfo2, "_");
                }
                ScrollMenu menu2 = (ScrollMenu)panel.getEntity(44005);
                // The view height is saved before clearing and reloading, and restored afterwards.
                // This keeps the visible area fixed whatever the loaded text does.
                int i2 = menu2.viewHeight;
                menu2.clear();
                menu2.loadItems(statsInfo2);
                menu2.viewHeight = i2;
                ItemSlot slot2 = (ItemSlot)panel.getEntity(44002);
                slot2.tooltip = statsInfo2;
                menu2.scrollOffset = 0;
                // Bit 256 is set only when the content is taller than the view.
                menu2.setStyle(256, menu2.contentHeight() > menu2.viewHeight);
                return;
            case 93:
                i1 = 93005;
                menu = (ScrollMenu)panel.getEntity(93007);
                break;
            case 95:
                i1 = panel.focusId;
                menu = (ScrollMenu)panel.getEntity(95021);
                break;
            default:
                return;
        }
        // The menu is always cleared. It is refilled only while focus is on the list entity for
        // this scene type.
        menu.clear();
        if (panel.focusId == i1) {
            Widget w = GameScene.findEntity(panel, i1, -1);
            if (w != null) {
                menu.addDelimitedItems(((ItemSlot)w).tooltip);
            }
        }
    }

    public final void buildOptionsPanel(GameScene panel) {
        boolean flag = true;
        int entryId = panel.focusId;
        String label = GameScene.getLabel(panel, 95001);
        // Entity 95023 builds its option set from the id ranges of the selected entry. The flag
        // passed to describeItem follows the same tests.
        if (entryId == 95023) {
            Widget widget = GameScene.findEntity(panel, 95023, -1);
            if (widget == null || widget.id == -1) {
                return;
            }
            int id = widget.downAction;
            String statsInfo;
            String[] list2;
            ItemTags sel = SessionState.findItem(widget.id, friendList);
            if (label.equals(GameStrings.menuLabels[120])) {
                list2 = new String[]{GameStrings.menuLabels[8], GameStrings.menuLabels[140], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                if (ItemTags.isValidNumber(110, id) && !ItemTags.isValidNumber(208, id)) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (ItemTags.isValidNumber(110, id) && !ItemTags.isValidNumber(208, id)) {
                list2 = new String[]{GameStrings.notices[169], GameStrings.menuLabels[113], GameStrings.menuLabels[5], GameStrings.menuTexts[160], GameStrings.menuTexts[161], GameStrings.menuTexts[162], GameStrings.menuLabels[27], GameStrings.menuLabels[142]};
            } else {
                // Ids matching validator 205 or 203 never get the describeItem flag. Only the
                // range test below decides whether menuLabels[3] is offered.
                if (ItemTags.isValidNumber(205, id) || ItemTags.isValidNumber(203, id)) {
                    // Both bounds go through toUnsigned, so negative int ids count as large
                    // unsigned values. The bounds become 2189999999 (exclusive) and 2199999999
                    // (inclusive).
                    if (ItemTags.toUnsigned(id) > ItemTags.toUnsigned(-2104967297) && ItemTags.toUnsigned(id) <= ItemTags.toUnsigned(-2094967297)) {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    } else {
                        list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    }
                } else if ((id > 2352810000L && id < 2352869999L) || (id > 2342110000L && id < 2342299999L) || (id > 2303000000L && id < 2304999999L)) {
                    list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else if (id > 2315000000L && id < 2319999999L) {
                    list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else if (id > -1934967296L && id < -1924967297L) {
                    list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else {
                    // A slot number ending in 1 adds menuLabels[95] to the options.
                    if (sel.slot % 10 == 1) {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[95], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    } else {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    }
                }
            }
            statsInfo = describeItem(sel, flag);
            GameHud.showInfo(null, statsInfo, false, list2, panel);
        } else if (panel.focusId >= 95005 && panel.focusId <= 95016) {
            String[] list2;
            String statsInfo;
            // An empty tooltip means the slot holds nothing, so only the two-entry menu is
            // offered.
            if (((ItemSlot)panel.focused).tooltip.equals("")) {
                list2 = new String[]{GameStrings.menuLabels[2], GameStrings.notices[169]};
                showMenu(2, panel, 0, list2);
            } else {
                list2 = new String[]{GameStrings.menuTexts[160], GameStrings.menuTexts[161], GameStrings.menuTexts[162], GameStrings.menuLabels[27], GameStrings.menuLabels[19], GameStrings.menuLabels[142]};
                statsInfo = describeItem(findItemByCode(entryId), true);
                GameHud.showInfo(null, statsInfo, false, list2, panel);
            }
        } else if (entryId == 95026 && !label.equals(GameStrings.menuLabels[120])) {
            ParamList.getInstance().send(1009, new NumberValue((short)56), new ByteMessage((byte)0));
            GameView.setBusy(true, false);
        }
    }

    private Vector groupMembers = new Vector(5);
    public final void sendMessage(GameScene scene) {
        ItemTags selectedItem = selectItem(true);
        // The request carries the selected item's uid and a code derived from the focused entity
        // id.
        ParamList.getInstance().send(1009, new NumberValue((short)5), new IntValue(selectedItem.uid), new ByteMessage(toItemCode(scene.focusId)), new NumberValue((short)0), new IntValue(0));
    }

    public final void handleCommand(GameScene scene) {
        String label = ServerConnection.loadBannerText(10);
        Widget widget = GameScene.findEntity(scene, 145005, 1000);
        int mode = scene.getAttachment(0).getValue();
        String text;
        int subType;
        if (mode == 5) {
            text = (mode == 4 && GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[122])) ? widget.getText() : GameScene.findEntity(scene, 145005, 1000).getText();
            if (!handleSpecialOption(scene, widget.id, text, label)) {
                if (label.equals(GameStrings.menuTexts[55])) {
                    ParamList.getInstance().send(1132, new NumberValue((short)4), new IntValue(widget.id));
                } else if (label.equals(GameStrings.menuTexts[56])) {
                    ParamList.getInstance().send(1132, new NumberValue((short)1), new IntValue(widget.id));
                }
            }
            if (mode == 5) {
                ScreenManager.closeType(145);
            }
        } else if (label.equals(GameStrings.menuLabels[2])) {
            GameView.setBusy(true, false);
            subType = scene.getAttachment(1).getValue();
            if ((mode == 2 && (subType == 1 || GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[9]))) || (mode == 6 && subType == 2)) {
                if (subType == 1 && GameScene.getLabel(scene, 145003).equals(GameStrings.menuTexts[46])) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)22), new IntValue(widget.downAction));
                } else {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)16), new IntValue(widget.downAction));
                }
            } else if (mode == 3) {
                Dialogs.openDetail(0, widget.id);
            } else {
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.id), new IntValue(0));
            }
        } else if (label.equals(GameStrings.menuLabels[8]) || label.equals(GameStrings.menuLabels[7])) {
            if (mode == 3) {
                int subType2 = label.equals(GameStrings.menuLabels[8]) ? 4 : 3;
                ParamList.getInstance().send(1130, new ByteMessage((byte)subType2), new IntValue(widget.id), new IntValue(MainScene.frameTotal));
            } else {
                ItemTags selected = SessionState.findItem(widget.id, cityList);
                int tailOpcode;
                if (label.equals(GameStrings.menuLabels[8])) {
                    tailOpcode = 30;
                    // The item is moved in the local lists before the move is sent. The rebound
                    // list then already shows the new placement.
                    SessionState.moveItem(selected.uid, Dialogs.itemList);
                } else {
                    SessionState.moveItem(selected.uid, SessionState.bagItems);
                    tailOpcode = 29;
                }
                bindList(scene, 145005, 145003, 2);
                // Opcode 30 goes with a move into Dialogs.itemList, and 29 with a move into the
                // bag.
                PacketDispatcher.sendMove((short)tailOpcode, MainScene.frameTotal, selected.uid, selected.index);
            }
            GameView.setBusy(true, false);
        } else if (label.equals(GameStrings.menuLabels[9])) {
            subType = scene.sceneId + 1;
            text = GameScene.findEntity(scene, 145005, 1001).getText();
            GameHud.openTextInput(scene, text, subType);
        } else if (label.equals(GameStrings.menuLabels[10])) {
            ItemTags selectedItem = SessionState.findItem(widget.id, cityList);
            if (!isLocked(selectedItem, 4)) {
                // Half the price, rounded down: a price of 100 gives 50. The result is later
                // multiplied by count for flagged items and then raised to at least 1.
                int i2 = selectedItem.price / 2;
                // Option 21 is read as a ByteMessage, and only a value of 1 enables the scaled
                // price.
                if (((ByteMessage)SessionState.Text.options.elementAt(21)).value == 1) {
                    // With option 21 set to 1, the price is first scaled by 1.3 with rounding and
                    // then halved. For a price of 100: (1300 + 5) / 10 = 130, and 130 / 2 = 65.
                    i2 = ((selectedItem.price * 13 + 5) / 10) / 2;
                }
                // Items with bit 0x80 set are priced per unit, so the quoted amount covers the
                // whole stack.
                if ((selectedItem.flags & 0x80) != 0) {
                    i2 *= selectedItem.count;
                }
                // A price of 0 or 1 halves to 0. The floor keeps the quoted amount at 1 or more.
                if (i2 <= 0) {
                    i2 = 1;
                }
                ScreenManager.showDialog(new StringBuilder(String.valueOf(GameStrings.notices[409])).append("*2").append(selectedItem.name).append("*0").append(GameStrings.notices[43]).toString(), new StringBuilder(String.valueOf(GameStrings.notices[410])).append(":").append(i2).toString(), scene.sceneId + 3, -1, false, scene, null);
            }
        }
    }

    public final void handleCityAction(GameScene scene) {
        int mode = scene.focusId;
        ItemSlot slot = (ItemSlot)GameScene.findEntity(scene, mode, -1);
        // The grid index is zero-based, so row is one-based.
        int row = ((ItemGrid)scene.getEntity(mode)).selectedIndex() + 1;
        if (slot != null) {
            if (mode == 36010) {
                ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[27]}, scene);
            } else if (mode == 36014 || mode == 36012) {
                // An entry whose text equals notices[50] only shows notices[51].
                if (GameScene.findEntity(scene, mode, -1).getText().equals(GameStrings.notices[50])) {
                    ScreenManager.showMessage(GameStrings.notices[51]);
                } else {
                    if (!slot.tooltip.equals("")) {
                        // The first row of 36014 shows its info with no option buttons.
                        if (row == 1 && mode == 36014) {
                            GameHud.showInfo(null, slot.tooltip, false, null, scene);
                        } else {
                            GameHud.showInfo(null, slot.tooltip, false, new String[]{GameStrings.menuLabels[141], GameStrings.menuLabels[1]}, scene);
                        }
                    } else if (mode == 36014) {
                        openEntryList(scene, 11, null, SessionState.primaryEntries);
                    } else {
                        openEntryList(scene, 10, null, SessionState.secondaryEntries);
                    }
                }
            } else if (mode == 36007) {
                GameHud.showInfo(null, "", false, new String[]{GameStrings.menuLabels[27]}, scene);
                // The info panel opens with an empty body, and the 1032 request is sent right
                // after it.
                ParamList.getInstance().send(1032, new ByteMessage((byte)24), new IntValue(slot.id), new ByteMessage((byte)0));
            }
        }
    }
}
