package work.mainmy;
import app.gfx.Animator;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;

import java.util.Vector;

import work.actor.ItemTags;
import work.actor.MapView;
import work.actor.PetRecord;
import work.actor.SessionState;
import work.highwnd.InputForm;
import work.tables.GameStrings;
import work.res.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.Widget;

// Handlers for the item placement, enchanting, socketing, forging and selection dialogs.
public final class Dialogs {
    /**
     * Holds the {command, group} pairs for the request last sent with subcommand 26. It is rebuilt
     * on every 52006 and is shared by all instances.
     */
    public static Vector cachedHit;
    public static boolean enabled = true;

    public ActionHandler owner;
    public String lastMessage = null;
    int counter2 = 0;

    public final void placeItem(GameScene gs) {
        // With no records the popup is not built. Instead the two requests are sent in order (3,
        // then 4), the index is emptied and every type 84 screen is closed.
        if (SessionState.itemRecords.size() != 0) {
            // A null scene is replaced by a new type 84 screen, so callers may pass null.
            if (gs == null) gs = ScreenManager.create(84);
            gs.title = GameStrings.menuTexts[39];
            gs.setAttachment(0, new Sprite(40044));
            gs.setAttachment(1, (Object) null);
            gs.setAttachment(2, new Sprite(4652222, 0));
            gs.setAttachment(3, new IntValue(0));
            gs.setAttachment(4, new IntValue(0));
            // Attachment 5 records the time the popup was opened.
            gs.setAttachment(5, new LongValue(System.currentTimeMillis()));
            Item[] baseItem = null;
            int centerPoint = MapView.getInstance().originX;
            // The first record with any coordinate in the current hundred-bucket is used at once.
            // Otherwise the loop ends and the record with the smallest slot 2 value is used.
            for (int i = SessionState.itemRecords.size() - 1; i >= 0; i--) {
                Item[] colItem = (Item[]) SessionState.itemRecords.elementAt(i);
                Vector data = (Vector) SessionState.itemIndex.lookup(colItem[2].getValue());
                if (data != null) {
                    int size = data.size();
                    for (int j = size - 1; j >= 0; j--) {
                        Item[] itemCoord = (Item[]) data.elementAt(j);
                        // Records are matched by the hundreds of the map origin, so an origin of
                        // 1234 matches coordinates 1200 through 1299 but not 1300. Integer
                        // division truncates toward zero, so -50 and 50 both fall in bucket 0.
                        if (centerPoint / 100 == itemCoord[0].getValue() / 100) {
                            baseItem = colItem;
                            layoutPopup(gs, baseItem);
                            return;
                        }
                    }
                }

                // Without a match, fall back to the record with the lowest value in slot 2
                if (baseItem != null) {
                    // The comparison is strict and records are walked from last to first, so on a
                    // tie the record with the higher index is kept.
                    if (colItem[2].getValue() < baseItem[2].getValue()) {
                        baseItem = colItem;
                    }
                } else
                    baseItem = colItem;
            }

            layoutPopup(gs, baseItem);
            return;
        }

        ParamList.getInstance();
        ParamList.send(1578, new ByteMessage((byte) 3));
        ParamList.getInstance();
        ParamList.send(1578, new ByteMessage((byte) 4));
        // Cleared after both requests are queued, so the next lookups start empty.
        SessionState.itemIndex.clear();
        GameView.setBusy(true, false);
        ScreenManager.closeType(84);
    }

    public final void handleEnchant(GameScene gs) {
        int command = gs.command;
        // Holds one selection flag per material group, 0 to 3. Nonzero means the material in that
        // group is chosen.
        int[] attMatItem = (int[]) gs.getAttached(0);
        ListBox material = (ListBox) gs.getEntity(52005);
        int i;
        Widget b2, b3, _gridA;
        if (command == 52003 || command == 52004) {
            ItemSlot item = (ItemSlot) GameScene.findEntity(gs, command, -1);
            if (item != null) {
                // Only slots with a non-empty tooltip open the detail dialog.
                if (!item.tooltip.equals(""))
                    GameController.showDialog(item.getText(), item.tooltip, true, null, gs);
            }
        } else if (command == 52002) {
            // An empty target slot opens the item chooser in mode 2. A filled slot offers the list
            // menu that handleConfirmResult reads back by label.
            if (GameScene.findEntity(gs, 52002, -1) == null) {
                owner.showChoicePrompt(2, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
            } else {
                String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                ServerConnection.buildListMenu(strsub, gs);
            }
        } else if (command == 52005) {
            int nGroup = ((ListBox) gs.getEntity(52005)).getGroup();
            _gridA = GameScene.findEntity(gs, 52003, nGroup);
            if (_gridA != null && _gridA.command != -1) {
                // The icon is chosen from the flag's old value, before the flip. A set flag gets
                // 70017 and is cleared; a clear flag gets 70018 and is set.
                material.setIcon(attMatItem[nGroup] != 0 ? new Sprite(70017) : new Sprite(70018), nGroup);
                attMatItem[nGroup] = (attMatItem[nGroup] == 0 ? 1 : 0);
            }
        } else if (command == 52001) {
            // A target item in group 0 of 52002 is required before the option request is sent.
            _gridA = GameScene.findEntity(gs, 52002, 0);
            if (_gridA == null) {
                ScreenManager.showMessage("请选择您要的附魔物品！");
                return;
            }
            // 52011 keeps exactly one of 52007 and 52010 visible, and the visible one picks which
            // entity supplies the option value.
            b2 = GameScene.findEntity(gs, gs.getEntity(52007).isEnabled() ? 52007 : 52010, 0);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 27), new IntValue(_gridA.downAction), new IntValue(b2.command));
            GameView.setBusy(true, false);
        } else if (command == 52006) {
            int[] btNoSel = new int[4];
            Animator si3 = (Animator) gs.getAttached(2);
            Animator si2 = (Animator) gs.getAttached(1);
            if (cachedHit == null) {
                cachedHit = new Vector();
            } else {
                cachedHit.removeAllElements();
            }

            si3.setFrame(0, 0);
            si3.setFlag(1, true);
            si2.setFrame(0, 0);
            si2.setFlag(1, true);

            for (i = 0; i < 4; ++i) {
                b3 = GameScene.findEntity(gs, 52003, i);
                if (b3 != null) {
                    // A chosen material whose command is 0 counts the same as an unchosen one,
                    // both here and in the check below.
                    btNoSel[i] = attMatItem[i] != 0 ? b3.command : 0;
                } else {
                    btNoSel[i] = 0;
                }

                if (btNoSel[i] != 0) {
                    int[] arrayOfInt = new int[]{52004, i};
                    cachedHit.addElement(arrayOfInt);
                }
            }

            if (btNoSel[0] == 0 && btNoSel[1] == 0 && btNoSel[2] == 0 && btNoSel[3] == 0) {
                ScreenManager.showMessage("请选择您所需的附魔特效！");
                return;
            }

            _gridA = GameScene.findEntity(gs, 52002, 0);
            int[] arr = new int[2];
            arr[0] = 52002;
            // The enchant target {52002, 0} is always added after the chosen material slots.
            cachedHit.addElement(arr);
            ParamList.getInstance();
            // Unchosen groups are sent as 0, so the request always carries four material values.
            ParamList.send(1534, new NumberValue((short) 26), new IntValue(_gridA.downAction), new IntValue(btNoSel[0]), new IntValue(btNoSel[1]), new IntValue(btNoSel[2]), new IntValue(btNoSel[3]));
            GameView.setBusy(true, false);
        } else {
            if (command != 52008 && command != 52009) {
                if (command == 52011) {
                    if (gs.getEntity(52007).isEnabled()) {
                        gs.hideEntity(52007);
                        gs.showEntityById(52010);
                    } else {
                        gs.hideEntity(52010);
                        gs.showEntityById(52007);
                    }
                }

            } else {
                for (i = 0; i < 4; ++i) {
                    _gridA = GameScene.findEntity(gs, 52003, i);
                    // 52008 chooses every group whose slot holds an item. Empty groups that are
                    // still flagged are cleared by the else branch. 52009 clears every flagged
                    // group.
                    if (_gridA != null && _gridA.command != -1 && command == 52008) {
                        material.setIcon(new Sprite(70018), i);
                        attMatItem[i] = 1;
                    } else if (attMatItem[i] != 0) {
                        material.setIcon(new Sprite(70017), i);
                        attMatItem[i] = 0;
                    }
                }

            }
        }
    }

    public final void handleSocket(GameScene gs) {
        int command = gs.command;
        if (command == 53003) {
            ItemSlot item = (ItemSlot) gs.getEntity(53002);
            if (!item.getText().equals("")) {
                ItemSlot ite = (ItemSlot) GameScene.findEntity(gs, 53003, -1);
                // Slot command 0 is an unopened hole, 1 is an empty hole, and any other value is a
                // hole holding a gem named in the tooltip.
                if (ite.command == 0) {
                    // The hole number shown is the grid group plus one, so group 0 is shown as 1.
                    // The confirm result comes back as actionIndex + 1, and a replace as
                    // actionIndex + 2.
                    ScreenManager.showDialog("你确定开第" + (1 + ((ItemGrid) gs.getEntity(53003)).getGroup()) + "个孔吗？", "", gs.actionIndex + 1, -1, false, gs, null);
                } else if (ite.command == 1) {
                    owner.showChoicePrompt(64, gs, 0, new String[]{GameStrings.menuTexts[162], GameStrings.menuLabels[2]});
                } else {
                    ScreenManager.showDialog("您当前孔镶嵌了" + ite.tooltip + "宝石，是否要替换？", "", gs.actionIndex + 2, -1, false, gs, null);
                }
            } else {
                ScreenManager.showMessage("请先选择你要操作的装备！");
                // Focus moves back to the equipment slot so that one can be chosen first.
                gs.setCurrent(53001);
            }
        } else if (command == 53001) {
            owner.showChoicePrompt(2, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
        }

    }

    public final void handleForge(GameScene gs) {
        int command = gs.command;
        Widget pgrid = GameScene.findEntity(gs, command, 1000);
        Widget _gridA, b2, b3;
        int k;
        // Nothing happens unless the command has a widget in group 1000.
        if (pgrid != null) {
            // mft comes from attachment 0 and forgeType from attachment 2.
            int mft = gs.getAttachment(0).getValue();
            int forgeType = gs.getAttachment(2).getValue();
            if (command == 57040) {
                if (forgeType == 0) {
                    ParamList.getInstance();
                    ParamList.send(1521, new NumberValue((short) 16), new IntValue(GameScene.findEntity(gs, 57005, 0).command), new ByteMessage((byte) (5 + ((ListBox) pgrid).getGroup())));
                }
            } else if (command == 57004) {
                // mft 100 edits permissions. An empty slot asks for a daily limit of up to 4
                // characters; a filled slot offers the allow or deny menu.
                if (mft == 100) {
                    if (pgrid.command == -1) {
                        InputForm.open("请输入每日最多可提取的物品上限：", 4, 32, GameScene.findEntity(gs, command, 1002).getText(), gs);
                    } else {
                        String[] strsub = new String[]{"允许", "不允许"};
                        ServerConnection.buildListMenu(strsub, gs);
                    }
                } else if (mft == 101) {
                } else if (mft != 2846 && forgeType != 3 && forgeType != 1) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(pgrid.command));
                } else if (mft == 2871) {
                    ScreenManager.showMessage("该位置只能放入公会守护兽！");
                } else if (pgrid.command == -1) {
                    int num = 2;
                    // Pet-type slots for 2846 and 2878 open the chooser in mode 2048; all other
                    // slots use mode 2.
                    if (mft == 2846) {
                        num = 2048;
                    } else if (mft == 2878) {
                        num = 2048;
                    }
                    owner.showChoicePrompt(num, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
                } else {
                    String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                    ServerConnection.buildListMenu(strsub, gs);
                }
            } else if (command == 57006) {
                Widget _gridB = GameScene.findEntity(gs, command, -1);
                if (forgeType == 3) {
                    if (GameScene.findEntity(gs, 57004, 1000).command == -1) {
                        showSelectPrompt(gs, 57004, 2878);
                    } else if (_gridB.command == -1) {
                        owner.showChoicePrompt(8192, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
                    } else {
                        String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                        ServerConnection.buildListMenu(strsub, gs);
                    }
                } else if (forgeType == 1) {
                    if (_gridB.command == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (mft == 2877) {
                        // The material's current count in leftAction is given as the default
                        // input.
                        InputForm.open("放入更多的材料可以提高改造的效果，请输入材料的数量：", 8, 32, (new StringBuilder(String.valueOf(_gridB.leftAction))).toString(), gs);
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(_gridB.command));
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(_gridB.command));
                }
            } else if (command == 57008) {
                // No mft in this command does anything until an item is placed in 57004.
                if (GameScene.findEntity(gs, 57004, 1000).command == -1) {
                    showSelectPrompt(gs, 57004, mft);
                } else if (mft == 2846) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 8), new IntValue(pgrid.downAction), new ByteMessage((byte) 0));
                } else if (mft == 2847) {
                    if (GameScene.findEntity(gs, 57010, 1000).command == -1) {
                        showSelectPrompt(gs, 57010, mft);
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 14), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction));
                    }
                } else if (mft != 2825 && mft != 2826 && mft != 2852 && mft != 2870 && mft != 2872) {
                    if (mft != 2881 && mft != 2888) {
                        if (mft == 2883) {
                            ParamList.getInstance();
                            ParamList.send(1032, new ByteMessage((byte) 23), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction), new IntValue(3));
                        } else {
                            ParamList.getInstance();
                            ParamList.send(1032, new ByteMessage((byte) 23), new IntValue(GameScene.findEntity(gs, 57008, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).command), new IntValue(1));
                        }
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 23), new IntValue(GameScene.findEntity(gs, 57008, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).command), new IntValue(2));
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 11), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(pgrid.command));
                }
            } else if (command == 57010) {
                if (mft == 2847 || mft == 2883) {
                    if (GameScene.findEntity(gs, 57004, 1000).command == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (pgrid.command == -1) {
                        Widget ba = GameScene.findEntity(gs, 57004, 1000);
                        // Every category from 2 to 13 is tested, and rightAction keeps the highest
                        // one that is valid. If none is valid, rightAction is left unchanged.
                        for (int i = 2; i <= 13; ++i) {
                            if (ItemTags.isCategoryValid(i, ba.command)) {
                                ba.rightAction = i;
                            }
                        }

                        owner.showChoicePrompt(2, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
                    } else {
                        String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                        ServerConnection.buildListMenu(strsub, gs);
                    }
                }
            } else if (command != 57021 && command != 57022) {
                if (command == 57020) {
                    if (mft == 100) {
                        ScreenManager.showDialog("确定更改*3" + GameScene.findEntity(gs, 57003, 0).getText() + "*0的权限吗？", "", gs.actionIndex + 1, -1, false, gs, null);
                    } else if (forgeType != 3 && forgeType != 1 && mft != 2846) {
                        String error = gs.getEntity(57001).getText();
                        // An empty 57001 text means no error. The request is then sent and notice
                        // 73 is shown in its place, so a message appears either way.
                        if (error.equals("")) {
                            error = GameStrings.notices[73];
                            // The flag in attachment 1 is set before the request goes out.
                            gs.getAttachment(1).setValue(1);
                            if (mft == 2812) {
                                ParamList.getInstance();
                                ParamList.send(1521, new NumberValue((short) 17), new IntValue(GameScene.findEntity(gs, 57003, 0).command));
                            } else {
                                _gridA = GameScene.findEntity(gs, 57005, 0);
                                ParamList.getInstance();
                                ParamList.send(1521, new NumberValue((short) 3), new IntValue(_gridA.command), new ByteMessage((byte) _gridA.downAction));
                            }
                        }

                        ScreenManager.showMessage(error);
                    } else if (GameScene.findEntity(gs, 57004, 1000).command == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (forgeType == 3 && GameScene.findEntity(gs, 57006, 1000).command == -1) {
                        showSelectPrompt(gs, 57006, 2878);
                    } else if (mft == 2847 && GameScene.findEntity(gs, 57010, 1000).command == -1) {
                        showSelectPrompt(gs, 57010, mft);
                    } else {
                        String error = gs.getEntity(57001).getText();
                        if (error.equals("")) {
                            if (mft == 2846) {
                                ParamList.getInstance();
                                ParamList.send(1506, new NumberValue((short) 10), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 0).command));
                            } else if (forgeType == 3) {
                                ParamList.getInstance();
                                ParamList.send(1506, new NumberValue((short) 4), new ByteMessage((byte) 0), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57006, 1000).downAction));
                            } else if (mft == 2847) {
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 116), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction));
                            } else if (mft == 2827) {
                                _gridA = GameScene.findEntity(gs, 57006, -1);
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 76), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(_gridA.command), new ByteMessage((byte) _gridA.downAction), new IntValue(_gridA.leftAction));
                            } else if (mft == 2877) {
                                sendBatchCommand(gs, (short) 4, null, 0);
                            } else if (mft == 2883) {
                                ParamList.getInstance();
                                ParamList.send(1534, new NumberValue((short) 15), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction));
                            } else if (mft != 2881 && mft != 2888) {
                                // Maps mft to the subcommand of message 1534. For example, 2852
                                // sends 118, 2826 sends 9, and any mft not listed sends 7.
                                if (mft == 2852) {
                                    k = 118;
                                } else if (mft == 2870) {
                                    k = 125;
                                } else if (mft == 2872) {
                                    k = 127;
                                } else if (mft == 2826) {
                                    k = 9;
                                } else if (mft == 2882) {
                                    k = 12;
                                } else if (mft == 2883) {
                                    k = 15;
                                } else if (mft == 2823) {
                                    k = 75;
                                } else if (mft == 2824) {
                                    k = 77;
                                } else {
                                    k = 7;
                                }

                                ParamList.getInstance();
                                ParamList.send(1534, new NumberValue((short) k), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction));
                            } else {
                                ParamList.getInstance();
                                ParamList.send(1534, new NumberValue((short) 22), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).command));
                            }
                        } else
                            ScreenManager.showMessage(error);
                    }
                } else if (command == 57024 && mft == 2804) {
                    String error = gs.getEntity(57001).getText();
                    if (error.equals("")) {
                        b3 = GameScene.findEntity(gs, 57005, 0);
                        ParamList.getInstance();
                        ParamList.send(1521, new NumberValue((short) 22), new IntValue(b3.command), new ByteMessage((byte) b3.downAction));
                        GameView.setBusy(true, false);
                    } else
                        ScreenManager.showMessage(error);
                }
            } else if (mft != 2827 && mft != 2877 && mft != 2846) {
            } else {
                // Only 57021 and 57022 with mft 2827, 2877 or 2846 get here. Each of them needs an
                // item in 57004 before anything is sent.
                b2 = GameScene.findEntity(gs, 57004, 1000);
                if (b2.command == -1) {
                    showSelectPrompt(gs, 57004, mft);
                } else {
                    // A 2846 request carries an IntValue here; 2827 and 2877 carry a ByteMessage.
                    Item n = mft == 2846 ? new IntValue(0) : new ByteMessage((byte) 0);
                    sendActionPacket(mft, new IntValue(b2.downAction), n, new NumberValue((short) 0));
                }
            }
        }
    }

    public final void handleConfirmResult(GameScene gs) {
        // Attachment 0 is the same value that handleForge reads as mft, not the one it calls
        // forgeType.
        int forgeType = gs.getAttachment(0).getValue();
        int command = gs.command;
        String infoStr;
        if (command == 57021 && forgeType == 2827) {
            // The pending list is indexed by the current value of panel 10 and is set to null once
            // the request is sent.
            Item[] choice = (Item[]) GameController.pendingList.elementAt(ServerConnection.getPanelValue(10));
            sendActionPacket(forgeType, new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), choice[1], choice[2]);
            GameController.pendingList = null;
        } else if (command == 57022 && forgeType == 2877) {
            Item nChoice = ((Item[]) GameController.pendingList.elementAt(ServerConnection.getPanelValue(10)))[0];
            sendBatchCommand(gs, (short) 2, nChoice, 0);
            GameController.pendingList = null;
        } else if (command == 57022 && forgeType == 2846) {
            Item nChoice = ((Item[]) GameController.pendingList.elementAt(ServerConnection.getPanelValue(10)))[0];
            sendActionPacket(forgeType, new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), nChoice, null);
            GameController.pendingList = null;
        } else {
            infoStr = ServerConnection.loadBannerText(10);
            // These two labels must match exactly the strings offered by the permission menu in
            // handleForge for mft 100. The chosen one is stored as 1 or 0 in the slot's command.
            if (!infoStr.equals("允许") && !infoStr.equals("不允许")) {
                // Matches the first entry of the list menu built for an occupied slot.
                if (infoStr.equals(GameStrings.menuLabels[2])) {
                    if (forgeType == 2878 || forgeType == 2846) {
                        createPetPropertyDialog(0, GameScene.findEntity(gs, command, 1000).downAction);
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(GameScene.findEntity(gs, command, 1000).downAction), new IntValue(0));
                    }
                } else if (infoStr.equals(GameStrings.menuLabels[141])) {
                    int _m;
                    if (forgeType == 2878) {
                        if (command == 57006)
                            _m = 2048;
                        else
                            _m = 2;
                    } else if (forgeType == 2846)
                        _m = 2048;
                    else
                        _m = 2;
                    owner.showChoicePrompt(_m, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
                }
            } else {
                int lo = infoStr.equals("允许") ? 1 : 0;
                Widget b2 = GameScene.findEntity(gs, command, 1000);
                b2.command = lo;
                ItemSlot b3 = (ItemSlot) GameScene.findEntity(gs, command, 1002);
                b3.setName(infoStr);
            }

        }
    }

    public final void handlePickedObject(GameScene gs) {
        Object selected = owner.getSelectedObject();
        int forgeType = gs.getAttachment(0).getValue();
        // For 2846 and 2878 the picked object is cast to PetRecord; every other type casts it to
        // ItemTags.
        if (forgeType == 2846) {
            sendActionPacket(forgeType, new IntValue(((PetRecord) selected).getId()), new IntValue(0), null);
        } else if (forgeType == 2878) {
            IntValue first = new IntValue(0);
            IntValue second = new IntValue(0);
            // Picking for slot 57004 fills the first value and leaves the second at 0. Picking for
            // any other slot keeps the 57004 item as first and sends the pick as second.
            if (gs.command == 57004) {
                first.value = ((PetRecord) selected).getId();
            } else {
                first.value = GameScene.findEntity(gs, 57004, 1000).downAction;
                second.value = ((PetRecord) selected).getId();
            }
            sendActionPacket(forgeType, first, second, null);
        } else if (forgeType == 2883) {
            IntValue first = new IntValue(0);
            IntValue second = new IntValue(0);
            if (gs.command == 57004) {
                first.value = ((ItemTags) selected).id;
            } else {
                first.value = GameScene.findEntity(gs, 57004, 1000).downAction;
                second.value = ((ItemTags) selected).id;
            }
            sendActionPacket(forgeType, first, second, null);
        } else if (forgeType == 2847 && gs.command == 57010) {
            // The view is set busy before the request is sent.
            GameView.setBusy(true, false);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 114), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(((ItemTags) selected).id));
        } else {
            sendActionPacket(forgeType, new IntValue(((ItemTags) selected).id), new ByteMessage((byte) 0), new NumberValue((short) 0));
        }
    }

    public final void handleSelect(GameScene g) {
        String optiontext = ServerConnection.loadBannerText(10);
        // Nothing happens unless the command has a slot in group 1000.
        ItemSlot slot = (ItemSlot) GameScene.findEntity(g, g.command, 1000);
        if (slot != null) {
            // Label 12 opens a chat with the name in the slot's tooltip. Label 22 runs the menu
            // action for the slot's command.
            if (optiontext.equals(GameStrings.menuLabels[12]))
                owner.openChatWith(slot.tooltip, "");
            else if (optiontext.equals(GameStrings.menuLabels[22])) {
                IntValue menuValue = new IntValue(slot.command);
                handleMenuAction(menuValue);
            }
        }
    }

}
