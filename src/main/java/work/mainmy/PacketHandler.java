package work.mainmy;

import app.base.Controller;
import app.item.SpriteCache;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.ShortValue;
import app.model.StringValue;
import app.model.UiHelper;
import app.model.Value;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.res.Sprite;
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
 * Dispatches incoming server packets to the game state and the screens.
 */
public final class PacketHandler {

	public static ServerConnection connection;
	private static Dialogs bundleCache = Dialogs.getInstance();
	private static ActionHandler eventActions = ActionHandler.getInstance();

	private static GameHud dataStore = GameHud.getInstance();

	private static MainScene config = MainScene.getInstance();


	public static byte mode;

	private static Vector pendingItems = new Vector();

	public static void handlePacket(SavedRecord packet) {
		short opcode = packet.type;
		ParamList.data = packet.body;
		ParamList params = ParamList.getInstance();
		switch (opcode) {
			default :
				// packets not listed below are only handled while a player exists
				if (SessionState.player == null) {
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
				handle : switch (opcode) {
					case 1004 : {
						short code = params.getShort(0);
						String text = params.getString(1);
						GameCanvas.setLoading(false, false);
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
							case 2005 :
								ScreenManager.showMessage(text);
								break;
							case 2011 : {
								int color = params.getInt(2);
								if (text.substring(0, 1).equals("*")) {
									color = GameStrings.colors[Integer.parseInt(text.substring(1, 2))];
									text = text.substring(2, text.length());
								}
								SessionState.noticeText = "[GM]：" + text;
								SessionState.noticeColor = color;
								ActionHandler.getInstance().addMessage("GM", text, 2021, "");
								break handle;
							}
							case 2016 :
								AutoWalker.showTip(text, true);
								break handle;
							case 2018 :
							case 2100 :
							case 2104 :
								ScreenManager.showMessage(text);
								break handle;
							case 2023 :
								switch (params.getShort(2)) {
									case 22 :
										if (GameHud.getInstance().pendingNotices == null) {
											GameHud.getInstance().pendingNotices = new Vector();
										}
										GameHud.getInstance().pendingNotices.addElement(text);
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
								SessionState.tipText = text;
								break handle;
							case 2025 :
								SessionState.infoText = text;
								break handle;
							case 2101 :
								if (params.getString(2).compareTo(GameStrings.labels[169]) == 0
										&& text.compareTo("NEW_ROLE") == 0) {
									ScreenManager.close(61);
									ScreenManager.open(10).setVisible(true);
									break handle;
								}

								if (text.compareTo("ACCOK") == 0) {
									ServerConnection.showAlert("注册成功！！", false);
									break handle;
								}

								if (text.compareTo("PASSWDOK") == 0) {
									ServerConnection.showAlert("密码修改成功！！", false);
									break handle;
								}
								if (text.compareTo("服务器人数目前已满了，请稍后登陆！") == 0) {
									ServerConnection.showAlert(text, false);
									break handle;
								}
								if (text.compareTo("账号未激活，内测期间，详见官网wap.portal.example") == 0) {
									GameScene loginScene = ScreenManager.find(2);
									if (loginScene == null) {
										loginScene = ScreenManager.find(4);
									}
									if (loginScene != null) {
										GameScene dialog = ScreenManager.showConfirm(text,
												"请输入激活码", loginScene.id + 7,
												-1, true, loginScene, null);
										if (dialog != null) {
											((TextField) dialog.getComponent(1003)).setInputMode(2);
										}
									}
									break handle;
								}
								if (text.compareTo("NEW_ROLE") != 0) {
									ServerConnection.showAlert(text, false);
									Dialogs.pendingAccount = null;
									break handle;
								}

								ServerConnection.showAlert("连接失败！！", false);
								break handle;
							default :
								break handle;
						}
						ActionHandler.getInstance().addMessage(params.getString(2), text, code, params.getString(3));
						break;
					}
					case 1005 :
						if (SessionState.player != null) {
							int mapCoord = params.getInt(1);
							byte moveType = (byte) (mapCoord / 10000000);
							if (moveType != 0 && moveType != 3) {
								break;
							}
							int roleId = params.getInt(0);
							int tileX = mapCoord / 1000 % 1000;
							int tileY = mapCoord % 1000;
							AutoWalker player = SessionState.player;
							if (player.getId() == roleId) {
								if (moveType == 3) {
									player.setPosition(tileX, tileY);
									config.setDirty(true);
								}
								break;
							}
							Unit lstUnit = SessionState.findActor(roleId);
							if (lstUnit != null) {
								if (Math.abs(player.tileX - tileX) <= 18 && Math.abs(player.tileY - tileY) <= 18) {
									if (moveType == 0) {
										lstUnit.moveTo((byte) tileX, (byte) tileY,
												(byte) (mapCoord / 1000000 % 10), null, false);
										break;
									}
									lstUnit.setPosition(tileX, tileY);
									break;
								}
								SessionState.removeActor(roleId, lstUnit);
								break;
							}
							if (Math.abs(player.tileX - tileX) <= 18 && Math.abs(player.tileY - tileY) <= 18) {
								ParamList.getInstance();
								ParamList.send(1014, new IntValue(roleId));
							}
						}
						break;
					case 1006 :
						onPacket1006(params);
						break;
					case 1008 :
						onPacket1008(params);
						break;
					case 1009 :
						onPacket1009(params);
						break;
					case 1010 :
						onPacket1010(params);
						break;
					case 1012 :
						onPacket1012(params);
						break;
					case 1014 :
						if (SessionState.player != null && params.getInt(0) != SessionState.player.getId()) {
							int roleId = params.getInt(0);
							String roleName = params.getString(17);
							short tileX = params.getShort(6);
							short tileY = params.getShort(7);
							int modelId = params.getInt(1);
							params.getByte(20);
							params.getInt(3);
							Unit tempUnit = SessionState.addActor(roleId, roleName, tileX, tileY, modelId);
							tempUnit.attributes.removeAllElements();
							UiHelper.copyInto(params.values.size(), 0, params.values, tempUnit.attributes);
							tempUnit.setPosition(params.getShort(6), params.getShort(7));
							tempUnit.initAppearance();
							tempUnit.setFlags(tempUnit.getFlags());
							tempUnit.updateStat(tempUnit.getAttribute(35));
							if ((tempUnit.getFlags() & 0x20) != 0) {
								tempUnit.setState(4, -1);
							}
							bundleCache.selectedIndex = 0;
							tempUnit.activate();
						}
						break;
					case 1015 :
						onPacket1015(params);
						break;
					case 1017 :
						onPacket1017(params);
						break;
					case 1023 :
						GameCanvas.setLoading(false, false);
						switch (params.getShort(0)) {
							case 1 : {
								int unitId = params.getInt(1);
								params.getString(2);
								Dialogs.showInvite(unitId);
								break;
							}
							case 11 :
								Dialogs.closeInvite();
								break;
							case 12 :
								Dialogs.removeInvite(params.getInt(1));
								break;
							case 18 : {
								Unit unit = SessionState.findActor(params.getInt(1));
								if (unit != null) {
									unit.setAction(3);
								}
								break;
							}
							case 19 : {
								Unit unit = SessionState.findActor(params.getInt(1));
								if (unit != null) {
									MapActor target = SessionState.findTarget(params.getInt(2), params.getShort(3));
									if (target != null) {
										if (unit.state == 1) {
											BattleController.showBubble(unit, GameStrings.battleTexts[2]);
											unit.resetState(true, -1);
											ScreenManager.close(15);
											ServerConnection.closeMenu();
										}
										unit.perform(3, target, new Value[]{(ByteMessage) params.values.elementAt(5)});
									}
								}
								break;
							}
							case 34 :
							case 35 :
								Dialogs.onTeamUpdate(params);
								break;
							default :
								break;
						}
						break;
					case 1026 :
						onPacket1026(params);
						break;
					case 1031 :
						onPacket1031(params);
						break;
					case 1032 : {
						GameCanvas.setLoading(false, false);
						GameScene gs = ScreenManager.find(9);
						if (gs == null) {
							gs = ScreenManager.open(9);
						}
						switch (params.getByte(0)) {
							case 99 :
								Dialogs.showMembers(gs,
										params.getString(2),
										params.getString(1),
										UiHelper.slice(params.values.size() - 3, 3, params.values));
								break;
							default :
								gs.title = GameStrings.words[2];
								Dialogs.showRequest(params.getShort(1),
										params.getInt(2),
										UiHelper.split(params.getString(3), "_"),
										gs);
								break;
						}
						break;
					}
					case 1033 :
						onPacket1033(params);
						break;
					case 1037 :
						onPacket1037(params);
						break;
					case 1038 :
						onPacket1038(params);
						break;
					case 1040 : {
						byte kind = params.getByte(0);
						if (kind != 14 && kind != 15) {
							break;
						}
						GameCanvas.setLoading(false, false);
						GameScene gs = ScreenManager.find(23);
						if (gs != null) {
							gs.getComponent(23008);
						}
						break;
					}
					case 1042 :
						BattleController.applyStates(UiHelper.readStrings(params.values.size(), 0, params));
						break;
					case 1049 :
						onPacket1049(params);
						break;
					case 1052 : {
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
						if ((mode = params.getByte(11)) == 0) {
							bundleCache.mailText = null;
						}
						if (loadRole(intArg1, intArg2, intArg3, textArg1, byteArg1, byteArg2, byteArg3, intArg4,
								textArg2, lastlogintime, mode, false)
								&& bindingAccount != null && !bindingAccount.equals("")) {
							GameScene gs = ScreenManager.find(11);
							if (gs != null) {
								MyMidlet.instance.bindAccount = bindingAccount;
								ScreenManager.showConfirm("您的帐号未绑定，是否绑定帐号？",
										"",
										gs.id + 13,
										-1,
										false,
										gs,
										null);
							}
						}
						break;
					}
					case 1055 :
						GameCanvas.setLoading(false, false);
						switch (params.getByte(0)) {
							case 0 : {
								GameScene gs = ScreenManager.open(2);
								if (!UiHelper.readStrings(3, 1, params)[0].equals("")) {
									ScreenManager.showMessage("账号注册成功!");
								}
								if (gs != null && Dialogs.pendingAccount != null) {
									gs.setText(2003, Dialogs.pendingAccount[0]);
									gs.setText(2004, Dialogs.pendingAccount[1]);
								}
								if (Dialogs.rememberAccount) {
									Dialogs.rememberAccount = false;
									UiHelper.storeAccount(Dialogs.pendingAccount[0], Dialogs.pendingAccount[1]);
								}
								Dialogs.pendingAccount = null;
								break;
							}
							case 2 : {
								GameScene gs = ScreenManager.find(2);
								String account = params.getString(1);
								String password = params.getString(2);
								if (gs != null) {
									gs.hideComponent(2014);
									gs.setText(2003, account);
									gs.setText(2004, password);
								}
								ScreenManager.showNotice("游客注册成功!",
										"游客账号:" + account + "_密码:" + password, 160, 0L);
								break;
							}
							default :
								break;
						}
						break;
					case 1056 : {
						short code = params.getShort(0);
						GameScene gs = ScreenManager.find(20);
						switch (code) {
							case 5 :
								if (SessionState.player == null) {
									ParamList.getInstance();
									ParamList.send(1056, new ShortValue((short) 4), (Value) params.values.elementAt(1));
									break;
								}
								ScreenManager.closeAll();
								ScreenManager.open(20).getValue(1).set(params.getInt(1));
								eventActions.notice = params.getString(3);
								if (eventActions.notice == null) {
									eventActions.notice = "";
								}
								break;
							case 11 :
								if (gs != null) {
									gs.getValue(1).set(0);
									ScreenManager.close(20);
								}
								break;
							case 12 : {
								ServerConnection.closeMenu();
								ScreenManager.close(93);
								ScreenManager.close(20);
								GameScene mainScene = ScreenManager.find(1);
								if (mainScene != null && mainScene.getValue(5).get() == mainScene.id + 1) {
									ScreenManager.close(1);
								}
								break;
							}
							case 33 :
							case 34 : {
								GameCanvas.setLoading(false, false);
								GameScene selectScene = ScreenManager.find(23);
								if (selectScene != null && ((ListBox) selectScene.getComponent(23008)).getSelectedIndex() == 0) {
									((ListBox) selectScene.getComponent(23012))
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
						onPacket1059(params);
						break;
					case 1060 :
						onPacket1060(params);
						break;
					case 1061 :
						onPacket1061(params);
						break;
					case 1065 : {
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
						bundleCache.account = account;
						bundleCache.password = password;
						if ((AutoWalker.flags & 0x40) == 0) {
							UiHelper.sendReport(account, password, extra1, extra2, (byte) 0);
						}
						if (intArg3 == 0) {
							if (SessionState.player != null) {
								((Value) SessionState.player.attributes.elementAt(41)).set(0);
							}
							ScreenManager.close(114);
							break;
						}
						loadRole(intArg1, intArg2, intArg3, textArg, byteArg1, byteArg2, byteArg3, 0, "", 0, mode, true);
						break;
					}
					case 1066 :
						onPacket1066(params);
						break;
					case 1077 :
						GameCanvas.setLoading(false, false);
						ScreenManager.close(2);
						Dialogs.showRoles(params, ScreenManager.open(4));
						break;
					case 1080 :
						onPacket1080(params);
						break;
					case 1081 :
						onPacket1081(params);
						break;
					case 1082 : {
						String mailContents = params.getString(0);
						byte mailAttachFlag = params.getByte(1);
						switch (params.getShort(2)) {
							case 0 :
								bundleCache.mailText = mailContents;
								if (mailAttachFlag == 0) {
									GameScene gs = ScreenManager.open(10);
									((TextField) gs.getComponent(10001)).setText(bundleCache.mailText);
									gs.focus(10002);
									ParamList.getInstance();
									ParamList.send(1602,
											new ByteMessage((byte) 1),
											new IntValue(1));
								}
								break;
							case 2 : {
								GameScene gs = ScreenManager.open(10);
								((TextField) gs.getComponent(10001)).setText(mailContents);
								bundleCache.scrollTo(gs, mailAttachFlag
										- 1
										- (Integer.parseInt(((ItemSlot) gs.getComponent(10005)).data) - 90000));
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
						onPacket1101(params);
						break;
					case 1103 :
						onPacket1103(params);
						break;
					case 1107 :
						switch (params.getShort(0)) {
							case 29 :
								GameHud.handleStatus(params);
								break;
							case 45 : {
								GameScene gs = ScreenManager.find(19);
								if (gs != null) {
									gs.getValue(0).set(params.getInt(1));
									eventActions.refresh(gs);
								}
								break;
							}
							default :
								break;
						}
						break;
					case 1110 : {
						int senderId = params.getInt(0);
						params.getInt(1);
						int channel = params.getInt(2);
						String message = params.getString(3);
						Controller.getInstance().setActive(false);
						MapView.getInstance().showChat(channel, senderId, message);
						break;
					}
					case 1126 :
						onPacket1126(params);
						break;
					case 1127 :
						onPacket1127(params);
						break;
					case 1129 :
						SessionState.playEffect(params.getInt(0), 1600069, 0);
						break;
					case 1130 :
						onPacket1130(params);
						break;
					case 1132 :
						onPacket1132(params);
						break;
					case 1134 :
						onPacket1134(params);
						break;
					case 1138 :
						onPacket1138(params);
						break;
					case 1141 :
						onPacket1141(params);
						break;
					case 1142 :
						SessionState.setActorState(params.getInt(1), params.getByte(2));
						break;
					case 1145 :
						onPacket1145(params);
						break;
					case 1146 :
						onPacket1146(params);
						break;
					case 1147 :
						onPacket1147(params);
						break;
					case 1157 : {
						short teamExitMode = params.getShort(0);
						switch (teamExitMode) {
							case 3 : {
								GameScene gs = ScreenManager.find(3);
								if (gs != null) {
									SessionState.pendingRequest = (Value) params.values.elementAt(2);
									ScreenManager.showConfirm(GameStrings.messages[563],
											"",
											gs.id + 29,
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
								Unit unit = SessionState.findActor(actorId);
								AutoWalker.addMember(actorId, unit);
								if (unit != null) {
									unit.detach();
									ServerConnection.closeMenu();
									MapActor.clearFor(unit);
								}
								if (teamExitMode == 8) {
									(AutoWalker.teamMarker = new MapActor(0, 0, (byte) 0, 2130000))
											.setPosition(params.getShort(2), params.getShort(3));
									AutoWalker.teamMarker.animation.play(1, 0);
								}
								break;
							}
							case 10 :
								MainScene.teamTarget = null;
								break;
							case 12 :
							case 14 : {
								int actorId = params.getInt(1);
								Unit unit = (Unit) AutoWalker.members.get(actorId);
								AutoWalker.members.remove(actorId);
								if (unit != null) {
									unit.detach();
									BattleController.removeTarget(SessionState.player, unit.getId());
									if (unit.hasFlag(128)) {
										unit.resetDisplay();
									}
								}
								if (teamExitMode == 12) {
									MainScene.teamTarget = null;
									if (AutoWalker.teamMarker != null) {
										MapView.getInstance().removeActor(AutoWalker.teamMarker, true);
										AutoWalker.teamMarker = null;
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
						GameScene gs = ScreenManager.find(3);
						if (gs != null
								&& ScreenManager.showConfirm(GameStrings.messages[569], "", gs.id + 31, -1,
										false, gs, null) != null) {
							SessionState.pendingRequest = (Value) params.values.elementAt(2);
						}
						break;
					}
					case 1170 :
						GameCanvas.setLoading(false, false);
						switch (params.getShort(0)) {
							case 0 :
								SessionState.pendingRequest = (Value) params.values.elementAt(1);
								ScreenManager.showConfirm(params.getString(2),
										"",
										3053,
										3052,
										false,
										ScreenManager.find(3),
										null);
								break;
							default :
								break;
						}
						break;
					case 1171 :
						onPacket1171(params);
						break;
					case 1176 :
						onPacket1176(params);
						break;
					case 1177 :
						if (params.getShort(0) == 15) {
							MainScene.autoMode = params.getByte(1);
						}
						break;
					case 1204 :
						onPacket1204(params);
						break;
					case 1207 :
						onPacket1207(params);
						break;
					case 1303 :
						onPacket1303(params);
						break;
					case 1307 :
						onPacket1307(params);
						break;
					case 1311 :
						onPacket1311(params);
						break;
					case 1312 :
						switch (params.getShort(0)) {
							case 6 :
								SessionState.recordList6 = updateList(SessionState.recordList6, params);
								break;
							case 7 :
								SessionState.recordList7 = updateList(SessionState.recordList7, params);
								break;
							case 8 :
								SessionState.recordList8 = updateList(SessionState.recordList8, params);
								break;
							case 9 :
								SessionState.recordList9 = updateList(SessionState.recordList9, params);
								break;
							default :
								break;
						}
						break;
					case 1313 : {
						short type = params.getShort(0);
						GameScene gs = ScreenManager.find(25);
						switch (type) {
							case 0 :
							case 1 :
							case 2 :
							case 3 : {
								Vector items = ActionHandler.getList(type);
								int count = params.values.size();
								// entries come as pairs of item id and new count
								for (int i = 2; i < count; i += 2) {
									ItemTags item = SessionState.findItem(params.getInt(i), items);
									if (item != null) {
										item.count = (short) params.getInt(i + 1);
									}
								}
								if (gs != null) {
									ActionHandler.refreshList(gs, false);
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
						onPacket1314(params);
						break;
					case 1315 :
						onPacket1315(params);
						break;
					case 1403 :
						onPacket1403(params);
						break;
					case 1407 :
						onPacket1407(params);
						break;
					case 1415 :
						onPacket1415(params);
						break;
					case 1416 :
						onPacket1416(params);
						break;
					case 1500 :
						onPacket1500(params);
						break;
					case 1504 : {
						GameScene gs = ScreenManager.find(2);
						if (gs == null) {
							gs = ScreenManager.find(4);
						}
						if (gs == null) {
							MyMidlet.instance.startUpdate();
							break;
						}
						MyMidlet.instance.updateUrl = params.getString(1);
						ScreenManager.showConfirm(GameStrings.messages[363], "", gs.id + 2, gs.id + 103, false, gs,
								new String[]{"版本更新", "打开官网"});
						GameCanvas.setLoading(false, false);
						break;
					}
					case 1506 :
						GameCanvas.setLoading(false, false);
						switch (params.getShort(0)) {
							case 5 : {
								GameScene gs = ScreenManager.find(57);
								if (gs != null) {
									gs.hideComponent(57004);
									gs.setVisible(false);
								}
								break;
							}
							case 10 :
							case 14 : {
								GameCanvas.setLoading(false, false);
								GameScene gs = ScreenManager.find(57);
								if (gs != null) {
									gs.setVisible(false);
								}
								ScreenManager.open(94);
								break;
							}
							case 12 :
								GameCanvas.setLoading(false, false);
								onPacket1506Type12(params);
								break;
							case 13 :
								GameHud.openText(params.getString(1), null);
								break;
							default :
								break;
						}
						break;
					case 1508 :
						onPacket1508(params);
						break;
					case 1510 :
						onPacket1510(params);
						break;
					case 1518 :
						onPacket1518(params);
						break;
					case 1519 :
						onPacket1519(params);
						break;
					case 1521 :
						onPacket1521(params);
						break;
					case 1523 :
						onPacket1523(params);
						break;
					case 1527 :
						onPacket1527(params);
						break;
					case 1531 :
						onPacket1531(params);
						break;
					case 1534 :
						onPacket1534(params);
						break;
					case 1535 : {
						GameCanvas.setLoading(false, false);
						int kind = ((Value) params.values.elementAt(0)).get();
						switch (kind) {
							case 0 :
							case 3 : {
								int listType = params.getInt(1);
								GameScene rankGump = eventActions.openList(listType,
										null,
										listType == 0 ? 1 : 0,
										new String[]{GameStrings.labels[9], GameStrings.words[2]});
								rankGump.setData(3, params.values.elementAt(2));
								rankGump.setData(1, UiHelper.slice(params.values.size() - 3, 3, params.values));
								rankGump.getValue(4).set(kind);
								if (listType != 0) {
									rankGump.setData(2, new Vector());
								}
								break;
							}
							case 1 : {
								GameScene rankGump = ScreenManager.find(93);
								if (rankGump != null) {
									UiHelper.copyRows(params.getByte(1),
											2,
											2,
											params.values,
											(Vector) rankGump.getData(2));
									eventActions.fillList(rankGump, 93005, 93006, 2);
								}
								break;
							}
							case 4 :
								if (params.getByte(1) == 1) {
									ScreenManager.close(93);
								}
								break;
							default :
								break;
						}
						break;
					}
					case 1578 :
						onPacket1578(params);
						break;
					case 1602 :
						onPacket1602(params);
						break;
					case 1603 :
						onPacket1603(params);
						break;
					case 1605 :
						onPacket1605(params);
						break;
					case 2030 :
						onPacket2030(params);
						break;
					case 2031 :
						onPacket2031(params);
						break;
					case 2032 :
						config.update(params);
						GameCanvas.setLoading(false, false);
						break;
					case 2402 :
						onPacket2402(params);
						break;
					case 2498 :
						onPacket2498(params);
						break;
					case 2499 :
						onPacket2499(params);
						break;
					case 2500 : {
						// each entry: component id, header (visibility * 1000 + value count), values
						int size = params.values.size();
						int index = 1;
						GameCanvas.setLoading(false, false);
						while (index < size) {
							int componentId = params.getInt(index);
							GameScene gs = ScreenManager.find(componentId / 1000);
							if (gs == null) {
								break;
							}
							short header = params.getShort(index + 1);
							int visibleMode = header / 1000;
							short valueCount = (short) (header % 1000);
							index += 2;
							int endPos = index + valueCount;
							if (componentId % 1000 == 0) {
								// the scene itself: title, optionally followed by a value
								String[] temp = UiHelper.split(params.getString(index), "@");
								gs.title = temp[0];
								if (temp.length > 1 && gs.paramValues != null) {
									gs.getParamValue(1).set(Integer.parseInt(temp[1]));
								}
								index++;
								continue;
							}
							Widget component = gs.getComponent(componentId);
							if (visibleMode > 0 && visibleMode <= 3) {
								if (visibleMode > 2) {
									visibleMode = componentId;
								} else {
									visibleMode -= 2;
								}
								if (!GameScene.checkVisibility(gs, componentId, visibleMode, valueCount > 0)) {
									index++;
									continue;
								}
							}
							if (component.type == 2) {
								ItemSlot slot = (ItemSlot) component;
								String[] temp = UiHelper.split(params.getString(index), "@");
								String prefix;
								if (temp[0].length() > 0) {
									prefix = temp[0].substring(0, 1);
								} else {
									prefix = temp[0];
								}
								int end;
								if (prefix.equals("")) {
									slot.setText("");
									end = 1;
								} else if (prefix.equals("(")) {
									end = 5;
									slot.setItem(temp[3].substring(1, temp[3].length()), temp[4],
											ItemTags.getIcon(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									slot.setCount((int) Long.parseLong(temp[1]));
									slot.textColor = GameStrings.colors[Integer.parseInt(temp[3].substring(0, 1))];
									if (Integer.parseInt(temp[2]) != 0) {
										slot.level = Integer.parseInt(temp[2]);
									}
								} else if (prefix.equals("#")) {
									end = 3;
									slot.setIcon(ItemTags.getIcon(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									slot.setCount((int) Long.parseLong(temp[1]));
									if (Integer.parseInt(temp[2]) != 0) {
										slot.level = Integer.parseInt(temp[2]);
									}
								} else if (prefix.equals("*")) {
									slot.setIcon(ItemTags.getIcon(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									end = 1;
								} else if (prefix.equals("$")) {
									slot.setIcon(new Sprite(Integer.parseInt(temp[0].substring(1, temp[0].length()))));
									end = 1;
								} else if (prefix.equals("%")) {
									end = 2;
									slot.setIcon(new Sprite(Integer.parseInt(temp[0].substring(1, temp[0].length())),
											Integer.parseInt(temp[1])));
								} else if (prefix.equals("!")) {
									slot.setSkill(Integer.parseInt(temp[0].substring(1, temp[0].length())), 0);
									for (int stat = 0; stat < 4; stat++) {
										if (temp.length > stat + 1) {
											int value = Integer.parseInt(temp[stat + 1]);
											if (value != 0) {
												MapActor.addStat(slot.getSkill(), null, stat, value, 0);
											}
										}
									}
									end = 1;
								} else if (prefix.equals("t")) {
									slot.setTitle(temp[0].substring(1, temp[0].length()));
									end = 1;
								} else if (prefix.equals("i")) {
									end = 2;
									slot.setIcon(SpriteCache.get(Integer.parseInt(temp[0].substring(1, temp[0].length())),
											Integer.parseInt(temp[1])));
								} else {
									if (prefix.equals("a")) {
										slot.textColor = GameStrings.colors[10];
									} else {
										slot.textColor = GameStrings.colors[Integer.parseInt(prefix)];
									}
									slot.setText(temp[0].substring(1, temp[0].length()));
									end = 1;
								}
								if (temp.length > end) {
									slot.data = temp[end].substring(1, temp[end].length());
								}
								index++;
							} else if (component.type == 7) {
								((TextField) component).setText(params.getString(index));
								index++;
							} else if (component.type == 11) {
								if (componentId != 118001 && componentId != 118004) {
									((ScrollMenu) component).clear();
									for (; index < endPos; index++) {
										((ScrollMenu) component).addLine(params.getString(index));
									}
									if (valueCount == 0) {
										index++;
									}
									if (component.id / 1000 != 96 && component.id != 67008) {
										((ScrollMenu) component).setLocation(0, ((ScrollMenu) component).getContentHeight() + 6);
									}
								} else {
									gs.enableComponent(component, false);
									((ScrollMenu) component).clear();
									dataStore.links = new Vector();
									for (; index < endPos; index++) {
										((ScrollMenu) component)
												.addEntry(UiHelper.extractLinks(ActionHandler.format("", params.getString(index)), dataStore.links));
									}
									if (dataStore.links.size() > 0) {
										gs.setComponentVisible(118003, true);
									}
									ItemSlot linkSlot = (ItemSlot) gs.getComponent(118003);
									short dy = ((ScrollMenu) gs.getComponent(118001)).posY;
									linkSlot.setOffset(0, ((ScrollMenu) gs.getComponent(118001)).height + dy + 5);
								}
							} else if (component.type == 4) {
								String[] temp = UiHelper.split(params.getString(index), "_@");
								Sprite[] icons = new Sprite[temp.length];
								int[] intarray = new int[temp.length];
								((ListBox) component).clearIcons();
								((ListBox) component).clearTexts();
								for (int n = 0; n < temp.length; n++) {
									if (temp[n].substring(0, 1).equals("#")) {
										icons[n] = ItemTags.getIcon(Integer.parseInt(temp[n].substring(1, temp[n].length())));
									} else if (temp[n].substring(0, 1).equals("*")) {
										icons[n] = ItemTags.getIcon(Integer.parseInt(temp[n].substring(1, temp[n].length())));
									} else {
										intarray[n] = GameStrings.colors[Integer.parseInt(temp[n].substring(0, 1))];
										temp[n] = temp[n].substring(1, temp[n].length());
										icons[n] = null;
									}
								}
								((ListBox) component).setIcons(icons);
								((ListBox) component).setItems(temp);
								((ListBox) component).setColors(intarray);
								component.setLocation(0, ((ListBox) component).getContentHeight() + 12);
								index++;
							} else if (component.type == 12) {
								switch (componentId / 1000) {
									case 1 :
										if (gs.getValue(0).get() != 0) {
											break handle;
										}
										break;
									case 44 :
										if (!gs.getComponent(44001).getText().equals(GameStrings.labels[10])
												&& gs.getValue(0).get() == 0) {
											break handle;
										}
										break;
									default :
										break;
								}
								int nextIndex = index + 1;
								String keyValue = params.getString(index);
								int menuType = -1;
								if (componentId == 93005) {
									menuType = 2;
								} else if (componentId == 7012) {
									menuType = 2;
								} else if (componentId == 73024) {
									menuType = 1;
								} else if (componentId == 88033) {
									menuType = 2;
								} else if (componentId == 88013 && gs.getValue(0).get() == 6) {
									if (keyValue.equals("")) {
										((StringValue) gs.getValue(2)).setText(keyValue);
									}
									menuType = 2;
								} else if (componentId == 43015 && gs.getValue(0).get() == 0) {
									menuType = 1;
								}
								if (menuType >= 0) {
									if (!gs.getValue(menuType).toString().equals("")) {
										keyValue = new StringBuilder(String.valueOf(gs.getValue(menuType).toString()))
												.append("_@").append(keyValue).toString();
									}
									((StringValue) gs.getValue(menuType)).setText(keyValue);
								}
								String[] temp = UiHelper.split(keyValue, "_@");
								((ItemGrid) component).setCellCount(temp.length);
								for (int i0 = 0; i0 < temp.length; i0++) {
									String[] temp2 = UiHelper.split(temp[i0], "@");
									Widget i3 = new ItemSlot("", 0, 0);
									((ItemGrid) component).setCell(i3, i0);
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
											i3.setFlag(2560, true);
											i3.setLocation(((ItemGrid) component).cellX(i0 % ((ItemGrid) component).getColumns()),
													((ItemGrid) component).cellY(i0 / ((ItemGrid) component).getColumns()));
											((ItemSlot) i3).setItem(temp2[3].substring(1, temp2[3].length()),
													temp2[4],
													ItemTags.getIcon(Integer.parseInt(temp2[0].substring(1, temp2[0].length()))));
											((ItemSlot) i3).setCount((int) Long.parseLong(temp2[1]));
											i3.textColor = GameStrings.colors[Integer.parseInt(temp2[3].substring(0, 1))];
											if (Integer.parseInt(temp2[2]) != 0) {
												((ItemSlot) i3).level = Integer.parseInt(temp2[2]);
											}
											end = 5;
										} else if (caret == '#') {
											end = 3;
											((ItemSlot) i3).setIcon(ItemTags.getIcon(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											((ItemSlot) i3).setCount((int) Long.parseLong(temp2[1]));
											if (Integer.parseInt(temp2[2]) != 0) {
												((ItemSlot) i3).level = Integer.parseInt(temp2[2]);
											}
										} else if (caret == '*') {
											((ItemSlot) i3).setIcon(ItemTags.getIcon(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											end = 1;
										} else if (caret == '$') {
											((ItemSlot) i3).setIcon(new Sprite(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length()))));
											end = 1;
										} else if (caret == '%') {
											end = 2;
											((ItemSlot) i3).setIcon(new Sprite(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length())), Integer.parseInt(temp2[1])));
										} else if (caret == 'z') {
											i3 = new NumericLabel(10,
													8,
													GameCanvas.screenWidth < 240 ? 2 : 1,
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
											((ItemSlot) i3).setTitle(temp2[0].substring(1, temp2[0].length()));
											end = 1;
										} else if (caret == 'i') {
											end = 2;
											((ItemSlot) i3).setIcon(SpriteCache.get(Integer.parseInt(temp2[0].substring(1,
													temp2[0].length())), Integer.parseInt(temp2[1])));
										} else {
											if (caret == 'a') {
												i3.textColor = GameStrings.colors[10];
											} else {
												i3.textColor = GameStrings.colors[Integer.parseInt(temp2[0].substring(0, 1))];
											}
											((ItemSlot) i3).setText(temp2[0].substring(1, temp2[0].length()));
											((ItemSlot) i3).setLocation(0,
													((ItemGrid) component).cellY(i0 / ((ItemGrid) component).getColumns()));
											end = 1;
										}
									} else {
										end = 1;
									}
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
												i3.setFlag(value, temp2[end].equals("1"));
												int n_x = ((ItemGrid) component).getColumns();
												i3.setLocation(((ItemGrid) component).cellX(i0 % n_x), 0);
											} else {
												if (colorIndex == 0) {
													i3.backgroundColor = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 1) {
													i3.borderColor = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 2) {
													i3.focusBackgroundColor = (int) Long.parseLong(temp2[hLay]);
												} else if (colorIndex == 3) {
													i3.focusBorderColor = (int) Long.parseLong(temp2[hLay]);
												}
												colorIndex++;
											}
										} else {
											int n_x = ((ItemGrid) component).getColumns();
											i3.setLocation(((ItemGrid) component).cellX(i0 % n_x),
													((ItemGrid) component).cellY(i0 / n_x));
											String[] temp3 = UiHelper.split(temp2[hLay].substring(2, temp2[hLay].length()), "/");
											int max = Integer.parseInt(temp3[1]);
											if (tag == 'f') {
												i3.width = i3.width * max / 100;
											}
											((ItemSlot) i3).progress = Integer.parseInt(temp3[0]) * 100 / max * 10
													+ Integer.parseInt(temp2[hLay].substring(1, 2));
											if (((ItemSlot) i3).progress == 0 && Integer.parseInt(temp3[0]) != 0) {
												((ItemSlot) i3).progress = 10;
											}
										}
										end++;
										hLay++;
									}
								}
								if (component instanceof SortedItemGrid) {
									((SortedItemGrid) component).sort();
								}
								index = nextIndex;
							}
							onComponentUpdated(gs, component);
						}
						break;
					}
					default :
						break;
				}
				break;
		}
	}
}
