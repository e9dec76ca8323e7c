package work.mainmy;

import app.model.ByteMessage;
import app.model.Image;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;

import engine.ui.gfx.Graphics;

import java.util.Vector;

import work.actor.Companion;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.tables.Loadable;
import work.tables.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

/**
 * 各种对话框弹出的入口
 */
public final class Dialogs
{
	private static Dialogs instance; // 唯一对象

	public static boolean   isActive                    = false;
	private static boolean  busy                        = false;

	public static Vector  pendingItems     = null;
	public static Vector  cachedHit        = null;
	public static Vector  emptyList        = new Vector();
	public static boolean enabled          = true;
	public static int     currentIndex     = 0;

	public static String[] labels = null;

	private long startTime;
	private long endTime;

	private int filterMode;

	public String title;
	public String title2;

	public Vector[]               categoryLists;
	public Vector                 entryList;
	public Vector                 enchantSlots;
	public Vector                 effects;
	public Vector                 entries;
	public ServerConnection       connection;
	public ActionHandler          owner;
	public GameHud                panel;
	public String                 hint                = "";
	private byte                  mode                = 0;
	public long                   timestamps[]        = new long[2];
	private int                   layoutWidth         = 1;
	private int                   columnCount         = 1;
	private Vector                entries2            = null;
	public String                 lastMessage         = null;
	private int lastGroup = 0;
	private final int[]           costTable           = {
			111000, 211000, 131000, 231000, 222000, 242000, 113000, 123000, 134000, 234000, 144000, 244000
	};
	int counter2 = 0;

	/**
	 * Runs only when placement 1 holds 3. Data slot 5 must then be an int[] of at least three
	 * values, all passed to walkTo.
	 */
	public static void initScreenUI(final GameScene dialog) {
		if ((dialog.getPlacement(1).getInt()) == 3) {
			final int[] integerValues = (int[]) dialog.getData(5);
			((MapActor) dialog.getData(0)).walkTo(integerValues[0], integerValues[1], true, integerValues[2]);
		}
	}

	public static void setCardLabel(final GameScene dialog) {
		// Does nothing while SessionState.pendingList is empty. Otherwise data slot 1 must be an
		// Item[] with at least four elements, because indexes 2 and 3 are read.
		if (SessionState.pendingList.size() != 0) {
			final Item[] options = (Item[]) dialog.getData(1);
			GameHud.open((GameScene) null, 6, options[2].getInt()).title = options[3].toString();
		}
	}

	public static void sendSpellMessage(final GameScene dialog) {
		// Only choice indexes 0 and 1 act. Any other index, including no choice, leaves the dialog
		// untouched.
		switch (ServerConnection.getChoiceIndex(10)) {
			case 0:
				ParamList.getInstance();
				ParamList.send(1521, new NumberValue((short) 1), new IntValue(
						GameScene.findEntry(dialog, 56003, 1000).dataId));
				GameView.setBusy(true, false);
				break;
			case 1:
				applyActionEffect(null, dialog.getPlacement(0).getInt(), new IntValue(GameScene.findEntry(dialog,
						56003, 1000).dataId), dialog.getFieldValue(1003), null);
				break;
		}
	}

	public static void handleCommand(final GameScene dialog) {
		if (dialog.currentId == 56003) {
			final int command = dialog.getPlacement(0).getInt();
			// Commands 2803 and 2815 first show a two-button choice, which is answered in
			// sendSpellMessage. Every other command is applied at once.
			if (command != 2803 && command != 2815) {
				applyActionEffect(null, command, new IntValue(GameScene.findEntry(dialog,
						56003, 1000).dataId), dialog.getFieldValue(1003), null);
			}
			else {
				ServerConnection.showChoices(new String[]{"\u5b66\u4e60", GameStrings.buttons[2]}, dialog);
			}
		}
	}

	public static void initEnchantSlots(final GameScene dialog) {
		final GameScene toComplete = dialog != null ? dialog : ScreenManager.openScene(52);
		toComplete.title = "\u88c5\u5907\u9644\u9b54";
		final ListBox listBox = (ListBox) toComplete.findWidget(52005);
		final Sprite[] sprites = new Sprite[4];
		for (int i = 0; i < 4; ++i) {
			sprites[i] = new Sprite(70017);
		}
		listBox.setIcons(sprites);
	}

	public static void handleEnchantChoice(final GameScene dialog) {
		final String string = ServerConnection.getChoiceLabel(10);
		final Widget widget = GameScene.findEntry(dialog, 52002, -1);
		if (string.equals(GameStrings.buttons[2])) {
			ParamList.getInstance();
			ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(widget.linkId),
					new IntValue(0));
			GameView.setBusy(true, false);
		}
		else if (string.equals(GameStrings.buttons[141])) {
			ScreenManager.showDialog("\u4f60\u786e\u5b9a\u653e\u5f03\u5f53\u524d\u751f\u6210\u7279\u6548\uff0c\u66f4\u6362\u5176\u4ed6\u88c5\u5907\u9644\u9b54\uff1f",
					"", dialog.sceneId + 3, -1, false, dialog, null);
		}
	}

	public static void initEnchantTitle(final GameScene dialog) {
		final GameScene toComplete = dialog != null ? dialog : ScreenManager.openScene(53);
		toComplete.title = GameStrings.titles[162];
		toComplete.contentHeight = (short) (toComplete.findWidget(53004).y + toComplete
				.findWidget(53004).height);
	}

	public static void handleMenuSelection(final GameScene dialog) {
		if (dialog.getPlacement(0).getInt() == 1) {
			// Selections other than 0, 1 and 2 change nothing here, but widget 88013 is still
			// hidden below in every case.
			switch (((ListBox) dialog.findWidget(88011)).getSelectedIndex()) {
				case 0:
					removeSlotIfEmpty(dialog);
					dialog.title = "\u6e38\u620f" + GameStrings.titles[198];
					dialog.caption = null;
					dialog.hideWidget(88012);
					dialog.hideWidget(88014);
					dialog.showWidget(88021, false);
					dialog.showWidget(88022, false);
					dialog.contentHeight = dialog.findWidget(88022).y + dialog.findWidget(88022).height;
					break;

				case 1:
					dialog.title = GameStrings.titles[28];
					dialog.hideWidget(88012);
					dialog.hideWidget(88021);
					dialog.hideWidget(88022);
					dialog.hideWidget(88014);
					dialog.showWidget(88031, false);
					dialog.showWidget(88032, true);
					dialog.showWidget(88033, false);
					dialog.findWidget(88011).linkId = 88032;
					dialog.focusWidget(88031);
					dialog.contentHeight = dialog.findWidget(88033).y + dialog.findWidget(88033).height;
					break;

				case 2:
					((StringValue) dialog.getPlacement(2)).setString("");
					removeSlotIfEmpty(dialog);
					dialog.hideWidget(88021);
					dialog.hideWidget(88022);
					dialog.activateWidget(88014);
					dialog.bindAction(88013, 2402, 7, dialog.getPlacement(1).getInt(), null);
					dialog.setFocusIndex(0);
					break;
			}
		}
		dialog.hideWidget(88013);
	}

	public static void handleDialogResult(final GameScene dialog) {
		// With no entry under the current widget id, no packet is sent at all.
		final Widget widget = GameScene.findEntry(dialog, dialog.currentId, 1000);
		if (widget != null) {
			if (dialog.currentId == 88013) {
				final int command = dialog.getPlacement(0).getInt();
				if (command == 4) {
					ServerConnection.showChoices(new String[]{GameStrings.buttons[12], GameStrings.buttons[22]}, dialog);
				}
				else if (command == 6) {
					ParamList.getInstance();
					ParamList.send(1535, new NumberValue((short) 6),
							new IntValue(widget.dataId), new IntValue(0), new IntValue(0));
					GameView.setBusy(true, false);
				}
				else if (widget.dataId != -1) {
					// Packet 2402 carries subtype 6 when an entry also exists under 1001, and
					// subtype 1 otherwise.
					if (GameScene.findEntry(dialog, dialog.currentId, 1001) == null)
					{
						ParamList.getInstance();
						ParamList.send(2402, new NumberValue((short) 1),
								new IntValue(widget.dataId));
					}
					else {
						ParamList.getInstance();
						ParamList.send(2402, new NumberValue((short) 6),
								new IntValue(widget.dataId));
					}
				}
			}
			else if (dialog.currentId == 88032)
			{
				ParamList.getInstance();
				ParamList.send(1314, new NumberValue((short) 5));
				GameView.setBusy(true, false);
			}
			else if (dialog.currentId == 88033)
			{
				GameView.setBusy(true, false);
				ParamList.getInstance();
				ParamList.send(1032, new ByteMessage((byte) 27), new IntValue(widget.dataId));
			}
			else if (dialog.currentId == 88014) {
				GameHud.open((GameScene) null, 4, 0);
			}
		}
	}

	public static void handleChoiceResult(final GameScene dialog) {
		if (dialog.getPlacement(0) != null) {
			final TextField textField = (TextField) dialog.findWidget(1003);
			if (dialog.getPlacement(0).getInt() != 0) {
				if (textField.isShown()) {
					// An empty text field returns before the switch. No packet is sent and the
					// dialog stays open.
					if (textField.getText().equals("")) {
						return;
					}
					ParamList.getInstance();
					ParamList.send(1303, new ByteMessage((byte) 4),
							new IntValue(textField.getNumber()));
				}
				else {
					ParamList.getInstance();
					ParamList.send(1303, new ByteMessage((byte) 6));
				}
			}
			else if (dialog.getData(2) != null) {
				// Dialog 1008 returns here, so the switch below, including its closing default, is
				// skipped.
				if (dialog.currentId == 1008) {
					return;
				}
				final Item[] list = (Item[]) dialog.getData(2);

				if (dialog.findWidget(1003).isShown()) {
					((StringValue) list[list.length - 1]).setString(dialog.findWidget(1003).getText());
				}

				ParamList.getInstance();
				ParamList.sendPacket(list, 0);

				if (list[0].getInt() == 1056) {
					if (list[1].getInt() == 32) {
						SessionState.activePlayer.setState(true, 3);
					}
				}
			}
			else if (dialog.callback != null) {
				// Placement 5 holds a widget-style id whose thousands part is the scene id, so
				// 52003 gives scene 52. If that scene is gone, the method returns before the
				// switch.
				final GameScene sceneIn = ScreenManager.findScene(dialog.getPlacement(5).getInt() / 1000);
				if (sceneIn == null) {
					return;
				}
				dialog.callback.onResult(dialog.getPlacement(5).getInt(), sceneIn);
			}
			// Values 124 to 127 keep the dialog open. Every other value closes one scene.
			switch (dialog.getPlacement(5).getInt()) {
				case 124:
					final ListBox listBox = (ListBox) dialog.findWidget(1011);
					final int selectedIndex = listBox.getSelectedIndex();
					int masked = 1;
					// This builds masked = 2^selectedIndex, so index 3 gives 8. From index 32 on,
					// the int product wraps to 0 and the toggle below changes no bit.
					for (int i = 0; i < selectedIndex; ++i) {
						masked *= 2;
					}

					// 切换选中频道在掩码中的位，并更新图标
					if ((ActionHandler.channelMask & masked) != 0) {
						ActionHandler.channelMask &= ~masked;
						listBox.setIcon(new Sprite(70018), selectedIndex);
					}
					else {
						ActionHandler.channelMask |= masked;
						listBox.setIcon(new Sprite(70017), selectedIndex);
					}
					// The channel is reported muted exactly when its bit is now clear.
					ActionHandler.setChannelMuted(selectedIndex,
							(ActionHandler.channelMask & masked) == 0);
					break;

				case 125:
				case 126:
					break;

				case 127:
					if (dialog.currentId == 1004) {
						ActionHandler.getInstance().createChatWindow(
								ActionHandler.getInstance().countActiveGroupMembers() > 0 ? GameStrings.buttons[12] : null);
					}
					break;

				default:
					ScreenManager.closeScenes(1);
					break;
			}
		}
	}

	public static void handleStatusDialog(final GameScene dialog) {
		final int selection = dialog.getPlacement(6).getInt();

		// Both values are read on entry, before placement 5 or 6 can change below.
		if (dialog.getPlacement(5).getInt() <= 127 || selection <= 127) {
			switch (selection) {
				case 124:
					Image.writeRecord(GameStrings.recordStore, 2, Integer.toString(ActionHandler.channelMask));
					break;

				case 127:
					if (dialog.findWidget(1005).isShown()) {
						if (SessionState.activePlayer != null) {
							final int overflow = SessionState.activePlayer.getFlags();
							// This clears bit 0x80 of the player's flags and stores the result at
							// attribute index 33. refresh then applies it.
							SessionState.activePlayer.attributes.setElementAt(new IntValue(
									overflow & ~0x80), 33);
							SessionState.activePlayer.refresh();
						}
						ParamList.getInstance();
						ParamList.send(1009, new NumberValue((short) 130));
						Image.writeRecord(GameStrings.recordStore, 2, Integer.toString(ActionHandler.channelMask));
					}
					else {
						// If widget 1005 is hidden, the method returns without reaching the close
						// below.
						return;
					}
					break;
			}
		}

		// Only placement 0 equal to 0 runs the callback and closes one scene. The callback is
		// skipped when the target scene no longer exists.
		if (dialog.getPlacement(0).getInt() == 0) {
			if (dialog.callback != null) {
				final GameScene target = ScreenManager.findScene(dialog.getPlacement(5).getInt() / 1000);
				if (target != null) {
					dialog.callback.onResult(dialog.getPlacement(6).getInt(), target);
				}
			}
			ScreenManager.closeScenes(1);
		}
	}

	/**
	 * Walks the units from last to first and appends matches to result. With excludeSelf set,
	 * every unit must be a Companion, because each one is cast before its kind is tested.
	 */
	private Vector collectVisibleUnits(final Vector units, final Vector result, final boolean excludeSelf) {
		final MapView mapView = MapView.getInstance();
		for (int i = units.size() - 1; i >= 0; --i) {
			final MapActor actor = (MapActor) units.elementAt(i);
			if (excludeSelf && !Companion.isPlayerKind(((Companion) actor).getKind())) {
				continue;
			}
			if (this.filterMode == 1 && !hasEntry(actor.groupId)) {
				continue;
			}
			if (this.filterMode >= 2 && this.filterMode <= 4) {
				// `&&` binds tighter than `||`. Filter modes 2 to 4 keep only units with hp at or
				// below 0, and with excludeSelf they also drop hidden units.
				if (actor.getHp() > 0 || excludeSelf && actor.isHidden(false)) {
					continue;
				}
			}
			if (mapView.isOnScreen(actor, 0, 0)) {
				addTarget(actor, result);
			}
			// A partner is checked on its own on-screen test, so it can be added even when its
			// owner is off screen.
			if (this.filterMode != 1 && !excludeSelf && ((Unit) actor).getPartner() != null
					&& mapView.isOnScreen(((Unit) actor).getPartner(), 0, 0)) {
				addTarget(((Unit) actor).getPartner(), result);
			}
		}
		return result;
	}

	public static GameScene createPetPropertyDialog(final int physicalBase, final int unitId) {
		final GameScene dialog = ScreenManager.openScene(8);
		dialog.title = "\u5ba0\u7269\u5c5e\u6027";
		GameView.setBusy(true, false);
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) 33), new IntValue(unitId));
		dialog.getPlacement(0).setInt(physicalBase);
		dialog.getPlacement(1).setInt(unitId);
		updateTab(dialog, true);
		return dialog;
	}

	/**
	 * Types 3 and 4 hide the list widgets. Types 0, 6 and 7 get three fixed column slots. The
	 * action bound below is 1525/0 for type 4, 1019/39 for 3, 1019/44 for 6, and 1019/15
	 * otherwise.
	 */
	public static GameScene makeEntryFor(final GameScene dialog, final int entryType) {
		final GameScene dialog1 = dialog != null ? dialog : ScreenManager.openScene(12);
		dialog1.setParam(0, new IntValue(entryType));
		ActionHandler.prepareList(dialog1, entryType, 12003);
		if (entryType != 3 && entryType != 4) {
			if (entryType == 0 || entryType == 6 || entryType == 7) {
				final ItemGrid grid = (ItemGrid) dialog1.findWidget(12004);
				grid.setSlot(new ItemSlot("\u540d\u79f0", GameStrings.unitLabels[3], 0), 0);
				grid.setSlot(new ItemSlot(GameStrings.titles[93], GameStrings.unitLabels[3], 0), 1);
				grid.setSlot(new ItemSlot(GameStrings.titles[94], GameStrings.unitLabels[3], 0), 2);
			}
		}
		else {
			dialog1.hideWidget(12002);
			dialog1.hideWidget(12003);
			dialog1.focusWidget(12003);
		}
		collectItems(dialog1, entryType == 0);
		int targetSymbol = 0;
		int event = 0;
		if (entryType == 4) {
			targetSymbol = 1525;
			event = 0;
		}
		else if (entryType == 3) {
			targetSymbol = 1019;
			event = 39;
		}
		else if (entryType == 6) {
			targetSymbol = 1019;
			event = 44;
		}
		else {
			targetSymbol = 1019;
			event = 15;
		}
		dialog1.bindAction(12001, targetSymbol, event, ((ItemGrid) dialog1.findWidget(12001)).getItemCount(), null);
		dialog1.setFocusIndex(0);
		return dialog1;
	}

	/**
	 * item is dereferenced further down in every path, state 0 included, so it must not be null.
	 * The request packet is sent only when a new scene is opened.
	 */
	public static GameScene makeEntryWith(final GameScene dialog, final int state, final Item item) {
		GameScene dialog2;
		if (dialog == null) {
			dialog2 = ScreenManager.openScene(7);
			GameView.setBusy(true, false);
			if (state == 0) {
				ParamList.getInstance();
				ParamList.send(1006, new ByteMessage((byte) 6),
						new ByteMessage((byte) 0));
			}
			else if (item.getType() == 6) {
				sendCheckPacket(new IntValue(0), item);
			}
			else {
				sendCheckPacket(item, new StringValue(""));
			}
		}
		else {
			dialog2 = dialog;
		}
		// State 0 needs SessionState.activePlayer to be set.
		if (state == 0) {
			((ItemSlot) dialog2.findWidget(7028)).bindValue(SessionState.activePlayer.getArmor(), 1);
		}

		dialog2.getPlacement(0).setInt(state);
		if (item.getType() == 6) {
			dialog2.getPlacement(1).setInt(0);
		}
		else {
			dialog2.setParam(1, item);
		}

		((ListBox) dialog2.findWidget(7003)).scrollTo(0);
		if (state == 11) {
			((ItemSlot) dialog2.findWidget(7046)).setLabel(GameStrings.messages[30]);
			((ItemSlot) dialog2.findWidget(7047)).setLabel(GameStrings.messages[31]);
			((ItemSlot) dialog2.findWidget(7048)).setLabel(GameStrings.buttons[12]);
		}
		updateTab(dialog2, true);
		return dialog2;
	}

	public static GameScene makeChoice(final GameScene dialog, final String question, final String response,
			final Item[] options) {
		final GameScene dialog2 = dialog != null ? dialog : ScreenManager.openScene(9);
		// The text of 9009 is set even when question is empty. The widget is only shown for a
		// non-empty question.
		if (!question.equals("")) {
			dialog2.showWidget(9009, true);
		}
		((ItemSlot) dialog2.findWidget(9009)).tooltip = response;
		dialog2.setText(9009, question);
		dialog2.setParams(0, options);
		final ScrollMenu menu = (ScrollMenu) dialog2.findWidget(9003);
		menu.setContentSize(0, menu.getContentHeight());
		dialog2.focusWidget(9006);
		GameView.setBusy(false, false);
		return dialog2;
	}

	/**
	 * The single instance is created on the first call and returned on every later one.
	 */
	public static Dialogs create() {
		if (instance == null) {
			instance = new Dialogs();
		}
		return instance;
	}

	/**
	 * Every record whose element 0 equals key is updated, not just the first. Records must be
	 * Item[] long enough for index.
	 */
	public static void updateListEntries(final int key, final int index,
			final int value) {
		for (int i = SessionState.records.size() - 1; i >= 0; --i) {
			final Item[] dapePlacement = (Item[]) SessionState.records.elementAt(i);
			if (dapePlacement[0].getInt() == key) {
				dapePlacement[index].setInt(value);
			}
		}
	}

	/**
	 * options[0] labels the second slot, so options must not be empty. The rest are joined with
	 * "_" after each one, so {"a","b","c"} gives "b_c_".
	 */
	public static void setupOptionList(final int iconType, final int unit, final String[] options, final GameScene dialog) {
		final Sprite icon = ItemTags.cardFromCode(iconType);
		final ItemGrid grid = (ItemGrid) dialog.findWidget(9006);
		final ItemSlot slot = new ItemSlot("", 0, 0);
		if (icon != null) {
			slot.setSprite(icon);
			dialog.activateWidget(9006);
		}
		grid.setSlot(slot, 0);
		final ItemSlot slot2 = new ItemSlot(options[0], 0, 0);
		// Units 0 to 9 use the label table. Any other value is shown in unsigned form.
		if (unit >= 0 && unit < 10) {
			slot2.unitLabel = GameStrings.unitLabels[unit];
		}
		else {
			slot2.unitLabel = UiHelper.unsignedByte(ItemTags.toUnsigned(unit));
		}
		grid.setSlot(slot2, 1);
		final ScrollMenu menu = (ScrollMenu) dialog.findWidget(9003);

		StringBuffer str = UiHelper.appendString((StringBuffer) null, "");
		menu.clear();
		// 其余选项以 "_" 分隔拼接
		for (int i = 1; i < options.length; ++i) {
			UiHelper.appendString(str, options[i]);
			UiHelper.appendString(str, "_");
		}
		menu.setLines(str.toString());
		menu.setContentSize(0, menu.getContentHeight());
		dialog.focusWidget(9006);
		// The content height ends at the bottom of the menu. For example, y 40 and height 120 give
		// 160.
		dialog.contentHeight = menu.y + menu.height;
	}

	/**
	 * A packetCmd of 0 means either the case already sent its own packet or the action is unknown.
	 * In both cases nothing more is sent below.
	 */
	private static void sendActionPacket(
			final int action,
			final Item arg1,
			final Item arg2,
			final Item arg3) {
		int packetCmd = 0;
		// Packet 1521 uses this default subtype 14, since its cases leave packetType unchanged.
		int packetType = 14;

		switch (action) {
			case 2803:
			case 2804:
			case 2805:
			case 2806:
			case 2812:
			case 2815:
			case 2856:
			case 2857:
			case 2905:
			case 2906:
				packetCmd = 1521;
				break;
			case 2877:
				packetCmd = 1534;
				packetType = 1;
				break;
			case 2871:
			case 2878:
				ParamList.getInstance();
				ParamList.send(1506, new NumberValue((short) 3),
						arg1, arg2);
				break;
			case 2872:
				packetCmd = 1009;
				packetType = 126;
				break;
			case 2825:
				packetCmd = 1534;
				packetType = 6;
				break;
			case 2826:
				packetCmd = 1534;
				packetType = 8;
				break;
			case 2847:
				packetCmd = 1009;
				packetType = 113;
				break;
			case 2852:
				packetCmd = 1009;
				packetType = 119;
				break;
			case 2870:
				packetCmd = 1009;
				packetType = 124;
				break;
			case 2823:
				packetCmd = 1009;
				packetType = 104;
				break;
			case 2824:
				packetCmd = 1009;
				packetType = 105;
				break;
			case 2827:
				ParamList.getInstance();
				ParamList.send(1009, new NumberValue(
						(short) 107), arg1, arg2, arg3);
				break;
			case 2846:
				ParamList.getInstance();
				ParamList.send(1506, new NumberValue((short) 12), arg1,
						arg2);
				break;
			case 2882:
				packetCmd = 1534;
				packetType = 11;
				break;
			case 2881:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue(
						(short) 21), arg1, new IntValue(arg2.getInt()));
				break;
			case 2883:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue((short) 14),
						arg1, new IntValue(arg2.getInt()));
				break;
			case 2888:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue(
						(short) 24), arg1, new IntValue(arg2.getInt()));
				break;
			case 100:
				packetCmd = 1107;
				packetType = 43;
				break;
			case 101:
				ParamList.getInstance();
				ParamList.send(1107, new NumberValue((short) 47));
				break;
		}

		if (packetCmd > 0) {
			ParamList.getInstance();
			ParamList.send(packetCmd, new NumberValue((short) packetType), arg1);
		}

		// The busy flag is set for every action, including ones that sent nothing.
		GameView.setBusy(true, false);
	}

	public static void sendCheckPacket(final Item arg1, final Item arg2) {
		ParamList.getInstance();
		ParamList.send(1303, new ByteMessage((byte) 1), arg1, arg2, new IntValue(1));
	}

	public static void sendSummonRequest(final IntValue arg) {
		if (currentState() == 0) {
			ParamList.getInstance();
			ParamList.send(1023, new NumberValue((short) 6), arg);
		}
		else {
			Vector list = SessionState.records;
			// Fewer than 9 records allows the request. At 9 or more, only a message is shown.
			if (list.size() < 9) {
				ParamList.getInstance();
				ParamList.send(1023, new NumberValue((short) 2), arg);
			}
			else {
				ScreenManager.showMessage(GameStrings.messages[419]);
			}
		}
	}

	public static void drawPetLabels(final Graphics g, final GameScene gGameScene) {
		final Sprite sprite1 = new Sprite(4411910);
		final ItemSlot slot = (ItemSlot) gGameScene.findWidget(48009);
		int h = sprite1.getHeight();
		// `-` binds tighter than `>>`, so this centres the sprite. A slot width of 100 and sprite
		// width of 20 give an offset of 40.
		final int x_ = slot.x + (slot.width - sprite1.width >> 1);
		sprite1.draw(g, x_, slot.y, 0);
		sprite1.draw(g, x_, gGameScene.findWidget(48010).y
				+ (gGameScene.findWidget(48010).height - h),
				1);
		final ItemSlot slot2 = (ItemSlot) gGameScene.findWidget(48007);
		final int y_ = slot2.y + (slot2.height - sprite1.width >> 1);
		sprite1.draw(g, slot2.x, y_, 6);
		sprite1.draw(g, MapView.screenWidth - slot2.x - h, y_, 5);
	}

	private static void sendSystemNotice(final String text, byte kind) {
		final GameScene dialog = ScreenManager.showDialog(text, "", 126,
				126, false, null, null);
		// The notice carries its expiry time, 10000 ms after now, in param 1.
		dialog.setParam(1, new LongValue(System.currentTimeMillis() + 10000L));
		dialog.setParam(9, new IntValue(kind));
		dialog.setParam(10, new StringValue(text));

		dialog.hideWidget(1004);
	}

	/**
	 * An empty title or message hides its widget. Placements 5 and 6 store the two ints that
	 * handleChoiceResult and handleStatusDialog read back later.
	 */
	public static void openDialog(final String dialogTitle, final String dialogMessage,
			final int blockInputUntil, final int allowInputFrom, final boolean removeSymbols, final Loadable decorator,
			final GameScene dialog, final String[] choices) {
		final ScrollMenu menu = (ScrollMenu) dialog.findWidget(1001);
		menu.clear();
		if (!dialogTitle.equals("")) {
			dialog.placeWidget(menu, false);
			menu.setText(dialogTitle);
		}
		else {
			dialog.hideWidget(1001);
		}
		if (dialogMessage.equals("")) {
			dialog.hideWidget(1002);
		}
		else {
			dialog.showWidget(1002, false);
			dialog.setText(1002, dialogMessage);
		}
		if (choices != null) {
			final ListBox selectionList = (ListBox) dialog.findWidget(1006);
			// The list height is the row height times the choice count. For example, 3 choices at
			// 20 give 60.
			selectionList.setContentSize(0, selectionList.rowHeight * choices.length);
			selectionList.setItems(choices);
			dialog.revealWidget(1006);
		}
		else {
			dialog.hideWidget(1006);
		}
		if (!removeSymbols) {
			dialog.hideWidget(1003);
		}
		else {
			dialog.revealWidget(1003);
		}
		dialog.selectWidget(1001);
		dialog.getPlacement(5).setInt(blockInputUntil);
		dialog.getPlacement(6).setInt(allowInputFrom);
		dialog.callback = decorator;
	}

	public static void removeUnit(final MapActor obj) {
		emptyList.removeElement(obj);
		// This keeps counter a valid index after removal. With 3 units left and counter 3, it
		// resets to 0. An empty list also resets it to 0.
		if (counter >= emptyList.size()) {
			counter = 0;
		}
	}

	private static int counter;
}
