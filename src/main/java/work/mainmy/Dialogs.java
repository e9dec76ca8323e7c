package work.mainmy;

import app.model.ByteMessage;
import app.model.BoolValue;
import app.model.PacketBuilder;
import engine.core.RecordStore;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NetStats;
import app.model.NumberValue;
import app.model.Option;
import app.model.StringValue;
import app.model.UiHelper;
import app.model.ZipReader;
import app.zip.TilePoint;

import compat.midp.lcdui.Graphics;

import engine.core.SettingsForm;

import work.actor.AutoWalker;
import work.actor.Companion;
import work.actor.Entity;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.Marker;
import work.actor.Creature;
import work.actor.SessionState;
import work.actor.Unit;
import work.highwnd.InputForm;
import work.tables.GameStrings;
import work.tables.Loadable;
import work.tables.Sprite;
import work.tables.SoundManager;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

import java.util.Vector;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.UiHelper;
import java.util.Vector;
import work.actor.Companion;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import java.util.Vector;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;
import work.tables.GameStrings;
import work.tables.Sprite;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import java.util.Vector;
import work.actor.Companion;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.Unit;
import work.tables.GameStrings;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.TextField;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import java.util.Vector;
import work.actor.ItemTags;
import work.actor.MapView;
import work.actor.SessionState;
import work.highwnd.InputForm;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.Widget;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import java.util.Vector;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import java.util.Vector;
import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.Widget;

import java.util.Vector;
import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import work.actor.AutoWalker;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.highwnd.InputForm;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;
import work.widget.ListBox;
import work.widget.ListBox;
import work.widget.ListBox;
import work.widget.ListBox;
import work.widget.ListBox;

/**
 * 各种对话框弹出的入口
 */
public final class Dialogs
{
	/**
	 * Created on the first getInstance call and then reused, so every caller of an instance method
	 * shares one set of timers, lists and login texts.
	 */
	private static Dialogs instance; // 唯一对象

	/**
	 * Static flag, separate from the isActive() method further down; handlePasswordAction sets it
	 * to false after sending record 1055 on the primary link.
	 */
	public static boolean   isActive                    = false;
	public static boolean   isBusy                      = false;

	public static Vector  pendingItems     = null;
	/**
	 * handleEnchant (52006) fills this with int pairs {entity id, row}: one for each chosen effect
	 * and {52002, 0} for the item. showPopupAt takes the same two numbers and sets this to null
	 * when its grid is missing. resetByCode(52) clears it when the enchant window closes.
	 */
	public static Vector  cachedHit        = null;
	public static boolean enabled          = true;
	/**
	 * The server row chosen by sendRequest: the list row for a pick, or 0 on the saved-server
	 * path. submitNickname writes it as one byte into record 1001.
	 */
	public static int     currentIndex     = 0;

	/**
	 * The texts of fields 114007-114009 of the registration screen. buildRecord writes all three,
	 * so this must hold three entries before any buildRecord call.
	 */
	public static String[] pendingAccount = null;

	/**
	 * Last send times in ms for pingServer (30 s) and autoCollect (70 s). Both start at 0, so the
	 * first call of each always passes its throttle.
	 */
	private long startTime;
	private long endTime;

	/**
	 * The selection passed to showPage on its last call; a change rebuilds the target list.
	 * collectVisibleUnits reads it: 1 keeps team members only, and 2 to 4 keep only actors whose
	 * health is 0 or less.
	 */
	private int filterMode;

	/**
	 * The texts of login fields 2003 and 2004, kept by saveAccountSettings (actions 2 and 3).
	 * sendRequest writes both into records 1077 and 1051. updateCountdown's kind 2 sends them
	 * again, with null sent as an empty string.
	 */
	public String title;
	public String title2;

	/**
	 * Four empty lists, made each time the mall entry 32001 opens and before the 1508/1 request
	 * goes out.
	 */
	public Vector[]               lists;
	/**
	 * A flat list of strings in groups of three (type, value, text), appended by showNotice.
	 * loadEntryList reads entry n at n*3, n*3+1 and n*3+2. initPanelState(6) creates it and
	 * resetByCode(6) drops it.
	 */
	public Vector                 entryList;
	/**
	 * Numeric strings, one per type-3 entry of entryList in order, with the first type-1 entry's
	 * value last. applyPageChange parses the selected one, or the last one on back, as the 2032
	 * argument.
	 */
	public Vector                 enchantSlots;
	/**
	 * Rows of Item[] for window 89: [0], [1] and [2] go to requestTravel, and [3] is the row label
	 * that showList shows. initPanelState(89) creates it and resetByCode(89) sets it to null.
	 */
	public Vector                 effects;
	/**
	 * The instance methods use connection, owner and panel without a null check, so all three have
	 * to be assigned before any of those methods run.
	 */
	public ServerConnection       connection;
	public ActionHandler          owner;
	public GameHud                panel;
	/**
	 * The target name on sendRequest's saved-server path (index below 0), passed on to
	 * UiHelper.sendReport.
	 */
	public String                 hint                = "";
	private byte                  mode                = 0;
	/**
	 * layoutWidth and columnCount are the divisors used by toMapPoint. refreshGroups sets them to
	 * the map's pixel size over 124. The start value 1 leaves points unchanged, and refreshGroups
	 * must leave both nonzero.
	 */
	private int                   layoutWidth         = 1;
	private int                   columnCount         = 1;
	public String                 lastMessage         = null;
	/**
	 * lastGroup and counter2 keep the MapView tileY and tileX seen by the last showPage call; when
	 * either differs, showPage rebuilds cycleTargets.
	 */
	private int lastGroup = 0;
	/**
	 * Twelve model ids indexed by the appearance number n (0-11) in shiftSlotIndex, which loads
	 * costTable[n] into slot 10011.
	 */
	private final int[]           costTable           = {
			111000, 211000, 131000, 231000, 222000, 242000, 113000, 123000, 134000, 234000, 144000, 244000
	};
	int counter2 = 0;
  /**
   * Six Items per row, built by buildRows and read by handleRowAction at row*6+k: name, x, y,
   * companion id (0 when entry[5] is nonzero), travel target, and companion mode byte.
   */
  private Vector itemForms=null;
    /**
     * The actors showPage steps through, in the order collectVisibleUnits and insertByDistance
     * give them. The static counter indexes this list, and removeUnit keeps that index inside it.
     */
    public static Vector cycleTargets = new Vector<>();
    public Vector records;
    /**
     * timers[0] is the start in ms and timers[1] the wait in ms of window 50's timed close.
     * applyFlags and updateCooldown set them, and 0 in timers[0] means no timer is running.
     */
    public long[] timers = new long[2];
	// Lists, flags and login keys that ActionHandler, PacketDispatcher, PacketHandler and MainScene read or fill here.
	// The open NPC window's items (warehouse 19, shop 44, window 145), one list under the names its
	// callers use: the warehouse's cards (1204 grade -55) and the shop's goods table (1510) fill it, the
	// windows' grids show it. It is emptied when such a window opens (ActionHandler.initListByType).
	public static Vector  bagOwner         = new Vector();
	/**
	 * These five names hold the same Vector object as bagOwner, so adding to or clearing any one
	 * of them changes them all. Assigning a new Vector to one of these fields would split it from
	 * the others.
	 */
	public static Vector  sharedItems      = bagOwner;
	public static Vector  itemList         = bagOwner;
	public static Vector  dialogItems      = new Vector();
	public static Vector  itemSlots        = bagOwner;
	public static Vector  slotItems        = bagOwner;
	public static boolean rememberAccount  = false;
	public static boolean confirmed        = false;
	public byte[]                 loginKey;
	public byte[]                 loginToken;
	public Vector                 extraEntries        = new Vector();
	public Vector                 history             = new Vector();
	public int                    page                = 0;
	public Vector                 entries;
    public static Vector listCache;
    public static Vector itemQueue = new Vector<>();
  public String primaryText;
  public String secondaryText;
  private static int selectedIndex;
  public static Vector pendingEntries;
  private static boolean dirty=false;
  public static boolean visible=true;
  public static Vector cycleEntries=new Vector<>();
  private long entryStart;
  private long entryEnd;
  private int pendingState;
  public String currentTitle;
  public Vector activeBindings;
  public String pendingTarget=null;
  int pendingIndex=0;
  /**
   * The same twelve ids as costTable. indexOfStep returns the position of a model id here, and
   * showScene adds that position to 90020 to pick a role's sprite.
   */
  private final int[] slotSurchargeId={111000,211000,131000,231000,222000,242000,113000,123000,134000,234000,144000,244000};
    public static Vector sharedList = new Vector();
    public String currentText;

	/**
	 * Acts only in state 3 (attachment 1). Attachment 0 must then hold the MapActor and attachment
	 * 5 an int[] of at least three values: the first two go to startMove as the target and the
	 * third as its last argument.
	 */
	public static void initScreenUI(final GameScene dialog) {
		if ((dialog.getAttachment(1).getValue()) == 3) {
			final int[] integerValues = (int[]) dialog.getAttached(5);
			((MapActor) dialog.getAttached(0)).startMove(integerValues[0], integerValues[1], true, integerValues[2]);
		}
	}

	/**
	 * handleTouch calls this when the tapped marker is already selected. Attachment 1 is that
	 * marker row from SessionState.pendingItems, and GameHud window 6 opens with row[2] as its
	 * value and row[3] as its title. Nothing opens while SessionState.pendingList is empty.
	 */
	public static void setCardLabel(final GameScene dialog) {
		if (SessionState.pendingList.size() != 0) {
			final Item[] options = (Item[]) dialog.getAttached(1);
			GameHud.open((GameScene) null, 6, options[2].getValue()).title = options[3].toString();
		}
	}

	/**
	 * Answers the two-entry menu that handleCommand builds for commands 2803 and 2815, by the
	 * index of the picked entry (panel value 10). Entry 0 sends 1521/1 with the id in the selected
	 * row of list 56003. Entry 1 opens forge window 57 for the window's command through
	 * applyActionEffect, passing field 1003's value.
	 */
	public static void sendSpellMessage(final GameScene dialog) {
		switch (ServerConnection.getPanelValue(10)) {
			case 0:
				ParamList.getInstance();
				ParamList.send(1521, new NumberValue((short) 1), new IntValue(
						GameScene.findEntity(dialog, 56003, 1000).upAction));
				GameView.setBusy(true, false);
				break;
			case 1:
				applyActionEffect(null, dialog.getAttachment(0).getValue(), new IntValue(GameScene.findEntity(dialog,
						56003, 1000).upAction), dialog.getFieldValue(1003), null);
				break;
		}
	}

	/**
	 * Acts only on taps in list 56003. Every other command opens the forge window for the selected
	 * row at once; 2803 and 2815 first ask with a two-entry menu, which sendSpellMessage answers.
	 */
	public static void handleCommand(final GameScene dialog) {
		if (dialog.upAction == 56003) {
			final int command = dialog.getAttachment(0).getValue();
			if (command != 2803 && command != 2815) {
				applyActionEffect(null, command, new IntValue(GameScene.findEntity(dialog,
						56003, 1000).upAction), dialog.getFieldValue(1003), null);
			}
			else {
				ServerConnection.buildListMenu(new String[]{"\u5b66\u4e60", GameStrings.menuLabels[2]}, dialog);
			}
		}
	}

	/**
	 * Gives each of the four effect rows of list 52005 a 70017 icon, the icon handleEnchant pairs
	 * with flag 0 in attachment 0's int[4]. initPanelState(52) starts those flags at 0, so icons
	 * and flags agree when the window opens.
	 */
	public static void initEnchantSlots(final GameScene dialog) {
		final GameScene toComplete = dialog != null ? dialog : ScreenManager.create(52);
		toComplete.title = "\u88c5\u5907\u9644\u9b54";
		final ListBox listBox = (ListBox) toComplete.getEntity(52005);
		final Sprite[] sprites = new Sprite[4];
		for (int i = 0; i < 4; ++i) {
			sprites[i] = new Sprite(70017);
		}
		listBox.setIcons(sprites);
	}

	/**
	 * Answers the menu over the enchant item slot by the picked label (banner text 10). The view
	 * label sends 1032/1 with the item id kept in the slot's down action. The replace label asks
	 * first, with result code itemId + 3 back to this window.
	 */
	public static void handleEnchantChoice(final GameScene dialog) {
		final String string = ServerConnection.loadBannerText(10);
		final Widget widget = GameScene.findEntity(dialog, 52002, -1);
		if (string.equals(GameStrings.buttons[2])) {
			ParamList.getInstance();
			ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(widget.downAction),
					new IntValue(0));
			GameView.setBusy(true, false);
		}
		else if (string.equals(GameStrings.buttons[141])) {
			ScreenManager.showDialog("\u4f60\u786e\u5b9a\u653e\u5f03\u5f53\u524d\u751f\u6210\u7279\u6548\uff0c\u66f4\u6362\u5176\u4ed6\u88c5\u5907\u9644\u9b54\uff1f",
					"", dialog.itemId + 3, -1, false, dialog, null);
		}
	}

	public static void initEnchantTitle(final GameScene dialog) {
		final GameScene toComplete = dialog != null ? dialog : ScreenManager.create(53);
		toComplete.title = GameStrings.titles[162];
		toComplete.contentHeight = (short) (toComplete.getEntity(53004).y + toComplete
				.getEntity(53004).height);
	}

	/**
	 * Only mode 1 (attachment 0, set by openModeScreen) reads the tab of list 88011. Entity 88013
	 * is hidden at the end in every mode and tab.
	 */
	public static void handleMenuSelection(final GameScene dialog) {
		if (dialog.getAttachment(0).getValue() == 1) {
			switch (((ListBox) dialog.getEntity(88011)).getGroup()) {
				case 0:
					// Tab 0 removes the 88031-88033 group if tab 1 left it showing, and ends the
					// scroll height at the bottom of 88022.
					removeSlotIfEmpty(dialog);
					dialog.title = "\u6e38\u620f" + GameStrings.titles[198];
					dialog.hideEntity(88012);
					dialog.hideEntity(88014);
					dialog.setVisible(88021, false);
					dialog.setVisible(88022, false);
					dialog.contentHeight = dialog.getEntity(88022).y + dialog.getEntity(88022).height;
					break;

				case 1:
					dialog.title = GameStrings.titles[28];
					dialog.hideEntity(88012);
					dialog.hideEntity(88021);
					dialog.hideEntity(88022);
					dialog.hideEntity(88014);
					dialog.setVisible(88031, false);
					dialog.setVisible(88032, true);
					dialog.setVisible(88033, false);
					// Pointing 88011's down action at 88032 makes the d-pad move from the tab bar
					// into the tab-1 group; removeSlotIfEmpty sets it back to 88013.
					dialog.getEntity(88011).downAction = 88032;
					dialog.setCurrent(88031);
					dialog.contentHeight = dialog.getEntity(88033).y + dialog.getEntity(88033).height;
					break;

				case 2:
					((StringValue) dialog.getAttachment(2)).setValue("");
					removeSlotIfEmpty(dialog);
					dialog.hideEntity(88021);
					dialog.hideEntity(88022);
					dialog.showEntityById(88014);
					dialog.setStatsArray(88013, 2402, 7, dialog.getAttachment(1).getValue(), null);
					dialog.setFocusIndex(0);
					break;
			}
		}
		dialog.hideEntity(88013);
	}

	/**
	 * Dispatches on the entity id the tap landed on (upAction). Nothing happens when no cell is
	 * selected there (widget is null).
	 */
	public static void handleDialogResult(final GameScene dialog) {
		final Widget widget = GameScene.findEntity(dialog, dialog.upAction, 1000);
		if (widget != null) {
			if (dialog.upAction == 88013) {
				// In list 88013 the window mode picks the request. Mode 4 opens a menu; mode 6
				// sends 1535/6 with the row id and two zeros. Any other mode sends 2402 for rows
				// whose id is not -1: subcode 6 when the 1001 lookup finds a cell, 1 otherwise.
				final int command = dialog.getAttachment(0).getValue();
				if (command == 4) {
					ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[12], GameStrings.menuLabels[22]}, dialog);
				}
				else if (command == 6) {
					ParamList.getInstance();
					ParamList.send(1535, new NumberValue((short) 6),
							new IntValue(widget.upAction), new IntValue(0), new IntValue(0));
					GameView.setBusy(true, false);
				}
				else if (widget.upAction != -1) {
					if (GameScene.findEntity(dialog, dialog.upAction, 1001) == null)
					{
						ParamList.getInstance();
						ParamList.send(2402, new NumberValue((short) 1),
								new IntValue(widget.upAction));
					}
					else {
						ParamList.getInstance();
						ParamList.send(2402, new NumberValue((short) 6),
								new IntValue(widget.upAction));
					}
				}
			}
			else if (dialog.upAction == 88032)
			{
				ParamList.getInstance();
				ParamList.send(1314, new NumberValue((short) 5));
				GameView.setBusy(true, false);
			}
			else if (dialog.upAction == 88033)
			{
				GameView.setBusy(true, false);
				ParamList.getInstance();
				ParamList.send(1032, new ByteMessage((byte) 27), new IntValue(widget.upAction));
			}
			else if (dialog.upAction == 88014) {
				GameHud.open((GameScene) null, 4, 0);
			}
		}
	}

	/**
	 * Handles a button of the generic dialog (scene 1, filled by openDialog). Attachment 5 is the
	 * result code given when the dialog opened. Three request paths come first, and then that code
	 * decides whether the dialog stays open.
	 */
	public static void handleChoiceResult(final GameScene dialog) {
		if (dialog.getAttachment(0) != null) {
			final TextField textField = (TextField) dialog.getEntity(1003);
			// A nonzero attachment 0 marks the number-entry form. With field 1003 shown it sends
			// 1303/4 with the number, and returns without closing when the field is empty. With
			// the field hidden it sends 1303/6.
			if (dialog.getAttachment(0).getValue() != 0) {
				if (textField.isEnabled()) {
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
			else if (dialog.getAttached(2) != null) {
				if (dialog.upAction == 1008) {
					return;
				}
				final Item[] list = (Item[]) dialog.getAttached(2);

				if (dialog.getEntity(1003).isEnabled()) {
					((StringValue) list[list.length - 1]).setValue(dialog.getEntity(1003).getText());
				}

				ParamList.getInstance();
				ParamList.sendFrom(list, 0);

				if (list[0].getValue() == 1056) {
					if (list[1].getValue() == 32) {
						SessionState.activePlayer.stopWith(true, 3);
					}
				}
			}
			else if (dialog.callback != null) {
				// Result codes are the asking window's item id plus an offset, so dividing by 1000
				// finds the asking scene: code 53001 gives scene 53. The callback runs only while
				// that scene is still open.
				final GameScene sceneIn = ScreenManager.findByType(dialog.getAttachment(5).getValue() / 1000);
				if (sceneIn == null) {
					return;
				}
				dialog.callback.configure(dialog.getAttachment(5).getValue(), sceneIn);
			}
			// Codes 124-127 keep the dialog open here, and any other code closes type 1. The early
			// returns above skip this switch and leave the dialog open.
			switch (dialog.getAttachment(5).getValue()) {
				case 124:
					final ListBox listBox = (ListBox) dialog.getEntity(1011);
					final int selectedIndex = listBox.getGroup();
					// masked is 2 to the power of the picked row, the bit for that channel in
					// channelMask: row 0 gives 1, row 3 gives 8.
					int masked = 1;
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
					// The second argument is true when the bit is now clear, after the toggle
					// above.
					ActionHandler.sendFilterToggle(selectedIndex,
							(ActionHandler.channelMask & masked) == 0);
					break;

				case 125:
				case 126:
					break;

				case 127:
					if (dialog.upAction == 1004) {
						ActionHandler.getInstance().createChatWindow(
								ActionHandler.getInstance().unreadCount() > 0 ? GameStrings.menuLabels[12] : null);
					}
					break;

				default:
					ScreenManager.closeType(1);
					break;
			}
		}
	}

	/**
	 * Runs when the generic dialog closes with its second code (attachment 6). Codes 124 and 127
	 * first store the channel mask in record 2 of the system settings.
	 */
	public static void handleStatusDialog(final GameScene dialog) {
		final int selection = dialog.getAttachment(6).getValue();

		if (dialog.getAttachment(5).getValue() <= 127 || selection <= 127) {
			switch (selection) {
				case 124:
					RecordStore.write(GameStrings.systemSetPrefKey, 2, Integer.toString(ActionHandler.channelMask));
					break;

				case 127:
					// Code 127 acts only while entity 1005 is enabled. It clears bit 0x80 in the
					// player's flags (0xFF becomes 0x7F), writes the result to entry 33, updates
					// the team group and sends 1009/130. With 1005 disabled it returns at once and
					// the dialog stays open.
					if (dialog.getEntity(1005).isEnabled()) {
						if (SessionState.activePlayer != null) {
							final int overflow = SessionState.activePlayer.getFlags();
							SessionState.activePlayer.entries.setElementAt(new IntValue(
									overflow & ~0x80), 33);
							SessionState.activePlayer.updateTeamGroup();
						}
						ParamList.getInstance();
						ParamList.send(1009, new NumberValue((short) 130));
						RecordStore.write(GameStrings.systemSetPrefKey, 2, Integer.toString(ActionHandler.channelMask));
					}
					else {
						return;
					}
					break;
			}
		}

		// Attachment 0 is the BoolValue that initPanelState(1) sets false. While it reads 0, the
		// callback gets the second code and the dialog closes.
		if (dialog.getAttachment(0).getValue() == 0) {
			if (dialog.callback != null) {
				final GameScene target = ScreenManager.findByType(dialog.getAttachment(5).getValue() / 1000);
				if (target != null) {
					dialog.callback.configure(dialog.getAttachment(6).getValue(), target);
				}
			}
			ScreenManager.closeType(1);
		}
	}

	/**
	 * Walks the list from its end and adds each matching actor that MapView shows, in distance
	 * order through insertByDistance. With excludeSelf true, every element is cast to Companion
	 * and must pass isAttackFrame. With it false, every element is cast to Unit, and its carried
	 * actor is added as well, except in filter mode 1.
	 */
	private Vector collectVisibleUnits(final Vector units, final Vector result, final boolean excludeSelf) {
		final MapView mapView = MapView.getInstance();
		for (int i = units.size() - 1; i >= 0; --i) {
			final MapActor actor = (MapActor) units.elementAt(i);
			if (excludeSelf && !Companion.isAttackFrame(((Companion) actor).getKind())) {
				continue;
			}
			if (this.filterMode == 1 && !isFollower(actor.getActorId())) {
				continue;
			}
			// Modes 2-4 keep only actors whose health is 0 or less; in the Companion list an actor
			// with status flag 128 is dropped as well.
			if (this.filterMode >= 2 && this.filterMode <= 4) {
				if (actor.getHealth() > 0 || excludeSelf && actor.hasStatusFlag(128)) {
					continue;
				}
			}
			if (mapView.isInView(actor, 0, 0)) {
				insertByDistance(actor, result);
			}
			if (this.filterMode != 1 && !excludeSelf && ((Unit) actor).getCarried() != null
					&& mapView.isInView(((Unit) actor).getCarried(), 0, 0)) {
				insertByDistance(((Unit) actor).getCarried(), result);
			}
		}
		return result;
	}

	/**
	 * Opens the pet profile (scene 8) and asks for its data with 1127/33. Attachment 0 takes the
	 * tab state and attachment 1 the unit id, which updateTab sends again while a tab is still
	 * empty.
	 */
	public static GameScene createPetPropertyDialog(final int physicalBase, final int unitId) {
		final GameScene dialog = ScreenManager.create(8);
		dialog.title = "\u5ba0\u7269\u5c5e\u6027";
		GameView.setBusy(true, false);
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) 33), new IntValue(unitId));
		dialog.getAttachment(0).setValue(physicalBase);
		dialog.getAttachment(1).setValue(unitId);
		updateTab(dialog, true);
		return dialog;
	}

	/**
	 * Opens or refills the friends window (scene 12). Attachment 0 keeps the entry type, which
	 * handleCommand3 reads as orderCount to choose its menus.
	 */
	public static GameScene makeEntryFor(final GameScene dialog, final int entryType) {
		final GameScene dialog1 = dialog != null ? dialog : ScreenManager.create(12);
		dialog1.setAttachment(0, new IntValue(entryType));
		ActionHandler.setOptionLabels(dialog1, entryType, 12003);
		// Types 3 and 4 hide the tab bar and its list; types 0, 6 and 7 get the three-column
		// header.
		if (entryType != 3 && entryType != 4) {
			if (entryType == 0 || entryType == 6 || entryType == 7) {
				final ItemGrid grid = (ItemGrid) dialog1.getEntity(12004);
				grid.setCell(new ItemSlot("\u540d\u79f0", GameStrings.colorPalette[3], 0), 0);
				grid.setCell(new ItemSlot(GameStrings.menuTexts[93], GameStrings.colorPalette[3], 0), 1);
				grid.setCell(new ItemSlot(GameStrings.menuTexts[94], GameStrings.colorPalette[3], 0), 2);
			}
		}
		else {
			dialog1.hideEntity(12002);
			dialog1.hideEntity(12003);
			dialog1.setCurrent(12003);
		}
		setPanelVisible(dialog1, entryType == 0);
		int targetSymbol = 0;
		int event = 0;
		// Picks the list request by type: 4 is 1525/0, 3 is 1019/39, 6 is 1019/44, and any other
		// type is 1019/15, so type 7 asks for 1019/15. setStatsArray stores the request and
		// consumeStat(0) sends it.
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
		dialog1.setStatsArray(12001, targetSymbol, event, ((ItemGrid) dialog1.getEntity(12001)).getCellCount(), null);
		dialog1.consumeStat(0);
		dialog1.setFocusIndex(0);
		return dialog1;
	}

	/**
	 * Opens or refreshes the profile window (scene 7). item is read on every call, state 0
	 * included, so it must not be null. Type-6 items are stored as 0 in attachment 1; other items
	 * are stored as the Item itself.
	 */
	public static GameScene showInfo(final GameScene dialog, final int state, final Item item) {
		GameScene dialog2;
		if (dialog == null) {
			dialog2 = ScreenManager.create(7);
			GameView.setBusy(true, false);
			// Only a new window sends a request: 1006/6 for the own profile (state 0), 1303/1 with
			// 0 and the item for a type-6 item, and 1303/1 with the item and an empty string
			// otherwise.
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
		if (state == 0) {
			((ItemSlot) dialog2.getEntity(7028)).loadModel(SessionState.activePlayer.getArmor(), 1);
		}

		dialog2.getAttachment(0).setValue(state);
		if (item.getType() == 6) {
			dialog2.getAttachment(1).setValue(0);
		}
		else {
			dialog2.setAttachment(1, item);
		}

		((ListBox) dialog2.getEntity(7003)).onResize(0);
		// State 11 relabels the three action buttons (7046, 7047, 7048) that handleActorMenu
		// answers for that state.
		if (state == 11) {
			((ItemSlot) dialog2.getEntity(7046)).setName(GameStrings.notices[30]);
			((ItemSlot) dialog2.getEntity(7047)).setName(GameStrings.notices[31]);
			((ItemSlot) dialog2.getEntity(7048)).setName(GameStrings.menuLabels[12]);
		}
		updateTab(dialog2, true);
		return dialog2;
	}

	/**
	 * Opens or refills the text window (scene 9). options are stored as parameter set 0, and the
	 * scroll menu is sized to its full text height. The busy mark is cleared because this window
	 * is the reply being shown.
	 */
	public static GameScene makeChoice(final GameScene dialog, final String question, final String response,
			final Item[] options) {
		final GameScene dialog2 = dialog != null ? dialog : ScreenManager.create(9);
		if (!question.equals("")) {
			dialog2.setVisible(9009, true);
		}
		((ItemSlot) dialog2.getEntity(9009)).tooltip = response;
		dialog2.setEntityText(9009, question);
		dialog2.setParams(0, options);
		final ScrollMenu menu = (ScrollMenu) dialog2.getEntity(9003);
		menu.setSize(0, menu.getTotalHeight());
		dialog2.setCurrent(9006);
		GameView.setBusy(false, false);
		return dialog2;
	}

	public static Dialogs getInstance() {
		if (instance == null) {
			instance = new Dialogs();
		}
		return instance;
	}

	/**
	 * Every team row (an Item[] in SessionState.bufferList) whose [0] equals key gets value at
	 * index; all matching rows change, not only the first.
	 */
	public static void report(final int key, final int index,
			final int value) {
		for (int i = SessionState.bufferList.size() - 1; i >= 0; --i) {
			final Item[] dapePlacement = (Item[]) SessionState.bufferList.elementAt(i);
			if (dapePlacement[0].getValue() == key) {
				dapePlacement[index].setValue(value);
			}
		}
	}

	/**
	 * Builds the text window's header. Cell 0 gets an icon from iconType, and entity 9006 is shown
	 * only when one exists. Cell 1 gets the name options[0]. A unit of 0-9 is a palette index; any
	 * other value goes through toUnsigned and unsignedByte to a colour.
	 */
	public static void setupOptionList(final int iconType, final int unit, final String[] options, final GameScene dialog) {
		final Sprite icon = ItemTags.cardFromCode(iconType);
		final ItemGrid grid = (ItemGrid) dialog.getEntity(9006);
		final ItemSlot slot = new ItemSlot("", 0, 0);
		if (icon != null) {
			slot.setOverlay(icon);
			dialog.showEntityById(9006);
		}
		grid.setCell(slot, 0);
		final ItemSlot slot2 = new ItemSlot(options[0], 0, 0);
		if (unit >= 0 && unit < 10) {
			slot2.colour = GameStrings.colorPalette[unit];
		}
		else {
			slot2.colour = UiHelper.unsignedByte((int) ItemTags.toUnsigned(unit));
		}
		grid.setCell(slot2, 1);
		final ScrollMenu menu = (ScrollMenu) dialog.getEntity(9003);

		StringBuffer str = UiHelper.appendString((StringBuffer) null, "");
		menu.clear();
		// 其余选项以 "_" 分隔拼接
		for (int i = 1; i < options.length; ++i) {
			UiHelper.appendString(str, options[i]);
			UiHelper.appendString(str, "_");
		}
		menu.addDelimitedItems(str.toString());
		menu.setSize(0, menu.getTotalHeight());
		dialog.setCurrent(9006);
		dialog.contentHeight = menu.y + menu.height;
	}

	/**
	 * Turns a forge command into a request. Most commands only set packetCmd and packetType, and
	 * [packetType, arg1] is sent at the end; a few commands send at once with more arguments. The
	 * busy mark is set in every case, including a command that matches no case and sends nothing.
	 */
	private static void sendActionPacket(
			final int action,
			final Item arg1,
			final Item arg2,
			final Item arg3) {
		// packetType stays 14 for the 2803 group, so those commands send 1521/14 with arg1; 2852,
		// for example, sends 1009/119.
		int packetCmd = 0;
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
			// 2881, 2883 and 2888 send arg2 as a new IntValue of its value, so arg2 may be any
			// Item kind.
			case 2881:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue(
						(short) 21), arg1, new IntValue(arg2.getValue()));
				break;
			case 2883:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue((short) 14),
						arg1, new IntValue(arg2.getValue()));
				break;
			case 2888:
				ParamList.getInstance();
				ParamList.send(1534, new NumberValue(
						(short) 24), arg1, new IntValue(arg2.getValue()));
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

		GameView.setBusy(true, false);
	}

	/**
	 * Request 1303/1 with the two given items and a final 1; showInfo and the friends menu send it
	 * to open a profile.
	 */
	public static void sendCheckPacket(final Item arg1, final Item arg2) {
		ParamList.getInstance();
		ParamList.send(1303, new ByteMessage((byte) 1), arg1, arg2, new IntValue(1));
	}

	/**
	 * Outside a team (teamSize 0) this sends 1023/6. In a team it sends 1023/2 while bufferList
	 * has fewer than 9 rows; at 9 or more it only shows message 419.
	 */
	public static void sendSummonRequest(final IntValue arg) {
		if (teamSize() == 0) {
			ParamList.getInstance();
			ParamList.send(1023, new NumberValue((short) 6), arg);
		}
		else {
			Vector list = SessionState.bufferList;
			if (list.size() < 9) {
				ParamList.getInstance();
				ParamList.send(1023, new NumberValue((short) 2), arg);
			}
			else {
				ScreenManager.showMessage(GameStrings.messages[419]);
			}
		}
	}

	/**
	 * Draws one sprite four times around the pet picture: centred over 48009 and at the bottom of
	 * 48010 with transforms 0 and 1, then left and right of 48007 with transforms 6 and 5. For
	 * centring, a 60-pixel slot and a 20-pixel sprite give an offset of 20.
	 */
	public static void drawPetLabels(final Graphics g, final GameScene gGameScene) {
		final Sprite sprite1 = new Sprite(4411910);
		final ItemSlot slot = (ItemSlot) gGameScene.getEntity(48009);
		int h = sprite1.getHeight();
		final int x_ = slot.x + (slot.width - sprite1.width >> 1);
		sprite1.paint(g, x_, slot.y, 0);
		sprite1.paint(g, x_, gGameScene.getEntity(48010).y
				+ (gGameScene.getEntity(48010).height - h),
				1);
		final ItemSlot slot2 = (ItemSlot) gGameScene.getEntity(48007);
		final int y_ = slot2.y + (slot2.height - sprite1.width >> 1);
		sprite1.paint(g, slot2.x, y_, 6);
		// The right copy mirrors the left x: the screen width minus the slot's x minus the sprite
		// height.
		sprite1.paint(g, GameView.screenWidth - slot2.x - h, y_, 5);
	}

	/**
	 * Opens a dialog with result codes 126 and 126 and a deadline 10 s from now in attachment 1.
	 * updateCountdown shows the seconds left after the text in attachment 10, and at the deadline
	 * sends 1081 with the kind from attachment 9.
	 */
	private static void sendSystemNotice(final String text, byte kind) {
		final GameScene dialog = ScreenManager.showDialog(text, "", 126,
				126, false, null, null);
		dialog.setAttachment(1, new LongValue(System.currentTimeMillis() + 10000L));
		dialog.setAttachment(9, new IntValue(kind));
		dialog.setAttachment(10, new StringValue(text));

		dialog.hideEntity(1004);
	}

	/**
	 * Fills the generic dialog (scene 1). An empty title hides 1001 and an empty message hides
	 * 1002; choices become rows of list 1006 sized to fit them; field 1003 shows only when
	 * removeSymbols is true. The two codes go to attachments 5 and 6 for handleChoiceResult,
	 * handleStatusDialog and updateCountdown.
	 */
	public static void openDialog(final String dialogTitle, final String dialogMessage,
			final int blockInputUntil, final int allowInputFrom, final boolean removeSymbols, final Loadable decorator,
			final GameScene dialog, final String[] choices) {
		final ScrollMenu menu = (ScrollMenu) dialog.getEntity(1001);
		menu.clear();
		if (!dialogTitle.equals("")) {
			dialog.setVisible(menu.itemId, false);
			menu.loadItems(dialogTitle);
		}
		else {
			dialog.hideEntity(1001);
		}
		if (dialogMessage.equals("")) {
			dialog.hideEntity(1002);
		}
		else {
			dialog.setVisible(1002, false);
			dialog.setEntityText(1002, dialogMessage);
		}
		if (choices != null) {
			final ListBox selectionList = (ListBox) dialog.getEntity(1006);
			selectionList.setSize(0, selectionList.rowHeight * choices.length);
			selectionList.setItems(choices);
			dialog.showEntityById(1006);
		}
		else {
			dialog.hideEntity(1006);
		}
		if (!removeSymbols) {
			dialog.hideEntity(1003);
		}
		else {
			dialog.showEntityById(1003);
		}
		dialog.setCurrent(1001);
		dialog.getAttachment(5).setValue(blockInputUntil);
		dialog.getAttachment(6).setValue(allowInputFrom);
		dialog.callback = decorator;
	}

	/**
	 * After the actor is removed, counter goes back to 0 if it points past the end: three targets
	 * with counter 2, minus one, leave counter 0.
	 */
	public static void removeUnit(final MapActor obj) {
		cycleTargets.removeElement(obj);
		if (counter >= cycleTargets.size()) {
			counter = 0;
		}
	}

	/**
	 * Index of the next target in cycleTargets, shared by showPage and removeUnit.
	 */
	private static int counter;

    /**
     * 按与视野原点的距离把角色插入有序列表（仅限可见角色）。
     */
    private static void insertByDistance(MapActor actor, Vector vector) {
        // Actors that MapView does not list as visible are skipped. The distance is the squared
        // tile distance from the view origin. The scan from the back inserts the actor after the
        // last element that is not farther: distances 1, 4, 9 plus a new 4 give 1, 4, 4, 9.
        if (MapView.getInstance().visibleItems.contains(actor)) {
            if (vector.size() > 0) {
                int originX = MapView.getInstance().originX;
                int originY = MapView.getInstance().originY;
                int dx = actor.tileX - originX;
                int dy = actor.tileY - originY;
                int distance = dy * dy + dx * dx;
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
            // Reached for an empty list, or when every element is farther; the actor goes first.
            vector.insertElementAt(actor, 0);
        }
    }

    /**
     * 应用操作效果。
     */
    public static void applyActionEffect(GameScene gs, int command, Item argWorld, Item pending, Item argActor) {
        // Scene 57 is the forge window. Attachment 0 gets the command and attachment 2 the layout
        // state that handleForge reads as forgeType: 0 for the 2803 and 2804 groups, 1 for most
        // others, 2 for 100 and 101, 3 for 2871 and 2878, 4 for 2846.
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
                // The item id divided by 1000 decides whether 57040 and 57041 get setVisible(…,
                // false). 325000123 gives 325000, inside 320001-329999, so the call is skipped.
                // The 2804 group uses the wider range up to 339999.
                if (argWorld.getValue() / 1000 < 320001 || argWorld.getValue() / 1000 > 329999) {
                    gs.setVisible(57041, false);
                    gs.setVisible(57040, false);
                }
                state = 0;
                break;

            // 2804 also changes 57024, the button handleForge answers only for command 2804.
            case 2804:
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
                if (argWorld.getValue() / 1000 < 320001 || argWorld.getValue() / 1000 > 339999) {
                    gs.setVisible(57041, false);
                    gs.setVisible(57040, false);
                }
                state = 0;
                break;

            // These three hide 57003 and then share state 1 with the group below.
            case 2881:
            case 2882:
            case 2888:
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
                // 2846, 2871 and 2878 replace the pending argument with IntValue(0), so
                // sendActionPacket sends 0 as their second item.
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
        currentIndex = index;
        if (index >= 0) {
            int col = ((ItemGrid) gs.getEntity(4001)).getGroup() / 2;
            // Nothing is sent without the 2003 text or on an empty row.
            if (title == null) {
                return;
            }
            if (((ItemGrid) gs.getEntity(4001)).getCell(col * 2) == null) {
                return;
            }
            targetName = ((ItemSlot) ((ItemGrid) gs.getEntity(4001)).getCell(col * 2)).getText();
            action = (Item[]) ((Vector) gs.getAttached(0)).elementAt(col);
            mapName = action[1].toString();
            flag = 0;
        } else {
            currentIndex = 0;
            targetName = hint;
            // The saved login record is split on | and its field 6 becomes the server name; flag 1
            // marks this path.
            String cache = RecordStore.read(GameStrings.loginPrefKey, 1);
            if (cache != null) {
                String[] parts = UiHelper.splitString(cache, "|");
                mapName = parts[6];
                flag = 1;
            } else {
                mapName = "";
                flag = 1;
            }
        }
        PacketBuilder bean2 = new PacketBuilder();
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
            // A new random state for each login, kept in MyMidlet.state; later records such as
            // 1081 reuse that value.
            MyMidlet.state = UiHelper.nextRandom(1999999999);
            bean2.writeCommand(1051);
            bean2.writeString(title);
            bean2.writeString(title2);
            bean2.writeString(mapName);
            bean2.writeInt(0);
            // Record 1 of the network settings must hold a number here. loadLevel is the check the
            // login paths run before this.
            bean2.writeByte(Integer.parseInt(RecordStore.read(GameStrings.netSetPrefKey, 1)));
            bean2.writeByte(0);
            bean2.writeString(ServerConnection.loadStartupConfig());
        }
        // Bit 64 of AutoWalker.moveFlags, switched by login entry 2033, turns this report off.
        if ((AutoWalker.moveFlags & 64) == 0) {
            UiHelper.sendReport(title, title2, targetName, mapName, mode);
        }
        bean2.writeInt(GameStrings.frameHeight);
        bean2.writeByte(flag);
        bean2.writeByte(0);
        bean2.writeInt(MyMidlet.state);
        byte[] data = bean2.build();
        connection.sendToPrimary(data);
        GameView.setBusy(false, true);
    }

    /**
     * 在指定面板的选中位置绘制浮动提示。
     */
    public static void showPopupAt(GameScene gs, Graphics g, int entityId, int attachVal) {
        // Draws the effect marker in window 52 for one {entity, row} pair from cachedHit. Rows of
        // 52004 get the attachment-2 sprite at x+70 and at y+30 plus row height times the row. The
        // 52002 slot gets the attachment-1 sprite under its centre. Any other id draws nothing.
        if (gs == null) {
            return;
        }
        ItemGrid grid = (ItemGrid) gs.getEntity(entityId);
        if (grid == null) {
            cachedHit = null;
            return;
        }
        app.item.Sprite img;
        int x;
        int y;
        if (entityId == 52004) {
            int offsetY = grid.y + 30;
            int offsetX = grid.x + 70;
            int entryHeight = grid.getRowHeight(0);
            // Row height 24, row 2 and grid y 100 give y 178.
            int cellY = entryHeight * attachVal + offsetY;
            img = (app.item.Sprite) gs.getAttached(2);
            x = offsetX;
            y = cellY;
        } else if (entityId == 52002) {
            ItemSlot slot = (ItemSlot) GameScene.findEntity(gs, entityId, attachVal);
            int baseX = slot.x + slot.width / 2 + 5;
            int baseY = slot.y + slot.height + 18;
            img = (app.item.Sprite) gs.getAttached(1);
            x = baseX;
            y = baseY;
        } else {
            return;
        }
        UiHelper.drawSpriteIfSet(img, -1, x, y, g);
    }

    /**
     * 重置输入框并写入文字。
     */
    public static void setInputText(GameScene gs, String text) {
        ScrollMenu field = (ScrollMenu) gs.getEntity(10042);
        field.scrollPause = field.height;
        field.clear();
        field.appendItem(text);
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
        ((ItemSlot) gs.getEntity(48014))
                .setName(sb.toString());
    }

    /**
     * 刷新面板头部的头像、等级与名称。
     */
    public static void refreshHeader(GameScene gs, GameScene mapScene, ItemTags mapData, String label, String mapName) {
        // Refreshes the chat input header. The icon in cell 0 of 1009 follows mapScene's
        // attachment 0: 1, 2 (with attachment 2 as the card code), or any other value. The map
        // name goes to 1013.
        if (gs == null) {
            return;
        }
        if (mapData != null) {
            ItemGrid headerGrid = (ItemGrid) gs.getEntity(1009);
            gs.updateWidget(headerGrid, false);
            if (mapScene.getAttachment(0).getValue() == 1) {
                headerGrid.addTextItem(ItemTags.cardFromCode(3201), 0);
            } else if (mapScene.getAttachment(0).getValue() == 2) {
                headerGrid.addTextItem(ItemTags.cardFromCode(mapScene.getAttachment(2).getValue()), 0);
            } else {
                headerGrid.addTextItem(ItemTags.cardFromCode(3200), 0);
            }
            headerGrid.setCell(new NumericLabel(0, 0, 1, 0, mapData.points), 1); // the unit price (the goods table's price)

            ItemSlot nameLabel = (ItemSlot) gs.getEntity(1013);
            nameLabel.setName(mapName);
            nameLabel.colour = GameStrings.colorPalette[6];
            gs.updateWidget(nameLabel, false);
        }

        // A room label takes space from the status field: a field at x 10 with width 200 and a
        // label of width 50 become x 60 and width 150.
        if (!label.equals("")) {
            ItemSlot roomLabel = (ItemSlot) gs.getEntity(1010);
            gs.updateWidget(roomLabel, false);
            roomLabel.setName(label);
            roomLabel.colour = GameStrings.colorPalette[6];
            TextField statusField = (TextField) gs.getEntity(1003);
            statusField.width = (short) (statusField.width - roomLabel.width);
            statusField.x = (short) (statusField.x + roomLabel.width);
        }

        gs.layoutFrom(1001);
        gs.getEntity(1013).setPosition(0, gs.getEntity(1009).y);
    }

    /**
     * 收集技能栏数值并发送。
     */
    public static void sendBatchCommand(GameScene gs, short cmd, Item focusData, int cooldownVal) {
        // Builds the array for 1534/cmd: [0] the id in 57004's down action, [1] focusData or
        // 57005's up action, [2] the row count as a byte, then one short per grid row. Without
        // focusData a 4-row grid gives 7 items with a count of 4. With focusData only the first
        // three items are sent.
        ItemGrid skillGrid = (ItemGrid) gs.getEntity(57006);
        int slotCount;
        if (focusData == null) {
            slotCount = skillGrid.getRowCount() + 3;
        } else {
            slotCount = 3;
        }
        Item[] ary = new Item[slotCount];
        IntValue hpVal = new IntValue(GameScene.findEntity(gs, 57004, 0).downAction);
        ary[0] = hpVal;
        if (focusData == null) {
            ary[1] = new IntValue(GameScene.findEntity(gs, 57005, 0).upAction);
        } else {
            ary[1] = focusData;
        }
        ByteMessage countVal = new ByteMessage((byte) (slotCount - 3));
        ary[2] = countVal;
        int maskBitWidth = skillGrid.getColumns();
        int offset = skillGrid.getGroup();
        // The selected row is the group divided by the column count. For cmd 2 that row carries
        // the cooldown, with negative values sent as 0; every other row carries the item id of its
        // first cell.
        int selSlot = offset / maskBitWidth;
        int idx = 3;

        while (idx < slotCount) {
            if (cmd == 2 && idx - 3 == selSlot) {
                int effectiveCooldown = cooldownVal;
                if (cooldownVal < 0) {
                    effectiveCooldown = 0;
                }
                ary[idx] = new NumberValue((short) effectiveCooldown);
            } else {
                Widget sl = skillGrid.getCell((idx - 3) * maskBitWidth);
                ary[idx] = new NumberValue((short) sl.itemId);
            }
            idx++;
        }

        ParamList.getInstance();
        ParamList.send(1534, new NumberValue(cmd), ary);
        GameView.setBusy(true, false);
    }

    public static void setPanelVisible(GameScene gs, boolean visible) {
        if (!visible) {
            gs.hideEntity(12005);
            gs.hideEntity(12006);
            gs.hideEntity(12007);
        } else {
            gs.showEntityById(12005);
            gs.showEntityById(12006);
            gs.showEntityById(12007);
        }
    }

    /**
     * 遍历格子范围，显示列出的格子，隐藏其余格子。
     */
    private static void hideUnusedSlots(GameScene gs, int[] visibleSlots) {
        // Shows each offset from 5 to 79 (5 to 39 in the pet profile, scene 8) that visibleSlots
        // lists, and hides the rest. The scan resumes after the last match, so visibleSlots must
        // be in ascending order, as every caller passes it. 7090 and 7091 are hidden afterwards,
        // and updateTab shows them again where needed.
        int slotCount = 77 + 2;
        if (gs.itemId / 1000 == 8) {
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
                    gs.setVisible(gs.itemId + v, false);
                    slotIdx++;
                    break;
                }
                j++;
            }

            if (!found) {
                gs.hideEntity(gs.itemId + v);
            }
            v++;
        }

        gs.hideEntity(7090);
        gs.hideEntity(7091);
    }

    /**
     * 布局 info 弹出窗。
     */
    private void layoutPopup(GameScene gs, Item[] arg) {
        // Places the map image of window 84 and stores the selected marker row. Attachment 0 is
        // the map sprite, and arg is the row with x in [0], y in [1] and the label in [3]. The
        // offsets go to attachments 3 and 4 for drawArena and handleTouch.
        Sprite img = (Sprite) gs.getAttached(0);

        int posX;
        int posY;
        int imgW;
        int imgH;
        if (arg != null) {
            posX = 0;
            posY = 0;
            imgW = img.width;
            imgH = img.getHeight();

            // A map wider than the screen is shifted so the marker's x sits at the screen centre,
            // clamped to the edges. With screen 240 and map 400, marker 50 gives 70, clamped to 0;
            // marker 350 gives -230, clamped to -160. A narrower map is centred: a width of 200
            // gives 20.
            if (imgW > GameView.screenWidth) {
                posX = (GameView.screenWidth >> 1) - arg[0].getValue();
                if (posX > 0) {
                    posX = 0;
                } else if (posX + imgW < GameView.screenWidth) {
                    posX = GameView.screenWidth - imgW;
                }
            } else if (imgW < GameView.screenWidth) {
                posX = GameView.screenWidth - imgW >> 1;
            }

            if (imgH > GameView.screenHeight) {
                posY = (GameView.screenHeight >> 1) - arg[1].getValue();
                if (posY > 0) {
                    posY = 0;
                } else if (posY + imgH < GameView.screenHeight) {
                    posY = GameView.screenHeight - imgH;
                }
            } else if (imgH < GameView.screenHeight) {
                posY = GameView.screenHeight - imgH >> 1;
            }

            // A non-empty label shows a tooltip 10 pixels right of the marker and one font height
            // above it. An empty label or a null arg closes the tooltip with showTooltip(0).
            String msg = arg[3].toString();
            if (!msg.equals("")) {
                panel.showTooltip(gs.itemId,
                        arg[0].getValue() + posX + 10,
                        arg[1].getValue() + posY - GameStrings.fontHeight,
                        new String[]{msg});
                panel.showTooltip(gs.itemId);
            } else {
                panel.showTooltip(0);
            }
        } else {
            panel.showTooltip(0);
            posX = 0;
            posY = 0;
        }

        gs.setAttachment(1, arg);
        gs.getAttachment(3).setValue(posX);
        gs.getAttachment(4).setValue(posY);
    }

    /**
     * 从末尾起选中第一个有动作的格子。
     */
    public static void compactList(ItemGrid grid) {
        // Scans from the last row upward and moves the cursor to the first row whose first cell
        // has a nonzero down action; with no such row the cursor stays where it is.
        int columns = grid.getColumns();
        int i = grid.getRowCount() - 1;
        while (i >= 0) {
            Widget slot = grid.getCell(i * columns);
            if (slot != null && slot.downAction != 0) {
                grid.onResize(columns * i);
                break;
            }
            i--;
        }
    }

    /**
     * 应用默认 entry。
     */
    public static void applyDefaultEntry(ParamList buf) {
        // Acts only in a team. buf int 1 is a member id; its row becomes the leader row
        // (activeRows) and moves to the front of bufferList, and team window 43 is refreshed.
        byte mode = teamSize();
        if (mode == 0) {
            return;
        }
        Item[] entry = findEntry(buf.getInt(1));
        SessionState.activeRows = entry;
        ActionHandler.isWindowReady(ScreenManager.findByType(43), 0);

        Vector bufList = SessionState.bufferList;
        bufList.removeElement(entry);
        bufList.insertElementAt(entry, 0);
    }

    /**
     * 从 ParamList 构造表格条目列表。
     */
    public static void buildEntryList(ParamList buf, GameScene gs) {
        // Fills the server list (4001) with two cells per row, name and load tag, from len rows
        // collected into attachment 0; attachment 1 gets a sprite. sendRequest later reads the row
        // at group / 2.
        ItemGrid g1 = (ItemGrid) gs.getEntity(4001);

        byte len = buf.getByte(2);
        gs.title = GameStrings.notices[401];

        String[] tags = new String[]{
                "( 维护 )", "( 流畅 )", "( 拥挤 )", "( 火爆 )"
        };
        byte[] pens = new byte[]{10, 3, 6, 2};

        gs.resetWidget(4001);
        g1.resize(len * 2);
        gs.setAttachment(0, new Vector());
        gs.setAttachment(1, new Sprite(5210000));

        UiHelper.collectItems(len, 4, 3, buf.values, (Vector) gs.getAttached(0));
        Vector table = (Vector) gs.getAttached(0);

        String saved = RecordStore.read(GameStrings.loginPrefKey, 1);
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
            name.setName(row[0].toString());
            g1.setCell(name, i * 2);
            if (saved != null) {
                try {
                    // A saved record of kind 2 whose field 5 names this server moves the cursor to
                    // its name cell. Short or missing record fields throw, and the exception is
                    // ignored.
                    if (parts[0].equals("2") && parts[5].equals(name.getText())) {
                        // 选中上次保存的条目
                        g1.onResize(i * 2);
                    }
                } catch (Exception e) {
                }
            }
            int modeIdx;
            // Load values above 3 use the last tag: row[2] of 7 gives tag 3 with pen 2.
            if (row[2].getValue() < tags.length) {
                modeIdx = row[2].getValue();
            } else {
                modeIdx = tags.length - 1;
            }
            ItemSlot tag = new ItemSlot(tags[modeIdx], GameStrings.colorPalette[pens[modeIdx]], 0);
            tag.data = row[0].toString();
            g1.setCell(tag, i * 2 + 1);
        }
        gs.contentHeight = g1.y + g1.height + 10;
    }

    public static boolean canUseAbility(Unit pet) {
        // Units of a kind other than 1 pass when flag 0x200000 is set. Kind 1 passes while the
        // player is in a team (teamSize above 0).
        if (pet.kind != 1) {
            return (pet.getFlags() & 0x200000) != 0;
        }
        return teamSize() > 0;
    }

    /**
     * 处理编辑场景中的按键：移动光标、确认与取消。
     *
     * @return 已发起寻路时返回 true
     */
    public static boolean handleTouch(GameScene gs, short keyCode, short dirMask) {
        MapActor player = (MapActor) gs.getAttached(0);
        int state = gs.getAttachment(1).getValue();
        Entity partner = (Entity) gs.getAttached(2);

        // The cursor steps two tile widths in state 0 and one in state 1. When the target left by
        // tryPathDirections differs from the cursor tile, the target is set back to the tile, the
        // preview partner moves to that tile and the coordinates are redrawn. A kind-32 partner
        // gets no pixel position.
        int delta = state == 0
                ? MapView.tileWidth2 * 2
                : MapView.tileWidth2;
        if (state == 0 || state == 1) {
            player.tryPathDirections(dirMask, true, true, delta, delta);
            if (player.targetX != player.tileX || player.targetY != player.tileY) {
                player.targetX = player.tileX;
                player.targetY = player.tileY;
                if (partner != null) {
                    // 同步移动附带的对象
                    partner.tileX = player.tileX;
                    partner.tileY = player.tileY;
                    if (partner.kind != 32) {
                        ((Companion) partner).pixelX = player.tileX * MapView.tileWidth2;
                        ((Companion) partner).pixelY = player.tileY * MapView.tileHeight2;
                    }
                }
                showCoordinates(gs, player);
            }
        }

        // State 0 (map view): a confirm key starts a walk to the cursor tile. The window closes
        // and auto walk starts only when a path was found, but true is returned either way.
        if (state == 0) {
            if (keyCode == GameStrings.keyBytes[1] || keyCode == GameStrings.keyBytes[6]) {
                SessionState.activePlayer.walkTo(player.tileX, player.tileY, true, null);
                if (SessionState.activePlayer.path != null) {
                    ScreenManager.closeType(48);
                    MainScene.getInstance().setAutoWalk(true);
                }
                return true;
            }
            if (keyCode == GameStrings.keyBytes[0]) {
                ScreenManager.closeType(48);
            }
        } else if (state == 1) {
            // State 1 (building placement): attachment 3 holds the picked entry and attachment 2
            // the preview partner. Positions are packed as x*1000 + y, so tile (12, 34) is 12034.
            Item[] entry = (Item[]) gs.getAttached(3);
            if (keyCode == GameStrings.keyBytes[1] || (entry == null && keyCode == GameStrings.keyBytes[6])) {
                if (partner == null) {
                    if (entry == null) {
                        ServerConnection.buildListMenu(new String[]{"添加", "拆除"}, gs);
                    } else {
                        // With an entry but no preview (the remove path that applyTargetEffect
                        // sets up), 1312/5 is sent with flag 0 when a companion stands on the tile
                        // and 6 otherwise.
                        byte dir = SessionState.findCompanionAt((int) player.tileX, (int) player.tileY) != null ? (byte) 1 : (byte) 0;
                        ParamList.getInstance();
                        NumberValue p1 = new NumberValue((short) 5);
                        ByteMessage p2 = new ByteMessage((byte) 1);
                        int flag = (dir != 0) ? 0 : 6;
                        IntValue p3 = new IntValue(flag);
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
                    // With a preview, 1312/4 sends the entry's id item [3], the packed tile and
                    // the 0/1 switch in attachment 4.
                    ParamList.send(1312, p1, p2, ws, new IntValue(p3), gs.getAttachment(4));
                }
            } else if (keyCode == GameStrings.keyBytes[6]) {
                if (partner != null) {
                    // 切换开关状态
                    int toggled = 1 - gs.getAttachment(4).getValue();
                    gs.getAttachment(4).setValue(toggled);
                    if (partner.kind == 8) {
                        ((Companion) partner).sprite.setFlag(2, toggled == 1);
                    }
                }
            } else if (keyCode == GameStrings.keyBytes[0]) {
                // Back closes the window when nothing is picked; otherwise it drops the pick and
                // the window stays.
                if (entry == null) {
                    ScreenManager.closeType(48);
                } else {
                    gs.setAttachment(2, (Object) null);
                    gs.setAttachment(3, (Object) null);
                }
            }
        } else if (state == 2) {
            // State 2 (search): the text in attachment 8 is sent as 2499/5 unless it is the
            // literal </F>Null.
            if (keyCode == GameStrings.keyBytes[0] || keyCode == GameStrings.keyBytes[6]) {
                ScrollMenu list = (ScrollMenu) gs.getEntity(48015);
                list.clear();
                if (!gs.getAttachment(8).toString().equals("</F>Null")) {
                    ParamList.getInstance();
                    ParamList.send(2499, new NumberValue((short) 5), gs.getAttachment(8));
                    GameView.setBusy(true, false);
                }
            }
        }
        return false;
    }

    /**
     * 找出与给定坐标曼哈顿距离最近的条目；距离相同时取两轴差更小者。
     */
    private static Item[] findNearest(Vector items, Item[] offset) {
        // Both keys start at 999, so the first item below that distance wins, and <= lets a later
        // item replace an equal one. For probe (10, 10), (13, 10) has total 3 and axis gap 3,
        // while (11, 12) has total 3 and gap 1, so (11, 12) wins. An empty list gives null.
        int rowCand = 999;
        int colDiffShark = 999;
        int matchedIdx = -1;
        int idx = 0;

        while (idx < items.size()) {
            Item[] candidate = (Item[]) items.elementAt(idx);
            int rowDiff = Math.abs(candidate[0].getValue() - offset[0].getValue());
            int colDiff = Math.abs(candidate[1].getValue() - offset[1].getValue());

            int totalDiff = rowDiff + colDiff;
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
        // Acts only with the cursor on 7012. The field is cleared before the null check, so with
        // no row selected it stays empty.
        if (gs.upAction != 7012) {
            return;
        }

        ItemSlot source = (ItemSlot) GameScene.findEntity(gs, 7012, -1);
        ScrollMenu field = (ScrollMenu) gs.getEntity(7013);
        field.clear();
        if (source == null) {
            return;
        } else {
            String text = source.getText();
            field.clear();
            field.appendItem(text);
            // 内容超出高度时允许滚动
            field.setStyle(256, field.getTotalHeight() >= field.height);
        }
    }

    /**
     * 设置各控件的文字颜色。
     */
    private static void applyThemeColors(GameScene d) {
        // The offsets become ids 16001, 16005, 16007, 16009, 16017, 16018 and 16019, all with
        // palette colour 6.
        int[] colorField = new int[]{1, 5, 7, 9, 17, 18, 19};
        int idx = 0;

        while (idx < colorField.length) {
            d.getEntity(colorField[idx] + 16000).colour = GameStrings.colorPalette[6];
            idx++;
        }

        d.getEntity(16003).colour = GameStrings.colorPalette[1];
        d.getEntity(16010).colour = GameStrings.colorPalette[9];
        d.getEntity(16011).colour = GameStrings.colorPalette[9];
    }

    /**
     * 88032 显示时（每日活跃页之后）隐藏相关控件，并改写 88011 的动作。
     */
    private static void removeSlotIfEmpty(GameScene d) {
        if (d.getEntity(88032).isEnabled()) {
            d.hideEntity(88031);
            d.hideEntity(88032);
            d.hideEntity(88033);
            d.getEntity(88011).downAction = 88013;
        }
    }

    /**
     * 创建并填充列表面板。
     */
    public static GameScene createListPanel() {
        // Opens the team list (scene 15) and asks for its first page with 1023/50, the range 1 to
        // 100 and flag 0, the same three values handleTeamForm sends for a search.
        GameScene gs = ScreenManager.create(15);

        Item[] offers = new Item[]{
                new IntValue(1),
                new IntValue(100),
                new ByteMessage((byte) 0)
        };
        gs.setStatsArray(15004, 1023, 50, ((ItemGrid) gs.getEntity(15004)).getRowCount(), offers);
        gs.consumeStat(0);
        gs.setCurrent(0);

        ItemGrid size = (ItemGrid) gs.getEntity(15003);
        // The three header cells are set only while cell 0 is empty, so a reused grid keeps its
        // header.
        if (size.getCell(0) == null) {
            size.setCell(new ItemSlot(GameStrings.menuTexts[59] + GameStrings.menuTexts[154],
                    GameStrings.colorPalette[6], 0), 0);

            size.setCell(new ItemSlot(GameStrings.notices[118],
                    GameStrings.colorPalette[6], 0), 1);

            size.setCell(new ItemSlot(GameStrings.menuLabels[83],
                    GameStrings.colorPalette[6], 0), 2);
        }

        return gs;
    }

  public static GameScene showPanel(GameScene d, int actionIndex, int cmd) {
    // Scene 56 lists rows for a forge command: 2803 and 2815 use list type 4, 2856 type 20 and
    // 2905 type 21. Any other command uses type 5 and first sends 1521/25 with cmd. The list
    // request is stored with cmd as its extra item and sent by consumeStat(0).
    if(d == null) {
      d = ScreenManager.create(56);
    }
    d.getAttachment(0).setValue(actionIndex);
    int t = 5;
    switch(actionIndex) {
      case 2803:
      case 2815:
        t = 4;
        break;
      case 2856:
        t = 20;
        break;
      case 2905:
        t = 21;
        break;
    }
    if(t == 5) {
      ParamList.getInstance();
      ParamList.send(1521, new NumberValue((short) 25), new IntValue(cmd));
    }
    d.setStatsArray(56003, 1521, t, d.getAttachment(1).getValue(), new Item[] { new IntValue(cmd) });
    d.consumeStat(0);
    return d;
  }

  public static void setupTeamMenu(int team) {
    // The create-team form (scene 16). Search fields 16017-16022 are hidden. Team 0 fills a
    // default name from the player's label and the range 1 to 100. More than 5 queued rows hides
    // 16010 and 16015.
    GameScene d = ScreenManager.create(16);
    for (int i = 16017; i <= 16022; i++) {
      d.hideEntity(i);
    }
    applyThemeColors(d);
    d.hideEntity(16014);
    d.setCurrent(16006);
    if (team == 0) {
      ((ItemSlot) d.getEntity(16012)).
        setName(GameStrings.menuTexts[57]);
      ((ItemSlot) d.getEntity(16001)).
        setName(GameStrings.notices[85]);
      d.setEntityText(16006,
                      SessionState.activePlayer.getLabel() + "的队伍");
      d.setEntityText(16002, "1");
      d.setEntityText(16004, "100");
    }
    else if (team == 1) {
      ((ItemSlot) d.getEntity(16012)).
        setName(GameStrings.menuTexts[57]);
      ((ItemSlot) d.getEntity(16001)).
        setName(GameStrings.notices[85]);
    }
    if (SessionState.queuedRows.size() > 5) {
      d.hideEntity(16010);
      d.hideEntity(16015);
    }
  }

  private static void notifyOutcome(int actionIndex, int cmd) {
    // 2 sends 1127/29 and 32 sends 1032/1 for cmd; any other value sends nothing and leaves the
    // busy mark unset.
    if (actionIndex == 2) {
      ParamList.getInstance();
      ParamList.send(1127, new ByteMessage( (byte) 29), new IntValue(cmd));
    }
    else if (actionIndex == 32) {
      ParamList.getInstance();
      ParamList.send(1032, new ByteMessage( (byte) 1), new IntValue(cmd),
                     new IntValue(0));
    }
    else {
      return;
    }
    GameView.setBusy(true, false);
  }

  public static void drawArena(Graphics g, GameScene d) {
    // Draws window 84 only once its map sprite is set. It paints a full-screen fill, the map at
    // the offsets from attachments 3 and 4, an icon at the top right, and one marker per pending
    // item at the offset plus that item's x and y.
    if (d.getAttached(0) == null)
      return;
    UiHelper.drawFillRect(g, 0, 0, GameView.screenWidth, GameView.screenHeight,
                GameStrings.highlightColor);
    Item[] selected = (Item[]) d.getAttached(1);
    int x = d.getAttachment(3).getValue();
    int y = d.getAttachment(4).getValue();
    Sprite sprite = (Sprite) d.getAttached(0);
    sprite.paint(g, x, y, 0);
    sprite = (Sprite) d.getAttached(2);
    UiHelper.iconSprites[23].paint(g,
                     GameView.screenWidth -
                     UiHelper.iconSprites[23].getWidth() - 20,
                     20, 0);
    for (int i = SessionState.pendingItems.size() - 1; i >= 0; i--) {
      Item[] entry = (Item[])SessionState.pendingItems.elementAt(i);
      if ((entry[0].getValue() == selected[0].getValue()) &&
        (entry[1].getValue() == selected[1].getValue())) {
        long now = System.currentTimeMillis();
        // phase is the time since attachment 5's start, modulo 1000. 2700 ms gives 700, so frame 1
        // shows in the second half of each second, and frame 0 is restored after drawing.
        int phase = (int) ( (now - ( ( LongValue) d.getAttachment(5)).value) % (1000));

        // the selected entry blinks every half second
        if (phase > 500) {
          sprite.setFrame(1);
        }

        sprite.paint(g, x + entry[0].getValue(), y + entry[1].getValue(), 0);
        sprite.setFrame(0);
        GameHud.getInstance().drawHoverTooltip(g, d);
      }
      else {
        sprite.paint(g, x + entry[0].getValue(), y + entry[1].getValue(), 0);
      }
    }
  }

  public static void updateTab(GameScene d, boolean init) {
    // The tab is named by the label of itemId + 3. init is true on the first show and runs the
    // one-time steps: hiding unused offsets, setting the first focus and placing header icons.
    String l = GameScene.getLabel(d, d.itemId + 3);
    if (l.equals("基础")) {
      // State 0, which showInfo uses for the own profile, gets the attribute rows on the basic
      // tab; other states get the equipment page at offsets 32-51.
      int tabIndex = d.getAttachment(0).getValue();
      if (tabIndex == 0) {
        if (init) {
          ( (ItemGrid) d.getEntity(d.itemId + 8)).onResize(0);
          d.getEntity(d.itemId + 3).downAction = d.itemId + 7;
          hideUnusedSlots(d, new int[] {5,6,7,8,28,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,68,69,70,71,72,73,74,75,76});
          d.setCurrent(d.itemId + 7);
          // Overlay frames run from 9 upward in array order, 9 to 19 here, and 7079 takes frame 8.
          // Reordering ids changes which icon each slot shows.
          // the attribute icons 7055..7067, 7079 and 7090 are the own profile's (7): the pet profile's (8) slots end at 8039
          if (d.itemId / 1000 == 7) {
          final int[] ids = new int[] {55,56,57,58,60,61,62, 64,65,66,67};
          for(int i=0;i<ids.length;i++) {
            ((ItemSlot) d.getEntity(ids[i] + 7000)).setOverlay(new Sprite(4974524, 9+i));
          }

          d.showEntityById(7079);
          ((ItemSlot) d.getEntity(7079)).setOverlay(new Sprite(4974524, 8));
          d.showEntityById(7090);
          }
        }
        ItemGrid win = (ItemGrid) d.getEntity(d.itemId + 8);
        ItemSlot l2 = new ItemSlot("", 0, 0);
        ItemSlot r = new ItemSlot("", 0, 0);
        l2.setOverlay(new Sprite(4502828, 2));
        r.setOverlay(new Sprite(4502828, 0));
        // Every grid row gets the two arrow cells in columns 0 and 2; the same two ItemSlot
        // objects are placed in every row.
        for (int i = 0; i < win.getRowCount(); i++) {
          win.setCell(l2, win.getColumns() * i);
          win.setCell(r, win.getColumns() * i + 2);
        }
        d.layoutFrom(d.itemId + 7);
        return;
      }
      if (init) {
        hideUnusedSlots(d, new int[] {32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51});
        d.setCurrent(d.itemId + 46);
      }
      d.showEntityById(7091);

      Widget first = ( ( ItemGrid) d.getEntity(7032)).getCell(0);
      // Buttons 7049-7051 are hidden for state 11, or when the first equipment cell's up action is
      // 0.
      if (tabIndex == 11 || first != null && first.upAction == 0) {
        d.hideEntity(7049);
        d.hideEntity(7050);
        d.hideEntity(7051);
      }
      d.layoutFrom(d.itemId + 32);
      d.contentHeight = d.getEntity(7051).y +
          d.getEntity(7051).height;
    }
    else if (l.equals("战斗")) {
      ItemGrid g = ( (ItemGrid) d.getEntity(d.itemId + 9));
      g.onResize(0);
      // An empty battle grid asks for its rows: scene 7 with 1006/12 and scene 8 with 1127/33,
      // both with the id in attachment 1.
      if (g.getCell(0) == null) {
        if (d.itemId / 1000 == 7) {
          ParamList.getInstance();
          ParamList.send(1006, new ByteMessage((byte) 12), d.getAttachment(1));
          GameView.setBusy(true, false);
        }
        else if (d.itemId / 1000 == 8) {
          ParamList.getInstance();
          ParamList.send(1127, new ByteMessage( (byte) 33), d.getAttachment(1));
          GameView.setBusy(true, false);
        }
      }
      if (init) {
        hideUnusedSlots(d, new int[] {9,78});
        d.setCurrent(d.itemId + 9);
      }
      d.contentHeight = d.getEntity(d.itemId + 9).y +
          d.getEntity(d.itemId + 9).height + 20;
    }
    else if (l.equals(GameStrings.menuTexts[38])) {
      if (d.itemId / 1000 == 7) {
        if (init) {
          hideUnusedSlots(d, new int[] {12,13});
          d.setCurrent(d.itemId + 12);
          if ( ( ( ItemGrid) d.getEntity(d.itemId + 12)).getCell(0) == null) {
            ParamList.getInstance();
            ParamList.send(1006, new ByteMessage((byte) 9), d.getAttachment(1));
            GameView.setBusy(true, false);
          }
        }
        updateInfoText(d);
        d.contentHeight = d.getEntity(7013).y +
            d.getEntity(7013).height;
      }
      else if (d.itemId / 1000 == 8) {
        if (init) {
          hideUnusedSlots(d, new int[] {14});
          d.setCurrent(d.itemId + 14);
        }
        ItemGrid g = ( (ItemGrid) d.getEntity(d.itemId + 14));
        // The pet page stays hidden, with a height of 100, until its rows arrive from the 1127/32
        // request.
        if (g.getCell(0) == null) {
          ParamList.getInstance();
          ParamList.send(1127, new ByteMessage( (byte) 32), d.getAttachment(1));
          GameView.setBusy(true, false);
          d.hideEntity(d.itemId + 14);
          d.contentHeight = 100;
        }
        else {
          d.setVisible(d.itemId + 14, true);
          d.contentHeight = g.y + g.height;
        }
      }
    }
  }

  /**
   * Reads packageid.o record by record. The first record's int is returned, and the second
   * record's string becomes the exit URL only when none is set yet. An exception before the first
   * value is read, such as a missing file, gives 0.
   */
  public static int countEntries() {
    int ret = 0;
    try {
      ZipReader dis = new ZipReader("packageid.o");
      if (!dis.isEmpty()) {
        int count = 0;
        while (dis.hasNext()) {
          count++;
          if (count == 1) {
            ret = dis.readInt();
          }
          if (count == 2) {
            if (MyMidlet.instance.exitUrl.equals(""))
              MyMidlet.instance.exitUrl = "" + dis.readString();
          }
        }
        return ret;
      }
      ret = 0;
    } catch (Exception e) {
    }
    return ret;
  }

  public static GameScene openModeScreen(GameScene d, int mode, int arg) {
    // Scene 88: mode 1 sends 1527/1 only when the window is new, and 1314/4 on every call. Modes
    // 0, 5 and 6 hide the tab bar. Mode 5 requests 2402/5 with arg, mode 6 turns the grid into one
    // column of full width, and mode 0 requests 2402/7.
    if (d == null) {
      d = ScreenManager.create(88);
      if (mode == 1) {
        ParamList.getInstance();
        ParamList.send(1527, new NumberValue((short) 1));
        GameView.setBusy(true, false);
      }
    }
    d.getAttachment(0).setValue(mode);
    if (mode == 1) {
      ParamList.getInstance();
      ParamList.send(1314, new NumberValue((short) 4));
      GameView.setBusy(true, false);
    }
    if (mode == 0 || mode == 5 || mode == 6) {
      d.hideEntity(88010);
      d.hideEntity(88011);
      d.hideEntity(88012);
      d.showEntityById(88014);
      if (mode == 5) {
        d.setStatsArray(88013, 2402, 5, d.getAttachment(1).getValue(), new Item[] { new IntValue(arg) });
        d.consumeStat(0);
      }
      else if (mode == 6) {
        d.title = GameStrings.menuTexts[168];
        ItemGrid grid = (ItemGrid) d.getEntity(88013);
        // widths[1] stays 0, so all the width goes to the first column.
        int[] widths = new int[2];
        widths[0] = grid.width;
        grid.columnWidths = widths;
        d.hideEntity(88014);
        int height = d.getEntity(88013).height;
        d.contentHeight = d.getEntity(88013).y + height;
      }
      else {
        d.setStatsArray(88013, 2402, 7, d.getAttachment(1).getValue(), null);
        d.consumeStat(0);
      }
    }
    handleMenuSelection(d);
    return d;
  }

  public static void openChannel(int actionIndex) {
    GameScene d = ScreenManager.create(32);
    // Mode 2 shows the second group (32013-32017). Modes 0 and 1 show the first group and store
    // the mode, with 32002 labelled by it for handleShopAction.
    if (actionIndex == 2) {
      for (int i = 32001; i <= 32012; i++) {
        d.hideEntity(i);
      }
      d.title = GameStrings.menuTexts[126];
      d.setCurrent(32013);
    }
    else {
      for (int i = 32013; i <= 32017; i++) {
        d.hideEntity(i);
      }
      d.title = GameStrings.menuTexts[89];
      d.setCurrent(32001);
      ( (ItemSlot) d.getEntity(32002)).
          setName(actionIndex == 0 ? GameStrings.menuLabels[133] :
                  GameStrings.menuLabels[132]);
      d.getAttachment(0).setValue(actionIndex);
    }
  }

  public static void alignByFlags(int y,GameScene d) {
    // Places window 50's content at y according to the style bits applyFlags set: 0x40 centres
    // 50001, 0x80 centres 50002 with 50003 below it, and 0x100 puts 50004 at the left. For
    // centring, window x 10, width 200 and a widest item of 120 give 50.
    d.y = (short) y;
    if ((d.styleFlags & 0x40) != 0) {
      ScrollMenu s = (ScrollMenu) d.getEntity(50001);
      s.setPosition( (d.width - s.getMaxItemWidth() >> 1) + d.x, y + 5);
    }
    else if ((d.styleFlags & 0x80) != 0) {
      ScrollMenu s = (ScrollMenu) d.getEntity(50002);
      s.setPosition( (d.width - s.getMaxItemWidth() >> 1) + d.x, y + 5);
      ScrollMenu s2 = (ScrollMenu) d.getEntity(50003);
      s2.setPosition( (d.width - s2.getMaxItemWidth() >> 1) + d.x, s.y + s.height);
    }
    else if ((d.styleFlags & 0x100) != 0) {
      d.getEntity(50004).setPosition(0, y + 5);
    }
  }

  public static byte loadLevel() {
    // Reads the network type from record 1. Without it, the settings form opens, Option.checked is
    // cleared and -1 tells the caller not to connect. Otherwise the value becomes
    // ServerConnection.connectionType.
    String s = RecordStore.read(GameStrings.netSetPrefKey, 1);
    if (s == null) {
      SettingsForm.show(
          MyMidlet.instance, true);
      Option.checked = false;
      return -1;
    }
    byte lev = (byte) Integer.parseInt(s);
    ServerConnection.connectionType = lev;
    return lev;
  }

  public static void setStatus(int status) {
    // Opens scene 114 with status in attachment 0. handlePasswordAction reads 0 as a new
    // connection with record 1055, and any other value as record 1097 on the secondary link.
    ScreenManager.create(114).getAttachment(0).setValue(status);
  }

  private static void showSelectPrompt(GameScene d, int slotId, int prefixId) {
    // slotId 0 leaves the focus unchanged. Prefixes 2878 and 2846 name menuLabels[69]; all others
    // name notices[169].
    if (slotId != 0) {
      d.setCurrent(slotId);
    }
    ScreenManager.showMessage("请先选择" + (prefixId == 2878 ||
                                       prefixId == 2846 ?
                                       GameStrings.menuLabels[69] : GameStrings.notices[169]));
  }

  public static GameScene openPanel(GameScene d, int type) {
    // Opens the map cursor (scene 48). A new MapActor on the player's tile goes to attachment 0,
    // and the type goes to attachment 1, where handleTouch reads it as its state.
    if (d == null) {
      d = ScreenManager.create(48);
      MapActor m = new MapActor(0, 0, SessionState.activePlayer.moveStyle, 0);
      m.areaId = 2;
      m.setPosition(SessionState.activePlayer.pixelX, SessionState.activePlayer.pixelY);
      // setPosition takes tiles: the cursor starts on the player's tile
      m.setPosition(SessionState.activePlayer.tileX, SessionState.activePlayer.tileY);
      d.setAttachment(0, m);
      showCoordinates(d, m);
    }
    if (d.getAttached(0) == null) {
      // a scene the server's 1010/186 made (screen 48): its cursor starts on the player's tile, as in a fresh one
      MapActor m = new MapActor(0, 0, SessionState.activePlayer.moveStyle, 0);
      m.areaId = 2;
      m.setPosition(SessionState.activePlayer.tileX, SessionState.activePlayer.tileY);
      d.setAttachment(0, m);
      showCoordinates(d, m);
    }
    // Types 0, 2 and 3 lock the map view; resetByCode(48) unlocks it and centres on the player
    // when the window closes. Types 2 and 3 swap the info row 48007-48014 for the search row
    // 48015-48016 and move 48015 to the bottom of the screen.
    if (type == 0) {
      MapView.locked = true;
    }
    else if (type == 2 || type == 3) {
      MapView.locked = true;
      for (int i = 48007; i < 48015; i++) {
        d.hideEntity(i);
      }
      d.showEntityById(48016);
      d.getEntity(48016).colour = GameStrings.colorPalette[6];
      Widget c = d.getEntity(48015);
      d.setVisible(c.itemId, false);
      c.y = (short) (GameView.screenHeight - c.height);
    }
    d.setAttachment(1, new IntValue(type));
    if (MapView.locked) {
      GameView.needsRedraw = true;
    }
    return d;
  }

  public static void applyExitChoice() {
    GameScene d = ScreenManager.findByType(1);
    if (d != null) {
      // Row 0 of list 1006 leaves through the home URL and row 1 through notices[0]; any other row
      // does nothing.
      switch (((ListBox) d.getEntity(1006)).getGroup()) {
        case 0:
          MyMidlet.instance.exitUrl = MyMidlet.instance.homeUrl;
          MyMidlet.instance.exitWithUrl();
          break;
        case 1:
          try {
            MyMidlet.instance.exitUrl = GameStrings.notices[0];
            MyMidlet.instance.exitWithUrl();
          }
          catch (Exception e) {}
          break;
        default:
          break;
      }
    }
  }

  public static void saveLevel(int lev) {
    // Stores the network type. A changed value also updates connectionType and the server title on
    // the login screen (scene 2). Exceptions from the store are ignored.
    try {
      RecordStore.write(GameStrings.netSetPrefKey,
                                    1, Integer.toString(lev));
      if (lev != ServerConnection.connectionType) {
        ServerConnection.connectionType = (byte) lev;
        showTitle(ScreenManager.findByType(2));
      }
    }
    catch (Exception e) {}
  }

  public static void handleCommand2(GameScene d) {
    // Buttons of the team list (scene 15): 15004 opens the storage window for the selected row,
    // 15002 the create form and 15001 the search form.
    int action = d.upAction;
    if (action == 15004) {
      GameHud.createStorageWindow(null,GameScene.findEntity(d,15004,1001).upAction,-1,2);
    }
    else if (action == 15002) {
      setupTeamMenu(0);
    }
    else if (action == 15001) {
      // The search form reuses scene 16. It hides 16002-16011 and the radio pair, fills 16021 and
      // 16022 with 1 and 100, and labels button 16012 with menuLabels[6], which handleTeamForm
      // takes as the search path.
      GameScene d2 = ScreenManager.create(16);
      d2.hideEntity(16001);
      d2.setEntityText(16021, "1");
      d2.setEntityText(16022, "100");
      applyThemeColors(d2);
      for (int i = 16002; i <= 16011; i++) {
        d2.hideEntity(i);
      }
      d2.setCurrent(16021);
      d2.hideEntity(16015);
      d2.hideEntity(16016);
      d2.showEntityById(16014);
      ((ItemSlot) d2.getEntity(16012)).setName(GameStrings.menuLabels[6]);
      ((ItemSlot) d2.getEntity(16013)).setName( GameStrings.menuLabels[1]);
      return;
    }
  }

  public static GameScene showOptionFlags() {
    // Opens a dialog with result codes 124 and 124 and six icons: icon i is 70017 when bit i of
    // channelMask is set and 70018 when it is clear, the same pairing handleChoiceResult keeps
    // when it toggles. The window height is the list plus two edge heights, centred: screen 320
    // and height 200 give y 60.
    GameScene d = ScreenManager.showDialog("", "", 124, 124, false, null, null);
    if (d != null) {
      d.hideEntity(1004);
      // Button 1005 is moved 20 pixels below the screen.
      d.getEntity(1005).y = (short) (GameView.screenHeight + 20);
      d.setVisible(1011, true);
      ListBox list = (ListBox) d.getEntity(1011);
      Sprite[] icons = new Sprite[6];
      // one icon per bit of the option flags
      int mask = 1;
      for (int i = 0; i < icons.length; i++) {
        icons[i] = new Sprite((ActionHandler.channelMask & mask) == 0 ? 70018 : 70017);
        mask *= 2;
      }
      list.setIcons(icons);
      d.height = list.height + (UiHelper.iconSprites[2].getHeight() << 1);
      d.y = (short) (GameView.screenHeight - d.height >> 1);
      list.y = (short) (d.y + UiHelper.iconSprites[2].getHeight());
      return d;
    }
    return d;
  }

  public static void handleTeamForm(GameScene d) {
    int action = d.upAction;
    // 16020 is a check box whose state is its tooltip, "" or "1", shown with icon 70018 for "1".
    // 16015 and 16016 are a radio pair in which the picked one gets 70018.
    if (action == 16020) {
      if (((ItemSlot) d.getEntity(16020)).tooltip == "") {
        ((ItemSlot) d.getEntity(16020)).setOverlay(new Sprite(70018));
        ((ItemSlot) d.getEntity(16020)).tooltip = "1";
      }
      else {
        ((ItemSlot) d.getEntity(16020)).setOverlay(new Sprite(70017));
        ((ItemSlot) d.getEntity(16020)).tooltip = "";
      }
    }
    else if (action == 16016) {
      ((ItemSlot) d.getEntity(16015)).setOverlay(new Sprite(70017));
      ((ItemSlot) d.getEntity(16016)).setOverlay(new Sprite(70018));
    }
    else if (action == 16015) {
      ((ItemSlot) d.getEntity(16015)).setOverlay(new Sprite(70018));
      ((ItemSlot) d.getEntity(16016)).setOverlay(new Sprite(70017));
    }
    else if (action == 16006) {
      InputForm.showAttach(GameStrings.notices[375], 8, 0, action, d);
    }
    else if (action != 16005 && action != 16007 && action != 16021 && action != 16022) {
      if (action == 16008) {
        InputForm.showAttach(GameStrings.notices[372], 4, 32, action, d);
      }
      else if (action == 16012) {
        // Button 16012 has two roles. With the search label (menuLabels[6]) it validates the range
        // 1 to 100 with low at most high, sends 1023/50 with low, high and the check box, and
        // closes the form even after an error message. With menuTexts[57] or menuLabels[95] it
        // creates a team.
        if (!((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuTexts[57])
            && !((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuLabels[95])) {
          if (((ItemSlot) d.getEntity(16012)).getText().equals(GameStrings.menuLabels[6])) {
            int checked = 0;
            int lowValue = ((TextField) d.getEntity(16021)).getNumber();
            int highValue = ((TextField) d.getEntity(16022)).getNumber();
            if (((ItemSlot) d.getEntity(16020)).tooltip != "") {
              checked = 1;
            }
            if (lowValue <= highValue && lowValue > 0 && lowValue < 101 && highValue > 0 && highValue < 101) {
              ParamList.getInstance();
              ParamList.send(1023, new NumberValue((short) 50), new IntValue(lowValue), new IntValue(highValue),
                             new ByteMessage((byte) checked));
            }
            else {
              ScreenManager.showMessage(GameStrings.notices[374]);
            }
            ScreenManager.closeType(16);
          }
        }
        else {
          // Create: both values must be 0 to 100 with low at most high, and 0 becomes 1, so 0 to
          // 50 sends 1 to 50. The mode is 9 when 16016 is picked (16015 shows 70017) and 5
          // otherwise. On success both forms close; on error they stay open.
          int countValue = ((TextField) d.getEntity(16008)).getNumber();
          int lowValue = ((TextField) d.getEntity(16002)).getNumber();
          int highValue = ((TextField) d.getEntity(16004)).getNumber();
          if (lowValue <= highValue && highValue < 101 && highValue >= 0 && lowValue < 101 && lowValue >= 0) {
            int low = lowValue == 0 ? 1 : lowValue;
            int high = highValue == 0 ? 1 : highValue;
            int mode = ((ItemSlot) d.getEntity(16015)).getOverlay().spriteId == 70017 ? 9 : 5;
            ParamList.getInstance();
            ParamList.send(1023, new NumberValue((short) 0), new IntValue(SessionState.activePlayer.getActorId()),
                           new StringValue(d.getEntity(16006).getText()),
                           new IntValue(countValue), new IntValue(low), new IntValue(high), new IntValue(mode));
            ScreenManager.closeType(16);
            ScreenManager.closeType(15);
          }
          else {
            ScreenManager.showMessage(GameStrings.notices[374]);
          }
        }
      }
      else if (action == 16013) {
        ScreenManager.closeType(16);
      }
      else if (action == 16002 || action == 16004) {
        // Fields 16002 and 16004 open a number input of type 3. The name 16006 uses type 8 and
        // 16008 type 4. 16005, 16007, 16021 and 16022 go to the last branch.
        InputForm.showAttach("", 3, 32, action, d);
      }
    }
    else {
      InputForm.showAttach(GameStrings.notices[375], 3, 32, action, d);
    }
  }

  /**
   * The member id leaves the team: 1023/1 with the id (questId is that member id, not a quest). Its
   * caller, MainScene's result 3014, passes the own id: the player leaves (the team window's 离队).
   */
  public static void markDone(int questId) {
    // Two requests in this order: 1023/9 with no arguments, then 1023/1 with the member id. Window
    // 43 is refreshed without waiting for a reply.
    ParamList.getInstance();
    ParamList.send(1023, new NumberValue((short) 9));
    ParamList.getInstance();
    ParamList.send(1023, new NumberValue((short) 1), new IntValue(questId));
    ActionHandler.isWindowReady(ScreenManager.findByType(43), 0);
  }

  public static boolean applyStep(GameScene node,int idx){
    // Point allocation in the profile. 7076 keeps the free points in its down action, and a left
    // action of 1 when any row has changed. Each row's cell in column 3 keeps its start value in
    // its up action (-1 until first touched) and its current value in its down action.
    Widget plusSlot=node.getEntity(7076);
    boolean handled;
    if (node.upAction==7077){
      ItemGrid grid=(ItemGrid)node.getEntity(7008);
      // Confirm (7077, key 6, something changed) sends one short per row, current minus start or 0
      // for an untouched row, plus a final 1, as 1128/1 with attachment 1.
      if (idx==GameStrings.keyBytes[6]&&plusSlot.leftAction==1){
        int count=grid.getRowCount();
        int cols=grid.getColumns();
        NumberValue[] values=new NumberValue[count+1];
        for (int i=0;i<count;i++){
          Widget cell=grid.getCell(cols*i+3);
          if (cell.downAction==-1) values[i]=new NumberValue((short)0);
          else values[i]=new NumberValue((short)(cell.downAction-cell.upAction));
        }
        values[count]=new NumberValue((short)1);
        ParamList.getInstance();
        ParamList.send(1128,new NumberValue((short)1),node.getAttachment(1),values);
        node.hideEntity(7077);
      }
      handled=true;
    }else{
      if (node.upAction==7008){
        // The pool and row values are read back from their labels, so a label that is not a number
        // makes parseInt throw.
        plusSlot.downAction=Integer.parseInt(plusSlot.getText());
        ItemGrid ig=(ItemGrid)node.focus;
        Widget mainDialog=GameScene.findEntity(node,7008,1003);
        if (mainDialog.upAction==-1){
          mainDialog.upAction=mainDialog.downAction=Integer.parseInt(mainDialog.getText());
        }else{
          mainDialog.downAction=Integer.parseInt(mainDialog.getText());
        }
        // Key 2, or key 6 on column 0 or 1, moves one point from the row back to the pool; other
        // keys, and key 6 on column 2 or further right, move one from the pool to the row. Pool 3
        // and row 10 become 2 and 11. Nothing moves when the source is 0.
        if (idx!=GameStrings.keyBytes[2]&&(idx!=GameStrings.keyBytes[6]||ig.getGroup()%ig.getColumns()>=2)){
          if (plusSlot.downAction>0){
            mainDialog.downAction++;
            plusSlot.downAction--;
            ((ItemSlot)mainDialog).setName(Integer.toString(mainDialog.downAction));
            ((ItemSlot)plusSlot).setName(Integer.toString(plusSlot.downAction));
          }
        }else if (mainDialog.downAction>0){
          mainDialog.downAction--;
          plusSlot.downAction++;
          ((ItemSlot)mainDialog).setName(Integer.toString(mainDialog.downAction));
          ((ItemSlot)plusSlot).setName(Integer.toString(plusSlot.downAction));
        }
        ItemGrid grid=(ItemGrid)node.getEntity(7008);
        int count=grid.getRowCount();
        int cols=grid.getColumns();
        // any row whose value differs from its start value enables the confirm entry
        boolean ss=false;
        for (int i=0;i<count;i++){
          Widget cell=grid.getCell(cols*i+3);
          if (cell.upAction!=cell.downAction){
            ss=true;
            break;
          }
        }
        // Confirm button 7077 shows while any row differs from its start value and hides again
        // once all rows are back.
        plusSlot.leftAction=ss?1:0;
        if (plusSlot.leftAction==1) node.showEntityById(7077);
        else node.hideEntity(7077);
        return true;
      }
      handled=false;
    }
    return handled;
  }

  public static void refreshSelection(int slot){
    // mode is 0 when the removed row was the player's own (the team was cleared) and 1 otherwise;
    // team window 43 redraws in that mode.
    int mode=removeEntry(slot)?0:1;
    GameScene scene=ScreenManager.findByType(43);
    if (scene!=null){
      ActionHandler.isWindowReady(scene,mode);
      ServerConnection.clearPanels();
    }
  }

  public static void handleCommand3(GameScene node){
    // orderCount is the entry type that makeEntryFor stored, and s is the tab group. On tab 0, a
    // row whose up action is 1 opens the name input.
    int orderCount=node.getAttachment(0).getValue();
    int s=((ListBox)node.getEntity(12003)).getGroup();
    if (node.upAction==12001){
      Widget selected=GameScene.findEntity(node,12001,1001);
      if (selected!=null){
        String[] options;
        if (s==0){
          if (selected.upAction==1){
            InputForm.show(GameStrings.notices[375],100,0,"",node);
            options=null;
          }else{
            // Type 1 is a picker for window 104: the picked name goes into its field 104007, the
            // id into grid 104020, and this window closes.
            if (orderCount==1){
              GameScene target=ScreenManager.findByType(104);
              if (target!=null){
                ((TextField)target.getEntity(104007)).setText(selected.getText());
                ItemSlot slot=new ItemSlot("",0,0);
                slot.upAction=selected.upAction;
                ((ItemGrid)target.getEntity(104020)).setCell(slot,0);
              }
              ScreenManager.closeType(12);
              return;
            }
            if (orderCount==3) options=new String[]{GameStrings.menuLabels[12],GameStrings.menuTexts[100]};
            else if (orderCount==4) {
              if (selected.downAction==2) options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[114]};
              else options=new String[]{GameStrings.menuLabels[2]};
            } else if (orderCount==7) options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12]};
            else if (isActive()){
              if (orderCount==6){
                sendSummonRequest(new IntValue(selected.upAction));
                options=null;
              }
              else options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[13],GameStrings.menuTexts[68],GameStrings.menuTexts[19],GameStrings.menuLabels[71]};
            }else{
              options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[13],GameStrings.menuLabels[22],GameStrings.menuTexts[19],GameStrings.menuLabels[71]};
            }
          }
        }else if (s==2){
          options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[41],GameStrings.menuLabels[71]};
        }else if (s==1){
          options=new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[41],GameStrings.menuLabels[71]};
        }else{
          options=null;
        }
        if (options!=null){
          ServerConnection.buildListMenu(options,node);
        }
      }
    }else if (node.upAction==12005){
      // 12005 opens a selection input with two choices.
      InputForm.showSelect(GameStrings.notices[44],10,TextField.modeFlag(2),"",new String[]{GameStrings.notices[110],GameStrings.notices[111]},null,0,node);
    }
  }

  private static String[] labelsFor(GameScene mapping,int field){
    // Attachment 4 is a Vector of String[] saved-account rows; field 1 fills 2003 and field 2
    // fills 2004 in handleListAction and handleMenuSelection2. An empty Vector gives null, so
    // callers check its size first.
    String[] values=null;
    Vector vs=(Vector)mapping.getAttached(4);
    if (vs.size()!=0){
      values=new String[vs.size()];
      for (int i=0;i<values.length;i++){
        values[i]=((String[])vs.elementAt(i))[field];
      }
    }
    return values;
  }

  public static void resetPanels(){
    // activeId is -1 outside a team, and refreshLeader does nothing when findUnit finds no unit
    // for the id.
    refreshLeader(activeId());
  }

  /**
   * Recolours the unit of the given leader id after a team change, as removeEntry and
   * clearEntries do for the members (nothing when the unit is not on the map).
   */
  public static void refreshLeader(int leaderId){
    Unit unit=SessionState.findUnit(leaderId);
    if (unit!=null) unit.onAfterAction();
  }

  /**
   * Confirm code 3012 of MainScene. No code in the tree opens that dialog or shows what it sends
   * (leaving is 3014, markDone with the own id; ending the team 3010), so this does nothing.
   */
  public static void leaveTeam(){
  }

  /**
   * The team window (43): a tap on the player's own row (its name cell's data is the member id)
   * offers 离队 while the player may leave (canChange: not a leader with members left) and 解散 to
   * the leader. False for the other rows, whose stats applyGroup shows.
   */
  public static boolean offerTeamMenu(GameScene scene){
    Widget row=GameScene.findEntity(scene,43015,1000);
    if (scene.upAction!=43015||!(row instanceof ItemSlot)||teamSize()==0
        ||!String.valueOf(SessionState.activePlayer.getActorId()).equals(((ItemSlot)row).data)) return false;
    Vector options=new Vector();
    if (canChange()) options.addElement(GameStrings.menuTexts[63]);
    if (isActive()) options.addElement(GameStrings.notices[213]);
    String[] labels=new String[options.size()];
    options.copyInto(labels);
    ServerConnection.buildListMenu(labels,scene);
    return true;
  }

  /**
   * The team window's menu: 离队 and 解散 ask first ("是否确认离开队伍？" / "是否确认解散队伍？"); their OK
   * on the main scene sends the request (MainScene 3014: markDone with the own id, 1023/1; 3010: 1023/11).
   */
  public static void applyTeamChoice(GameScene scene){
    String choice=ServerConnection.loadBannerText(10);
    GameScene main=ScreenManager.findByType(3);
    if (main==null) return;
    if (choice.equals(GameStrings.menuTexts[63])) ScreenManager.showDialog(GameStrings.notices[156],"",main.itemId+14,-1,false,main,null);
    else if (choice.equals(GameStrings.notices[213])) ScreenManager.showDialog(GameStrings.notices[155],"",main.itemId+10,-1,false,main,null);
  }

  /**
   * Confirm code 3050 of MainScene (answer 1). No code in the tree opens that dialog or shows what
   * the answer sends, so this does nothing.
   */
  public static void reply(int answer){
  }

  public static boolean isFollower(int slot){
    // Scans the team rows from the end for a row whose [0] is this id.
    for (int i=SessionState.bufferList.size()-1;i>=0;i--){
      if (((Item[])SessionState.bufferList.elementAt(i))[0].getValue()==slot) return true;
    }
    return false;
  }

  public static Item[] findEntry(int slot){
    for (int i=SessionState.bufferList.size()-1;i>=0;i--){
      Item[] entry=(Item[])SessionState.bufferList.elementAt(i);
      if (entry[0].getValue()==slot) return entry;
    }
    return null;
  }

  public static void selectEntry(int slot){
    // The player's own id clears the whole team (mode 0); another id removes only that member
    // (mode 1). Team list 15 redraws if it is open.
    int mode;
    if (slot==SessionState.activePlayer.getActorId()){
      clearEntries();
      mode=0;
    }else{
      removeEntry(slot);
      mode=1;
    }
    GameScene scene=ScreenManager.findByType(15);
    if (scene!=null){
      ActionHandler.isWindowReady(scene,mode);
      ServerConnection.clearPanels();
    }
  }

  public static void updateFlags(GameScene node){
    // Resets the three buttons of scene 2 to their normal icons, then gives the pressed one its
    // highlight sprite or frame 1.
    int id=node.upAction;
    ((ItemSlot)node.getEntity(2007)).setOverlay(new Sprite(5130000));
    ((ItemSlot)node.getEntity(2005)).setOverlay(new Sprite(5216830,0));
    ((ItemSlot)node.getEntity(2021)).setOverlay(new Sprite(5222929,0));
    if (id==2007){
      ((ItemSlot)node.getEntity(id)).setOverlay(new Sprite(5140000));
    }else if (id==2005){
      ((ItemSlot)node.getEntity(id)).setOverlay(new Sprite(5216830,1));
    }else if (id==2021){
      ((ItemSlot)node.getEntity(id)).setOverlay(new Sprite(5222929,1));
    }
  }

  public static void resetSelection(){
    clearEntries();
    ActionHandler.isWindowReady(ScreenManager.findByType(43),0);
  }

  public static byte teamSize(){
    // Returns 3 when the player's id is in the team rows but someone else leads, 1 when the player
    // leads, and 0 outside a team.
    if (!isActive()){
      int activeId=SessionState.activePlayer.getActorId();
      for (int i=SessionState.bufferList.size()-1;i>=0;i--){
        if (((Item[])SessionState.bufferList.elementAt(i))[0].getValue()==activeId) return 3;
      }
      return 0;
    }
    return 1;
  }

  private static PacketBuilder buildRecord(int id){
    // Registration record: the command id, 0, the three texts of pendingAccount, an empty string,
    // the package number from countEntries, the stored client id from nextId, and 10.
    PacketBuilder header=new PacketBuilder();
    header.writeCommand(id);
    header.writeByte(0);
    header.writeString(pendingAccount[0]);
    header.writeString(pendingAccount[1]);
    header.writeString(pendingAccount[2]);
    header.writeString("");
    header.writeInt(countEntries());
    header.writeInt(nextId());
    header.writeInt(10);
    return header;
  }

  private int indexOfStep(int step){
    // An id not in the table gives 0, the same index as the first id.
    for (int i=0;i<slotSurchargeId.length;i++){
      if (step==slotSurchargeId[i]) return i;
    }
    return 0;
  }

  public static void setupChoices(GameScene node){
    // Seven login menu entries. Without a saved login the second becomes notices[337], the entry
    // that handleMenuSelection2 maps to saveAccountSettings(1).
    String[] choices={GameStrings.notices[330],GameStrings.notices[331],GameStrings.notices[332],GameStrings.notices[333],GameStrings.notices[334],GameStrings.notices[335],GameStrings.notices[336]};
    if (RecordStore.read(GameStrings.loginPrefKey,1)==null) choices[1]=GameStrings.notices[337];
    ServerConnection.buildListMenu(choices,node);
  }

  public static boolean isActive(){
    // The player leads when a leader row exists and its id is the player's; the getInstance call
    // only makes sure the instance exists.
    if (SessionState.activeRows!=null){
      getInstance();
      if (activeId()==SessionState.activePlayer.getActorId()) return true;
    }
    return false;
  }

  public static boolean canChange(){
    // A member may always leave; a leader may only while the team has at most one row.
    return !isActive()||SessionState.bufferList.size()<=1;
  }

  private static boolean removeEntry(int slot){
    // Searches from the front and removes the first row with this id. The player's own row clears
    // the whole team and returns true. Another member's unit is recoloured and false is returned,
    // as it also is for an unknown id.
    int index=-1;
    int size=SessionState.bufferList.size();
    for (int i=0;i<size;i++){
      if (((Item[])SessionState.bufferList.elementAt(i))[0].getValue()==slot){
        index=i;
        break;
      }
    }
    if (index!=-1){
      SessionState.bufferList.removeElementAt(index);
      if (slot==SessionState.activePlayer.getActorId()){
        clearEntries();
        return true;
      }else{
        Unit unit=SessionState.findUnit(slot);
        if (unit!=null) unit.onAfterAction();
      }
    }
    return false;
  }

  /** Time stamp for the entry rows (SessionState.entriesStamp), taken when rows arrive. */
  public final long getStamp(){
    return System.currentTimeMillis();
  }

  public static int activeId(){
    // -1 marks no team; otherwise the leader row's [0] is the leader id.
    return SessionState.activeRows==null?-1:SessionState.activeRows[0].getValue();
  }

  public static void reset(){
    // When another player leads, that leader's unit is moved to the end of SessionState.buildings,
    // after every other unit in that list.
    Vector units=SessionState.buildings;
    int actorId=activeId();
    if (actorId!=SessionState.activePlayer.getActorId()){
      Unit unit=SessionState.findUnit(actorId);
      if (unit!=null) {
        units.removeElement(unit);
        units.addElement(unit);
      }
    }
  }

  public static void showTitle(GameScene node){
    if (node!=null){
      // The suffix follows the network type: one text for 1, one for 2, and a third for anything
      // else.
      String suffix=ServerConnection.connectionType==1?GameStrings.notices[352]:ServerConnection.connectionType==2?GameStrings.notices[351]:GameStrings.pathSuffixes[4];
      node.setEntityText(2006,node.getAttachment(0).toString()+suffix);
    }
  }

  // reads the stored id, or creates one from the clock and stores it
  private static int nextId(){
    int id;
    // The id lives in record 1 under its own key. A new id is the clock modulo 10,000,000, times
    // 10, plus a random digit, so it is at most 99,999,999 and fits an int: a clock ending in
    // 4567890 gives 45678900 plus 0-9. If storing fails, the id is 0 for this call.
    String value=RecordStore.read(GameStrings.fengBaoPrefKey,1);
    if (value==null){
      id=0;
      try {
        long newId=System.currentTimeMillis()%10000000L*10L+UiHelper.nextRandom(10);
        RecordStore.write(GameStrings.fengBaoPrefKey,1,""+newId);
        id=(int)newId;
      } catch (Exception e) {}
    }else{
      id=Integer.parseInt(value);
    }
    return id;
  }

  public static void showNumbers(GameScene node){
    if (node.upAction==4001){
      ItemGrid grid=(ItemGrid)node.getEntity(4001);
      // The row under the cursor gives the line count in item[3]. There are nine labels, so a
      // count above 9 throws, and a count of 0 gives an empty menu.
      Item[] item=(Item[])((Vector)node.getAttached(0)).elementAt(grid.getCursorRow());
      String[] numbers=new String[item[3].getValue()];
      String[] digits={"\u4e00","\u4e8c","\u4e09","\u56db","\u4e94","\u516d","\u4e03","\u516b","\u4e5d"};
      for (int i=0;i<item[3].getValue();i++){
        numbers[i]=digits[i]+" \u7ebf";
      }
      ServerConnection.buildListMenu(numbers,node);
    }
  }

  private static void clearEntries(){
    // Drops the leader row and every member row from the end, recolouring each member unit except
    // the player's; GameStrings.initialized is cleared last.
    SessionState.activeRows=null;
    for (int i=SessionState.bufferList.size()-1;i>=0;i--){
      Item[] entry=(Item[])SessionState.bufferList.elementAt(i);
      SessionState.bufferList.removeElementAt(i);
      if (entry[0].getValue()!=SessionState.activePlayer.getActorId()){
        Unit unit=SessionState.findUnit(entry[0].getValue());
        if (unit!=null) unit.onAfterAction();
      }
    }
    GameStrings.initialized=false;
  }

  private static int averageValue(){
    // Integer mean of field [2] over all team rows, or 0 for none: 30, 35 and 41 give 35.
    // autoCollect compares it with a unit's level.
    int result=0;
    int size=SessionState.bufferList.size();
    if (size!=0){
      int total=0;
      for (int i=0;i<size;i++){
        total+=((Item[])SessionState.bufferList.elementAt(i))[2].getValue();
      }
      result=total/size;
    }
    return result;
  }

  public static void handleMenu(GameScene node){
    String type=ServerConnection.loadBannerText(10);
    // menuLabels[41] opens a numeric entry of at most 13 characters with result itemId + 4; the
    // first two characters of menuLabels[100] open the server list.
    if (type.equals(GameStrings.menuLabels[41])){
      GameScene dialog=ScreenManager.showDialog(GameStrings.notices[428],GameStrings.notices[372],node.itemId+4,-1,true,node,null);
      ((TextField)dialog.getEntity(1003)).setMode(4);
      ((TextField)dialog.getEntity(1003)).setMaxLength(13);
    } else if (type.equals(GameStrings.menuLabels[100].substring(0,2))){
      ServerConnection.showServerList("",false);
    }
  }
  public final void updateTitleState(GameScene node){
    ((ItemSlot)node.getEntity(45009)).setName(((ListBox)node.getEntity(45004)).getGroup()==0?GameStrings.notices[118]:GameStrings.notices[116]);
    // Tab 0 labels 45009 with notices[118] and other tabs with notices[116]; owner.applyItemAction
    // then fills grid 45003 from list 45004.
    this.owner.applyItemAction(node,45003,45004,0);
  }
  public final ItemGrid buildRows(GameScene node){
    // Tab 0 returns null and leaves grid 45003 to the owner. Other tabs list the spawnQueue
    // entries whose [2] equals the tab.
    byte group=(byte)((ListBox)node.getEntity(45004)).getGroup();
    ItemGrid grid;
    if (group==0){
      grid=null;
    }else{
      grid=(ItemGrid)node.getEntity(45003);
      grid.clearCells();
      if (SessionState.spawnQueue.size()!=0){
        int size=SessionState.spawnQueue.size();
        if (this.itemForms==null) this.itemForms=new Vector<>();
        this.itemForms.removeAllElements();
        // entry fields copied into each row, followed by the companion mode
        byte[] columns=new byte[5];
        // columns[3] stays 0, so the fourth item is entry[0], replaced by 0 when entry[5] is
        // nonzero. Each row is entry[1], entry[3], entry[4], entry[0] or 0, entry[7], then the
        // companion's mode.
        columns[0]=1;
        columns[1]=3;
        columns[2]=4;
        columns[4]=7;
        for (int i=0;i<size;i++){
          Item[] entry=(Item[])SessionState.spawnQueue.elementAt(i);
          if (group==0||entry[2].getValue()==group){
            for (int j=0;j<5;j++){
              if (j==3&&entry[5].getValue()!=0){
                this.itemForms.addElement(new IntValue(0));
              }else{
                this.itemForms.addElement(entry[columns[j]]);
              }
            }
            Companion companion=SessionState.findCompanion(entry[0].getValue());
            if (companion!=null){
              this.itemForms.addElement(new ByteMessage(companion.mode));
            }else{
              this.itemForms.addElement(new ByteMessage((byte)0));
            }
          }
        }
        // When setChoice returns false, null is returned and the grid stays cleared.
        if (!GameScene.setChoice(node,45003,45003,this.itemForms.size()>0)) return null;
        int cols=grid.getColumns();
        // Six items per row: 18 items give 3 rows.
        int rowCount=this.itemForms.size()/6;
        grid.resize(rowCount*cols);
        int iconWidth=grid.getColumnWidth(0);
        int nameWidth=grid.getColumnWidth(1);
        for (int rowIdx=0;rowIdx<rowCount;rowIdx++){
          int rowStart=rowIdx*6;
          ItemSlot icon=new ItemSlot("",iconWidth,grid.getRowHeight(0),(byte)0);
          // Mode 1 to 4 picks frame 4, 3, 1 or 0 of the icon model; any other mode leaves the icon
          // empty.
          switch (((ByteMessage)this.itemForms.elementAt(rowStart+5)).value){
            case 1:
              icon.setModel(app.item.Sprite.createAt(2020000,4));
              break;
            case 2:
              icon.setModel(app.item.Sprite.createAt(2020000,3));
              break;
            case 3:
              icon.setModel(app.item.Sprite.createAt(2020000,1));
              break;
            case 4:
              icon.setModel(app.item.Sprite.createAt(2020000,0));
              break;
            default:
              break;
          }
          grid.setCell(icon,rowIdx*cols);
          ItemSlot nameSlot=new ItemSlot(((StringValue)this.itemForms.elementAt(rowStart+0)).getText(),GameStrings.colorPalette[4],0);
          nameSlot.setStyle(4,false);
          nameSlot.setSize(nameWidth,0);
          grid.setCell(nameSlot,rowIdx*cols+1);
          // The position text is in brackets with a dot: x 12 and y 7 give [12.7].
          StringBuffer buffer=UiHelper.appendString((StringBuffer)null,"[");
          UiHelper.appendLong(buffer,((ByteMessage)this.itemForms.elementAt(rowStart+1)).value);
          UiHelper.appendString(buffer,".");
          UiHelper.appendLong(buffer,((ByteMessage)this.itemForms.elementAt(rowStart+2)).value);
          UiHelper.appendString(buffer,"]");
          grid.setCell(new ItemSlot(buffer.toString(),GameStrings.colorPalette[4],0),rowIdx*cols+2);
        }
        grid.onResize(0);
        return grid;
      }
      node.hideEntity(45003);
      grid=null;
    }
    return grid;
  }
  public final void handleRowAction(GameScene node){
    // On tab 0, a unit with carried actors gets the seven-entry menu. Otherwise an even view
    // originY gets three entries and an odd one gets four. A unit that is not found also gets
    // four.
    Widget cell=GameScene.findEntity(node,45003,1000);
    if (node.upAction==45003){
      if (((ListBox)node.getEntity(45004)).getGroup()==0){
        Unit unit=SessionState.findUnit(cell.upAction);
        if (unit!=null){
          if (unit.getCarryCount()>0){
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[23],GameStrings.menuTexts[153],GameStrings.menuLabels[20],GameStrings.menuLabels[22],GameStrings.menuTexts[12]},node);
            return;
          }
          if ((MapView.getInstance().originY&1)==0){
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuLabels[20]},node);
            return;
          }
        }
        ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2],GameStrings.menuLabels[12],GameStrings.menuTexts[153],GameStrings.menuLabels[20]},node);
      }else{
        ItemGrid grid=(ItemGrid)node.getEntity(45003);
        // On other tabs, with grid flag 0x2000 the scroll offset in scrollState[0] is added, so
        // visible row 2 at offset 5 is row 7 of itemForms.
        int row=grid.getCursorRow();
        if ((grid.flags&0x2000)!=0) row=grid.scrollState[0]+row;
        if (this.itemForms!=null&&this.itemForms.size()!=0){
          ByteMessage posX=(ByteMessage)this.itemForms.elementAt(row*6+1);
          ByteMessage posY=(ByteMessage)this.itemForms.elementAt(row*6+2);
          int companionId=((Item)this.itemForms.elementAt(row*6+3)).getValue();
          int effectId=((Item)this.itemForms.elementAt(row*6+4)).getValue();
          // A travel target of 0 means the current map (the view's originX). When the row has a
          // companion and MainScene's panel is open, the player also gets action 1 on that
          // companion.
          SessionState.activePlayer.requestTravel(effectId==0?MapView.getInstance().originX:effectId,posX.value,posY.value,45);
          if (companionId!=0&&MainScene.getInstance().isPanelOpen()){
            Companion companion=SessionState.findCompanion(companionId);
            if (companion!=null){
              SessionState.activePlayer.setAction(1,(MapActor)companion,(Item[])null);
            }
          }
        }
      }
    }
  }
  public final void applyRename(GameScene node){
    // Every choice goes to owner.tryHandleCommand with the row id and name; only menuLabels[2]
    // keeps window 45 open.
    String item=ServerConnection.loadBannerText(10);
    this.owner.tryHandleCommand(node,GameScene.findEntity(node,45003,1000).upAction,GameScene.findEntity(node,45003,1001).getText(),item);
    if (!item.equals(GameStrings.menuLabels[2])){
      ScreenManager.closeType(45);
    }
  }
  public final void applyTargetEffect(GameScene node){
    String item=ServerConnection.loadBannerText(10);
    // Add asks for a pick with prompt code 120 << 16 (7864320). Remove stores an empty Item[] in
    // attachment 3, so a later confirm in handleTouch's state 1 without a preview sends the 1312/5
    // removal for the cursor tile.
    if (item.equals("添加")){
      this.owner.showChoicePrompt(120<<16,node,0,null);
    }else if (item.equals("拆除")){
      node.setAttachment(3,new Item[0]);
    }
  }
  public final void showDetail(GameScene node){
    // Builds the placement preview from the picked row (owner.getPendingPacket, id in [1]). When
    // the 93006 label equals the first literal, a Companion is drawn with frame id % 100;
    // otherwise a Marker is drawn with shape id % 1000. An id of 123456 gives frame 56 or shape
    // 456. The preview sits on the cursor tile, and the switch in attachment 4 starts at 0.
    GameScene mapWnd=ScreenManager.findByType(93);
    String mode=GameScene.getLabel(mapWnd,93006);
    Item[] itemm=(Item[])this.owner.getPendingPacket();
    int value=itemm[1].getValue();
    MapActor ent=(MapActor)node.getAttached(0);
    if (mode.equals("\u5efa\u7b51")){
      Companion actor=new Companion(value);
      actor.tileX=ent.tileX;
      actor.tileY=ent.tileY;
      actor.pixelX=actor.tileX*MapView.tileWidth2;
      actor.pixelY=actor.tileY*MapView.tileHeight2;
      actor.setSpriteFrame(value%100);
      node.setAttachment(2,actor);
    }else{
      Marker marker=new Marker();
      marker.setShape(value%1000,(byte)1,(byte)1);
      marker.tileX=ent.tileX;
      marker.tileY=ent.tileY;
      node.setAttachment(2,marker);
    }
    node.setAttachment(3,itemm);
    node.getAttachment(4).setValue(0);
  }

// Handlers for the item placement, enchanting, socketing, forging and selection dialogs.
    public final void openMailbox(GameScene gs) {
        // With markers pending, this sets up window 84's sprites and offsets. It then selects the
        // first marker, scanning from the end, that has a location record in the view's area,
        // comparing originX / 100 with the record's [0] / 100: 1503 and 1577 both give 15.
        if (SessionState.pendingItems.size() != 0) {
            if (gs == null) gs = ScreenManager.create(84);
            gs.title = GameStrings.menuTexts[39];
            gs.setAttachment(0, new Sprite(40044));
            gs.setAttachment(1, (Object) null);
            gs.setAttachment(2, new Sprite(4652222, 0));
            gs.setAttachment(3, new IntValue(0));
            gs.setAttachment(4, new IntValue(0));
            gs.setAttachment(5, new LongValue(System.currentTimeMillis()));
            Item[] baseItem = null;
            int centerPoint = MapView.getInstance().originX;
            for (int i = SessionState.pendingItems.size() - 1; i >= 0; i--) {
                Item[] colItem = (Item[]) SessionState.pendingItems.elementAt(i);
                Vector data = (Vector) SessionState.itemIndex.get(colItem[2].getValue());
                if (data != null) {
                    int size = data.size();
                    for (int j = size - 1; j >= 0; j--) {
                        Item[] itemCoord = (Item[]) data.elementAt(j);
                        if (centerPoint / 100 == itemCoord[0].getValue() / 100) {
                            baseItem = colItem;
                            layoutPopup(gs, baseItem);
                            return;
                        }
                    }
                }

                // Without a match, fall back to the record with the lowest value in slot 2
                if (baseItem != null) {
                    // The strict comparison keeps the row met first in this backward scan when two
                    // rows tie.
                    if (colItem[2].getValue() < baseItem[2].getValue()) {
                        baseItem = colItem;
                    }
                } else
                    baseItem = colItem;
            }

            layoutPopup(gs, baseItem);
            return;
        }

        // With no markers, this asks for both marker lists (1578/3 and 1578/4), drops the location
        // index and closes the window.
        ParamList.getInstance();
        ParamList.send(1578, new ByteMessage((byte) 3));
        ParamList.getInstance();
        ParamList.send(1578, new ByteMessage((byte) 4));
        SessionState.itemIndex.clear();
        GameView.setBusy(true, false);
        ScreenManager.closeType(84);
    }

    public final void handleEnchant(GameScene gs) {
        // attMatItem is attachment 0's int[4], one flag per effect row: 0 means unchosen with icon
        // 70017, 1 means chosen with icon 70018.
        int command = gs.upAction;
        int[] attMatItem = (int[]) gs.getAttached(0);
        ListBox material = (ListBox) gs.getEntity(52005);
        int i;
        Widget b2, b3, _gridA;
        if (command == 52003 || command == 52004) {
            ItemSlot item = (ItemSlot) GameScene.findEntity(gs, command, -1);
            if (item != null) {
                if (!item.tooltip.equals(""))
                    GameHud.showInfo(item.getText(), item.tooltip, true, null, gs);
            }
        } else if (command == 52002) {
            if (GameScene.findEntity(gs, 52002, -1) == null) {
                owner.showChoicePrompt(2, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
            } else {
                String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                ServerConnection.buildListMenu(strsub, gs);
            }
        } else if (command == 52005) {
            int nGroup = ((ListBox) gs.getEntity(52005)).getGroup();
            _gridA = GameScene.findEntity(gs, 52003, nGroup);
            // Only rows that hold an effect (up action not -1) toggle.
            if (_gridA != null && _gridA.upAction != -1) {
                material.setIcon(attMatItem[nGroup] != 0 ? new Sprite(70017) : new Sprite(70018), nGroup);
                attMatItem[nGroup] = (attMatItem[nGroup] == 0 ? 1 : 0);
            }
        } else if (command == 52001) {
            _gridA = GameScene.findEntity(gs, 52002, 0);
            if (_gridA == null) {
                ScreenManager.showMessage("请选择您要的附魔物品！");
                return;
            }
            // The request carries the option from 52007 or, while 52007 is disabled, from 52010;
            // 52011 swaps the two.
            b2 = GameScene.findEntity(gs, gs.getEntity(52007).isEnabled() ? 52007 : 52010, 0);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 27), new IntValue(_gridA.downAction), new IntValue(b2.upAction));
            GameView.setBusy(true, false);
        } else if (command == 52006) {
            // Each chosen row that holds an effect sends its id, and other positions send 0. Each
            // such row adds {52004, row} to cachedHit for showPopupAt, and {52002, 0} is added
            // once. With no effect chosen, a message shows and cachedHit stays empty.
            int[] btNoSel = new int[4];
            app.item.Sprite si3 = (app.item.Sprite) gs.getAttached(2);
            app.item.Sprite si2 = (app.item.Sprite) gs.getAttached(1);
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
                    btNoSel[i] = attMatItem[i] != 0 ? b3.upAction : 0;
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
            cachedHit.addElement(arr);
            ParamList.getInstance();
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
                // 52008 chooses every row that holds an effect. 52009, and 52008 on rows without
                // an effect, clear chosen flags and restore icon 70017.
                for (i = 0; i < 4; ++i) {
                    _gridA = GameScene.findEntity(gs, 52003, i);
                    if (_gridA != null && _gridA.upAction != -1 && command == 52008) {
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
        // 53003 is the hole grid. With an item in 53002, hole state 0 asks to open the hole
        // (result itemId + 1, answered by openHole), state 1 asks for a gem with prompt 64, and
        // any other state asks to replace the gem named in the tooltip (result itemId + 2).
        int command = gs.upAction;
        if (command == 53003) {
            ItemSlot item = (ItemSlot) gs.getEntity(53002);
            if (!item.getText().equals("")) {
                ItemSlot ite = (ItemSlot) GameScene.findEntity(gs, 53003, -1);
                if (ite.upAction == 0) {
                    ScreenManager.showDialog("你确定开第" + (1 + ((ItemGrid) gs.getEntity(53003)).getGroup()) + "个孔吗？", "", gs.itemId + 1, -1, false, gs, null);
                } else if (ite.upAction == 1) {
                    owner.showChoicePrompt(64, gs, 0, new String[]{GameStrings.menuTexts[162], GameStrings.menuLabels[2]});
                } else {
                    ScreenManager.showDialog("您当前孔镶嵌了" + ite.tooltip + "宝石，是否要替换？", "", gs.itemId + 2, -1, false, gs, null);
                }
            } else {
                ScreenManager.showMessage("请先选择你要操作的装备！");
                gs.setCurrent(53001);
            }
        } else if (command == 53001) {
            owner.showChoicePrompt(2, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
        }

    }

    /**
     * OK in the hole question (handleSocket, result itemId + 1): 1534/29 [item id, hole number] opens the hole under the
     * cursor (the socket window's family: 28 fills the window; the holes' cells carry the item id in their down action).
     */
    public final void openHole(GameScene gs) {
        Widget hole = GameScene.findEntity(gs, 53003, -1);
        // The hole number is the grid group plus 1, so the third cell sends 3.
        ParamList.send(1534, new NumberValue((short) 29), new IntValue(hole.downAction), new IntValue(((ItemGrid) gs.getEntity(53003)).getGroup() + 1));
        GameView.setBusy(true, false);
        gs.setCurrent(53003);
    }

    /**
     * OK in the gem question (ActionHandler.handleSocketMenu, result 93004): 1534/30 [item id, hole number, gem id] sets
     * the gem the picker kept on 93007 into the socket window's hole under the cursor; the picker closes.
     */
    public final void insertGem(GameScene picker) {
        GameScene gs = ScreenManager.findByType(53);
        Widget hole = GameScene.findEntity(gs, 53003, -1);
        ParamList.send(1534, new NumberValue((short) 30), new IntValue(hole.downAction), new IntValue(((ItemGrid) gs.getEntity(53003)).getGroup() + 1),
                new IntValue(picker.getEntity(93007).upAction));
        ScreenManager.closeType(93);
        GameView.setBusy(true, false);
    }

    public final void handleForge(GameScene gs) {
        // mft is the forge command (attachment 0) and forgeType the layout state from
        // applyActionEffect (attachment 2). Nothing happens unless a cell is selected in the
        // tapped entity.
        int command = gs.upAction;
        Widget pgrid = GameScene.findEntity(gs, command, 1000);
        Widget _gridA, b2, b3;
        int k;
        if (pgrid != null) {
            int mft = gs.getAttachment(0).getValue();
            int forgeType = gs.getAttachment(2).getValue();
            // 57040 sends the option row plus 5 as a byte, so row 2 gives 7; only state 0 sends.
            if (command == 57040) {
                if (forgeType == 0) {
                    ParamList.getInstance();
                    ParamList.send(1521, new NumberValue((short) 16), new IntValue(GameScene.findEntity(gs, 57005, 0).upAction), new ByteMessage((byte) (5 + ((ListBox) pgrid).getGroup())));
                }
            } else if (command == 57004) {
                // 57004 slot: command 100 edits the daily limit (input) or the permission (a menu
                // answered by handleConfirmResult), and 101 does nothing. State 0 and 2 commands
                // other than 2846 show the item with 1032/16, and 2871 shows a message. An empty
                // slot asks for a pick, with prompt 2048 for 2846 and 2878 and 2 otherwise; a
                // filled one offers view or replace.
                if (mft == 100) {
                    if (pgrid.upAction == -1) {
                        InputForm.show("请输入每日最多可提取的物品上限：", 4, 32, GameScene.findEntity(gs, command, 1002).getText(), gs);
                    } else {
                        String[] strsub = new String[]{"允许", "不允许"};
                        ServerConnection.buildListMenu(strsub, gs);
                    }
                } else if (mft == 101) {
                } else if (mft != 2846 && forgeType != 3 && forgeType != 1) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(pgrid.upAction));
                } else if (mft == 2871) {
                    ScreenManager.showMessage("该位置只能放入公会守护兽！");
                } else if (pgrid.upAction == -1) {
                    int num = 2;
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
                // 57006, the second slot. In state 3 the first slot must be filled; then it picks
                // with prompt 8192 or offers view and replace. In state 1 an empty slot asks for
                // the first slot, 2877 asks for a material count, and otherwise the item is shown.
                if (forgeType == 3) {
                    if (GameScene.findEntity(gs, 57004, 1000).upAction == -1) {
                        showSelectPrompt(gs, 57004, 2878);
                    } else if (_gridB.upAction == -1) {
                        owner.showChoicePrompt(8192, gs, 0, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]});
                    } else {
                        String[] strsub = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[141]};
                        ServerConnection.buildListMenu(strsub, gs);
                    }
                } else if (forgeType == 1) {
                    if (_gridB.upAction == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (mft == 2877) {
                        InputForm.show("放入更多的材料可以提高改造的效果，请输入材料的数量：", 8, 32, (new StringBuilder(String.valueOf(_gridB.leftAction))).toString(), gs);
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(_gridB.upAction));
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(_gridB.upAction));
                }
            } else if (command == 57008) {
                // 57008 acts on the first slot's item, and the request depends on the command:
                // 2846 sends 1032/8, 2847 sends 1032/14 with the 57010 item, and
                // 2825/2826/2852/2870/2872 send 1032/11. 2881 and 2888 send 1032/23 with 2, 2883
                // sends 1032/23 with 3, and the rest send 1032/23 with 1.
                if (GameScene.findEntity(gs, 57004, 1000).upAction == -1) {
                    showSelectPrompt(gs, 57004, mft);
                } else if (mft == 2846) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 8), new IntValue(pgrid.downAction), new ByteMessage((byte) 0));
                } else if (mft == 2847) {
                    if (GameScene.findEntity(gs, 57010, 1000).upAction == -1) {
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
                            ParamList.send(1032, new ByteMessage((byte) 23), new IntValue(GameScene.findEntity(gs, 57008, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).upAction), new IntValue(1));
                        }
                    } else {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 23), new IntValue(GameScene.findEntity(gs, 57008, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).upAction), new IntValue(2));
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 11), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(pgrid.upAction));
                }
            } else if (command == 57010) {
                if (mft == 2847 || mft == 2883) {
                    if (GameScene.findEntity(gs, 57004, 1000).upAction == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (pgrid.upAction == -1) {
                        Widget ba = GameScene.findEntity(gs, 57004, 1000);
                        // The last category from 2 to 13 that isCategoryValid accepts for the
                        // first slot's item is kept in its right action before the pick prompt.
                        for (int i = 2; i <= 13; ++i) {
                            if (ItemTags.isCategoryValid(i, ba.upAction)) {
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
                // 57020 is the main button. Command 100 asks to confirm the permission change.
                // State 0 and 2 commands show 57001's error text; with no error they show
                // notices[73], set attachment 1 and send 1521/17 (for 2812) or 1521/3. Other
                // commands check their slots in order, then send by command.
                if (command == 57020) {
                    if (mft == 100) {
                        ScreenManager.showDialog("确定更改*3" + GameScene.findEntity(gs, 57003, 0).getText() + "*0的权限吗？", "", gs.itemId + 1, -1, false, gs, null);
                    } else if (forgeType != 3 && forgeType != 1 && mft != 2846) {
                        String error = gs.getEntity(57001).getText();
                        if (error.equals("")) {
                            error = GameStrings.notices[73];
                            gs.getAttachment(1).setValue(1);
                            if (mft == 2812) {
                                ParamList.getInstance();
                                ParamList.send(1521, new NumberValue((short) 17), new IntValue(GameScene.findEntity(gs, 57003, 0).upAction));
                            } else {
                                _gridA = GameScene.findEntity(gs, 57005, 0);
                                ParamList.getInstance();
                                ParamList.send(1521, new NumberValue((short) 3), new IntValue(_gridA.upAction), new ByteMessage((byte) _gridA.downAction));
                            }
                        }

                        ScreenManager.showMessage(error);
                    } else if (GameScene.findEntity(gs, 57004, 1000).upAction == -1) {
                        showSelectPrompt(gs, 57004, mft);
                    } else if (forgeType == 3 && GameScene.findEntity(gs, 57006, 1000).upAction == -1) {
                        showSelectPrompt(gs, 57006, 2878);
                    } else if (mft == 2847 && GameScene.findEntity(gs, 57010, 1000).upAction == -1) {
                        showSelectPrompt(gs, 57010, mft);
                    } else {
                        String error = gs.getEntity(57001).getText();
                        if (error.equals("")) {
                            if (mft == 2846) {
                                ParamList.getInstance();
                                ParamList.send(1506, new NumberValue((short) 10), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 0).upAction));
                            } else if (forgeType == 3) {
                                ParamList.getInstance();
                                ParamList.send(1506, new NumberValue((short) 4), new ByteMessage((byte) 0), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57006, 1000).downAction));
                            } else if (mft == 2847) {
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 116), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction));
                            } else if (mft == 2827) {
                                _gridA = GameScene.findEntity(gs, 57006, -1);
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 76), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(_gridA.upAction), new ByteMessage((byte) _gridA.downAction), new IntValue(_gridA.leftAction));
                            } else if (mft == 2877) {
                                sendBatchCommand(gs, (short) 4, null, 0);
                            } else if (mft == 2883) {
                                ParamList.getInstance();
                                ParamList.send(1534, new NumberValue((short) 15), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57010, 1000).downAction));
                            } else if (mft != 2881 && mft != 2888) {
                                // k is the 1534 subcode for single-item commands: 2852 gives 118,
                                // 2870 125, 2872 127, 2826 9, 2882 12, 2823 75, 2824 77, and any
                                // other 7.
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
                                ParamList.send(1534, new NumberValue((short) 22), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(GameScene.findEntity(gs, 57005, 1000).upAction));
                            }
                        } else
                            ScreenManager.showMessage(error);
                    }
                } else if (command == 57024 && mft == 2804) {
                    // 57024 is answered only for 2804, the command for which applyActionEffect
                    // sets it, and sends 1521/22.
                    String error = gs.getEntity(57001).getText();
                    if (error.equals("")) {
                        b3 = GameScene.findEntity(gs, 57005, 0);
                        ParamList.getInstance();
                        ParamList.send(1521, new NumberValue((short) 22), new IntValue(b3.upAction), new ByteMessage((byte) b3.downAction));
                        GameView.setBusy(true, false);
                    } else
                        ScreenManager.showMessage(error);
                }
            } else if (mft != 2827 && mft != 2877 && mft != 2846) {
            } else {
                // 57021 and 57022 act only for 2827, 2877 and 2846. With the first slot filled
                // they send through sendActionPacket with 0 as a ByteMessage, or as an IntValue
                // for 2846.
                b2 = GameScene.findEntity(gs, 57004, 1000);
                if (b2.upAction == -1) {
                    showSelectPrompt(gs, 57004, mft);
                } else {
                    Item n = mft == 2846 ? new IntValue(0) : new ByteMessage((byte) 0);
                    sendActionPacket(mft, new IntValue(b2.downAction), n, new NumberValue((short) 0));
                }
            }
        }
    }

    public final void handleConfirmResult(GameScene gs) {
        // Answers menus raised by handleForge. 57021 with 2827, and 57022 with 2877 or 2846, take
        // the row at the picked menu index from GameHud.itemList and then drop that list.
        int forgeType = gs.getAttachment(0).getValue();
        int command = gs.upAction;
        String infoStr;
        if (command == 57021 && forgeType == 2827) {
            Item[] choice = (Item[]) GameHud.itemList.elementAt(ServerConnection.getPanelValue(10));
            sendActionPacket(forgeType, new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), choice[1], choice[2]);
            GameHud.itemList = null;
        } else if (command == 57022 && forgeType == 2877) {
            Item nChoice = ((Item[]) GameHud.itemList.elementAt(ServerConnection.getPanelValue(10)))[0];
            sendBatchCommand(gs, (short) 2, nChoice, 0);
            GameHud.itemList = null;
        } else if (command == 57022 && forgeType == 2846) {
            Item nChoice = ((Item[]) GameHud.itemList.elementAt(ServerConnection.getPanelValue(10)))[0];
            sendActionPacket(forgeType, new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), nChoice, null);
            GameHud.itemList = null;
        } else {
            infoStr = ServerConnection.loadBannerText(10);
            // Otherwise the picked label decides. View opens the pet dialog or sends 1032/1.
            // Replace opens a new pick prompt: 2048 for 2846 and for 2878's second slot, 2
            // otherwise. The permission pair stores 1 or 0 in the row's up action and shows the
            // label.
            if (!infoStr.equals("允许") && !infoStr.equals("不允许")) {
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
                b2.upAction = lo;
                ItemSlot b3 = (ItemSlot) GameScene.findEntity(gs, command, 1002);
                b3.setName(infoStr);
            }

        }
    }

    public final void handlePickedObject(GameScene gs) {
        // For 2878 and 2883 the tapped cell decides the slot. The first slot (57004) sends the
        // pick as the first item and 0 as the second; the second slot keeps the first slot's id
        // and sends the pick second.
        Object selected = owner.getPendingPacket();
        int forgeType = gs.getAttachment(0).getValue();
        // For 2846 and 2878 the picked object is cast to Creature; every other type casts it to
        // ItemTags.
        if (forgeType == 2846) {
            sendActionPacket(forgeType, new IntValue(((Creature) selected).getActorId()), new IntValue(0), null);
        } else if (forgeType == 2878) {
            IntValue first = new IntValue(0);
            IntValue second = new IntValue(0);
            if (gs.upAction == 57004) {
                first.value = ((Creature) selected).getActorId();
            } else {
                first.value = GameScene.findEntity(gs, 57004, 1000).downAction;
                second.value = ((Creature) selected).getActorId();
            }
            sendActionPacket(forgeType, first, second, null);
        } else if (forgeType == 2883) {
            IntValue first = new IntValue(0);
            IntValue second = new IntValue(0);
            if (gs.upAction == 57004) {
                first.value = ((ItemTags) selected).code;
            } else {
                first.value = GameScene.findEntity(gs, 57004, 1000).downAction;
                second.value = ((ItemTags) selected).code;
            }
            sendActionPacket(forgeType, first, second, null);
        } else if (forgeType == 2847 && gs.upAction == 57010) {
            GameView.setBusy(true, false);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 114), new IntValue(GameScene.findEntity(gs, 57004, 1000).downAction), new IntValue(((ItemTags) selected).code));
        } else {
            sendActionPacket(forgeType, new IntValue(((ItemTags) selected).code), new ByteMessage((byte) 0), new NumberValue((short) 0));
        }
    }

    public final void handleSelect(GameScene g) {
        String optiontext = ServerConnection.loadBannerText(10);
        ItemSlot slot = (ItemSlot) GameScene.findEntity(g, g.upAction, 1000);
        if (slot != null) {
            // Label 12 opens a chat with the name in the slot's tooltip. Label 22 sends a team
            // invite for the slot's command.
            if (optiontext.equals(GameStrings.menuLabels[12]))
                owner.openChatWith(slot.tooltip, "");
            else if (optiontext.equals(GameStrings.menuLabels[22])) {
                IntValue menuValue = new IntValue(slot.upAction);
                sendSummonRequest(menuValue);
            }
        }
    }


    public final void applySelectedEffect(GameScene _command) {
        // Acts on 89004 with list 89005: the row index picks an effects row and travels to its
        // [0], [1], [2]. An index past the end does nothing.
        if (_command != null && _command.getEntity(89005) != null && _command.upAction == 89004) {
            int index = ((ListBox) _command.getEntity(89005)).getGroup();
            if (index < effects.size()) {
                Item extra[] = (Item [] )effects.elementAt(index);
                SessionState.activePlayer.requestTravel(extra[0].getValue(), extra[1].getValue(), extra[2].getValue(), 0);
            }
        }

    }

    public final void updateCountdown(GameScene _the) {

        // Called for the generic dialog while it is open. A tips array with more than one entry
        // replaces the text with a random tip on every call.
        if (_the.getAttachment(0) != null) {

            String tips[] = (String[]) _the.getAttached(7);
            if (tips != null && tips.length > 1) {
                ScrollMenu _menu = (ScrollMenu)_the.getEntity(1001);
                _menu.clear();
                _menu.addDelimitedItems(tips[UiHelper.nextRandom(tips.length)]);
            }
            boolean zflag = false;
            long endTime = ((LongValue)_the.getAttachment(1)).value;

            // Attachment 1 holds the deadline in ms, or 0 for none. At the deadline, kind 1 sends
            // 1081 with byte 2, kind 2 sends 1081 with byte 3 plus the texts and state, and the
            // dialog closes for every kind.
            if (endTime != 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime >= endTime) {
                    zflag = true;
                    switch (_the.getAttachment(9).getValue()) {
                      case 1:
                        ParamList.getInstance();
                        ParamList.send(1081, new IntValue(SessionState.activePlayer.getActorId()), new ByteMessage((byte)2), new IntValue(GameStrings.frameHeight));
                        break;

                      case 2:
                        ParamList.getInstance();
                        ParamList.send(1081, new IntValue(SessionState.activePlayer.getActorId()), new ByteMessage((byte)3), new IntValue(GameStrings.frameHeight),
                                             new StringValue( title == null?"":title ),
                                             new StringValue( title2 == null?"":title2 ), new IntValue( MyMidlet.state ));
                        break;
                    }
                    ScreenManager.closeType(1);
                } else {
                    long last = ((LongValue)_the.getAttachment(8)).value;
                    // The countdown text is rebuilt at most once a second: 7400 ms left shows 7.
                    if (currentTime - last > 1000L) {
                        _the.setAttachment(8, new LongValue(currentTime));
                        String hintText= ((StringValue)_the.getAttachment(10)).getText();
                        long seconds = (endTime - currentTime)/1000;
                        ScrollMenu _smenu = (ScrollMenu)_the.getEntity(1001);
                        _smenu.clear();
                        _smenu.addDelimitedItems(hintText + seconds + "秒");
                    }
                }
            }
            if( !zflag )
            {
              int reqAttacker = _the.getAttachment(6).getValue();
              // The empty branch skips the case where both codes are above 127; code 127 in
              // attachment 6 advances counter 1002.
              if( _the.getAttachment(5).getValue() > 127 && reqAttacker > 127 );
              else if( reqAttacker == 127 )
              {
                // advance the slot by every whole interval that has elapsed
                long now = System.currentTimeMillis();
                long last = ((LongValue)_the.getAttachment(4)).value;
                int interval = _the.getAttachment(3).getValue();
                // Only whole intervals count, and the stamp moves by exactly those. An interval of
                // 500 with 1300 ms elapsed gives 2 steps, the stamp moves 1000, and the remaining
                // 300 carry over.
                if (now - last > interval) {
                    long frames = (now - last) / interval;
                    ItemSlot itemSlot = (ItemSlot)_the.getEntity(1002);
                    itemSlot.adjustCount((int)frames);
                    LongValue now_smin = (LongValue)_the.getAttachment(4);
                    now_smin.value += interval*frames;
                }
              }
            }
        }
    }

    public final int applyFlags(String description, String secondary, int flagBitmask, long duration, GameScene gameScene) {

        // Fills window 50 by style bit: 64 puts secondary into 50001, 128 puts the description
        // into 50002 and secondary into 50003, and 256 puts lines into grid 50004. Each part adds
        // 10 pixels plus its height to the returned value, which is also stored as contentHeight.
        int labelHeight = 0;
        ScrollMenu ready = null;

        gameScene.styleFlags = flagBitmask;
        if ((gameScene.styleFlags & 64) != 0) {
            ready = (ScrollMenu)gameScene.getEntity(50001);
            ready.clear();
            ready.addDelimitedItems(secondary);
            labelHeight = 10 + ready.getTotalHeight();
            ready.setSize(0, labelHeight);
            ready.init();
        } else if ((gameScene.styleFlags & 128) != 0) {
            ScrollMenu button = (ScrollMenu)gameScene.getEntity(50002);
            button.clear();
            button.appendItem(description);
            labelHeight += 10 + button.getTotalHeight();
            button.setSize(0, labelHeight);
            ready = (ScrollMenu)gameScene.getEntity(50003);
            ready.clear();
            ready.addDelimitedItems(secondary);
            labelHeight += 10 + ready.getTotalHeight();
            ready.setSize(0, 10 + ready.getTotalHeight());
        } else if ((gameScene.styleFlags & 256) != 0) {
            ItemGrid slotList = (ItemGrid)gameScene.getEntity(50004);
            // Lines are split on _@. Each line drops its first character, and every line uses the
            // palette colour given by the first character of the first line: 6Hello_@6World gives
            // two lines in colour 6.
            String header [] = UiHelper.splitString(secondary, "_@");
            slotList.growTo(header.length);
            int index = header.length -1;
            while (index >= 0) {
                slotList.addText(header[index].substring(1, header[index].length()), GameStrings.colorPalette[Integer.parseInt(header[0].substring(0, 1))], index);
                index--;
            }
            labelHeight += 10 + slotList.height;
            ready = null;
        }else {
            ready = null;
        }

        if (ready != null) {
            ready.pulse = -1;
        }

        // Bit 16 starts the timed close that updateCooldown checks; bit 32 lets updateCooldown
        // start it later.
        if ((gameScene.styleFlags & 16) != 0) {
            this.timers[0] = System.currentTimeMillis();
            this.timers[1] = duration;
        }

        if ((gameScene.styleFlags & 64) != 0) {
            gameScene.setVisible(50001, false);
            gameScene.hideEntity(50002);
            gameScene.hideEntity(50003);
            gameScene.hideEntity(50004);
        } else if ((gameScene.styleFlags & 128) != 0) {
            gameScene.hideEntity(50001);
            gameScene.setVisible(50002, false);
            gameScene.setVisible(50003, false);
            gameScene.hideEntity(50004);
        } else if ((gameScene.styleFlags & 256) != 0) {
            gameScene.hideEntity(50001);
            gameScene.hideEntity(50002);
            gameScene.hideEntity(50003);
            gameScene.setVisible(50004, false);
        }
        gameScene.contentHeight = labelHeight;
        return labelHeight;

    }

    public final TilePoint toMapPoint(TilePoint event) {
        // Divides in place and returns the same object: with layoutWidth 12, x 150 becomes 12.
        event.x /= layoutWidth;
        event.y /= columnCount;
        return event;
    }


    public final void showNotice(int indent, int typeFlag, String text) {
        // Each call adds one triple, so loadEntryList finds entry n at n*3.
        this.entryList.addElement(Integer.toString(indent));
        this.entryList.addElement(Integer.toString(typeFlag));
        this.entryList.addElement(text);
    }

    /**
     * The friends window's tabs (list 12003, tapped or moved by the d-pad): the tab's own list from its first
     * page, group 0, 1, 2 -> 1019/15, 28, 32 as handleCommand maps them; a window of one tab (modes 1, 6, 7,
     * ActionHandler.setOptionLabels) keeps its own list.
     */
    public static void askFriendsTab(GameScene gameScene) {
        ListBox tabs = (ListBox) gameScene.getEntity(12003);
        if (tabs.rawLabels == null || tabs.rawLabels.size() < 2 || gameScene.getStat(0) == null) return;
        int st = tabs.getGroup();
        gameScene.getStat(0).setValue(st == 0 ? 15 : st == 1 ? 28 : st == 2 ? 32 : st);
        gameScene.getStat(3).setValue(0);
        gameScene.consumeStat(0);
    }

    public final void handleCommand(int command, GameScene gameScene) {

            // row is the window's entry type (attachment 0); item is the selected row's id and
            // uiLabel its name. Results itemId + 1 and itemId + 2 come back from confirm dialogs;
            // the other cases come from the row menu, by label.
            int row = gameScene.getAttachment(0).getValue();
            Widget focusWidget = GameScene.findEntity(gameScene, 12001, 1001);
            int item = focusWidget.upAction;
            String uiLabel = focusWidget.getText();
            String sel = ServerConnection.loadBannerText(10);
            int st = ((ListBox)gameScene.getEntity(12003)).getGroup();

            // Tab groups map to list codes as in askFriendsTab: 0 to 15, 1 to 28, 2 to 32.
            if (st == 0) st = 15; else if (st==1) st = 28; else if (st==2) st = 32;
            if (gameScene.itemId+1 == command) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)29), new IntValue(item));
                ParamList.getInstance();
                gameScene.consumeStat(0); // the tab's own list again (askFriendsTab keeps it), its page and rows
            }
            else if (gameScene.itemId + 2 == command) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)14), new IntValue(item));
                ParamList.getInstance();
                gameScene.consumeStat(0); // the tab's own list again (askFriendsTab keeps it), its page and rows
            }
            else if (sel.equals(GameStrings.menuTexts[68])) {
                sendSummonRequest( new IntValue(item) );
            }
            else if (sel.equals(GameStrings.menuLabels[2])) {

                // Type 4 opens forge window 57 for command 2892 and asks with 1525/1; other types
                // open the profile through 1303/1.
                if( row==4 )
                {
                    applyActionEffect( null, 2892, new IntValue(0), new ByteMessage((byte)0),  new NumberValue((short)0));
                    ParamList.getInstance();
                    ParamList.send(1525, new NumberValue((short)1), new IntValue(focusWidget.upAction));
                }
                else sendCheckPacket(new IntValue(item), new StringValue(""));
            }
            else if (sel.equals(GameStrings.menuLabels[12])) {
                this.owner.openChatWith(uiLabel, "");
            }
            else if (sel.equals(GameStrings.menuLabels[13])) {
                // Asks first; OK returns result itemId + 2, with itemId + 102 as the second code.
                ScreenManager.showDialog(GameStrings.notices[162] + uiLabel + GameStrings.notices[163], "", gameScene.itemId + 2, gameScene.itemId + 102, false, gameScene, null);
            }
            else if (sel.equals(GameStrings.menuLabels[41])) {
                // On list 28 the row's parameters come from getStatsFor; other lists send 1019/30
                // and reload.
                if (st == 28) {
                    Item pa[] = GameScene.getStatsFor(12, 12001, -1);
                    ParamList.getInstance();
                    ParamList.send(1019, new NumberValue((short)18), new IntValue(item), pa[0], pa[1]);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1019, new NumberValue((short)30), new IntValue(item));
                    ParamList.getInstance();
                    gameScene.consumeStat(0); // the tab's own list again (askFriendsTab keeps it), its page and rows
                }
            }
            else if (sel.equals(GameStrings.menuLabels[71])) {
                ParamList.getInstance();
                ParamList.send(1019, new NumberValue((short)25), new IntValue(item));
            }

            else if (sel.equals(GameStrings.menuLabels[22])) {
                sendSummonRequest(new IntValue(item));
            }
            else if (sel.equals(GameStrings.menuTexts[19]) || sel.equals(GameStrings.menuTexts[100])) {
                ScreenManager.showMessage(GameStrings.notices[13]);
            }
            else if (sel.equals(GameStrings.menuLabels[114])) {
                ParamList.getInstance();
                ParamList.send(1525, new NumberValue((short)2), new IntValue(focusWidget.upAction), new IntValue(0));
                gameScene.consumeStat(0);
            }

        gameScene.setCurrent(12001);
    }

    public final void showList(String message, GameScene alertname) {

        int bound = 0;
        // Fills window 89: the message goes into 89003, and each effects entry becomes a row
        // labelled by its [3]. The list height is rows times row height, laid out under 89004,
        // which sits under the message. With no rows the focus is cleared and the height ends at
        // the message.
        if (alertname != null) {

            ScrollMenu alertDialog1 = (ScrollMenu)alertname.getEntity(89003);
            alertDialog1.clear();
            alertDialog1.loadItems(message);
            bound = this.effects.size();
            if (bound > 0) {
               alertname.setVisible(89005, false);
               ListBox menu = (ListBox)alertname.getEntity(89005);
               menu.colour = GameStrings.colorPalette[4];

               String title_[] = new String[bound];
               int loop =0; while (loop < bound) {
                    Item item_[] = (Item [] )this.effects.elementAt(loop);
                    title_[loop] = item_[3].toString();
                    loop++;
               }

               menu.height = bound * menu.rowHeight;
               menu.setItems(title_);

               alertname.getEntity(89004).setPosition(0, alertDialog1.y + alertDialog1.height);
               menu.setPosition(0, alertname.getEntity(89004).y + alertname.getEntity(89004).height);
               alertname.contentHeight = menu.y + menu.height;
            } else {
               alertname.setCurrent(-1);
               alertname.contentHeight = alertDialog1.y + alertDialog1.height;
           }
        }
    }
    public final void handleMenuAction(GameScene d) {

        // Trade window (scene 20). Attachment 0 above 0 means the offer is locked, and changes are
        // refused.
        if (GameScene.findEntity(d, 20004, 1000) != null) {
            int ac = d.upAction;
            int state = d.getAttachment(0).getValue();
            if (ac == 20028) {
                if (state > 0) {
                    ScreenManager.showMessage("锁定后无法更改!");
                } else {
                    InputForm.show("背包金币:" + SessionState.activePlayer.getOptionInt(15), 9, TextField.modeFlag(1), "", d);
                }
            }
            else if (ac == 20004) {

                Widget dialogName = GameScene.findEntity(d, ac, -1);
                if (dialogName.upAction == 2 || dialogName.upAction == 32) {
                    ServerConnection.buildListMenu(new String[] { GameStrings.menuLabels[2], GameStrings.menuLabels[19] }, d);
                } else {
                    if (state > 0) {
                        ScreenManager.showMessage("锁定后无法更改!");
                        return;
                    }
                    this.owner.showChoicePrompt(10, d, 0, new String[] { GameStrings.menuTexts[9], GameStrings.menuLabels[2] });
                }
            }
            else if (ac == 20005) {
                Widget cell = GameScene.findEntity(d, ac, -1);
                notifyOutcome(cell.upAction, cell.leftAction);
            }
            else if (ac == 20017) {
                if (state == 0) {
                    // Lock sends three parallel parts for every cell: left actions (0 for -1), up
                    // actions as bytes, and right actions as bytes. 6 cells give 18 items at 0-5,
                    // 6-11 and 12-17, sent as 1056/9 with the gold from 20028. The state then
                    // becomes 1.
                    ItemGrid _grid = (ItemGrid)d.getEntity(20004);
                    int count = _grid.getRowCount() * _grid.getColumns();
                    Item farr[] = new Item[count * 3];
                    int i = 0; while (i < count) {
                        Widget child = _grid.getCell(i);
                        farr[i] = new IntValue(child.leftAction == -1 ? 0 : child.leftAction);
                        farr[i + count] = new ByteMessage((byte)child.upAction);
                        farr[(count * 2) + i] = new ByteMessage((byte)child.rightAction);
                        i++;
                    }
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short)9), new IntValue(((TextField)d.getEntity(20028)).getNumber()), farr);
                    GameView.setBusy(true, false);
                    d.getAttachment(0).setValue(1);
                    return;
                }
            }

            else if (ac == 20018) {
                if (state > 0) {
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short)10), d.getAttachment(1));
                } else {
                    ScreenManager.showMessage(GameStrings.notices[47]);
                }
            }
            else if (ac == 20019) {
                ParamList.getInstance();
                ParamList.send(1056, new NumberValue((short)4), d.getAttachment(1));
                ScreenManager.closeType(20);
            }
            else if (ac == 20023) {
               ActionHandler.openSelectDialog(d, false);
            }

            else if (ac == 20024) {
                if (((ScrollMenu)d.focus).getTotalHeight() < 5) {
                    d.setCurrent(20023);
                } else {
                    if(ActionHandler.handleMenuChoice(((ScrollMenu)d.focus))) return;
                    String menuText = ((ScrollMenu)d.focus).getSelectedText();
                    String [] menu = (!menuText.equals("") && !menuText.equals(SessionState.activePlayer.getLabel())) ? new String[] { GameStrings.menuLabels[22], GameStrings.menuLabels[23] } : null;
                    String text = this.owner.getHistoryItem(((ScrollMenu)d.focus).getSelectedIndex(), d);
                    String detail;
                    if (text.equals("")) {
                        detail = text;
                    } else {
                        detail = text.substring(text.indexOf("：") + 3, text.length());
                    }
                    GameHud.showInfo(menuText, detail, true, menu, d);
                }
            }
        }
    }

    public final void connect(boolean isLogin, String location) {

        ServerConnection.useFlatStream = true;
        ServerConnection.initialized = false;
        if (this.connection.primaryLink == null) {
            this.connection.openConnections();
        }
        this.connection.primaryLink.close();
        this.connection.primaryLink.reset();

        String _url = null;

        if( location != null) _url = location;
        else {
        if (ServerConnection.connectionType == 1) {
            _url = ServerConnection.buildServerUrl("http://", true);
            this.connection.primaryLink.label = null;
        } else {
            _url = GameStrings.notices[5];
            // through the carrier's gateway: the account server's "a.b.c.d:port" goes as X-Online-Host
            this.connection.primaryLink.label = ServerConnection.buildServerUrl("", false);
        }
       }

        this.connection.primaryLink.address = _url;
        NetStats.sentCount = 0;
        NetStats.receivedCount = 0;

       if( isLogin )
       {
         PacketBuilder marker = new PacketBuilder();
         marker.writeCommand(1077);
         marker.writeShort(GameStrings.frameHeight);
         marker.writeString(ServerConnection.loadStartupConfig());
         marker.writeByte(0);
         marker.writeString("");
         this.connection.sendToPrimary(marker.build());
         this.connection.primaryLink.flush();
       }
         GameView.resetInput();
         GameView.setBusy(false, true);
    }

    public final boolean showPage(int selectedUid) {
        boolean result = false;

        if (MapView.getInstance().tileX != counter2 || MapView.getInstance().tileY != lastGroup || selectedUid != this.filterMode)
        {
            cycleTargets.removeAllElements();
            counter = 0;
            this.filterMode = selectedUid;
            if (selectedUid == 0 || selectedUid == 10) {
                collectVisibleUnits(SessionState.nodes, cycleTargets, true);
                collectVisibleUnits(SessionState.buildings, cycleTargets, false);
                if (SessionState.activePlayer.getCarried() != null && MapView.getInstance().isInView(SessionState.activePlayer.getCarried(), 0, 0)) {
                    insertByDistance(SessionState.activePlayer.getCarried(), cycleTargets);
                }
                cycleTargets.addElement(SessionState.activePlayer);
            } else if (selectedUid == 1 || selectedUid == 4) {
                collectVisibleUnits(SessionState.buildings, cycleTargets, false);
            } else if (selectedUid == 2) {
                collectVisibleUnits(SessionState.buildings, cycleTargets, false);
                collectVisibleUnits(SessionState.nodes, cycleTargets, true);
            }
            else {
                collectVisibleUnits(SessionState.nodes, cycleTargets, true);
            }
        }

        if (cycleTargets.size() == 0) return false;
        MapActor middle = (MapActor)cycleTargets.elementAt(counter);
        if (middle.isRegistered() && MapView.getInstance().visibleItems.contains(middle)) {
             MapActor.setCurrentActor(middle);
             result = true;
        }

        if (selectedUid == 10) {
            counter--;
            if (counter <= 0) {
                counter = cycleTargets.size() - 1;
            }
        } else {
            counter++;
            if (counter >= cycleTargets.size()) {
                counter = 0;
            }
        }
        counter2 = MapView.getInstance().tileX;
        lastGroup = MapView.getInstance().tileY;
        return result;
    }


    public final boolean handleTouch(GameScene d, int x, int y) {
        if (SessionState.pendingItems.size() == 0 || !GameView.isInBounds(x, y))
             return false;

        int dx = x - d.getAttachment(3).getValue();
        int dy = y - d.getAttachment(4).getValue();
        Item probe[] = new Item[4];
        probe[0] = new NumberValue((short)dx);
        probe[1] = new NumberValue((short)dy);
        Item _closest[] = findNearest(SessionState.pendingItems, probe);
        if (_closest != null) {
            if (Math.abs(_closest[0].getValue() - dx) < 30) {
                if (Math.abs(_closest[1].getValue() - dy) < 30) {
                    if (_closest.equals((Item[]) d.getAttached(1))) {
                        setCardLabel(d);
                    } else {
                        layoutPopup(d, _closest);
                    }
                }
            }
        }
        return true;
    }

    public final void handleActorMenu(GameScene d) {
        int j = d.upAction;
        Widget sname = GameScene.findEntity(d, j, 1000);
        GameScene.findEntity(d, j, 1001);
        if (sname != null) {
            int stat = d.getAttachment(0).getValue();
            int st = stat / 10;
            if (j == 7005) {
                if (st != 1) {
                    ScreenManager.showDialog("阁下确定要提升等级吗？", "", d.itemId + 2, -1, false, d, null);
                }
                return;
            }
            if (j == 7007) {
                if (st != 1) {
                    GameHud.createStoryWindow(0, 1, 0);
                }
                return;
            }
            if (j == 7072) {
                if (st != 1) {
                    ActionHandler.getInstance();
                    ActionHandler.openWindow(null, 0);
                }
                return;
            }
            if (applyStep(d, GameStrings.keyBytes[6])) return;
            if (j % 1000 == 9 || j % 1000 == 78) {
                if (st != 1) {
                    ParamList.getInstance();
                    ParamList.send(1006, new ByteMessage((byte)11), new IntValue(sname.upAction));
                }
                return;
            }
            if (j % 1000 == 10) {
                if (st == 1) {
                    if (sname.upAction == 0) {
                        return;
                    }
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte)1), new IntValue(sname.upAction), new IntValue(0));
                }
                else if (sname.upAction == 0) {
                    this.owner.showChoicePrompt(2, d, 0, new String[] { GameStrings.menuLabels[2], GameStrings.notices[169] });
                } else {
                    ServerConnection.buildListMenu(new String[] { GameStrings.menuLabels[2], GameStrings.notices[169], GameStrings.menuLabels[19] }, d);
                }

                return;
            }
            if (j % 1000 == 11) {
                if (st != 1) {

                    if (((ItemGrid)d.getEntity(7011)).getCursorRow() == 1 && stat == 0) {
                        GameHud.createStoryWindow(0, 1, 0);
                    } else {
                    ParamList.getInstance();
                    ParamList.send(1006, new ByteMessage((byte)11), new IntValue(sname.upAction));
                    }
                }
                return;
            }

            if (stat == 10) {
                String aname = d.title;
                int k = aname.lastIndexOf('(');
                if (k == -1) {
                    return ;
                }
                aname = aname.substring(0, k);
                int oid = d.getAttachment(1).getValue();
                if (j == 7046) {
                    this.owner.openChatWith(aname, "");
                } else if (j == 7047) {
                    ActionHandler.checkAction(oid, 1);
                } else if (j == 7048) {
                    ActionHandler.checkAction(oid, 2);
                } else if (j == 7049) {
                    sendSummonRequest(new IntValue(oid));
                } else if (j == 7050) {
                    ServerConnection.showErrorDialog(oid, aname);
                } else if (j == 7051) {
                    MainScene.getInstance().showMessage("", GameStrings.notices[272] + aname, (byte)21, (byte)22);
                    SessionState.pendingTarget = new IntValue(oid);
                } else if (j >= 7034 && j <= 7045) {
                    ItemSlot slot = (ItemSlot)GameScene.findEntity(d, j, 1000);
                    ParamList.getInstance();
                    // The slot's data (the server's 2500 puts the worn item's id after its icon) must hold an integer, or parseInt throws.
                    ParamList.send(1032, new ByteMessage((byte)1), new IntValue(Integer.parseInt(slot.data)));
                }
            }
            else if (stat == 11) {
                String aname = d.title;
                int k = aname.lastIndexOf('(');
                if (k == -1) {
                    return ;
                }
                aname = aname.substring(0, k);
                int oid = d.getAttachment(1).getValue();
                if (j == 7046) {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short)28), new IntValue(oid), GameScene.getStatsFor(34, 34005, 0));
                } else if (j == 7047) {
                    ParamList.getInstance();
                    ParamList.send(1107, new NumberValue((short)26), new IntValue(oid), GameScene.getStatsFor(34, 34005, 0));
                } else if (j == 7048) {
                    this.owner.openChatWith(aname, "");
                }
            }
        }
    }

    public final void handleActorMenuChoice(GameScene d) {
        String sel = ServerConnection.loadBannerText(10);
        Widget sname = GameScene.findEntity(d, d.upAction, 1000);
        Widget name = GameScene.findEntity(d, d.upAction, 1001);
        if (sel.equals(GameStrings.menuLabels[2])) {
            if (d.upAction % 1000 == 10) {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)1), new IntValue(sname.upAction), new IntValue(0));
            } else {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)8), new IntValue(sname.upAction), new ByteMessage((byte)0));
            }
            GameView.setBusy(true, false);
        }
        else if (sel.equals(GameStrings.menuLabels[19])) {
            if (d.itemId / 1000 == 7) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short)6), new IntValue(sname.upAction), new ByteMessage((byte)sname.leftAction), new NumberValue((short)0), new IntValue(1));
            } else {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short)98), new IntValue(sname.upAction), d.getAttachment(1), new ByteMessage((byte)sname.leftAction), new NumberValue((short)0), new IntValue(1));
            }
        }
        else if (sel.equals(GameStrings.notices[169])) {
            this.owner.showChoicePrompt(2, d, 0, new String[] { GameStrings.menuLabels[2], GameStrings.notices[169] });
        }
        else if (sel.equals(GameStrings.menuLabels[26]) || sel.equals(GameStrings.menuLabels[27])) {
             if (d.upAction % 2 == 0) {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)9), new IntValue(0), new IntValue(name.upAction), new IntValue(0), new IntValue(0), d.getAttachment(1));
            } else {
                ParamList.getInstance();
                ParamList.send(1032, new ByteMessage((byte)9), new IntValue(GameScene.findEntity(d, d.upAction - 1, 1001).upAction), new IntValue(name.upAction), new IntValue(0), new IntValue(0), d.getAttachment(1));
            }
        } else {
            if (sel.equals(GameStrings.menuLabels[95])) {
                this.owner.showConfirmDialog();
            }
            return;
        }
    }

  public final void useItem(GameScene paramGameScene)
  {
    ItemTags localItemTags = this.owner.selectItem(true);
    if (paramGameScene.itemId / 1000 == 8)
    {
      ParamList.getInstance(); ParamList.send(1009, new NumberValue((short)5), new IntValue(localItemTags.code), 
        new ByteMessage((byte)GameScene.findEntity(paramGameScene, 7010, 1000).leftAction), new NumberValue((short)0), 
        new IntValue(1));
    }
  }

  public final void updateCooldown(int paramInt, GameScene paramGameScene)
  {
    if (((paramGameScene.styleFlags & 0x10) != 0) && (this.timers[0] != 0L))
    {
      if (System.currentTimeMillis() - this.timers[0] >= this.timers[1])
      {
        ScrollMenu localScrollMenu = null;
        for (int i = 0; i < 3; i++)
        {
          ScrollMenu localObject = (ScrollMenu)paramGameScene.getEntity(50001 + i);
          if ((localObject != null) && (localObject.isScrollable()))
          {
            localObject.pulse -= 2;
            localScrollMenu = localObject;
          }
        }
        // the last scrollable menu still pulsing keeps the window open
        if ((localScrollMenu != null) && (localScrollMenu.pulse >= 0))
          return;
        ScreenManager.closeType(50);
        this.timers[0] = 0L;
      }
    }
    // Arming stores the current time as the start of the wait.
    if (((paramGameScene.styleFlags & 0x20) != 0) && (paramInt != 0))
    {
      paramGameScene.styleFlags |= 16;
      this.timers[0] = System.currentTimeMillis();
    }
  }

  public final void handleButtonCommand(GameScene paramGameScene)
  {
    String str = ServerConnection.loadBannerText(10);
    Widget localObject = GameScene.findEntity(paramGameScene, paramGameScene.upAction, -1);
    if (str.equals(GameStrings.menuLabels[2]))
    {
      if (paramGameScene.upAction != 20024)
      {
        notifyOutcome(localObject.upAction, localObject.leftAction);
        return;
      }
    }
    else if (str.equals(GameStrings.menuLabels[19]))
    {
      if (paramGameScene.getAttachment(0).getValue() == 0)
      {
        GameHud.addSlotItem((ItemGrid)paramGameScene.getEntity(20004), null, null);
        setStatus(paramGameScene);
        return;
      }
      ScreenManager.showMessage("锁定后无法更改!");
      return;
    }
    this.owner.handleCommandAt(paramGameScene, str, 20024);
  }

  public final void applyPageChange(GameScene paramGameScene, int paramInt)
  {
    int j = paramGameScene.upAction;
    int k;
    String str = paramGameScene.getEntity(6005).getText();
    ListBox localListBox = (ListBox)paramGameScene.getEntity(6006);
    int m = localListBox.getGroup();
    if ((paramInt != GameStrings.keyBytes[0]) && (j != 6008))
    {
      if (j == 6005)
      {
        InputForm.showAttach(GameStrings.notices[375], -1, 0, 6005, paramGameScene);
        return;
      }
      if ((j == 6006) || (j == 6007))
      {
        if (this.enchantSlots.size() > m)
          k = Integer.parseInt((String)this.enchantSlots.elementAt(m));
        else
          k = 0;
        if (k > 0)
          GameView.setBusy(true, false);
      }
      else
      {
        if (j == 6009)
        {
          paramGameScene.setCurrent(6006);
          localListBox.onInput(GameStrings.keyBytes[4], GameStrings.keyBytes[4], -1, -1);
          return;
        }
        if (j == 6010)
        {
          paramGameScene.setCurrent(6006);
          localListBox.onInput(GameStrings.keyBytes[5], GameStrings.keyBytes[5], -1, -1);
          return;
        }
        k = 0;
      }
    }
    else if (this.enchantSlots.size() > 0)
      k = Integer.parseInt((String)this.enchantSlots.elementAt(getInstance().enchantSlots.size() - 1));
    else
      k = 0;
    if (k > 0)
    {
      ParamList.getInstance();
      ParamList.send(2032, new NumberValue((short)0), new NumberValue((short)0), new IntValue(0), new NumberValue((short)0), 
        new ByteMessage((byte)k), new ByteMessage((byte)101), new StringValue(str));
    }
    ScreenManager.closeType(6);
  }

  public final void setStatus(GameScene paramGameScene)
  {
    int i = paramGameScene.upAction;
    if ((i == 20004) || (i == 20005))
    {
      ItemGrid localItemGrid = (ItemGrid)paramGameScene.getEntity(i);
      Widget localObject = localItemGrid.getCell(localItemGrid.getGroup());
      if ((localObject != null) && (localObject.leftAction != -1))
      {
        String[] arrayOfString = UiHelper.splitString(((ItemSlot)localObject).tooltip, "_");
        this.panel.showTooltip(i, localItemGrid.getCellX(localItemGrid.getGroup(), true), 
          localItemGrid.getCellY(localItemGrid.getGroup(), true), arrayOfString);
        this.panel.showTooltip(i);
        return;
      }
    }
    this.panel.showTooltip(0);
  }

  public final void saveAccountSettings(GameScene scene, int action)
  {
    if (action == 1)
    {
      if (loadLevel() != -1)
      {
        connect(false, null);
        MyMidlet.state = UiHelper.nextRandom(1999999999);
        PacketBuilder v5_1 = new PacketBuilder();
        v5_1.writeCommand(0x429);
        v5_1.writeInt(GameStrings.protocolVersion);
        v5_1.writeString(ServerConnection.loadStartupConfig());
        v5_1.writeByte(ServerConnection.connectionType);
        v5_1.writeInt(countEntries());
        v5_1.writeInt(nextId());
        v5_1.writeInt(10);
        v5_1.writeString("");
        v5_1.writeString("");
        v5_1.writeInt(MyMidlet.state);
        this.connection.sendToPrimary(v5_1.build());
        this.connection.primaryLink.flush();
        GameView.setBusy(false, true);
      }
    }
    else if ((action == 3) || (action == 2))
    {
      String v3 = scene.getEntity(2003).getText();
      String v1 = scene.getEntity(2004).getText();
      if (v3.trim().equals(""))
      {
        String[] v0 = new String[] { GameStrings.notices[337], GameStrings.notices[332] };
        ScreenManager.showDialog(GameStrings.notices[338], "", scene.itemId + 6, -1, false, scene, v0);
      }
      else if (!UiHelper.isAlphanumeric(v3.trim()))
      {
        ScreenManager.showMessage(GameStrings.notices[377]);
        scene.setCurrent(2003);
      }
      else if (v1.trim().equals(""))
      {
        ScreenManager.showMessage(GameStrings.notices[378]);
        scene.setCurrent(2004);
      }
      else if (!UiHelper.isAlphanumeric(v1.trim()))
      {
        ScreenManager.showMessage(GameStrings.notices[379]);
        scene.setCurrent(2004);
      }
      else if (loadLevel() != -1)
      {
        title = v3;
        title2 = v1;
        if (action == 2)
        {
          connect(false, null);
          handleSettingsAction(null);
        }
        else
        {
          connect(true, null);
        }
        ActionHandler.adminName = v1;
      }
    }
  }

  public final void initPanelState(int paramInt, GameScene paramGameScene)
  {
    switch (paramInt)
    {
    case 11:
      // Role select: attachment 3 holds the selected slot (11001-11003), the focused one at first.
      paramGameScene.setAttachment(3, new IntValue(paramGameScene.upAction));
      break;
    case 2: {
      // Login screen: attachment 0 the last login's server (showTitle puts it in 2006), attachment 4
      // the saved accounts (handleListAction 2021/2016, labelsFor), as the "x" path reloads them.
      String saved = RecordStore.read(GameStrings.loginPrefKey, 1);
      String[] parts = saved == null ? null : UiHelper.splitString(saved, "|");
      paramGameScene.setAttachment(0, new StringValue(parts != null && parts.length > 5 ? parts[5] : ""));
      paramGameScene.setAttachment(4, RecordStore.read(GameStrings.loginSPrefKey));
      showTitle(paramGameScene);
      break;
    }
    case 1:
      paramGameScene.setAttachment(0, new BoolValue(false));
      paramGameScene.setAttachment(1, new LongValue(0L));
      paramGameScene.setAttachment(2, null);
      paramGameScene.setAttachment(3, new IntValue(0));
      paramGameScene.setAttachment(4, new LongValue(0L));
      paramGameScene.setAttachment(5, new IntValue(0));
      paramGameScene.setAttachment(6, new IntValue(0));
      paramGameScene.setAttachment(7, null);
      paramGameScene.setAttachment(8, new LongValue(0L));
      paramGameScene.setAttachment(9, new IntValue(0));
      paramGameScene.setAttachment(10, new StringValue(""));
      break;
    case 6:
      this.entryList = new Vector(5);
      this.enchantSlots = new Vector();
      break;
    case 7:
    case 8:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new IntValue(0));
      paramGameScene.setAttachment(2, new StringValue(""));
      break;
    case 48:
      paramGameScene.setAttachment(0, null);
      paramGameScene.setAttachment(1, new IntValue(0));
      paramGameScene.setAttachment(2, null);
      paramGameScene.setAttachment(3, null);
      paramGameScene.setAttachment(4, new ByteMessage((byte)0));
      paramGameScene.setAttachment(5, new int[4]);
      paramGameScene.setAttachment(6, new Sprite(5010010));
      paramGameScene.setAttachment(7, app.item.Sprite.createAt(2100000, 6));
      paramGameScene.setAttachment(8, new StringValue(""));
      break;
    case 10:
      paramGameScene.setAttachment(0, new Sprite(5210000));
      paramGameScene.setAttachment(1, new Sprite(80006));
      paramGameScene.setAttachment(2, new Sprite(80005));
      for (int i = 0; i < 12; i++)
      {
        paramGameScene.setAttachment(i + 3, new StringValue(""));
      }
      paramGameScene.setAttachment(15, new int[][] { { 900000, 19900006, 19800000 }, { 900000, 19900006, 19800000 }, 
        { 900060, 19903006, 19803000 }, { 900060, 19903006, 19803000 }, 
        { 900020, 19905006, 19805000 }, { 900030, 19906006, 19806000 }, 
        { 900000, 19910006, 19803000 }, { 900050, 19904006, 19804000 }, 
        { 900060, 19903006, 19803000 }, { 900060, 19903006, 19803000 }, 
        { 900070, 19907006, 19807000 }, { 900070, 19907006, 19807000 } });
      paramGameScene.setAttachment(16, new int[][] { { 900000, 19900006, 19800000 }, { 900000, 19900006, 19800000 }, 
        new int[3], new int[3], { 900020, 19905006, 19805000 }, new int[3], 
        new int[3], { 900050, 19904006, 19804000 }, new int[3], 
        new int[3], { 900070, 19907006, 19807000 }, { 900070, 19907006, 19807000 } });
      paramGameScene.setAttachment(17, new byte[][] { { 20, 20, 20, 21, 23, 35, 27 }, { 20, 20, 20, 21, 23, 35, 27 }, 
        { 0, 60, 65, 61, 63 }, { 0, 60, 65, 61, 63 }, 
        { 20, 20, 20, 21, 23, 25, 27 }, { 40, 40, 40, 41, 43, 44, 45 }, 
        { 20, 20, 20, 21, 23, 25, 31 }, { 20, 20, 20, 21, 23, 33, 29 }, 
        { 0, 61, 63, 60, 65 }, { 0, 61, 63, 60, 65 }, 
        { 40, 40, 41, 43, 47, 44, 45 }, { 40, 40, 41, 43, 47, 44, 45 } });
      paramGameScene.setAttachment(18, new IntValue(0));
      initSettingsView(paramGameScene);
      break;
    case 32:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      break;
    case 35:
      // Skill learning: ActionHandler.handleDialogReply skips the 1103/20 request when this is 1.
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      break;
    case 36:
      paramGameScene.setAttachment(0, new ByteMessage((byte)(((ItemGrid)paramGameScene.getEntity(36007)).getRowCount() * 2)));
      break;
    case 51:
      paramGameScene.setAttachment(0, new ByteMessage((byte)(((ItemGrid)paramGameScene.getEntity(51006)).getRowCount() * 2)));
      break;
    case 56:
      paramGameScene.setAttachment(0, new NumberValue((short)2803));
      paramGameScene.setAttachment(1, new ByteMessage((byte)((ItemGrid)paramGameScene.getEntity(56003)).getRowCount()));
      paramGameScene.setAttachment(2, new ByteMessage((byte)1));
      break;
    case 57:
      paramGameScene.setAttachment(0, new NumberValue((short)2803));
      paramGameScene.setAttachment(1, new ByteMessage((byte)0));
      paramGameScene.setAttachment(2, new ByteMessage((byte)0));
      break;
    case 52:
      paramGameScene.setAttachment(0, new int[4]);
      paramGameScene.setAttachment(1, app.item.Sprite.createAt(1600013, 0));
      paramGameScene.setAttachment(2, app.item.Sprite.createAt(1600089, 0));
      break;
    case 88:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new IntValue(((ItemGrid)paramGameScene.getEntity(88013)).getRowCount()));
      paramGameScene.setAttachment(2, new StringValue(""));
      break;
    case 43:
      paramGameScene.setAttachment(0, new IntValue(0));
      paramGameScene.setAttachment(1, new StringValue(""));
      break;
    case 114:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      break;
    case 20:
      paramGameScene.setAttachment(0, new ByteMessage((byte)0));
      paramGameScene.setAttachment(1, new IntValue(0));
      break;
    case 89:
      this.effects = new Vector();
    }
    this.owner.initListByType(paramInt, paramGameScene);
    GameHud.initWindowArgs(paramInt, paramGameScene);
  }

  public final void handleTabCommand(GameScene paramGameScene)
  {
    String str = ServerConnection.loadBannerText(10);
    Widget localObject2 = GameScene.findEntity(paramGameScene, 15004, 1001);
    if (str.equals(GameStrings.menuLabels[12]))
      this.owner.openChatWith(((ItemSlot)localObject2).tooltip, "");
    else if (str.equals(GameStrings.menuLabels[2]))
      GameHud.createStorageWindow(null, localObject2.upAction, 1, 2);
    else if (str.equals(GameStrings.menuTexts[11]))
    {
      Widget localObject1 = localObject2;
      ParamList.getInstance();
      ParamList.send(1023, new NumberValue((short)6), new IntValue(localObject1.upAction));
    }
  }

  public final void shiftSlotIndex(GameScene paramGameScene, int paramInt)
  {
    ItemSlot localItemSlot = (ItemSlot)paramGameScene.getEntity(10005);
    int i = 90000;
    if (!localItemSlot.tooltip.equals(""))
      i = Integer.parseInt(localItemSlot.tooltip);
    int j = i + paramInt;
    if (j < 90000)
      j = 90011;
    else if (j > 90011)
      j = 90000;
    localItemSlot.setOverlay(new Sprite(j));
    localItemSlot.tooltip = Integer.toString(j);
    paramGameScene.setAttachment(1, new Sprite(90060 + j - 90000));
    paramGameScene.setAttachment(2, new Sprite(90080 + j - 90000));
    Object localObject;
    // crossing into the other group of six mirrors the side widgets horizontally
    if ((i - 90000) / 6 != (j - 90000) / 6)
    {
      int[] k = { 10001, 10002, 10011, 10012 };
      for (int m = k.length - 1; m >= 0; m--)
      {
        localObject = paramGameScene.getEntity(k[m]);
        ((Widget)localObject).x = ((short)(GameView.screenWidth - ((Widget)localObject).x - ((Widget)localObject).width));
      }
      Widget localWidget = paramGameScene.getEntity(10001);
      paramGameScene.getEntity(10017).x = ((short)(localWidget.x - 10));
      paramGameScene.getEntity(10018).x = ((short)(localWidget.x + 45));
    }
    int k = j - 1;
    if (k < 90000)
      k = 90011;
    ((ItemSlot)paramGameScene.getEntity(10004)).setOverlay(new Sprite(90000000 + k));
    int m = j + 1;
    if (m > 90011)
      m = 90000;
    int[][] arrayOfInt1 = (int[][])paramGameScene.getAttached(15);
    int[][] arrayOfInt2 = (int[][])paramGameScene.getAttached(16);
    byte[][] arrayOfByte = (byte[][])paramGameScene.getAttached(17);
    int n = j - 90000;
    ((ItemSlot)paramGameScene.getEntity(10006)).setOverlay(new Sprite(90000000 + m));
    localObject = ((ItemSlot)paramGameScene.getEntity(10011)).loadModel(this.costTable[n], 0);
    app.item.Sprite[] trait4 = ((ItemSlot)paramGameScene.getEntity(10011)).extraIcons;
    MapActor.applyFrameToSprites(ServerConnection.readConfigValue(arrayOfByte[n][0], 0, (app.item.Sprite)localObject, trait4), true, (app.item.Sprite)localObject, 
      trait4);
    paramGameScene.getAttachment(18).setValue(0);
    MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 40, arrayOfInt1[n][1], arrayOfInt1[n][0]);
    MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 41, arrayOfInt1[n][2], arrayOfInt1[n][0]);
    MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 50, arrayOfInt2[n][1], arrayOfInt2[n][0]);
    MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 51, arrayOfInt2[n][2], arrayOfInt2[n][0]);
    if (n == 2)
    {
      MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 1, 10300100, 0);
      MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 2, 10200100, 0);
      MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 3, 10400100, 0);
      MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 4, 10600100, 0);
      MapActor.setSpriteFrameSet((app.item.Sprite)localObject, trait4, 5, 10700100, 0);
    }
  }

  public final void openStore(int paramInt)
  {
    GameScene localGameScene = ScreenManager.create(45);
    if (localGameScene != null)
    {
      localGameScene.title = GameStrings.menuTexts[18];
      ((ListBox)localGameScene.getEntity(45004)).onResize(paramInt);
      localGameScene.setStatsArray(45003, 2, 0, ((ItemGrid)localGameScene.getEntity(45003)).getRowCount(), null);
      updateTitleState(localGameScene);
    }
  }

  public final boolean tryAutoAssign(GameScene paramGameScene, int paramInt)
  {
    if ((SessionState.pendingItems.size() == 0) || (!UiHelper.isPrimaryIcon(paramInt)))
    {
      return false;
    }
    int m = 2 * (paramInt % 2) + 1;
    int j = Math.abs((1 + paramInt) / 2);
    int i = (j + 1) % 2;
    Vector localVector1 = new Vector();
    Vector localVector2 = new Vector();
    Item[] current = (Item[])paramGameScene.getAttached(1);
    for (int k = 0; k < SessionState.pendingItems.size(); k++)
    {
      Item[] v2 = (Item[])SessionState.pendingItems.elementAt(k);
      int n = (v2[i].getValue() - current[i].getValue()) * m;
      if (n > 0)
      {
        if (n >= Math.abs(v2[j].getValue() - current[j].getValue()))
        {
          if (current.equals(v2))
            continue;
          localVector1.addElement(v2);
        }
        else
        {
          localVector2.addElement(v2);
        }
      }
    }
    Item[] v1 = findNearest(localVector1, current);
    if (v1 == null)
      v1 = findNearest(localVector2, current);
    if (v1 != null)
      layoutPopup(paramGameScene, v1);
    return true;
  }

  public final void refreshGroups()
  {
    this.layoutWidth = (MapView.tileWidth2 * MapView.getInstance().cols / 124);
    this.columnCount = (MapView.tileHeight2 * MapView.getInstance().rows / 124);
  }

  public final void applyGroup(GameScene paramGameScene)
  {
    int paramInt = paramGameScene.upAction;
    if (paramInt == 43015)
    {
      Widget localObject1 = GameScene.findEntity(paramGameScene, paramInt, 1000);
      if (localObject1 != null)
        if (paramGameScene.getAttachment(0).getValue() == 0)
        {
          paramGameScene.showEntityById(43017);
          Object localObject2 = (ScrollMenu)paramGameScene.getEntity(43017);
          ((ScrollMenu)localObject2).clear();
          Widget localObject3 = GameScene.findEntity(paramGameScene, paramGameScene.upAction, 1000);
          if (localObject3 != null)
            ((ScrollMenu)localObject2).loadItems(((ItemSlot)localObject3).tooltip);
        }
        else if (paramGameScene.getAttachment(0).getValue() == 2)
        {
          if (localObject1.upAction != -1)
          {
            ItemGrid localItemGrid = (ItemGrid)paramGameScene.focus;
            String[] arrayOfString = { "体力：" + localObject1.upAction, "战力：" + localObject1.rightAction, "网速：" + localObject1.leftAction };
            this.panel.showTooltip(43015, localItemGrid.getCellX(localItemGrid.getGroup(), true), 
              localItemGrid.getCellY(localItemGrid.getGroup(), true), arrayOfString);
            this.panel.showTooltip(43015);
          }
          else
          {
            this.panel.showTooltip(0);
          }
        }
    }
  }

  public final Vector buildRecordTable()
  {
    Vector localVector1 = SessionState.spawnQueue;
    Vector localVector2 = new Vector();
    Item[] arrayOfItem = new Item[4];
    AutoWalker localAutoWalker = SessionState.activePlayer;
    MapView.getInstance();
    TilePoint localTileCoord = toMapPoint(MapView.tileToPixel(localAutoWalker.tileX, localAutoWalker.tileY));
    arrayOfItem[0] = new IntValue(localAutoWalker.getActorId());
    arrayOfItem[1] = new IntValue(localTileCoord.x);
    arrayOfItem[2] = new IntValue(localTileCoord.y);
    arrayOfItem[3] = new IntValue(-2);
    localVector2.addElement(arrayOfItem);
    int i = 0;
    for (int j = 0; j < localVector1.size(); j++)
    {
      Item[] arrayOfItem1 = (Item[])localVector1.elementAt(j);
      if (arrayOfItem1[7].getValue() != 0)
        continue;
      MapView.getInstance();
      TilePoint localTileCoord2 = toMapPoint(MapView.tileToPixel(arrayOfItem1[3].getValue(), arrayOfItem1[4].getValue()));
      Item[] localObject2 = new Item[4];
      localObject2[0] = new IntValue(arrayOfItem1[0].getValue());
      localObject2[1] = new IntValue(localTileCoord2.x);
      localObject2[2] = new IntValue(localTileCoord2.y);
      if (arrayOfItem1[0].getValue() == 0)
      {
        localObject2[3] = new IntValue(-1);
        i++;
        MapActor.cacheEffect(i, -1, arrayOfItem1[3].getValue(), arrayOfItem1[4].getValue());
      }
      else
      {
        localObject2[3] = new IntValue(arrayOfItem1[6].getValue());
      }
      localVector2.addElement(localObject2);
    }
    return localVector2;
  }

  public final void loadEntryList(GameScene paramGameScene)
  {
    ListBox localListBox = (ListBox)paramGameScene.getEntity(6006);
    localListBox.clearItems();
    int i = this.entryList.size() / 3;
    int j = 0;
    for (int k = 0; k < i; k++)
      if (Integer.parseInt((String)this.entryList.elementAt(k * 3)) == 3)
      {
        j++;
      }
    // Sized as the type-3 count: one row per type-3 text.
    String[] arrayOfString1 = new String[j];
    String str = "";
    int k = -1;
    boolean bool = false;
    int m = 0;
    // entries come in triples: type, value, text
    for (int n = 0; n < i; n++)
    {
      int i1 = Integer.parseInt((String)this.entryList.elementAt(n * 3));
      int i2 = Integer.parseInt((String)this.entryList.elementAt(n * 3 + 1));
      String str2 = (String)this.entryList.elementAt(n * 3 + 2);
      if (i1 == 0)
      {
        str = str2;
        continue;
      }
      if (i1 == 1)
      {
        if (k == -1)
        {
          k = n;
        }
      }
      else if (i1 == 2)
      {
        bool = true;
      }
      else if (i1 == 3)
      {
        arrayOfString1[m++] = str2;
        this.enchantSlots.addElement(Integer.toString(i2));
      }
    }
    if (k != -1)
    {
      String str1 = (String)this.entryList.elementAt(k * 3 + 1);
      this.enchantSlots.addElement(str1);
    }
    if (bool)
      paramGameScene.setVisible(6005, true);
    ScrollMenu localScrollMenu = (ScrollMenu)paramGameScene.getEntity(6004);
    localScrollMenu.clear();
    if (!str.equals(""))
    {
      localScrollMenu.loadItems(str);
      localScrollMenu.init();
    }
    localScrollMenu.setSize(0, localScrollMenu.getTotalHeight());
    localListBox = (ListBox)paramGameScene.getEntity(6006);
    String[] arrayOfString2 = arrayOfString1;
    localListBox.setSize(0, (arrayOfString2.length > 4 ? 4 : arrayOfString2.length) * localListBox.rowHeight);
    localListBox.setItems(arrayOfString2);
    ListBox.buildIcons(localListBox);
    paramGameScene.setCurrent(6004);
  }

// Dialog command handlers: activation codes, shop and list actions, settings and password pages,
// character slot views and nickname entry.
    // Sends a keep-alive request at most once every 30 seconds.
    public final void pingServer() {
        if (System.currentTimeMillis() - this.startTime < 30000) return;
        else this.startTime = System.currentTimeMillis();
        ParamList.getInstance().send(1023, new NumberValue((short) 52), new IntValue(SessionState.activePlayer.getActorId()));
    }

    public final void submitActivationCode(GameScene scene) {
        GameScene inputScene = ScreenManager.findByType(1);
        if (inputScene != null) {
            String text = inputScene.getEntity(1003).getText();
            if (text.equals("")) ScreenManager.showMessage("请输入激活码！");
            else {
                this.sendRequest(scene, scene.itemId / 1000 == 4 ? 0 : -1, text);
                this.connection.primaryLink.flush();
            }
        }
    }

    // At most once every 70 seconds, picks random buildings to collect from, up to the free slots.
    public final void autoCollect() {
    	if (System.currentTimeMillis() - this.endTime < 70000L) return;
    	else this.endTime = System.currentTimeMillis();
    	Vector buildings = SessionState.buildings;
    	int freeSlots = 7 - SessionState.ownedBuildings.size();
    	int totalCount = buildings.size();
    	if (totalCount > 0) {
    		Vector candidates = new Vector(totalCount);
    		for (int index = 0; index < buildings.size(); ++index) {
    			candidates.addElement(buildings.elementAt(index));
    		}
    		int loopCount = (totalCount > freeSlots) ? freeSlots : totalCount;
            int skipCount = 0;
    		for (int sent = 0; sent < loopCount && skipCount < totalCount; --totalCount) {
    			int randIdx = UiHelper.nextRandom(totalCount);
    			Unit unit = (Unit) candidates.elementAt(randIdx);
    			int actorId = unit.getActorId();
    			if (unit != null && this.findEntry(actorId) == null && !this.canUseAbility(unit)) {
                    if (unit.getOptionInt(26) == 1 && Math.abs(unit.getLevel() - averageValue()) <= 5) {
                        ParamList.getInstance().send(1023, new NumberValue((short) 41), new IntValue(actorId));
                    } else this.sendSummonRequest(new IntValue(actorId));
                    ++sent;
    			} else ++skipCount;
    			candidates.removeElementAt(randIdx);
    		}
    	} else {
    		return;
    	}
    }

    public final void resetByCode(int code) {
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
                    MapView.getInstance().centerOnItem(SessionState.activePlayer);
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
                    Item value = ScreenManager.findByType(20).getAttachment(1);
                    if (value.getValue() != 0) ParamList.getInstance().send(1056, new NumberValue((short) 4), value);
                    break;
                }
                case 2: {
                    SessionState.sceneSprite = null;
                    SessionState.sceneSpriteAlt = null;
                    Sprite.uncache(320000);
                    Sprite.uncache(310000);
                    break;
                }
                case 45: {
                    this.itemForms = null;
                    break;
                }
            }
        } catch (Exception ex) {}
        this.owner.resetListByType(code);
    }

    public final void handleShopAction(GameScene scene) {

        int index = scene.upAction;
        String s = scene.getEntity(32002).getText();
        if (index == 32001) {
            if (SessionState.activePlayer.getLevel() >= 5) {
                this.lists = new Vector[] { new Vector(), new Vector(), new Vector(), new Vector() };
                ParamList.getInstance().send(1508, new ByteMessage((byte) 1));
                GameView.setBusy(true, false);
                ActionHandler.getInstance().openTradeWindow(null, 1);
            } else ScreenManager.showMessage("您需要达到5级才能使用商城。");
        } else if (index == 32002) {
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
            this.openModeScreen(null, 1, 0);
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
        int index = scene.upAction;
        if (index == 2021) {
            Vector v = (Vector) scene.getAttached(4);
            if (v.size() > 0) {
                String[] names = labelsFor(scene, 1);
                ItemGrid grid = (ItemGrid) scene.getEntity(2016);
                int nameWidth = grid.getColumnWidth(0);
                int deleteWidth = grid.getColumnWidth(1);
                int rowHeight = grid.getRowHeight(1);
                int length = names.length;
                grid.growTo(length);
                grid.scrollToRow(rowHeight * length, names.length);
                for (int row = 0; row < length; ++row) {
                    ItemSlot slot = new ItemSlot(names[row], GameStrings.colorPalette[0], 0);
                    slot.setSize(nameWidth, 0);
                    grid.setCell(slot, row * 2);
                    slot = new ItemSlot("x", GameStrings.colorPalette[2], 0);
                    slot.setSize(deleteWidth, 0);
                    grid.setCell(slot, row * 2 + 1);
                }
                scene.showEntityById(2016);
                scene.setCurrent(2016);
            }
        } else if (index == 2016) {
            Widget cell = GameScene.findEntity(scene, 2016, -1);
            Widget keyCell = GameScene.findEntity(scene, 2016, 1000);
            if (!cell.getText().equals("x")) {
                int row = ((ItemGrid) scene.getEntity(2016)).getGroup() / 2;
                String[] values = labelsFor(scene, 2);
                scene.setEntityText(2003, keyCell.getText());
                scene.setEntityText(2004, values[row]);
            } else {
                try {
                    RecordStore.delete(GameStrings.loginSPrefKey, keyCell.getText());
                } catch (Exception e) {}
            }
            scene.setAttachment(4, RecordStore.read(GameStrings.loginSPrefKey));
            scene.hideEntity(2016);
            scene.setCurrent(2003);
        } else if (index == 2003 || index == 2004) {
            InputForm.showInputLogin(GameStrings.notices[370], scene);
        } else if (index == 2007) {
            if (this.loadLevel() != -1) this.saveAccountSettings(scene, 2);
        } else if (index == 2029) {
            ActionHandler.configureMode(null, 2);
        } else if (index == 2005) {
            this.setupChoices(scene);
        } else if (index == 2033) {
            ItemSlot slot = (ItemSlot) scene.getEntity(2015);
            AutoWalker.setFlag2(64, (AutoWalker.moveFlags & 0x40) == 0);
            if ((AutoWalker.moveFlags & 0x40) != 0) slot.setOverlay((Sprite) null);
            else slot.setOverlay(new Sprite(5160000));
        } else if (index == 2012) {
            // OK on the start question turns the music on, as the settings switch does.
            SoundManager.setEnabled(1, true);
        }
    }

    public final void handleMenuSelection2(GameScene scene) {
        String language = ServerConnection.loadBannerText(0);
        if (language.equals(GameStrings.notices[330])) {
            if (this.loadLevel() != -1) {
                this.connect(false, null);
                PacketBuilder header = new PacketBuilder();
                header.writeCommand(1504);
                header.writeByte(0);
                header.writeString(ServerConnection.loadStartupConfig());
                header.writeShort(GameStrings.frameHeight);
                this.connection.sendToPrimary(header.build());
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
            ScreenManager.showDialog("cmwap:适用于移动cmwap网络使用。cmnet:适用于移动cmnet,联通,电信,wifi网络使用", "", scene.itemId + 3, -1, false, scene, choices);
        } else if (language.equals(GameStrings.notices[334])) {
            ScreenManager.showDialog("是否关闭客户端进入官网修改密码？", "", scene.itemId + 5, -1, false, scene, null);
        } else if (language.equals(GameStrings.notices[335])) {
            ScreenManager.create(110);
        } else if (language.equals(GameStrings.notices[336])) {
            MyMidlet.instance.exitWithUrl();
        } else {
            scene.setEntityText(2004, this.labelsFor(scene, 2)[ServerConnection.getPanelValue(10)]);
            scene.setEntityText(2003, language);
        }
        ScreenManager.closeType(28);
    }

    public final void handlePasswordAction(GameScene scene) {
        int command = scene.upAction;
        if (command == 114010) {
            String readZipEntry = UiHelper.readZipEntry(GameStrings.notices[262]);
            if (readZipEntry != null) {
                scene = this.makeChoice(null, "", "", null);
                scene.title = GameStrings.notices[260];
                ScrollMenu menu = (ScrollMenu) scene.getEntity(9003);
                int lineCount = (UiHelper.layoutBounds[3] - UiHelper.iconSprites[0].getHeight() - UiHelper.iconSprites[2].getHeight()) / GameStrings.defaultWidth;
                int pageChars = lineCount * (menu.width / GameStrings.settings.stringWidth("国"));
                int pageCount = readZipEntry.length() / pageChars;
                if (pageCount == 0) pageCount = 1;
                else if (readZipEntry.length() % pageChars > 0) ++pageCount;
                menu.clear();
                menu.loadItems(readZipEntry.substring(0, Math.min(pageChars, readZipEntry.length())));
                scene.hideEntity(9006);
                scene.layoutFrom(9006);
                scene.setStatsArray(0, 0, -1, lineCount, new Item[] { new IntValue(pageChars), new StringValue(readZipEntry) });
                scene.getStat(1).setValue(pageCount);
            }
        } else if (command == 114011) {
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
            if (!((ItemSlot) scene.getEntity(114011)).tooltip.equals("")) {
                ScreenManager.showMessage(GameStrings.notices[260] + GameStrings.notices[261]);
                scene.setCurrent(114011);
            } else {
                Dialogs.pendingAccount = new String[] { scene.getEntity(114007).getText(), scene.getEntity(114008).getText(), scene.getEntity(114009).getText() };
                PacketBuilder header;
                if (scene.getAttachment(0).getValue() == 0) {
                    this.connect(false, null);
                    header = buildRecord(1055);
                    this.connection.sendToPrimary(header.build());
                    this.connection.primaryLink.flush();
                    Dialogs.isActive = false;
                } else {
                    header = buildRecord(1097);
                    PacketDispatcher.connection.sendToSecondary(header.build());
                }
                GameView.resetInput();
            }
        } else InputForm.showAttach(GameStrings.notices[375], 13, 512, command, scene);
    }

    public final void handleSettingsAction(GameScene scene) {
        this.sendRequest(scene, ServerConnection.getPanelValue(10), (String) null);
        this.connection.primaryLink.flush();
    }

    public final void handleSlotAction(GameScene scene) {
        int index = scene.upAction;
        if (index == 11022) {
            scene.setCurrent(scene.getAttachment(3).getValue());
        }
        if (index == 11023) {
            ServerConnection.showServerList("", false);
            return;
        }
        if (index == 11024) {
        	scene.setCurrent(scene.getAttachment(3).getValue());
        	if (((Item[]) this.owner.items.elementAt(scene.upAction - 11001))[2].getValue() != 0) {
                scene = ScreenManager.showDialog(GameStrings.notices[428], GameStrings.notices[372], scene.itemId + 4, -1, true, scene, null);
                ((TextField) scene.getEntity(1003)).setMode(4);
                ((TextField) scene.getEntity(1003)).setMaxLength(13);
            }
            return;
        }
        if (((Item[]) this.owner.items.elementAt(scene.upAction - 11001))[2].getValue() == 0) {
            ParamList.getInstance().send(1602, new ByteMessage((byte) 1), new IntValue(1));
            return;
        }
        GameHud.loginSent = false;
        ParamList.getInstance().send(1081, new IntValue(((Item[]) this.owner.items.elementAt(scene.upAction - 11001))[0].getValue()), new ByteMessage((byte) 0), new IntValue(GameStrings.frameHeight),
                new StringValue(ServerConnection.getInstance().loadStartupConfig()), new IntValue(MyMidlet.state));
        GameView.setBusy(true, false);
    }

    public final void showScene(GameScene scene) {
        if (this.owner.items == null) return;
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex) {
            try {
                Item[] values = (Item[]) this.owner.items.elementAt(slotIndex);
                int level = values[1].getValue();
                int modelId = values[2].getValue();
                String name = ((StringValue) values[5]).getText();
                ItemSlot slot = (ItemSlot) scene.getEntity(slotIndex + 11001);
                if (modelId != 0) {
                    slot.setName("");
                    if (slot.getModel() == null) slot.loadModel(modelId, 0);
                    app.item.Sprite picture = slot.getModel();
                    if (picture != null) {
                        picture.setFrame(Integer.parseInt(picture.getLabel(0)), 0);
                        int extraValue = 0;
                        for (int part = 0; part < 22; ++part) {
                            int value;
                            int frameSet;
                            if (part < 5 || part == 18 || part == 21) {
                                frameSet = ((part == 18) ? 41 : ((part == 21) ? 51 : (part + 1)));
                                value = values[part + 8].getValue();
                            } else {
                                if (part < 12) continue;
                                // From part 12 on, values come in pairs.
                                frameSet = 20 + (part - 12) / 2 * 10;
                                extraValue = values[part + 8].getValue();
                                value = values[part + 9].getValue();
                                ++part;
                            }
                            if (value != 1) MapActor.setSpriteFrameSet(picture, slot.extraIcons, frameSet, value, extraValue);
                        }
                    }
                    ((ItemSlot) scene.getEntity(slotIndex + 11001 + 6)).setName("Lv." + level);
                    slot.tooltip = name;
                    int step = this.indexOfStep(modelId);
                    scene.setAttachment(slotIndex + 4, new Sprite(step + 90020));
                } else {
                	slot.setModel((app.item.Sprite) null);
                	slot.setOverlay(new Sprite(80002));
                	slot.tooltip = "";
                    ((ItemSlot) scene.getEntity(slotIndex + 11001 + 6)).setName("");
                    scene.setAttachment(slotIndex + 4, (Object) null);
                    scene.setAttachment(slotIndex + 4 + 3, (Object) null);
                }
                app.item.Sprite frame = app.item.Sprite.create(1600000, 0);
                frame.setFrame(0, 0);
                ((ItemSlot) scene.getEntity(slotIndex + 11001 + 3)).setModel(frame);
            } catch (Exception ex) {}
        }
        this.updateSelectedSlot(scene);
    }

    public final void updateSelectedSlot(GameScene scene) {
        if (this.owner.items == null) return;
        int selected = scene.upAction;
        if (selected > 11003) return;
        int previous = scene.getAttachment(3).getValue();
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
        ((ItemSlot) scene.getEntity(11022)).setOverlay(new Sprite(((ItemSlot) scene.focus).tooltip.equals("") ? 80020 : 80021));
        scene.getEntity(selected + 6).colour = GameStrings.colorPalette[6];
    }

    public final void initSettingsView(GameScene scene) {
        scene.getEntity(10022).alignBottom(-1);
        scene.getEntity(10023).alignBottom(-1);
        ((TextField) scene.getEntity(10001)).setHint(GameStrings.menuTexts[149]);
        ((ItemSlot) scene.getEntity(10002)).setOverlay(new Sprite(80011));
        ((ItemSlot) scene.getEntity(10017)).setOverlay(new Sprite(80013));
        ((ItemSlot) scene.getEntity(10018)).setOverlay(new Sprite(80013));
        ((ItemSlot) scene.getEntity(10018)).setIconAlpha(2);
        ((ItemSlot) scene.getEntity(10010)).setOverlay(new Sprite(80010));
        ((ItemSlot) scene.getEntity(10025)).setOverlay(new Sprite(80008));
        ((ItemSlot) scene.getEntity(10026)).setOverlay(new Sprite(80008));
        ((ItemSlot) scene.getEntity(10025)).setIconAlpha(2);
        app.item.Sprite picture = app.item.Sprite.create(1600000, 0);
        picture.setFrame(1, 0);
        ((ItemSlot) scene.getEntity(10012)).setModel(picture);
        this.shiftSlotIndex(scene, 0);
    }

    public final void handleNameInput(GameScene scene) {
        int command = scene.upAction;
        if (command == 10001) {
            if (this.lastMessage != null) {
                this.submitNickname(scene);
                return;
            }
            InputForm.showAttach(GameStrings.menuTexts[149], -1, TextField.modeFlag(((TextField) scene.focus).getMode()), 10001, scene);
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
                if (this.lastMessage != null) ServerConnection.showServerList("", false);
                else ScreenManager.closeType(10);
                return;
            }
            if (command == 10025) {
                ((ItemSlot) scene.focus).getOverlay().setSpriteId(80008);
                scene.setCurrent(10001);
                this.shiftSlotIndex(scene, -1);
                return;
            }
            if (command == 10026) {
                ((ItemSlot) scene.focus).getOverlay().setSpriteId(80008);
                scene.setCurrent(10001);
                this.shiftSlotIndex(scene, 1);
                return;
            }
        }
    }

    public final void submitNickname(GameScene scene) {
        String name;
        if (this.lastMessage != null) name = this.lastMessage;
        else name = scene.getEntity(10001).getText();
        int imageIndex = Integer.parseInt(((ItemSlot) scene.getEntity(10005)).tooltip) - 90000;
        GameScene slotScene = ScreenManager.findByType(11);
        if (name != null && !name.trim().equals("")) {
            PacketBuilder header = new PacketBuilder();
            header.writeCommand(1001);
            header.writeString(name);
            header.writeShort(0);
            header.writeByte(++imageIndex);
            header.writeByte(0);
            header.writeShort(Option.clientVersion);
            header.writeShort(0);
            header.writeString("");
            header.writeByte((slotScene.focus != null) ? (slotScene.upAction - 11001) : 0);
            header.writeShort(0);
            header.writeByte((byte) Dialogs.currentIndex);
            header.writeByte(MainScene.mapZoom);
            header.writeByte(PacketDispatcher.mode);
            header.writeShort(GameStrings.frameHeight);
            header.writeString(ServerConnection.loadStartupConfig());
            this.connection.sendToSecondary(header.build());
            GameView.setBusy(true, false);
        } else ScreenManager.showMessage("请输入昵称");
    }
}
