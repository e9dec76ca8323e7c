package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Inventory;
import work.actor.InventoryItem;
import work.actor.MapActor;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.tables.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollPanel;
import work.widget.Widget;

public final class ActionHandler {

    public Vector items;
    public String currentTarget = "";
    public MenuNavigator navigator;
    private Vector chatList;
    private String[] labels;
    private ServerConnection dataHelper = ServerConnection.getInstance();
    private Vector entries2 = new Vector();
    private Vector selected = new Vector();
    private Vector blockedNames = new Vector(5);
    private static Vector[] pageLists;
    private Vector rows = new Vector();
    private Vector pending = new Vector();

    /**
     * Attachment 0 selects the mode and list 39002 supplies the chosen label. When confirmed, the
     * label becomes a numeric code sent on or stored as a stat. When not confirmed, the focused
     * entity decides what happens.
     */
    public static void useItem(GameScene scene, boolean confirmed) {
        int mode = scene.getAttachment(0).getValue();
        String choice = scene.getEntity(39002).getText();
        if (confirmed) {
            Item[] args;
            // These labels are the same ones setOptionLabels puts into list 39002 for scene type
            // 39. Mode 1 uses the first three and mode 0 the next three.
            if (choice.equals(GameStrings.menuTexts[199])) {
                args = new Item[]{new NumberValue((short) 10)};
            } else if (choice.equals(GameStrings.itemTexts[118])) {
                args = new Item[]{new NumberValue((short) 40)};
            } else if (choice.equals(GameStrings.menuLabels[69])) {
                args = new Item[]{new NumberValue((short) 70)};
            } else if (choice.equals(GameStrings.menuLabels[73])) {
                args = new Item[]{new NumberValue((short) 0)};
            } else if (choice.equals(GameStrings.itemTexts[169])) {
                args = new Item[]{new NumberValue((short) 1)};
            } else if (choice.equals(GameStrings.menuLabels[94])) {
                args = new Item[]{new NumberValue((short) 2)};
            } else if (choice.equals(GameStrings.menuLabels[143])) {
                args = new Item[]{new NumberValue((short) 65)};
            } else {
                args = null;
            }
            if (mode == 1) {
                if (scene.getStat(0) == null) {
                    scene.showEntityById(39008);
                    // The first request creates stat 0 sized to the grid's row count. Later calls
                    // reset it and overwrite only stat 4 with the new code.
                    scene.setStatsArray(0, 1151, 4, ((ItemGrid) scene.getEntity(39004)).getRowCount(), args);
                } else {
                    scene.setStats(0, -1, 0, 1, 0);
                    scene.getStat(4).setValue(args[0].getValue());
                }
                ((ScrollPanel) scene.getEntity(39005)).reset();
                scene.consumeStat(0);
            } else if (mode == 0) {
                // Code 1 is the only choice that brings panel 39003 forward. Every other choice
                // hides it.
                if (args[0].getValue() == 1) {
                    scene.showEntityById(39003);
                    scene.bringToFront(39003);
                    scene.setFocus(39004);
                } else {
                    scene.hideEntity(39003);
                }
                scene.hideEntity(39004);
                ParamList.getInstance();
                ParamList.send(1532, args[0]);
            }
        } else if (scene.currentId == 39004) {
            ItemSlot slot = (ItemSlot) GameScene.findEntity(scene, scene.currentId, 1001);
            if (slot != null) {
                // The three mode 1 labels open the detail view. Of the mode 0 labels, only two
                // send a request.
                if (!choice.equals(GameStrings.menuTexts[199]) && !choice.equals(GameStrings.itemTexts[118]) && !choice.equals(GameStrings.menuLabels[143])) {
                    if (choice.equals(GameStrings.menuLabels[69])) {
                        ParamList.getInstance();
                        ParamList.send(1127, new ByteMessage((byte) 15), new IntValue(slot.itemKey));
                    } else if (choice.equals(GameStrings.itemTexts[169])) {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(slot.itemKey), new IntValue(0));
                    }
                } else {
                    Dialogs.showDetail(new IntValue(slot.itemKey), new StringValue(""));
                }
            }
        } else if (scene.currentId == 39003) {
            MenuNavigator.open(-1, 2, -1);
        }
    }

    private static String markerFor(int code) {
        String marker;
        switch (code) {
            case 2000:
                marker = "*4";
                break;
            case 2001:
                marker = "*3";
                break;
            case 2003:
                marker = "*4";
                break;
            case 2004:
                marker = "*7";
                break;
            case 2005:
            case 2022:
            case 2026:
                marker = "*2";
                break;
            case 2017:
                marker = "*8";
                break;
            default:
                marker = "*0";
                break;
        }
        return marker;
    }

    /**
     * Returns null for a null scene. The result holds the same row arrays as the source, so only
     * the order of the rows is separate.
     */
    private Vector copyRows(GameScene scene, Vector source) {
        if (scene != null) {
            Vector result = new Vector();
            int size = source.size();
            // Scene ids carry their type in the thousands, for example 93045 gives type 93.
            int type = scene.getId() / 1000;
            switch (type) {
                case 93:
                    {
                        ScreenManager.findByType(GameStrings.currentMenu);
                        break;
                    }
                default:
                    break;
            }
            for (int i = 0; i < size; i++) {
                result.addElement((Item[]) source.elementAt(i));
            }
            sortRows(type, result);
            return result;
        }
        return null;
    }

    /**
     * A null list counts as empty. Returns null when checkGrid fails, so callers must handle a
     * missing grid.
     */
    private static ItemGrid fillGrid(GameScene scene, int entityId, Vector entries) {
        int size;
        if (entries != null) {
            size = entries.size();
        } else {
            size = 0;
        }
        ItemGrid grid = (ItemGrid) scene.getEntity(entityId);
        // Without flag 32 the grid is only grown or cleared and never filled.
        if (!grid.hasFlag(32)) {
            if (size > grid.getCellCount()) {
                grid.setCellCount(size);
            } else {
                grid.clear();
            }
        } else if (GameScene.checkGrid(scene, entityId, entityId, size > 0)) {
            int columns = grid.getColumnCount();
            // Each row takes one grid line of `columns` cells, with the name in cell 0 and row[2]
            // in cell 2. For example, 3 columns and 4 rows give 12 cells, and row 2 writes cells 6
            // and 8. At least 3 columns are needed to keep cell 2 inside its row.
            grid.setCellCount(size * columns);
            for (int i = 0; i < size; i++) {
                Item[] row = (Item[]) entries.elementAt(i);
                ItemSlot slot = new ItemSlot(row[0].toString(), GameStrings.colorPalette[0], 0);
                slot.tag = row[1].getValue();
                grid.addTextItem(slot, i * columns);
                grid.addTextItem(new ItemSlot(row[2].toString(), GameStrings.colorPalette[0], 0), i * columns + 2);
            }
        } else {
            grid.clear();
            grid = null;
        }
        return grid;
    }

    public static void setOptionLabels(GameScene scene, int mode, int listId) {
        String[] options = null;
        // The list is only replaced when options are set. Other scene types and modes keep their
        // current items. The first entry is always selected.
        switch (scene.sceneId / 1000) {
            case 12:
                if (mode != 1 && mode != 6 && mode != 7) {
                    options = new String[]{GameStrings.menuLabels[85], "\u4ec7\u4eba"};
                    break;
                }
                options = new String[]{GameStrings.menuLabels[85]};
                break;
            case 33:
                // Mode 10 gives three options, other multiples of 10 including 0 give four, and
                // any other mode gives one.
                if (mode % 10 == 0) {
                    if (mode / 10 == 1) {
                        // substring(2, 4) requires menuTexts[198] to be at least 4 characters
                        // long.
                        options = new String[]{GameStrings.menuTexts[198].substring(2, 4), GameStrings.menuLabels[15], GameStrings.menuTexts[78]};
                        break;
                    }
                    options = new String[]{GameStrings.menuLabels[103], GameStrings.menuTexts[29], GameStrings.menuLabels[122], GameStrings.menuTexts[27]};
                    break;
                }
                options = new String[]{GameStrings.menuLabels[103]};
                break;
            case 38:
                options = new String[]{GameStrings.menuLabels[72], GameStrings.menuLabels[18]};
                break;
            case 39:
                if (mode == 1) {
                    options = new String[]{GameStrings.menuTexts[199], GameStrings.itemTexts[118], GameStrings.menuLabels[143]};
                    break;
                }
                if (mode == 0) {
                    options = new String[]{GameStrings.menuLabels[73], GameStrings.itemTexts[169], GameStrings.menuLabels[94]};
                }
                break;
            case 44:
                if (mode == 0) {
                    scene.title = GameStrings.menuTexts[0];
                    options = new String[]{GameStrings.menuLabels[9], GameStrings.menuLabels[10], GameStrings.menuTexts[10]};
                    break;
                }
                if (mode == 1) {
                    scene.title = GameStrings.menuLabels[50];
                    options = new String[]{GameStrings.menuTexts[43], GameStrings.menuTexts[44], GameStrings.menuTexts[45], GameStrings.menuTexts[46]};
                }
                break;
            case 93:
                // Scene type 93 gets options only while menu 122 or 36 is current.
                if (GameStrings.currentMenu != 122 && GameStrings.currentMenu != 36) {
                    break;
                }
                if (mode == 0) {
                    options = new String[]{GameStrings.menuLabels[33]};
                    break;
                }
                if (mode == 10) {
                    options = new String[]{GameStrings.menuTexts[138]};
                    break;
                }
                if (mode == 11) {
                    options = new String[]{GameStrings.menuTexts[139]};
                    break;
                }
                options = new String[]{GameStrings.menuTexts[14], GameStrings.menuLabels[33], GameStrings.menuLabels[110]};
                break;
            case 145:
                switch (mode) {
                    case 3:
                        options = new String[]{GameStrings.menuLabels[75], GameStrings.menuLabels[76]};
                        break;
                    case 5:
                        options = new String[]{GameStrings.menuLabels[148]};
                        scene.title = "\u5468\u8fb9" + options[0];
                        break;
                    case 6:
                        scene.title = "\u7279\u6b8a\u5546\u5e97";
                        scene.hideEntity(145003);
                        scene.setFocus(145003);
                        break;
                    default:
                        break;
                }
                break;
            case 146:
                scene.title = GameStrings.menuLabels[69];
                switch (mode) {
                    case 0:
                        options = new String[]{GameStrings.itemTexts[175], GameStrings.menuLabels[69], GameStrings.menuLabels[111]};
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (options != null) {
            ListBox list = (ListBox) scene.getEntity(listId);
            list.setItems(options);
            list.select(0);
        }
    }

    /**
     * Exact, case-sensitive match.
     */
    private boolean isBlocked(String name) {
        boolean found;
        for (int i = 0; i < blockedNames.size(); i++) {
            if (((String) blockedNames.elementAt(i)).equals(name)) {
                found = true;
                return found;
            }
        }
        found = false;
        return found;
    }

    /**
     * Any non-null scene counts as handled; only index 0 closes type 43.
     */
    public static boolean confirmClose(GameScene scene, int index) {
        boolean handled;
        if (scene != null) {
            if (index == 0) {
                ScreenManager.closeByType(43);
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The mapping is 0→0, 1→0, 2→2, 3→1, 4→3, and any other value is returned as is.
     */
    private static int mapIndex(int index) {
        int mapped = 1;
        if (index == 1) {
            mapped = 0;
        } else if (index != 3) {
            mapped = index == 4 ? 3 : index;
        }
        return mapped;
    }

    // ===== 设置 (menuId=23xxx) 对应逻辑 =====
    public static void handleSettingsEvent(GameScene scene) {
       int id = scene.currentId;
       ListBox list;
       int index;
       if(id == 23018) {
          Dialogs.refresh();
       } else if(id == 23019) {
          GameScene dialog = ScreenManager.create(17);
          dialog.title = GameStrings.menuTexts[140];
          // Cells in 17006 and 17008 hold, in order, "[", a named slot, a value and "]". 17005 and
          // 17007 hold only a label in cell 0.
          for(int entityId = 17005; entityId <= 17008; ++entityId) {
             ItemGrid grid = (ItemGrid)dialog.getEntity(entityId);
             ItemSlot slot;
             if(entityId == 17005) {
                grid.addTextItem(new ItemSlot(labelForIndex(MainScene.slotItems[3].getValue()), GameStrings.colorPalette[0], 0), 0);
             } else if(entityId == 17007) {
                grid.addTextItem(new ItemSlot(labelForIndex(MainScene.slotItems[7].getValue()), GameStrings.colorPalette[0], 0), 0);
             } else {
                slot = new ItemSlot("", 0, 0);
                grid.addTextItem(new ItemSlot("[", GameStrings.colorPalette[0], 0), 0);
                grid.addTextItem(new ItemSlot("]", GameStrings.colorPalette[0], 0), 3);
                if(entityId == 17006) {
                   grid.addTextItem(new ItemSlot(MainScene.slotItems[1].toString(), GameStrings.colorPalette[0], 0), 2);
                   slot.setName(itemFor(MainScene.slotItems[0].getValue(), false));
                } else {
                   grid.addTextItem(new ItemSlot(MainScene.slotItems[5].toString(), GameStrings.colorPalette[0], 0), 2);
                   slot.setName(itemFor(MainScene.slotItems[4].getValue(), false));
                }
                grid.addTextItem(slot, 1);
             }
          }
       } else if(id == 23017) {
          // The overlay uses the same bit test after setFlag2, so it matches the new state of bit
          // 16.
          AutoWalker.setFlag2(16, (AutoWalker.moveFlags & 16) == 0);
          ((ItemSlot)scene.getEntity(23017)).setOverlay(new Sprite((AutoWalker.moveFlags & 16) == 0?70018:70017));
       } else if(id == 23012) {
          list = (ListBox)scene.getEntity(23012);
          index = ((ListBox)scene.getEntity(23012)).getGroup();
          if(index == 0) {
             ParamList.getInstance();
             ParamList.send(1056, new NumberValue((short)31));
             ParamList.getInstance();
             ParamList.send(1056, new NumberValue((short)33));
          } else {
             // Each icon is picked from the value before it is toggled.
             if(index == 1) {
                list.setIcon(new Sprite(AutoWalker.optionA?70017:70018), index);
                AutoWalker.optionA = !AutoWalker.optionA;
             } else if(index == 2) {
                list.setIcon(new Sprite(Dialogs.autoHide?70018:70017), index);
                Dialogs.autoHide = !Dialogs.autoHide;
             } else if(index == 3) {
                list.setIcon(new Sprite(AutoWalker.optionB?70018:70017), index);
                AutoWalker.optionB = !AutoWalker.optionB;
             }
          }
       } else if(id == 23015) {
          list = (ListBox)scene.getEntity(23015);
          index = ((ListBox)scene.getEntity(23015)).getGroup();
          // Entries 0 to 2 form one wrapping three-way group and entries 3 and 4 form a pair. For
          // example, index 0 clears entries 2 and 1 and sets menuMode to 1, while index 4 clears
          // entry 3 and sets UiHelper.mode to 2.
          if(index < 3) {
             list.setIcon(new Sprite(70017), index == 0?2:index - 1);
             list.setIcon(new Sprite(70017), index == 2?0:index + 1);
             MainScene.menuMode = index + 1;
          } else if(index >= 3) {
             list.setIcon(new Sprite(70017), index == 3?4:3);
             UiHelper.mode = index - 2;
          }
          list.setIcon(new Sprite(70018), index);
       } else if(id == 23037) {
          list = (ListBox)scene.getEntity(23037);
          index = ((ListBox)scene.getEntity(23037)).getGroup();
          if(index == 0) {
             // Presets are applied only when the level actually changes; picking the current level
             // again does nothing.
             if(MainScene.speedLevel != 1) {
                MainScene.speedLevel = 1;
                applyOptions(new int[]{0, 1, 1, 1, 1, 0, 1}, scene);
             }
          } else if(index == 1) {
             if(MainScene.speedLevel != 2) {
                MainScene.speedLevel = 2;
                applyOptions(new int[]{0, 1, 0, 0, 1, 1, 2}, scene);
             }
          } else if(index == 2 && MainScene.speedLevel != 3) {
             if(MainScene.speedLevel == 2) {
                list.setIcon(new Sprite(70017), index - 1);
             } else if(MainScene.speedLevel == 1) {
                list.setIcon(new Sprite(70017), index - 2);
             }
             list.setIcon(new Sprite(70018), index);
             MainScene.speedLevel = 3;
          }
       } else if(id == 23038) {
          index = ((ListBox)scene.getEntity(23038)).getGroup();
          list = (ListBox)scene.getEntity(23038);
          // A change is applied either when it pushes a preset into custom mode or when already in
          // custom mode. Indices pair up as on/off, so the partner of index n is n+1 for even n
          // and n-1 for odd n.
          if(isSlotValid(scene, index, 0) || MainScene.speedLevel == 3) {
             // When both bits 1 and 2 are set, indices 0 to 4 change no flag, but the icons below
             // still move.
             if(MainScene.flagBits != 3) {
                if(index == 0) {
                   if((MainScene.flagBits & 2) != 0) {
                      MainScene.setFlag(2, false);
                   }
                } else if(index == 1) {
                   if((MainScene.flagBits & 2) == 0) {
                      MainScene.setFlag(2, true);
                   }
                } else if(index == 2) {
                   if((MainScene.flagBits & 1) != 0) {
                      MainScene.setFlag(1, false);
                   }
                } else if(index == 3 && (MainScene.flagBits & 1) == 0) {
                   MainScene.setFlag(1, true);
                }
                if(index == 4) {
                   if((AutoWalker.moveFlags & 2) != 0) {
                      AutoWalker.setFlag2(2, false);
                   }
                } else if(index == 5 && (AutoWalker.moveFlags & 2) != 0) {
                   AutoWalker.setFlag2(2, false);
                }
             }
             if(index == 5) {
                if((AutoWalker.moveFlags & 2) == 0) {
                   AutoWalker.setFlag2(2, true);
                }
             } else if(index == 6) {
                MainScene.showMinimap = true;
             } else if(index == 7) {
                MainScene.showMinimap = false;
             } else if(index == 8) {
                MainScene.showDebug = true;
             } else if(index == 9) {
                MainScene.showDebug = false;
             }
             if(index % 2 == 0) {
                list.setIcon(new Sprite(70017), index + 1);
             } else {
                list.setIcon(new Sprite(70017), index - 1);
             }
             list.setIcon(new Sprite(70018), index);
          }
       } else if(id == 23040) {
          list = (ListBox)scene.getEntity(23040);
          index = list.getGroup();
          if(isSlotValid(scene, index, 1) || MainScene.speedLevel == 3) {
             list.setIcon(new Sprite(70018), index);
             // Three-way group that wraps, so index 0 clears entries 2 and 1. kindFlag ends up as
             // 1, 2 or 3.
             list.setIcon(new Sprite(70017), index - 1 < 0?2:index - 1);
             list.setIcon(new Sprite(70017), index + 1 > 2?0:index + 1);
             MapActor.kindFlag = (byte)(index + 1);
          }
       } else if(id == 23051 || id == 23056) {
          int type;
          if(id == 23051) {
             type = 1;
          } else {
             type = 2;
          }
          // The overlay is read after the toggle, so it shows the new state.
          SoundManager.setEnabled(type, !SoundManager.isEnabled(type));
          ((ItemSlot)scene.focus).setOverlay(new Sprite(SoundManager.isEnabled(type)?70018:70017));
       }
    }

    /**
     * For focus 35001, event 1789450000 carries the reply. Any other event opens the two-choice
     * prompt.
     */
    public static void handleDialogReply(GameScene scene, int eventId) {
        if(scene.currentId == 35001) {
           if(eventId == 1789450000) {
               String choice = ServerConnection.loadBannerText(10);
               ItemSlot slot = (ItemSlot)GameScene.findEntity(scene, scene.focus.getId(), 1001);
               if(slot != null) {
                   if(choice.equals(GameStrings.menuLabels[2])) {
                       ParamList.getInstance();
                       ParamList.send(1032, new ByteMessage((byte)8), new IntValue(slot.itemKey), new ByteMessage((byte)1));
                   } else if(choice.equals(GameStrings.menuLabels[26])) {
                       // The request is skipped when attachment 0 is 1, but the stat is still
                       // consumed and the busy state still set.
                       if(scene.getAttachment(0).getValue() != 1) {
                           ParamList.getInstance();
                           ParamList.send(1103, new NumberValue((short)20), new IntValue(slot.itemKey));
                       }
                       scene.consumeStat(0);
                       GameView.setBusy(true, false);
                   }
               }
           } else {
               ServerConnection.showChoices(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[26]}, scene);
           }
        }
    }

    /**
     * Returns true only when the current preset (speedLevel 1 or 2) lists this index as one it
     * doesn't allow. In that case it also switches to custom level 3 and moves the 23037 marker to
     * entry 2. At level 3 or any other level the list is null and the result is false, so callers
     * also test for level 3.
     */
    private static boolean isSlotValid(GameScene scene, int index, int group) {
       int[] allowed = null;
       if(MainScene.speedLevel == 1) {
          if(group == 0) {
             allowed = new int[]{1, 2, 4, 6, 8};
          } else {
             allowed = new int[]{1, 2};
          }
       } else if(MainScene.speedLevel == 2) {
          if(group == 0) {
             allowed = new int[]{1, 2, 5, 7, 8};
          } else {
             allowed = new int[]{0, 2};
          }
       }
       if(allowed != null) {
          for(int i = 0; i < allowed.length; ++i) {
             if(index == allowed[i]) {
                MainScene.speedLevel = 3;
                ListBox speedList;
                (speedList = (ListBox)scene.getEntity(23037)).setIcon(new Sprite(70017), 0);
                speedList.setIcon(new Sprite(70017), 1);
                speedList.setIcon(new Sprite(70018), 2);
                return true;
             }
          }
       }
       return false;
    }

    /**
     * Scans from the end, so the last matching item wins. Unknown entity ids map to code 0 and
     * match items whose slotType is 0.
     */
    private static InventoryItem findItemForSlot(int entityId) {
        byte code = toItemCode(entityId);
        InventoryItem item;
        for (int i = Inventory.items.size() - 1; i >= 0; i--) {
            item = (InventoryItem) Inventory.items.elementAt(i);
            if (item.slotType == code) {
                return item;
            }
        }
        item = null;
        return item;
    }

    /**
     * Returns the first open scene in the order 95, 145, 19, 44, or null when none is open.
     */
    public static GameScene createDefaultPacket() {
       GameScene scene;
       if((scene = ScreenManager.findByType(95)) == null) {
          if((scene = ScreenManager.findByType(145)) == null) {
             if((scene = ScreenManager.findByType(19)) == null) {
                scene = ScreenManager.findByType(44);
             }
          }
       }
       return scene;
    }

    /**
     * A null scene opens a new type 39 window. Modes other than 2 apply the first list entry at
     * once through useItem; for example, mode 1 sends code 10 and mode 0 sends code 0.
     */
    public static void openWindow(GameScene scene, int mode) {
        GameScene window;
        if(scene == null) {
            window = ScreenManager.create(39);
        } else {
            window = scene;
        }
        window.hideEntity(39005);
        window.hideEntity(39010);
        window.showEntityById(39009);
        window.setAttachment(0, new NumberValue((short)mode));
        setOptionLabels(window, mode, 39002);
        if(mode == 2) {
            window.hideEntity(39001);
            window.hideEntity(39002);
            // Panel 39005 takes the list's vertical position so it fills the space the hidden list
            // leaves.
            window.getEntity(39005).setPosition(0, window.getEntity(39002).y);
            window.setStatsArray(0, 1151, 1, ((ItemGrid)window.getEntity(39004)).getRowCount(), new Item[]{new NumberValue((short)91)});
            window.consumeStat(0);
        } else {
            useItem(window, true);
        }
    }

    private static boolean checkEntry(GameScene scene, int key, int overlay) {
       // Only applies while grid 20004 has focus. Both key and overlay must match.
       if(scene.currentId == 20004) {
          ItemGrid grid;
          for(int i = (grid = (ItemGrid)scene.getEntity(20004)).getCellCount() - 1; i >= 0; --i) {
             Widget cell;
             if((cell = grid.getCell(i)) != null && cell.itemKey == key && cell.overlayRef == overlay) {
                return true;
             }
          }
       }
       return false;
    }

    /**
     * Entity ids 95005 to 95016 map to item codes out of order; any other id gives 0.
     */
    private static byte toItemCode(int entityId) {
       int code;
       switch (entityId) {
          case 95005:
             code = 13;
             break;
          case 95006:
             code = 1;
             break;
          case 95007:
             code = 2;
             break;
          case 95008:
             code = 7;
             break;
          case 95009:
             code = 6;
             break;
          case 95010:
             code = 8;
             break;
          case 95011:
             code = 9;
             break;
          case 95012:
             code = 3;
             break;
          case 95013:
             code = 5;
             break;
          case 95014:
             code = 10;
             break;
          case 95015:
             code = 11;
             break;
          case 95016:
             code = 12;
             break;
          default:
             code = 0;
       }
       return (byte)code;
    }

    private static void handleEventRange(int eventId) {
       int key;
       // The whole 320001..339999 range is handled like 320001.
       if(eventId >= 320001 && eventId <= 339999) {
          key = 320001;
       } else {
          key = eventId;
       }
       switch (key) {
          // Events 319501 to 319504 open the same panel as the whole 320001 range. Other ids are
          // ignored.
          case 319501:
          case 319502:
          case 319503:
          case 319504:
          case 320001:
             Dialogs.showPanel(null, 2804, eventId);
             return;
          case 319531:
             ParamList.getInstance();
             ParamList.send(1521, new NumberValue((short)13), new IntValue(eventId));
             return;
          case 319532:
             Dialogs.showPanel(null, 2812, eventId);
             return;
          default:
       }
    }

    /**
     * Index 4 and every out-of-range index, including negatives, share itemTexts[94].
     */
    private static String labelForIndex(int index) {
        String label;
        switch (index) {
            case 0:
                label = GameStrings.itemTexts[90];
                break;
            case 1:
                label = GameStrings.itemTexts[91];
                break;
            case 2:
                label = GameStrings.itemTexts[92];
                break;
            case 3:
                label = GameStrings.itemTexts[93];
                break;
            case 4:
                label = GameStrings.itemTexts[94];
                break;
            default:
                label = GameStrings.itemTexts[94];
                break;
        }
        return label;
    }

    /**
     * Menus 20 to 22 are refreshed first, and menu 20 only while 20023 has focus. Type 93 is
     * closed for every menu.
     */
    public static void closeSearch() {
        switch (GameStrings.currentMenu) {
            case 20:
            case 21:
            case 22:
                {
                    GameScene scene = ScreenManager.findByType(GameStrings.currentMenu);
                    if (scene != null && (GameStrings.currentMenu != 20 || scene.currentId == 20023)) {
                        refreshScene(scene, true);
                    }
                    break;
                }
            default:
                break;
        }
        ScreenManager.closeByType(93);
    }

    public static void dispatchSizeEvent(GameScene scene) {
        GameScene target = ScreenManager.findByType(GameStrings.currentMenu);
        if (target != null && scene.payload != null) {
            // The parsed value is mapped to an event code by its size bracket.
            int code = InventoryItem.parseValue(readStringArg(scene, 93006));
            if (code == -1) {
                code = 1970000000;
            } else if (code < 256) {
                code = 1930000000;
            } else if (code < 1024) {
                code = 1950000000;
            } else if (code < 65536) {
                code = 1940000000;
            } else if (code <= 262144) {
                code = 1960000000;
            } else if (code <= 4194304) {
                code = 1970000000;
            }
            target.onEvent(code, scene);
        } else {
            ScreenManager.closeByType(scene.sceneId / 1000);
        }
    }

    /**
     * Copies cells 0 and 1 from grid entityId to entityId + 10, and text from entityId + 3 to
     * entityId + 13. Returns false without changes when the source isn't filled.
     */
    private static boolean copySelection(GameScene scene, int entityId) {
        ItemGrid source = (ItemGrid) scene.getEntity(entityId);
        boolean copied;
        if (source.isFilled()) {
            ItemGrid target = (ItemGrid) scene.getEntity(entityId + 10);
            target.addTextItem(source.getCell(0), 0);
            target.addTextItem(source.getCell(1), 1);
            ((ItemSlot) scene.getEntity(entityId + 13)).text = ((ItemSlot) scene.getEntity(entityId + 3)).text;
            copied = true;
        } else {
            copied = false;
        }
        return copied;
    }

    /**
     * Always exactly 18 slots; slot i gets itemKey i and sprite frame i.
     */
    private static ItemGrid fillIconGrid(GameScene scene, int entityId) {
        ItemGrid grid = (ItemGrid) scene.getEntity(entityId);
        grid.setCellCount(18);
        for (int i = 0; i < 18; i++) {
            ItemSlot slot = new ItemSlot("", 0, 0);
            slot.setOverlay(new Sprite(4493838, i));
            slot.itemKey = i;
            grid.addTextItem(slot, i);
        }
        return grid;
    }

    private static void openDetail(int itemId) {
        GameScene scene = ScreenManager.create(68);
        scene.title = GameStrings.itemTexts[88];
        // The attachment is read from the scene just created.
        scene.setStatsArray(68003, 1009, 138, scene.getAttachment(0).getValue(), new Item[]{new IntValue(itemId)});
        scene.consumeStat(0);
        GameView.setBusy(true, false);
    }

    public static void sendArgs(GameScene scene) {
        Item[] args = (Item[]) scene.getData(1);
        // The selected key in 93005 replaces args[2] before sending. Type 93 stays open only when
        // attachment 4 is non-zero.
        args[2].setValue(GameScene.findEntity(scene, 93005, -1).itemKey);
        ParamList.getInstance();
        ParamList.sendPacket(args, 0);
        if (scene.getAttachment(4).getValue() == 0) {
            ScreenManager.closeByType(93);
        }
    }
}
