package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Companion;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.Widget;

// Handlers that react to item, list, shop and dialog actions.
public final class ActionHandler {
    private static Vector[] pageLists;
    private static ActionHandler instance;
    public Dialogs dataSource;
    public GameHud panel;
    private Vector chatList;
    private String[] labels;
    private byte flags;
    private long flags2;
    private Vector pending = new Vector();
    private Vector rows = new Vector();
    private Vector selected = new Vector();
    private Vector queuedTasks = new Vector();
    private Vector blockedNames = new Vector(5);
    private Vector[] groupSlots = new Vector[10];
    private ServerConnection dataHelper = ServerConnection.getInstance();

    private static String readStringArg(GameScene scene, int index) {
        // Entity and item ids are the screen type times 1000 plus a local index, so 145004 / 1000
        // gives type 145. Every scene-type test in this class divides by 1000 this way.
        if (scene.itemId / 1000 == 19) {
            // For type 19, labels 0 and 1 are fixed and the scene's own label text is never read.
            if (index == 0) {
                return GameStrings.menuLabels[76];
            } else if (index == 1) {
                return GameStrings.notices[175];
            }
        }
        String text = GameScene.getLabel(scene, index);
        if (scene.itemId / 1000 == 93) {
            if (text.equals(GameStrings.notices[175])) {
                if ((scene.getAttachment(0).getValue() & 1024) != 0) {
                    text = "宝/骑";
                }
            }

        } else if (scene.itemId / 1000 == 145) {
            int option = scene.getAttachment(1).getValue();
            // Attachment 0 selects the mode. Mode 3 swaps label menuLabels[75] for one of two
            // labels chosen by attachment 1, and also refills the status panel as a side effect.
            // Mode 6 blanks the label.
            switch (scene.getAttachment(0).getValue()) {
                case 3:
                    if (text.equals(GameStrings.menuLabels[75])) {
                        if (option == 0) {
                            text = GameStrings.menuLabels[69];
                        } else {
                            text = GameStrings.menuLabels[111];
                        }
                        SceneController.getInstance();
                        SceneController.fillStatus(scene);
                    }
                    break;
                case 6:
                    text = "";
                default:
            }
        } else if (scene.itemId / 1000 == 146) {
            if (text.equals(GameStrings.notices[175])) {
                text = "宝/骑";
            }
        }
        return text;
    }

    public static GameScene buildDefaultDialog() {
        GameScene dialog = ScreenManager.create(36);
        dialog.title = GameStrings.menuTexts[134];
        fillItemGrid(dialog, 36012, SessionState.primaryItems);
        fillItemGrid(dialog, 36014, SessionState.secondaryItems);
        // The height is measured after grid 36014 is filled, so that it covers the filled rows,
        // plus a 5-pixel margin.
        dialog.contentHeight = dialog.getEntity(36014).y + dialog.getEntity(36014).height + 5;
        ParamList.getInstance();
        ParamList.send(1103, new NumberValue((short) 83));
        return dialog;
    }

    /**
     * A null scene creates a new type-25 screen, so callers must use the returned scene.
     */
    public static GameScene prepareDevice(GameScene scene) {
        if (scene == null) {
            scene = ScreenManager.create(25);
        }
        // The stats array is sized from the repair grid's current row count.
        scene.setStatsArray(25015, 2, 0, ((ItemGrid) scene.getEntity(25015)).getRowCount(), null);
        populateDefaultItems(scene);
        fillEquipList(scene, true);
        return scene;
    }

    public static void resetWorkSession() {
        GameScene dialog = ScreenManager.create(51);
        ((ListBox) dialog.getEntity(51004)).onResize(0);
        finishSession(dialog);
    }

    public static void populateDefaultItems(GameScene scene) {
        // A null scene is ignored. Cell 0 gets card 3200 and cell 1 shows value 15.
        if (scene != null) {
            ItemGrid grid = (ItemGrid) scene.getEntity(25013);
            ItemSlot slot = new ItemSlot("", 0, 0);
            slot.setOverlay(ItemTags.cardFromIndex(3200));
            grid.setCell(slot, 0);
            NumericLabel label = new NumericLabel(30, 8, 2, 0, 0);
            label.setValue(SessionState.Text.getValue(15));
            grid.setCell(label, 1);
        }

    }

    public static void handleCurrentActivity() {
        MapActor actor = MapActor.getCurrentActor();
        if (actor != null) {
            // Kind 2 is cast to Creature, kind 8 to Companion and kind 64 to Unit. Each case
            // depends on those kinds matching those classes.
            switch (actor.kind) {
                case 2:
                    Dialogs.begin();
                    // Mode 0 is used when the creature's state equals the player's level.
                    // Otherwise mode 10 is used.
                    Dialogs.showTarget(((Creature) actor).getState() == SessionState.Text.getLevel() ? 0 : 10, actor.actorId);
                    break;
                case 8:
                    String text = ((Companion) actor).updateHealthState();
                    if (text != null) {
                        GameHud.getInstance();
                        GameHud.showTextPanel(text, null);
                    }
                    break;
                case 64:
                    // Units respond only while the top screen is type 3. Direction 0 picks key 4
                    // or 5 by the parity of the map's originY, and any other direction sends key
                    // 3.
                    if (ScreenManager.topType() == 3) {
                        SessionState.selectedUnit = (Unit) actor;
                        if (actor.getDirCode() == 0) {
                            MainScene.getInstance().isConfirmKey((MapView.getInstance().originY & 1) == 0 ? 4 : 5);
                        } else {
                            MainScene.getInstance().isConfirmKey(3);
                        }
                    }
                default:
            }
        }
    }

    public static void handleRepair(GameScene scene) {
        int id = scene.upAction;
        if (id == 25014) {
            // A bulk repair request (15) is sent only while the repair grid is enabled, and it
            // carries the group chosen in list 25012.
            if (scene.getEntity(25015).isEnabled()) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 15), new NumberValue((short) ((ListBox) scene.getEntity(25012)).getGroup()));
                GameView.setBusy(true, false);
            }
        } else if (id == 25015) {
            Widget entry = GameScene.findEntity(scene, id, 1000);
            // downAction 1 marks an item that needs repair. Only that item's id is sent with
            // request 14.
            if (entry.downAction == 1) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 14), new IntValue(entry.upAction));
                GameView.setBusy(true, false);
            } else {
                ScreenManager.showMessage("此装备无需修理！");
            }
        }

    }

    public static void dispatchAction(GameScene scene) {
        if (scene.itemId / 1000 == 146) {
            SceneController.getInstance();
            SceneController.fillStatus(scene);
        } else if (scene.itemId / 1000 == 95) {
            buildItemPanel(scene, 95024, 0, false);
        } else if (scene.itemId / 1000 == 44) {
            // Type 44 builds panel 44004 from list 1 when attachment 0 is 1, and from list 0 for
            // any value other than 2. Mode 2 builds nothing.
            if (scene.getAttachment(0).getValue() != 2) {
                if (scene.getAttachment(0).getValue() == 1) {
                    buildItemPanel(scene, 44004, 1, false);
                } else {
                    buildItemPanel(scene, 44004, 0, false);
                }
            }
        } else if (scene.itemId / 1000 == 19 && scene.getAttachment(1).getValue() == 1) {
            buildItemPanel(scene, 19006, 0, true);
            buildItemPanel(scene, 19004, 0, false);
        } else {
            // Every remaining scene type is handled with the type-145 entity ids.
            int value = scene.getAttachment(0).getValue();
            if (value == 2) {
                ItemGrid grid = (ItemGrid) scene.getEntity(145004);
                if (!grid.isEnabled()) {
                    scene.setVisible(145004, false);
                    if (value == 1) {
                        grid.setStyle(1, true);
                        grid.upAction = 145003;
                        grid.downAction = 145005;
                        scene.getEntity(145003).downAction = 145004;
                        scene.getEntity(145005).upAction = 145004;
                    }
                }

                // The last argument is true only when label 145003 equals menuLabels[76].
                buildItemPanel(scene, 145004, 0, GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[76]));
            } else if (value == 3) {
                scene.setVisible(145004, false);
                SceneController.getInstance();
                SceneController.fillStatus(scene);
            }

        }
    }

    public static void buildButtonMenu(GameScene scene) {
        String label = null;
        int value = scene.getAttachment(0).getValue();
        int id = scene.upAction;
        if (id == 145004) {
            String name = GameScene.getLabel(scene, 145003);
            // The confirm dialog uses id itemId + 4 and is shown only in mode 1. The label decides
            // whether value 15 or value 16 is quoted.
            if (value == 1) {
                if (name.equals(GameStrings.menuLabels[75])) {
                    label = GameStrings.notices[417] + SessionState.Text.getValue(15);
                } else {
                    label = GameStrings.notices[416] + SessionState.Text.getValue(16);
                }
                ScreenManager.showDialog(label, GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null);
            }
        } else if (id == 145005) {
            String[] options = null;
            String name = GameScene.getLabel(scene, 145003);
            scene.getEntity(145005);
            switch (value) {
                case 1:
                case 3:
                    if (name.equals(GameStrings.menuLabels[75])) {
                        options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[7]};
                    } else {
                        options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[8]};
                    }
                    break;
                case 2:
                    // When the label is menuTexts[10], the request is sent at once and the method
                    // returns, so no menu appears.
                    if (name.equals(GameStrings.menuTexts[10])) {
                        ParamList.getInstance();
                        ParamList.send(1033, new NumberValue((short) 10), new IntValue(GameScene.findEntity(scene, 145005, 1000).upAction));
                        return;
                    } else if (name.equals(GameStrings.menuLabels[10])) {
                        options = new String[]{GameStrings.menuLabels[10], GameStrings.menuLabels[2], GameStrings.menuLabels[5]};
                    } else {
                        options = new String[]{GameStrings.menuLabels[9], GameStrings.menuLabels[2]};
                    }
                    break;
                case 5:
                    int sub = scene.getAttachment(1).getValue();
                    if (sub == 0) {
                        // AutoWalker.costCode packs a cost in its low four digits and a flag in
                        // the fifth. For 12500 the cost is 2500 and the flag is 1. If gold covers
                        // the cost, menuTexts[56] is added. Otherwise menuTexts[55] is added only
                        // when the flag digit is 0, and with neither the list ends at
                        // menuTexts[68].
                        if (SessionState.Text.getGold() >= AutoWalker.costCode % 10000) {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68], GameStrings.menuTexts[56]};
                        } else if (AutoWalker.costCode / 10000 % 10 == 0) {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68], GameStrings.menuTexts[55]};
                        } else {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68]};
                        }
                    } else if (sub == 15) {
                        Dialogs.showItemDialog(new IntValue(GameScene.findEntity(scene, 145005, 1000).upAction));
                        break;
                    } else if (sub == 9) {
                        options = new String[]{GameStrings.menuTexts[1], GameStrings.menuLabels[2], GameStrings.menuLabels[12]};
                    } else {
                        checkAction(GameScene.findEntity(scene, 145005, 1000).upAction, sub);
                    }
                    break;
                case 6:
                    options = new String[]{GameStrings.menuLabels[9], GameStrings.menuLabels[2]};
                default:
            }
            if (options != null) {
                ServerConnection.buildListMenu(options, scene);
            }
        }
    }

    public static void handleSelection(GameScene scene) {
        scene.hideEntity(36007);
        switch (((ListBox) scene.getEntity(36002)).getGroup()) {
            case 0:
                scene.removeFrom(36011, true, 1);
                scene.setCurrent(36012);
                scene.hideEntity(36015);
                fillItemGrid(scene, 36012, SessionState.primaryItems);
                fillItemGrid(scene, 36014, SessionState.secondaryItems);
                // The height is recomputed only for group 0, where both grids 36012 and 36014 are
                // shown again.
                scene.contentHeight = scene.getEntity(36014).y + scene.getEntity(36014).height + 5;
                break;
            case 1:
                scene.showEntityById(36007);
                scene.showEntityById(36015);
                scene.removeFrom(36011, false, 36007);
                scene.setCurrent(36007);
                fillItemGrid(scene, 36007, SessionState.typeOneItems);
                break;
            case 2:
                scene.showEntityById(36007);
                scene.showEntityById(36015);
                scene.removeFrom(36011, false, 36007);
                scene.setCurrent(36007);
                fillItemGrid(scene, 36007, SessionState.typeTwoItems);
            default:
        }
    }

    public static void finishSession(GameScene scene) {
        // The view is marked busy before the request goes out, and entity 51006 is hidden until
        // the reply arrives.
        GameView.setBusy(true, false);
        if (GameScene.getLabel(scene, 51004).equals(GameStrings.menuTexts[97])) {
            scene.setStatsArray(51006, 1103, 36, scene.getAttachment(0).getValue(), null);
        } else {
            scene.setStatsArray(51006, 1103, 37, scene.getAttachment(0).getValue(), null);
        }
        scene.consumeStat(0);
        scene.hideEntity(51006);
    }

    public static void closeDialog(GameScene scene) {
        GameScene other = ScreenManager.findByType(51);
        ParamList.getInstance();
        // Attachment 0 must hold the Item[] to send. An open type-51 screen, if any, then has its
        // stat consumed as well.
        ParamList.sendFrom((Item[]) scene.getAttached(0), 0);
        GameView.setBusy(true, false);
        if (other != null) {
            other.consumeStat(0);
        }
    }

    public static void showResultMessage(GameScene scene) {
        int id = scene.upAction;
        Widget entry = GameScene.findEntity(scene, id, -1);
        if (entry != null) {
            if (id == 51006) {
                int group = ((ListBox) scene.getEntity(51004)).getGroup();
                // upAction 0 sends subcommand 8 directly. Any other value shows a dialog and sends
                // subcommand 24, and group 0 gets an extra option in that dialog.
                if (entry.upAction == 0) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 8), new IntValue(entry.downAction), new ByteMessage((byte) 0));
                } else {
                    GameHud.showDialog(null, "", false, group == 0 ? new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[27]} : new String[]{GameStrings.menuLabels[27]}, scene);
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 24), new IntValue(entry.downAction), new ByteMessage((byte) 0));
                }
            }

        }
    }

    public final void handleTargetChoice(GameScene scene) {
        String text = ServerConnection.loadBannerText(10);
        if (scene.upAction == 38004) {
            ItemSlot item = (ItemSlot) GameScene.findEntity(scene, scene.upAction, 1000);
            if (item != null) {
                if (text.equals(GameStrings.menuLabels[2])) {
                    Dialogs.showItemDialog(new IntValue(item.upAction), new StringValue(""));
                } else if (text.equals(GameStrings.menuLabels[12])) {
                    openChatWith(item.getText(), "");
                } else {
                    // For any other banner choice the two-option menu is opened again, and the
                    // chosen option comes back through this method.
                    ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12]}, scene);
                }
            }

        }
    }

    public final void showStatusMenu(GameScene scene) {
        int id = scene.upAction;
        // 17005 and 17007 open the five-option menu. 17006 and 17008 open prompt 8.
        if (id != 17005 && id != 17007) {
            if (id == 17006 || id == 17008) {
                showPrompt(8, scene, 0, null);
            }
        } else {
            ServerConnection.buildListMenu(new String[]{GameStrings.notices[90], GameStrings.notices[91], GameStrings.notices[92], GameStrings.notices[93], GameStrings.notices[94]}, scene);
        }

    }

    public final void populateLists(GameScene scene) {
        for (int tab = 122005; tab <= 122006; ++tab) {
            Vector source;
            if (tab == 122005) {
                source = SessionState.leftSlots;
            } else {
                source = SessionState.rightSlots;
            }
            int count = source.size();
            ItemGrid grid = (ItemGrid) scene.getEntity(tab);

            for (int row = 0; row < count; ++row) {
                Item[] fields = (Item[]) source.elementAt(row);
                // Codes 28 to 36 and 0 to 8 swap places, as do 27 and 9, and 37 and 38 with 10 and
                // 11. For example 30 becomes 2, 2 becomes 30, 27 becomes 9 and 38 becomes 11. Any
                // other code becomes -1.
                int code = fields[1].getValue();
                if (code >= 28 && code <= 36) {
                    code -= 28;
                } else if (code == 27) {
                    code = 9;
                } else if (code != 37 && code != 38) {
                    if (code >= 0 && code <= 8) {
                        code += 28;
                    } else if (code == 9) {
                        code = 27;
                    } else if (code != 10 && code != 11) {
                        code = -1;
                    } else {
                        code += 27;
                    }
                } else {
                    code -= 27;
                }

                ItemSlot slot = new ItemSlot("", 0, 0);
                slot.upAction = fields[0].getValue();
                slot.downAction = fields[3].getValue();
                // A row whose name equals menuLabels[2] uses action 18 instead of the value in
                // fields[0].
                if (fields[2].toString().equals(GameStrings.menuLabels[2])) {
                    slot.upAction = 18;
                }

                if (tab == 122005) {
                    // On the left tab, positions below 6 get the generic card 101 and no tooltip
                    // is set here, so submitListSelection shows no lines for them.
                    if (code < 6) {
                        slot.setOverlay(itemFor(101, false));
                    } else {
                        slot.setOverlay(itemFor(slot.upAction, false));
                        slot.tooltip = fields[2].toString();
                    }
                } else {
                    slot.setOverlay(itemFor(slot.upAction, false));
                    slot.tooltip = fields[2].toString();
                }

                // Only results below 8 go to setCell, so swapped codes 27 and up never reach the
                // grid.
                if (code < 8) {
                    grid.setCell(slot, code);
                }
            }
        }

        // This runs after both tabs are filled, so a tooltip for the current selection is shown
        // straight away.
        submitListSelection(scene);
    }

    public final void submitListSelection(GameScene scene) {
        int id = scene.upAction;
        if (id == 122005 || id == 122006) {
            ItemGrid grid = (ItemGrid) scene.getEntity(id);
            Widget entry = grid.getCell(grid.getGroup());
            if (entry != null && !((ItemSlot) entry).tooltip.equals("")) {
                // The tooltip is split on "_" into separate lines, shown at the selected cell's
                // position. The timer is keyed to the grid id.
                this.panel.showMessageLines(id, grid.getCellX(grid.getGroup(), true), grid.getCellY(grid.getGroup(), true), UiHelper.splitString(((ItemSlot) entry).tooltip, "_"));
                this.panel.setTimerLimit(id);
                return;
            }
        }

        // Limit 0 is used when no tooltip applies, so any earlier message lines are dropped.
        this.panel.setTimerLimit(0);
    }

    public final void buildOptionsList(GameScene scene) {
        int id = scene.upAction;
        if (id != 122005 && id != 122006) {
            if (id >= 122008 && id <= 122009) {
                ScreenManager.showDialog(GameStrings.notices[55], "", scene.itemId + 2, -1, false, scene, null);
            }
        } else {
            int pos = ((ItemGrid) scene.getEntity(id)).getGroup();
            // The grid position is offset by 28 here, the reverse of the remap in populateLists.
            // Position 8 (36) opens nothing. On the left tab, 6 and 7 use list index 0 and 9 or
            // more use index 1, so 7 maps to 35 and index 0. The right tab always uses index 1.
            if (pos + 28 != 36) {
                int index;
                if (id == 122005) {
                    if (pos + 28 < 34) {
                        return;
                    }

                    pos += 28;
                    if (pos <= 35) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                } else {
                    index = 1;
                }

                Vector[] lists = new Vector[]{new Vector(), new Vector(), new Vector()};
                String[] names = new String[20];
                names[0] = GameStrings.menuLabels[106];
                names[1] = GameStrings.menuLabels[63];
                names[2] = "";
                names[3] = GameStrings.menuLabels[31];
                names[4] = GameStrings.menuLabels[22];
                names[5] = GameStrings.menuLabels[81];
                names[6] = GameStrings.menuLabels[24];
                names[7] = GameStrings.menuTexts[54];
                names[8] = GameStrings.menuTexts[79];
                names[9] = GameStrings.menuLabels[58];
                names[10] = GameStrings.menuLabels[87] + "随机";
                names[11] = GameStrings.menuLabels[87] + "队友";
                names[12] = GameStrings.menuLabels[87] + "敌对";
                names[13] = GameStrings.menuTexts[32];
                names[14] = GameStrings.menuTexts[33];
                names[15] = GameStrings.menuTexts[34];
                names[16] = GameStrings.menuTexts[35];
                names[17] = GameStrings.menuLabels[2];
                names[18] = GameStrings.menuTexts[36];
                names[19] = "";

                // Slots 2 and 19 are empty and left out. Every other slot gets card 4200 + idx and
                // id idx + 1, so slot 3 gets card 4203 and id 4.
                for (int idx = 0; idx < names.length; ++idx) {
                    if (idx != 2 && idx != 19) {
                        lists[0].addElement(new Object[]{ItemTags.cardFromIndex(idx + 4200), new IntValue(idx + 1), names[idx]});
                    }
                }

                int size = SessionState.itemRecords.size();

                for (int idx = 0; idx < size; ++idx) {
                    Item[] record = (Item[]) SessionState.itemRecords.elementAt(idx);
                    // Only records whose field 9 is 0 are listed. The id is 9000000 plus field 4,
                    // and the last value packs fields 1 and 2 as field1 * 1000 + field2, so 3 and
                    // 25 give 3025.
                    if (record[9].getValue() == 0) {
                        lists[1].addElement(new Item[]{new IntValue(9000000 + record[4].getValue()), record[4], record[0], new IntValue(record[1].getValue() * 1000 + record[2].getValue())});
                    }
                }

                // The third list is replaced by the dataSource vector itself, not a copy.
                lists[2] = this.dataSource.extraEntries;
                openSelectWindow(scene, index, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]}, lists);
                return;
            }
        }
    }

    public final void handleItemAction(GameScene scene) {
        int id = scene.upAction;
        if (id != 19007 && id != 19003) {
            if (id == 19004) {
                // The quantity field (1003) is prefilled with the full amount. Focus then moves to
                // 19003, the matching confirm handled above. 19006 pairs with 19007 in the same
                // way.
                ScreenManager.showDialog(GameStrings.notices[417] + SessionState.Text.getValue(15), GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null).setEntityText(1003, "" + SessionState.Text.getValue(15));
                scene.setCurrent(19003);
            } else if (id == 19006) {
                ScreenManager.showDialog(GameStrings.notices[416] + SessionState.Text.getValue(16), GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null).setEntityText(1003, "" + SessionState.Text.getValue(16));
                scene.setCurrent(19007);
            } else if (id != 19008 && id != 19009) {
                if (id == 19001 || id == 19005) {
                    Widget entry = ((ItemGrid) scene.focus).getCell(((ItemGrid) scene.focus).getGroup());
                    if (entry != null && entry.upAction != -1) {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(entry.upAction), new IntValue(0));
                        GameView.setBusy(true, false);
                    }
                }
            } else {
                Widget entry = GameScene.findEntity(scene, 19001, -1);
                if (entry == null || entry.upAction == -1) {
                    return;
                }

                // 19008 opens the info panel and 19009 sends request 137. Both then return focus
                // to grid 19001.
                if (id == 19008) {
                    openInfoPanel(entry.upAction);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 137), new IntValue(entry.upAction));
                    GameView.setBusy(true, false);
                }

                scene.setCurrent(19001);
            }
        } else {
            Widget entry;
            // Confirm 19003 takes its entry from grid 19005. Confirm 19007 takes it from grid
            // 19001.
            if (id == 19003) {
                entry = GameScene.findEntity(scene, 19005, -1);
            } else {
                entry = GameScene.findEntity(scene, 19001, -1);
            }

            // An empty cell or an upAction of -1 means no item, so nothing is sent.
            if (entry == null || entry.upAction == -1) {
                return;
            }

            // Label menuLabels[76] on the focused widget selects the bag-owner side. Any other
            // label acts on the player's own items.
            if (scene.focus.getText().equals(GameStrings.menuLabels[76])) {
                ItemTags tags = SessionState.findItem(entry.upAction, Dialogs.bagOwner);
                // When attachment 1 is 1, the item is released locally and a battle action is sent
                // at once. Otherwise a request goes through ParamList, the view is marked busy,
                // and then the item is released.
                if (scene.getAttachment(1).getValue() == 1) {
                    // A flagged stack with more than one unit asks for a quantity first, through
                    // dialog itemId + 6 prefilled with the stack size. Nothing is released or sent
                    // on this path.
                    if (tags.hasHighBit() && tags.scale > 1) {
                        ScreenManager.showDialog("", GameStrings.notices[194], scene.itemId + 6, -1, true, scene, null).setEntityText(1003, "" + (int) tags.scale);
                    } else {
                        SessionState.releaseItem(entry.upAction, Dialogs.bagOwner);
                        PacketDispatcher.sendBattleAction((short) 30, MainScene.frameTotal, entry.upAction, (byte) entry.downAction);
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 141), new IntValue(entry.upAction), new ByteMessage((byte) tags.scale));
                    GameView.setBusy(true, false);
                    SessionState.releaseItem(entry.upAction, Dialogs.bagOwner);
                }

                scene.setCurrent(19001);
            } else {
                ItemTags tags = SessionState.findItem(entry.upAction, SessionState.playerId);
                if (scene.getAttachment(1).getValue() == 1) {
                    SessionState.releaseItem(entry.upAction, SessionState.playerId);
                    PacketDispatcher.sendBattleAction((short) 29, MainScene.frameTotal, entry.upAction, (byte) entry.downAction);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 128), new IntValue(entry.upAction), new ByteMessage((byte) tags.scale));
                    GameView.setBusy(true, false);
                    SessionState.releaseItem(entry.upAction, SessionState.playerId);
                }

                scene.setCurrent(19005);
            }

            // Both grids are rebuilt after any transfer, because an item leaves one side and may
            // appear on the other.
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        }

    }

    public final void handleItemCommand(GameScene scene) {
        String action = ServerConnection.loadBannerText(10);
        // Every branch reads the focused grid's selected cell, so focus must be an ItemGrid with a
        // non-null cell at its current group.
        ItemGrid grid = (ItemGrid) scene.focus;
        if (action == GameStrings.menuLabels[76]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            // This uses the same quantity prompt as handleItemAction. In this path the grids are
            // refreshed only after a direct release.
            if (tags.hasHighBit() && tags.scale > 1) {
                ScreenManager.showDialog("", GameStrings.notices[194], scene.itemId + 6, -1, true, scene, null).setEntityText(1003, "" + (int) tags.scale);
            } else {
                SessionState.releaseItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
                PacketDispatcher.sendBattleAction((short) 30, MainScene.frameTotal, grid.getCell(grid.getGroup()).upAction, (byte) grid.getCell(grid.getGroup()).downAction);
                applyItemAction(scene, 19001, 0, 2);
                applyItemAction(scene, 19005, 1, 2);
            }
        } else if (action == GameStrings.menuLabels[75]) {
            SessionState.releaseItem(grid.getCell(grid.getGroup()).upAction, SessionState.playerId);
            PacketDispatcher.sendBattleAction((short) 29, MainScene.frameTotal, grid.getCell(grid.getGroup()).upAction, (byte) grid.getCell(grid.getGroup()).downAction);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[102]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 141), new IntValue(grid.getCell(grid.getGroup()).upAction), new ByteMessage((byte) tags.scale));
            GameView.setBusy(true, false);
            SessionState.releaseItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[101]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, SessionState.playerId);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 128), new IntValue(grid.getCell(grid.getGroup()).upAction), new ByteMessage((byte) tags.scale));
            GameView.setBusy(true, false);
            SessionState.releaseItem(grid.getCell(grid.getGroup()).upAction, SessionState.playerId);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[104]) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 137), new IntValue(grid.getCell(grid.getGroup()).upAction));
            GameView.setBusy(true, false);
        } else if (action == GameStrings.notices[87]) {
            openInfoPanel(grid.getCell(grid.getGroup()).upAction);
            GameView.setBusy(true, false);
        } else {
            GameView.setBusy(true, false);
            ParamList.getInstance();
            ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(grid.getCell(grid.getGroup()).upAction), new IntValue(0));
        }

    }
}
