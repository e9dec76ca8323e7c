/*
 * Keeps the stack of open GameScene screens. show loads a scene from a "u<id>.ui" layout resource
 * the first time its type is opened, then either pushes it or replaces the whole stack, and the
 * close helpers pop scenes by item id (type * 1000). Each frame, updateScreens walks the stack
 * from the top and gives the real keys, pointer and drag-derived step keys only to the topmost
 * enabled scene; it also records in focusIndex the highest scene whose type is not in its overlay
 * list. paintAll then draws the enabled scenes bottom to top, with a dark tint under the top one
 * and corner marks around the widgets listed in pendingItems. All state is static, so every caller
 * shares one stack.
 */
package work.widget;

import app.model.BoolValue;
import app.model.Item;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import work.actor.RChat;
import work.tables.GameStrings;
import work.tables.Loadable;
import work.tables.SoundManager;
import work.tables.Sprite;
import work.mainmy.Dialogs;
import work.mainmy.GameHud;
import work.mainmy.GameView;
import work.mainmy.ServerConnection;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ScreenManager {
    private static ScreenManager instance;
    /**
     * Stack index of the highest enabled scene whose type is not in updateScreens' list of overlay
     * types; it is reset to 0 each time updateScreens reaches the topmost enabled scene.
     */
    public static int focusIndex = 0;
    public static int counter;
    /**
     * Open scenes, with the bottom at index 0 and the top at the last element; input goes top-down
     * and painting bottom-up.
     */
    private static Vector screens = new Vector(5);
    /**
     * Entries are Item[] pairs: [0] holds a widget id (scene type * 1000 plus a number) and [1] an
     * index inside that widget. paintAll draws corner marks at each entry, and reset clears them.
     */
    public static Vector pendingItems;

    public ScreenManager() {
        UiHelper.initSprites();
        UiHelper.initIcons();
    }

    /**
     * Creates the single instance on the first call, so the constructor's sprite and icon loading
     * runs once through this path.
     */
    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Returns the topmost opened {@link GameScene} whose item id equals
     * type * 1000, or null if there is none.
     */
    public static GameScene findByType(int type) {
        // Searching from the top means that if a type is open twice, the later one is returned.
        for (int i = screens.size() - 1; i >= 0; i--) {
            GameScene forms = (GameScene) screens.elementAt(i);
            if (forms != null && forms.getItemId() == type * 1000) {
                return forms;
            }
        }
        return null;
    }

    /**
     * pushOnStack is a bit set. Bit 1 (value 2) enables the scene; bit 0 (value 1) keeps the
     * scenes already open, and when it is clear the stack is emptied first. The exact value 2 also
     * clears every transient scene and closes type 3 before the lookup; create passes 3, meaning
     * enabled and stacked on top.
     */
    public static GameScene show(int type, byte pushOnStack, GameScene scene) {
        GameScene display = null;
        if (type == 2) {
            ServerConnection.state = 0;
        }
        // This runs before the lookup, so a type removed here is loaded afresh below.
        if (2 == pushOnStack) {
            clearTransient();
            closeType(3);
        }
        boolean isload = false;
        int itemID = type;
        display = findByType(type);
        // Only a scene that is not already open is loaded and entered; an open one is reused as it
        // is and just moved to the top.
        if (display == null) {
            isload = false;
            if (scene != null) {
                // Types 29 and 30 load the layout file of type 28.
                if (type == 29) {
                    itemID = 28;
                } else if (type == 30) {
                    itemID = 28;
                }
                display = loadItem(scene, itemID);
            }
        } else {
            isload = true;
        }

        if (display != null) {
            if (!isload) {
                display.enter();
            }
            display.setEnabled((pushOnStack & 2) != 0);
            // When bit 0 is clear, this scene replaces the whole stack. When it is set, any
            // earlier copy with the same key is taken out without sound, so the scene appears
            // once, on top.
            if ((pushOnStack & 1) == 0) {
                screens.removeAllElements();
            } else {
                removeByKey(type * 1000, false);
            }
            screens.addElement(display);
        }
        return display;
    }

    public static GameScene showMessage(String msg) {
        GameHud.getInstance().messageBar = false;
        // Goes through openDialog, so the popup is a type 50 scene centred vertically by the
        // height Dialogs reports; 3500 is passed as its delay.
        return openDialog("", msg, 112, 3500);
    }

    public static GameScene showDialog(String title, String message, int type, int delayTime,
            boolean isOpenImediately, Loadable screenDelegate, String[] params) {
        // A type 1 dialog whose first attachment is a locked BoolValue blocks any new dialog: the
        // call returns null and the open one stays. Otherwise the old one is closed with its close
        // sound, and a fresh type 1 scene is filled by Dialogs.
        GameScene clickDialogItem = findByType(1);
        if (clickDialogItem != null && clickDialogItem.getAttachment(0) != null && ((BoolValue) clickDialogItem.getAttachment(0)).locked) {
            return null;
        } else {
            if (clickDialogItem != null) {
                closeType(1);
            }
            GameScene cd = create(1);
            Dialogs.getInstance();
            Dialogs.openDialog(title, message, type, delayTime, isOpenImediately, screenDelegate, cd, params);
            // Clears the global key state so the key handled in this frame is not read again by
            // the new dialog; updateScreens feeds scenes from GameView.keyPressed while a key is
            // held.
            GameView.keyPressed = 0;
            GameView.keyDown = 0;
            return cd;
        }
    }

    public static GameScene openDialog(String title, String message, int type, long delayTime) {
        GameScene cd = create(50);
        Dialogs tmpDialogs = Dialogs.getInstance();
        // applyFlags fills the scene and returns its height, which is used to centre it. With a
        // screen height of 320 and a height of 100, the top goes to (320 - 100) >> 1 = 110.
        int tmpHeight = tmpDialogs.applyFlags(title, message, type, delayTime, cd);
        Dialogs.getInstance();
        Dialogs.alignByFlags((GameView.screenHeight - tmpHeight) >> 1, cd);
        return cd;
    }

    /**
     * Reads a layout file named from the path prefix, "u", the item id and ".ui" into scene. The
     * file holds a header for the scene itself, three action offsets, then a count and one record
     * per child widget. Returns null when the resource is missing or the header can't be read; a
     * failure among the child records is swallowed, and the widgets read so far are kept.
     */
    private static GameScene loadItem(GameScene scene, int itemId) {
        StringBuffer str = UiHelper.appendString((StringBuffer) null, GameStrings.pathSuffixes[1]);
        UiHelper.appendString(str, "u");
        UiHelper.appendLong(str, itemId);
        UiHelper.appendString(str, ".ui");
        DataInputStream dis = null;
        try {
            // If opening throws, dis stays null and the first read below throws, which ends in the
            // null return.
            InputStream in = UiHelper.openRawResource2(str.toString());
            dis = new DataInputStream(in);
            if (in == null) {
                return null;
            }
        } catch (Exception e) {
        }
        GameScene dlgMenu = null;
        try {
            if (scene == null) {
                dlgMenu = null;
            } else {
                // The scene is its own screen, so scene.screen is non-null; updateScreens sends
                // menu keys only to scenes where it is.
                scene.setScreen(scene);
                int id = dis.readInt();
                byte type = dis.readByte();
                GameScene.readEntry(scene, id, type, dis);
                // The position from the file is kept in dragX/dragY before the scene is centred.
                // Child positions from the same file can then be shifted by the same amount below.
                scene.dragX = scene.x;
                scene.dragY = scene.y;

                // Flag 0x2000000 implies 0x200000, and 0x200000 or 0x1000 centres the scene
                // horizontally. A scene wider than the screen is put at x 0; for example, screen
                // 240 and width 200 give x = 20.
                if ((scene.styleFlags & 0x2000000) != 0) {
                    scene.setStyle(0x200000, true);
                }
                if ((scene.styleFlags & 0x200000) != 0
                        || (scene.styleFlags & 0x1000) != 0) {
                    scene.x = (short) (scene.width > GameView.screenWidth ? 0 : (GameView.screenWidth - scene.width) >> 1);
                }
                // 0x800 centres on both axes, with the same fall-back to 0 on an axis where the
                // scene is larger than the screen.
                if ((scene.styleFlags & 0x800) != 0) {
                    scene.setPosition(scene.width > GameView.screenWidth ? 0 : (GameView.screenWidth - scene.width) >> 1,
                            scene.height > GameView.screenHeight ? 0 : (GameView.screenHeight - scene.height) >> 1);
                }
                // Action bytes are offsets from the scene id, keeping only its last eight decimal
                // digits. For id 28000 with left/right bytes 1 and 2, leftAction is 28001 and
                // rightAction 28002. An up byte of 0 or less leaves upAction unchanged, but
                // Widget.selectedId still gets the raw value.
                int tempScroll = dis.readByte();
                if (tempScroll > 0) {
                    tempScroll += id % 100000000;
                    scene.upAction = tempScroll;
                }
                Widget.selectedId = tempScroll;
                int left = id % 100000000 + dis.readByte();
                int right = id % 100000000 + dis.readByte();
                scene.leftAction = left;
                scene.rightAction = right;
                scene.init();
            }
            dlgMenu = scene;
        } catch (Exception ioe) {
            closeStream(dis);
            return null;
        }

        if (dlgMenu == null) {
            closeStream(dis);
            return null;
        } else {
            try {
                // The ids go into layoutOrder in file order, including records of a type this
                // switch doesn't build.
                int total = dis.readByte();
                dlgMenu.layoutOrder = new int[total];
                for (int i = 0; i < total; i++) {
                    int id = dis.readInt();
                    byte type = dis.readByte();
                    Widget item = null;
                    // ItemSlot record: the entry, the name, an icon id and its type (an icon is
                    // attached only for ids above 0), a further byte, then flags. In the flags,
                    // bit 0 selects overlay 1, else bit 1 selects overlay 2, else 0, mapped
                    // through Widget.mapIndex.
                    if (type == 2) {
                        item = new ItemSlot("", 0, 0, (byte) 0);
                        Widget.readEntry(item, id, type, dis);
                        String text = dis.readUTF();
                        ((ItemSlot) item).setName(text);

                        int iconID = dis.readInt();
                        byte iType = dis.readByte();
                        byte min = dis.readByte();
                        if (iconID > 0) {
                            ((ItemSlot) item).setOverlay(new Sprite(iconID, iType));
                        }
                        int overlay = 0;
                        byte h6 = dis.readByte();
                        if ((h6 & 0x01) != 0) {
                            overlay = 1;

                        } else if ((h6 & 0x02) != 0) {
                            overlay = 2;

                        }
                        ((ItemSlot) item).setIconAlpha(Widget.mapIndex(overlay));

                        item.init();
                    } else if (type == 4) {
                        item = ListBox.read(id, type, dis);
                    } else if (type == 7) {
                        // TextField record: a max length byte, a string that is read past, then
                        // lock flags. 0x08 gives digit mode 1, else 0x04 gives letter mode 2; 0x02
                        // adds style 64 and masked mode 4, overriding either; 0x01 adds style 32.
                        item = new TextField("");
                        Widget.readEntry(item, id, type, dis);
                        int h1 = dis.readByte();
                        ((TextField) item).setMaxLength(h1);

                        dis.readUTF();
                        byte lock = dis.readByte();
                        if ((lock & 0x08) != 0) {
                            ((TextField) item).setMode(1);
                        } else if ((lock & 0x04) != 0) {
                            ((TextField) item).setMode(2);
                        }
                        if ((lock & 0x02) != 0) {
                            item.setStyle(64, true);
                            ((TextField) item).setMode(4);
                        }
                        if ((lock & 0x01) != 0) {
                            item.setStyle(32, true);
                        }
                        item.init();
                    } else if (type == 11) {
                        item = new ScrollMenu(0, 0, 64);
                        Widget.readEntry(item, id, type, dis);
                        // The menu entries come as one delimited string that addDelimitedItems
                        // splits.
                        String txt = dis.readUTF();
                        ((ScrollMenu) item).addDelimitedItems(txt);
                        item.init();
                    } else if (type == 12) {
                        item = ItemGrid.readFrom(id, type, dis);
                    } else if (type == 13) {
                        // a scrolling panel (ScrollPanel: scene 39's 39005), the entry only
                        item = new ScrollPanel(0, 0, 0);
                        Widget.readEntry(item, id, type, dis);
                    }
                    if (item != null) {
                        // Child coordinates move with the scene: item.x - dragX + x adds however
                        // far centring shifted the scene. For example, a file x of 0 centred to 20
                        // puts a child at 10 on 30.
                        int tempPosX = item.x - dlgMenu.dragX + dlgMenu.x;
                        int tempPosY = item.y - dlgMenu.dragY + dlgMenu.y;
                        item.setPosition(tempPosX, tempPosY);
                        // Except in scenes with flag 0x1000 and in type 3 scenes, children are
                        // pushed down by UiHelper.layoutBounds[10].
                        if ((dlgMenu.styleFlags & 0x00001000) == 0
                                && dlgMenu.itemId / 1000 != 3) {
                            item.y += UiHelper.layoutBounds[10];
                        }
                        short temp = 0;
                        // Flag 0x08000000 marks a child that keeps its gap to the scene's bottom
                        // edge. In a 0x200000 scene it is stretched to end that same gap above
                        // realHeight, which is the scene height or the screen less
                        // layoutBounds[4], whichever is larger. Example: scene 200 and screen 320
                        // less 40 give 280, so a child at y 50 with a gap of 10 gets height 220.
                        if ((item.styleFlags & 0x08000000) != 0) {
                            temp = (short) (dlgMenu.height - item.y - item.height);
                        }
                        int realHeight = Math.max(dlgMenu.height, GameView.screenHeight - UiHelper.layoutBounds[4]);
                        if ((item.styleFlags & 0x08000000) != 0
                                && (dlgMenu.styleFlags & 0x200000) != 0) {
                            if (type == 12) {
                                ((ItemGrid) item).scrollToRow(realHeight - item.y - temp, 11);
                            } else {
                                item.setSize(0, realHeight - item.y - temp);
                            }
                        }
                        dlgMenu.register(item);
                    }
                    dlgMenu.layoutOrder[i] = id;
                }

            } catch (Exception ex) {
            }
        }


        closeStream(dis);
        return dlgMenu;
    }

    private static void closeStream(DataInputStream dis) {
        if (dis != null) {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    public static void updateScreens(int keyPressed, int keyDown, int pX, int pY) {
        try {
            boolean isKeyScreenFound = true;

            int count = screens.size();
            // Walks from the top. The bound check on screens.size() keeps the loop valid when an
            // input handler closes scenes, and i is re-read from the scene's new index after its
            // input.
            for (int i = count - 1; i >= 0 && i < screens.size(); i--) {
                GameScene scene = (GameScene) screens.elementAt(i);
                // Disabled scenes get neither input nor a focusIndex entry. The first enabled
                // scene from the top gets the real input; every other enabled one gets onInput(0,
                // 0, -1, -1).
                if (scene.isEnabled()) {
                    if (isKeyScreenFound) {
                        isKeyScreenFound = false;
                        // The drag is rounded down to an even number, and the scroll step is a
                        // quarter of it plus its remainder mod 3; a drag of 10 scrolls 3.
                        int dragDelta = GameView.dragDelta >> 1 << 1;

                        boolean dragged = dragDelta != 0;
                        int yScreenOffset = dragDelta / 4 + dragDelta % 3;
                        // key produced by dragging; 0 means the pressed key is used
                        int nextKey;

                        if (dragged) {
                            // When the scene can scroll, the scrolled part is taken off the
                            // pending drag and the touch origin, and the key press is used as
                            // usual.
                            if (scene.scrollBy(-yScreenOffset)) {
                                GameView.touchDownY += yScreenOffset;
                                GameView.dragDelta -= yScreenOffset;
                                nextKey = 0;
                            } else {
                                // Otherwise the drag becomes up/down key steps of one row of the
                                // focused widget, 18 by default. A drag of up to half a row is
                                // dropped: with row 18, a drag of 8 is cleared, while 20 gives
                                // keyBytes[4] and leaves 2 for later frames.
                                int nRowHeight = 18;
                                if (scene.focus != null) {
                                    switch (scene.focus.getKind()) {
                                        case 2:
                                        case 7:
                                            nRowHeight = scene.focus.height;
                                            break;
                                        case 4:
                                            nRowHeight = ((ListBox) scene.focus).rowHeight;
                                            break;
                                        case 11:
                                            nRowHeight = GameStrings.defaultWidth;
                                            break;
                                        case 12:
                                            nRowHeight = ((ItemGrid) scene.focus).getRowHeight(0);
                                            break;
                                    }
                                }

                                if (Math.abs(dragDelta) <= (nRowHeight >> 1)) {
                                    GameView.dragDelta = 0;
                                    nextKey = 0;

                                } else if (dragDelta > 0) {
                                    GameView.touchDownY += nRowHeight;
                                    GameView.dragDelta -= nRowHeight;
                                    nextKey = GameStrings.keyBytes[4];

                                } else if (dragDelta < 0) {
                                    GameView.touchDownY += -nRowHeight;
                                    GameView.dragDelta -= -nRowHeight;
                                    nextKey = GameStrings.keyBytes[5];

                                } else {
                                    nextKey = 0;
                                }
                            }
                        } else {
                            nextKey = 0;
                        }
                        // With no drag key and no key at all, a pointer inside the view that
                        // checkHit takes ends this scene's turn. It skips the menu keys, onInput
                        // and the focusIndex check, and lower scenes still get empty input.
                        if (nextKey == 0) {
                            if (keyPressed == 0 && keyDown == 0) {
                                if (GameView.isInBounds(pX, pY)) {
                                    if (scene.checkHit(pX, pY)) {
                                        continue;
                                    }
                                }
                            }
                            nextKey = keyPressed;
                        }
                        UiHelper.resetJoystick();
                        focusIndex = 0;
                        if (scene.screen != null) {
                            int xKey = GameView.keyHeld;
                            // Held digit keys keyBytes[9] to [18] become menu keys 27 to 36
                            // (keyBytes[9] gives 27), and keyBytes[7] and [8] as keyDown give 37
                            // and 38. A game state ending in 4 suppresses only the digit path.
                            if ((GameView.gameState % 10) == 4) {
                                xKey = 0;
                            }
                            if (xKey != 0) {
                                if (GameView.keyHeld >= GameStrings.keyBytes[9]
                                        && xKey <= GameStrings.keyBytes[18]) {
                                    xKey += 27;
                                    scene.onMenuKey(xKey - GameStrings.keyBytes[9]);
                                }
                            } else if (keyDown == GameStrings.keyBytes[7]) {
                                scene.onMenuKey(37);
                            } else if (keyDown == GameStrings.keyBytes[8]) {
                                scene.onMenuKey(38);
                            }
                        }
                        // While a key is held, the scene gets GameView's current
                        // keyPressed/keyDown instead of the drag key; showDialog may have zeroed
                        // these.
                        if (GameView.keyHeld != 0) {
                            keyPressed = GameView.keyPressed;
                            keyDown = GameView.keyDown;
                        } else {
                            keyPressed = nextKey;
                        }
                        GameHud.getInstance().updateMessageBox();
                        scene.onInput(keyPressed, keyDown, pX, pY);
                        isKeyScreenFound = false;
                    } else {
                        scene.onInput(0, 0, -1, -1);
                    }
                    // The types in this list don't count for focusIndex. The first other scene met
                    // going down sets it, because it is only written while still 0.
                    if (screens.contains(scene)) {
                        i = screens.indexOf(scene);
                        boolean isFullScreen;
                        switch (scene.itemId / 1000) {
                            case 1:
                            case 3:
                            case 6:
                            case 16:
                            case 28:
                            case 29:
                            case 30:
                            case 48:
                            case 50:
                            case 90:
                            case 93:
                            case 96:
                            case 103:
                                isFullScreen = false;
                                break;
                            default:
                                isFullScreen = true;
                        }
                        if (isFullScreen && focusIndex == 0) {
                            focusIndex = i;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws frames 0-3 of the RChat.X sprite at the four corners of the rectangle, with the right
     * and bottom ones at x + w and y + h.
     */
    private static void paintCorners(int x, int y, int w, int h, Graphics g) {
        UiHelper.drawSpriteIfSet(RChat.X, 0, x, y, g);
        UiHelper.drawSpriteIfSet(RChat.X, 1, x + w, y, g);
        UiHelper.drawSpriteIfSet(RChat.X, 2, x, y + h, g);
        UiHelper.drawSpriteIfSet(RChat.X, 3, x + w, y + h, g);
    }

    public static void paintAll(Graphics g) {
        // the pending-item index carries over from one scene to the next
        int pendingIndex = 0;
        for (int p = 0; p < screens.size(); p++) {
            GameScene scene = (GameScene) screens.elementAt(p);
            // Each scene scans pendingItems from pendingIndex to the end, but the next scene
            // starts only past the entries this one matched. With three entries and one match
            // here, the next scene starts at index 1; a disabled scene leaves the index unchanged.
            int nextIndex = pendingIndex;
            if (scene.isEnabled()) {
                // Only the top scene can get the full-screen tint, drawn before it so that it
                // darkens everything below; the listed types skip it.
                if (p == screens.size() - 1) {
                    boolean isBackGroundDark;
                    switch (scene.itemId / 1000) {
                        case 2:
                        case 3:
                        case 4:
                        case 10:
                        case 11:
                        case 48:
                        case 50:
                        case 61:
                            isBackGroundDark = false;
                            break;
                        default:
                            isBackGroundDark = true;
                    }
                    if (isBackGroundDark) {
                        UiHelper.drawTintedBox(g, 0, 0, GameView.screenWidth, GameView.screenHeight, GameView.screenWidth, 0);
                    }
                }
                scene.paint(g);

                // draw item selected
                if (pendingItems != null && pendingItems.size() > 0) {
                    for (; pendingIndex < pendingItems.size(); ++pendingIndex) {
                        Item[] pendingItem = (Item[]) pendingItems.elementAt(pendingIndex);

                        int tempItem = pendingItem[0].getValue();
                        // Ids 29001 and 30001 are looked up as 28001, since types 29 and 30 load
                        // layout 28.
                        if (pendingItem[0].getValue() == 29001 || pendingItem[0].getValue() == 30001) {
                            tempItem = 28001;
                        }
                        // An entry applies when its type matches the scene's and the widget exists
                        // and is enabled. For list boxes 28001 and 3017 the mark goes around the
                        // row's cell, for 36012 around the slot found by index, and otherwise
                        // around the whole widget.
                        if (scene.itemId / 1000 == pendingItem[0].getValue() / 1000
                                && scene.getEntity(tempItem) != null && scene.getEntity(tempItem).isEnabled()) {
                            int itemID = pendingItem[1].getValue();
                            if (scene != null) {
                                Widget tempListCtl;
                                tempListCtl = scene.getEntity(tempItem);
                                if (tempListCtl != null) {
                                    if ((tempItem == 28001 || tempItem == 3017)) {
                                        ListBox tempListBox = (ListBox) tempListCtl;
                                        int paintX = tempListBox.getItemX(itemID);
                                        int paintY = tempListBox.getItemY(itemID);

                                        paintCorners(paintX, paintY, tempListBox.itemWidth, tempListBox.rowHeight, g);
                                    } else if (tempItem == 36012) {
                                        ItemSlot tempItemSlot = (ItemSlot) GameScene.findEntity(scene, tempItem, itemID);
                                        paintCorners(tempItemSlot.x, tempItemSlot.y, tempItemSlot.width, tempItemSlot.height, g);
                                    } else {
                                        paintCorners(tempListCtl.x, tempListCtl.y, tempListCtl.width, tempListCtl.height, g);
                                    }
                                } else {
                                    pendingItems = null;
                                }
                            }
                            nextIndex++;
                        }
                    }
                }
            }
            pendingIndex = nextIndex;
        }
        // The HUD overlay is drawn last, above every scene.
        GameHud.getInstance().drawOverlay(g);
    }

    /**
     * Removes only the topmost scene with this exact item id and reports whether one was found.
     * With playCloseSound set, it first calls the scene's update and plays effect 202.
     */
    private static boolean removeByKey(int key, boolean playCloseSound) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            GameScene s = (GameScene) screens.elementAt(i);
            if (s != null && s.itemId == key) {
                if (playCloseSound) {
                    s.update();
                    SoundManager.playEffect(202);
                }
                screens.removeElementAt(i);
                System.gc();
                return true;
            }
        }
        return false;
    }

    public static int getLastPush() {
        // Returns the stack top's type, or 0 for an empty stack; TextField uses it to take typing
        // only when its own scene type is on top.
        return screens.size() == 0 ? 0 : ((GameScene) screens.lastElement()).itemId / 1000;
    }

    public static GameScene create(int dialogId) {
        // 3 sets both bits, so the scene is enabled and added on top of the open scenes; the fresh
        // scene is used only if the type isn't open yet.
        return show(dialogId, (byte) 3,
                new GameScene());
    }

    public static void clearTransient() {
        // Removes every scene except those with item id 3000 or 0, calling update on each but
        // playing no close sound.
        for (int i = screens.size() - 1; i >= 0; i--) {
            GameScene s = (GameScene) screens.elementAt(i);
            if (s != null && s.itemId != 3000 && s.itemId != 0) {
                s.update();
                screens.removeElementAt(i);
            }
        }
        System.gc();
    }

    public static boolean closeType(int i) {
        return removeByKey(i * 1000, true);
    }

    public static void reorderTop() {
        // When type 21, or failing that 22, is open, the type 1 scene is moved to just below it:
        // [1, A, 21] becomes [A, 1, 21], and [21, 1] becomes [1, 21].
        GameScene xl = findByType(21);
        if (xl == null) {
            xl = findByType(22);
        }
        if (xl != null) {
            GameScene help = findByType(1);
            if (help != null) {
                screens.removeElement(help);
                screens.insertElementAt(help, screens.indexOf(xl));
            }
        }
    }

    /**
     * Puts an open popup menu (28-30) back on top: a row's menu whose view (1032, window 9) its request opened after
     * it (the make list's and the skill window's rows: GameHud.showInfo, then 1032/24), so its choices are not
     * under the view.
     */
    public static void raiseMenu() {
        // Types are raised in order, so when several are open, 30 ends on top.
        for (int type = 28; type <= 30; type++) {
            GameScene menu = findByType(type);
            if (menu != null) {
                screens.removeElement(menu);
                screens.addElement(menu);
            }
        }
    }

    public static void reset() {
        // Drops all the corner marks that paintAll draws.
        pendingItems = null;
    }
}
