/*
 * Receives each server record, points the shared ParamList at its values and routes it by opcode
 * either to an inline case or to a private handler. Those handlers change SessionState, its card,
 * creature and row lists, MapView and any open GameScene, which they look up by its type number.
 * Handlers read fields by position, so each index they use is tied to the layout of that opcode
 * and sub-code. Opcodes outside the first group of case labels are dropped while
 * SessionState.activePlayer is null, so handlers reached only through the default label can rely
 * on a player. The public send helpers build outgoing records with PacketBuilder and write them to
 * the secondary link of the shared connection, which connectServer points at a new address when
 * the server hands one over.
 */
package work.mainmy;

import app.model.BoolValue;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LoginState;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.PacketBuilder;
import app.model.StringValue;
import app.model.UiHelper;
import app.zip.TilePoint;

import engine.core.RecordStore;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.Companion;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.actor.WindowList;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.tables.Sprite;
import work.tables.TextFlow;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.SortedItemGrid;
import work.widget.TextField;
import work.widget.Widget;

/**
 * Turns server parameter lists into changes to SessionState, its card and creature lists, and any
 * open scenes. Every handler is static and works through the shared singletons below.
 * Processes incoming server packets and dispatches them to the
 * appropriate game subsystems.
 * The singletons are captured once when this class is initialised.
 */
public final class PacketDispatcher {

    // -----------------------------------------------------------------------
    // Shared references (initialized at class load time)
    // -----------------------------------------------------------------------
    /** Primary TCP connection manager. */
    public static ServerConnection connection;

    /** Modal dialog/popup system. */
    private static Dialogs bundleCache = Dialogs.getInstance();
    /** Game logic action handler. */
    private static ActionHandler eventActions = ActionHandler.getInstance();
    /** Main game HUD panel manager. */
    private static GameHud dataStore = GameHud.getInstance();
    /** Main scene. */
    private static MainScene config = MainScene.getInstance();
    /** Current connection mode index. */
    public static byte mode = 0;
    /**
     * Names of data records that case 44 of handleResourceData found missing from RecordStore, in
     * the order they were requested; cases 46 and 47 fill the head entry and remove it once its
     * data is stored.
     */
    private static Vector pendingItems = new Vector();
    /**
     * Type codes kept in step with pendingItems, one per name at the same index. The head code is
     * the one sent in the 1311 request, and the next request goes out only when the head is
     * removed, so at most one download is in flight at a time.
     */
    private static Vector pendingTypes = new Vector();

    /**
     * Stores the connection in the static field, so constructing one dispatcher wires the
     * connection for every static handler and send helper. Those helpers dereference the field, so
     * a dispatcher must exist before the first record is handled or the first send helper is
     * called.
     */
    public PacketDispatcher(ServerConnection connection) {
        this.connection = connection;
    }

	/**
	 * Entry point for one received record. Its version field is the opcode and its data becomes
	 * the shared parameter list, so every handler below reads the same ParamList through
	 * positional getters.
	 */
	public static void handlePacket(SavedRecord packet) {
		short opcode = packet.version;
		// The instance has to be replaced before getInstance is called, or params would still hold
		// the previous record's values and every handler would read stale fields.
		ParamList.instance = packet.data;
		ParamList params = ParamList.getInstance();
		// Opcodes forwarded to the handlers of this class (server record opcode -> handler). The stand-in
		// server follows this table. 1080 (role list), 1605 (enter game) and 1066 (redirect) run
		// before a player exists, so they sit on opcodes of the pre-player list below.
		// 1506Type12 is sub-command 12 of the inline 1506 case.
		// Handled inline below: 1004 1005 1014 1023 1032 1040 1042 1052 1055 1056 1065 1077 1082 1107
		// 1110 1129 1142 1157 1158 1170 1177 1312 1313 1504 1506 1535 2032 2500.
		// 1006       handleAttributeUpdate
		// 1008       handleDialogRequest
		// 1009       handleStateMessage
		// 1010       handleAction
		// 1012       sendRequest
		// 1015       handleObjectUpdate2
		// 1017       handleWidgetPacket
		// 1026       applyUnitOrders
		// 1031       syncTeamState
		// 1033       handleNodeUpdate
		// 1037       handleChatMessage
		// 1038       handleTextCommand
		// 1049       displayDialog
		// 1059       applyStringUpdate
		// 1060       applyFlagUpdate
		// 1061       handleNetStatus
		// 1066       openWebPage
		// 1080       handleRoleList
		// 1081       handleDeleteResult
		// 1101       handleScreenUpdate
		// 1103       handleDataSync
		// 1126       handleUnitUpdate
		// 1127       handleCharacterWindow
		// 1130       handleEntryChange
		// 1132       handleSessionInfo
		// 1134       applyAttributeChanges
		// 1138       handleObjectSpawn
		// 1141       applyComponentValues
		// 1145       handleInitData
		// 1146       handleAppendArray
		// 1147       handleLoadingBar
		// 1171       removeTrackedSlot
		// 1176       handleStatUpdate
		// 1204       handleItemUpdate
		// 1207       handleProgressUpdate
		// 1303       removeListEntry
		// 1307       storeByteData
		// 1311       handleResourceData
		// 1314       handleMenuFlag
		// 1315       handleRequestRefresh
		// 1403       handleCountedRecords
		// 1407       handleCloseWindow
		// 1415       handleItemUpdate2
		// 1416       applyPositions
		// 1500       handleVectorList
		// 1506Type12 handleListPacket
		// 1508       handleInventoryUpdate
		// 1510       handleSlotTable
		// 1518       handleSubCommand
		// 1519       loadEntries
		// 1521       handleStateNotice
		// 1523       updateEntryLists
		// 1527       handleListUpdate
		// 1531       handleNotifyCommand
		// 1534       handleItemSlot
		// 1578       handleObjectUpdate
		// 1602       handleSlotUpdate
		// 1603       applyDialogAction
		// 1605       handleSessionState
		// 2030       updateObject
		// 2031       handleDialogPacket
		// 2402       handleStringArray
		// 2498       applyTileData
		// 2499       handleShopMessage
		switch (opcode) {
			// With a player present, control runs on through the case labels below into the inner
			// switch, so listed and unlisted opcodes are dispatched by the same code. The listed
			// labels bypass the player check because they are needed during login, role selection
			// and map entry.
			default :
				// packets not listed below are only handled while a player exists
				if (SessionState.activePlayer == null) {
					break;
				}
			case 1004 :
			case 1006 :
			case 1010 :
			case 1012 :
			case 1051 :
			case 1052 :
			case 1055 :
			case 1065 :
			case 1066 :
			case 1077 :
			case 1080 :
			case 1081 :
			case 1082 :
			case 1504 :
			case 1527 :
			case 1602 :
			case 1605 :
			case 2500 :
				// The labelled inner switch lets nested cases leave with break handle. In 1004
				// that skips the closing sendChatMessage, and in 2500 it abandons the rest of the
				// component list and its dispatchWidgetEvent call.
				handle : switch (opcode) {
					case 1004 : {
						// Value 0 is a result code and value 1 its text. The codes in the first
						// group only break out of the code switch and so reach the sendChatMessage
						// after it, while every other case leaves with break handle after its own
						// action.
						short code = params.getShort(0);
						String text = params.getString(1);
						GameView.setBusy(false, false);
						switch (code) {
							case 1010 :
							case 2000 :
							case 2001 :
							case 2003 :
							case 2004 :
							case 2009 :
							case 2017 :
							case 2021 :
							case 2022 :
							case 2026 :
							case 2110 :
								break;
							// This case and the first group are the only paths that reach the
							// forwarding call after the code switch, so 2005 both shows its text
							// and forwards it as a chat line.
							case 2005 :
								ScreenManager.showMessage(text);
								break;
							case 2011 : {
								int color = params.getInt(2);
								// A leading "*" marks a coloured notice: the digit after it
								// indexes GameStrings.colors and is stripped with the marker. For
								// example "*3Hello" uses colors[3] and shows "Hello"; any other
								// text keeps the colour read from value 2.
								if (text.substring(0, 1).equals("*")) {
									color = GameStrings.colors[Integer.parseInt(text.substring(1, 2))];
									text = text.substring(2, text.length());
								}
								SessionState.topMessages = "[GM]：" + text;
								SessionState.marqueeColor = color;
								ActionHandler.getInstance().sendChatMessage("GM", text, 2021, "");
								break handle;
							}
							case 2016 :
								AutoWalker.addMessage(text, true);
								break handle;
							case 2018 :
							case 2100 :
							case 2104 :
								ScreenManager.showMessage(text);
								break handle;
							case 2023 :
								// Value 2 picks how the text is shown. Sub-code 22 queues it on
								// the HUD message queue, creating the Vector on first use.
								// Sub-code 50 shows it at once, and any other sub-code also clears
								// the HUD waiting flag before showing it.
								switch (params.getShort(2)) {
									case 22 :
										if (GameHud.getInstance().messageQueue == null) {
											GameHud.getInstance().messageQueue = new Vector();
										}
										GameHud.getInstance().messageQueue.addElement(text);
										break;
									case 50 :
										ScreenManager.showMessage(text);
										break;
									default :
										GameHud.getInstance().waiting = false;
										ScreenManager.showMessage(text);
										break;
								}
								break handle;
							case 2024 :
								SessionState.middleMessages = text;
								break handle;
							case 2025 :
								SessionState.bottomMessages = text;
								break handle;
							case 2101 :
								// Login and account replies are recognised by comparing the text
								// against fixed strings, in order; the first match handles it.
								// Only the NEW_ROLE text paired with label 169 in value 2 leads on
								// to role creation: it closes screen 61 and opens screen 10 with
								// input enabled.
								if (params.getString(2).compareTo(GameStrings.labels[169]) == 0
										&& text.compareTo("NEW_ROLE") == 0) {
									ScreenManager.closeType(61);
									ScreenManager.create(10).setEnabled(true);
									break handle;
								}

								if (text.compareTo("ACCOK") == 0) {
									ServerConnection.showServerList("注册成功！！", false);
									break handle;
								}

								if (text.compareTo("PASSWDOK") == 0) {
									ServerConnection.showServerList("密码修改成功！！", false);
									break handle;
								}
								if (text.compareTo("服务器人数目前已满了，请稍后登陆！") == 0) {
									ServerConnection.showServerList(text, false);
									break handle;
								}
								if (text.compareTo("账号未激活，内测期间，详见官网wap.portal.example") == 0) {
									// The activation reply opens an input dialog over the login
									// scene, type 2 or else type 4, with dialog id scene id plus
									// 7. Nothing is shown when neither scene is open.
									GameScene loginScene = ScreenManager.findByType(2);
									if (loginScene == null) {
										loginScene = ScreenManager.findByType(4);
									}
									if (loginScene != null) {
										GameScene dialog = ScreenManager.showDialog(text,
												"请输入激活码", loginScene.itemId + 7,
												-1, true, loginScene, null);
										// showDialog can return null, so the text field mode is
										// set only when a dialog was actually opened.
										if (dialog != null) {
											((TextField) dialog.getEntity(1003)).setMode(2);
										}
									}
									break handle;
								}
								// Any text not matched above goes back to the server list and
								// clears the pending account. Only a NEW_ROLE text whose value 2
								// was not label 169 reaches the connection-failure notice below.
								if (text.compareTo("NEW_ROLE") != 0) {
									ServerConnection.showServerList(text, false);
									Dialogs.pendingAccount = null;
									break handle;
								}

								ServerConnection.showServerList("连接失败！！", false);
								break handle;
							default :
								break handle;
						}
						// Forwards the notice as a chat line: value 2 is the sender, the code is
						// the channel and value 3 is the extra argument passed through.
						ActionHandler.getInstance().sendChatMessage(params.getString(2), text, code, params.getString(3));
						break;
					}
					case 1005 :
						if (SessionState.activePlayer != null) {
							// Value 1 packs the move: the ten-millions digit is the kind, the
							// millions digit a direction, then tileX times 1000 plus tileY. For
							// example 2123045 gives kind 0, direction 2, tile (123, 45), and
							// 30123045 gives kind 3 at tile (123, 45).
							int mapCoord = params.getInt(1);
							byte moveType = (byte) (mapCoord / 10000000);
							// Only kind 0, walked with moveTo, and kind 3, placed directly, are
							// handled; every other kind is ignored.
							if (moveType != 0 && moveType != 3) {
								break;
							}
							int roleId = params.getInt(0);
							int tileX = mapCoord / 1000 % 1000;
							int tileY = mapCoord % 1000;
							AutoWalker player = SessionState.activePlayer;
							// For the player's own id only a kind 3 placement is applied, followed
							// by updatePosition on the main scene. A kind 0 walk echoed back for
							// the player is skipped.
							if (player.getActorId() == roleId) {
								if (moveType == 3) {
									player.setPosition(tileX, tileY);
									config.updatePosition(true);
								}
								break;
							}
							Unit lstUnit = SessionState.findUnit(roleId);
							if (lstUnit != null) {
								// Known units within 18 tiles of the player on both axes are moved
								// or placed; a known unit farther away is removed from the
								// session.
								if (Math.abs(player.tileX - tileX) <= 18 && Math.abs(player.tileY - tileY) <= 18) {
									if (moveType == 0) {
										lstUnit.moveTo((byte) tileX, (byte) tileY,
												(byte) (mapCoord / 1000000 % 10), null, false);
										break;
									}
									lstUnit.setPosition(tileX, tileY);
									break;
								}
								SessionState.removeUnit(roleId, lstUnit);
								break;
							}
							// An unknown unit inside the window is requested with opcode 1014 and
							// its id, and the 1014 reply spawns it. Units outside the window are
							// neither requested nor kept.
							if (Math.abs(player.tileX - tileX) <= 18 && Math.abs(player.tileY - tileY) <= 18) {
								ParamList.getInstance();
								ParamList.send(1014, new IntValue(roleId));
							}
						}
						break;
					case 1006 :
						handleAttributeUpdate(params);
						break;
					case 1008 :
						handleDialogRequest(params);
						break;
					case 1009 :
						handleStateMessage(params);
						break;
					case 1010 :
						handleAction(params);
						break;
					case 1012 :
						sendRequest(params);
						break;
					case 1014 :
						// Spawns another unit from its full record and skips the player's own id.
						// The name is value 17, the tile values 6 and 7, and the model value 1.
						if (SessionState.activePlayer != null && params.getInt(0) != SessionState.activePlayer.getActorId()) {
							int roleId = params.getInt(0);
							String roleName = params.getString(17);
							short tileX = params.getShort(6);
							short tileY = params.getShort(7);
							int modelId = params.getInt(1);
							params.getByte(20);
							params.getInt(3);
							Unit tempUnit = SessionState.spawnUnit(roleId, roleName, tileX, tileY, modelId);
							tempUnit.entries.removeAllElements();
							// The whole parameter list is copied, so each entry index of the unit
							// equals its field position in the 1014 record, which is what
							// getOptionInt(35) and getFlags rely on.
							UiHelper.copyRange(params.values.size(), 0, params.values, tempUnit.entries);
							tempUnit.setPosition(params.getShort(6), params.getShort(7));
							tempUnit.initAppearance();
							tempUnit.setFlags(tempUnit.getFlags());
							tempUnit.isAttackFrame(tempUnit.getOptionInt(35));
							// Flag bit 0x20 puts the new unit into state 4 before it is activated.
							if ((tempUnit.getFlags() & 0x20) != 0) {
								tempUnit.setState(4, -1);
							}
							bundleCache.currentIndex = 0;
							tempUnit.activate();
						}
						break;
					case 1015 :
						handleObjectUpdate2(params);
						break;
					case 1017 :
						handleWidgetPacket(params);
						break;
					case 1023 :
						GameView.setBusy(false, false);
						// Sub-codes of 1023 act on a unit or a selection list. Codes 1, 11 and 12
						// go to Dialogs, 18 ends action 3 of a unit, and 19 starts action 3
						// against the target actor found by id (value 2) and group (value 3).
						switch (params.getShort(0)) {
							case 1 : {
								int unitId = params.getInt(1);
								params.getString(2);
								Dialogs.selectEntry(unitId);
								break;
							}
							case 11 :
								Dialogs.resetSelection();
								break;
							case 12 :
								Dialogs.refreshSelection(params.getInt(1));
								break;
							case 18 : {
								Unit unit = SessionState.findUnit(params.getInt(1));
								if (unit != null) {
									unit.endAction(3);
								}
								break;
							}
							case 19 : {
								Unit unit = SessionState.findUnit(params.getInt(1));
								if (unit != null) {
									MapActor target = SessionState.findActor(params.getInt(2), params.getShort(3));
									if (target != null) {
										// A unit in state 1 is first shown effect name 2, stopped,
										// and has screen 15 and the panels closed before the new
										// action starts.
										if (unit.state == 1) {
											unit.queueText(BattleController.effectNames[2], 0, true);
											unit.stopWith(true, -1);
											ScreenManager.closeType(15);
											ServerConnection.clearPanels();
										}
										// Value 5 is cast to ByteMessage, so the record must carry
										// a byte there; it becomes the single argument of the
										// action.
										unit.setAction(3, target, new Item[]{(ByteMessage) params.values.elementAt(5)});
									}
								}
								break;
							}
							case 34 :
							case 35 :
								Dialogs.applyDefaultEntry(params);
								break;
							default :
								break;
						}
						break;
					case 1026 :
						applyUnitOrders(params);
						break;
					case 1031 :
						syncTeamState(params);
						break;
					case 1032 : {
						GameView.setBusy(false, false);
						// Screen 9 is reused when open. When it has to be created, the menu is
						// raised again so the menu that asked for it stays on top.
						GameScene gs = ScreenManager.findByType(9);
						if (gs == null) {
							gs = ScreenManager.create(9);
							ScreenManager.raiseMenu(); // the row's menu that asked it stays over it
						}
						switch (params.getByte(0)) {
							// Sub-code 99 builds a choice from values 1 and 2 plus every value
							// from index 3 on. Other codes set the title and build an option list
							// from the "_" separated names in value 3.
							case 99 :
								Dialogs.makeChoice(gs,
										params.getString(2),
										params.getString(1),
										UiHelper.sliceItems(params.values.size() - 3, 3, params.values));
								break;
							default :
								gs.title = GameStrings.words[2];
								Dialogs.setupOptionList(params.getShort(1),
										params.getInt(2),
										UiHelper.splitString(params.getString(3), "_"),
										gs);
								break;
						}
						break;
					}
					case 1033 :
						handleNodeUpdate(params);
						break;
					case 1037 :
						handleChatMessage(params);
						break;
					case 1038 :
						handleTextCommand(params);
						break;
					case 1040 : {
						// Only kinds 14 and 15 clear the busy state; the lookup of entity 23008 on
						// screen 23 has no other effect.
						byte kind = params.getByte(0);
						if (kind != 14 && kind != 15) {
							break;
						}
						GameView.setBusy(false, false);
						GameScene gs = ScreenManager.findByType(23);
						if (gs != null) {
							gs.getEntity(23008);
						}
						break;
					}
					case 1042 :
						BattleController.processAction(UiHelper.sliceItemsFrom(params.values.size(), 0, params));
						break;
					case 1049 :
						displayDialog(params);
						break;
					case 1052 : {
						// Values 0 to 10 describe the game server to switch to; values 12 and 13
						// are the login key and token that connectServer writes into its 1052
						// packet. Value 11 is the connection mode.
						int intArg1 = params.getInt(0);
						int intArg2 = params.getInt(1);
						int intArg3 = params.getInt(2);
						String textArg1 = params.getString(3);
						byte byteArg1 = params.getByte(4);
						byte byteArg2 = params.getByte(5);
						byte byteArg3 = params.getByte(6);
						int intArg4 = params.getInt(7);
						String textArg2 = params.getString(8);
						int lastlogintime = params.getInt(9);
						String bindingAccount = params.getString(10);
						bundleCache.loginKey = params.getBytes(12);
						bundleCache.loginToken = params.getBytes(13);
						// The assignment inside the condition updates the shared mode before
						// connectServer uses it; mode 0 also drops the last stored message.
						if ((mode = params.getByte(11)) == 0) {
							bundleCache.lastMessage = null;
						}
						// The account-binding prompt appears only when connectServer returned
						// true, which needs a nonzero region, when value 10 names a non-empty
						// account and when screen 11 is open.
						if (connectServer(intArg1, intArg2, intArg3, textArg1, byteArg1, byteArg2, byteArg3, intArg4,
								textArg2, lastlogintime, mode, false)
								&& bindingAccount != null && !bindingAccount.equals("")) {
							GameScene gs = ScreenManager.findByType(11);
							if (gs != null) {
								MyMidlet.instance.bindAccount = bindingAccount;
								ScreenManager.showDialog("您的帐号未绑定，是否绑定帐号？",
										"",
										gs.itemId + 13,
										-1,
										false,
										gs,
										null);
							}
						}
						break;
					}
					case 1055 :
						GameView.setBusy(false, false);
						// Sub-code 0 finishes a registration and sub-code 2 a guest account; every
						// other sub-code is ignored.
						switch (params.getByte(0)) {
							case 0 : {
								GameScene gs = ScreenManager.create(2);
								// The registration notice is shown only when the first of the
								// three values from index 1 is non-empty. The pending account then
								// fills the login fields and is sent for storage once when
								// rememberAccount is set.
								if (!UiHelper.sliceItemsFrom(3, 1, params)[0].toString().equals("")) {
									ScreenManager.showMessage("账号注册成功!");
								}
								if (gs != null && Dialogs.pendingAccount != null) {
									gs.setEntityText(2003, Dialogs.pendingAccount[0]);
									gs.setEntityText(2004, Dialogs.pendingAccount[1]);
								}
								if (Dialogs.rememberAccount) {
									Dialogs.rememberAccount = false;
									UiHelper.sendAccountRecord(Dialogs.pendingAccount[0], Dialogs.pendingAccount[1]);
								}
								Dialogs.pendingAccount = null;
								break;
							}
							case 2 : {
								// A guest account fills the account and password fields of login
								// screen 2, when it is open, and hides entity 2014. The
								// credentials are also shown in a dialog with the fixed values 160
								// and 0L.
								GameScene gs = ScreenManager.findByType(2);
								String account = params.getString(1);
								String password = params.getString(2);
								if (gs != null) {
									gs.hideEntity(2014);
									gs.setEntityText(2003, account);
									gs.setEntityText(2004, password);
								}
								ScreenManager.openDialog("游客注册成功!",
										"游客账号:" + account + "_密码:" + password, 160, 0L);
								break;
							}
							default :
								break;
						}
						break;
					case 1056 : {
						short code = params.getShort(0);
						// Sub-codes act on screen 20. Code 5 opens it for the id in value 1, 11
						// clears it and closes it, and 12 closes screens 93 and 20 and, in one
						// case, the main scene.
						GameScene gs = ScreenManager.findByType(20);
						switch (code) {
							case 5 :
								// Before a player exists, code 5 is answered at once with code 4
								// and the same value 1, so no screen is opened.
								if (SessionState.activePlayer == null) {
									ParamList.getInstance();
									ParamList.send(1056, new NumberValue((short) 4), (Item) params.values.elementAt(1));
									break;
								}
								ScreenManager.clearTransient();
								ScreenManager.create(20).getAttachment(1).setValue(params.getInt(1));
								eventActions.currentTarget = params.getString(3);
								if (eventActions.currentTarget == null) {
									eventActions.currentTarget = "";
								}
								break;
							case 11 :
								if (gs != null) {
									gs.getAttachment(1).setValue(0);
									ScreenManager.closeType(20);
								}
								break;
							case 12 : {
								ServerConnection.clearPanels();
								ScreenManager.closeType(93);
								ScreenManager.closeType(20);
								GameScene mainScene = ScreenManager.findByType(1);
								// Main scene 1 is closed only when its attachment 5 holds its own
								// id plus 1.
								if (mainScene != null && mainScene.getAttachment(5).getValue() == mainScene.itemId + 1) {
									ScreenManager.closeType(1);
								}
								break;
							}
							case 33 :
							// On screen 23 with list 23008 on group 0, code 33 sets sprite 70017
							// as icon 0 of list 23012 and code 34 sets sprite 70018.
							case 34 : {
								GameView.setBusy(false, false);
								GameScene selectScene = ScreenManager.findByType(23);
								if (selectScene != null && ((ListBox) selectScene.getEntity(23008)).getGroup() == 0) {
									((ListBox) selectScene.getEntity(23012))
											.setIcon(new Sprite(code == 33 ? 70017 : 70018), 0);
								}
								break;
							}
							default :
								break;
						}
						break;
					}
					case 1059 :
						applyStringUpdate(params);
						break;
					case 1060 :
						applyFlagUpdate(params);
						break;
					case 1061 :
						handleNetStatus(params);
						break;
					case 1065 : {
						// The account login reply carries the credentials (values 0 to 3), the
						// server to connect to (values 4 to 10), the mode (11) and the key and
						// token (12 and 13).
						String account = params.getString(0);
						String password = params.getString(1);
						String extra1 = params.getString(2);
						String extra2 = params.getString(3);
						int intArg1 = params.getInt(4);
						int intArg2 = params.getInt(5);
						int intArg3 = params.getInt(6);
						String textArg = params.getString(7);
						byte byteArg1 = params.getByte(8);
						byte byteArg2 = params.getByte(9);
						byte byteArg3 = params.getByte(10);
						mode = params.getByte(11);
						bundleCache.loginKey = params.getBytes(12);
						bundleCache.loginToken = params.getBytes(13);
						bundleCache.title = account;
						bundleCache.title2 = password;
						// The report is sent only while bit 0x40 of AutoWalker.moveFlags is clear.
						if ((AutoWalker.moveFlags & 0x40) == 0) {
							UiHelper.sendReport(account, password, extra1, extra2, (byte) 0);
						}
						// A zero region means there is no server to join: entry 41 of the player
						// is zeroed, screen 114 closes and no connection is attempted.
						if (intArg3 == 0) {
							if (SessionState.activePlayer != null) {
								((Item) SessionState.activePlayer.entries.elementAt(41)).setValue(0);
							}
							ScreenManager.closeType(114);
							break;
						}
						// useSecond is true here, so unless connectionType is 0 the secondary link
						// goes to serverAddr:region rather than to the alternative ports.
						connectServer(intArg1, intArg2, intArg3, textArg, byteArg1, byteArg2, byteArg3, 0, "", 0, mode, true);
						break;
					}
					case 1066 :
						openWebPage(params);
						break;
					case 1077 :
						// The server list replaces login screen 2 with screen 4. The whole
						// parameter object is kept on the HUD, since each record reads into its
						// own ParamList.
						GameView.setBusy(false, false);
						ScreenManager.closeType(2);
						Dialogs.buildEntryList(params, ScreenManager.create(4));
						GameHud.getInstance().serverList = params; // each record reads into its own ParamList: kept whole
						break;
					case 1080 :
						handleRoleList(params);
						break;
					case 1081 :
						handleDeleteResult(params);
						break;
					case 1082 : {
						// Value 0 is the text, value 1 a slot number and value 2 the sub-code.
						// Code 0 stores the text and, when the slot is 0, opens screen 10 with it
						// and asks for slot 1 with opcode 1602.
						String mailContents = params.getString(0);
						byte mailAttachFlag = params.getByte(1);
						switch (params.getShort(2)) {
							case 0 :
								bundleCache.lastMessage = mailContents;
								if (mailAttachFlag == 0) {
									GameScene gs = ScreenManager.create(10);
									((TextField) gs.getEntity(10001)).setText(bundleCache.lastMessage);
									gs.setCurrent(10002);
									ParamList.getInstance();
									ParamList.send(1602,
											new ByteMessage((byte) 1),
											new IntValue(1));
								}
								break;
							case 2 : {
								GameScene gs = ScreenManager.create(10);
								((TextField) gs.getEntity(10001)).setText(mailContents);
								// The slot field is shifted by the requested slot minus 1 minus
								// the current slot, where the current slot is the data of item
								// 10005 minus 90000. For example requested slot 3 while the data
								// is "90001" shifts by 3 - 1 - 1 = 1.
								bundleCache.shiftSlotIndex(gs, mailAttachFlag
										- 1
										- (Integer.parseInt(((ItemSlot) gs.getEntity(10005)).data) - 90000));
								ParamList.getInstance();
								ParamList.send(1602,
										new ByteMessage((byte) 1),
										new IntValue(mailAttachFlag));
								break;
							}
							default :
								break;
						}
						break;
					}
					case 1101 :
						handleScreenUpdate(params);
						break;
					case 1103 :
						handleDataSync(params);
						break;
					case 1107 :
						// Sub-code 29 goes to the HUD status handler, and 45 stores value 1 in
						// attachment 0 of screen 19 and dispatches that screen's action.
						switch (params.getShort(0)) {
							case 29 :
								GameHud.handleStatus(params);
								break;
							case 45 : {
								GameScene gs = ScreenManager.findByType(19);
								if (gs != null) {
									gs.getAttachment(0).setValue(params.getInt(1));
									ActionHandler.dispatchAction(gs);
								}
								break;
							}
							default :
								break;
						}
						break;
					case 1110 : {
						// Value 1 is read and discarded; the main scene is disabled before the map
						// view takes the channel, sender and message.
						int senderId = params.getInt(0);
						params.getInt(1);
						int channel = params.getInt(2);
						String message = params.getString(3);
						MainScene.getInstance().setEnabled(false);
						MapView.getInstance().setOrigin(channel, senderId, message);
						break;
					}
					case 1126 :
						handleUnitUpdate(params);
						break;
					case 1127 :
						handleCharacterWindow(params);
						break;
					case 1129 :
						// Applies the fixed stat code 1600069 with argument 0 to the actor id in
						// value 0.
						SessionState.applyStatUpdate(params.getInt(0), 1600069, 0);
						break;
					case 1130 :
						handleEntryChange(params);
						break;
					case 1132 :
						handleSessionInfo(params);
						break;
					case 1134 :
						applyAttributeChanges(params);
						break;
					case 1138 :
						handleObjectSpawn(params);
						break;
					case 1141 :
						applyComponentValues(params);
						break;
					case 1142 :
						SessionState.setCompanionMode(params.getInt(1), params.getByte(2));
						break;
					case 1145 :
						handleInitData(params);
						break;
					case 1146 :
						handleAppendArray(params);
						break;
					case 1147 :
						handleLoadingBar(params);
						break;
					case 1157 : {
						short teamExitMode = params.getShort(0);
						// Team sub-codes. Code 3 asks for confirmation on screen 3, 7 and 9 go to
						// MainScene.onTeamEvent, 8 and 13 register a unit handler, 10 clears the
						// team target, and 12 and 14 release a unit from AutoWalker.luckyItems.
						switch (teamExitMode) {
							case 3 : {
								GameScene gs = ScreenManager.findByType(3);
								if (gs != null) {
									SessionState.pendingTarget = (Item) params.values.elementAt(2);
									ScreenManager.showDialog(GameStrings.notices[563],
											"",
											gs.itemId + 29,
											-1,
											false,
											gs,
											null);
								}
								break;
							}
							case 7 :
							case 9 :
								params.getInt(1);
								MainScene.onTeamEvent(teamExitMode);
								break;
							case 8 :
							case 13 : {
								int actorId = params.getInt(1);
								Unit unit = SessionState.findUnit(actorId);
								// The handler is registered even when the unit is not known
								// locally; only a found unit is refreshed and activated.
								AutoWalker.putHandler(actorId, unit);
								if (unit != null) {
									unit.onAfterAction();
									ServerConnection.clearPanels();
									unit.activate();
								}
								if (teamExitMode == 8) {
									(AutoWalker.reserveList = new MapActor(0, 0, (byte) 0, 2130000))
											.setPosition(params.getShort(2), params.getShort(3));
									AutoWalker.reserveList.setSpriteFrame(1);
								}
								break;
							}
							case 10 :
								MainScene.teamTarget = null;
								break;
							case 12 :
							case 14 : {
								int actorId = params.getInt(1);
								// The unit is taken out of the map keyed by its id before use, so
								// a repeated 12 or 14 for the same id finds nothing. It is
								// activated again only while it has status flag 128.
								Unit unit = (Unit) AutoWalker.luckyItems.get(actorId);
								AutoWalker.luckyItems.remove(actorId);
								if (unit != null) {
									unit.onAfterAction();
									BattleController.finishTargetedAction(SessionState.activePlayer, unit.getActorId());
									if (unit.hasStatusFlag(128)) {
										unit.activate();
									}
								}
								if (teamExitMode == 12) {
									MainScene.teamTarget = null;
									if (AutoWalker.reserveList != null) {
										MapView.getInstance().removeFromView(AutoWalker.reserveList, true);
										AutoWalker.reserveList = null;
									}
								}
								break;
							}
							default :
								break;
						}
						break;
					}
					case 1158 : {
						GameScene gs = ScreenManager.findByType(3);
						// pendingTarget is stored only when the confirmation dialog actually
						// opened on screen 3.
						if (gs != null
								&& ScreenManager.showDialog(GameStrings.notices[569], "", gs.itemId + 31, -1,
										false, gs, null) != null) {
							SessionState.pendingTarget = (Item) params.values.elementAt(2);
						}
						break;
					}
					case 1170 :
						GameView.setBusy(false, false);
						switch (params.getShort(0)) {
							case 0 :
								// Sub-code 0 stores value 1 as the pending target and asks for
								// confirmation with dialog ids 3053 and 3052 over screen 3.
								SessionState.pendingTarget = (Item) params.values.elementAt(1);
								ScreenManager.showDialog(params.getString(2),
										"",
										3053,
										3052,
										false,
										ScreenManager.findByType(3),
										null);
								break;
							default :
								break;
						}
						break;
					case 1171 :
						removeTrackedSlot(params);
						break;
					case 1176 :
						handleStatUpdate(params);
						break;
					case 1177 :
						// Only sub-code 15 is handled; value 1 becomes the main scene's automatic
						// mode.
						if (params.getShort(0) == 15) {
							MainScene.autoMode = params.getByte(1);
						}
						break;
					case 1204 :
						handleItemUpdate(params);
						break;
					case 1207 :
						handleProgressUpdate(params);
						break;
					case 1303 :
						removeListEntry(params);
						break;
					case 1307 :
						storeByteData(params);
						break;
					case 1311 :
						handleResourceData(params);
						break;
					case 1312 :
						// Sub-codes 6 to 9 append four-value rows to one of four session lists;
						// updateList creates the list when it is still null.
						switch (params.getShort(0)) {
							case 6 :
								SessionState.shopItems = updateList(SessionState.shopItems, params);
								break;
							case 7 :
								SessionState.luckyItems = updateList(SessionState.luckyItems, params);
								break;
							case 8 :
								SessionState.reserveList = updateList(SessionState.reserveList, params);
								break;
							case 9 :
								SessionState.hiddenList = updateList(SessionState.hiddenList, params);
								break;
							default :
								break;
						}
						break;
					case 1313 : {
						// Types 0 to 3 update item counts in the list ActionHandler keeps for that
						// type, then refresh the equipment list on screen 25 when it is open.
						short type = params.getShort(0);
						GameScene gs = ScreenManager.findByType(25);
						switch (type) {
							case 0 :
							case 1 :
							case 2 :
							case 3 : {
								Vector items = ActionHandler.getListByType(type);
								int count = params.values.size();
								// entries come as pairs of item id and new count
								for (int i = 2; i < count; i += 2) {
									ItemTags item = SessionState.findItem(params.getInt(i), items);
									if (item != null) {
										// The count is narrowed to short, so counts above 32767
										// wrap.
										item.scale = (short) params.getInt(i + 1);
									}
								}
								if (gs != null) {
									ActionHandler.fillEquipList(gs, false);
								}
								break;
							}
							case 6 :
								MainScene.getInstance().setMode(params.getByte(1));
								break;
							default :
								break;
						}
						break;
					}
					case 1314 :
						handleMenuFlag(params);
						break;
					case 1315 :
						handleRequestRefresh(params);
						break;
					case 1403 :
						handleCountedRecords(params);
						break;
					case 1407 :
						handleCloseWindow(params);
						break;
					case 1415 :
						handleItemUpdate2(params);
						break;
					case 1416 :
						applyPositions(params);
						break;
					case 1500 :
						handleVectorList(params);
						break;
					case 1504 : {
						// Without login screen 2 or 4 open, the update starts at once. Otherwise a
						// two-button dialog is shown with ids scene id plus 2 and plus 103, and
						// value 1 is stored as the home address for the second choice.
						GameScene gs = ScreenManager.findByType(2);
						if (gs == null) {
							gs = ScreenManager.findByType(4);
						}
						if (gs == null) {
							MyMidlet.instance.startUpdate();
							break;
						}
						MyMidlet.instance.homeUrl = params.getString(1);
						ScreenManager.showDialog(GameStrings.notices[363], "", gs.itemId + 2, gs.itemId + 103, false, gs,
								new String[]{"版本更新", "打开官网"});
						GameView.setBusy(false, false);
						break;
					}
					case 1506 :
						GameView.setBusy(false, false);
						// Sub-codes act on list screen 57. Code 5 hides entity 57004 and disables
						// the screen, 10 and 14 disable it and open screen 94, 12 fills its list,
						// and 13 shows value 1 in a text panel.
						switch (params.getShort(0)) {
							case 5 : {
								GameScene gs = ScreenManager.findByType(57);
								if (gs != null) {
									gs.hideEntity(57004);
									gs.setEnabled(false);
								}
								break;
							}
							case 10 :
							case 14 : {
								GameView.setBusy(false, false);
								GameScene gs = ScreenManager.findByType(57);
								if (gs != null) {
									gs.setEnabled(false);
								}
								ScreenManager.create(94);
								break;
							}
							case 12 :
								GameView.setBusy(false, false);
								handleListPacket(params);
								break;
							case 13 :
								GameHud.showTextPanel(params.getString(1), null);
								break;
							default :
								break;
						}
						break;
					case 1508 :
						handleInventoryUpdate(params);
						break;
					case 1510 :
						handleSlotTable(params);
						break;
					case 1518 :
						handleSubCommand(params);
						break;
					case 1519 :
						loadEntries(params);
						break;
					case 1521 :
						handleStateNotice(params);
						break;
					case 1523 :
						updateEntryLists(params);
						break;
					case 1527 :
						handleObjectUpdate(params);
						break;
					case 1531 :
						handleNotifyCommand(params);
						break;
					case 1534 :
						handleItemSlot(params);
						break;
					case 1535 : {
						GameView.setBusy(false, false);
						// Value 0 is read through the Item interface rather than getByte, so any
						// numeric item type works. Kinds 0 and 3 open a ranking prompt, 1 appends
						// rows to it and 4 closes screen 93 when value 1 is 1.
						int kind = ((Item) params.values.elementAt(0)).getValue();
						switch (kind) {
							case 0 :
							case 3 : {
								int listType = params.getInt(1);
								// listType 0 selects default choice 1 and any other type choice 0.
								// The prompt keeps value 2 in attachment 3, all values from index
								// 3 in attachment 1 and the kind in attachment 4; a nonzero
								// listType also gets an empty Vector in attachment 2.
								GameScene rankGump = eventActions.showChoicePrompt(listType,
										null,
										listType == 0 ? 1 : 0,
										new String[]{GameStrings.labels[9], GameStrings.words[2]});
								rankGump.setAttachment(3, params.values.elementAt(2));
								rankGump.setAttachment(1, UiHelper.sliceItems(params.values.size() - 3, 3, params.values));
								rankGump.getAttachment(4).setValue(kind);
								if (listType != 0) {
									rankGump.setAttachment(2, new Vector());
								}
								break;
							}
							case 1 : {
								GameScene rankGump = ScreenManager.findByType(93);
								if (rankGump != null) {
									// Kind 1 appends pairs from index 2 to the Vector in
									// attachment 2 of screen 93, with the count in value 1, then
									// refreshes grid 93005 with 93006.
									UiHelper.collectItems(params.getByte(1),
											2,
											2,
											params.values,
											(Vector) rankGump.getAttached(2));
									eventActions.applyItemAction(rankGump, 93005, 93006, 2);
								}
								break;
							}
							case 4 :
								if (params.getByte(1) == 1) {
									ScreenManager.closeType(93);
								}
								break;
							default :
								break;
						}
						break;
					}
					case 1578 :
						handleListUpdate(params);
						break;
					case 1602 :
						handleSlotUpdate(params);
						break;
					case 1603 :
						applyDialogAction(params);
						break;
					case 1605 :
						handleSessionState(params);
						break;
					case 2030 :
						updateObject(params);
						break;
					case 2031 :
						handleDialogPacket(params);
						break;
					case 2032 :
						// 2032 is handed to the main scene whole, and only afterwards is the busy
						// state cleared.
						config.handlePacket(params);
						GameView.setBusy(false, false);
						break;
					case 2402 :
						handleStringArray(params);
						break;
					case 2498 :
						applyTileData(params);
						break;
					case 2499 :
						handleShopMessage(params);
						break;
					case 2500 : {
						// each entry: component id, header (visibility * 1000 + value count), values
						int size = params.values.size();
						// Index 1 skips value 0. For example the values 57003, 1002 and "text"
						// give component 57003 on screen 57, visibility code 1 and one value.
						int index = 1;
						GameView.setBusy(false, false);
						while (index < size) {
							int componentId = params.getInt(index);
							// componentId / 1000 is the scene type. When that scene is not open
							// the loop stops, so every later entry of the record is dropped even
							// if its own scene is open.
							GameScene gs = ScreenManager.findByType(componentId / 1000);
							if (gs == null) {
								break;
							}
							short header = params.getShort(index + 1);
							int visibleMode = header / 1000;
							short valueCount = (short) (header % 1000);
							index += 2;
							int endPos = index + valueCount;
							// An id ending in 000 names the scene itself. Its "@" separated value
							// sets the title and, when the scene has stats, stat 1; exactly one
							// value is consumed whatever the header count.
							if (componentId % 1000 == 0) {
								// the scene itself: title, optionally followed by a value
								String[] temp = UiHelper.splitString(params.getString(index), "@");
								gs.title = temp[0];
								if (temp.length > 1 && gs.stats != null) {
									gs.getStat(1).setValue(Integer.parseInt(temp[1]));
								}
								index++;
								continue;
							}
							Widget component = gs.getEntity(componentId);
							// Visibility codes 1 to 3 are passed to GameScene.setChoice: 1 becomes
							// -1, 2 becomes 0 and 3 becomes the component id. When setChoice
							// returns false the component's single value is skipped and it is not
							// updated.
							if (visibleMode > 0 && visibleMode <= 3) {
								if (visibleMode > 2) {
									visibleMode = componentId;
								} else {
									visibleMode -= 2;
								}
								if (!GameScene.setChoice(gs, componentId, visibleMode, valueCount > 0)) {
									index++;
									continue;
								}
							}
							// Kind 2 is one slot: its value is split on "@" and the first
							// character of the first field picks the format. end counts the fields
							// that format uses; a further field, minus its first character,
							// becomes the slot's data.
							if (component.kind == 2) {
								ItemSlot slot = (ItemSlot) component;
								String[] temp = UiHelper.splitString(params.getString(index), "@");
								String prefix;
								// An empty first field leaves prefix empty, which clears the slot
								// name below rather than failing on substring.
								if (temp[0].length() > 0) {
									prefix = temp[0].substring(0, 1);
								} else {
									prefix = temp[0];
								}
								int end;
								// For example "(12@5@2@3Sword@x@kA" takes the card icon for index
								// 12, count 5, level 2 and colour palette entry 3. It also sets
								// name "Sword" with second text "x", and data "A" from the sixth
								// field.
								if (prefix.equals("")) {
									slot.setName("");
									end = 1;
								} else if (prefix.equals("(")) {
									end = 5;
									slot.setNameAndIcon(temp[3].substring(1, temp[3].length()), temp[4],
											ItemTags.cardFromIndex(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									slot.setCount((int) Long.parseLong(temp[1]));
									slot.colour = GameStrings.colorPalette[Integer.parseInt(temp[3].substring(0, 1))];
									if (Integer.parseInt(temp[2]) != 0) {
										slot.level = Integer.parseInt(temp[2]);
									}
								} else if (prefix.equals("#")) {
									end = 3;
									slot.setOverlay(ItemTags.cardFromIndex(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									slot.setCount((int) Long.parseLong(temp[1]));
									if (Integer.parseInt(temp[2]) != 0) {
										slot.level = Integer.parseInt(temp[2]);
									}
								} else if (prefix.equals("*")) {
									slot.setOverlay(ItemTags.cardFromIndex(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									end = 1;
								} else if (prefix.equals("$")) {
									slot.setOverlay(new Sprite(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									end = 1;
								} else if (prefix.equals("%")) {
									end = 2;
									slot.setOverlay(new Sprite(Integer.parseInt(temp[0].substring(1, temp[0].length())),
											Integer.parseInt(temp[1])));
								} else if (prefix.equals("!")) {
									// "!" loads model number N into the slot, then applies up to
									// four frame values from the following fields, skipping zeros;
									// each nonzero value is set as frame set 0 to 3.
									slot.loadModel(Integer.parseInt(temp[0].substring(1, temp[0].length())), 0);
									for (int stat = 0; stat < 4; stat++) {
										if (temp.length > stat + 1) {
											int value = Integer.parseInt(temp[stat + 1]);
											if (value != 0) {
												MapActor.setSpriteFrameSet(slot.getModel(), null, stat, value, 0);
											}
										}
									}
									end = 1;
								} else if (prefix.equals("t")) {
									slot.setName(temp[0].substring(1, temp[0].length()));
									end = 1;
								} else if (prefix.equals("i")) {
									end = 2;
									slot.setOverlay(new Sprite(Integer.parseInt(temp[0].substring(1, temp[0].length())),
											Integer.parseInt(temp[1])));
								} else {
									// Any other prefix is a colour code: "a" selects palette entry
									// 10 and a digit its own entry, so "2Sword" gives palette[2]
									// and the name "Sword". A non-digit, non-"a" prefix makes
									// Integer.parseInt throw.
									if (prefix.equals("a")) {
										slot.colour = GameStrings.colorPalette[10];
									} else {
										slot.colour = GameStrings.colorPalette[Integer.parseInt(prefix)];
									}
									slot.setName(temp[0].substring(1, temp[0].length()));
									end = 1;
								}
								if (temp.length > end) {
									slot.data = temp[end].substring(1, temp[end].length());
								}
								index++;
							} else if (component.kind == 7) {
								((TextField) component).setText(params.getString(index));
								index++;
							} else if (component.kind == 11) {
								// Kind 11 fills a scroll menu with the valueCount values. With a
								// count of 0 one value is still consumed, and except on screen 96
								// and for 67008 the height is set to the content height plus 6.
								if (componentId != 118001 && componentId != 118004) {
									((ScrollMenu) component).clear();
									for (; index < endPos; index++) {
										((ScrollMenu) component).appendItem(params.getString(index));
									}
									if (valueCount == 0) {
										index++;
									}
									if (component.itemId / 1000 != 96 && component.itemId != 67008) {
										((ScrollMenu) component).setSize(0, ((ScrollMenu) component).getTotalHeight() + 6);
									}
								} else {
									// 118001 and 118004 expand tags and templates line by line and
									// collect links into the HUD's link list, which is replaced
									// first. Slot 118003 is made visible when any link was found
									// and is always placed 5 pixels below the bottom of menu
									// 118001.
									component.setEnabled(false);
									((ScrollMenu) component).clear();
									dataStore.links = new Vector();
									for (; index < endPos; index++) {
										((ScrollMenu) component)
												.appendItem(UiHelper.expandTemplate(ActionHandler.expandTags("", params.getString(index)), dataStore.links));
									}
									if (dataStore.links.size() > 0) {
										gs.setVisible(118003, true);
									}
									ItemSlot linkSlot = (ItemSlot) gs.getEntity(118003);
									short dy = ((ScrollMenu) gs.getEntity(118001)).y;
									linkSlot.setPosition(0, ((ScrollMenu) gs.getEntity(118001)).height + dy + 5);
								}
							} else if (component.kind == 4) {
								// Kind 4 fills a list from "_@" separated entries. A leading "#"
								// or "*" gives a card icon and leaves the text unchanged;
								// otherwise the first character is a GameStrings.colors index,
								// stripped from the text, and the entry has no icon.
								String[] temp = UiHelper.splitString(params.getString(index), "_@");
								Sprite[] icons = new Sprite[temp.length];
								int[] intarray = new int[temp.length];
								((ListBox) component).setIcons(null);
								((ListBox) component).clearItems();
								for (int n = 0; n < temp.length; n++) {
									if (temp[n].substring(0, 1).equals("#")) {
										icons[n] = ItemTags.cardFromIndex(Integer.parseInt(temp[n].substring(1, temp[n].length())));
									} else if (temp[n].substring(0, 1).equals("*")) {
										icons[n] = ItemTags.cardFromIndex(Integer.parseInt(temp[n].substring(1, temp[n].length())));
									} else {
										intarray[n] = GameStrings.colors[Integer.parseInt(temp[n].substring(0, 1))];
										temp[n] = temp[n].substring(1, temp[n].length());
										icons[n] = null;
									}
								}
								((ListBox) component).setIcons(icons);
								((ListBox) component).setItems(temp);
								((ListBox) component).setColors(intarray);
								// The list is repositioned with its content height plus 12 as the
								// second argument.
								component.setPosition(0, ((ListBox) component).getContentHeight() + 12);
								index++;
							} else if (component.kind == 12) {
								// These guards run before any value is consumed. Type 1 with a
								// nonzero attachment 0, or type 44 off menu tab 10 with attachment
								// 0 at 0, leaves the whole record with break handle.
								switch (componentId / 1000) {
									case 1 :
										if (gs.getAttachment(0).getValue() != 0) {
											break handle;
										}
										break;
									case 44 :
										if (!gs.getEntity(44001).getText().equals(GameStrings.menuTexts[10])
												&& gs.getAttachment(0).getValue() == 0) {
											break handle;
										}
										break;
									default :
										break;
								}
								// A grid always consumes exactly one value, however many rows it
								// encodes.
								int nextIndex = index + 1;
								String keyValue = params.getString(index);
								int menuType = -1;
								// For these grids the value accumulates in a scene attachment (1
								// or 2). A new value is joined to the stored one with "_@", so a
								// stored "a@1" and an incoming "b@2" become "a@1_@b@2" and the
								// grid is rebuilt with both rows.
								if (componentId == 93005) {
									menuType = 2;
								} else if (componentId == 7012) {
									menuType = 2;
								} else if (componentId == 73024) {
									menuType = 1;
								} else if (componentId == 88033) {
									menuType = 2;
								} else if (componentId == 88013 && gs.getAttachment(0).getValue() == 6) {
									if (keyValue.equals("")) {
										((StringValue) gs.getAttachment(2)).setValue(keyValue);
									}
									menuType = 2;
								} else if (componentId == 43015 && gs.getAttachment(0).getValue() == 0) {
									menuType = 1;
								}
								if (menuType >= 0) {
									if (!gs.getAttachment(menuType).toString().equals("")) {
										keyValue = new StringBuilder(String.valueOf(gs.getAttachment(menuType).toString()))
												.append("_@").append(keyValue).toString();
									}
									((StringValue) gs.getAttachment(menuType)).setValue(keyValue);
								}
								// Each "_@" part is one cell in row-major order. Its "@" fields
								// start with a format character like the single-slot formats
								// above, with two extra formats: "z" and "d" replace the cell with
								// a NumericLabel.
								String[] temp = UiHelper.splitString(keyValue, "_@");
								((ItemGrid) component).resize(temp.length);
								for (int i0 = 0; i0 < temp.length; i0++) {
									String[] temp2 = UiHelper.splitString(temp[i0], "@");
									Widget i3 = new ItemSlot("", 0, 0);
									((ItemGrid) component).setCell(i3, i0);
									// The default character is left when the first field is empty,
									// and it empties the cell like "&". A space instead means a
									// plain slot, so the trailing fields start at index 1.
									char caret = '\0';
									if (temp2[0].length() > 0) {
										caret = temp2[0].charAt(0);
									}
									int end;
									if (caret != ' ') {
										if (caret == '\0' || caret == '&') {
											((ItemGrid) component).setCell((Widget) null, i0);
											continue;
										}
										if (caret == '(') {
											i3.setStyle(2560, true);
											i3.setSize(((ItemGrid) component).getColumnWidth(i0 % ((ItemGrid) component).getColumns()),
													((ItemGrid) component).getRowHeight(i0 / ((ItemGrid) component).getColumns()));
											((ItemSlot) i3).setNameAndIcon(temp2[3].substring(1, temp2[3].length()),
													temp2[4],
													ItemTags.cardFromIndex(Integer.parseInt(temp2[0].substring(1, temp2[0].length()))));
											((ItemSlot) i3).setCount((int) Long.parseLong(temp2[1]));
											i3.colour = GameStrings.colorPalette[Integer.parseInt(temp2[3].substring(0, 1))];
											if (Integer.parseInt(temp2[2]) != 0) {
												((ItemSlot) i3).level = Integer.parseInt(temp2[2]);
											}
											end = 5;
										} else if (caret == '#') {
											end = 3;
											((ItemSlot) i3).setOverlay(ItemTags.cardFromIndex(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											((ItemSlot) i3).setCount((int) Long.parseLong(temp2[1]));
											if (Integer.parseInt(temp2[2]) != 0) {
												((ItemSlot) i3).level = Integer.parseInt(temp2[2]);
											}
										} else if (caret == '*') {
											((ItemSlot) i3).setOverlay(ItemTags.cardFromIndex(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											end = 1;
										} else if (caret == '$') {
											((ItemSlot) i3).setOverlay(new Sprite(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											end = 1;
										} else if (caret == '%') {
											end = 2;
											((ItemSlot) i3).setOverlay(new Sprite(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length())), Integer.parseInt(temp2[1])));
										} else if (caret == 'z') {
											// The "z" label's third argument depends on screen
											// width: 2 below 240 pixels and 1 otherwise. The "d"
											// label uses fixed sizes.
											i3 = new NumericLabel(10,
													8,
													GameView.screenWidth < 240 ? 2 : 1,
													4,
													temp2[0].substring(1, temp2[0].length()));
											((ItemGrid) component).setCell(i3, i0);
											end = 1;
										} else if (caret == 'd') {
											i3 = new NumericLabel(18,
													24,
													3,
													4,
													temp2[0].substring(1, temp2[0].length()));
											((ItemGrid) component).setCell(i3, i0);
											end = 1;
										} else if (caret == 't') {
											((ItemSlot) i3).setName(temp2[0].substring(1, temp2[0].length()));
											end = 1;
										} else if (caret == 'i') {
											end = 2;
											((ItemSlot) i3).setOverlay(new Sprite(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length())), Integer.parseInt(temp2[1])));
										} else {
											// The fallback reads a palette digit, or "a" for
											// palette entry 10, and places the slot at the row's
											// first cell y.
											if (caret == 'a') {
												i3.colour = GameStrings.colorPalette[10];
											} else {
												i3.colour = GameStrings.colorPalette[Integer.parseInt(temp2[0].substring(0, 1))];
											}
											((ItemSlot) i3).setName(temp2[0].substring(1, temp2[0].length()));
											((ItemSlot) i3).setPosition(0,
													((ItemGrid) component).getCellY(i0 / ((ItemGrid) component).getColumns() * ((ItemGrid) component).getColumns(), false));
											end = 1;
										}
									} else {
										end = 1;
									}
									// hLay and end advance together over the trailing fields. "e"
									// and "f" fields are progress values, "s" data and "m" a style
									// whose on/off flag is the next field; any other field is an
									// action id, assigned left, right, up and down in turn.
									int hLay = end;
									int colorIndex = 0;
									while (end < temp2.length) {
										char tag = temp2[hLay].charAt(0);
										if (tag != 'e' && tag != 'f') {
											if (tag == 's') {
												((ItemSlot) i3).data = temp2[hLay].substring(1, temp2[hLay].length());
											} else if (tag == 'm') {
												String flagText = temp2[hLay];
												int value = Integer.parseInt(flagText.substring(1, flagText.length()));
												end++;
												hLay++;
												// The "m" branch moves both indices on by one to
												// read the flag field, so a style always takes two
												// fields.
												i3.setStyle(value, temp2[end].equals("1"));
												int n_x = ((ItemGrid) component).getColumns();
												i3.setPosition(((ItemGrid) component).getCellX(i0 % n_x, false), 0);
											} else {
												if (colorIndex == 0) {
													i3.leftAction = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 1) {
													i3.rightAction = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 2) {
													i3.upAction = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 3) {
													i3.downAction = (int) Long.parseLong(temp2[hLay]);
												}
												colorIndex++;
											}
										} else {
											int n_x = ((ItemGrid) component).getColumns();
											i3.setPosition(((ItemGrid) component).getCellX(i0 % n_x, false),
													((ItemGrid) component).getCellY(i0 / n_x * n_x, false));
											// A progress field is a tag, one digit and
											// "current/max". For example "e345/90" gives 45 * 100
											// / 90 = 50, and the stored progress is 50 * 10 + 3 =
											// 503. An "f" field also scales the width by max /
											// 100.
											String[] temp3 = UiHelper.splitString(temp2[hLay].substring(2, temp2[hLay].length()), "/");
											int max = Integer.parseInt(temp3[1]);
											if (tag == 'f') {
												i3.width = i3.width * max / 100;
											}
											((ItemSlot) i3).progress = Integer.parseInt(temp3[0]) * 100 / max * 10
													+ Integer.parseInt(temp2[hLay].substring(1, 2));
											// When the percentage rounds to zero with digit 0 but
											// the current value is nonzero, progress becomes 10
											// instead of 0.
											if (((ItemSlot) i3).progress == 0 && Integer.parseInt(temp3[0]) != 0) {
												((ItemSlot) i3).progress = 10;
											}
										}
										end++;
										hLay++;
									}
								}
								if (component instanceof SortedItemGrid) {
									((SortedItemGrid) component).sortCells();
								}
								// Restores the index saved before decoding, because the cell loop
								// does not track the values it uses.
								index = nextIndex;
							}
							// Every component that was updated, and not skipped by setChoice or a
							// guard, is passed on for its scene-specific relayout.
							dispatchWidgetEvent(gs, component);
						}
						break;
					}
					default :
						break;
				}
				break;
		}
	}

    /**
     * Only type 3 stores its text, as the HUD status text; types 1 and 2 read the text and do
     * nothing with it.
     */
    private static void applyStringUpdate(ParamList values) {
        byte type = values.getByte(0);
        String text = values.getString(1);
        switch (type) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                dataStore.statusText = text;
        }
    }

    /**
     * Entry 21 of the player is replaced by a new ByteMessage: 1 for type 0 and 0 for type 1. 1060
     * is reached only through the default label, which already requires a player.
     */
    private static void applyFlagUpdate(ParamList values) {
        byte type = values.getByte(0);
        switch (type) {
            case 0:
                SessionState.activePlayer.entries.setElementAt(
                        new ByteMessage((byte) 1), 21);
                break;
            case 1:
                SessionState.activePlayer.entries.setElementAt(
                        new ByteMessage((byte) 0), 21);
        }
    }

    /**
     * Updates one card: value 1 is its id, 2 the owner and 5 the grade, and values 3 to 15 are its
     * fields. The type and grade choose which session list receives it; with no matching rule
     * targetList stays null and only the screens are refreshed.
     */
    private static void handleItemUpdate(ParamList values) {
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        int itemId = values.getInt(1);
        int ownerId = values.getInt(2);
        int id5 = values.getInt(10);
        Vector targetList = null;
        boolean isEquipped = false;
        GameScene scene = ActionHandler.createDefaultPacket();
        switch (type) {
            case 1:
            case 3:
                // Types 1 and 3 apply to the player's own cards, or to any owner while the scene
                // from createDefaultPacket is screen 19 in mode 2.
                if (SessionState.activePlayer != null && (ownerId == SessionState.activePlayer
                        .getActorId()
                        || (scene != null
                        && scene.itemId / 1000 == 19 && scene
                        .getAttachment(1).getValue() == 2))) {
                    byte grade = values.getByte(5);
                    // Grades 1 to 15 move the card from effects into effectsByRange.
                    if (grade > 0 && grade <= 15) {
                        SessionState.removeCardFrom(itemId, SessionState.effects);
                        targetList = SessionState.effectsByRange;
                        break;
                    }
                    // Grades -55, -51, -50 and -49 go to Dialogs.itemSlots, and only while that
                    // scene is screen 19.
                    if (grade == -55 || grade == -51 || grade == -50
                            || grade == -49) {
                        if (scene != null) {
                            if (scene.itemId / 1000 == 19) {
                                targetList = Dialogs.itemSlots;
                            }
                        }
                    } else if (grade == 0) {
                        // Grade 0 removes the card from the first list that holds it, in this
                        // order, then puts it in effects and marks it equipped.
                        if (!SessionState.removeCardFrom(itemId, SessionState.effectsByRange)
                                && !SessionState.removeCardFrom(itemId, SessionState.graveCards)
                                && !SessionState.removeCardFrom(itemId, SessionState.pendingCards)) {
                            SessionState.removeCardFrom(itemId, SessionState.negativeEffects);
                        }
                        isEquipped = true;
                        targetList = SessionState.effects;
                    } else if (grade == -47) {
                        targetList = SessionState.negativeEffects;
                    }
                }
                break;
            case 12:
            case 13:
                // Types 12 and 13 apply to the creature the player carries. Its cards go to
                // graveCards, which is emptied first when its head card belongs to another owner.
                if (SessionState.activePlayer.getCarried() != null
                        && ownerId == SessionState.activePlayer.getCarried()
                        .getActorId()) {
                    SessionState.removeCardFrom(itemId, SessionState.effects);
                    targetList = SessionState.graveCards;
                    if (targetList.size() > 0
                            && ((ItemTags) targetList.elementAt(0)).cost != ownerId) {
                        targetList.removeAllElements();
                    }
                }
        }
        if (targetList != null) {
            // The card is created only when it is not already in the list, with its id, value 10
            // and title; its fields are then overwritten from the record either way.
            ItemTags card = SessionState.findItem(itemId, targetList);
            if (card == null) {
                card = SessionState.createCard(itemId, values.getInt(10),
                        values.getString(11), targetList);
            }
            card.step = values.getShort(4);
            card.scale = values.getShort(3);
            card.grade = values.getByte(5);
            card.rank = values.getShort(6);
            card.stars = values.getShort(7);
            card.quality = values.getInt(8);
            card.points = values.getInt(9);
            card.index = id5;
            card.title = values.getString(11);
            card.flags = values.getShort(12);
            card.slot = values.getShort(13);
            card.tier = values.getByte(14);
            card.cost = ownerId;
            card.durability = values.getShort(15);
            // The 23-entry gem array is built once per card, when index passes
            // ItemTags.isValidNumber(219, ...). Entries 0 to 4 come from the card, 5 to 21 from
            // values 16 to 32, and 22 is a zero LongValue.
            if (ItemTags.isValidNumber(219, card.index) && card.gems == null) {
                card.gems = new Item[23];
                card.gems[0] = new StringValue(card.title);
                card.gems[1] = new IntValue(card.code);
                card.gems[2] = new ByteMessage(card.tier);
                card.gems[3] = new IntValue(card.index);
                card.gems[4] = new IntValue(card.durability);
                card.gems[22] = new LongValue(0L);
                for (int i = 5; i < 22; i++) {
                    card.gems[i] = (Item) values.values.elementAt(11 + i);
                }
                BattleController.requeueEntry(card.gems);
            }
            // Only an equipped card whose slot ends in digit 1 updates the main scene's item
            // state.
            if (isEquipped) {
                if (card.slot % 10 == 1) {
                    MainScene.getInstance().updateItemState(card.index, false);
                }
            }
            // The third argument is the two digits below the ten-millions digit of the index: for
            // example 123456789 gives 12.
            SessionState.applyDatePart(card.cost, card.grade, card.index / 10000000
                    % 100);
        }
        if (scene != null) {
            ActionHandler.dispatchAction(scene);
            eventActions.dispatchByCategory(scene);
        }
        // Item panel 73 is rebuilt even when no card changed.
        ActionHandler.buildItemPanel(ScreenManager.findByType(73), 73013,
                0, false);
    }

    /**
     * Creature records. Type 1 adds or replaces one of the player's creatures, 13 attaches a
     * creature to a unit, and 14 and 19 reload the card list of a creature.
     */
    private static void handleUnitUpdate(ParamList values) {
        int unitId = 0;
        Unit controlledActor = null;
        Creature controlledEntity = null;
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        switch (type) {
            case 1:
                // The type 1 branch reads activePlayer without checking it, so it relies on the
                // default-label routing of 1126.
                if (values.values.size() > 1
                        && values.getInt(3) == SessionState.activePlayer
                        .getActorId()) {
                    Vector entities = null;
                    short eventType = values.getShort(9);
                    // The units digit of value 9 picks the list: a nonzero digit selects
                    // inactiveEntities and 0 selects activeEntities.
                    if (eventType % 10 > 0) {
                        entities = SessionState.inactiveEntities;
                    } else {
                        entities = SessionState.activeEntities;
                    }
                    short maxCount = Creature.MAX_COUNT;
                    int creatureId = values.getInt(1);
                    values.getInt(3);
                    int templateId = values.getInt(2);
                    values.getInt(8);
                    Creature creature = new Creature(creatureId, templateId);
                    // Copies values 1 to the end into the new creature, so creature entry n is
                    // record value n + 1.
                    UiHelper.copyRange(values.values.size() - 1, 1,
                            values.values, creature.entries);
                    if (entities.size() != 0) {
                        boolean exists = false;
                        int dataCount = entities.size();
                        for (int j = 0; j < dataCount; j++) {
                            if (creature.getActorId() == ((Creature) entities
                                    .elementAt(j)).getActorId()) {
                                // When a creature with the same id is found, a changed attack
                                // value announces the new level. Menu label 111 is used when value
                                // 9 is exactly 1 and label 69 otherwise; the creature replaces the
                                // old one at the same position.
                                if (creature.getAttack() != ((Creature) entities
                                        .elementAt(j)).getAttack()) {
                                    String s = GameStrings.menuLabels[69];
                                    if (eventType == 1) {
                                        s = GameStrings.menuLabels[111];
                                    }
                                    ScreenManager
                                            .showMessage(GameStrings.notices[570]
                                                    + s
                                                    + creature.getLabel()
                                                    + GameStrings.notices[571] + creature.getAttack()
                                                    + "级");
                                }
                                entities.setElementAt(creature, j);
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            entities.addElement(creature);
                        }
                    } else {
                        entities.addElement(creature);
                    }
                    // A creature whose units digit is not 1 is attached to the player when
                    // advanceQueue returns 1.
                    if (eventType % 10 != 1) {
                        if (creature.advanceQueue() == 1) {
                            SessionState.attachCreature(
                                    SessionState.activePlayer, creature, true);
                        }
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                        SceneController.getInstance().fillStatus(statusScene);
                    }
                }
                break;
            case 13:
                controlledActor = null;
                controlledEntity = null;
                // When value 3 is the player, the creature must already be known. For another unit
                // the creature is built from the record, and nothing is attached unless both sides
                // were found.
                if (values.getInt(3) == SessionState.activePlayer.getActorId()) {
                    unitId = values.getInt(1);
                    controlledEntity = SessionState.findCreature(unitId);
                    if (controlledEntity != null) {
                        controlledActor = SessionState.activePlayer;
                    }
                } else {
                    unitId = values.getInt(3);
                    controlledActor = SessionState.findUnit(unitId);
                    if (controlledActor != null) {
                        short maxCount = Creature.MAX_COUNT;
                        int creatureId = values.getInt(1);
                        values.getInt(3);
                        int templateId = values.getInt(2);
                        values.getInt(8);
                        controlledEntity = new Creature(creatureId, templateId);
                    }
                }
                if (controlledActor != null && controlledEntity != null) {
                    UiHelper.copyRange(values.values.size() - 1, 1,
                            values.values, controlledEntity.entries);
                    SessionState.attachCreature(controlledActor,
                            controlledEntity, true);
                }
                break;
            case 14:
            case 19:
                Creature owner = null;
                Vector targetList = null;
                // Type 19 looks up an inactive creature and refills pendingCards; type 14 looks up
                // an active one, attaches it to the player first and refills graveCards.
                if (type == 19) {
                    owner = SessionState.findInactiveCreature(values
                            .getInt(1));
                    targetList = SessionState.pendingCards;
                } else {
                    owner = SessionState.findCreature(values
                            .getInt(1));
                    targetList = SessionState.graveCards;
                }
                if (owner != null) {
                    if (type == 14) {
                        SessionState.attachCreature(
                                SessionState.activePlayer, owner, false);
                    }
                    // Value 6 is the card count and each card takes 11 values from index 7: for
                    // example the second card uses values 18 to 28. The first three fields are id,
                    // template and owner, and field 10 is the title.
                    byte count4 = values.getByte(6);
                    if (targetList == null) {
                        targetList = new Vector();
                    } else {
                        targetList
                                .removeAllElements();
                    }
                    for (int i1 = 0; i1 < count4; i1++) {
                        Item[] data = UiHelper.sliceItemsFrom(
                                11, 7 + i1 * 11,
                                values);
                        ItemTags entity = SessionState.createCard(
                                data[0].getValue(), data[1].getValue(),
                                data[10].toString(), targetList);
                        entity.cost = data[2].getValue();
                        entity.scale = ((NumberValue) data[3]).value;
                        entity.step = ((NumberValue) data[4]).value;
                        entity.grade = ((ByteMessage) data[5]).value;
                        entity.rank = ((NumberValue) data[6]).value;
                        entity.flags = ((NumberValue) data[7]).value;
                        entity.slot = ((NumberValue) data[8]).value;
                        entity.tier = ((ByteMessage) data[9]).value;
                        entity.title = ((StringValue) data[10]).getText();
                    }
                }
                break;
        }
    }

    /**
     * Applies stat changes to one of the player's creatures: value 1 is the count and then (index,
     * value) pairs from index 2. An index beyond the creature's entries is not stored, but it
     * still runs the index 5 and 13 rules.
     */
    private static void applyAttributeChanges(ParamList values) {
        Creature creature = SessionState.findCreature(values
                .getInt(0));
        if (creature != null) {
            int count3 = values.getInt(1);
            for (int i = 0; i < count3; i++) {
                int index = values.getInt(2 + i * 2);
                int statValue = values.getInt(2 + i * 2 + 1);
                if (index < creature.entries.size()) {
                    ((Item) creature.entries.elementAt(index))
                            .setValue(statValue);
                }
                // Index 5 holds the level value. When it ends in 0, advanceQueue decides whether
                // the creature is attached; if it is not and it is the carried creature, it is
                // detached and the guard and grave lists are cleared.
                if (index == 5) {
                    if (creature.getLevel() % 10 == 0) {
                        if (creature.advanceQueue() == 1) {
                            SessionState.attachCreature(
                                    SessionState.activePlayer, creature, false);
                        } else if (SessionState.activePlayer.getCarried() != null
                                && SessionState.activePlayer
                                .getCarried().getActorId() == creature
                                .getActorId()) {
                            SessionState.attachCreature(
                                    SessionState.activePlayer, null, false);
                            SessionState.guardCards.removeAllElements();
                            SessionState.graveCards
                                    .removeAllElements();
                        }
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                    }
                } else if (index == 13) {
                    // Index 13 is also applied as the creature's speed.
                    creature.setSpeed(statValue);
                }
            }
        }
    }

    /**
     * Changes to creatures and the city list, chosen by type in value 0.
     */
    private static void handleEntryChange(ParamList values) {
        GameView.setBusy(false, false);
        byte type = values.getByte(0);
        int key2 = 0;
        Creature creature = null;

        switch (type) {
            case 1:
            case 15:
                key2 = values.getInt(1);
                creature = SessionState.findCreature(key2);
                if (creature != null) {
                    Vector entities = null;
                    // The units digit of the creature's level picks the list, the same split that
                    // handleUnitUpdate makes from value 9.
                    if (creature.getLevel() % 10 == 0) {
                        entities = SessionState.activeEntities;
                    } else {
                        entities = SessionState.inactiveEntities;
                    }
                    if (type == 1) {
                        for (int j = entities.size() - 1; j >= 0; j--) {
                            if (((Creature) entities.elementAt(j))
                                    .getActorId() == key2) {
                                entities.removeElementAt(j);
                                break;
                            }
                        }
                    } else if (type == 15) {
                        // Type 15 replaces entry 3 with value 2 and clears the cached label so it
                        // is rebuilt.
                        creature.entries.setElementAt(values.values.elementAt(2), 3);
                        creature.label = "";
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        SceneController.getInstance()
                                .fillStatus(statusScene);
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                    }
                }
                break;
            case 2:
            case 63: {
                GameScene cityScene = ScreenManager.findByType(145);
                if (cityScene != null) {
                    // Types 2 and 63 reload the city list only while screen 145 is in mode 3: the
                    // count is value 2 and each record has 3 values from index 4.
                    if (cityScene.getAttachment(0).getValue() == 3) {
                        eventActions.cityList
                                .removeAllElements();
                        UiHelper.collectItems(values.getByte(2), 4, 3,
                                values.values,
                                eventActions.cityList);
                        eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                    }
                }
                break;
            }
            case 3:
                key2 = values.getInt(1);
                creature = SessionState.findCreature(key2);
                if (creature != null) {
                    Vector entities2 = null;
                    if (creature.getLevel() % 10 == 0) {
                        entities2 = SessionState.activeEntities;
                    } else {
                        entities2 = SessionState.inactiveEntities;
                    }
                    for (int i = entities2.size() - 1; i >= 0; i--) {
                        if (((Creature) entities2.elementAt(i))
                                .getActorId() == key2) {
                            entities2.removeElementAt(i);
                            GameScene cityScene = ScreenManager.findByType(145);
                            if (cityScene != null) {
                                if (cityScene.getAttachment(0).getValue() == 3) {
                                    eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            case 4: {
                GameScene cityScene = ScreenManager.findByType(145);
                if (cityScene != null) {
                    if (cityScene.getAttachment(0).getValue() == 3) {
                        for (int i = eventActions.cityList
                                .size() - 1; i >= 0; i--) {
                            // Removes the first city record, searching from the end, whose first
                            // value equals value 1, then refreshes the list.
                            if (((Item[]) eventActions.cityList
                                    .elementAt(i))[0].getValue() == values
                                    .getInt(1)) {
                                eventActions.cityList
                                        .removeElementAt(i);
                                eventActions.applyItemAction(cityScene, 145005, 145003, 2);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 10:
                // the answer to 1130/10 [id, byte 0 standby | 1 deployed or ridden] (SceneController.handleAction): the
                // creature's state (entry 5, the row's colour); a mount ridden is the player's mount, on standby none
                creature = SessionState.findCreature(values.getInt(1));
                if (creature != null) {
                    creature.entries.setElementAt(values.values.elementAt(2), 5);
                    if (creature.getLevel() % 10 > 0) {
                        // For example value 2 of 1 makes the creature the mount. A 0 clears the
                        // mount only when this creature was it; creatures whose level ends in 0
                        // never change it.
                        AutoWalker.mount = values.getByte(2) == 1 ? creature : AutoWalker.mount == creature ? null : AutoWalker.mount;
                    }
                    GameScene statusScene = ScreenManager.findByType(146);
                    if (statusScene != null) {
                        eventActions.applyItemAction(statusScene, 146005, 146004, 2);
                    }
                }
                break;
            case 61:
                // Value 1 becomes the limit stored in Creature.MAX_COUNT.
                Creature.MAX_COUNT = values.getShort(1);
                break;
            case 68:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    MapActor source = SessionState.findActor(
                            values.getInt(2),
                            values.getShort(3));
                    // When the source actor is known, the creature gets speed value 4 and starts
                    // action 3 against it. Otherwise it is only moved to the tile in values 5 and
                    // 6.
                    if (source != null) {
                        creature.setSpeed(values.getShort(4));
                        creature.setAction(3, source, (Item[]) null);
                    } else {
                        creature.setPosition(values.getShort(5),
                                values.getShort(6));
                    }
                }
                break;
            case 69:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    creature.setFlag(2, true);
                }
                break;
            case 70:
                creature = SessionState.findCreature(values
                        .getInt(1));
                if (creature != null) {
                    creature.idle();
                    creature.setFlag(2, false);
                    creature.endAction(3);
                }
                break;
        }
    }

    /**
     * Attaches a timed sprite to a companion or removes one. Value 1 is the sprite code, values 2
     * and 3 a tile, 4 seconds, 5 the owner id and 6 the owner kind.
     */
    private static void handleObjectSpawn(ParamList values) {
        byte type = values.getByte(0);
        int spriteCode = values.getInt(1);
        int tileX = values.getInt(2);
        int tileY = values.getInt(3);
        int seconds = values.getInt(4);
        int ownerId = values.getInt(5);
        byte ownerKind = values.getByte(6);
        switch (type) {
            case 14: {
                Companion companion = null;
                // Owner kind 2 uses an existing companion and does nothing when it is missing or
                // already shows this sprite.
                if (ownerKind == 2) {
                    companion = SessionState.findCompanion(ownerId);
                    if (companion == null || companion.findSpriteByKey(spriteCode) != null) {
                        break;
                    }
                } else {
                    int companionId;
                    // Ids 200001 to 239999 are kept as they are. Other spawns take a temporary
                    // negative id, and once -800 has been issued the counter restarts, so the next
                    // id is -2.
                    if (ownerId >= 200001 && ownerId <= 239999) {
                        companionId = ownerId;
                    } else {
                        // Temporary ids count down from -1 and wrap back after -799.
                        companionId = Companion.sceneId - 1;
                        Companion.sceneId = companionId;
                        if (Companion.sceneId < -799) {
                            Companion.sceneId = -1;
                        }
                    }
                    companion = SessionState.createCompanion(companionId, 0);
                    Vector fields = companion.entries;
                    fields.removeAllElements();
                    fields.addElement(new IntValue(companionId));
                    // Kind 1 places the new companion on its owner's tile; when the owner is not
                    // known the companion is removed again and no sprite is added.
                    if (ownerKind == 1) {
                        Unit owner;
                        if (ownerId == SessionState.activePlayer.getActorId()) {
                            owner = SessionState.activePlayer;
                        } else {
                            owner = SessionState.findUnit(ownerId);
                        }
                        if (owner == null) {
                            SessionState.removeActor(companionId);
                            break;
                        } else {
                            fields.addElement(new NumberValue((short) owner.tileX));
                            fields.addElement(new NumberValue((short) owner.tileY));
                        }
                    } else {
                        fields.addElement(new NumberValue((short) tileX));
                        fields.addElement(new NumberValue((short) tileY));
                    }
                    // The thirteen placeholders after the id and position give the new companion
                    // sixteen entries before resetRoute runs.
                    fields.addElement(new IntValue(0));
                    fields.addElement(new ByteMessage((byte) 0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new NumberValue((short) 0));
                    fields.addElement(new StringValue(""));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new IntValue(0));
                    fields.addElement(new NumberValue((short) 0));
                    fields.addElement(new IntValue(0));
                    companion.resetRoute();
                }
                // The code splits into a group and a frame: for example 12345 opens window 1600012
                // with frame 345. The sprite then runs for the given seconds times 1000.
                app.item.Sprite sprite = companion.hudState
                        .createWindow(1600000 + spriteCode / 1000, spriteCode % 1000);
                if (sprite != null) {
                    sprite.cycles = seconds * 1000;
                }
                break;
            }
            case 15: {
                MapActor unit = null;
                if (ownerKind == 1) {
                    unit = SessionState.findUnit(ownerId);
                } else {
                    unit = SessionState.findCompanion(ownerId);
                }
                if (unit != null) {
                    // Code 0 clears every window and leaves a single BoolValue(false) in the
                    // list.
                    if (spriteCode == 0) {
                        WindowList windowList = unit.hudState;
                        windowList.windows.removeAllElements();
                        windowList.windows.addElement(new BoolValue(false));
                    } else {
                        unit.removeSprite(spriteCode);
                    }
                }
            }
        }
    }

    private static void handleStateNotice(ParamList values) {
        GameView.setBusy(false, false);
        short id = values.getShort(0);
        // The screen 56 lookup has no effect; each case looks up its own screen.
        ScreenManager.findByType(56);
        switch (id) {
            case 2:
                GameScene.updateSlider(56, 56003);
                break;
            case 6: {
                GameScene scene = ScreenManager.findByType(57);
                if (scene != null) {
                    // Code 6 clears the counter in attachment 1 of screen 57 and reports it with
                    // opcode 1521 sub-code 14 and the up action of the first 57005 entity. It then
                    // updates screen 56 and finishes the session on screen 51 when they are open.
                    scene.getAttachment(1).setValue(0);
                    ParamList.getInstance().send(1521,
                            new NumberValue((short) 14),
                            new IntValue(GameScene.findEntity(scene, 57005, 0).upAction));
                }
                scene = ScreenManager.findByType(56);
                if (scene != null) {
                    scene.consumeStat(0);
                }
                scene = ScreenManager.findByType(51);
                if (scene != null) {
                    ActionHandler.finishSession(scene);
                }
                break;
            }
            case 11:
                GameHud.showTextPanel(values.getString(1), null);
                break;
            case 15: {
                GameScene scene = ScreenManager.findByType(57);
                if (scene != null) {
                    scene.getAttachment(1).setValue(0);
                }
                break;
            }
        }

    }

    private static void handleSubCommand(ParamList values) {
        // Only sub-code 1 is handled, by the same list filler used for 1506/12 and 1009/107.
        short type = values.getShort(0);
        switch (type) {
            case 1:
                handleListPacket(values);
                break;
        }
    }

    /**
     * Card and status sub-codes of 1009. Most edit a card list in SessionState, and those touching
     * effects or negative effects refresh screen 95 when it is open, with mode 2 after a removal
     * and 0 after a rank change.
     */
    private static void handleStateMessage(ParamList values) {
        GameView.setBusy(false, false);
        short type = values.getShort(0);
        GameScene scene = ScreenManager.findByType(95);
        switch (type) {
            case 3:
                eventActions.handleDropItem(values.getInt(1),
                        null);
                break;
            case 4:
                SessionState.removeCardFrom(values.getInt(1), SessionState.effects);
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 2);
                }
                break;
            case 6:
                SessionState.removeCardFrom(values.getInt(1), SessionState.effectsByRange);
                break;
            case 56:
                int id = values.getInt(1);
                short value = values.getShort(2);
                ItemTags card = SessionState.findItem(id, SessionState.effects);
                if (card != null) {
                    card.rank = value;
                }
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 58:
                if (scene != null) {
                    int cardCount = values.getInt(1);
                    // Value 1 is the count and the card ids follow. Each card's position in that
                    // list becomes its rank, so ids 40 and 41 give ranks 0 and 1.
                    for (short i = 0; i < cardCount; i++) {
                        id = values.getInt(i + 2);
                        card = SessionState.findItem(id, SessionState.effects);
                        if (card != null) {
                            card.rank = i;
                        }
                    }
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 63:
                SessionState.removeCardFrom(values.getInt(1), SessionState.negativeEffects);
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 2);
                }
                break;
            case 78:
                value = values.getShort(2);
                card = SessionState.findItem(values.getInt(1), SessionState.negativeEffects);
                if (card != null) {
                    card.rank = value;
                }
                if (scene != null) {
                    eventActions.applyItemAction(scene, 95023, 95001, 0);
                }
                break;
            case 98:
                SessionState.removeCardFrom(values.getInt(1), SessionState.graveCards);
                break;
            case 107:
                handleListPacket(values);
                break;
            case 112:
            case 113:
                if (ScreenManager.findByType(57) != null) {
                    // Sub-codes 112 and 113 store the values from index 2 as fixed or alternate
                    // HUD arguments, using value 1 as the count, and only while screen 57 is open.
                    if (type == 112) {
                        GameHud.fixedArgs = UiHelper.sliceItems(
                                values.getByte(1),
                                2, values.values);
                    } else {
                        GameHud.altArgs = UiHelper
                                .sliceItems(
                                        values.getByte(1),
                                        2, values.values);

                    }
                }
                break;
            case 120:
            case 123:
                if (values.getByte(1) == 1) {
                    // Value 1 of 1 shows value 2 as a percentage of value 3: for example 30 of 120
                    // gives "25%". Any other flag clears the line.
                    int percent = values.getInt(2) * 100 / values.getInt(3);
                    if (type == 120) {
                        MainScene.bottomLine = Integer.toString(percent) + "%";
                    } else {
                        MainScene.topLine = Integer.toString(percent) + "%";
                    }
                } else if (type == 120) {
                    MainScene.bottomLine = "";
                } else {
                    MainScene.topLine = "";
                }
                break;
            case 130:
                ScreenManager.closeType(1);
                SessionState.activePlayer.idle();
                break;
            case 131:
                // Sub-code 131 opens the progress window with 10 and 1; 133 uses values 1 and 2
                // instead, and 135 uses the texts in values 3 and 4 with value 2.
                createWindow("进行中。。。",
                        GameStrings.menuLabels[142], 10, 1);
                break;
            case 133:
                int resX = ((Item) values.values.elementAt(1)).getValue();
                int resY = ((Item) values.values.elementAt(2)).getValue();
                createWindow("进行中。。。",
                        GameStrings.menuLabels[142], resX, resY);
                break;
            case 135:
                createWindow(values.getString(3), values.getString(4),
                        values.getInt(2), 1);
                break;
            case 136:
                scene = ScreenManager.findByType(19);
                if (scene != null) {
                    // Sub-code 136 empties the item slots and refreshes grid 19001, only while
                    // screen 19 is in mode 2.
                    if (scene.getAttachment(1).getValue() == 2) {
                        Dialogs.itemSlots.removeAllElements();
                        eventActions.applyItemAction(scene, 19001, 0, 2);
                    }
                }
        }
    }

    /**
     * Fills list screen 57 from a record whose kind, in attachment 0, chooses the stride. Kind
     * 2827 reads three values per entry into 57021, and kinds 2877, 2846 and 2888 read two into
     * 57022; any other kind leaves the screen unchanged.
     */
    private static void handleListPacket(ParamList values) {
        GameScene listScene = ScreenManager.findByType(57);
        if (listScene != null) {
            int listKind = listScene.getAttachment(0).getValue();
            int step = 0;
            int sceneId = 57021;
            if (listKind == 2827) {
                step = 3;
                sceneId = 57021;
            } else if (listKind != 2877 && listKind != 2846
                    && listKind != 2888) {
                return;
            } else {
                step = 2;
                sceneId = 57022;
            }
            GameHud.itemList = new Vector();
            // Value 1 is the entry count. The labels are the second value of each entry: with
            // stride 3 they are values 3, 6 and 9, and with stride 2 values 3, 5 and 7.
            int halfCount = ((Item) values.values.elementAt(1))
                    .getValue();
            UiHelper.collectItems(halfCount, step, 2,
                    values.values, GameHud.itemList);
            listScene.setVisible(sceneId, false);
            listScene.setCurrent(sceneId);
            String[] labels = new String[halfCount];
            for (int i = 0; i < halfCount; i++) {
                labels[i] = values.getString(2 + step * i + 1);
            }
            ServerConnection.buildListMenu(labels, listScene);
        }
    }

    private static void handleDialogRequest(ParamList values) {
        GameView.setBusy(false, false);
        byte mode = values.getByte(0);
        switch (mode) {
            case 4:
            case 5:
                // Mode 5 closes main scene 1 first. Both modes then build dialog ids from the
                // scene type now on top: type 40 gives 40009 and 40101. Only mode 4 opens with
                // input.
                if (mode == 5) {
                    ScreenManager.closeType(1);
                }
                int topType = ScreenManager.getLastPush();
                GameScene parent = ScreenManager.findByType(topType);
                Unit.paused = false;
                GameScene dialog = ScreenManager.showDialog(values
                                .getString(1), "",
                        topType * 1000 + 9,
                        topType * 1000 + 101, mode == 4, parent, null);
                if (dialog != null) {
                    // The dialog is marked with a true attachment 0 and its entity 1005 is hidden.
                    dialog.setAttachment(0, new BoolValue(
                            true));
                    dialog.hideEntity(1005);
                }
                break;
            case 11:
                // Mode 11 opens a chat with the name in value 1.
                eventActions.openChatWith(values.getString(1),
                        "");
                break;
        }
    }


    private static void handleScreenUpdate(ParamList params) {
        GameView.setBusy(false, false);
        short short9 = params.getShort(0);
        switch (short9) {
            // Codes 12 to 15 reload screen 67: values 1, 2 and 3 go to attachments 1, 4 and 5, the
            // current time to attachment 3, and layout restarts from 67009.
            case 12:
            case 13:
            case 14:
            case 15:
                GameScene scene7 = ScreenManager.findByType(67);
                if (scene7 != null) {
                    ((ItemGrid) scene7.getEntity(67007)).onResize(2);
                    scene7.getAttachment(1).setValue(params.getInt(1));
                    scene7.getAttachment(4).setValue(params.getInt(2));
                    scene7.getAttachment(5).setValue(params.getInt(3));
                    ((LongValue) scene7.getAttachment(3)).value = System.currentTimeMillis();
                    scene7.layoutFrom(67009);
                }
                break;
            case 17:
            case 18:
                // Codes 17 and 18 keep every value as the action argument array. Only 17 also
                // stores value 2 as the last int and asks through the main scene message with ids
                // 46 and 47.
                eventActions.items2 = new Item[params.values.size()];
                for (int int6 = 0; int6 < params.values.size(); int6++)
                    eventActions.items2[int6] = (Item) params.values.elementAt(int6);
                if (short9 != 18) {
                    SessionState.lastIntValue = (IntValue) params.values.elementAt(2);
                    config.showMessage("", GameStrings.notices[4], (byte) 46, (byte) 47);
                }
                break;
            case 19:
                GameHud.createTradeWindow(19, params.getInt(1));
                break;
            case 24:
                GameScene scene6 = ScreenManager.findByType(66);
                if (scene6 != null)
                    ((ItemGrid) scene6.getEntity(66004)).clearCells();
                // Code 24 empties grid 66004 and hides it when findEntity then finds nothing at
                // 1000.
                if (scene6 != null && GameScene.findEntity(scene6, 66004, 1000) == null)
                    scene6.hideEntity(66004);
                break;
        }
    }

    private static void applyUnitOrders(ParamList params) {
        // Value 5 is the number of extra ids that follow from index 6, at most nine. Value 2 is
        // the order kind, of which only 3 is handled.
        byte byte7 = params.getByte(5);
        IntValue[] intValue8 = new IntValue[9];
        for (int int6 = 0; int6 < byte7; int6++)
            intValue8[int6] = (IntValue) params.values.elementAt(int6 + 5 + 1);
        switch (params.getByte(2)) {
            case 3:
                // The loop starts at -1 so that the lead id in value 0 is placed first, then each
                // listed id. All go to the tile in values 3 and 4 with the byte in value 1; ids
                // not known locally are skipped.
                for (int int9 = -1; int9 < byte7; int9++) {
                    int int10;
                    if (int9 == -1)
                        int10 = params.getInt(0);
                    else
                        int10 = intValue8[int9].value;
                    Unit unit11;
                    if (int10 == SessionState.activePlayer.actorId)
                        unit11 = SessionState.activePlayer;
                    else
                        unit11 = SessionState.findUnit(int10);
                    if (unit11 != null)
                        Unit.placeUnit(unit11, params.getShort(3), params.getShort(4), params.getByte(1));
                }
                break;
        }
    }

    private static void syncTeamState(ParamList params) {
        GameScene scene7 = ScreenManager.findByType(43);
        byte byte9 = params.getByte(0);
        byte byte10 = params.getByte(1);
        switch (byte9) {
            case 0: {
                // Case 0 reads one eight-value row from index 2. It becomes the player's active
                // rows when it belongs to the player; otherwise the matching unit is refreshed.
                Item[] item8 = createDataArray(2, params);
                if (item8[0].getValue() == SessionState.activePlayer.getActorId())
                    SessionState.activeRows = item8;
                else {
                    Unit unit11 = SessionState.findUnit(item8[0].getValue());
                    if (unit11 != null) {
                        unit11.onAfterAction();
                    }
                }
                Dialogs.resetPanels();
                break;
            }
            case 2:
                // Case 2 reads value 1 rows of eight from index 2 (rows at 2, 10, 18 and so on).
                // The first row always becomes the active rows, and rows of other actors refresh
                // their units.
                for (byte byte13 = 0; byte13 < byte10; byte13++) {
                    Item[] item8 = createDataArray(byte13 * 8 + 2, params);
                    if (byte13 == 0)
                        SessionState.activeRows = item8;
                    if (item8[0].getValue() != SessionState.activePlayer.getActorId()) {
                        Unit unit11 = SessionState.findUnit(item8[0].getValue());
                        if (unit11 != null) {
                            unit11.onAfterAction();
                        }
                    }
                }
                Dialogs.resetPanels();
                // Window 43 is checked with mode 0 first and with mode 1 only when that check
                // returns false.
                if (!ActionHandler.isWindowReady(scene7, 0)) {
                    ActionHandler.isWindowReady(scene7, 1);
                }
                break;
        }
    }

    private static void handleChatMessage(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getByte(0)) {
            case 1:
                String string8 = params.getString(1);
                // Screen 89 is reused when open and created otherwise, then filled with the text
                // in value 1.
                GameScene scene7 = ScreenManager.findByType(89);
                GameScene scene9;
                if (scene7 == null)
                    scene9 = ScreenManager.create(89);
                else
                    scene9 = scene7;
                bundleCache.showList(string8, scene9);
                break;
        }
    }

    private static void handleItemSlot(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getShort(0)) {
            case 6:
                // Code 6 keeps every value from index 1 as the HUD's fixed arguments while screen
                // 70 is open.
                if (ScreenManager.findByType(70) != null)
                    GameHud.fixedArgs = UiHelper.sliceItems(params.values.size() - 1, 1, params.values);
                break;
            case 14: {
                GameScene scene7 = ScreenManager.findByType(70);
                if (scene7 != null) {
                    int int8 = params.getInt(1);
                    int int9;
                    // The grid depends on whose entry it is: 70017 for the player and 70016 for
                    // others. Rows are matched on the first cell's up action and then on its down
                    // action in 70016 or its tooltip text in 70017.
                    if (params.getInt(2) == SessionState.activePlayer.getActorId())
                        int9 = 70017;
                    else
                        int9 = 70016;
                    short short10 = params.getShort(3);
                    ItemGrid grid11 = (ItemGrid) scene7.getEntity(int9);
                    int int12 = grid11.getColumns();
                    for (int int13 = grid11.getRowCount() - 1; int13 >= 0; int13--) {
                        ItemSlot slot14 = (ItemSlot) grid11.getCell(int13 * int12);
                        if (slot14 != null && slot14.upAction == int8 && (int9 == 70016 ? slot14.downAction == short10 : slot14.tooltip.equals(Integer.toString(short10)))) {
                            // consumeStat gets -1 when the grid has one row left and 0 otherwise;
                            // the search stops at the first match from the bottom.
                            if (grid11.getRowCount() == 1)
                                scene7.consumeStat(-1);
                            else
                                scene7.consumeStat(0);
                            break;
                        }
                    }

                }
                break;
            }
            case 12:
            case 28: {
                GameScene scene7 = ScreenManager.findByType(72);
                // Codes 12 and 28 are applied to grid 72008 of screen 72 and grid 70016 of screen
                // 70, whichever are open.
                if (scene7 != null)
                    updateGroupEntries(scene7, 72008, params);
                GameScene scene8 = ScreenManager.findByType(70);
                if (scene8 != null)
                    updateGroupEntries(scene8, 70016, params);
                break;
            }
        }
    }

    private static void handleTextCommand(ParamList params) {
        // Sets text fields by sub-code: 1 and 28 update entries 20 and 42 of the player in place,
        // 3 replaces entry 38, and 31 updates entry 27 of another unit.
        byte byte7 = params.getByte(0);
        if (byte7 == 1) {
            String string8 = params.getString(1);
            ((StringValue) SessionState.activePlayer.entries.elementAt(20)).setValue(string8);
        } else if (byte7 == 3) {
            String string8 = params.getString(1);
            SessionState.activePlayer.entries.setElementAt(new StringValue(string8), 38);
        } else if (byte7 == 28) {
            String string8 = params.getString(1);
            ((StringValue) SessionState.activePlayer.entries.elementAt(42)).setValue(string8);
        } else if (byte7 == 27) {
            int int8 = params.getInt(1);
            Creature actor9 = SessionState.findCreature(int8);
            // When the creature is not the player's own, the carried creature of every building
            // unit is searched; the first with a matching id gets entry 3 replaced and its label
            // cleared.
            if (actor9 == null) {
                for (int int10 = SessionState.buildings.size() - 1; int10 >= 0; int10--) {
                    Unit unit11 = (Unit) SessionState.buildings.elementAt(int10);
                    if (unit11.getCarried() != null && unit11.getCarried().getActorId() == int8) {
                        actor9 = unit11.getCarried();
                        break;
                    }
                }
            }
            if (actor9 != null) {
                actor9.entries.setElementAt(params.values.elementAt(2), 3);
                actor9.label = "";
            }
        } else if (byte7 == 30) {
            // Sub-code 30 shows value 1 in a dialog with id 592 and 3000L as its last argument.
            ScreenManager.openDialog("", params.getString(1), 592, 3000L);
        } else if (byte7 == 31) {
            Unit unit12 = SessionState.findUnit(params.getInt(1));
            if (unit12 != null)
                ((StringValue) unit12.entries.elementAt(27)).setValue(params.getString(2));
        }
    }

    private static void removeTrackedSlot(ParamList params) {
        int int6 = 0;
        switch (params.getShort(0)) {
            case 4:
                int int7 = params.getInt(1);
                for (int6 = 0; int6 < SessionState.queuedItems.size(); int6++) {
                    Item[] item8 = (Item[]) SessionState.queuedItems.elementAt(int6);
                    // A queued row is keyed by its value 1 times 1000 plus its value 2: for
                    // example values 12 and 3 match key 12003. Only the first match is removed.
                    if (item8[1].getValue() * 1000 + item8[2].getValue() == int7) {
                        SessionState.queuedItems.removeElementAt(int6);
                        break;
                    }
                }
                break;
        }
    }

    private static void handleDataSync(ParamList params) {
        GameView.setBusy(false, false);
        switch (params.getShort(0)) {
            default:
                break;
            case 0:
                // Sub-code 0 appends a row to queuedItems; 14, 16 and 50 replace idleList, the
                // HUD's queued dialogs and its queued effects with freshly read rows.
                SessionState.readList(true, params, SessionState.queuedItems);
                break;
            case 14:
                SessionState.idleList.removeAllElements();
                SessionState.readList(false, params, SessionState.idleList);
                break;
            case 16:
                GameHud.queuedDialogs = new Vector();
                SessionState.readList(false, params, GameHud.queuedDialogs);
                break;
            case 38:
                // Sub-code 38 replaces the previous row read by this code in queuedItems with the
                // new one.
                if (SessionState.currentList != null)
                    SessionState.queuedItems.removeElement(SessionState.currentList);
                SessionState.currentList = SessionState.readList(true, params, SessionState.queuedItems);
                // The row of 1103/38 is the basic attack (used on a tap at a hostile without a skill).
                SessionState.rowArray = SessionState.currentList;
                break;
            case 50:
                GameHud.queuedEffects = new Vector();
                SessionState.readList(false, params, GameHud.queuedEffects);
                break;
            case 59:
                int int7 = 0;
                // The two counters come out as 1 and 2: the row id is value 1, value 2 the count,
                // and then (byte index, int value) pairs from index 3. For example [59, 700, 2, 4,
                // 15, 6, 30] sets entries 4 and 6 of row 700 to 15 and 30.
                int int8 = 1 + ++int7;
                int int9 = params.getInt(int7);
                for (int int10 = SessionState.queuedItems.size() - 1; int10 >= 0; int10--) {
                    Item[] item11 = (Item[]) SessionState.queuedItems.elementAt(int10);
                    if (int9 == item11[1].getValue()) {
                        int int12 = int8 + 1;
                        int int13 = params.getByte(int8);
                        int int14 = 0;
                        for (; int14 < int13; int14++) {
                            int int15 = int12 + 1;
                            int int16 = params.getByte(int12);
                            item11[int16].setValue(params.getInt(int15));
                            int12 = int15 + 1;
                        }
                        break;
                    }
                }
                break;
            case 73:
                GameScene scene7 = ScreenManager.findByType(36);
                int int10 = params.getInt(1);
                // Sub-code 73 opens entry list 10 from listA when value 1 is 0 and list 11 from
                // listB otherwise, only while list 36002 is on group 0.
                if (scene7 != null && ((ListBox) scene7.getEntity(36002)).getGroup() == 0) {
                    if (int10 == 0) {
                        eventActions.openEntryList(scene7, 10, null, SessionState.listA);
                    } else {
                        eventActions.openEntryList(scene7, 11, null, SessionState.listB);
                    }
                }
                break;
            case 75:
                // Sub-codes 75 to 78 read rows into lists C, D, A and B with strides 7, 7, 5 and
                // 5. 79 to 82 read into the same lists with different flags and refresh the grid
                // of screen 36 when its tab matches.
                SessionState.readIntoVector(params, SessionState.listC, 7, 2, false);
                break;
            case 76:
                SessionState.readIntoVector(params, SessionState.listD, 7, 2, false);
                break;
            case 77:
                SessionState.readIntoVector(params, SessionState.listA, 5, 2, false);
                break;
            case 78:
                SessionState.readIntoVector(params, SessionState.listB, 5, 2, false);
                break;
            case 79:
                GameScene scene8 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listA, 5, 1, true);
                if (scene8 != null && ((ListBox) scene8.getEntity(36002)).getGroup() == 1) {
                    ActionHandler.fillItemGrid(scene8, 36007, SessionState.listA);
                }
                break;
            case 80:
                GameScene scene9 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listB, 5, 1, true);
                if (scene9 != null && ((ListBox) scene9.getEntity(36002)).getGroup() == 2) {
                    ActionHandler.fillItemGrid(scene9, 36007, SessionState.listB);
                }
                break;
            case 81:
                GameScene scene10 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listC, 7, 1, true);
                if (scene10 != null && ((ListBox) scene10.getEntity(36002)).getGroup() == 0) {
                    ActionHandler.fillItemGrid(scene10, 36012, SessionState.listC);
                }
                break;
            case 82:
                GameScene scene11 = ScreenManager.findByType(36);
                SessionState.readIntoVector(params, SessionState.listD, 7, 1, true);
                if (scene11 != null && ((ListBox) scene11.getEntity(36002)).getGroup() == 0) {
                    ActionHandler.fillItemGrid(scene11, 36014, SessionState.listD);
                }
                break;
            case 84:
                // Sub-codes 84 and 85 ignore a zero value 1.
                if (params.getInt(1) != 0)
                    SessionState.applyList(params.getInt(1), SessionState.listA);
                break;
            case 85:
                if (params.getInt(1) != 0)
                    SessionState.applyList(params.getInt(1), SessionState.listB);
                break;
        }
    }

    private static void handleNodeUpdate(ParamList params) {
        short short6 = params.getShort(0);
        switch (short6) {
            case 16:
            case 31:
                GameScene scene7 = ScreenManager.findByType(41);
                // Codes 16 and 31 apply only when screen 41 shows tab 0 and grid 41017 has a
                // selection.
                if (scene7 != null && ((ListBox) scene7.getEntity(41011)).getGroup() == 0) {
                    ItemGrid grid8 = (ItemGrid) scene7.getEntity(41017);
                    if (grid8.hasSelection()) {
                        if (short6 == 31) {
                            // Code 31 calls consumeStat(-1) when fewer than two rows remain and
                            // stat 1002 is positive, and consumeStat(0) otherwise.
                            if (grid8.getRowCount() < 2 && scene7.stats != null && scene7.getStat(1002).getValue() > 0)
                                scene7.consumeStat(-1);
                            else
                                scene7.consumeStat(0);
                        } else {
                            // Code 16 renames column 3 of the last row whose first cell's up
                            // action equals value 1.
                            int int9 = params.getInt(1);
                            int int10 = grid8.getColumns();
                            for (int int11 = grid8.getRowCount() - 1; int11 >= 0; int11--) {
                                Widget entry12 = grid8.getCell(int11 * int10);
                                if (entry12 != null && entry12.upAction == int9) {
                                    ((ItemSlot) grid8.getCell(int11 * int10 + 3)).setName(GameStrings.menuTexts[110]);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 29:
                SessionState.applyStatUpdate(params.getInt(1), 1600069, 0);
                break;
            case 33:
                // The path id is value 1 times 10000 plus value 2, so 3 and 25 give 30025. The
                // result is narrowed to short, which wraps above 32767.
                AutoWalker.pathId = (short) (((Item) params.values.elementAt(1)).getValue() * 10000
                        + ((Item) params.values.elementAt(2)).getValue());
                break;
            case 34:
                int int7 = params.getInt(1);
                short short8 = params.getShort(3);
                int int9 = params.getInt(2);
                // Value 3 is a duration in seconds. Above 1 it is set in milliseconds on the
                // unit's sprite for the key in value 2; otherwise the key is split into a stat
                // code and argument, so 16005 gives 160000 and 5.
                if (short8 > 1) {
                    Unit unit10 = SessionState.findUnit(int7);
                    if (unit10 != null)
                        unit10.findSpriteByKey(int9).duration = short8 * 1000;
                } else
                    SessionState.applyStatUpdate(int7, int9 / 1000 * 10000, int9 % 1000);
                break;
        }
    }

    private static void sendRequest(ParamList params) {
        // The low 32 bits of the current time are XORed with value 0. The reply 1012 carries value
        // 0, that mixed value and value 6, and goes out on the secondary link.
        int int6 = (int) System.currentTimeMillis() ^ params.getInt(0);
        PacketBuilder writer7 = new PacketBuilder();
        writer7.writeCommand(1012);
        writer7.writeInt(params.getInt(0));
        writer7.writeInt(int6);
        writer7.writeInt(params.getInt(6));
        connection.sendToSecondary(writer7.build());
    }

    private static void handleNetStatus(ParamList params) {
        switch (params.getShort(0)) {
            // Sub-code 4 sets the timer prefix. Code 5 sets the selected index and seconds,
            // records the start time and refreshes the timer text; code 6 resets the HUD state.
            case 4:
                dataStore.timerPrefix = params.getString(1);
                break;
            case 5:
                dataStore.selectedIndex = params.getByte(1);
                dataStore.timerSeconds = params.getInt(2);
                GameHud.timerBase = System.currentTimeMillis();
                dataStore.updateTimerText(dataStore.timerSeconds);
                break;
            case 6:
                dataStore.resetState();
                break;
        }
    }

    private static void handleCloseWindow(ParamList params) {
        GameView.setBusy(false, false);
        // Type 2 closes screen 104 when open and then does what type 3 does, closing entry 105006
        // of screen 105.
        switch (params.getShort(0)) {
            case 2:
                if (ScreenManager.findByType(104) != null)
                    ScreenManager.closeType(104);
                // falls through
            case 3:
                GameScene.closeEntry(105, 105006);
                break;
        }
    }

    private static void handleInitData(ParamList params) {
        switch (params.getByte(0)) {
            default:
                break;
            case 2:
                GameView.setBusy(false, false);
                // Type 2 rebuilds the player's pending moves: value 1 is the count, each move
                // takes four values from index 2, and the last value of the record is the target
                // id.
                SessionState.activePlayer.pendingMoves = new Vector(5);
                byte byte7 = params.getByte(1);
                for (int int6 = 0; int6 < byte7; int6++) {
                    Item[] item8 = UiHelper.sliceItemsFrom(4, int6 * 4 + 2, params);
                    SessionState.activePlayer.pendingMoves.addElement(item8);
                }
                SessionState.activePlayer.targetId = ((Item) params.values.elementAt(params.values.size() - 1)).getValue();
                ScreenManager.clearTransient();
                SessionState.activePlayer.updateSlots();
                break;
        }
    }

    private static void handleProgressUpdate(ParamList params) {
        GameView.setBusy(false, false);
        GameScene scene7 = ScreenManager.findByType(73);
        // All sub-codes need screen 73: code 1 closes entry 73014 and code 3 trims grid 73024 from
        // the row whose first cell's up action is value 1.
        if (scene7 != null)
            switch (params.getShort(0)) {
                default:
                    break;
                case 1:
                    GameScene.closeEntry(73, 73014);
                    break;
                case 3:
                    int int8 = params.getInt(1);
                    ItemGrid grid9 = (ItemGrid) scene7.getEntity(73024);
                    int int10 = grid9.getColumns();
                    for (int int11 = grid9.getRowCount() - 1; int11 >= 0; int11--) {
                        ItemSlot slot12 = (ItemSlot) grid9.getCell(int11 * int10);
                        if (slot12 != null && slot12.upAction == int8) {
                            ((StringValue) scene7.getAttachment(1)).setValue(ItemGrid.trimRows(scene7, 73024, int11 * int10, scene7.getAttachment(1).toString()));
                            break;
                        }
                    }
                    break;
            }
    }

    private static Vector updateList(Vector vector, ParamList params) {
        int int7 = 0;
        // The count is value 1 and each row takes four values from index 2. Rows are appended
        // rather than replacing old ones, and the list is created when null, so callers must store
        // the returned Vector.
        byte byte8 = params.getByte(++int7);
        Object object9;
        if (vector == null)
            object9 = new Vector();
        else
            object9 = vector;
        for (int int10 = 0; int10 < byte8; int10++)
            ((Vector) object9).addElement(UiHelper.sliceItemsFrom(4, int10 * 4 + 2, params));
        return (Vector) object9;
    }

    public static void sendCommand(byte byte6, int int7, int int8, short short9) {
        // Writes 1033 as: byte kind, int id, byte 0, int 0, byte 1, int value, the short widened
        // to int, and an empty string.
        PacketBuilder writer10 = new PacketBuilder();
        writer10.writeCommand(1033);
        writer10.writeByte(byte6);
        writer10.writeInt(int7);
        writer10.writeByte(0);
        writer10.writeInt(0);
        writer10.writeByte(1);
        writer10.writeInt(int8);
        writer10.writeInt(short9);
        writer10.writeString("");
        connection.sendToSecondary(writer10.build());
    }

    public static void sendTextMessage(int int6, String string7, String string8, String string9) {
        // The string arguments are written in the order string7, string9, string8, after the short
        // code.
        PacketBuilder writer10 = new PacketBuilder();
        writer10.writeCommand(1004);
        writer10.writeShort(int6);
        writer10.writeString(string7);
        writer10.writeString(string9);
        writer10.writeString(string8);
        connection.sendToSecondary(writer10.build());
    }

    public static void sendSelection(int int6, short short7, short short8) {
        // Writes 2031 as: int id, int 0, both shorts as bytes, then two zero bytes.
        PacketBuilder writer10 = new PacketBuilder();
        writer10.writeCommand(2031);
        writer10.writeInt(int6);
        writer10.writeInt(0);
        writer10.writeByte(short7);
        writer10.writeByte(short8);
        writer10.writeByte(0);
        writer10.writeByte(0);
        connection.sendToSecondary(writer10.build());
    }

    private static void createWindow(String string, String string7, int int8, int int9) {
        // The title can hold "_@" parts. Only the first is shown, and the full array is kept in
        // attachment 7 when there is more than one part.
        String[] string10 = UiHelper.splitString(string, "_@");
        GameScene scene11 = ScreenManager.showDialog(string10 != null && string10.length > 1 ? string10[0] : string, "", 127, 127, false, null, null);
        if (scene11 != null) {
            // Entity 1005 is hidden when the text is empty or int9 is 0. Attachment 3 gets int8
            // times 10 and attachment 4 the start time, and the player enters state 5.
            if (string7.equals("") || int9 == 0)
                scene11.hideEntity(1005);
            else
                scene11.setEntityText(1005, string7);
            scene11.setEntityText(1004, GameStrings.menuTexts[30]);
            scene11.showEntityById(1002);
            scene11.setCurrent(1001);
            ((ItemSlot) scene11.getEntity(1002)).count = 6;
            scene11.getAttachment(3).setValue(int8 * 10);
            scene11.setAttachment(4, new LongValue(System.currentTimeMillis()));
            if (string10.length > 1)
                scene11.setAttachment(7, string10);
            SessionState.activePlayer.setState(5, 1);
            ScreenManager.reorderTop();
        }
    }

    private static void updateGroupEntries(GameScene scene, int id, ParamList params) {
        // Finds the last row whose first cell's up action is value 1 and, in grid 70016, whose
        // down action is value 2. Only that one row is changed.
        ItemGrid grid = (ItemGrid) scene.getEntity(id);
        int cols = grid.getColumns();
        int slotGroup = params.getInt(1);
        short slotId = params.getShort(2);

        for (int i = grid.getRowCount() - 1; i >= 0; i--) {
            Widget slot = grid.getCell(i * cols);
            if (slot == null) continue;
            if (slot.upAction != slotGroup) continue;
            if (id == 70016 && slot.downAction != slotId) continue;

            if (params.getShort(0) == 28) {
                String xpText = params.getString(4);
                int colorCode = params.getByte(3);
                // The text goes to the row's last column: row 2 of a four-column grid is cell 2 *
                // 4 + 4 - 1 = 11. Its colour comes from the palette entry in value 3.
                grid.addText(xpText, GameStrings.colorPalette[colorCode], i * cols + cols - 1);
            } else if (grid.getRowCount() == 1) {
                scene.consumeStat(-1);
            } else {
                scene.consumeStat(0);
            }
            break;
        }
    }

    private static void dispatchWidgetEvent(GameScene scene, Widget widget) {
        // Relayout after a component changed, chosen by scene type. Cases that return skip the
        // common content-height step at the end, and cases that break run it.
        switch (scene.itemId / 1000) {
            case 1: {
                scene.setCurrent(1001);
                // Main scene 1 always returns focus to 1001 and rescrolls only grid 1008.
                if (widget.itemId == 1008) {
                    ItemGrid.updateScroll((ItemGrid) widget, false);
                }
                return;
            }
            case 5: {
                if (widget.itemId == 5005) {
                    scene.layoutFrom(5003);
                }
                return;
            }
            case 8: // the pet's profile as the character's: its 状态 rows (8014), hidden until their answer, show (Dialogs.updateTab)
            case 7: {
                Dialogs.updateTab(scene, false);
                return;
            }
            case 16:
            case 36: {
                return;
            }
            case 39: {
                if (widget.itemId == 39007) {
                    ItemSlot slot = (ItemSlot) widget;
                    // On screen 39, slot 39007 shows a gauge built from the number in its tooltip.
                    slot.setOverlay(Unit.newGauge(Integer.parseInt(slot.tooltip)));
                }
                break;
            }
            case 43: {
                bundleCache.applyGroup(scene);
                break;
            }
            case 44: {
                if (widget.itemId == 44003) {
                    ListBox tabList = (ListBox) scene.getEntity(44001);
                    if (tabList.getText().equals(GameStrings.menuTexts[10])) {
                        ((ItemGrid) widget).setStyle(8192, true);
                        ItemGrid.updateScroll((ItemGrid) widget, false);
                        eventActions.refreshPanel(scene);
                    }
                }
                break;
            }
            case 52: {
                if (widget.itemId == 52003) {
                    // Each of the four 52003 entries with an up action other than -1 is marked 1
                    // in the state array from attachment 0 and given sprite 70018; the others get
                    // 0 and sprite 70017.
                    int[] states = (int[]) scene.getAttached(0);
                    ListBox tabList = (ListBox) scene.getEntity(52005);
                    for (int i = 0; i < 4; i++) {
                        Widget slot = GameScene.findEntity(scene, 52003, i);
                        if (slot != null && slot.upAction != -1) {
                            tabList.setIcon(new Sprite(70018), i);
                            states[i] = 1;
                        } else {
                            tabList.setIcon(new Sprite(70017), i);
                            states[i] = 0;
                        }
                    }
                }
                break;
            }
            case 66: {
                // Screen 66 in mode 10 clears its title and focuses 66003. In modes 21 and 22 grid
                // 66004 is resized from its first wide row, one row earlier with grouping when
                // attachment 1 is 1.
                switch (scene.getAttachment(0).getValue()) {
                    case 10: {
                        scene.title = "";
                        scene.setCurrent(66003);
                        return;
                    }
                    case 21:
                    case 22: {
                        if (widget.itemId == 66004) {
                            int row = ((SortedItemGrid) widget).findFirstWide();
                            if (row != -1) {
                                if (scene.getAttachment(1).getValue() == 1) {
                                    ((ItemGrid) widget).onResize(row - ((ItemGrid) widget).getColumns());
                                    ((SortedItemGrid) widget).toggleGroup(true);
                                } else {
                                    ((ItemGrid) widget).onResize(row);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 67: {
                // Screen 67 adds 6 to the content height. Entity 67020 then reaches the usable
                // screen bottom when the content fits above it, and otherwise the end of the
                // content.
                scene.layoutFrom(widget.itemId);
                scene.contentHeight += 6;
                if (scene.contentHeight <= GameView.screenHeight -
                        UiHelper.iconSprites[2].getHeight() - UiHelper.layoutBounds[4]) {
                    scene.getEntity(67020).height = GameView.screenHeight -
                            UiHelper.iconSprites[2].getHeight() -
                            scene.getEntity(67020).y - UiHelper.layoutBounds[4];
                } else {
                    scene.getEntity(67020).height = scene.contentHeight -
                            scene.getEntity(67020).y;
                }
                return;
            }
            case 70: {
                GameHud.showSelectPage(scene, false);
                return;
            }
            case 72: {
                // Screen 72 ends its content 10 pixels above the bottom of entity 72024.
                scene.contentHeight = scene.getEntity(72024).y +
                        scene.getEntity(72024).height - 10;
                return;
            }
            case 73: {
                // On screen 73 every component except 73014 rebuilds the payment page; 73014 falls
                // to the common step.
                if (widget.itemId != 73014) {
                    GameHud.setupPaymentPage(scene, false);
                    return;
                }
                break;
            }
            case 88: {
                if (widget.itemId == 88013) {
                    scene.layoutFrom(widget.itemId);
                    scene.contentHeight = scene.getEntity(88014).y +
                            scene.getEntity(88014).height;
                    return;
                }
                break;
            }
            case 93: {
                if (widget.itemId == 93005) {
                    ItemGrid.updateScroll((ItemGrid) widget, false);
                    eventActions.refreshPanel(scene);
                }
                return;
            }
            case 96: {
                if (widget.itemId == 96002) {
                    scene.hideEntity(96003);
                    // Style 256 is turned on when the menu's lines are at least 6 pixels taller
                    // than the widget.
                    widget.setStyle(256,
                            ((ScrollMenu) widget).getTotalHeight() >= widget.height + 6);
                }
                return;
            }
            case 103: {
                GameHud.showTextPanel((String) null, scene);
                return;
            }
            case 105: {
                if (widget.itemId == 105006) {
                    switch (scene.getAttachment(0).getValue()) {
                        case 0: {
                            GameHud.updateGuildStatus(scene);
                            break;
                        }
                        case 4: {
                            Dialogs.compactList((ItemGrid) widget);
                            break;
                        }
                    }
                }
                break;
            }
            case 118: {
                // While menu 118001 is enabled, grid 118002 is placed directly below it.
                if (((ScrollMenu) scene.getEntity(118001)).isEnabled()) {
                    ((ItemGrid) scene.getEntity(118002)).setPosition(0,
                            ((ScrollMenu) scene.getEntity(118001)).height +
                                    ((ScrollMenu) scene.getEntity(118001)).y);
                }
                return;
            }
        }
        // Common step: content ends at the widget's bottom, and layout restarts from it. It is
        // recomputed afterwards when style bit 128 is set.
        scene.contentHeight = widget.height + widget.y;
        scene.layoutFrom(widget.itemId);
        if ((widget.styleFlags & 128) != 0) {
            scene.contentHeight = widget.height + widget.y;
        }
    }

    /**
     * Opens a dialog panel described by the packet, or answers it
     * automatically when the player's settings call for it.
     *
     * @param packet Packet arguments containing dialog metadata
     */
    private static void displayDialog(ParamList packet) {
        // Values 1 to 3 are the dialog id, sub-type and default choice, value 4 is the choice
        // count, and the choices start at 5. With 2 choices, value 7 is the input flag and values
        // 8 and 9 the input mode and maximum length.
        GameView.setBusy(false, false);
        // Parse dialog parameters
        byte panelMode = packet.getByte(3);
        byte choiceCount = packet.getByte(4);
        // A negative count drops the record without a dialog.
        if (choiceCount < 0) {
            return;
        }
        boolean hasInput = false;
        // Build the items array: [title, type, defaultChoice, choices...]
        int headerIndex;
        int choiceIndex;
        if (packet.values.size() > choiceCount + 5 &&
                packet.getByte(choiceCount + 5) == 1) {
            hasInput = true;
        }
        // The reply array holds the three header values, the choices and, with input, an empty
        // string at the end to receive the text.
        Item[] items = new Item[choiceCount + 3 + (hasInput? 1 : 0)];
        if (hasInput) {
            items[items.length-1] = new StringValue("");
        }
        for (headerIndex = 0; headerIndex < 3; headerIndex++) {
            items[headerIndex] = (Item)packet.values.elementAt(headerIndex + 1);
        }
        // The reply array reuses the record's Item objects, so setting the default to 1 also
        // changes value 3 of the record.
        items[2].setValue(1);

        // Copy choice items
        for (choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
            items[choiceIndex + 3] = (Item)packet.values.elementAt(choiceIndex + 4 + 1);
        }

        // Answer this dialog directly while no dialog is busy
        int dialogId = items[0].getValue();
        // A 1157 dialog of sub-type 6 is answered at once with sub-type 11 and choice 0 while no
        // dialog is busy.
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
            // For sub-type 55, value 5 (the requester) is refused with code 5 while
            // AutoWalker.blockedDuel is set. It is refused with code 38 when uiCache holds a time
            // for that requester no more than 60000 ms ago.
            if (items[1].getValue() == 55) {
                if (AutoWalker.blockedDuel) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short)5), items[3]);
                    return;
                }
                // Refuse a requester that asked within the last minute
                Integer requester = new Integer(items[3].getValue());
                if (SessionState.uiCache.containsKey(requester)) {
                    long now = System.currentTimeMillis();
                    long lastTime = ((Long)SessionState.uiCache.get(requester)).longValue();
                    if (now - lastTime <= 60000) {
                        ParamList.getInstance();
                        ParamList.send(1023, new NumberValue((short)38), items[3]);
                        return;
                    }
                }
            } else if (items[1].getValue() == 56) {
                // For sub-type 56 the reply 57 is sent at once while blockedTrade is false, and
                // the dialog is shown only while it is set.
                if (!AutoWalker.blockedTrade) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short)57), items[3]);
                    return;
                }
            }
        }

        String dialogTitle = packet.getString(0);
        GameScene dialog;

        // Create appropriate dialog based on type
        if (dialogTitle.equals("")) {
            // An untitled 1019 dialog of sub-type 35 is answered with choice 9 while
            // blockedRecruit is false. dialog stays null, so the method returns.
            if (dialogId == 1019&&
                    items[1].getValue() == 35 &&
                    !AutoWalker.blockedRecruit) {
                // Accept automatically
                items[2].setValue(9);
                ParamList.getInstance();
                ParamList.sendFrom(items,0);
                dialog = null;
            } else {
                // Untitled dialogs and titled panel mode 2 open over the main scene with ids 3005
                // and 3006; other modes open without a parent and with ids 0.
                dialog = ScreenManager.showDialog(dialogTitle, "",
            			3005, 3006, hasInput,
            			config, null);
            }
            if (dialog == null) {
                return;
            }
            // Untitled dialogs hide entities 1007 and 1008.
            dialog.hideEntity(1007);
            dialog.hideEntity(1008);
        } else {
            if (panelMode == 2) {
                dialog = ScreenManager.showDialog(dialogTitle, "",
            			3005, 3006, hasInput,
            			config, null);
            } else {
                dialog = ScreenManager.showDialog(dialogTitle, "",
            			0, 0, hasInput,
            			null, null);
            }
            if (dialog == null) {
                return;
            }
        }

        // Store reference to the dialog items
        dialog.setAttachment(2, items);
        // The input mode and length are the two values after the input flag.
        if (hasInput) {
            ((TextField)dialog.getEntity(1003)).setMode(packet.getByte(choiceCount + 1 + 5));
            ((TextField)dialog.getEntity(1003)).setMaxLength(packet.getByte(choiceCount + 2 + 5));
        }
    }

    public static void sendBattleAction(short action, int targetA, int targetB, byte flag) {
        // Builds 1009 with the action short first; the fields after it depend on the action. 85
        // and 92 send one id. 3 sends one id. 5 and 6 send an id, the flag and a zero short.
        PacketBuilder pw = new PacketBuilder();
        pw.writeCommand(1009);
        pw.writeShort(action);

        // Actions 29, 30 and 38 add a byte that is 1 while a main scene slot is selected
        // (selectedSlot not -1), and 38 adds the flag too.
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
            // Action 28 sends two ids, the flag and two zero shorts. Action 56 sends nothing after
            // the action. Every other action sends two ids, the flag, two zero shorts and a zero
            // int.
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
        // Writes 1010 as: int 0, the item id, both params as shorts, short 0, int param3, and the
        // action as the final short.
        PacketBuilder pw = new PacketBuilder();
        pw.writeCommand(1010);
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
        // A zero region closes and resets both links and returns false, so the caller asks for no
        // follow-up. Otherwise the primary link closes, the login state stores the server, and the
        // secondary link is reset and reopened.
        PacketBuilder pw = new PacketBuilder();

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

        // The address is chosen in order: connection type 0 uses a fixed notice text as address
        // with serverAddr:region as label. Then useSecond selects serverAddr:region, type 2
        // host:secPort, and otherwise serverAddr with secPort when thirdPort is 0, or with
        // thirdPort.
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

        // hi, type and port are stored as the two link keys and the key type before the 1052
        // packet is queued.
        connection.secondaryLink.keys[0] = hi;
        connection.secondaryLink.keys[1] = type;
        connection.secondaryLink.keyType = port;

        pw.writeCommand(1052);
        // The 1052 packet carries the server index and type, the current entry index, the map
        // zoom, the flags, the login key and token, and the midlet state.
        pw.writeInt(LoginState.serverIndex);
        pw.writeInt(serverType);
        pw.writeByte(Dialogs.currentIndex);
        pw.writeByte(MainScene.mapZoom);
        pw.writeByte(flags);
        pw.writeBytes(bundleCache.loginKey);
        pw.writeBytes(bundleCache.loginToken);
        pw.writeInt(MyMidlet.state);
        connection.sendToSecondary(pw.build());

        // Bit 1 of the link flags is set only after the 1052 packet is queued, and flush then
        // sends it.
        connection.secondaryLink.flags |= 1;
        connection.secondaryLink.flush();
        return true;
    }

    // createDataArray - Slice 8 items and append them to the pending lists
    private static Item[] createDataArray(int start, ParamList param) {
        // Each eight-value row is also appended to SessionState.bufferList, so every call of
        // syncTeamState grows that list as well as returning the row.
        Item[] dataArray = UiHelper.sliceItemsFrom(8, start, param);
        SessionState.bufferList.addElement(dataArray);
        return dataArray;
    }

    // handleSessionInfo - Handle session info: type 4 shows a message
    private static void handleSessionInfo(ParamList args) {
        switch (args.getByte(0)) {
            case 4:
                // Type 4 keeps value 1 as the target item and asks with the text in value 2, using
                // ids 55 and 56.
                SessionState.targetItem = (Item) args.values.elementAt(1);
                config.showMessage("",
                        args.getString(2), (byte) 55, (byte) 56);
                break;
        }
    }

    // handleRequestRefresh - Handle refresh request: type 3 = resend
    private static void handleRequestRefresh(ParamList args) {
        switch (args.getByte(0)) {
            case 3:
                ParamList.getInstance();
                // Type 3 replies with 1311 sub-code 3.
                ParamList.send(1311, new ByteMessage((byte) 3));
                break;
        }
    }

    // storeByteData - Store byte array from packet args
    private static void storeByteData(ParamList params) {
        // The buffer gets every value after the first, in order: values [x, 7, 9] give {7, 9}. The
        // reverse loop fills the same positions.
        Unit.buffer = new byte[params.values.size() - 1];
        for (int i = Unit.buffer.length; i > 0; i--) {
            Unit.buffer[i - 1] = params.getByte(i);
        }
    }

    // -----------------------------------------------------------------------
    // Finish or cancel the current order of a map actor
    // -----------------------------------------------------------------------
    private static void handleItemUpdate2(ParamList packet) {

        // Finishes or cancels an order of the actor found by id (value 1) and group (2 to the
        // power value 2). Value 3 is the order index and value 4 the target, where 0 matches any.
        switch (packet.getShort(0)) {
        case 1:
        case 2: {
            byte groupType = packet.getByte(2);
            MapActor unit = SessionState.findActor(packet.getInt(1), UiHelper
                            .powerOfTwo(groupType));
            if (unit == null)
                return;
            int orderIdx = packet.getInt(3);
            short targetId = packet.getShort(4);
            if (unit.kind == 1) {
                // A unit whose action 5 arguments match the order and target finishes its action
                // at once.
                Item[] actionArgs = unit.getActionArgsIf(5);
                if (actionArgs != null && orderIdx == actionArgs[1].getValue()
                        && (targetId == 0 || targetId == actionArgs[2].getValue())) {
                    BattleController.finishUnitAction(unit);
                    break;
                }
            }
            // Otherwise a matching order id finishes the action of a unit (kind 1) or cancels the
            // order of any other actor.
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
        // Applies only to the player: records for another id return without refreshing the slots.
        if (args.getInt(1) != SessionState.activePlayer.getActorId()) {
            return;
        }
        switch (args.getByte(0)) {
            case 1: {
                Item[] statSet = SessionState.findSkill(
                        args.getInt(2),
                        SessionState.itemTable);
                if (statSet != null) {
                    // Sub-code 1 edits one skill: value 3 is the count, then (byte index, int
                    // value) pairs from 4, applied last first. An index must be below length - 1,
                    // so the row's last entry is never written.
                    int entryCount = args.getByte(3) - 1;
                    for (int i = entryCount; i >= 0; i--) {
                        byte idx = args.getByte(i * 2 + 4);
                        int val = args.getInt(i * 2 + 5);
                        if (idx >= 0 && idx < statSet.length - 1) {
                            statSet[idx].setValue(val);
                        }
                    }
                }
                break;
            }
            case 2: {
                // Sub-code 2 edits several skills, three values each from index 3: for example
                // entry 1 reads skill id 6, index 7 and value 8.
                int entryCount = args.getByte(2) - 1;
                for (int i = entryCount; i >= 0; i--) {
                    Item[] statSet = SessionState
                            .findSkill(
                                    args.getInt(i * 3 + 3),
                                    SessionState.itemTable);
                    if (statSet != null) {
                        byte idx = args.getByte(i * 3 + 4);
                        int val = args.getInt(i * 3 + 5);
                        if (idx >= 0 && idx < statSet.length - 1) {
                            statSet[idx].setValue(val);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Sub-code 3 copies up to four shorts from index 3 into the modifier group in
                // value 2, and skips groups out of range or null.
                byte groupId = args.getByte(2);
                if (groupId < 0 || groupId >= BattleController.statModifiers.length
                        || BattleController.statModifiers[groupId] == null) {
                    break;
                }
                short[] modifiers = BattleController.statModifiers[groupId];
                for (int i = 0; i < 4 && i < modifiers.length; i++) {
                    modifiers[i] = args.getShort(i + 3);
                }
                break;
            }
        }
        // Slots refresh after every sub-code, including an unknown one or a skipped group.
        MainScene.getInstance().refreshSlots();
    }

    // handleLoadingBar - Handle speech bubble / label change of a companion
    private static void handleLoadingBar(ParamList args) {
        // Both types act on the companion in value 1. Type 0 shows a bubble and type 1 relabels
        // it, and type 1 shows its text panel even when the companion is unknown.
        Companion unit = SessionState.findCompanion(args
                .getInt(1));

        switch (args.getByte(0)) {
            case 0:
                if (unit != null) {
                    String barText = args.getString(4);
                    // The bubble is as wide as the text but no wider than two thirds of the
                    // screen. The text is prefixed with "*0", it pauses value 3 seconds, and it is
                    // also sent as chat code 2000.
                    int textWidth = GameStrings.settings
                            .stringWidth(barText);
                    int halfWidth = GameView.screenWidth * 2 / 3;
                    unit.badge = new ScrollMenu(
                            halfWidth < textWidth ? halfWidth : textWidth,
                                    50, 0);
                    unit.badge.appendItem("*" + 0
                            + barText);
                    unit.badge.setSize(0, unit.badge.getTotalHeight());
                    unit.badge.scrollPause = args.getByte(3) * 1000;
                    unit.startTime = System.currentTimeMillis();
                    ActionHandler.getInstance()
                            .sendChatMessage(
                                    unit.getLabel(),
                                    barText, 2000,
                                    "");
                }
                break;
            case 1:
                GameView.setBusy(false, false);
                if (unit != null) {
                    unit.setLabel(args.getString(2));
                }
                GameHud.showTextPanel(
                        args.getString(2), null);
                break;
        }
    }

    // handleAppendArray - Append item array to a companion's frames
    private static void handleAppendArray(ParamList args) {
        // Value 0 is the actor id, value 1 the group exponent, and values 3 onward the frames.
        byte arrayType = args.getByte(1);
        MapActor unit = SessionState.findActor(
                args.getInt(0),
                UiHelper.powerOfTwo(arrayType));
        Item[] newArray = UiHelper.sliceItemsFrom(
                args.values.size() - 3, 3, args);

        // Only a companion (kind 8) that is not stunned takes the frames; otherwise they are only
        // passed to the battle log.
        if (unit == null || unit.kind != 8) {
            BattleController.logActionDetails(newArray);
            return;
        }
        if (unit.isStunned(false)) {
            BattleController.logActionDetails(newArray);
            return;
        }

        Companion cj = (Companion) unit;
        // New frames are appended after any it already holds, so frames accumulate until cleared
        // elsewhere.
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
        // Type 4 switches list 88011 of screen 88 to group 1 and reapplies the menu, only in mode
        // 1 and when it is on another group.
        short menuType = args.getShort(0);
        switch (menuType) {
            case 4:
                GameScene menuGsk = ScreenManager
                        .findByType(88);
                if (menuGsk != null
                        && menuGsk.getAttachment(0).getValue() == 1) {
                    if (((ListBox) menuGsk
                            .getEntity(88011))
                            .getGroup() != 1) {
                        ((ListBox) menuGsk
                                .getEntity(88011))
                                .onResize(1);
                        Dialogs.handleMenuSelection(
                                menuGsk);
                    }
                }
                break;
        }
    }

    // handleListUpdate - Handle list update: type 3 = generic
    // items, type 4 = stored by key, type 6 = show list
    private static void handleListUpdate(ParamList packet) {
        // Value 0 is the list type; each type has its own stride.
        int groupIndex = 0;
        byte listType = packet.getByte(0);
        switch (listType) {
        case 3:
            // Type 3 overwrites values 1 and 2 of each four-value record with fixed pairs from
            // this table. The table has 14 entries, so only the first seven records get them:
            // record 0 gets 507 and 275 and record 1 gets 290 and 95.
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
            // The records, count (size - 1) / 4, are appended to pendingItems, which type 6 checks
            // before opening the mailbox.
            UiHelper.collectItems(itemCount, 4, 1,
                    packet.values,
                    SessionState.pendingItems);
            break;
        case 4:
            byte listKey = packet.getByte(1);
            // Type 4 appends (size - 2) / 3 three-value records to the list stored for the key in
            // value 1, creating it on first use.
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
            GameView.setBusy(false, false);
            if (SessionState.pendingItems.size() != 0) {
                bundleCache.openMailbox(ScreenManager
                        .findByType(84));
            }
            break;
        }
    }

    // handleNotifyCommand - Handle notification command: type 1
    // = switch music, type 2 = sound effect
    private static void handleNotifyCommand(ParamList args) {
        switch (args.getShort(0)) {
            case 1:
                // Sub-code 1 switches the music to id value 1, and 2 plays effect value 1.
                SoundManager.switchMusic(args.getInt(1));
                break;
            case 2:
                SoundManager.playEffect(args.getInt(1));
                break;
        }
    }

    // handleShopMessage - Shop panel updates
    private static void handleShopMessage(ParamList packet) {
        // Shop panel codes. 1 opens panel 2 on screen 48, 2 closes it, 3 shows two lines and
        // stores a key in attachment 8, 4 opens panel 3 with four numbers, 6 loads a batch of
        // pending items and 7 resets them.
        GameScene iconGroup = ScreenManager
                .findByType(48);
        GameView.setBusy(false, false);
        short shopAction = packet.getShort(0);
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
                            .getString(3)));
            ScrollMenu scroller = (ScrollMenu) shopPanel
                    .getEntity(48015);
            scroller.clear();
            scroller.appendItem(packet.getString(1));
            scroller.appendItem(packet.getString(2));
            // Style 256 is on only while the two lines are taller than the scroller.
            if (scroller.getTotalHeight() > scroller.height)
                scroller.setStyle(256, true);
            else
                scroller.setStyle(256, false);
            break;
        case 4:
            shopPanel = Dialogs.openPanel(iconGroup, 3);
            shopPanel.setAttachment(
                    5,
                    new int[] { packet.getShort(1),
                            packet.getShort(2),
                            packet.getByte(3),
                            packet.getShort(4) });
            break;
        case 6:
            byte batchCount = packet.getByte(1);
            // A zero batch count resets the screen manager instead of loading.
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
            int batchParam = packet.getInt(2);
            // Pairs from index 2 become the pending items, and the counter restarts at 0. A
            // parameter whose thousands part is 3 also clears transient screens while screen 3 is
            // open.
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
        // Value 0 is the object id and value 1 the list type. Value 2 is the field count, with
        // (byte field, int value) pairs from index 3 applied last first.
        byte arrayIdx = args.getByte(1);
        Vector objectArray = SessionState.listForType(arrayIdx);
        if (objectArray == null)
            return;
        int objId = args.getInt(0);
        ItemTags object = SessionState.findItem(objId, objectArray);
        if (object == null)
            return;
        int dataCount = args.getByte(2) - 1;
        for (int i = dataCount; i >= 0; i--) {
            byte subType = args.getByte(i * 2 + 3);
            switch (subType) {
            case 2:
                object.position = args.getInt(i * 2 + 4);
                break;
            case 3:
                object.durability = (short) args.getInt(i * 2 + 4);
                break;
            case 4:
                object.mp = (short) args.getInt(i * 2 + 4);
                break;
            // Field 5 moves the object: it leaves its list, takes the new grade and joins that
            // grade's list when one exists. Later fields in the same loop then act on the new
            // list.
            case 5:
                // Move the object to the list of its new index
                SessionState.removeCardFrom(
                        object.code, objectArray);
                object.grade = (byte) args.getInt(i * 2 + 4);
                objectArray = SessionState
                        .listForType(object.grade);
                if (objectArray != null) {
                    objectArray.addElement(object);
                }
                break;
            case 6:
                object.scale = (short) args.getInt(i * 2 + 4);
                break;
            case 15:
                object.title = args.getString(i * 2 + 4);
                break;
            }
        }
        GameScene markerGroup = ActionHandler.createDefaultPacket();
        if (markerGroup != null) {
            eventActions.dispatchByCategory(markerGroup);
        }
        // An object whose slot ends in digit 1 updates its item state on the main scene.
        if (object.slot % 10 == 1) {
            MainScene.getInstance().updateItemState(object.index, false);
        }
    }

    private static void openWebPage(ParamList paramList) {
        String url = "http://"
                + paramList.getString(0);
        connection.secondaryLink.reset();
        connection.secondaryLink.clearEntries();
        connection.secondaryLink.flags = 0;
        bundleCache.connect(true, url);
    }

    // -----------------------------------------------------------------------
    // Load or update timestamped record vectors
    // Each record: 4 items from the packet plus the time of arrival
    // -----------------------------------------------------------------------
    private static void handleCountedRecords(ParamList packet) {
        // Types 0 and 1 append records to the list held by screen 90. Without that screen they go
        // into a new Vector, which is passed with a null scene.
        short recordType = packet.getShort(0);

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
            int recordCount = packet.getInt(1);
            // Value 1 is the count; each record takes four values from index 2 and gets its
            // arrival time as a fifth item.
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
            ActionHandler.openListWindow(
                    monRecordGsk, eventList, recordType);
            break;
        }
        }
    }

    // handleSlotUpdate - Slot update: set texts and refresh the selected one
    private static void handleSlotUpdate(ParamList args) {
        // Applies only while screen 11 is open. Screen 10 is brought up, and its selected slot is
        // the tooltip of item 10005 minus 90000.
        GameView.setBusy(false, false);
        byte slotCount = args.getByte(0);
        GameScene slotGroup;

        if (ScreenManager.findByType(11) != null) {
            slotGroup = ScreenManager.create(10);
            int selectedSlot = Integer.parseInt((((ItemSlot) slotGroup
                    .getEntity(10005)).tooltip)) - 90000;
            // Each entry takes three values from index 1: a slot number from 1 to 12 and its text.
            // For example slot 4 goes to attachment 6, and the input field is refreshed when it is
            // the selected slot.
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
                        Dialogs.setInputText(slotGroup,
                                text);
                    }
                }
            }
        }
    }

    // handleDeleteResult - Delete character notification
    private static void handleDeleteResult(ParamList param) {
        int subVersion = param.getByte(1);
        // Result 2 shows a notice, 3 returns to screen 11 with a fresh scene and resets the
        // session, and 1 blanks the deleted role.
        if (subVersion == 2) {
            ServerConnection.showServerList(GameStrings.notices[336] + "！", false);
        } else if (subVersion == 3) {
            ScreenManager.show(11, (byte) 2,
                    new GameScene());
            SessionState.resetSession(true);
        } else if (subVersion == 1) {
            int deleteId = param.getInt(0);
            for (int i = 0; i < eventActions.items.size(); i++) {
                Item[] cEntry = (Item[]) eventActions.items
                        .elementAt(i);
                if (deleteId == ((Item) cEntry[0])
                        .getValue()) {
                    // The blank row keeps the slot byte at index 6, so the role list still has
                    // three positions in the same order.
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
                    eventActions.items.setElementAt(empty,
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
    private static void handleRoleList(ParamList packet) {
        GameView.setBusy(false, false);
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
        // A name shorter than six characters, or of six that TextFlow.isLong accepts, queues a
        // notice on the HUD.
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
        byte elementCount = packet.getByte(0);
        eventActions.items = new Vector();
        while (eventActions.items.size() < 3) {
            Item[] newEntry = new Item[30];
            newEntry[0] = new IntValue(0);
            newEntry[1] = new IntValue(0);
            newEntry[2] = new IntValue(0);
            newEntry[3] = new ByteMessage((byte) 0);
            newEntry[4] = new NumberValue((short) 0);
            newEntry[5] = new StringValue("");
            newEntry[6] = new ByteMessage((byte) 0);
            eventActions.items.addElement(newEntry);
        }

        // Each role takes 30 values from index 1. Its value 6 is the target slot, and rows whose
        // slot is outside 0 to 2 are dropped.
        for (int i = 0; i < elementCount; i++) {
            Item[] element = UiHelper
                    .sliceItemsFrom(30, i * 30 + 1, packet);
            int slot = ((Item) element[6]).getValue();
            if (slot >= 0 && slot < eventActions.items.size()) {
                eventActions.items.setElementAt(element, slot);
            }
        }

        bundleCache.showScene(dialogScene);
    }

    // handleCharacterWindow - Character/equipment UI: show/hide
    // panels by mode
    private static void handleCharacterWindow(ParamList param) {
        // Screen 118 is created for every mode before the mode is checked.
        byte chMode = param.getByte(0);
        GameScene chLayer = ScreenManager.create(118);

        // Modes other than 4, 5 and 6 need a nonzero count in value 1 and copy every value from
        // index 2 into attachment 0. A zero count returns at once.
        if (chMode != 4 && chMode != 5 && chMode != 6) {
            byte itemCount = param.getByte(1);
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

        // Mode 1 hides 118003. Mode 3 hides 118001 and scrolls grid 118002 to row 0, mode 4 hides
        // 118002, and mode 6 hides both 118002 and 118001.
        if (chMode == 1) {
            chLayer.hideEntity(118003);
        } else if (chMode == 3) {
            chLayer.hideEntity(118001);
            ((ItemGrid) chLayer
                    .getEntity(118002))
                    .scrollToRow(0, 35);
        } else if (chMode == 5) {
            // The diary is page 66 (kind 21) alone: window 118, made above for every mode, has nothing of it.
            ScreenManager.closeType(118);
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
        short arrayType = args.getShort(0);
        switch (arrayType) {
            case 4:
                // Type 4 replaces all effect names with value 1 names read from index 2; a
                // negative count keeps the old names.
                short effectCount = args.getShort(1);
                if (effectCount < 0) {
                    break;
                }
                BattleController.effectNames = new String[effectCount];
                for (int i = 0; i < effectCount; i++) {
                    BattleController.effectNames[i] = args.getString(i + 2);
                }
                break;
        }
    }

  private static void handleWidgetPacket(ParamList paramList)
  {
    // Value 0 is the command and value 1 the companion id; nothing happens when the companion is
    // unknown.
    int i = 2;
    GameView.setBusy(false, false);
    short num = paramList.getShort(0);
    Companion object = SessionState.findCompanion(paramList.getInt(1));
    if (object != null)
      switch (num)
      {
      default:
        break;
      case 2:
        SessionState.removeActor(paramList.getInt(1));
        break;
      case 4:
      case 7:
        // Commands 4 and 7 start a path from the values after index 3. Command 4 uses fixed speed
        // 4 and command 7 the speed in value 2.
        object.speed = (short)(num == 4 ? (byte)4 : paramList.getByte(2));
        object.setAction(num == 4 ? 4 : 7, null, UiHelper.sliceItemsFrom(paramList.values.size() - 3, 3, paramList));
        break;
      case 8:
        // Command 8 sets speed value 4. A zero target ends action 3, and otherwise action 3 starts
        // against the target actor with the byte in value 5.
        object.setSpeed(paramList.getByte(4));
        if (paramList.getInt(2) == 0)
        {
          object.endAction(3);
          break;
        }
        MapActor localMob = SessionState.findActor(paramList.getInt(2), paramList.getShort(3));
        if (localMob == null)
          break;
        object.setAction(3, localMob, new Item[] { (ByteMessage)paramList.values.elementAt(5) });
        break;
      case 9:
        object.setFlag(2, true);
        break;
      case 10:
        object.idle();
        object.setFlag(2, false);
        object.endAction(3);
        object.endAction(7);
        break;
      case 11:
        // Command 11 counts the non-negative values from index 2 until the first negative one.
        // Values 5, 7, -1 give the array {1, 5, 7}, and a count of 0 passes null.
        int n = 0;
        for (; (i < paramList.values.size()) && (((Item)paramList.values.elementAt(i)).getValue() >= 0); n++)
          i++;
        int[] arrayOfInt = null;
        if (n > 0)
        {
          arrayOfInt = new int[n + 1];
          arrayOfInt[0] = 1;
          for (i = 0; i < n; i++)
            arrayOfInt[(i + 1)] = ((Item)paramList.values.elementAt(i + 2)).getValue();
        }
        object.setWaypoints(arrayOfInt);
      }
  }

  private static void handleSlotTable(ParamList paramList)
  {
    GameView.setBusy(false, false);
    GameScene scene = ScreenManager.findByType(44);
    // Without screen 44, window 145 in mode 6 shows the same goods.
    if (scene == null && ScreenManager.findByType(145) != null && ScreenManager.findByType(145).getAttachment(0).getValue() == 6)
      scene = ScreenManager.findByType(145); // the special shop (window 145, mode 6) shows its goods from the same list
    if (scene != null)
    {
      // Values 1 and 3 go to attachments 1 and 2, and value 4 is the number of goods in this
      // record.
      scene.setAttachment(1, new IntValue(paramList.getInt(1)));
      scene.setAttachment(2, new IntValue(paramList.getInt(3)));
      short count = paramList.getShort(4);
      int size;
      if (Dialogs.slotItems != null)
        size = Dialogs.slotItems.size();
      else
        size = 0;
      // every entry takes seven values, starting at index 5
      int k = 0;
      // Positions continue after the goods already held, so a second record appends rather than
      // replaces. Each entry takes seven values from index 5: for example entry 1 reads values 12
      // to 18.
      for (int i = size; i < count + size; i++)
      {
        int id = paramList.getInt(k * 7 + 5);
        int points = paramList.getInt(k * 7 + 6);
        String name = paramList.getString(k * 7 + 7);
        short kind = paramList.getShort(k * 7 + 8);
        short amount = paramList.getShort(k * 7 + 9);
        short cost = paramList.getShort(k * 7 + 10);
        String label = paramList.getString(k * 7 + 11);
        k++;
        ItemTags tags = new ItemTags(i, id, name);
        tags.index = (short)i;
        tags.points = points;
        tags.scale = amount;
        tags.step = amount;
        tags.kind = (byte)kind;
        tags.cost = cost;
        tags.durability = cost; // the goods' icon, as a card's value 15 (ItemTags.cardFromIndex: the shop's cells draw it)
        tags.label = label;
        Dialogs.slotItems.addElement(tags);
      }
      // Window 145 refreshes grid 145005 and returns; screen 44 refreshes grid 44003.
      if (scene.itemId / 1000 == 145)
      {
        eventActions.applyItemAction(scene, 145005, 145003, 2);
        return;
      }
      eventActions.applyItemAction(scene, 44003, 44001, 2);
    }
  }

  private static void handleResourceData(ParamList paramList)
  {
    // Value 0 is the chunk type. Types 30 to 43 carry a resource number in value 1, which moves
    // the data one position later.
    byte num1 = paramList.getByte(0);
    try
    {
      int i = 0;
      int j = 1;
      if ((num1 >= 30) && (num1 <= 43))
      {
        i = paramList.getInt(1);
        j = 2;
      }
      switch (num1)
      {
      case 9:
      case 10:
        MapView.getInstance();
        // Types 9 to 16 load map data from value 2 into chunk slots 0, 3, 1 (as an image) and 4;
        // type 16 then loads the map.
        MapView.loadChunk(paramList.getBytes(j + 1), 0);
        break;
      case 11:
      case 12:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(j + 1), 3);
        break;
      case 13:
      case 14:
        MapView.getInstance();
        MapView.loadImageChunk(paramList.getBytes(j + 1), 1);
        break;
      case 15:
      case 16:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 4);
        if (16 != num1)
          break;
        MapView.getInstance().loadMap();
        break;
      // Within each resource group the second type of each pair, such as 31 and 39, files the
      // completed data under "png", "dat" or "img" plus the resource number, then clears the
      // buffer.
      case 30:
      case 31:
      case 38:
      case 39:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 2);
        if ((39 != num1) && (31 != num1))
          break;
        app.item.Sprite.resources.put(new StringBuilder().append("png").append(i).toString(), app.item.Sprite.pngData);
        app.item.Sprite.pngData = null;
        break;
      case 32:
      case 33:
      case 40:
      case 41:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 1);
        if ((41 != num1) && (33 != num1))
          break;
        app.item.Sprite.resources.put(new StringBuilder().append("dat").append(i).toString(), app.item.Sprite.datData);
        app.item.Sprite.datData = null;
        break;
      case 34:
      case 35:
      case 42:
      case 43:
        MapView.getInstance();
        MapView.loadImageChunk(paramList.getBytes(++j), 2);
        if ((43 != num1) && (35 != num1))
          break;
        app.item.Sprite.resources.put(new StringBuilder().append("img").append(i).toString(), app.item.Sprite.imgData);
        app.item.Sprite.imgData = null;
        break;
      case 44:
      {
        // Type 44 lists value 1 names, two values each from index 2. Every name joins a "|"
        // separated list, and a name with no stored record is queued with its type code.
        byte num2 = paramList.getByte(1);
        String str = "";

        for (int k = 0; k < num2; k++)
        {
          String str1 = paramList.getString(2 + k * 2);
          str = new StringBuilder().append(str).append(str1).append("|").toString();
          byte[] c = RecordStore.load(str1, 1);
          if (c != null)
            continue;
          byte num3 = paramList.getByte(k * 2 + 3);
          pendingItems.addElement(str1);
          pendingTypes.addElement(new Integer(num3));
          // A request goes out only when the queue reaches one entry, so later names wait until
          // case 47 pulls them.
          if (pendingTypes.size() != 1)
            continue;
          ParamList.getInstance();
          ParamList.send(1311, new ByteMessage((byte)5), new NumberValue(num3));
        }

        // The trailing "|" is removed and the list is stored under the preference key; an empty
        // list is not written.
        if (str.length() > 0)
          str = str.substring(0, str.length() - 1);

        if (str.length() == 0)
          break;
        RecordStore.write(GameStrings.recordPrefKey, 1, str);
        break;
      }
      case 45:
      {
        // Type 45 deletes value 1 named records, from index 2.
        byte num2 = paramList.getByte(1);
        for (int k = 0; k < num2; k++) {
          RecordStore.delete(paramList.getString(2 + k));
        }
        break;
      }
      case 46:
      case 47:
      {
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 1);
        // Type 47 completes the head of the queue: its data is written under its name, both queues
        // drop their head, and the next queued type, if any, is requested.
        if (47 != num1)
          break;
        String str = (String)pendingItems.elementAt(0);
        pendingItems.removeElementAt(0);
        pendingTypes.removeElementAt(0);
        RecordStore.write(str, 1, app.item.Sprite.datData);
        app.item.Sprite.datData = null;
        if (pendingTypes.size() <= 0)
          break;
        byte num2 = ((Integer)pendingTypes.elementAt(0)).byteValue();
        ParamList.getInstance();
        ParamList.send(1311, new ByteMessage((byte)5), new NumberValue(num2));

        break;
      }
      case 50:
      case 51:
        MapView.getInstance();
        MapView.loadChunk(paramList.getBytes(++j), 5);
        // Type 51 stores the chunk, loads it into the battle state and clears it; the default code
        // that follows acts only for type 55.
        if (51 != num1)
          break;
        RecordStore.write(GameStrings.dataPrefKey, 1, MapView.chunkF);
        BattleController.loadPacketState(false, MapView.chunkF);
        MapView.chunkF = null;
      default:
        if (num1 != 55)
          break;
        // Type 55 with a nonzero value 1 loads that image as the pattern and prepares the pattern
        // shader.
        if (paramList.getInt(1) == 0)
          break;
        UiHelper.patternImage = work.tables.Sprite.getImage(paramList.getInt(1));
        UiHelper.initPatternShader();
      }
    }
    catch (Exception exception)
    {
    }
  }

  private static void handleSessionState(ParamList paramList)
  {
    byte num = paramList.getByte(0);
    // State 2 enters the game: the connection is reset and the view mode reported with 1040/18. A
    // new player is built from the record, and then the start-up requests and main scene start
    // follow.
    if (2 == num)
    {
      ServerConnection.getInstance().reset();
      ParamList.getInstance();
      ParamList.send(1040, new ByteMessage((byte)18), new IntValue(MainScene.mode < 2 ? 0 : 1));

      int i = paramList.getInt(3);
      Object j = AutoWalker.buildings;

      // Values 35 and 36, the id in value 3, value 2 and the text in value 4 build the walker, and
      // all values are then copied so entry n is record value n.
      short slot = paramList.getShort(35);

      short count = paramList.getShort(36);
      int sp = paramList.getShort(1);
      int p3 = paramList.getInt(34);
      int p4 = paramList.getInt(2);
      String php = paramList.getString(4);
      AutoWalker p6 = null;
      p6 = new AutoWalker(slot, count, i, p4, php);
      UiHelper.copyRange(paramList.values.size(), 0, paramList.values, p6.entries);
      SessionState.activePlayer = null;
      SessionState.activePlayer = p6;
      // The player is in place before the 137 action request, so its actor id is available.
      sendItemAction((short)137, SessionState.activePlayer.getActorId(), (short)0, (short)0, 0);

      GameView.setBusy(true, true);

      ActionHandler.sendFilterToggle(6, MainScene.showHud);

      ActionHandler.clearHistory();

      p6.initAppearance();
      p6.isAttackFrame(p6.getOptionInt(47));
      // Stored battle data is loaded only when no send is pending.
      if (!BattleController.pendingSend)
        BattleController.loadPacketState(true, RecordStore.load(GameStrings.dataPrefKey, 1));
      config.start();
    } else if (5 == num) {
      // State 5 stores value 1 minus 1 as the selected slot and saves settings. lastSlot is kept
      // unchanged when the slot is -1: value 3 gives slot 2, and value 0 leaves lastSlot as it
      // was.
      MainScene.selectedSlot = (paramList.getByte(1) - 1);
      ServerConnection.saveSettings();
      if (MainScene.selectedSlot == -1) {}
      else {
        MainScene.lastSlot = MainScene.selectedSlot;
      }
    }
    else if (num == 10)
    {
      // State 10 replaces the building list with value 1 shorts from index 2 and refreshes the
      // session.
      int n = paramList.getShort(1);

      AutoWalker.buildings = new int[n];
      for (int i = 0; i < n; i++) {
        AutoWalker.buildings[i] = paramList.getShort(i + 2);
      }
      SessionState.refresh();
    }
    else if (num == 14)
    {
      AutoWalker.displayMode = paramList.getShort(1);

      for (int i = SessionState.buildings.size() - 1; i >= 0; i--)
        ((Unit)SessionState.buildings.elementAt(i)).updateTeamGroup();
    }


    // This is a separate test, so state 15 sets the main scene mode from value 1.
    if (num == 15)
      MainScene.getInstance().setMode(paramList.getByte(1));
  }

  private static void handleObjectUpdate2(ParamList paramList)
  {
    GameView.setBusy(false, false);
    GameScene scene = ActionHandler.createDefaultPacket();

    // Value 1 is the actor and value 2 the number of (field, value) pairs from index 3. Fields are
    // mapped to entry slots for other units and written directly for the player.
    int i = paramList.getInt(1);
    int j = paramList.getInt(2);
    int n = 0;

    if ((SessionState.activePlayer == null) || (i != SessionState.activePlayer.getActorId()))
    {
      Unit mob = SessionState.findUnit(i);
      if (mob == null)
        return;
      // The party row for this actor, if any, mirrors some fields. A change to one sets n so
      // window 43 is refreshed once after the loop.
      Item[] arrayOfItem1 = Dialogs.findEntry(i);

      for (int k = 0; k < j; k++) {
        int m = paramList.getInt(3 + k * 2);
        int i1 = paramList.getInt(4 + k * 2);

        // For other units field 3 is health and 139 a name colour, applied only up to 10. Fields 5
        // and 10 to 13 go to entries 5 and 29 to 32 and to party columns 2, 4, 3, 6 and 7.
        if (m == 3) {
          ((Item)mob.entries.elementAt(1)).setValue(i1);
          mob.setHealth(0, i1, 0);
        }
        else if (m == 139) {
          if (i1 <= 10)
            mob.textColor = GameStrings.nameColors[i1];
        }
        else if (m == 144) {
          mob.teamId = (byte)i1;
          mob.updateTeamGroup();
        }
        else if (m == 44) {
          ((Item)mob.entries.elementAt(28)).setValue(i1);
          mob.updateTeamGroup();
        } else if (m == 5) {
          ((Item)mob.entries.elementAt(5)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[2].setValue(i1);
          n = 1;
        } else if (m == 10) {
          ((Item)mob.entries.elementAt(29)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[4].setValue(i1);
          n = 1;
        } else if (m == 11) {
          ((Item)mob.entries.elementAt(30)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[3].setValue(i1);
          n = 1;
        } else if (m == 12) {
          ((Item)mob.entries.elementAt(31)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[6].setValue(i1);
          n = 1;
        } else if (m == 13) {
          ((Item)mob.entries.elementAt(32)).setValue(i1);
          if (arrayOfItem1 == null)
            continue;
          arrayOfItem1[7].setValue(i1);
          n = 1;
        } else if (m == 8) {
          ((Item)mob.entries.elementAt(16)).setValue(i1);
        } else if (m == 39) {
          ((Item)mob.entries.elementAt(25)).setValue(i1);
        } else if (m == 33)
        {
          int oldStatus = mob.getFlags();
          ((Item)mob.entries.elementAt(2)).setValue(i1);
          // Field 33 is the flag word: a dead unit without bit 0x80 becomes idle, and the old and
          // new flags decide the stun change.
          if (((i1 & 0x80) == 0) && (mob.isDead()))
            mob.idle();

          mob.handleStunChange(oldStatus, i1);

          mob.setFlags(i1);
        } else if (m == 47) {
          ((Item)mob.entries.elementAt(35)).setValue(i1);
          mob.isAttackFrame(i1);
        }
        else if (m == 41)
          ((Item)mob.entries.elementAt(26)).setValue(i1);
        else if (m == 34)
          ((Item)mob.entries.elementAt(3)).setValue(i1);
        else if ((m == 45) || (m == 46))
          ((Item)mob.entries.elementAt(m + 33 - 45)).setValue(i1);
        else if (m < mob.entries.size()) {
          ((Item)mob.entries.elementAt(m)).setValue(i1);
        }

        // Fields 21 and 22 also regroup the unit's team.
        if ((m == 21) || (m == 22))
          mob.updateTeamGroup();
      }
    }
    else
    {
      Unit p = SessionState.activePlayer;

      Item[] arrayOfItem2 = Dialogs.findEntry(i);
      int i2 = 0;
      for (int i1 = 0; i1 < j; i1++) {
        int m = paramList.getInt(3 + i1 * 2);
        int i5 = paramList.getInt(4 + i1 * 2);
        // For the player, every field in range is written to the entry of the same index first.
        // The old value is kept in i2 for the stun check.
        if ((p.entries != null) && (m < p.entries.size())) {
          i2 = ((Item)p.entries.elementAt(m)).getValue();
          ((Item)p.entries.elementAt(m)).setValue(i5);
        }
        // Fields 10 to 14 refresh the main scene slots, and field 8 skips the rest.
        if ((m >= 10) && (m <= 14)) {
          MainScene.getInstance().refreshSlots();
        }
        if (m == 8) {
          continue;
        }
        if (m == 3) {
          p.setHealth(0, i5, 0);
        }
        else if (m == 144) {
          p.teamId = (byte)i5;
          SessionState.refresh();
        } else if (m == 44) {
          SessionState.refresh();
        } else {
          if (m == 139) {
            // A colour above 10 restores the default colour and clears walker flag 4. 10 or below
            // sets the name colour and flag 4.
            if (i5 > 10) {
              Unit.customColor = 0;
              AutoWalker.setFlag2(4, false);
              p.onAfterAction();
              SessionState.refresh();
            }
            else {
              AutoWalker.setFlag2(4, true);
              p.textColor = GameStrings.nameColors[i5];
              Unit.customColor = 1;
            }
          } else if ((m == 5) && (arrayOfItem2 != null)) {
            arrayOfItem2[2].setValue(i5);
            n = 1;
          } else if ((m == 10) && (arrayOfItem2 != null)) {
            arrayOfItem2[4].setValue(i5);
            n = 1;
          } else if ((m == 11) && (arrayOfItem2 != null)) {
            arrayOfItem2[3].setValue(i5);
            n = 1;
          } else if ((m == 12) && (arrayOfItem2 != null)) {
            arrayOfItem2[6].setValue(i5);
            n = 1;
          } else if ((m == 13) && (arrayOfItem2 != null)) {
            arrayOfItem2[7].setValue(i5);
            n = 1;
          } else if (m == 33) {
            scene = ScreenManager.findByType(23);

            if (((i5 & 0x80) == 0) && (p.isDead())) {
              p.idle();
            }

            // Bit 0x400000 of the flag word sets AutoWalker.flagActive.
            if ((i5 & 0x400000) != 0)
              AutoWalker.flagActive = true;
            else {
              AutoWalker.flagActive = false;
            }
            p.handleStunChange(i2, i5);

            p.setFlags(i5);
          }
          else if (m == 47) {
            p.isAttackFrame(i5);
          } else if (m == 9) {
            if (scene != null) {
              ActionHandler.dispatchAction(scene);
              eventActions.dispatchByCategory(scene);
            }
          }
          else if (m == 74) {
            scene = ScreenManager.findByType(19);
            if (scene != null) {
              scene.getAttachment(0).setValue(i5 % 100);
              eventActions.dispatchByCategory(scene);
              ActionHandler.dispatchAction(scene);
            }
          } else if (m == 129)
            GameStrings.statusFlags = (short)i5;
          else if ((m == 15) || (m == 16) || (m == 17))
          {
            // Fields 15 to 17 refresh the default scene, field 15 also repopulates screen 25, and
            // all three rebuild item panel 73.
            if (scene != null)
              ActionHandler.dispatchAction(scene);
            if (m == 15) {
              ActionHandler.populateDefaultItems(ScreenManager.findByType(25));
            }
            ActionHandler.buildItemPanel(ScreenManager.findByType(73), 73013, 0, false);
          }
          else if (m == 141) {
            AutoWalker.attribute141 = i5;
          } else if (m == 142) {
            AutoWalker.attribute142 = i5;
          } else if (m == 143) {
            AutoWalker.attribute143 = i5;
          } else if (m == 148) {
            AutoWalker.attribute148 = i5;
          } else if (m == 149) {
            AutoWalker.attribute149 = i5;
          } else if (m == 150) {
            AutoWalker.attribute150 = i5;
          }
        }
      }
    }

    if (n != 0)
      ActionHandler.isWindowReady(ScreenManager.findByType(43), 1);
  }

  private static void handleInventoryUpdate(ParamList paramList)
  {
    byte num1 = paramList.getByte(0);
    GameView.setBusy(false, false);

    switch (num1)
    {
    case 1:
      // Type 1 appends goods to screen 44's lists. Each good takes six values from index 2, and
      // its list number, 1-based, is the value at 3 plus 6 per good.
      GameScene scene = ScreenManager.findByType(44);
      if ((scene == null) || (bundleCache.lists == null))
        break;
      byte num2 = paramList.getByte(1);
      for (int k = 0; k < num2; k = (short)(k + 1))
      {
        int i1 = paramList.getByte(3 + k * 6);
        Vector vector = bundleCache.lists[(i1 - 1)];
        ItemTags c = new ItemTags(vector.size(), paramList.getInt(2 + k * 6), paramList.getString(5 + k * 6));
        c.points = paramList.getInt(4 + k * 6);
        c.label = paramList.getString(6 + k * 6);
        c.cost = paramList.getShort(7 + k * 6);
        c.durability = (short) c.cost; // the goods' icon, as in the shop's 1510 (handleSlotTable)
        vector.addElement(c);
      }
      eventActions.applyItemAction(scene, 44003, 44001, 2);

      eventActions.refreshPanel(scene);
      break;
    case 5:
      scene = ScreenManager.findByType(44);
      if (scene == null) {
        scene = ScreenManager.findByType(19);
      }
      if (scene == null)
        break;
      // Type 5 copies value 1 to the selected item id and then sets the pending id back to -1.
      MainScene.selectedItemId = (MainScene.pendingItemId = paramList.getInt(1));
      MainScene.pendingItemId = -1;
    }
  }

  private static void handleAttributeUpdate(ParamList paramList)
  {
    // Value 0 is the type and value 1 the actor. The (code, value) pairs from index 3 decode the
    // unsigned code into a high and low part: for example 123456789 gives 12 and 3456789.
    byte num = paramList.getByte(0);
    int i = paramList.getInt(1);
    // Type 3 adds the effects to list 7033 of screen 7 and returns; when that screen is closed
    // nothing is applied.
    if (num == 3) {
      GameScene scene = ScreenManager.findByType(7);
      if (scene != null) {
        ListBox list = (ListBox)scene.getEntity(7033);
        for (int n = 3; n < paramList.values.size(); n += 2)
        {
          // the decoded value is split into its high and low parts
          long l = ItemTags.toUnsigned(paramList.getInt(n));
          int i1 = (int)(l / 10000000L);
          int i2 = (int)(l % 10000000L);
          int i3 = paramList.getInt(n + 1);
          MapActor.addEffectTo(list.getTargetId(), list.slots, i1, i3, i2);
        }
        return;
      }
    }
    else if (num == 5) {
      // Type 5 reads the pairs even when no actor is found, applying them only to an actor.
      MapActor m = null;
      m = SessionState.findMapActor(i);
      for (int n = 3; n < paramList.values.size(); n += 2)
      {
        long l = ItemTags.toUnsigned(paramList.getInt(n));
        int i1 = (int)(l / 10000000L);
        int i2 = (int)(l % 10000000L);
        int i3 = paramList.getInt(n + 1);
        if (m != null)
          m.addEffect(i1, i3, i2);
      }
    } else {
      Unit p = null;

      // Other types apply to the player or a known unit.
      if (i == SessionState.activePlayer.getActorId())
        p = SessionState.activePlayer;
      else
        p = SessionState.findUnit(i);
      if (p != null)
      {
        for (int n = 3; n < paramList.values.size(); n += 2) {
          long l = ItemTags.toUnsigned(paramList.getInt(n));
          int i1 = (int)(l / 10000000L);
          int i2 = (int)(l % 10000000L);
          int i3 = paramList.getInt(n + 1);
          p.addEffect(i1, i3, i2);
        }
      }
    }
  }

  private static void handleVectorList(ParamList paramList)
  {
    // Value 0 is the slot type and value 1 the entry count.
    short s1 = paramList.getShort(1);
    Vector vector = new Vector();
    int n = 2;
    for (int i = 0; i < s1; i++) {
      // Entry length is the millions digit of its second value plus 2: a value of 3000000 gives
      // five values, and the next entry starts right after.
      int m = paramList.getInt(n + 1) / 1000000 % 10; m += 2;
      vector.addElement(UiHelper.sliceItems(m, n, paramList.values));
      n += m;
    }
    BattleController.queueSlotEntries(paramList.getShort(0), vector);
  }

  private static void handleDialogPacket(ParamList paramList)
  {
    // Sub-code 1 shows a menu titled by value 1 with every value from index 2 as options.
    switch (paramList.getShort(0)) { case 1:
      String[] c = new String[paramList.values.size() - 2];
      for (int k = 0; k < c.length; k++)
        c[k] = paramList.getString(k + 2);
      MainScene.getInstance().showMenu(paramList.getString(1), c);
      break;
    case 9:
      // Sub-code 9 places a bubble: value 1 actor, 2 entry, 3 kind, values 4 and 5 a tile and 6 a
      // centre flag.
      int i = paramList.getInt(1);

      int k = paramList.getInt(2);
      byte byte1 = paramList.getByte(3);
      short num1 = paramList.getShort(4);
      short num2 = paramList.getShort(5);
      short num3 = paramList.getShort(6);
      int n = 120;
      int i1 = 5;

      boolean bool = false;
      // For other actors the bubble's second coordinate steps by 26 per party member shown before
      // it, skipping the player, up to five. Actors not in the party are dropped.
      if (SessionState.activePlayer.getActorId() != i) {
        // bubbles of other party members stack below each other, at most five
        int size = SessionState.party.size();
        int shown = 0;
        int index = 0;
        while ((index < size) && (shown < 5)) {
          Item[] arrayOfItem = (Item[])SessionState.party.elementAt(index);
          if (arrayOfItem[0].getValue() == SessionState.activePlayer.getActorId()) {
            index++;
          }
          else if (arrayOfItem[0].getValue() == i) {
            n = 120 + shown * 26;
            bool = true;
            break;
          } else {
            shown++;
            index++;
          }
        }
        if (!bool) {
          return;
        }
      }
      else {
        // The player's own bubble uses half the screen width and 20 above the panel top.
        n = GameView.screenWidth >> 1;
        i1 = config.panelTop - 20;
      }
      MapView.getInstance();
      TilePoint point = MapView.tileToPixel(num1, num2);
      int i11 = MapView.getInstance().toScreenX(point.x);
      int i12 = MapView.getInstance().toScreenY(point.y) - MapView.getInstance().getTileId((int)num1, (int)num2);

      // A centre flag of 1 uses the screen centre instead of the tile's screen point.
      if (num3 == 1) {
        i11 = GameView.screenWidth / 2;
        i12 = GameView.screenHeight / 2;
      }

      // Points off the screen are dropped without an entry.
      if ((i11 < 0) || (i11 > GameView.screenWidth) || (i12 > GameView.screenHeight) || (i12 < 0)) break;
      MainScene.getInstance().addEntry(k, byte1, i11, i12, n, i1);
    }
  }

    // Packet handlers that update entry lists, tile data, companions and screens, with the fields they use.
    private static void updateEntryLists(ParamList params) {
        work.widget.GameScene listScreen = work.widget.ScreenManager.findByType(122);
        // Value 0 picks the list.
        byte mode = params.getByte(0);
        switch (mode) {
            case 0:
            case 8:
                Vector list = work.actor.SessionState.primaryList;
                if (mode == 8) {
                    list = work.actor.SessionState.secondaryList;
                }
                GameView.setBusy(false, false);
                // Modes 0 and 8 update one four-value row by slot (value 2) in the primary or
                // secondary list. A found row is overwritten in place for its own length, and
                // otherwise a new row from values 1 to 4 is appended.
                Item[] row = work.actor.SessionState.findRowBySlot(params.getByte(2), list);
                if (row != null) {
                    for (int i = 0; i < row.length; i++) {
                        row[i] = (Item) params.values.elementAt(i + 1);
                    }
                    break;
                }
                list.addElement(UiHelper.sliceItems(4, 1, params.values));
                break;
            case 1:
                // Modes 1 and 6 replace the primary or secondary list with value 1 rows of four
                // from index 2.
                work.actor.SessionState.primaryList.removeAllElements();
                UiHelper.collectItems(params.getByte(1), 4, 2, params.values, work.actor.SessionState.primaryList);
                break;
            case 2:
                GameView.setBusy(false, false);
                if (listScreen != null) {
                    // the life skills: the third list of the key settings' picker (ActionHandler.buildOptionsList)
                    bundleCache.extraEntries.removeAllElements();
                    UiHelper.collectItems(params.getByte(1), 4, 2, params.values, bundleCache.extraEntries);
                }
                break;
            case 6:
                work.actor.SessionState.secondaryList.removeAllElements();
                UiHelper.collectItems(params.getByte(1), 4, 2, params.values, work.actor.SessionState.secondaryList);
                break;
            default:
                break;
        }
        // Screen 122 and the HUD of screen 3 are refreshed for every mode, including unknown ones.
        if (listScreen != null) {
            eventActions.dispatchByCategory(listScreen);
        }
        if (work.widget.ScreenManager.findByType(3) != null) {
            config.refreshHud();
            // the hot bar shows the new shortcut rows
            config.loadPartyEntries();
        }
    }

    private static void handleAction(ParamList params) {
        GameView.setBusy(false, false);
        // The action code is value 6.
        switch (params.getShort(6)) {
            case 102:
                work.actor.SessionState.focusUnit(params.getInt(1));
                return;
            case 105:
            case 130:
                // Codes 105 and 130 reset the map view only while a player exists.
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
                    // Code 131 sets two bytes on the player, or replaces entries 1 and 2 of a
                    // companion and refreshes it.
                    if (params.getInt(1) == work.actor.SessionState.activePlayer.getActorId()) {
                        work.actor.SessionState.activePlayer.tertiaryItem = (byte) params.getShort(2);
                        work.actor.SessionState.activePlayer.coinTemplate = (byte) params.getShort(3);
                        return;
                    }
                    work.actor.Companion target = work.actor.SessionState.findCompanion(params.getInt(1));
                    if (target != null) {
                        target.entries.setElementAt(new NumberValue(params.getShort(2)), 1);
                        target.entries.setElementAt(new NumberValue(params.getShort(3)), 2);
                        target.refreshAttributes();
                        return;
                    }
                    return;
                }
                return;
            case 137:
                if (work.actor.SessionState.activePlayer != null) {
                    // Code 137 marks map entry as finished: the player is placed at values 2 and
                    // 3, the view centres on it, the link flags are updated and the 105 request is
                    // sent. These steps need the player in place first.
                    MainScene.getInstance().setEnabled(true);
                    work.actor.SessionState.activePlayer.setPathPending(false);
                    MainScene.setTimer(System.currentTimeMillis(), false);
                    work.actor.SessionState.activePlayer.setPosition(params.getShort(2), params.getShort(3));
                    config.updatePosition(true);
                    // The map is in place: the loading screen 61 (MapView.reset, Sprite.loadData) closes.
                    work.widget.ScreenManager.closeType(61);
                    work.actor.MapView.getInstance().centerOnItem(work.actor.SessionState.activePlayer);
                    work.actor.MapView.getInstance().update();
                    work.actor.SessionState.activePlayer.onFocus(true);
                    work.actor.SessionState.tickEntities();
                    connection.setFlag(1, false);
                    connection.setFlag(16384, true);
                    sendItemAction((short) 105, work.actor.SessionState.activePlayer.getActorId(), (short) 0, (short) 0, 0);
                    work.actor.SessionState.activePlayer.updateSlots();
                    return;
                }
                return;
            case 141:
                // Ids 1 to 299999 remove a player and 1000000 to 999999999 a unit; any other id is
                // removed only when it is the current actor.
                int targetState = params.getInt(1);
                if (targetState > 0 && targetState <= 299999) {
                    work.actor.SessionState.removePlayer(targetState);
                    return;
                } else if (targetState >= 1000000 && targetState <= 999999999) {
                    work.actor.SessionState.removeUnit(targetState, (work.actor.Unit) null);
                    return;
                } else if (work.actor.MapActor.getCurrentActorId() == targetState) {
                    work.actor.MapView.getInstance().removeFromView(work.actor.MapActor.getCurrentActor(), true);
                    return;
                } else {
                    return;
                }
            case 148:
                if (work.actor.SessionState.activePlayer != null) {
                    sendItemAction((short) 148, work.actor.SessionState.activePlayer.getActorId(), (short) 0, (short) 0, 1);
                    return;
                }
                return;
            case 149:
                ServerConnection.showServerList(new StringBuilder(String.valueOf(work.tables.GameStrings.notices[336])).append("！").toString(), false);
                return;
            case 186:
                // Code 186 creates the screen given in value 5 and sets it up by its type, with
                // value 3 as sub-data.
                int screenId = params.getInt(5);
                work.widget.GameScene panel = work.widget.ScreenManager.create(screenId);
                short secondaryData = params.getShort(3);
                switch (screenId) {
                    case 7:
                        // For screen 7 a sub-data of 0 shows the player with mode 0. Sub-data 1
                        // uses mode 10 and any other 11, both with the id in value 1.
                        Dialogs.showInfo(panel, secondaryData == 0 ? 0 : secondaryData == 1 ? 10 : 11, new IntValue(secondaryData == 0 ? work.actor.SessionState.activePlayer.getActorId() : params.getInt(1)));
                        return;
                    case 8:
                        // Screen 8 takes mode 10 and the id in value 1 only while attachment 1 is
                        // still 0.
                        if (panel.getAttachment(1).getValue() == 0) {
                            panel.getAttachment(0).setValue(10);
                            panel.getAttachment(1).setValue(params.getInt(1));
                        }
                        Dialogs.updateTab(panel, true);
                        return;
                    case 9:
                        Dialogs.makeChoice(panel, "", "", null);
                        return;
                    case 12:
                        if (secondaryData == 2895) {
                            Dialogs.makeEntryFor(panel, 4);
                            return;
                        } else {
                            Dialogs.makeEntryFor(panel, 0);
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
                            panel.setAttachment(1, new IntValue(params.getInt(1)));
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
                            Dialogs.openPanel(panel, 1);
                            return;
                        }
                        return;
                    case 52:
                        Dialogs.initEnchantSlots(panel);
                        return;
                    case 53:
                        Dialogs.initEnchantTitle(panel);
                        return;
                    case 57:
                        Dialogs.applyActionEffect(panel, secondaryData, new IntValue(0), new ByteMessage((byte) 0), new NumberValue((short) 0));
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
                        panel.getAttachment(0).setValue(secondaryData);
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
                        panel.getAttachment(0).setValue(1);
                        return;
                    case 145:
                        int variant;
                        // Sub-data 2879 opens window mode 1, 2811 mode 3 and 2810 mode 3 with
                        // variant 1. Any other value is passed unchanged with variant 0.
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
                // Code 230 closes the screen type in value 5 and clears panels only when a screen
                // was closed.
                if (work.widget.ScreenManager.closeType(params.getInt(5))) {
                    ServerConnection.clearPanels();
                    return;
                }
                return;
            case 250:
                // Code 250 creates screen value 5 with sub-data value 3 and extra data value 2;
                // only screens 56 and 59 use them.
                int screenId2 = params.getInt(5);
                work.widget.GameScene panel2 = work.widget.ScreenManager.create(screenId2);
                short secondaryData2 = params.getShort(3);
                int tertiaryData = params.getInt(2);
                switch (screenId2) {
                    case 56:
                        Dialogs.showPanel(panel2, secondaryData2, tertiaryData);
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
                // Type 0 rebuilds both lists: value 1 is the count and each entry takes four
                // values from index 2. A marker with sprite 1600070 and kind 1024 goes at the tile
                // in the entry's values 1 and 2, labelled with value 3.
                work.actor.SessionState.flags.removeAllElements();
                work.actor.SessionState.reserved.removeAllElements();
                byte bulkCount = params.getByte(1);
                for (int i = 0; i < bulkCount; i++) {
                    Item[] payload = {(Item) params.values.elementAt((i * 4) + 2), (Item) params.values.elementAt((i * 4) + 3), (Item) params.values.elementAt((i * 4) + 4), (Item) params.values.elementAt((i * 4) + 5)};
                    work.actor.SessionState.flags.addElement(payload);
                    work.actor.MapActor tile = new work.actor.MapActor(0, 0, (byte) 0, 1600070);
                    tile.label = payload[3].toString();
                    tile.kind = 1024;
                    tile.setPosition(payload[1].getValue(), payload[2].getValue());
                    work.actor.SessionState.reserved.addElement(tile);
                }
                break;
            case 2:
                short entryCount = params.getShort(1);
                work.actor.MapView mapView = work.actor.MapView.getInstance();
                if (mapView != null) {
                    for (int i2 = 0; i2 < entryCount; i2++) {
                        // A cell is x plus y times the column count: x 5, y 3 in 40 columns is
                        // cell 125, bit 5 of byte 15. The flag's units digit sets or clears the
                        // blocked bit and its tens digit the flag bit.
                        int cellIndex = (params.getByte((i2 * 3) + 2) + (params.getByte((i2 * 3) + 3) * mapView.cols));
                        byte flags = params.getByte((i2 * 3) + 4);
                        if (cellIndex < 0) {
                            continue;
                        }
                        if (mapView.blockedBits != null && cellIndex / 8 < mapView.blockedBits.length) {
                            if (flags % 10 == 0) {
                                // Clearing ANDs with the complement of the mask (mask ^ -1);
                                // setting ORs the mask.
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
                    // Type 3 sets one cell's tile id, only while blocked bits exist. Mode 0 clears
                    // its layer bit and 1 sets it, and the view then scrolls by 0 to redraw.
                    int cellIndex2 = params.getByte(1) + (params.getByte(2) * mapView2.cols);
                    byte tileValue = params.getByte(3);
                    byte mode = params.getByte(4);
                    if (mapView2.blockedBits != null && work.actor.MapView.tileIds != null && cellIndex2 >= 0 && cellIndex2 < work.actor.MapView.tileIds.length) {
                        work.actor.MapView.tileIds[cellIndex2] = tileValue;
                    }
                    if (mapView2.layerBits != null && cellIndex2 >= 0 && (cellIndex2 >> 3) < mapView2.layerBits.length) {
                        if (mode == 0) {
                            mapView2.layerBits[cellIndex2 >> 3] = (byte) (mapView2.layerBits[cellIndex2 >> 3] & (work.actor.Marker.bitMasks[cellIndex2 % 8] ^ -1));
                        } else if (mode == 1) {
                            mapView2.layerBits[cellIndex2 >> 3] = (byte) (mapView2.layerBits[cellIndex2 >> 3] | work.actor.Marker.bitMasks[cellIndex2 % 8]);
                        }
                    }
                    work.actor.MapView.getInstance().scrollBy(0, 0, true);
                    return;
                }
                return;
            default:
        }
    }

    private static void loadEntries(ParamList params) {
        // Value 0 is the count. Each eight-value row from index 1 joins the spawn queue and the
        // stamp is renewed; a zero count changes nothing.
        int count = ((Item) params.values.elementAt(0)).getValue();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                Item[] row = UiHelper.sliceItemsFrom(8, (i * 8) + 1, params);
                work.actor.SessionState.spawnQueue.addElement(row);
            }
            work.actor.SessionState.entriesStamp = bundleCache.getStamp();
        }
    }

    private static void applyPositions(ParamList params) {
        // Value 0 is the source, value 1 its group exponent and value 2 the effect count. Each
        // effect is a target id, an info value and 0 to 3 extra values.
        work.actor.MapActor source = work.actor.SessionState.findActor(params.getInt(0), UiHelper.powerOfTwo(params.getByte(1)));
        short effectCount = params.getShort(2);
        BattleController.ailmentWarned = false;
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
            work.actor.MapActor target = work.actor.SessionState.findActor(targetInfo, UiHelper.powerOfTwo((effectInfo / 10000) % 100));
            if (target != null) {
                BattleController.applyActionEffect(source, target, 0, (effectInfo / 10) % 1000, effectParam1, effectParam2, effectParam3);
            }
        }
        // The player's action is finished once all effects are applied, even when the record had
        // none.
        BattleController.finishUnitAction(work.actor.SessionState.activePlayer);
    }

    private static void applyComponentValues(ParamList params) {
        // Value 1 is the companion, value 2 the number of (field, value) pairs from index 3.
        work.actor.Companion companion = work.actor.SessionState.findCompanion(params.getInt(1));
        if (companion != null) {
            int updateCount = params.getInt(2);
            for (int i = 0; i < updateCount; i++) {
                int fieldId = params.getInt((i * 2) + 3);
                int fieldVal = params.getInt((i * 2) + 4);
                int prevVal = 0;
                // prevVal stays 0 for fields outside the entry list, so field 13 then compares
                // against 0.
                if (companion.entries != null && fieldId >= 0 && fieldId < companion.entries.size()) {
                    int prevVal2 = ((Item) companion.entries.elementAt(fieldId)).getValue();
                    ((Item) companion.entries.elementAt(fieldId)).setValue(fieldVal);
                    prevVal = prevVal2;
                }
                // Field 13 runs the stun change, 61 sets the team and regroups, and 15 regroups.
                // Field 60 regroups above 10 or otherwise sets a palette colour when in range.
                if (fieldId == 13) {
                    companion.handleStunChange(prevVal, fieldVal);
                } else if (fieldId == 61) {
                    companion.teamId = (byte) fieldVal;
                    companion.updateTeamGroup();
                } else if (fieldId == 15) {
                    companion.updateTeamGroup();
                } else if (fieldId == 60) {
                    if (fieldVal > 10) {
                        companion.updateTeamGroup();
                    } else if (fieldVal >= 0 && fieldVal < work.tables.GameStrings.colorPalette.length) {
                        companion.textColor = work.tables.GameStrings.colorPalette[fieldVal];
                    }
                }
            }
        }
    }

    private static void updateObject(ParamList params) {
        // Case 1 stores a cell row, replacing one with the same id, and returns. Cases 0 and 2
        // continue to the companion build below, and case 3 reloads the model in panel 9.
        switch (params.getByte(0)) {
            case 0:
                break;
            case 1:
                Item[] itemData = UiHelper.sliceItemsFrom(params.values.size() - 1, 1, params);
                Item[] existing = work.actor.SessionState.findCellRow(itemData[0].getValue());
                if (existing != null) {
                    work.actor.SessionState.cells.removeElement(existing);
                }
                work.actor.SessionState.cells.addElement(itemData);
                return;
            case 2:
                // An unknown row is requested with 2030 sub-code 0 and value 2. A known one is
                // appended to the record in place of value 1, with entries 5 and 7 copied as new
                // IntValues.
                Item[] itemArr = work.actor.SessionState.findCellRow(params.getInt(1));
                if (itemArr == null) {
                    ParamList.getInstance();
                    ParamList.send(2030, new ByteMessage((byte) 0), (IntValue) params.values.elementAt(2));
                    return;
                }
                params.values.removeElementAt(1);
                for (int i1 = 1; i1 < itemArr.length; i1++) {
                    if (i1 == 5 || i1 == 7) {
                        params.values.addElement(new IntValue(itemArr[i1].getValue()));
                    } else {
                        params.values.addElement(itemArr[i1]);
                    }
                }
                break;
            case 3:
                work.widget.GameScene equipPanel = work.widget.ScreenManager.findByType(9);
                if (equipPanel != null) {
                    app.item.Sprite itemIcon = ((work.widget.ItemSlot) equipPanel.getEntity(9010)).loadModel(params.getInt(1), 0);
                    equipPanel.resetWidget(9010);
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
        // A companion of type 200 or 201 with status flag 1 keeps its negated id and is replaced
        // by a new companion for the same id.
        if (target != null && ((target.getOptionShort(10) == 200 || target.getOptionShort(10) == 201) && target.hasStatusFlag(1))) {
            int cooldownTimer = target.previousId = target.getActorId() * -1;
            ((IntValue) target.entries.elementAt(0)).setValue(cooldownTimer);
            target = null;
        }
        if (target == null) {
            target = work.actor.SessionState.createCompanion(targetId, params.getInt(10));
        }
        target.entries.removeAllElements();
        // The sixteen values from index 1 become the entries, value 17 a state pair and value 18 a
        // count. Frame pairs follow from index 19, and any values after them are appended as extra
        // entries.
        UiHelper.copyRange(16, 1, params.values, target.entries);
        int secondaryData = params.getInt(17);
        byte packetCount = params.getByte(18);
        if (packetCount > 0 && target.sprite != null) {
            for (int i2 = 0; i2 < packetCount; i2++) {
                byte packetId = params.getByte((i2 * 2) + 19);
                int packetData = params.getInt((i2 * 2) + 20);
                if (packetData > 0) {
                    target.applySpriteFrame(packetId, packetData, 0);
                }
            }
        }
        int i3 = 19 + (packetCount * 2);
        if (params.values.size() > i3) {
            for (int i4 = i3; i4 < params.values.size(); i4++) {
                target.entries.addElement(params.values.elementAt(i4));
            }
        }
        if (target.getOptionShort(10) == 9) {
            target.refreshAttributes();
            target.applyFlags(0, false);
            target.sprite.setFlag(8, true);
        } else {
            target.refreshAttributes();
            target.rebuild();
        }
        target.label = target.getLabel();
        work.actor.SessionState.updateLabel(targetId, target.getLabel(4));
        // For example a state value of 42 sets state 4 with argument 2.
        if (secondaryData > 0) {
            target.setState(secondaryData / 10, secondaryData % 10);
        }
        target.updateTeamGroup();
        if ((target.getFlags() & 32) != 0) {
            target.setState(4, -1);
        }
        bundleCache.currentIndex = 0;
        target.resetRoute();
        // A companion still listed in the spawn queue gets flag 8.
        for (int j = work.actor.SessionState.spawnQueue.size() - 1; j >= 0; j--) {
            if (((Item[]) work.actor.SessionState.spawnQueue.elementAt(j))[0].getValue() == target.getActorId()) {
                target.setFlag(8, true);
                return;
            }
        }
    }

    private static void applyDialogAction(ParamList params) {
        work.actor.Unit npc;
        app.item.Sprite itemIcon;
        if (params.getByte(0) == 3) {
            // Type 3 finds the actor with value 2 as its group directly. A unit's attack frame
            // from value 3 then gets value 4 frame pairs from index 5.
            work.actor.MapActor target = work.actor.SessionState.findActor(params.getInt(1), params.getInt(2));
            if (target != null && (target instanceof work.actor.Unit) && (itemIcon = (npc = (work.actor.Unit) target).isAttackFrame(params.getInt(3))) != null) {
                byte frameCount = params.getByte(4);
                for (int i = 0; i < frameCount; i++) {
                    work.actor.MapActor.setSpriteFrameSet(itemIcon, null, params.getByte((i * 2) + 5), params.getInt((i * 2) + 6), 0);
                }
            }
        }
    }

    private static void removeListEntry(ParamList params) {
        // Type 4 clears the cell of grid 7012 holding item value 1 while screen 7 is in mode 0,
        // and refreshes the info text when that cell is selected.
        switch (params.getByte(0)) {
            case 4:
                work.widget.GameScene dialog = work.widget.ScreenManager.findByType(7);
                if (dialog != null && dialog.getAttachment(0).getValue() == 0) {
                    int itemId = params.getInt(1);
                    work.widget.ItemGrid buyGrid = (work.widget.ItemGrid) dialog.getEntity(7012);
                    int gridSize = buyGrid.getCellCount();
                    for (int i = 0; i < gridSize; i++) {
                        work.widget.ItemSlot slot = (work.widget.ItemSlot) buyGrid.getCell(i);
                        if (slot != null && slot.itemId == itemId) {
                            buyGrid.setCell((work.widget.Widget) null, i);
                            if (buyGrid.getGroup() == i) {
                                Dialogs.updateInfoText(dialog);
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
