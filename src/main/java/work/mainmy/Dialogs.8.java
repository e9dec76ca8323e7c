package work.mainmy;

import java.util.Vector;

import app.graphics.Animation;
import app.model.ByteMessage;
import app.model.Header;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.Option;
import app.model.RecordStore;
import app.model.StringValue;
import app.model.UiHelper;
import work.actor.AutoWalker;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.common.Sprite;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

// Dialog command handlers: activation codes, shop and list actions, settings and password pages,
// character slot views and nickname entry.
public final class Dialogs {

	public static int currentIndex;

    public static String[] labels;

    public static Vector cachedHit;

    private static Dialogs instance;

    public static boolean isActive = false;

    public static boolean enabled = true;

    public static Vector sharedList = new Vector();

    private long startTime;

    private long endTime;

    public String currentText;

    public Vector[] categoryLists;

    public Vector entryList;

    public Vector enchantSlots;

    public Vector effects;

    public Vector entries;

    public ServerConnection connection;

    public ActionHandler owner;

    private byte mode = 0;

    private int layoutWidth = 1;

    private int columnCount = 1;

    private Vector entries2 = null;

    public String lastMessage = null;

    int counter2 = 0;

    // Sends a keep-alive request at most once every 30 seconds.
    public final void pingServer() {
        // startTime starts at 0, so the first call always sends.
        if (System.currentTimeMillis() - this.startTime < 30000) return;
        else this.startTime = System.currentTimeMillis();
        ParamList.getInstance().send(1023, new NumberValue((short) 52), new IntValue(SessionState.activePlayer.getActorId()));
    }

    public final void submitActivationCode(GameScene scene) {
        GameScene inputScene = ScreenManager.findByType(1);
        if (inputScene != null) {
            String text = inputScene.getEntity(1003).getText();
            // Empty input shows a message and sends nothing.
            if (text.equals("")) ScreenManager.showMessage("请输入激活码！");
            else {
                // Scenes with entity ids in the 4000s send 0, and all others send -1.
                this.sendRequest(scene, scene.entityId / 1000 == 4 ? 0 : -1, text);
                this.connection.primaryLink.flush();
            }
        }
    }

    // At most once every 70 seconds, picks random buildings to collect from, up to the free slots.
    public final void autoCollect() {
    	// endTime starts at 0, so the first call always runs.
    	if (System.currentTimeMillis() - this.endTime < 70000L) return;
    	else this.endTime = System.currentTimeMillis();
    	Vector buildings = SessionState.buildings;
    	int freeSlots = 7 - SessionState.ownedBuildings.size();
    	int totalCount = buildings.size();
    	if (totalCount > 0) {
    		// Candidates are copied so removing picked ones never changes SessionState.buildings.
    		Vector candidates = new Vector(totalCount);
    		for (int index = 0; index < buildings.size(); ++index) {
    			candidates.addElement(buildings.elementAt(index));
    		}
    		// loopCount is the smaller of free slots and buildings: 10 buildings with 3 owned
    		// gives 4 sends at most. With 7 or more owned it is zero or negative and nothing is
    		// sent.
    		int loopCount = (totalCount > freeSlots) ? freeSlots : totalCount;
            int skipCount = 0;
    		// Each pass shrinks totalCount with the candidate list, so nextRandom(totalCount)
    		// stays a valid index. The loop ends when loopCount requests are sent, or once skips
    		// reach the count of candidates still left.
    		for (int sent = 0; sent < loopCount && skipCount < totalCount; --totalCount) {
    			int randIdx = UiHelper.nextRandom(totalCount);
    			Unit unit = (Unit) candidates.elementAt(randIdx);
    			int actorId = unit.getActorId();
    			if (unit != null && this.findEntry(actorId) == null && !this.canUseAbility(unit)) {
                    // Level-matched units (attribute 26 set, within 5 of the average) get request
                    // 41; all others get a summon request.
                    if (unit.getAttribute(26) == 1 && Math.abs(unit.getLevel() - averageValue()) <= 5) {
                        ParamList.getInstance().send(1023, new NumberValue((short) 41), new IntValue(actorId));
                    } else this.sendSummonRequest(new IntValue(actorId));
                    ++sent;
    			} else ++skipCount;
    			// The pick is dropped whether it was sent or skipped, so each building is tried at
    			// most once per pass.
    			candidates.removeElementAt(randIdx);
    		}
    	} else {
    		return;
    	}
    }

    public final void resetByCode(int code) {
        // Failures here are swallowed so that the owner's list reset below always runs.
        try {
            switch (code) {
                case 89: {
                    this.effects = null;
                    break;
                }
                case 6: {
                    this.entryList = (this.enchantSlots = null);
                    break;
                }
                case 48: {
                    MapView.locked = false;
                    MapView.getInstance().render(SessionState.activePlayer);
                    break;
                }
                case 57: {
                    GameHud.itemList = null;
                    GameHud.fixedArgs = (GameHud.altArgs = null);
                    break;
                }
                case 52: {
                    Dialogs.cachedHit = null;
                    break;
                }
                case 20: {
                    // If no scene of type 20 is open, the exception is swallowed and nothing is
                    // sent.
                    Item value = ScreenManager.findByType(20).getAttachment(1);
                    // A zero value is not sent.
                    if (value.intValue() != 0) ParamList.getInstance().send(1056, new NumberValue((short) 4), value);
                    break;
                }
                case 2: {
                    SessionState.sceneSprite = null;
                    SessionState.sceneSpriteAlt = null;
                    // Both cached sprites are released after their references are cleared.
                    Sprite.uncache(320000);
                    Sprite.uncache(310000);
                    break;
                }
                case 45: {
                    this.entries2 = null;
                    break;
                }
            }
        } catch (Exception ex) {}
        this.owner.resetListByType(code);
    }

    public final void handleShopAction(GameScene scene) {

        int index = scene.command;
        String s = scene.getEntity(32002).getText();
        if (index == 32001) {
            // The shop requires level 5 or above.
            if (SessionState.activePlayer.getLevel() >= 5) {
                // Four empty category lists are set before request 1508 is sent.
                this.categoryLists = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector() };
                ParamList.getInstance().send(1508, new ByteMessage((byte) 1));
                GameView.setBusy(true, false);
                ActionHandler.getInstance().openTradeWindow(null, 1);
            } else ScreenManager.showMessage("您需要达到5级才能使用商城。");
        } else if (index == 32002) {
            // These use reference comparison, so a match needs the entity to hold the very same
            // label object.
            if (s == GameStrings.menuLabels[133]) setStatus(1);
            else if (s == GameStrings.menuLabels[132]) GameHud.showRechargeMenu();
        } else if (index == 32003) {
            ActionHandler.getInstance().openWindow(null, 1);
        } else if (index == 32004) {
        	this.owner.showConfirmDialog();
        } else if (index == 32005) {
        	ActionHandler.getInstance().configureMode(null, -1);
        } else if (index == 32006) {
            ParamList.getInstance().send(1531, new ByteMessage((byte) 7));
        } else if (index == 32007) {
            GameScene lockScene = this.makeChoice(null, "打开加锁", "", new Item[] { new IntValue(1205), new NumberValue((short) 7) });
            lockScene.title = "安全锁说明";
        } else if (index == 32008) {
            InputForm.show(GameStrings.notices[375], 100, 0, "", scene);
        } else if (index == 32009) {
            ParamList.getInstance().send(2032, new NumberValue((short) 0), new NumberValue((short) 0), new IntValue(150000), new NumberValue((short) 0), new ByteMessage((byte) 0), new ByteMessage((byte) 102),
                    new StringValue(""));
        } else if (index == 32010) {
            this.buildCell(null, 1, 0);
        } else if (index == 32011) {
            this.sendSystemNotice(GameStrings.notices[210], (byte) 2);
        } else if (index == 32012) {
            this.sendSystemNotice(GameStrings.notices[211], (byte) 1);
        } else if (index == 32013) {
            this.makeEntryFor(null, 0);
        } else if (index == 32014) {
            GameHud.createCharacterWindow();
        } else if (index == 32015) {
            ActionHandler.setOptionLabels(ScreenManager.create(38), 0, 38002);
            ParamList.getInstance().send(1132, new NumberValue((short) 28));
        } else if (index == 32016) {
            GameHud.setupInventoryPage(null, 1, 0);
        } else if (index == 32017) {
            GameHud.createIntroWindow(SessionState.activePlayer.getActorId());
        }
    }

    public final void handleListAction(GameScene scene) {
        int index = scene.command;
        if (index == 2021) {
            Vector v = (Vector) scene.getAttached(4);
            if (v.size() > 0) {
                String[] names = labelsFor(scene, 1);
                ItemGrid grid = (ItemGrid) scene.getEntity(2016);
                int nameWidth = grid.getColumnWidth(0);
                int deleteWidth = grid.getColumnWidth(1);
                int rowHeight = grid.getRowHeight(1);
                int length = names.length;
                // The grid holds two cells per row: the name at row * 2 and the "x" delete cell at
                // row * 2 + 1.
                grid.growTo(length);
                grid.scrollToRow(rowHeight * length, names.length);
                for (int row = 0; row < length; ++row) {
                    ItemSlot slot = new ItemSlot(names[row], GameStrings.colorPalette[0], 0);
                    slot.setSize(nameWidth, 0);
                    grid.addTextItem(slot, row * 2);
                    slot = new ItemSlot("x", GameStrings.colorPalette[2], 0);
                    slot.setSize(deleteWidth, 0);
                    grid.addTextItem(slot, row * 2 + 1);
                }
                scene.showEntityById(2016);
                scene.setCurrent(2016);
            }
        } else if (index == 2016) {
            Widget cell = GameScene.findEntity(scene, 2016, -1);
            Widget keyCell = GameScene.findEntity(scene, 2016, 1000);
            if (!cell.getText().equals("x")) {
                // Halving the cell index maps it back to its row.
                int row = ((ItemGrid) scene.getEntity(2016)).getGroup() / 2;
                String[] values = labelsFor(scene, 2);
                scene.setEntityText(2003, keyCell.getText());
                scene.setEntityText(2004, values[row]);
            } else {
                try {
                    // A write failure is ignored; the list is reloaded from the store either way.
                    RecordStore.write(GameStrings.loginSPrefKey, keyCell.getText());
                } catch (Exception e) {}
            }
            scene.setAttachment(4, RecordStore.read(GameStrings.loginSPrefKey));
            scene.hideEntity(2016);
            scene.setCurrent(2003);
        } else if (index == 2003 || index == 2004) {
            InputForm.showLogin(GameStrings.notices[370], scene);
        } else if (index == 2007) {
            if (this.loadLevel() != -1) this.saveAccountSettings(scene, 2);
        } else if (index == 2029) {
            ActionHandler.configureMode(null, 2);
        } else if (index == 2005) {
            this.setupChoices(scene);
        } else if (index == 2033) {
            ItemSlot slot = (ItemSlot) scene.getEntity(2015);
            // This toggles bit 0x40. Setting it removes the icon and clearing it restores it.
            AutoWalker.setFlag2(64, (AutoWalker.moveFlags & 0x40) == 0);
            if ((AutoWalker.moveFlags & 0x40) != 0) slot.setItem((Sprite) null);
            else slot.setItem(new Sprite(5160000));
        }
    }

    public final void handleMenuSelection2(GameScene scene) {
        String language = ServerConnection.loadBannerText(0);
        if (language.equals(GameStrings.notices[330])) {
            if (this.loadLevel() != -1) {
                this.connect(false, null);
                Header header = new Header();
                header.setOpcode(1504);
                header.writeByte(0);
                header.writeString(ServerConnection.loadStartupConfig());
                header.writeShort(GameStrings.frameHeight);
                this.connection.sendToPrimary(header.toBytes());
                this.connection.primaryLink.flush();
            }
        } else if (language.equals(GameStrings.notices[331])) {
            this.saveAccountSettings(scene, 3);
        } else if (language.equals(GameStrings.notices[337])) {
            this.saveAccountSettings(scene, 1);
        } else if (language.equals(GameStrings.notices[332])) {
            this.setStatus(0);
        } else if (language.equals(GameStrings.notices[333])) {
            String[] choices = { GameStrings.notices[351], GameStrings.notices[352], GameStrings.pathSuffixes[4] };
            ScreenManager.showDialog("cmwap:适用于移动cmwap网络使用。cmnet:适用于移动cmnet,联通,电信,wifi网络使用", "", scene.entityId + 3, -1, false, scene, choices);
        } else if (language.equals(GameStrings.notices[334])) {
            ScreenManager.showDialog("是否关闭客户端进入官网修改密码？", "", scene.entityId + 5, -1, false, scene, null);
        } else if (language.equals(GameStrings.notices[335])) {
            ScreenManager.create(110);
        } else if (language.equals(GameStrings.notices[336])) {
            MyMidlet.instance.exitWithUrl();
        } else {
            // Any other choice fills the fields from the label at panel value 10.
            scene.setEntityText(2004, this.labelsFor(scene, 2)[ServerConnection.getPanelValue(10)]);
            scene.setEntityText(2003, language);
        }
        // Menu type 28 is closed after every choice.
        ScreenManager.closeType(28);
    }

    public final void handlePasswordAction(GameScene scene) {
        int command = scene.command;
        if (command == 114010) {
            String readZipEntry = UiHelper.readZipEntry(GameStrings.notices[262]);
            if (readZipEntry != null) {
                scene = this.makeChoice(null, "", "", null);
                scene.title = GameStrings.notices[260];
                ScrollMenu menu = (ScrollMenu) scene.getEntity(9003);
                int lineCount = (UiHelper.layoutBounds[3] - UiHelper.iconSprites[0].getMaxXOffset() - UiHelper.iconSprites[2].getMaxXOffset()) / GameStrings.defaultWidth;
                // Characters per page are lines times how many "国" widths fit in the menu item.
                // For example, 8 lines with 20 characters each gives 160.
                int pageChars = lineCount * (menu.itemWidth / GameStrings.settings.textWidth("国"));
                // The page count rounds up and is at least 1: 330 characters at 160 per page gives
                // 3 pages, and 100 characters gives 1.
                int pageCount = readZipEntry.length() / pageChars;
                if (pageCount == 0) pageCount = 1;
                else if (readZipEntry.length() % pageChars > 0) ++pageCount;
                menu.clear();
                menu.loadItems(readZipEntry.substring(0, Math.min(pageChars, readZipEntry.length())));
                scene.hideEntity(9006);
                scene.layoutFrom(9006);
                // The page size and the whole text are kept on the scene so later pages can be cut
                // from it. Only the first page is loaded here.
                scene.setStatsArray(0, 0, -1, lineCount, new Item[] { new IntValue(pageChars), new StringValue(readZipEntry) });
                scene.getStat(1).setValue(pageCount);
            }
        } else if (command == 114011) {
            // An empty tooltip means the box shows "√". Toggling swaps the mark for four spaces
            // and sets the tooltip to "1", and back again.
            if (((ItemSlot) scene.focus).tooltip.equals("")) {
                ((ItemSlot) scene.focus).setName(UiHelper.replaceAll(scene.focus.getText(), "√", "    "));
                ((ItemSlot) scene.focus).tooltip = "1";
            } else {
                ((ItemSlot) scene.focus).setName(UiHelper.replaceAll(scene.focus.getText(), "    ", "√"));
                ((ItemSlot) scene.focus).tooltip = "";
            }
        } else if (command == 114012) {
            int field = 0;
            while (true) {
                // Fields 114007-114009 must each hold at least 6 characters. The first short one
                // shows the notice and returns without sending.
                while (field < 3) {
                    if (scene.getEntity(114007 + field).getText().length() < 6) {
                        ScreenManager.showMessage(GameStrings.notices[583]);
                    } else {
                        ++field;
                        continue;
                    }
                    return;
                }
                break;
            }
            // A non-empty tooltip means the box is unticked, so submitting is refused and focus
            // moves to the box.
            if (!((ItemSlot) scene.getEntity(114011)).tooltip.equals("")) {
                ScreenManager.showMessage(GameStrings.notices[260] + GameStrings.notices[261]);
                scene.setCurrent(114011);
            } else {
                // The three texts are stored before buildRecord is called for either record type.
                Dialogs.labels = new String[] { scene.getEntity(114007).getText(), scene.getEntity(114008).getText(), scene.getEntity(114009).getText() };
                Header header;
                // When attachment 0 is zero, a fresh primary connection sends record 1055.
                // Otherwise record 1097 goes over the dispatcher's secondary link.
                if (scene.getAttachment(0).intValue() == 0) {
                    this.connect(false, null);
                    header = buildRecord(1055);
                    this.connection.sendToPrimary(header.toBytes());
                    this.connection.primaryLink.flush();
                    Dialogs.isActive = false;
                } else {
                    header = buildRecord(1097);
                    PacketDispatcher.connection.sendToSecondary(header.toBytes());
                }
                GameView.resetInput();
            }
        } else InputForm.showByItem(GameStrings.notices[375], 13, 512, command, scene);
    }

    public final void handleSettingsAction(GameScene scene) {
        this.sendRequest(scene, ServerConnection.getPanelValue(10), (String) null);
        this.connection.primaryLink.flush();
    }

    public final void handleSlotAction(GameScene scene) {
        int index = scene.command;
        if (index == 11022) {
            // There is no return here, so after refocusing the stored slot, execution continues
            // into the selection code below.
            scene.setCurrent(scene.getAttachment(3).intValue());
        }
        if (index == 11023) {
            ServerConnection.showServerList("", false);
            return;
        }
        if (index == 11024) {
        	scene.setCurrent(scene.getAttachment(3).intValue());
        	// Entry [2] of a slot is its model id; zero means the slot is empty.
        	if (((Item[]) this.owner.items.elementAt(scene.command - 11001))[2].intValue() != 0) {
                scene = ScreenManager.showDialog(GameStrings.notices[428], GameStrings.notices[372], scene.entityId + 4, -1, true, scene, null);
                ((TextField) scene.getEntity(1003)).setMode(4);
                ((TextField) scene.getEntity(1003)).setMaxLength(13);
            }
            return;
        }
        // An empty slot sends request 1602 instead of logging in with entry [0].
        if (((Item[]) this.owner.items.elementAt(scene.command - 11001))[2].intValue() == 0) {
            ParamList.getInstance().send(1602, new ByteMessage((byte) 1), new IntValue(1));
            return;
        }
        // The flag is cleared before the login request is sent.
        GameHud.loginSent = false;
        ParamList.getInstance().send(1081, new IntValue(((Item[]) this.owner.items.elementAt(scene.command - 11001))[0].intValue()), new ByteMessage((byte) 0), new IntValue(GameStrings.frameHeight),
                new StringValue(ServerConnection.getInstance().loadStartupConfig()), new IntValue(MyMidlet.state));
        GameView.setBusy(true, false);
    }

    public final void updateSlotViews(GameScene scene) {
        if (this.owner.items == null) return;
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex) {
            // Each slot is guarded separately so one bad entry does not stop the rest.
            try {
                Item[] values = (Item[]) this.owner.items.elementAt(slotIndex);
                int level = values[1].intValue();
                int modelId = values[2].intValue();
                String name = ((StringValue) values[5]).stringValue();
                ItemSlot slot = (ItemSlot) scene.getEntity(slotIndex + 11001);
                if (modelId != 0) {
                    slot.setName("");
                    if (slot.getModel() == null) slot.loadModel(modelId, 0);
                    Animation picture = slot.getModel();
                    if (picture != null) {
                        // The model's label 0 holds the frame number as decimal text.
                        picture.setFrame(Integer.parseInt(picture.getLabel(0)), 0);
                        // extraValue is not reset per part, so single parts 18 and 21 reuse the
                        // extra value of the pair read just before them.
                        int extraValue = 0;
                        for (int part = 0; part < 22; ++part) {
                            int value;
                            int frameSet;
                            // Parts 0-4, 18 and 21 take one value each from values[part + 8], with
                            // frame sets part + 1, 41 and 51. Parts 5-11 are skipped. The other
                            // parts from 12 on read a pair and advance part past it: part 12 uses
                            // frame set 20 with values[20] and values[21], and part 19 uses 50
                            // with values[27] and values[28].
                            if (part < 5 || part == 18 || part == 21) {
                                frameSet = ((part == 18) ? 41 : ((part == 21) ? 51 : (part + 1)));
                                value = values[part + 8].intValue();
                            } else {
                                if (part < 12) continue;
                                // From part 12 on, values come in pairs.
                                frameSet = 20 + (part - 12) / 2 * 10;
                                extraValue = values[part + 8].intValue();
                                value = values[part + 9].intValue();
                                ++part;
                            }
                            // A value of 1 leaves that frame set untouched.
                            if (value != 1) MapActor.setSpriteFrameSet(picture, slot.extraIcons, frameSet, value, extraValue);
                        }
                    }
                    ((ItemSlot) scene.getEntity(slotIndex + 11001 + 6)).setName("Lv." + level);
                    slot.tooltip = name;
                    int step = this.indexOfStep(modelId);
                    scene.setAttachment(slotIndex + 4, new Sprite(step + 90020));
                } else {
                	slot.setModel((Animation) null);
                	slot.setItem(new Sprite(80002));
                	slot.tooltip = "";
                    ((ItemSlot) scene.getEntity(slotIndex + 11001 + 6)).setName("");
                    scene.setAttachment(slotIndex + 4, (Object) null);
                    // Both attachments for the slot are cleared: slot + 4 and slot + 7.
                    scene.setAttachment(slotIndex + 4 + 3, (Object) null);
                }
                Animation frame = Animation.create(1600000, 0);
                frame.setFrame(0, 0);
                ((ItemSlot) scene.getEntity(slotIndex + 11001 + 3)).setModel(frame);
            } catch (Exception ex) {}
        }
        this.updateSelectedSlot(scene);
    }

    public final void updateSelectedSlot(GameScene scene) {
        if (this.owner.items == null) return;
        int selected = scene.command;
        // Only the slot entities 11001-11003 are selectable; higher commands are ignored.
        if (selected > 11003) return;
        // Attachment 3 holds the selected slot id. Offsets +3, +6 and +9 reach its frame, level
        // label and name label.
        int previous = scene.getAttachment(3).intValue();
        if (previous != selected) {
        	((ItemSlot) scene.getEntity(previous + 3)).getModel().setFrame(0, 0);
        	scene.getEntity(previous + 6).colour = GameStrings.colorPalette[10];
            previous += 9;
            ((ItemSlot) scene.getEntity(previous)).setName("");
        }
        scene.getAttachment(3).setValue(selected);
        ((ItemSlot) scene.getEntity(selected + 3)).getModel().setFrame(1, 0);
        ((ItemSlot) scene.getEntity(selected + 9)).setName(((ItemSlot) scene.focus).tooltip);
        ((ItemSlot) scene.getEntity(selected + 9)).colour = GameStrings.colorPalette[6];
        ((ItemSlot) scene.getEntity(11022)).setItem(new Sprite(((ItemSlot) scene.focus).tooltip.equals("") ? 80020 : 80021));
        scene.getEntity(selected + 6).colour = GameStrings.colorPalette[6];
    }

    public final void initSettingsView(GameScene scene) {
        scene.getEntity(10022).alignBottom(-1);
        scene.getEntity(10023).alignBottom(-1);
        ((TextField) scene.getEntity(10001)).setHint(GameStrings.menuTexts[149]);
        ((ItemSlot) scene.getEntity(10002)).setItem(new Sprite(80011));
        ((ItemSlot) scene.getEntity(10017)).setItem(new Sprite(80013));
        ((ItemSlot) scene.getEntity(10018)).setItem(new Sprite(80013));
        ((ItemSlot) scene.getEntity(10018)).setIconAlpha(2);
        ((ItemSlot) scene.getEntity(10010)).setItem(new Sprite(80010));
        ((ItemSlot) scene.getEntity(10025)).setItem(new Sprite(80008));
        ((ItemSlot) scene.getEntity(10026)).setItem(new Sprite(80008));
        ((ItemSlot) scene.getEntity(10025)).setIconAlpha(2);
        Animation picture = Animation.create(1600000, 0);
        picture.setFrame(1, 0);
        ((ItemSlot) scene.getEntity(10012)).setModel(picture);
        this.initPanelState(scene, 0);
    }

    public final void handleNameInput(GameScene scene) {
        int command = scene.command;
        if (command == 10001) {
            // With a stored message, the nickname is submitted at once without opening the input
            // form.
            if (this.lastMessage != null) {
                this.submitNickname(scene);
                return;
            }
            InputForm.showByItem(GameStrings.menuTexts[149], -1, TextField.modeFlag(((TextField) scene.focus).getMode()), 10001, scene);
            return;
        } else {
            if (command == 10002) {
                ParamList.getInstance().send(1082, new NumberValue((short) 2));
                return;
            }
            if (command == 10022) {
                scene.setCurrent(10001);
                this.submitNickname(scene);
                return;
            }
            if (command == 10023) {
                // With a stored message, this returns to the server list; otherwise it only closes
                // the screen.
                if (this.lastMessage != null) ServerConnection.showServerList("", false);
                else ScreenManager.closeType(10);
                return;
            }
            if (command == 10025) {
                ((ItemSlot) scene.focus).getOverlay().setImageId(80008);
                scene.setCurrent(10001);
                // Entities 10025 and 10026 step the panel by -1 and +1.
                this.initPanelState(scene, -1);
                return;
            }
            if (command == 10026) {
                ((ItemSlot) scene.focus).getOverlay().setImageId(80008);
                scene.setCurrent(10001);
                this.initPanelState(scene, 1);
                return;
            }
        }
    }

    public final void submitNickname(GameScene scene) {
        String name;
        // A stored lastMessage takes precedence over the typed nickname.
        if (this.lastMessage != null) name = this.lastMessage;
        else name = scene.getEntity(10001).getText();
        // The 10005 tooltip must be a number of at least 90000. Tooltip "90003" gives 3, and the
        // pre-increment writes 4; a non-numeric tooltip throws.
        int imageIndex = Integer.parseInt(((ItemSlot) scene.getEntity(10005)).tooltip) - 90000;
        GameScene slotScene = ScreenManager.findByType(11);
        // A blank or all-whitespace name is never sent.
        if (name != null && !name.trim().equals("")) {
            // Header fields are written in a fixed order and width; changing one shifts every
            // later field.
            Header header = new Header();
            header.setOpcode(1001);
            header.writeString(name);
            header.writeShort(0);
            header.writeByte(++imageIndex);
            header.writeByte(0);
            header.writeShort(Option.clientVersion);
            header.writeShort(0);
            header.writeString("");
            // The slot byte is 0-2 when a slot on the slot screen has focus, otherwise 0.
            header.writeByte((slotScene.focus != null) ? (slotScene.command - 11001) : 0);
            header.writeShort(0);
            // The cast keeps only the low 8 bits of currentIndex.
            header.writeByte((byte) Dialogs.currentIndex);
            header.writeByte(MainScene.mapZoom);
            header.writeByte(PacketDispatcher.mode);
            header.writeShort(GameStrings.frameHeight);
            header.writeString(ServerConnection.loadStartupConfig());
            this.connection.sendToSecondary(header.toBytes());
            GameView.setBusy(true, false);
        } else ScreenManager.showMessage("请输入昵称");
    }

}
