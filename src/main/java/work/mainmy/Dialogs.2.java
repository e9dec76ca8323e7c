package work.mainmy;

import app.item.Sprite;
import app.model.ByteMessage;
import app.model.Flag;
import app.model.Header;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.Storage;
import app.model.UiHelper;
import base.ui.gfx.Painter;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Companion;
import work.actor.Entity;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.tables.SceneImage;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

/**
 * Dialog and panel builder.
 */
public final class Dialogs {

    public static int currentIndex;

    public static Vector listCache;

    public static Vector cachedHit;

    public static boolean isActive = false;

    public static boolean enabled = true;

    public static Vector itemQueue = new Vector<>();

    public String title;
    public String title2;
    public Vector entries;
    public ServerConnection connection;
    public ActionHandler owner;
    public GameHud panel;
    public String hint = "";
    private byte mode = 0;
    private int columnCount = 1;
    int counter2 = 0;

    /**
     * 按与视野原点的距离把角色插入有序列表（仅限可见角色）。
     */
    private static void insertByDistance(MapActor actor, Vector vector) {
        // Actors that are not visible are never inserted. The list stays in ascending order of
        // squared distance from the view origin, so the origin (0,0) and an actor at (3,4) give
        // 25.
        if (MapView.getInstance().visibleActors.contains(actor)) {
            if (vector.size() > 0) {
                byte originX = MapView.getInstance().originX;
                byte originY = MapView.getInstance().originY;
                int dx = actor.tileX - originX;
                int dy = actor.tileY - originY;
                int distance = dy * dy + dx * dx;
                // Scanning from the end puts the actor after any entries at the same distance. An
                // empty list, or an actor closer than all entries, ends at index 0.
                for (int i = vector.size() - 1; i >= 0; i--) {
                    MapActor other = (MapActor) vector.elementAt(i);
                    int ox = other.tileX - originX;
                    int oy = other.tileY - originY;
                    if (distance >= oy * oy + ox * ox) {
                        vector.insertElementAt(actor, i + 1);
                        return;
                    }
                }
            }
            vector.insertElementAt(actor, 0);
        }
    }

    /**
     * 应用操作效果。
     */
    public static void applyActionEffect(GameScene gs, int command, Item argWorld, Item pending, Item argActor) {
        // With no scene given, a new screen of type 57 is created.
        if (gs == null) {
            gs = ScreenManager.create(57);
        }
        gs.getAttachment(0).setValue(command);
        int state;

        switch (command) {
            case 100:
            case 101:
                gs.hideEntity(57005);
                gs.hideEntity(57006);
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                if (command == 101) {
                    gs.hideEntity(57003);
                    gs.hideEntity(57020);
                }
                state = 2;
                break;

            case 2803:
            case 2815:
            case 2905:
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                gs.hideEntity(57020);
                // argWorld must be non-null for these commands. 57041 and 57040 stay only when
                // value / 1000 lies in 320001..329999, so a value of 325000123 gives 325000 and
                // keeps them.
                if (argWorld.getValue() / 1000 < 320001 || argWorld.getValue() / 1000 > 329999) {
                    gs.setVisible(57041, false);
                    gs.setVisible(57040, false);
                }
                state = 0;
                break;

            case 2804:
                // 2804 hides 57024 and then shares the 2805 group's handling.
                gs.setVisible(57024, false);
                // 继续执行下一分支
            case 2805:
            case 2806:
            case 2812:
            case 2856:
            case 2857:
            case 2906:
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                // This group accepts the wider range 320001..339999.
                if (argWorld.getValue() / 1000 < 320001 || argWorld.getValue() / 1000 > 339999) {
                    gs.setVisible(57041, false);
                    gs.setVisible(57040, false);
                }
                state = 0;
                break;

            case 2881:
            case 2882:
            case 2888:
                // These three also hide 57003 before taking state 1 with the group below.
                gs.hideEntity(57003);
                // 继续执行下一分支
            case 2823:
            case 2824:
            case 2825:
            case 2826:
            case 2852:
            case 2870:
            case 2872:
                state = 1;
                break;

            case 2827:
                gs.hideEntity(57008);
                gs.setVisible(57021, false);
                state = 1;
                break;

            case 2846:
                gs.setVisible(57022, false);
                state = 4;
                // The caller's pending value is replaced so the packet carries 0 here.
                pending = new IntValue(0);
                break;

            case 2847:
                gs.setVisible(57009, false);
                gs.setVisible(57010, false);
                state = 1;
                break;

            case 2871:
            case 2878:
                gs.hideEntity(57005);
                gs.hideEntity(57006);
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                gs.setVisible(57031, false);
                state = 3;
                pending = new IntValue(0);
                break;

            case 2877:
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                gs.setVisible(57022, false);
                state = 1;
                break;

            case 2883:
                gs.hideEntity(57005);
                gs.hideEntity(57006);
                gs.hideEntity(57007);
                gs.hideEntity(57008);
                gs.hideEntity(57020);
                state = 1;
                break;

            default:
                state = 0;
                break;
        }

        // Attachment 0 carries the command and attachment 2 the resulting state. Layout runs only
        // after all hides so it sees the final visibility.
        gs.getAttachment(2).setValue(state);
        gs.layoutFrom(57003);
        sendActionPacket(command, argWorld, pending, argActor);
    }

    /**
     * 构造请求包并发送；index 小于 0 时使用本地保存的记录。
     */
    private void sendRequest(GameScene gs, int index, String content) {
        Item[] action;
        String targetName;
        String mapName;
        int flag;
        // currentIndex is updated before the early returns below, so it changes even when nothing
        // is sent.
        currentIndex = index;
        if (index >= 0) {
            // Each grid row holds two cells, the name at row * 2 and the status tag at row * 2 + 1
            // (see buildEntryList), so dividing the selected cell by 2 gives the row. Selected
            // cell 5 gives row 2, whose name cell is 4.
            int col = ((ItemGrid) gs.findWidget(4001)).getSelected() / 2;
            if (title == null) {
                return;
            }
            if (((ItemGrid) gs.findWidget(4001)).getItem(col) == null) {
                return;
            }
            targetName = ((ItemSlot) ((ItemGrid) gs.findWidget(4001)).getItem(col * 2)).text;
            action = (Item[]) ((Vector) gs.getData(0)).elementAt(col);
            mapName = action[1].toString();
            flag = 0;
        } else {
            currentIndex = 0;
            targetName = hint;
            String cache = Storage.read(GameStrings.loginPrefKey, 1);
            if (cache != null) {
                String[] parts = UiHelper.splitString(cache, "|");
                // The saved login record must hold at least seven "|" separated fields, or this
                // index throws.
                mapName = parts[6];
                flag = 1;
            } else {
                mapName = "";
                flag = 1;
            }
        }
        Header bean2 = new Header();
        if (content != null) {
            bean2.writeCommand(1077);
            bean2.writeInt(GameStrings.frameHeight);
            bean2.writeString(ServerConnection.loadStartupConfig());
            bean2.writeByte(0);
            bean2.writeString("");
            bean2.writeShort(1);
            bean2.writeString(title);
            bean2.writeString(title2);
            bean2.writeString(mapName);
            bean2.writeString(content);
        } else {
            // A fresh session key is drawn only for command 1051. Command 1077 sends whatever key
            // is already stored.
            MyMidlet.sessionKey = UiHelper.nextRandom(1999999999);
            bean2.writeCommand(1051);
            bean2.writeString(title);
            bean2.writeString(title2);
            bean2.writeString(mapName);
            bean2.writeInt(0);
            // parseInt throws if the stored network setting is missing or not numeric.
            bean2.writeByte(Integer.parseInt(Storage.read(GameStrings.netSetPrefKey, 1)));
            bean2.writeByte(0);
            bean2.writeString(ServerConnection.loadStartupConfig());
        }
        // The report is skipped whenever bit 64 of AutoWalker.moveFlags is set.
        if ((AutoWalker.moveFlags & 64) == 0) {
            UiHelper.sendReport(title, title2, targetName, mapName, mode);
        }
        // Both packet forms end with the same trailer: frame height, flag, a zero byte, then the
        // session key.
        bean2.writeInt(GameStrings.frameHeight);
        bean2.writeByte(flag);
        bean2.writeByte(0);
        bean2.writeInt(MyMidlet.sessionKey);
        byte[] data = bean2.toBytes();
        connection.sendToPrimary(data);
        DisplayState.setBusy(false, true);
    }

    /**
     * 在指定面板的选中位置绘制浮动提示。
     */
    public static void showPopupAt(GameScene gs, Painter g, int entityId, int attachVal) {
        if (gs == null) {
            return;
        }
        ItemGrid grid = (ItemGrid) gs.findWidget(entityId);
        // A missing grid clears cachedHit. Ids other than 52004 and 52002 draw nothing.
        if (grid == null) {
            cachedHit = null;
            return;
        }
        Sprite img;
        int x;
        int y;
        if (entityId == 52004) {
            int offsetY = grid.y + 30;
            int offsetX = grid.x + 70;
            int entryHeight = grid.getRowHeight(0);
            // With row height 20, attachVal 3 and grid.y 100, the popup is drawn at y = 20 * 3 +
            // 130 = 190.
            int cellY = entryHeight * attachVal + offsetY;
            img = (Sprite) gs.getData(2);
            x = offsetX;
            y = cellY;
        } else if (entityId == 52002) {
            ItemSlot slot = (ItemSlot) GameScene.findEntity(gs, entityId, attachVal);
            int baseX = slot.x + slot.width / 2 + 5;
            int baseY = slot.y + slot.height + 18;
            img = (Sprite) gs.getData(1);
            x = baseX;
            y = baseY;
        } else {
            return;
        }
        UiHelper.drawTextCell(img, -1, x, y, g);
    }

    /**
     * 重置输入框并写入文字。
     */
    public static void setInputText(GameScene gs, String text) {
        ScrollMenu field = (ScrollMenu) gs.findWidget(10042);
        field.scrollPause = field.height;
        field.clear();
        field.appendText(text);
    }

    /**
     * 在坐标标签中显示角色的格坐标，形如 {@code "(x,y)"}。
     *
     * @param gs   当前场景
     * @param unit 提供格坐标的角色
     */
    private static void showCoordinates(GameScene gs, MapActor unit) {
        StringBuffer sb = UiHelper.appendString((StringBuffer) null, "(");
        UiHelper.appendLong(sb, unit.tileX);
        UiHelper.appendString(sb, ",");
        UiHelper.appendLong(sb, unit.tileY);
        UiHelper.appendString(sb, ")");
        ((ItemSlot) gs.findWidget(48014))
                .setName(sb.toString());
    }

    /**
     * 刷新面板头部的头像、等级与名称。
     */
    public static void refreshHeader(GameScene gs, GameScene mapScene, ItemTags mapData, String label, String mapName) {
        if (gs == null) {
            return;
        }
        if (mapData != null) {
            ItemGrid headerGrid = (ItemGrid) gs.findWidget(1009);
            gs.updateWidget(headerGrid, false);
            // Attachment 0 of the map scene picks the icon: 1 gives icon 3201, 2 takes the id from
            // attachment 2, and anything else gives 3200.
            if (mapScene.getAttachment(0).getValue() == 1) {
                headerGrid.setItem(ItemTags.createIcon(3201), 0);
            } else if (mapScene.getAttachment(0).getValue() == 2) {
                headerGrid.setItem(ItemTags.createIcon(mapScene.getAttachment(2).getValue()), 0);
            } else {
                headerGrid.setItem(ItemTags.createIcon(3200), 0);
            }
            headerGrid.setItem(new NumericLabel(0, 0, 1, 0, mapData.level), 1);

            ItemSlot nameLabel = (ItemSlot) gs.findWidget(1013);
            nameLabel.setName(mapName);
            nameLabel.colour = GameStrings.colorPalette[6];
            gs.updateWidget(nameLabel, false);
        }

        // label must be non-null. The status field shrinks and shifts by the room label's width,
        // so repeating this on the same scene narrows it again.
        if (!label.equals("")) {
            ItemSlot roomLabel = (ItemSlot) gs.findWidget(1010);
            gs.updateWidget(roomLabel, false);
            roomLabel.setName(label);
            roomLabel.colour = GameStrings.colorPalette[6];
            TextField statusField = (TextField) gs.findWidget(1003);
            statusField.width = (short) (statusField.width - roomLabel.width);
            statusField.x = (short) (statusField.x + roomLabel.width);
        }

        gs.rebuild(1001);
        // This offset is read after the rebuild.
        gs.findWidget(1013).setOffset(0, gs.findWidget(1009).y);
    }

    /**
     * 收集技能栏数值并发送。
     */
    public static void sendBatchCommand(GameScene gs, short cmd, Item focusData, int cooldownVal) {
        ItemGrid skillGrid = (ItemGrid) gs.findWidget(57006);
        int slotCount;
        if (focusData == null) {
            slotCount = skillGrid.getRowCount() + 3;
        } else {
            slotCount = 3;
        }
        Item[] ary = new Item[slotCount];
        // Packet layout: [0] is 57004's downAction, [1] is 57005's upAction or focusData, [2] is
        // the row count (slotCount - 3), then one value per grid row. With focusData the count is
        // 0 and no rows follow.
        IntValue hpVal = new IntValue(GameScene.findEntity(gs, 57004, 0).downAction);
        ary[0] = hpVal;
        if (focusData == null) {
            ary[1] = new IntValue(GameScene.findEntity(gs, 57005, 0).upAction);
        } else {
            ary[1] = focusData;
        }
        ByteMessage countVal = new ByteMessage((byte) (slotCount - 3));
        ary[2] = countVal;
        int maskBitWidth = skillGrid.getColumnCount();
        int offset = skillGrid.getSelected();
        // This turns the selected cell into a row. With 2 columns, cell 5 is row 2.
        int selSlot = offset / maskBitWidth;
        int idx = 3;

        while (idx < slotCount) {
            // For command 2 the selected row sends the cooldown clamped to at least 0 instead of
            // its item id. Values above 32767 wrap in the short cast.
            if (cmd == 2 && idx - 3 == selSlot) {
                int effectiveCooldown = cooldownVal;
                if (cooldownVal < 0) {
                    effectiveCooldown = 0;
                }
                ary[idx] = new NumberValue((short) effectiveCooldown);
            } else {
                // Only the first column of each row supplies an item id.
                Widget sl = skillGrid.getItem((idx - 3) * maskBitWidth);
                ary[idx] = new NumberValue((short) sl.itemId);
            }
            idx++;
        }

        ParamList.getInstance();
        ParamList.send(1534, new NumberValue(cmd), ary);
        DisplayState.setBusy(true, false);
    }

    public static void setPanelVisible(GameScene gs, boolean visible) {
        if (!visible) {
            gs.hideEntity(12005);
            gs.hideEntity(12006);
            gs.hideEntity(12007);
        } else {
            gs.showEntity(12005);
            gs.showEntity(12006);
            gs.showEntity(12007);
        }
    }

    /**
     * 遍历格子范围，显示列出的格子，隐藏其余格子。
     */
    private static void hideUnusedSlots(GameScene gs, int[] visibleSlots) {
        // Slot ids run from sceneId + 5 up to sceneId + 79, or sceneId + 39 for scenes in the 8000
        // range. For sceneId 7000 that is 7005 through 7079. visibleSlots must be ascending and
        // inside that range, because the search resumes at slotIdx and advances it by only one per
        // match.
        int slotCount = 77 + 2;
        if (gs.sceneId / 1000 == 8) {
            slotCount = 39;
        }
        int slotIdx = 0;
        int v = 5;

        while (v <= slotCount) {
            boolean found = false;
            int j = slotIdx;

            while (j < visibleSlots.length) {
                if (v == visibleSlots[j]) {
                    found = true;
                    // Listed slots go through setVisible(id, false) and every other slot in the
                    // range goes through hideEntity, so the two calls are kept apart on purpose.
                    gs.setVisible(gs.sceneId + v, false);
                    slotIdx++;
                    break;
                }
                j++;
            }

            if (!found) {
                gs.hideEntity(gs.sceneId + v);
            }
            v++;
        }

        // These two ids are absolute rather than offset by sceneId, so they are hidden whatever
        // the scene.
        gs.hideEntity(7090);
        gs.hideEntity(7091);
    }

    /**
     * 布局 info 弹出窗。
     */
    private void layoutPopup(GameScene gs, Item[] arg) {
        SceneImage img = (SceneImage) gs.getData(0);

        int posX;
        int posY;
        int imgW;
        int imgH;
        // arg needs at least four entries, with the point in arg[0] and arg[1] and the message in
        // arg[3].
        if (arg != null) {
            posX = 0;
            posY = 0;
            imgW = img.width;
            imgH = img.getHeight();

            if (imgW > DisplayState.screenWidth) {
                // An image wider than the screen is centred on the point in arg[0], then clamped
                // so no gap shows at either edge. Screen 240, image 400 and point 300 give 120 -
                // 300 = -180. Since -180 + 400 < 240, the result is -160.
                posX = (DisplayState.screenWidth >> 1) - arg[0].getValue();
                if (posX > 0) {
                    posX = 0;
                } else if (posX + imgW < DisplayState.screenWidth) {
                    posX = DisplayState.screenWidth - imgW;
                }
            } else if (imgW < DisplayState.screenWidth) {
                // A narrower image is centred. An image exactly screen width stays at 0.
                posX = DisplayState.screenWidth - imgW >> 1;
            }

            if (imgH > DisplayState.screenHeight) {
                posY = (DisplayState.screenHeight >> 1) - arg[1].getValue();
                if (posY > 0) {
                    posY = 0;
                } else if (posY + imgH < DisplayState.screenHeight) {
                    posY = DisplayState.screenHeight - imgH;
                }
            } else if (imgH < DisplayState.screenHeight) {
                posY = DisplayState.screenHeight - imgH >> 1;
            }

            String msg = arg[3].toString();
            if (!msg.equals("")) {
                Flag.show(gs.sceneId,
                        arg[0].getValue() + posX + 10,
                        arg[1].getValue() + posY - GameStrings.defaultHeight,
                        new String[]{msg});
                Flag.setOwner(gs.sceneId);
            } else {
                Flag.setOwner(0);
            }
        } else {
            // With no arg the flag owner is dropped, the offsets reset to 0, and data slot 1
            // becomes null.
            Flag.setOwner(0);
            posX = 0;
            posY = 0;
        }

        gs.setData(1, arg);
        gs.getAttachment(3).setValue(posX);
        gs.getAttachment(4).setValue(posY);
    }

    /**
     * 从末尾起选中第一个有动作的格子。
     */
    public static void compactList(ItemGrid grid) {
        int columns = grid.getColumnCount();
        int i = grid.getRowCount() - 1;
        // Rows are scanned bottom-up and the first column of the last row with a nonzero
        // downAction is selected. If no row qualifies, the selection is left unchanged.
        while (i >= 0) {
            Widget slot = grid.getItem(i * columns);
            if (slot != null && slot.downAction != 0) {
                grid.select(columns * i);
                break;
            }
            i--;
        }
    }

    /**
     * 应用默认 entry。
     */
    public static void applyDefaultEntry(ParamList buf) {
        byte mode = getActiveMode();
        if (mode == 0) {
            return;
        }
        Item[] entry = findEntry(buf.readInt(1));
        SessionState.activeRows = entry;
        ActionHandler.isWindowReady(ScreenManager.findByType(43), 0);

        Vector bufList = SessionState.bufferList;
        // The entry is removed before being reinserted, so it sits at the front exactly once.
        bufList.removeElement(entry);
        bufList.insertElementAt(entry, 0);
    }

    /**
     * 从 ParamList 构造表格条目列表。
     */
    public static void buildEntryList(ParamList buf, GameScene gs) {
        ItemGrid g1 = (ItemGrid) gs.findWidget(4001);

        byte len = buf.readByte(2);
        gs.title = GameStrings.notices[401];

        String[] tags = new String[]{
                "( 维护 )", "( 流畅 )", "( 拥挤 )", "( 火爆 )"
        };
        byte[] pens = new byte[]{10, 3, 6, 2};

        gs.resetWidget(4001);
        g1.setSize(len * 2);
        gs.setData(0, new Vector());
        gs.setData(1, new SceneImage(5210000));

        UiHelper.buildRows(len, 4, 3, buf.data, (Vector) gs.getData(0));
        Vector table = (Vector) gs.getData(0);

        String saved = Storage.read(GameStrings.loginPrefKey, 1);
        String[] parts;
        if (saved != null) {
            parts = UiHelper.splitString(saved, "|");
        } else {
            parts = null;
        }

        for (int i = 0; i < len; i++) {
            Item[] row = (Item[]) table.elementAt(i);

            // 每行两格：名称与状态标签
            ItemSlot name = new ItemSlot(row[0].toString(), GameStrings.colorPalette[6], 0);
            name.text = row[0].toString();
            g1.setItem(name, i * 2);
            if (saved != null) {
                // Exceptions are swallowed so a short or malformed saved record does not stop the
                // list from building.
                try {
                    if (parts[0].equals("2") && parts[5].equals(name.text)) {
                        // 选中上次保存的条目
                        g1.select(i * 2);
                    }
                } catch (Exception e) {
                }
            }
            int modeIdx;
            // Status values of 4 or more show the last tag.
            if (row[2].getValue() < tags.length) {
                modeIdx = row[2].getValue();
            } else {
                modeIdx = tags.length - 1;
            }
            ItemSlot tag = new ItemSlot(tags[modeIdx], GameStrings.colorPalette[pens[modeIdx]], 0);
            // The tag cell carries the row name too, so either cell yields the name.
            tag.text = row[0].toString();
            g1.setItem(tag, i * 2 + 1);
        }
        gs.contentBottom = g1.y + g1.height + 10;
    }

    public static boolean canUseAbility(Unit pet) {
        // Units that are not kind 1 depend on flag bit 0x200000. Kind 1 depends only on the active
        // mode.
        if (pet.kind != 1) {
            return (pet.getFlags() & 0x200000) != 0;
        }
        return getActiveMode() > 0;
    }

    /**
     * 处理编辑场景中的按键：移动光标、确认与取消。
     *
     * @return 已发起寻路时返回 true
     */
    public static boolean handleTouch(GameScene gs, short keyCode, short dirMask) {
        MapActor player = (MapActor) gs.getData(0);
        int state = gs.getAttachment(1).getValue();
        Entity partner = (Entity) gs.getData(2);

        // State 0 moves the cursor by two tile widths per step, and other states move it by one.
        int delta = state == 0
                ? MapView.tileWidth2 * 2
                : MapView.tileWidth2;
        if (state == 0 || state == 1) {
            player.tryMove(dirMask, true, true, delta, delta);
            if (player.targetX != player.tileX || player.targetY != player.tileY) {
                // Setting the target back to the current tile cancels any pending walk, so the
                // cursor just jumps.
                player.targetX = player.tileX;
                player.targetY = player.tileY;
                if (partner != null) {
                    // 同步移动附带的对象
                    partner.tileX = player.tileX;
                    partner.tileY = player.tileY;
                    // Kind 32 is not treated as a Companion, so only its tile position follows.
                    // Other kinds also get pixel coordinates of tile * tile size.
                    if (partner.kind != 32) {
                        ((Companion) partner).pixelX = player.tileX * MapView.tileWidth2;
                        ((Companion) partner).pixelY = player.tileY * MapView.tileHeight2;
                    }
                }
                showCoordinates(gs, player);
            }
        }

        if (state == 0) {
            if (keyCode == GameStrings.keyBytes[1] || keyCode == GameStrings.keyBytes[6]) {
                SessionState.hero.walkTo(player.tileX, player.tileY, true, null);
                // true is returned even when no path was found. The screen closes only when a path
                // exists.
                if (SessionState.hero.path != null) {
                    ScreenManager.closeType(48);
                    MainScene.getInstance().updateNavBar(true);
                }
                return true;
            }
            if (keyCode == GameStrings.keyBytes[0]) {
                ScreenManager.closeType(48);
            }
        } else if (state == 1) {
            Item[] entry = (Item[]) gs.getData(3);
            if (keyCode == GameStrings.keyBytes[1] || (entry == null && keyCode == GameStrings.keyBytes[6])) {
                if (partner == null) {
                    if (entry == null) {
                        ServerConnection.showChoice(new String[]{"添加", "拆除"}, gs);
                    } else {
                        byte dir = SessionState.findByXY((int) player.tileX, (int) player.tileY) != null ? (byte) 1 : (byte) 0;
                        ParamList.getInstance();
                        NumberValue p1 = new NumberValue((short) 5);
                        ByteMessage p2 = new ByteMessage((byte) 1);
                        // The flag is 0 when something already stands on the tile, otherwise 6.
                        int flag = (dir != 0) ? 0 : 6;
                        IntValue p3 = new IntValue(flag);
                        // Position is packed as x * 1000 + y, so (12,34) becomes 12034. This
                        // relies on y staying below 1000.
                        int typ74 = player.tileX * 1000;
                        int p4 = player.tileY + typ74;
                        ParamList.send(1312, p1, p2, p3, new IntValue(p4));
                    }
                } else {
                    ParamList.getInstance();
                    NumberValue p1 = new NumberValue((short) 4);
                    ByteMessage p2 = new ByteMessage((byte) 1);
                    Item ws = entry[3];
                    int typ73 = player.tileX * 1000;
                    int p3 = player.tileY + typ73;
                    ParamList.send(1312, p1, p2, ws, new IntValue(p3), gs.getAttachment(4));
                }
            } else if (keyCode == GameStrings.keyBytes[6]) {
                if (partner != null) {
                    // 切换开关状态
                    int toggled = 1 - gs.getAttachment(4).getValue();
                    gs.getAttachment(4).setValue(toggled);
                    if (partner.kind == 8) {
                        ((Companion) partner).animator.setState(2, toggled == 1);
                    }
                }
            } else if (keyCode == GameStrings.keyBytes[0]) {
                if (entry == null) {
                    ScreenManager.closeType(48);
                } else {
                    // Clearing the partner and entry returns state 1 to its no-entry handling.
                    gs.setData(2, (Object) null);
                    gs.setData(3, (Object) null);
                }
            }
        } else if (state == 2) {
            if (keyCode == GameStrings.keyBytes[0] || keyCode == GameStrings.keyBytes[6]) {
                ScrollMenu list = (ScrollMenu) gs.findWidget(48015);
                list.clear();
                // The request is skipped when attachment 8 reads as exactly this literal. The list
                // is cleared either way.
                if (!gs.getAttachment(8).toString().equals("</F>Null")) {
                    ParamList.getInstance();
                    ParamList.send(2499, new NumberValue((short) 5), gs.getAttachment(8));
                    DisplayState.setBusy(true, false);
                }
            }
        }
        return false;
    }

    /**
     * 找出与给定坐标曼哈顿距离最近的条目；距离相同时取两轴差更小者。
     */
    private static Item[] findNearest(Vector items, Item[] offset) {
        // Starting at 999 means a candidate 1000 or more away is never picked. An empty or
        // all-distant list returns null.
        int rowCand = 999;
        int colDiffShark = 999;
        int matchedIdx = -1;
        int idx = 0;

        while (idx < items.size()) {
            Item[] candidate = (Item[]) items.elementAt(idx);
            int rowDiff = Math.abs(candidate[0].getValue() - offset[0].getValue());
            int colDiff = Math.abs(candidate[1].getValue() - offset[1].getValue());

            int totalDiff = rowDiff + colDiff;
            // The total is Manhattan distance. On equal totals the candidate with the smaller |dx
            // - dy| wins, and full ties go to the later item because the test uses <=. For target
            // (10,10), (12,10) scores 2 with a spread of 2 and (11,11) scores 2 with a spread of
            // 0, so (11,11) is chosen.
            if (totalDiff <= rowCand && (totalDiff != rowCand || Math.abs(rowDiff - colDiff) <= colDiffShark)) {
                rowCand = totalDiff;
                colDiffShark = Math.abs(rowDiff - colDiff);
                matchedIdx = idx;
            }

            idx++;
        }

        if (matchedIdx != -1) {
            return (Item[]) items.elementAt(matchedIdx);
        }
        return null;
    }

    /**
     * 用选中条目的文字更新信息文本面板。
     */
    public static void updateInfoText(GameScene gs) {
        if (gs.sceneType != 7012) {
            return;
        }

        ItemSlot source = (ItemSlot) GameScene.findEntity(gs, 7012, -1);
        ScrollMenu field = (ScrollMenu) gs.findWidget(7013);
        field.clear();
        // The field is cleared even when there is no source entry.
        if (source == null) {
            return;
        } else {
            String text = source.text;
            field.clear();
            field.appendText(text);
            // 内容超出高度时允许滚动
            field.setFlag(256, field.getContentHeight() >= field.height);
        }
    }

    /**
     * 设置各控件的文字颜色。
     */
    private static void applyThemeColors(GameScene d) {
        int[] colorField = new int[]{1, 5, 7, 9, 17, 18, 19};
        int idx = 0;

        while (idx < colorField.length) {
            // The ids touched are 16001, 16005, 16007, 16009, 16017, 16018 and 16019.
            d.findWidget(colorField[idx] + 16000).colour = GameStrings.colorPalette[6];
            idx++;
        }

        d.findWidget(16003).colour = GameStrings.colorPalette[1];
        d.findWidget(16010).colour = GameStrings.colorPalette[9];
        d.findWidget(16011).colour = GameStrings.colorPalette[9];
    }

    /**
     * 88032 处于选中状态时隐藏相关控件，并改写 88011 的动作。
     */
    private static void removeSlotIfEmpty(GameScene d) {
        if (d.findWidget(88032).isSelected()) {
            d.hideEntity(88031);
            d.hideEntity(88032);
            d.hideEntity(88033);
            d.findWidget(88011).downAction = 88013;
        }
    }

    /**
     * 创建并填充列表面板。
     */
    public static GameScene createListPanel() {
        GameScene gs = ScreenManager.create(15);

        Item[] offers = new Item[]{
                new IntValue(1),
                new IntValue(100),
                new ByteMessage((byte) 0)
        };
        gs.setupList(15004, 1023, 50, ((ItemGrid) gs.findWidget(15004)).getRowCount(), offers);
        gs.setFocus(0);

        ItemGrid size = (ItemGrid) gs.findWidget(15003);
        // The labels are filled only while the first cell is empty, so a panel that already has
        // them keeps them.
        if (size.getItem(0) == null) {
            size.setItem(new ItemSlot(GameStrings.menuTexts[59] + GameStrings.menuTexts[154],
                    GameStrings.colorPalette[6], 0), 0);

            size.setItem(new ItemSlot(GameStrings.notices[118],
                    GameStrings.colorPalette[6], 0), 1);

            size.setItem(new ItemSlot(GameStrings.menuLabels[83],
                    GameStrings.colorPalette[6], 0), 2);
        }

        return gs;
    }

}
