package work.mainmy;

import static work.text.Strings.KEY_CODES;
import static work.text.Strings.MENU_EXTRA;
import static work.text.Strings.MENU_ITEMS;
import static work.text.Strings.MESSAGES;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.ui.Label;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;

/**
 * Routes menu commands, chat sending and per-scene list setup and teardown for the game screens.
 * Most actions become ParamList.send calls. The first argument picks the message group and the
 * leading short picks the operation within it.
 */
public final class ActionHandler {

    /**
     * Shared by all instances, in milliseconds. It is shown to the user divided by 1000, so 30000
     * appears as 30.
     */
    private static int chatIntervalMs = 30000;
    private static ActionHandler instance;
    public static String adminName;
    private static Vector[] pageLists;
    public Vector cityList;
    public Vector friendList;
    public Vector entries;
    public Vector items;
    private Vector chatList;
    private String[] labels;
    private byte flags;
    /**
     * Time of the last accepted send on channel 2021, in milliseconds.
     */
    private long flags2;
    public String currentTarget = "";
    public String currentTarget2 = "";
    private Vector entries2 = new Vector<>();
    private Vector pending = new Vector<>();
    private Vector guildMessages = new Vector<>();
    private Vector rows = new Vector<>();
    private Vector selected = new Vector<>();
    private Vector queuedTasks = new Vector<>();
    private Vector enemyNames = new Vector<>();
    private Vector blockedNames = new Vector<>(5);
    /**
     * Holds name/status pairs, so its size is twice the member count.
     */
    private Vector groupMembers = new Vector<>(5);
    /**
     * One slot list per member pair, always shifted to keep 10 entries.
     */
    private Vector[] groupSlots = new Vector[10];
    public GameHud panel;
    public Dialogs dataSource;
    /**
     * Time of the last accepted send on channel 2017, in milliseconds.
     */
    private long lastTime;

    public final void handleCommand(GameScene scene, String action) {
        int sceneId = scene.focusedId;
        int itemId = GameScene.findLabel(scene, sceneId, -1).value;
        ItemTags item;
        if (sceneId == 95023) {
            // Scene 95023 looks items up in friendList. Every other scene looks them up by the
            // focused id.
            item = SessionState.findItem(itemId, friendList);
        } else {
            item = findItemByCode(sceneId);
        }

        if (action.equals(MENU_ITEMS[3])) {
            int code = item.code;
            // Both bounds are exclusive. This range check runs before any tag check, so it wins
            // over every tag below.
            if (ItemTags.codeValue(code) > 2315000000L && ItemTags.codeValue(code) < 2319999999L) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 111));
            } else if (ItemTags.hasTag(219, code)) {
                MapView.moveTo(MapActor.getSelf(), item.target);
            } else if (ItemTags.hasTag(200, code)) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 4),
                        new IntValue(item.id),
                        new IntValue(SessionState.player.getId()));
            } else if (ItemTags.hasTag(204, code)) {
                // The tag order decides the outcome: 213 is checked before 212, then 214 and 215.
                // Only the first match is used.
                if (ItemTags.hasTag(213, code)) {
                    // flags records which choice the dialog is for; resetListByType(93) sets it
                    // back to 0.
                    flags = 1;
                    GameView.setWaiting(false, false);
                    showChoice(1, scene, 0, new String[]{MENU_EXTRA[9], MENU_ITEMS[2]});
                } else if (ItemTags.hasTag(212, code)) {
                    flags = 2;
                    GameView.setWaiting(false, false);
                    showChoice(1, scene, 0, new String[]{MENU_EXTRA[9], MENU_ITEMS[2]});
                } else if (ItemTags.hasTag(214, code)) {
                    ParamList.getInstance();
                    ParamList.send(1130, new ByteMessage((byte) 57));
                } else if (ItemTags.hasTag(215, code)) {
                    ParamList.getInstance();
                    ParamList.send(1130, new ByteMessage((byte) 58));
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 4),
                            new IntValue(item.id),
                            new IntValue(SessionState.player.getId()));
                }
            } else {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 4),
                        new IntValue(item.id),
                        new IntValue(SessionState.player.getId()));
            }
        } else if (action.equals(MENU_ITEMS[5])) {
            if (GameScene.textOf(scene, 95001).equals(MENU_ITEMS[120])) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 62),
                        new IntValue(itemId));
                GameView.setWaiting(true, false);
            } else if (!handleSpecialItem(item, 5)) {
                // Items with bit 64 set ask for a quantity through an input box with id baseId + 2
                // instead of using the whole amount.
                if ((item.flags & 64) != 0) {
                    ScreenManager.showInput(MESSAGES[14], "", scene.baseId + 2, -1, false, scene, null);
                } else {
                    ServerConnection.handleItem(item, item.amount);
                    // Items tagged 203 skip the bag refresh after handling.
                    if (!ItemTags.hasTag(203, item.code)) {
                        handleDropItem(item.id, scene);
                    }
                }
            }
        } else if (action.equals(MENU_ITEMS[8])) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 59),
                    new IntValue(itemId));
        } else if (action.equals(MENU_ITEMS[140])) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 79));
        } else if (action.equals(MENU_ITEMS[95])) {
            onBackAction();
        } else if (action.equals(MENU_ITEMS[113])) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 37),
                    new IntValue(itemId));
        } else if (action.equals(MESSAGES[169])) {
            int code = item.code;
            if (ItemTags.hasTag(110, code)) {
                if (ItemTags.hasTag(180, code)) {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 99),
                            new IntValue(item.id));
                } else if (ItemTags.hasTag(780, code)) {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 100),
                            new IntValue(item.id));
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 5),
                            new IntValue(item.id),
                            new ByteMessage((byte) 0));
                }
            }
        } else if (action.equals(MENU_ITEMS[19])) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 6),
                    new IntValue(item.id),
                    new ByteMessage(categoryOf(sceneId)),
                    new NumberValue((short) 0),
                    new IntValue(0));
        } else if (action.equals(MENU_ITEMS[142])) {
            ScreenManager.switchScene(96);
        } else if (action.equals(MENU_EXTRA[160])) {
            // Each of these branches opens its dialog first, sends the request, and only then
            // shows the waiting state.
            Dialogs.open(null, 2882,
                    new IntValue(0),
                    new IntValue(0),
                    new IntValue(0));
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 11),
                    new IntValue(item.id));
            GameView.setWaiting(true, false);
        } else if (action.equals(MENU_EXTRA[161])) {
            Dialogs.openPage25(null);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 25),
                    new IntValue(item.id),
                    new IntValue(0));
            GameView.setWaiting(true, false);
        } else if (action.equals(MENU_EXTRA[162])) {
            Dialogs.openPage28(null);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 28),
                    new IntValue(item.id),
                    new IntValue(0));
            GameView.setWaiting(true, false);
        } else if (action.equals(MENU_ITEMS[27])) {
            Dialogs.open(null, 2881,
                    new IntValue(0),
                    new IntValue(0),
                    new IntValue(0));
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 21),
                    new IntValue(item.id),
                    new IntValue(0));
            GameView.setWaiting(true, false);
        }
    }

    public final void handleCommandAt(GameScene scene, String action, int dialogId) {
        String name;
        if (action.equals(MENU_ITEMS[95])) {
            Dialogs.dismiss();
        } else {
            name = ((ScrollMenu) scene.getComponent(dialogId)).getSelectedText();
            // Selecting the player's own name or an empty row does nothing.
            if (!name.equals(SessionState.player.getName()) && !name.equals("")) {
                if (action.equals(MENU_ITEMS[20])) {
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short) 1),
                            new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[12])) {
                    openChatWith(name, "");
                } else if (action.equals(MENU_ITEMS[2])) {
                    GameView.setWaiting(true, false);
                    Dialogs.openFor(new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[22])) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short) 53),
                            new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[23])) {
                    ServerConnection.handlePlayer(0, name);
                } else if (action.equals(MENU_ITEMS[24])) {
                    toggleBlock(name, true);
                } else if (action.equals(MENU_ITEMS[25])) {
                    toggleBlock(name, false);
                }
            }
        }
    }

    public final boolean tryHandleCommand(GameScene scene, int targetId, String targetItemId, String action) {
        if (action.equals(MENU_ITEMS[2])) {
            Dialogs.openFor(new IntValue(targetId),
                    new StringValue(""));
        } else if (action.equals(MENU_ITEMS[12])) {
            openChatWith(targetItemId, "");
        } else if (action.equals(MENU_ITEMS[23])) {
            ServerConnection.handlePlayer(targetId, targetItemId);
        } else if (action.equals(MENU_EXTRA[153])) {
            requestForPlayer(targetId, 2);
        } else if (action.equals(MENU_ITEMS[20])) {
            requestForPlayer(targetId, 1);
        } else if (action.equals(MENU_EXTRA[1])) {
            ParamList.getInstance();
            ParamList.send(1107, new NumberValue((short) 29),
                    new IntValue(targetId));
        } else if (action.equals(MENU_EXTRA[68]) || action.equals(MENU_ITEMS[22])) {
            // The scene category is baseId / 1000; for example, baseId 43002 gives 43.
            if (scene.baseId / 1000 == 43) {
                ParamList.getInstance();
                ParamList.send(1023, new NumberValue((short) 60),
                        new IntValue(0));
            } else {
                Dialogs.openForId(new IntValue(targetId));
            }
        } else {
            // Returns false for any unknown action so the caller can try other handlers.
            // MENU_EXTRA[12] is handled here only to show a message.
            if (!action.equals(MENU_EXTRA[12])) {
                return false;
            }
            ScreenManager.showMessage("\u6682\u672a\u5f00\u653e\uff01");
        }
        return true;
    }

    public final void onTargetSelected() {
        GameScene firstScene = ScreenManager.getScene(1);
        GameScene listScene = ScreenManager.getScene(11);
        String text1 = firstScene != null ? firstScene.getComponent(1003).getText() : null;
        // text1 is null when scene 1 is not open, so the comparison fails and the message is
        // shown. adminName must not be null here.
        if (adminName.equals(text1)) {
            // The row index is the focused id minus 11001; for example, focus 11003 reads items
            // element 2.
            int idx = listScene.focusedId - 11001;
            ParamList.getInstance();
            ParamList.send(1081, new IntValue(((Item[]) items.elementAt(idx))[0].intValue()),
                    new ByteMessage((byte) 1));
        } else {
            ScreenManager.showMessage(MESSAGES[640]);
        }
    }

    public final void useItemOfType(int itemType) {
        Item[] info = SessionState.findShortcut(itemType, SessionState.getShortcuts());
        if (info != null) {
            // Shortcut types 0 and 21 to 24 are accepted but do nothing.
            switch (info[0].intValue()) {
                case 0:
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 1:
                    openMenu();
                    break;
                case 2:
                    Dialogs.openView(null, 0, new IntValue(SessionState.player.getId()));
                    break;
                case 3:
                    SceneController.getInstance().createScene();
                    break;
                case 4:
                    GameHud.openTab(null, 22, 0);
                    break;
                case 5:
                    if (Dialogs.pendingCount() > 0) {
                        GameHud.openList(null, -1, 0, 2);
                    } else {
                        Dialogs.show();
                    }
                    break;
                case 6:
                    dataSource.showDetails(null);
                    break;
                case 7:
                    // Toggles between modes 3 and 0. Leaving 3 while savedMode is 3 lands on 1
                    // instead. The server gets 0 for modes 0 and 1 and 1 otherwise.
                    MainScene.mode = MainScene.mode == 3 ? 0 : 3;
                    if (MainScene.mode == 0 && MainScene.savedMode == 3) {
                        MainScene.mode = 1;
                    }
                    ParamList.getInstance();
                    ParamList.send(1040, new ByteMessage((byte) 18),
                            new IntValue(MainScene.mode < 2 ? 0 : 1));
                    GameView.settingsChanged = true;
                    String msg = "";
                    switch (MainScene.mode) {
                        case 0:
                        case 1:
                            msg = MESSAGES[425];
                            break;
                        case 3:
                            msg = MESSAGES[422];
                            break;
                    }
                    ScreenManager.showMessage(msg);
                    ServerConnection.refresh();
                    break;
                case 8:
                    dataSource.selectTab(0);
                    break;
                case 9:
                    Dialogs.openDialog(null, 0);
                    break;
                case 10:
                    createChatWindow(countActiveGroupMembers() > 0 ? MENU_ITEMS[12] : null);
                    break;
                case 11:
                    dataSource.showPage(0);
                    break;
                case 12:
                    dataSource.showPage(1);
                    break;
                case 13:
                    dataSource.showPage(2);
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                    // Types 14..17 map to KEY_CODES[2..5]; for example, 16 uses KEY_CODES[4]. Both
                    // the pressed key and the held key are set.
                    GameView.keyPressed = GameView.keyDown = KEY_CODES[info[0].intValue() - 14 + 2];
                    break;
                case 18:
                    openOptions();
                    break;
                case 19:
                    // viewMode cycles 0, 1, 0.
                    ++SessionState.viewMode;
                    if (SessionState.viewMode > 1) {
                        SessionState.viewMode = 0;
                    }
                    MainScene.getInstance().refreshView();
                    break;
                case 20:
                    ScreenManager.showMessage("暂未开放！");
                    break;
                default:
                    // Larger values carry their group in the millions digit; for example, 9000123
                    // gives group 9 (map entry) and 8000045 gives group 8 (bag item). Other groups
                    // are ignored. info[3] holds the target id and info[2] holds the name used in
                    // the not-found notice.
                    int groupType = info[0].intValue() / 1000000;
                    int id = info[3].intValue();
                    if (groupType == 9) {
                        Item[] mapItem = SessionState.findMapEntry(id, SessionState.mapEntries);
                        if (mapItem != null) {
                            MapView.moveTo(MapActor.getSelf(), mapItem);
                        } else {
                            findOnMap(id);
                        }
                    } else if (groupType == 8) {
                        ItemTags item = SessionState.lookupItem(id, SessionState.bagItems, true);
                        if (item != null) {
                            // Travel items are only used when the item level does not exceed the
                            // player's level.
                            if (ItemTags.hasTag(219, (int) ItemTags.codeValue(id))) {
                                if (item.level <= SessionState.player.getLevel()) {
                                    MapView.moveTo(MapActor.getSelf(), item.target);
                                } else {
                                    Notice.show(MESSAGES[29]);
                                }
                            } else {
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 4),
                                        new IntValue(item.id),
                                        new IntValue(SessionState.player.getId()));
                            }
                        } else {
                            // MESSAGES[10] must be at least 4 characters long.
                            String typeName = MESSAGES[10].substring(0, 4);
                            Notice.show(new StringBuilder(String.valueOf(typeName)).append(info[2].toString()).append(MENU_EXTRA[142]).toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Acts only while dropIndex is still in the bag. A null scene falls back to the default scene,
     * and nothing happens if that is also null.
     */
    public final void handleDropItem(int dropIndex, GameScene scene) {
        if (SessionState.containsItem(dropIndex, SessionState.bagItems)) {
            if (scene == null) {
                scene = getDefaultScene();
            }
            if (scene != null) {
                // The scene's own action runs before the category-specific refresh.
                dispatchAction(scene);
                dispatchByCategory(scene);
            }
        }
    }

    public final void handleGroupCallback(GameScene scene) {
        String text2 = ServerConnection.getSelectedAction(10);
        if (text2.equals(MESSAGES[120])) {
            Dialogs.openDialog(null, 7);
        } else if (text2.equals(MESSAGES[121])) {
            ScreenManager.showInput("", MESSAGES[123], scene.baseId + 2, -1, true,
                    scene, null);
        } else if (text2.equals(MENU_ITEMS[41])) {
            Label label = GameScene.findLabel(scene, 21013, 1000);
            String targetName = label.getText();
            int memberCount = this.groupMembers.size();
            // members are stored as name/status pairs, one slot list per pair
            for (int i = 0; i < memberCount; i += 2) {
                if (targetName.equals((String) this.groupMembers.elementAt(i))) {
                    // Removing twice at the same index drops the name and then the status that
                    // shifted into its place.
                    this.groupMembers.removeElementAt(i);
                    this.groupMembers.removeElementAt(i);
                    // Pair index i maps to slot i / 2. For example, a name at index 4 uses slot 2,
                    // slots 3..9 shift down to 2..8, and slot 9 gets a fresh empty Vector so the
                    // array keeps all 10 entries.
                    for (int slot = i / 2; slot < this.groupSlots.length - 1; slot++) {
                        this.groupSlots[slot] = this.groupSlots[slot + 1];
                    }
                    this.groupSlots[this.groupSlots.length - 1] = new Vector();
                    ItemGrid.updateEntry(scene, 21013, -1, "");
                    break;
                }
            }
        } else if (text2.equals(MENU_ITEMS[2]) && scene.focusedId == 21013) {
            Label label = GameScene.findLabel(scene, 21013, 1000);
            openChatWith(label.getText(), MENU_ITEMS[12]);
        }
    }

    public final void sendChatMessage(GameScene gameScene, int targetComponent, int channelType) {
        TextField textField = (TextField) gameScene.getComponent(targetComponent);
        String message = textField.getText();
        if (message.equals("")) {
            ScreenManager.showMessage("对不起，无法发送此消息！");
            return;
        }
        // The field is cleared and the text kept in currentTarget2 before the rate checks below
        // run.
        textField.setText("");
        this.currentTarget2 = message;
        if (channelType == 2021) {
            // Channel 2021 allows one send per chatIntervalMs. The timestamp only moves on an
            // accepted send, and it starts at 0, so the first send always passes.
            if (System.currentTimeMillis() - flags2 < chatIntervalMs) {
                ScreenManager.showMessage(new StringBuilder(String.valueOf(MENU_EXTRA[13])).append(MESSAGES[263]).append(chatIntervalMs / 1000).append(MESSAGES[264]).toString());
                return;
            }
            flags2 = System.currentTimeMillis();
        } else if (channelType == 2017) {
            // Channel 2017 uses a fixed 10000 ms gap, shown to the user as 10.
            if (System.currentTimeMillis() - lastTime < 10000L) {
                ScreenManager.showMessage(new StringBuilder(String.valueOf(MENU_ITEMS[77])).append(MESSAGES[263]).append(10).append(MESSAGES[264]).toString());
                return;
            }
            lastTime = System.currentTimeMillis();
        }
        String combined = new StringBuilder(String.valueOf(getTypePrefix(channelType))).append(message).toString();
        String targetStr;
        // Only scenes whose baseId / 1000 is 22 or 20 put the current target into the local chat
        // header.
        if (gameScene.baseId / 1000 == 22 || gameScene.baseId / 1000 == 20) {
            targetStr = this.currentTarget;
        } else {
            targetStr = "";
        }
        StringBuffer builder = UiHelper.append((StringBuffer) null, combined);
        String result = expandTags(getTypePrefix(channelType), translateMarkup(builder.toString()));
        // Two headers are built from the same text. The chat list copy uses targetStr and passes
        // true as its last flag; the map copy always uses currentTarget and passes false.
        StringBuffer footer = UiHelper.append((StringBuffer) null, buildChatHeader(channelType, SessionState.player.getId(), SessionState.player.getName(), targetStr, true, true));
        UiHelper.append(footer, result);
        appendChat(channelType, footer.toString(), this.currentTarget, false, gameScene);
        StringBuffer mapFooter = UiHelper.append((StringBuffer) null, buildChatHeader(channelType, SessionState.player.getId(), SessionState.player.getName(), this.currentTarget, true, false));
        UiHelper.append(mapFooter, result);
        MainScene.getInstance().addMessage(mapFooter.toString(), false);
        // When the character at index 2 of the prefixed text is "/", the first two characters of
        // the expanded result are stripped before dispatch. The substring call needs the combined
        // text to be at least three characters long.
        PacketDispatcher.dispatch(channelType, combined.substring(2, 3).equals("/") ? result.substring(2, result.length()) : result, this.currentTarget, SessionState.player.getName());
    }

    /**
     * Undoes initListByType for the same type id. After a reset, the matching fields are null
     * until the type is initialised again.
     */
    public final void resetListByType(int listType) {
        switch (listType) {
            case 17:
                ServerConnection.release();
                break;
            case 36:
                pageLists = null;
                break;
            case 44:
                cityList = null;
                Dialogs.dialogItems = null;
                break;
            case 93:
                chatList = null;
                labels = null;
                flags = 0;
                break;
            case 95:
                friendList = null;
                break;
            case 122:
                dataSource.records = null;
                break;
            case 145:
                cityList = null;
                dataSource.history = null;
                panel.setTimerLimit(0);
                MainScene.selectedSlot = -1;
                break;
            case 146:
                entries = null;
                break;
            default:
                break;
        }
    }

    public final void initListByType(int typeId, GameScene gameScene) {
        switch (typeId) {
            case 19:
                // Type 19 falls through into 44. Params 0 and 1 set here are overwritten there
                // with 0, so both types end with params 0, 1 and 2 at 0.
                gameScene.setParam(0, new IntValue(0));
                gameScene.setParam(1, new IntValue(1));
            case 44:
                // A pending selectedSlot is carried into frameTotal before being reset to -1, so
                // it is used once.
                if (MainScene.selectedSlot != -1) {
                    MainScene.frameTotal = MainScene.selectedSlot;
                }
                MainScene.selectedSlot = -1;
                cityList = new Vector();
                Dialogs.dialogItems = new Vector();
                gameScene.setParam(0, new IntValue(0));
                gameScene.setParam(1, new IntValue(0));
                gameScene.setParam(2, new IntValue(0));
                break;
            case 36:
                pageLists = new Vector[]{
                        new Vector(),
                        new Vector(),
                        new Vector(),
                        };
                break;
            case 68:
                ItemGrid grid68 = (ItemGrid) gameScene.getComponent(68003);
                gameScene.setParam(0,
                        new IntValue(grid68.getCount()));
                break;
            case 93:
                chatList = new Vector(5);
                gameScene.setParam(0, new IntValue(1));
                gameScene.setParam(1, new IntValue(0));
                gameScene.setParam(2, new StringValue(""));
                gameScene.setParam(3, new StringValue(""));
                gameScene.setParam(4, new IntValue(0));
                gameScene.setParam(5, (Object) null);
                break;
            case 95:
                friendList = new Vector();
                gameScene.setParam(0, new LongValue(System.currentTimeMillis()));
                break;
            case 122:
                dataSource.records = new Vector();
                break;
            case 145:
                if (MainScene.selectedSlot != -1) {
                    MainScene.frameTotal = MainScene.selectedSlot;
                }
                MainScene.selectedSlot = -1;
                cityList = new Vector();
                Dialogs.dialogItems = new Vector();
            // Type 145 falls through into 146 for the shared params. Only 146 gets a new entries
            // list.
            case 146:
                if (typeId == 146) {
                    entries = new Vector();
                }
                gameScene.setParam(0, new IntValue(0));
                gameScene.setParam(1, new IntValue(0));
                gameScene.setParam(2, new IntValue(1));
                // The grid sits at baseId + 5. For example, baseId 145000 gives 145005, the same
                // grid that openItemWindow lays out.
                ItemGrid grid146 = (ItemGrid) gameScene.getComponent(gameScene.baseId + 5);
                gameScene.setParam(3, grid146.model);
                gameScene.setParam(4,
                        new LongValue(System.currentTimeMillis()));
                break;
            default:
                break;
        }
    }

    public final void handleTradeCheck(GameScene gameScene) {
        int id = gameScene.focusedId;
        if (id == 22001) {
            updateChatScene(gameScene, false);
        } else if (id == 22003) {
            // With fewer than 5 rows, focus moves back to the input at 22001 instead of opening
            // the player menu.
            if (((ScrollMenu) gameScene.focused).getCount() < 5) {
                gameScene.focus(22001);
            } else if (!handleMenuRow((ScrollMenu) gameScene.focused)) {
                String text4 = ((ScrollMenu) gameScene.focused).getSelectedText();
                String[] actions = null;
                // actions stays null for an empty row, the player's own name or MENU_EXTRA[169].
                // The info view then gets no action list.
                if (!text4.equals("") && !text4.equals(SessionState.player.getName()) && !text4.equals(MENU_EXTRA[169])) {
                    actions = new String[]{
                            MENU_ITEMS[2],
                            MENU_ITEMS[22],
                            MENU_ITEMS[23]};
                }
                String statusMsg = lineText(((ScrollMenu) gameScene.focused).getSelectedIndex(), gameScene);
                if (!statusMsg.equals("")) {
                    // Keeps the text starting 3 characters after the full-width colon.
                    statusMsg = statusMsg.substring(statusMsg.indexOf("：") + 3, statusMsg.length());
                }
                GameHud.showPlayerInfo(text4, statusMsg, true, actions, gameScene);
            }
        }
    }

    public final void openTradeWindow(GameScene gameScene, int tradeType) {
        // A null scene opens scene 44 first.
        if (gameScene == null) {
            gameScene = ScreenManager.openScene(44);
        }
        gameScene.setParam(0, new IntValue(tradeType));
        // Type 2 has no list, so 44001 is hidden and not filled.
        if (tradeType != 2) {
            fillList(gameScene, tradeType, 44001);
            ((ListBox) gameScene.getComponent(44001)).setSelected(0);
            updateTabs(gameScene, 44004, tradeType, false);
        } else {
            gameScene.hide(44001);
        }
        gameScene.layoutList(44003, 3, 0, ((ItemGrid) gameScene.getComponent(44003)).getCount(), null);
        applyItemAction(gameScene, 44003, 44001, 2);
        ItemGrid grid = (ItemGrid) gameScene.getComponent(44003);
        // Content height ends 10 pixels above the bottom of the grid.
        gameScene.contentHeight = grid.y + grid.height - 10;
    }

    public final void openItemWindow(GameScene gameScene, int itemType, int setIndex) {
        if (gameScene == null) {
            gameScene = ScreenManager.openScene(145);
        }
        gameScene.layoutList(145005, 2, 0, ((ItemGrid) gameScene.getComponent(145005)).getCount(), null);
        ((ItemGrid) gameScene.getComponent(145005)).setSelected(0);
        gameScene.setModal(true);
        // Params 0 and 1 are set before dispatchAction and fillList run for this scene.
        gameScene.param(0).setValue(itemType);
        gameScene.param(1).setValue(setIndex);
        dispatchAction(gameScene);
        fillList(gameScene, itemType, 145003);
        applyItemAction(gameScene, 145005, 145003, 0);
    }

    public final void clearAllLists() {
        entries2.removeAllElements();
        pending.removeAllElements();
        guildMessages.removeAllElements();
        rows.removeAllElements();
        selected.removeAllElements();
        enemyNames.removeAllElements();
        queuedTasks.removeAllElements();
        blockedNames.removeAllElements();
        groupMembers.removeAllElements();
        // The replacement array holds nulls, not empty Vectors.
        groupSlots = new Vector[10];
    }

    public final void handleConfirm(GameScene gameScene) {
        if (gameScene.param(0).intValue() == 1) {
            // createChatWindow(null) runs first, and its result is passed as the second argument.
            openChatWith(MENU_ITEMS[12], createChatWindow((String) null));
        }
        ScreenManager.switchScene(22);
    }

    public final int countActiveGroupMembers() {
        int memberCount = this.groupMembers.size();
        int count = 0;
        // Counts the pairs whose status is not "0"; for example, [a, "1", b, "0"] gives 1.
        for (int i = 0; i < memberCount / 2; ++i) {
            if (!this.groupMembers.elementAt(i * 2 + 1).equals("0")) {
                ++count;
            }
        }
        return count;
    }

    public final Object getPendingPacket() {
        GameScene chatScene = ScreenManager.getScene(93);
        return getSlotValue(chatScene, 93006, 93005, chatList, true);
    }

    public final void dispatchByCategory(GameScene scene) {
        int category = scene.baseId / 1000;
        switch (category) {
            case 44:
                applyItemAction(scene, 44003, 44001, 2);
                break;
            case 19:
                applyItemAction(scene, 19001, 0, 2);
                applyItemAction(scene, 19005, 1, 2);
                break;
            case 93:
                applyItemAction(scene, 93005, 93006, 2);
                break;
            case 95:
                refreshSlots(scene);
                applyItemAction(scene, 95023, 95001, 2);
                break;
            case 145:
                applyItemAction(scene, 145005, 145003, 2);
                break;
            default:
                break;
        }
    }

    public final void processPendingQueue(GameScene scene) {
        // Runs only while the type 93 list exists. Focus 93008 moves back to 93005 and retries
        // once, focus 93009 cancels, and any other focus stops.
        while (this.chatList != null) {
            int stepId = scene.focusedId;
            if (scene.focusedId != 93005) {
                if (stepId == 93008) {
                    scene.focus(93005);
                    continue;
                } else if (stepId == 93009) {
                    scene.focus(93005);
                    cancelEntry();
                    break;
                } else {
                    break;
                }
            }
            Object value = getSlotValue(scene, 93006, 93005, this.chatList, false);
            if (value != null) {
                // With no labels, or when the list shows MENU_EXTRA[14], the entry is confirmed
                // directly without offering options.
                if (this.labels == null || ((ListBox) scene.getComponent(93006)).getText().equals(MENU_EXTRA[14])) {
                    confirmEntry(scene);
                } else {
                    ServerConnection.showOptions(this.labels, scene);
                }
            }
            break;
        }
    }

    public final void fillCardUpdate(GameScene scene, int listId) {
        ItemTags info = selectedItem(true);
        ItemGrid grid = (ItemGrid) scene.getComponent(listId);
        ItemSlot itemSlot1 = (ItemSlot) grid.getCell(1);
        itemSlot1.itemId = info.id;
        itemSlot1.iconSize = 32;
        itemSlot1.itemCode = info.code;
        itemSlot1.setItem(info);
        ItemSlot itemSlot2 = (ItemSlot) grid.getCell(2);
        itemSlot2.setText(info.name);
        itemSlot2.codeText = UiHelper.formatNumber((long) info.code);
        // List 17006 fills slotItems 0..2 and any other list fills 4..6. Slot 3 is never written
        // here.
        if (listId == 17006) {
            MainScene.slotItems[0] = new IntValue(info.iconId);
            MainScene.slotItems[1] = new StringValue(info.name);
            MainScene.slotItems[2] = new IntValue(info.code);
        } else {
            MainScene.slotItems[4] = new IntValue(info.iconId);
            MainScene.slotItems[5] = new StringValue(info.name);
            MainScene.slotItems[6] = new IntValue(info.code);
        }
    }

    /**
     * Same lookup as getPendingPacket, with the result cast to Creature.
     */
    public final Creature getPendingResult() {
        GameScene chatScene = ScreenManager.getScene(93);
        return (Creature) getSlotValue(chatScene, 93006, 93005, chatList, true);
    }
}
