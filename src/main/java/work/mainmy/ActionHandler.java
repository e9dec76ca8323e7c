package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.Item;
import engine.core.RecordStore;
import app.model.UiHelper;
import app.model.StringValue;

import java.util.Vector;

import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.Widget;
import work.highwnd.InputForm;
import work.tables.Sprite;
import work.tables.TextFlow;
import work.actor.Creature;
import work.actor.Unit;
import work.widget.TextField;
import work.actor.AutoWalker;
import work.widget.ScrollPanel;
import work.actor.Companion;
import work.actor.MapView;
import work.widget.NumericLabel;

public final class ActionHandler {

	/**
	 * Three lists for window type 36: initListByType creates them for that type and
	 * resetListByType sets the field back to null when the type is reset.
	 */
	private static Vector[] pageLists;

	/**
	 * The one ActionHandler that getInstance creates on its first call and returns on every later
	 * call.
	 */
	private static ActionHandler instance;

	/**
	 * Channel bits loaded from the record store by clearHistory: bit 0 is type 2021, bit 1 types
	 * 2001 and 2026, bit 2 type 2003, bit 3 type 2004, bit 4 type 2017 and bit 5 type 2005, the
	 * same order sendFilterToggle uses for its channel index. sendChatMessage(String, …) tests
	 * these bits; type 2022 has no bit and always passes.
	 */
	public static int channelMask;

	/**
	 * Rows read by onTargetSelected: the cursor of window 11 (its upAction minus 11001) picks one
	 * row, and that row's first value is sent with request 1081.
	 */
	public Vector items;

	/**
	 * The list that the open storage, shop or trade window shows (types 44, 19 and 145), set by
	 * applyItemAction or through setListField for type 145. handleItemUse and
	 * handleCommand(GameScene) look up the chosen item in it by id, so it must be the list the
	 * grid was built from.
	 */
	public Vector cityList;

	/**
	 * The filtered list shown by window type 146; setListField stores it and initListByType starts
	 * it empty.
	 */
	public Vector entries;

	/**
	 * The filtered bag list of window type 95, stored through setListField when applyItemAction
	 * rebuilds grid 95023; handleCommand and buildOptionsPanel find the tapped item in it by the
	 * cell's id.
	 */
	public Vector friendList;

	public app.model.Item[] items2;

	public static String adminName;

	/**
	 * Supplies the mailbox, store, record lists and extra key entries that several branches read;
	 * no method here assigns it, so it must be set before those branches run.
	 */
	public Dialogs dataSource;

	/**
	 * Receiver of every showTooltip call; the handlers call showTooltip(0) when the cursor has
	 * nothing to describe.
	 */
	public GameHud panel;

	/**
	 * Name of the private chat partner. openChatWith sets it, recordMessage appends a line to
	 * window 22 or 20 only when its sender equals it, and getHistoryItem reads the private history
	 * under this name.
	 */
	public String currentTarget = "";

	/**
	 * The last text the player sent from a chat field, kept by sendChatMessage(GameScene, …) after
	 * the field has been cleared.
	 */
	public String currentTarget2 = "";

	/**
	 * The list the picker window (type 93) was filled from. setListField stores it, getSlotValue
	 * indexes it by the cursor row, and processPendingQueue loops only while it is non-null;
	 * initListByType creates it and resetListByType clears it.
	 */
	public Vector chatList;

	/**
	 * Minimum gap in milliseconds between two messages on channel 2021; the refusal message shows
	 * it divided by 1000, here 30.
	 */
	private static int chatIntervalMs = 30000;

	/**
	 * Time of the last message sent on channel 2017, compared against a fixed gap of 10000 ms.
	 */
	private long lastTime;

	/**
	 * Labels of the menu shown when the player picks a picker entry; null, or the menuTexts[14]
	 * option, makes processPendingQueue confirm the pick without a menu.
	 */
	private String[] labels;

	/**
	 * Item filter for the picker opened from the bag: handleCommand sets 1 or 2, and filterEntries
	 * then keeps only category 110 entries whose quality is not 1 (for 1) or not 0 (for 2).
	 * resetListByType(93) sets it back to 0, which lets every entry through.
	 */
	private byte flags;

	/**
	 * Time of the last message sent on channel 2021, compared against chatIntervalMs.
	 */
	private long flags2;

	/**
	 * Log of every recorded chat line across all channels, capped at 50 by appendCapped; it is
	 * what the all-channel entry (type 9) shows.
	 */
	private Vector entries2 = new Vector();

	/**
	 * Chat lines of type 2000, capped at 50; shown under menuLabels[116].
	 */
	private Vector pending = new Vector();

	/**
	 * Chat lines of type 2004, capped at 50; shown under menuTexts[27].
	 */
	private Vector guildMessages = new Vector();

	/**
	 * Chat lines of type 2003, capped at 50; shown under menuLabels[22].
	 */
	private Vector rows = new Vector();

	/**
	 * Chat lines of type 2021, capped at 50; shown under menuTexts[13].
	 */
	private Vector selected = new Vector();

	/**
	 * Chat lines of types 2005 and 2022, capped at 50; shown under menuTexts[169].
	 */
	private Vector queuedTasks = new Vector();

	/**
	 * Chat lines of type 2017, capped at 50; shown under menuLabels[77].
	 */
	private Vector enemyNames = new Vector();

	/**
	 * Names whose incoming lines sendChatMessage(String, …) drops; toggleBlock adds and removes
	 * names and clearAllLists empties the list.
	 */
	private Vector blockedNames = new Vector(5);

	// name and unread count stored in pairs
	private Vector groupMembers = new Vector(5);

	/**
	 * Message lists of the private partners, one per pair in groupMembers: slot k belongs to the
	 * pair at positions 2k and 2k + 1, and every add, eviction or removal shifts both together.
	 * recordHistory creates all ten lists when slot 0 is null, which is also the state
	 * clearAllLists leaves.
	 */
	private Vector groupSlots[] = new Vector[10];

	private ServerConnection dataHelper = ServerConnection.getInstance();

	public MenuNavigator navigator;

	// GameStrings tables under the names part 7 used for them (the same arrays, not copies).
	private static final String[] MENU_ITEMS = GameStrings.menuLabels;
	private static final String[] MENU_EXTRA = GameStrings.menuTexts;
	private static final String[] MESSAGES = GameStrings.notices;
	private static final byte[] KEY_CODES = GameStrings.keyBytes;

	/**
	 * Prepares an equipment overlay scene for use.
	 * @param window the scene to configure, or {@code null} to create a new one
	 */
	public static void fillEquipChoices(GameScene window) {
		// With null a fresh type 18 scene is made; in both cases only cells 0 and 1 of grid 18003
		// are set, in palette colours 3 and 2.
		GameScene scene = window == null ? ScreenManager.create(18) : window;
		ItemGrid grid = (ItemGrid) scene.getEntity(18003);
		grid.setCell(new ItemSlot("选中装备", GameStrings.colorPalette[3], 0), 0);
		grid.setCell(new ItemSlot("当前装备", GameStrings.colorPalette[2], 0), 1);
	}

	/**
	 * Copies the panel text into the label of the current slot and stores the
	 * panel number in one of the main scene's slots.
	 * @param scene the scene whose equipment grid is being filled
	 */
	public static void applyItemSlot(GameScene scene) {
		// upAction is the focused entity id, one of 17005 to 17008 in the slot settings window
		// that handleSettingsEvent opens for 23019.
		int eventId = scene.upAction;
		Widget slot = GameScene.findEntity(scene, eventId, 1000);
		// The stored number comes from getPanelValue(0) and the shown text from
		// loadBannerText(10), the call the menu-answer handlers in this class use to read the
		// chosen label.
		int value = ServerConnection.getPanelValue(0);
		String name = ServerConnection.loadBannerText(10);
		((ItemSlot) slot).setName(name);
		// Only 17005 and 17007 store their number, into slotItems[3] and [7]; handleSettingsEvent
		// turns those back into labels with labelForIndex, which knows 0 to 4 and shows 4's label
		// for anything else. Other ids only get the new label.
		if (eventId == 17005) {
			MainScene.slotItems[3] = new IntValue(value);
		} else if (eventId == 17007) {
			MainScene.slotItems[7] = new IntValue(value);
		}
	}

	/**
	 * Asks the guild leader to confirm letting the selected member receive the
	 * selected entry, after checking the player's rank.
	 * @param scene the scene holding the guild member grid
	 */
	public static void handleGuildGrant(GameScene scene) {
		// Acts only while the focus is on member grid 68003; a member row without a chosen entry
		// in cell 1 of grid 68002 does nothing.
		if (scene.upAction == 68003) {
			AutoWalker player = SessionState.activePlayer;
			ItemSlot recipient = (ItemSlot) GameScene.findEntity(scene, 68003, 1001);
			ItemGrid perks = (ItemGrid) scene.getEntity(68002);
			if (recipient == null || perks.getCell(1) == null) {
				return;
			}
			// Role 1 is the only rank allowed to grant. The question's result code is scene.itemId
			// + 3, and its OK is handled by grantClaim.
			if (player.getRole() == 1) {
				ScreenManager.showDialog("会长您确定让玩家：*3" + recipient.getText()
						+ "*0领取*2" + perks.getCell(1).getText() + "*0？", "", scene.itemId + 3, -1, false, scene, null);
			} else {
				ScreenManager.showMessage("只有会长才有该权利！！");
			}
		}
	}

	/**
	 * OK in the leader's grant question (handleGuildGrant; routed by GameScene.configure, as its result 68003 is the
	 * claim list's own id): the claim under the cursor is granted, 1009 [139, the item the list was asked for (the
	 * list's request 1009/138 keeps it), the claim row's id (the member)]. 139 is the next number of the claims'
	 * family (137 a claim, 138 the list); the code names no request for the grant.
	 */
	public static void grantClaim(GameScene scene) {
		Widget recipient = GameScene.findEntity(scene, 68003, 1001);
		// Sends only for a real row, as upAction -1 marks an empty one everywhere in this class,
		// and only when stat 4 exists.
		if (recipient != null && recipient.upAction != -1 && scene.getStat(4) != null) {
			ParamList.send(1009, new NumberValue((short) 139), scene.getStat(4), new IntValue(recipient.upAction));
			GameView.setBusy(true, false);
		}
	}

	// Returns the Vector passed as attached() value 2, if we have one and it is
	// non-empty.
	private static Vector getVectorArg(GameScene scene) {
		Object obj = scene.getAttached(2);
		if (obj instanceof Vector) {
			Vector theVector = (Vector) obj;
			// An empty list comes back as null, so the callers' null checks also drop the name
			// column when there are no names.
			if (theVector.size() > 0) {
				return theVector;
			}
		}
		return null;
	}

	/**
	 * Re-populates the slot grid with the player's current slot items.
	 * @param scene the scene containing the slot grid
	 */
	private static void refreshSlots(GameScene scene) {
		// Ids 95005 to 95016 are the twelve equipment cells; toItemCode turns each into the slot
		// code that findItemByCode looks for in SessionState.effectsByRange.
		for (int n = 95005; n <= 95016; n++) {
			ItemSlot slot = (ItemSlot) scene.getEntity(n);
			ItemTags item = findItemByCode(n);
			if (item != null) {
				slot.setName("");
				slot.setItem(item);
				// The tooltip is the masked digit of the index followed by the title.
				// buildOptionsPanel treats an empty tooltip as an empty cell, so the branch below
				// must clear it.
				slot.tooltip = (app.model.UiHelper.maskedDigit((long) item.index)) + item.title;
			} else {
				// An empty cell shows frame n - 95005 of sprite 76262, one frame per cell: 95005
				// shows frame 0 and 95016 frame 11.
				slot.setOverlay(new Sprite(76262, n - 95005));
				slot.setModel((app.item.Sprite) null);
				slot.tooltip = "";
			}
		}
	}

	/**
	 * Computes the count of an item still available, taking away what is already
	 * placed in the grid of scene 20004.
	 * @param scene the scene currently shown, may be {@code null}
	 * @param item  the item data
	 * @return the available count, or 0 when the item has no count
	 */
	private static int computeSlotOffset(GameScene scene, ItemTags item) {
		// Bit 0x80 marks an item that has a count; an item without it returns 0, which
		// applyQuantity treats as nothing available.
		if ((item.flags & 0x80) != 0) {
			// Placed amounts are subtracted only while the scene's focus is grid 20004; elsewhere
			// the full count (scale) is returned.
			if (scene != null && scene.upAction == 20004) {
				ItemGrid grid = (ItemGrid) scene.getEntity(20004);
				int baseCount = item.scale;
				for (int n = grid.getCellCount() - 1; n >= 0; n--) {
					Widget cell = grid.getCell(n);
					if (cell == null) {
						continue;
					} else if (cell.upAction == 32 && cell.leftAction == item.code) {
						baseCount -= cell.rightAction;
					}
				}
				return baseCount;
			}
			return item.scale;
		}
		return 0;
	}

	/**
	 * Returns the entry selected in a grid: the grid cell itself, or the matching
	 * element of the given list.
	 * @param scene      the scene containing the grid
	 * @param n          the field whose text selects how the entry is looked up
	 * @param eventId    the grid id
	 * @param itemList   the list backing the grid, may be {@code null}
	 * @param closeScene {@code true} to close the scene afterwards
	 * @return the selected entry, or {@code null}
	 */
	public static Object getSlotValue(GameScene scene, int n, int eventId, Vector itemList, boolean closeScene) {
		Object result = null;
		if (scene != null) {
			// The option label of entity n becomes a tag. -1 (no tag) and 32768 mean the grid cell
			// itself is the entry; any other tag means the entry is the row of itemList under the
			// cursor.
			int match = ItemTags.tagFromName(readStringArg(scene, n));
			ItemGrid grid = (ItemGrid) scene.getEntity(eventId);
			if (match == -1 || match == 32768) {
				// In row mode (flag 32) one row spans getColumns cells, so its first cell is row *
				// columns; in cell mode getGroup is already the cell index.
				result = (grid.hasFlag(32) ? grid.getCell(grid.getCursorRow() * grid.getColumns()) : grid.getCell(grid.getGroup()));
			} else if (itemList != null) {
				int row;
				if (!grid.hasFlag(32)) {
					row = grid.getGroup();
					// With flag 8192 the scroll offset scrollState[0] is multiplied by the column
					// count before the cursor cell is added. Example: 4 columns, scrollState[0] of
					// 2 and cursor cell 1 give list index 9.
					if (grid.hasFlag(8192)) {
						row = grid.scrollState[0] * grid.getColumns() + row;
					}
				} else {
					row = grid.getCursorRow();
					// 0x2000 is the same 8192 bit, read from styleFlags directly; in row mode the
					// offset is added as is, since each list entry is one row.
					if ((grid.styleFlags & 0x2000) != 0) {
						row = grid.scrollState[0] + row;
					}
				}
				// A cursor past the end of the list, such as a marked placeholder cell, gives
				// null.
				if (row < itemList.size()) {
					result = itemList.elementAt(row);
				}
			}
		}
		// closeScene closes every window of the scene's type (itemId / 1000), after the entry has
		// been read.
		if (closeScene) {
			ScreenManager.closeType(scene.getItemId() / 1000);
		}
		return result;
	}

	/**
	 * Builds the chat line prefix used by incoming messages.
	 * @param type         the message type id
	 * @param senderId     the player id of the sender
	 * @param name         the sender's name
	 * @param message      the message body
	 * @param addBrackets  {@code true} to use the bracketed form
	 * @param addTimestamp {@code true} to prepend the sender's id and name
	 * @return the formatted message
	 */
	private static String buildPrompt(int type, int senderId, String name, String message, boolean addBrackets, boolean addTimestamp) {
		// The line starts with colour marker *3, then '*(' and the channel tag from factionTags,
		// closed by ')'.
		StringBuffer msg = app.model.UiHelper.appendString((StringBuffer) null, "*3*(");
		String sourceTag;
		switch (type) {
		case 2000:
			sourceTag = GameStrings.factionTags[4];
			break;
		case 2001:
		case 2026:
			sourceTag = GameStrings.factionTags[1];
			break;
		case 2003:
			sourceTag = GameStrings.factionTags[2];
			break;
		case 2004:
			sourceTag = GameStrings.factionTags[3];
			break;
		case 2017:
			sourceTag = GameStrings.factionTags[6];
			break;
		default:
			sourceTag = GameStrings.factionTags[0];
			break;
		}
		app.model.UiHelper.appendString(msg, sourceTag);
		app.model.UiHelper.appendString(msg, ")");
		// addTimestamp adds no time: it writes the sender id, '|', the name and '+'. Example: id
		// 42 and name N give '42|N+'. The log copy handed to recordMessage has this, the map
		// bubble copy does not.
		if (addTimestamp) {
			app.model.UiHelper.appendLong(msg, senderId);
			app.model.UiHelper.appendString(msg, "|");
			app.model.UiHelper.appendString(msg, name);
			app.model.UiHelper.appendString(msg, "+");
		}
		// The bracketed form is the player's own line (sendChatMessage(GameScene, …)):
		// notices[81], then for private lines notices[83] and the partner name that arrives as
		// message, then notices[82].
		if (addBrackets) {
			app.model.UiHelper.appendString(msg, GameStrings.notices[81]);
			if (type == 2001) {
				app.model.UiHelper.appendString(msg, GameStrings.notices[83]);
				app.model.UiHelper.appendString(msg, message);
			}
			app.model.UiHelper.appendString(msg, GameStrings.notices[82]);
		} else {
			// Type 2005, and any sender named menuTexts[169], is labelled with menuTexts[169] and
			// a full-width colon and returns here without notices[82].
			if (type == 2005 || name.equals(GameStrings.menuTexts[169])) {
				app.model.UiHelper.appendString(msg, GameStrings.menuTexts[169]);
				app.model.UiHelper.appendString(msg, "：");
				return msg.toString();
			}
			app.model.UiHelper.appendString(msg, name);
			// Received private lines add notices[83] and notices[84] after the sender's name.
			if (type == 2001) {
				app.model.UiHelper.appendString(msg, GameStrings.notices[83]);
				app.model.UiHelper.appendString(msg, GameStrings.notices[84]);
			}
			app.model.UiHelper.appendString(msg, GameStrings.notices[82]);
		}
		return msg.toString();
	}

	/**
	 * Builds the descriptive text for an item: the bracketed durability and code,
	 * the index, and the label.
	 * @param tags       the item data
	 * @param showDetail {@code true} to fill the current and maximum count into the label
	 * @return the assembled description
	 */
	private static String describeItem(ItemTags tags, boolean showDetail) {
		// The header '#(durability,codea)' is the same item link that expandTags writes for an [a,
		// [d or [g tag, followed by the masked index digit.
		StringBuffer buf = app.model.UiHelper.appendString((StringBuffer) null, "#(");
		app.model.UiHelper.appendLong(buf, tags.durability);
		app.model.UiHelper.appendString(buf, ",");
		app.model.UiHelper.appendLong(buf, tags.code);
		app.model.UiHelper.appendString(buf, "a)");
		app.model.UiHelper.appendString(buf, app.model.UiHelper.maskedDigit((long) tags.index));
		if (tags.label != null) {
			// With showDetail every '@#' in the label becomes 'scale*0/step', prefixed by *2 when
			// the count is 0 or less. Example: scale 3 and step 10 give '3*0/10'; scale 0 gives
			// '*20*0/10'.
			if (showDetail) {
				StringBuffer replace = app.model.UiHelper.appendString((StringBuffer) null, "");
				if (tags.scale <= 0) {
					app.model.UiHelper.appendString(replace, "*2");  // mark an exhausted count
				}
				app.model.UiHelper.appendLong(replace, tags.scale);
				app.model.UiHelper.appendString(replace, "*0/");
				app.model.UiHelper.appendLong(replace, tags.step);
				app.model.UiHelper.appendString(buf, app.model.UiHelper.replaceAll(tags.label, "@#", replace.toString()));
			} else {
				app.model.UiHelper.appendString(buf, tags.label);
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the session list for the given type.
	 * @param type 0 for the session's own list, any other value for list 2
	 * @return the list
	 */
	public static Vector getListByType(int type) {
		switch (type) {
		case 0:
			// fillEquipList passes the group of list 25012, so its first page shows effectsByRange
			// and every other page shows SessionState list 2.
			return SessionState.effectsByRange;
		default:
			return SessionState.getItemList(2);
		}
	}

	/**
	 * Records a message in the history kept per name.
	 * groupMembers holds pairs of a name and a count (at most 10 pairs);
	 * groupSlots[k] holds the last 10 messages of the k-th pair.
	 * @param name     the name the message belongs to
	 * @param isFriend {@code true} to raise the name's count
	 * @param content  the message to add, or {@code null}
	 * @return the message list of that name
	 */
	private Vector recordHistory(String name, boolean isFriend, String content) {
		// The ten slot lists are created lazily, on first use and again after clearAllLists
		// replaced the array.
		if (groupSlots[0] == null) {
			for (int i = 0; i < 10; i++) {
				groupSlots[i] = new Vector(5);
			}
		}
		int dataSize = groupMembers.size();
		int dataSize2 = dataSize / 2;
		int i = 0;
		boolean flag = false;
		for (; i < dataSize; i += 2) {
			String str = (String) groupMembers.elementAt(i);
			String str2 = (String) groupMembers.elementAt(i + 1);
			if (str.equals(name)) {
				// Counts are stored as strings; a raise past 10 is held at 10, the maximum that
				// updateChatPanel shows as 'n/10'.
				int visit = Integer.parseInt(str2);
				if (isFriend) {
					visit++;
				}
				if (visit > 10) {
					visit = 10;
				}
				groupMembers.setElementAt(Integer.toString(visit), i + 1);
				flag = true;
				// dataSize2 becomes the pair index, which is also the index of the name's slot
				// list.
				dataSize2 = i / 2;
				break;
			}
		}
		if (!flag) {
			groupMembers.addElement(name);
			// A new name starts with count 1 when isFriend is set and 0 otherwise.
			groupMembers.addElement(Integer.toString(isFriend ? 1 : 0));
			int dataSize3 = groupMembers.size() / 2;
			// Past ten pairs, the oldest pair (positions 0 and 1) is dropped and every slot list
			// moves down one, so slot k still belongs to pair k; the last slot gets a new empty
			// list for the pair just added.
			if (dataSize3 > 10) {
				groupMembers.removeElementAt(0);
				groupMembers.removeElementAt(0);
				for (int j = 0; j < groupSlots.length - 1; j++) {
					groupSlots[j] = groupSlots[j + 1];
				}
				groupSlots[groupSlots.length - 1] = new Vector();
			}
			// indexOf finds the name's position, halved to its pair index; after an eviction the
			// new pair sits at index 9.
			dataSize2 = groupMembers.indexOf(name) / 2;
		}
		if (content != null) {
			// Each name keeps only its last 10 messages, the oldest being removed first.
			groupSlots[dataSize2].addElement(content);
			if (groupSlots[dataSize2].size() > 10) {
				groupSlots[dataSize2].removeElementAt(0);
			}
		}
		// With content null nothing is added, but an unknown name is still registered as a pair
		// with count 0; getHistoryItem calls it this way to read a list.
		return groupSlots[dataSize2];
	}

	/**
	 * Appends a message to a list, dropping the oldest one when it is full.
	 * @param v   the list
	 * @param msg the message to append
	 * @return the list
	 */
	private static Vector appendCapped(Vector v, String msg) {
		if (v.size() >= 50) { // 只记录50条信息
			// Removing index 0 keeps each list oldest first, so getHistoryItem counts back from
			// the end.
			v.removeElementAt(0);
		}
		v.addElement(msg);
		return v;
	}

	/**
	 * Shows one page of the options scene.
	 * @param window the scene to configure, or {@code null} to create a new one
	 * @param mode   the page to show, or -1 for the page selected in the scene
	 * @return the scene
	 */
	public static GameScene configureMode(GameScene window, int mode) {
		GameScene scene = window == null ? ScreenManager.create(23) : window;
		// -1 keeps the page chosen in list 23008; any other mode also moves that list to the page
		// through onResize.
		if (mode == -1) {
			mode = ((ListBox) scene.getEntity(23008)).getGroup();
		} else {
			scene.getEntity(23008).onResize(mode);
		}
		for (int n = 23051; n <= 23058; n++) {
			// the sound page's rows (in the layout's flat list after 23050, not in it) show and hide with it
			GameScene.setChoice(scene, n, n, mode == 2);
		}
		switch (mode) {
		case 0: {
			// removeFrom(23050, …) is called with false on pages 0 and 1 and with true on page 2,
			// whose rows follow 23050.
			scene.removeFrom(23050, false, 1);
			// Page 0 hides the page 1 entities 23020 to 23040 except 23025, 23036 and 23039, which
			// neither page toggles, and shows 23009 to 23019.
			for (int n = 23020; n <= 23040; n++) {
				if (n != 23039 && n != 23025 && n != 23036) {
					scene.hideEntity(n);
				}
			}
			for (int n = 23009; n <= 23019; n++) {
				scene.showEntityById(n);
			}
			// contentHeight ends at the bottom of 23018, so scrolling stops at the page's last
			// row.
			scene.contentHeight = (scene.getEntity(23018).y + scene.getEntity(23018).height);
			scene.setCurrent(23012);
			ListBox listbox = (ListBox) scene.getEntity(23012);
			// Icons are built only while list 23012 has none, once per scene; later visits keep
			// the marks handleSettingsEvent has moved.
			if (!listbox.hasIcons()) {
				((ItemSlot) scene.getEntity(23017)).setOverlay(new Sprite(((AutoWalker.moveFlags & 0x10) == 0 ? 70018 : 70017)));
				// Row 0 is never marked. Row 1 is marked when optionA is true, rows 2 and 3 when
				// Dialogs.enabled and optionB are false; handleSettingsEvent flips each with the
				// same mapping.
				listbox.setIcons(new Sprite[] {
					new Sprite(70017),
					new Sprite(AutoWalker.optionA ? 70018 : 70017),
					new Sprite(Dialogs.enabled ? 70017 : 70018),
					new Sprite(AutoWalker.optionB ? 70017 : 70018)});
				ParamList.getInstance();
				// The same 1056/33 request that row 0 of list 23012 sends in handleSettingsEvent.
				ParamList.send(1056, new NumberValue((short) 33));
				listbox = (ListBox) scene.getEntity(23015);
				Sprite[] sprites = new Sprite[5];
				for (int i = 0; i < sprites.length; i++) {
					sprites[i] = new Sprite(70017);
				}
				// List 23015 holds two choices: rows 0 to 2 for MainScene.menuMode 1 to 3
				// (menuMode 4 marks row 1), rows 3 and 4 for UiHelper.mode 1 and 2. Example:
				// menuMode 2 with mode 2 marks rows 1 and 4.
				sprites[(MainScene.menuMode == 4 ? 2 : MainScene.menuMode) - 1] = new Sprite(70018);
				// UiHelper.mode 0 marks row 1, a row of the menuMode choice.
				sprites[(app.model.UiHelper.mode == 0 ? 1 : app.model.UiHelper.mode + 2)] = new Sprite(70018);
				listbox.setIcons(sprites);
			}
			break;
		}
		case 1: {
			scene.removeFrom(23050, false, 1);
			for (int n = 23009; n <= 23019; n++) {
				scene.hideEntity(n);
			}
			for (int n = 23020; n <= 23040; n++) {
				if (n != 23039 && n != 23025 && n != 23036) {
					scene.showEntityById(n);
				}
			}
			scene.contentHeight = scene.getEntity(23040).y
					+ scene.getEntity(23040).height;
			scene.setCurrent(23037);
			// On page 1 the marks follow MainScene.speedLevel: levels 1 and 2 use the presets that
			// handleSettingsEvent applies for rows 0 and 1 of list 23037, and level 3 reads the
			// current flags.
			ListBox listbox = (ListBox) scene.getEntity(23038);
			if (!listbox.hasIcons()) {
				// Labels 23028 and 23029 take palette colour 3 when the icons are first built.
				scene.getEntity(23028).colour = GameStrings.colorPalette[3];
				scene.getEntity(23029).colour = GameStrings.colorPalette[3];
				int[] vals = null;
				if (MainScene.speedLevel == 1) {
					vals = new int[7];
					vals[1] = 1;
					vals[2] = 1;
					vals[3] = 1;
					vals[4] = 1;
					vals[6] = 1;
				} else if (MainScene.speedLevel == 2) {
					vals = new int[7];
					vals[1] = 1;
					vals[4] = 1;
					vals[5] = 1;
					vals[6] = 2;
				} else if (MainScene.speedLevel == 3) {
					vals = new int[7];
					// options[0] to [2] are 1 when the two MainScene bits and move bit 2 are set;
					// options[3] and [4] are 1 when showMinimap and showDebug are false, matching
					// how applyOptions reads them back.
					vals[0] = (MainScene.flagBits & 2) == 0 ? 0 : 1;
					vals[1] = (MainScene.flagBits & 1) == 0 ? 0 : 1;
					vals[2] = (AutoWalker.moveFlags & 2) == 0 ? 0 : 1;
					vals[3] = MainScene.showMinimap ? 0 : 1;
					vals[4] = MainScene.showDebug ? 0 : 1;
					// options[5] is the row of list 23037 to mark, 2 being the custom level;
					// options[6] is kindFlag, 1 to 3, one row of list 23040.
					vals[5] = 2;
					vals[6] = MapActor.kindFlag;
				}
				if (vals != null) {
					applyOptions(vals, scene);
				}
			}
			break;
		}
		case 2: {
			for (int n = 23009; n <= 23019; n++) {
				scene.hideEntity(n);
			}
			for (int n = 23020; n <= 23040; n++) {
				if (n != 23039) {
					scene.hideEntity(n);
				}
			}
			// Page 2 hides all of pages 0 and 1 except 23039 and puts the sound rows back. The
			// bars keep the volume times 10 in count, so volume 50 gives 500, and
			// handleSettingsEvent divides it back by 10.
			scene.removeFrom(23050, true, 1);
			((ItemSlot) scene.getEntity(23051)).setOverlay(new Sprite(SoundManager.isEnabled(1) ? 70018
					: 70017));
			((ItemSlot) scene.getEntity(23052)).showProgress = true;
			((ItemSlot) scene.getEntity(23052)).count = SoundManager.musicVolume * 10;
			((ItemSlot) scene.getEntity(23053)).setLabelText("*2" + (int) SoundManager.musicVolume + "*1%");
			((ItemSlot) scene.getEntity(23056)).setOverlay(new Sprite(SoundManager.isEnabled(2) ? 70018
					: 70017));
			((ItemSlot) scene.getEntity(23057)).showProgress = true;
			((ItemSlot) scene.getEntity(23057)).count = SoundManager.effectVolume * 10;
			((ItemSlot) scene.getEntity(23058)).setLabelText("*2" + (int) SoundManager.effectVolume + "*1%");
			break;
		}
		default:
			break;
		}
		return scene;
	}

	/**
	 * Opens (or refreshes) the list scene and spreads the given rows over its grids.
	 * @param window     the scene to refresh, or {@code null} to create a new one
	 * @param itemVector the rows to show, used when a new scene is created
	 * @param eventCode  the code stored with a new scene
	 * @return the scene, or {@code null} when there is nothing to show
	 */
	public static GameScene openListWindow(GameScene window, Vector itemVector, short eventCode) {
		// A new scene (type 90) keeps the queue in attachment 0, the opening time in 1 and
		// eventCode in 2, which tryConsume sends with each answer. A refresh reuses those
		// attachments and ignores the arguments.
		GameScene scene = window == null ? ScreenManager.create(90) : window;
		if (window == null) {
			scene.setAttachment(0, itemVector);
			scene.setAttachment(1, new LongValue(System.currentTimeMillis()));
			scene.setAttachment(2, new NumberValue(eventCode));
		}
		Vector itemVector2 = (Vector) scene.getAttached(0);
		// Nothing left to show closes the window and returns null.
		if (itemVector2.size() <= 0) {
			ScreenManager.closeType(90);
			return null;
		}
		// Three groups are filled top to bottom, 90024 first. A group whose grid is already full
		// is skipped; each other one takes the head of the queue, and its five entities (grid - 1
		// to grid + 3) are shown through setRangeEnabled. Example: grid 90014 shows 90013 to
		// 90017, 90017 being the countdown.
		int[] eventCodes = { 90024, 90014, 90004 };
		for (int n = 0; n < eventCodes.length; n++) {
			ItemGrid itemGrid = (ItemGrid) scene.getEntity(eventCodes[n]);
			if (itemGrid.isFull()) {
				continue;
			}
			updateTimerEntry(scene, itemGrid, itemVector2, eventCodes[n] + 3);
			setRangeEnabled(scene, (eventCodes[n] - 1), true);
			scene.setCurrent(eventCodes[n]);
			// Stops once the queue is empty; updateTimerEntry also drops expired entries, so fewer
			// groups than entries may be filled.
			if (itemVector2.size() == 0) {
				break;
			}
		}
		return scene;
	}

	/**
	 * Fills an item grid with icon-and-text entries for an item-list style screen.
	 * @param scene      the scene holding the grid
	 * @param n          the grid id
	 * @param itemVector the item rows to insert
	 * @return the grid, or {@code null} when it is in list mode
	 */
	public static ItemGrid fillItemGrid(GameScene scene, int n, Vector itemVector) {
		// A null list counts as empty.
		int size = itemVector != null ? itemVector.size() : 0;
		ItemGrid itemGrid = (ItemGrid) scene.getEntity(n);
		// Only the cell layout is built here; a row-mode grid (flag 32) is left as it was and null
		// is returned.
		if (!itemGrid.hasFlag(32)) {
			// The grid grows only when the list exceeds its cells; otherwise the old cells are
			// cleared and reused.
			if (size > itemGrid.getCellCount()) {
				itemGrid.growTo(size);
			} else {
				itemGrid.clearCells();
			}
			for (int i = 0; i < size; i++) {
				app.model.Item item[] = ((app.model.Item[]) itemVector.elementAt(i));
				ItemSlot slot = new ItemSlot("", 6, 2560);
				// Each slot is sized to its column (i % columns) and row (i / columns).
				slot.setSize(itemGrid.getColumnWidth((i % itemGrid.getColumns())), itemGrid.getRowHeight((i / itemGrid.getColumns())));
				// Grids 36012 and 36014 read rows as [0] id, [1] cell position, [3] icon, [4]
				// level, [5] name and [6] tooltip, and place each at its own position. Level 0
				// marks an empty position, drawn with icon 5610000, a dash text and colour 1.
				if (n == 36012 || n == 36014) {
					if (item[4].getValue() == 0) {
						slot.setNameAndIcon(item[5].toString(), "*6———", new Sprite(5610000));
						slot.colour = GameStrings.colorPalette[1];
					} else {
						StringBuffer sbBuffer = app.model.UiHelper.appendString((StringBuffer) null, "*6LV");
						app.model.UiHelper.appendLong(sbBuffer, item[4].getValue());
						slot.setNameAndIcon(item[5].toString(), sbBuffer.toString(), ItemTags.cardFromIndex(item[3].getValue()));
						slot.colour = GameStrings.colorPalette[6];
					}
					slot.upAction = item[0].getValue();
					slot.tooltip = item[6].toString();
					itemGrid.setCell(slot, item[1].getValue());
				} else {
					// Other grids read [0] id, [1] down value, [2] icon, [3] level and [4] name,
					// in list order; level 7 shows as '*6LV7'.
					StringBuffer sbBuffer = app.model.UiHelper.appendString((StringBuffer) null, "*6LV");
					app.model.UiHelper.appendLong(sbBuffer, item[3].getValue());
					slot.upAction = item[0].getValue();
					slot.downAction = item[1].getValue();
					slot.setNameAndIcon(item[4].toString(), sbBuffer.toString(), ItemTags.cardFromIndex(item[2].getValue()));
					slot.colour = GameStrings.colorPalette[6];
					itemGrid.setCell(slot, i);
				}
			}
			// Only 36007 gets scroll style 8192 and a scroll update here.
			if (n == 36007) {
				itemGrid.setStyle(8192, true);
				ItemGrid.updateScroll(itemGrid, true);
			}
			return itemGrid;
		}
		return null;
	}

	/**
	 * Fills a name grid with labelled entries.
	 * @param scene      the scene holding the grid
	 * @param option     the option being offered
	 * @param n          the grid id
	 * @param nameVector the name rows to insert
	 * @return the grid, or {@code null} when it is in list mode
	 */
	private static ItemGrid fillNameGrid(GameScene scene, String option, int n, Vector nameVector) {
		int rowCount = nameVector != null ? nameVector.size() : 0;
		ItemGrid dialog = (ItemGrid) scene.getEntity(n);
		if (!dialog.hasFlag(32)) {
			if (rowCount > dialog.getCellCount()) {
				dialog.growTo(rowCount);
			} else {
				dialog.clearCells();
			}
			// Record 0 of SessionState.overlayCache supplies the value in [2] that option
			// menuTexts[139] excludes.
			app.model.Item[] currentData = ((app.model.Item[]) SessionState.overlayCache.elementAt(0));
			int kept = 0;
			for (int i = 0; i < rowCount; i++) {
				app.model.Item[] data = (app.model.Item[]) nameVector.elementAt(i);
				if (data[1].getValue() == currentData[2].getValue() && option.equals(GameStrings.menuTexts[139])) {
					// the row matching the first cached record is left out for this option
					continue;
				}
				ItemSlot slot = new ItemSlot("", 0, 0);
				slot.upAction = data[0].getValue();
				// Options menuTexts[138] and [139] read rows as [0] id, [2] icon and [4] name; any
				// other option reads [1] icon and [2] name and puts [3] in downAction.
				if (option.equals(GameStrings.menuTexts[138]) || option.equals(GameStrings.menuTexts[139])) {
					slot.setOverlay(ItemTags.cardFromIndex(data[2].getValue()));
					slot.tooltip = "*0" + data[4].toString();
				} else {
					slot.downAction = data[3].getValue();
					slot.setOverlay(ItemTags.cardFromIndex(data[1].getValue()));
					slot.tooltip = "*0" + data[2].toString();
				}
				// For option 139, rows that are kept are packed into consecutive positions.
				if (data[1].getValue() != currentData[2].getValue() && option.equals(GameStrings.menuTexts[139])) {
					// Rows of option 139 that get here never match, since the matching row was
					// skipped above, so kept numbers them from 0. Example: rows A, B (matching)
					// and C land in cells 0 and 1.
					dialog.setCell(slot, kept++);
				} else {
					dialog.setCell(slot, i);
				}
			}
			return dialog;
		}
		return null;
	}

	public static ActionHandler getInstance() {
		// Created on the first call and reused afterwards; nothing in this class resets it.
		if (instance == null) {
			instance = new ActionHandler();
		}
		return instance;
	}

	/**
	 * Stores a chat message in its lists and shows it in the open scene if it belongs there.
	 * @param type     the message type id
	 * @param message  the formatted message
	 * @param sender   the name the message is filed under
	 * @param outgoing passed on to the per-name history
	 * @param scene    the scene currently shown, may be {@code null}
	 */
	private void recordMessage(int type, String message, String sender, boolean outgoing, GameScene scene) {
		// entries2 takes every line whatever its type, so the all-channel view (type 9) shows
		// everything.
		appendCapped(entries2, message);
		// 消息根据需要放入对应的数组中
		switch (type) {
		case 2000:
			appendCapped(pending, message);
			break;
		case 2001:
		case 2026:
			// Private lines go to the sender's history. Incoming ones (sendChatMessage(String, …)
			// passes true) raise the sender's count and the player's own (false) do not; for own
			// lines sender is currentTarget, the partner.
			recordHistory(sender, outgoing, message);
			break;
		case 2003:
			appendCapped(rows, message);
			break;
		case 2004:
			appendCapped(guildMessages, message);
			break;
		case 2005:
		case 2022:
			appendCapped(queuedTasks, message);
			break;
		case 2017:
			appendCapped(enemyNames, message);
			break;
		case 2021:
			appendCapped(this.selected, message);
			break;
		default:
			break;
		}
		//下面是对当前窗口中的小窗口内容进行更新
		if (scene != null) {
			// Window 21 is the channel window: the line is appended when the channel shown is the
			// all-channel entry (9) or equals the line's type.
			if (scene.itemId / 1000 == 21) {
				String title = scene.getEntity(21007).getText();
				int curType = classifyMessage(title);
				if (curType == 9) {
					updateChatPanel(21001, message, scene);
				} else if (curType == type) {
					if (curType != 2001) {
						updateChatPanel(21001, message, scene); //现在的频道等于收到消息的类型，直接显示
					} else {
						// The private channel in window 21 shows the partner list rather than
						// lines, so it is rebuilt as a whole.
						updateChatPanel(title, scene);
					}
				}
			}
			else if (scene.itemId / 1000 == 22) {
				// Windows 22 and 20 show one partner's conversation, so only lines filed under
				// currentTarget are appended.
				if (sender.equals(currentTarget)) {
					updateChatPanel(22003, message, scene);
				}
			}
			else if (scene.itemId / 1000 == 20) {
				if (sender.equals(currentTarget)) {
					updateChatPanel(20024, message, scene);
				}
			}

		}
	}

	/**
	 * 更新聊天面板信息
	 * @param controlId the chat panel id
	 * @param msg       the message to add
	 * @param scene     the scene holding the panel
	 */
	private static void updateChatPanel(int controlId, String msg, GameScene scene) {
		ScrollMenu list = (ScrollMenu) scene.getEntity(controlId);
		// Panel 20024 takes the line as one item; the others wrap it to their width.
		if (controlId == 20024) {
			list.addItem(msg);
		} else {
			list.addWrappedItem(msg, true);
		}
	}

	/**
	 * Stores a received list in the field matching its id.
	 * @param which the list id
	 * @param list  the list
	 */
	private void setListField(int which, Vector list) {
		// Callers pass the window type, so the filtered list lands in the field that window's
		// handlers read; any other type is dropped.
		switch (which) {
		case 145:
			cityList = list;
			break;
		case 146:
			entries = list;
			break;
		case 93:
			chatList = list;
			break;
		case 95:
			friendList = list;
			break;
		default:
			break;
		}
	}

	/**
	 * Fills a chat panel with the supplied string rows.
	 * @param controlId the panel id
	 * @param list      the rows to insert
	 * @param scene     the scene holding the panel
	 */
	private static void fillListBox(int controlId, Vector list, GameScene scene) {
		int listSize = list.size();
		ScrollMenu box = ((ScrollMenu) scene.getEntity(controlId));
		box.clear();  // 刷出来之前，先清空列表
		for (int i = 0; i < listSize; i++) {
			// Every stored line is wrapped again in stored order, oldest first.
			box.addWrappedItem(((String) list.elementAt(i)), true);
		}
	}

	/**
	 * Sends the toggle state for a message channel to the server.
	 * @param n  the channel index
	 * @param on the new state
	 */
	public static void sendFilterToggle(int n, boolean on) {
		ParamList.getInstance();
		// n indexes 2021, 2001, 2003, 2004, 2017, 2005 and 2022, the bit order of channelMask, and
		// 'on' is sent as 1; clearHistory uses indices 0 to 5.
		ParamList.send(1528, new ByteMessage((byte) 1), new NumberValue((new short[] {
				2021, 2001, 2003, 2004, 2017, 2005,
				2022 })[n]), new ByteMessage((byte) (!on ? 0 : 1)));
	}

	private void toggleBlock(String name, boolean allow) {
		// allow true blocks the name (handleCommandAt passes it for menuLabels[24]) and false
		// removes the first matching entry (menuLabels[25]); adding does not check for an earlier
		// entry.
		String action = "：已被屏蔽！";
		if (!allow) {
			for (int i = 0; i < blockedNames.size(); i++) {
				String blocked = (String) blockedNames.elementAt(i);
				if (blocked.equals(name)) {
					blockedNames.removeElementAt(i);
					break;
				}
			}
			action = "：屏蔽已解除！";
		} else {
			blockedNames.addElement(name);
		}
		ScreenManager.showMessage(name + action);
	}

	/**
	 * Replaces the text in the chat panel 21001 with the supplied rows.
	 * @param list  the rows to display
	 * @param scene the scene holding the chat panel
	 */
	private static void refreshChatPanel(Vector list, GameScene scene) {
		fillListBox(21001, list, scene);
	}

	// This file is one part of a larger class, the action handler of the main screen. The parts
	// it does not show hold its other members, and a member that seems unused or undeclared here
	// may be used or declared in them. This part builds item panels, checks and reports item
	// actions, handles menu choices, and expands markup in chat text. Some of the members it uses
	// from other parts are listed below, one signature to a line:
	//   private static Vector getVectorArg(work.widget.GameScene scene)
	//   private static int checkEntry(work.widget.GameScene scene, work.actor.ItemTags item)
	//   public static Object checkTarget(work.widget.GameScene scene, int id, int index, Vector list, boolean flag)
	//   private static String joinNames(int id, int index, String text, String name, boolean flag, boolean extra)
	//   private static String reportItemError(work.actor.ItemTags item, boolean flag)
	//   public static Vector getListByType(int id)
	//   private Vector filterEntries(String text, boolean flag, String name)
	//   private static Vector appendCapped(Vector list, String text)
	//   public static work.widget.GameScene findWindow(work.widget.GameScene scene, int id)
	//   private static work.widget.ItemGrid buildGrid(work.widget.GameScene scene, String text, int id, Vector list)
	//   public static work.tables.Sprite loadSprite(int id, boolean flag)
	//   public static int getCurrencyCode(String text)
	//   private static String replaceTag(String text, String name)
	//   private Vector collectVector(work.widget.GameScene scene, Vector list)
	//   private static work.widget.ItemGrid buildGridFromVector(work.widget.GameScene scene, int id, Vector list)
	//   private static work.widget.ItemGrid buildLabelGrid(work.widget.GameScene scene, String text, int id, Vector list)
	//   public static void clearHistory()
	//   private static void checkTargetSlot(work.widget.GameScene scene, Object value)
	//   private static String getTypePrefix(int id)
	//   private Vector filterEntriesFor(work.widget.GameScene scene, Vector list)
	//   private static work.widget.ItemGrid populateGrid(work.widget.GameScene scene, int id, Vector list)
	//   public static void showScene(work.widget.GameScene scene, int id, int index)
	//   private boolean isBlocked(String text)
	//   public static boolean isWindowReady(work.widget.GameScene scene, int id)
	//   private static work.actor.ItemTags findItemByCode(int id)
	//   public static work.widget.GameScene currentScene()
	//   public static void setSceneValue(work.widget.GameScene scene, int id)
	//   private static boolean checkRange(work.widget.GameScene scene, int id, int index)
	//   public final void clearAll()
	//   public final void handleEvent(work.widget.GameScene scene)
	//   public final void refreshEvent(work.widget.GameScene scene)
	//   public final void pendingEvent(work.widget.GameScene scene)
	//   public final void resetEvent(work.widget.GameScene scene)

	/******************** 战斗 ********************/
	// 填充状态栏的图标与文字
	public static void buildItemPanel(work.widget.GameScene scene, int id, int index, boolean flag) {
		if(scene == null) return;
		work.widget.ItemGrid g;
		// Screens narrower than 240 pixels use size 2 for the number labels, others size 1.
		int fs = GameView.screenWidth < 240 ? 2 : 1;
		g = (work.widget.ItemGrid)(scene.getEntity(id));
		work.widget.ItemSlot slot;
		work.widget.NumericLabel lbl;
		slot = new work.widget.ItemSlot("", 0, 0);
		lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
		// Cells 0 and 1 show one currency: index 0 is card 3200 with option 15, or 16 when flag is
		// set; index 1 is card 3201 with option 17. Any other index leaves an empty slot and
		// label.
		if(index == 0) {
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(3200));
			lbl.setTextValue(String.valueOf(work.actor.SessionState.activePlayer.getOptionInt(flag ? 16 : 15)));
		}
		else if(index == 1) {
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(3201));
			lbl.setTextValue(String.valueOf(work.actor.SessionState.activePlayer.getOptionInt(17)));
		}
		g.setCell(slot, 0);
		g.setCell(lbl, 1);
		slot = new work.widget.ItemSlot("", 0, 0);
		// Cells 2 and 3 hold a second value: grid 73013 instead writes card 3201 and option 17
		// into cells 0 and 1 of grid 73025, grid 44004 shows card 1002 with the bag count, and any
		// other grid shows card 3201 and option 17.
		if (id == 73013) {
			g = (work.widget.ItemGrid)(scene.getEntity(73025));
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(3201));
			g.setCell(slot,  0);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			lbl.setTextValue(String.valueOf(work.actor.SessionState.activePlayer.getOptionInt(17)));
			g.setCell(lbl, 1);
		}
		else if (id == 44004) {
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(1002));
			g.setCell(slot,  2);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			// Option 9 is the number of bag cells that buildGrid leaves unmarked, so this reads as
			// used over capacity, for example '12/40'.
			lbl.setTextValue(work.actor.SessionState.effects.size() + "/" + work.actor.SessionState.activePlayer.getOptionInt(9));
			g.setCell(lbl, 3);
		}
		else {
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(3201));
			g.setCell(slot, 2);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			lbl.setTextValue(String.valueOf(work.actor.SessionState.activePlayer.getOptionInt(17)));
			g.setCell(lbl, 3);
		}
	}
	// 对从 id 开始的连续五个控件统一处理
	private static void setRangeEnabled(work.widget.GameScene scene, int id, boolean flag) {
		for(int i = 0;i < 5;i++) {
			if(flag) {
				// true hands each of the five to setVisible with false and false hides each; the
				// group is id to id + 4, such as 90023 to 90027 for grid 90024.
				scene.setVisible(i + id, false);
			}
			else {
				scene.hideEntity(i + id);
			}
		}
		// a hidden group is answered: its grid (id + 1) is emptied, so that the list moves up into it no more
		// (tryConsume's copySlotPair) and a refresh may fill it again (openListWindow skips full grids)
		if (!flag) ((work.widget.ItemGrid) scene.getEntity(id + 1)).clearCells();
	}
	// 所选条目与当前不同时发送 1103 请求
	public static void selectTarget(work.widget.GameScene scene, Object obj) {
		int group;
		// Acts only while list 36002 shows page 0; group is the cursor cell of the focused grid
		// plus one.
		int lb = ((work.widget.ListBox)(scene.getEntity(36002))).getGroup();
		work.widget.ItemSlot slot = (work.widget.ItemSlot)work.widget.GameScene.findEntity(scene, scene.upAction, -1);
		Widget slot2;
		if(lb == 0) {
			lb = ((work.widget.ItemGrid)(scene.getEntity(scene.upAction))).getGroup();
			slot2 = (Widget)obj;
			group = lb + 1;
			// obj is the chosen entry and slot the one under the cursor; request 1103/71 with the
			// chosen id and the 1-based position goes out only when they differ.
			if(slot2.upAction != slot.upAction) {
				ParamList.getInstance();
				ParamList.send(1103, new app.model.NumberValue((short)71), new app.model.IntValue(slot2.upAction), new app.model.IntValue(group));
				GameView.setBusy(true, false);
			}
		}
	}
	// 显示队首的计时条目并设置倒计时；条目过期或显示后都从队列移除
	private static void updateTimerEntry(work.widget.GameScene scene, work.widget.ItemGrid grid, Vector timers, int id) {
		app.model.Item[] data = (app.model.Item[])timers.elementAt(0);
		// An entry lives 100000 ms from the time in data[4]; remaining is what is left of that
		// span.
		long remaining = 100000L - (System.currentTimeMillis() - ((app.model.LongValue)data[4]).value);
		if(remaining <= 0L) {
			timers.removeElementAt(0);
		}
		else {
			work.widget.ItemSlot slot = new work.widget.ItemSlot("", 0, 0);
			slot.upAction = data[0].getValue();
			slot.downAction = data[1].getValue();
			slot.setOverlay(work.actor.ItemTags.cardFromIndex(data[3].getValue()));
			// data[1] is both the cooldown and the digit icon's value, data[3] the icon card and
			// data[2] the text of cell 1.
			slot.setCooldown(slot.downAction);
			grid.setCell(slot, 0);
			grid.setCell(new work.widget.ItemSlot(data[2].toString(), app.model.UiHelper.digitIcon((long)slot.downAction), 0), 1);
			((work.widget.ItemSlot)(scene.getEntity(id))).count = (int)(remaining / 1000L * 10L + 3L);
			timers.removeElementAt(0);
		}
	}
	// 选择选项
	public static void openSelectDialog(work.widget.GameScene scene, boolean isNpc) {
		int id = 0;
		int selected = 0;
		String[] items = null;
		// Picks the text field of each chat window: 20023, 21006 or 22001. Only window 21 passes a
		// channel list, its attachment 0, the sendable channels that createChatWindow stored.
		switch(scene.itemId / 1000) {
			case 20:
				id = 20023;
			break;
			case 21:
				items = (String[])scene.getAttached(0);
				// Called from the window itself, the preselection is the channel shown in list
				// 21007; from closeSearch and setItemLabel (isNpc true) it is attachment 1.
				if(!isNpc) {
					String txt = scene.getEntity(21007).getText();
					for(int i = items.length - 1;i >= 0;i--) {
						if(txt.equals(items[i])) {
							selected = i;
							break;
						}
					}
				}
				else {
					selected = scene.getAttachment(1).getValue();
				}
				id = 21006;
			break;
			case 22:
				id = 22001;
			break;
		}
		InputForm.showSelect(work.tables.GameStrings.notices[375], id, items, new String[] {
			work.tables.GameStrings.menuTexts[143], work.tables.GameStrings.menuLabels[1], work.tables.GameStrings.menuTexts[144],
			work.tables.GameStrings.menuTexts[145], work.tables.GameStrings.menuTexts[146]
		}, selected, scene);
	}
	private static void applyOptions(int[] options, work.widget.GameScene scene) {
		// Sixteen icons: 0 to 9 are five on/off pairs for list 23038, 10 to 12 the speed rows of
		// 23037, and 13 to 15 the three rows of 23040.
		work.tables.Sprite[] icons = new work.tables.Sprite[16];
		for(int i = 0;i < 16;i++) {
			icons[i] = new work.tables.Sprite(70017);
		}
		for(int i = 0;i < 7;i++) {
			if(i < 5) {
				// For options 0 to 4 an even value marks the pair's first icon and an odd value
				// its second. Example: options[3] of 1 marks icon 7.
				if(options[i] % 2 == 0) {
					icons[i * 2] = new work.tables.Sprite(70018);
				}
				else {
					icons[(i * 2) + 1] = new work.tables.Sprite(70018);
				}
			}
			else {
				// Options 5 and 6 mark icon 10 + value and 12 + value. Example: kindFlag 2 marks
				// icon 14, row 1 of list 23040.
				icons[(i * 2) + options[i]] = new work.tables.Sprite(70018);
			}
		}
		((work.widget.ListBox)(scene.getEntity(23038))).setIcons(new work.tables.Sprite[] { icons[0], icons[1], icons[2], icons[3], icons[4], icons[5], icons[6], icons[7], icons[8], icons[9] });
		((work.widget.ListBox)(scene.getEntity(23037))).setIcons(new work.tables.Sprite[] { icons[10], icons[11], icons[12] });
		((work.widget.ListBox)(scene.getEntity(23040))).setIcons(new work.tables.Sprite[] { icons[13], icons[14], icons[15] });
		// Each flag is changed only where it differs from the wanted value, and only through its
		// setter.
		if(options[0] == 0 && (MainScene.flagBits & 2) != 0) {
			MainScene.setFlag(2, false);
		}
		else if(options[0] == 1 && (MainScene.flagBits & 2) == 0) {
			MainScene.setFlag(2, true);
		}
		if(options[1] == 0 && (MainScene.flagBits & 1) != 0) {
			MainScene.setFlag(1, false);
		}
		else if(options[1] == 1 && (MainScene.flagBits & 1) == 0) {
			MainScene.setFlag(1, true);
		}
		if(options[2] == 0 && (work.actor.AutoWalker.moveFlags & 2) != 0) {
			work.actor.AutoWalker.setFlag2(2, false);
		}
		else if(options[2] == 1 && (work.actor.AutoWalker.moveFlags & 2) == 0) {
			work.actor.AutoWalker.setFlag2(2, true);
		}
		// options[3] and [4] are inverted: 1 turns the minimap and the debug display off.
		MainScene.showMinimap = options[3] == 1 ? false : true;
		MainScene.showDebug = options[4] == 1 ? false : true;
		// options[6] becomes kindFlag; options[5] only moved a mark, and the caller sets
		// MainScene.speedLevel itself.
		work.actor.MapActor.kindFlag = (byte)options[6];
	}

	/******************** 事件 ********************/
	// 按模式处理物品操作，已发送请求时返回 true
	public static boolean checkAction(int type, int itemId) {
		// itemId chooses the request rather than naming an item: tryHandleCommand passes 2 for
		// menuTexts[153] and 1 for menuLabels[20], with type as the target's id. Returns true only
		// when a request went out.
		if(itemId == 2) {
			// Without Dialogs.confirmed a question with result code 3030 is shown on the main
			// scene instead.
			if(!Dialogs.confirmed) {
				work.widget.ScreenManager.showDialog(work.tables.GameStrings.notices[395], "", 3030, -1, false, MainScene.getInstance(), null);
			}
			else {
				// The target must still be a known unit; otherwise notices[473] is shown.
				if(work.actor.SessionState.findUnit(type) != null) {
					ParamList.getInstance();
					ParamList.send(1157, new app.model.NumberValue((short)2), new app.model.IntValue(work.actor.SessionState.activePlayer.getActorId()), new app.model.IntValue(type));
					return true;
				}
				else work.widget.ScreenManager.showMessage(work.tables.GameStrings.notices[473]);
			}
		}
		else if(itemId == 1) {
			ParamList.getInstance();
			ParamList.send(1056, new app.model.NumberValue((short)1), new app.model.IntValue(type));
			return true;
		}
		return false;
	}
	// 向缓冲区追加一个带编号的链接标记
	public static boolean appendTag(StringBuffer buffer, String key, int id, int index) {
		// Writes a link '*2【#(308,idr)*3key*2】' followed by the colour of message type index.
		// Example: id 77, key K and index 2003 give '*2【#(308,77r)*3K*2】*4'. Always returns true.
		app.model.UiHelper.appendString(buffer, "*2【#(");
		app.model.UiHelper.appendLong(buffer, 308L);
		app.model.UiHelper.appendString(buffer, ",");
		app.model.UiHelper.appendLong(buffer, id);
		app.model.UiHelper.appendString(buffer, "r)");
		app.model.UiHelper.appendString(buffer, "*3");
		app.model.UiHelper.appendString(buffer, key + "*2】");
		app.model.UiHelper.appendString(buffer, getTypePrefix(index));
		return true;
	}
	// 物品不允许该操作时提示并返回 true
	private static boolean isLocked(work.actor.ItemTags item, int type) {
		// type is the action: 1, 2 and 3 come from applySelection by opener (window 20, 70 or
		// other), 4 is selling and 5 dropping. Quality 1 blocks every action, quality 2 and 3
		// every action except selling and dropping; the first rule that matches shows its one
		// message and returns true.
		if(item.quality == 1) {
			work.widget.ScreenManager.showMessage(item.title + work.tables.GameStrings.notices[638]);
		}
		else if(type != 4 && type != 5 && (item.quality == 2 || item.quality == 3)) {
			work.widget.ScreenManager.showMessage(item.title + work.tables.GameStrings.notices[639]);
		}
		else if((type == 1 || type == 2) && ((item.flags & 4) != 0)) {
			work.widget.ScreenManager.showMessage(work.tables.GameStrings.notices[308]);
		}
		else if(type == 3 &&  (item.flags & 256) != 0) {
			work.widget.ScreenManager.showMessage(work.tables.GameStrings.notices[595]);
		}
		else if(type == 5 && (item.flags & 8) != 0) {
			work.widget.ScreenManager.showMessage(work.tables.GameStrings.notices[590]);
		}
		else return false;
		return true;
	}
	// 处理菜单选项
	public static boolean handleMenuChoice(work.widget.ScrollMenu menu) {
		// Offsets 7, 8 and 12 are acted on here with the selection's extra value; any other
		// returns false so the caller shows its own name menu.
		switch(menu.getSelectedOffset()) {
			case 7:
				ParamList.getInstance();
				ParamList.send(1032, new app.model.ByteMessage((byte)1), new app.model.IntValue(menu.getSelectedExtra()), new app.model.IntValue(0));
			break;
			case 8:
				ParamList.getInstance();
				ParamList.send(1127, new app.model.ByteMessage((byte)29), new app.model.IntValue(menu.getSelectedExtra()));
			break;
			case 12: {
				GameHud.createTradeWindow(23, menu.getSelectedExtra());
			} break;
			default:
				return false;
		}
		return true;
	}
	// 按ID查找名称，找不到时返回空串
	private static String findNameById(int id, Vector list) {
		int size = list.size();
		app.model.Item[] data;
		for(int i = 0;i < size;i++) {
			data = (app.model.Item[])list.elementAt(i);
			// The first row whose [0] equals id wins, and its [1] is the name.
			if(data[0].getValue() == id) {
				return data[1].toString();
			}
		}
		return "";
	}
	// 依次处理各类标记
	public static String translateMarkup(String text) {
		// Each pass puts '[' before one of the six letters expandTags knows when a digit follows
		// it, so typed 'a3' becomes '[a3'; setItemLabel writes such letter and number pairs into
		// the field.
		text = replaceTag(text, "a");
		text = replaceTag(text, "d");
		text = replaceTag(text, "g");
		text = replaceTag(text, "j");
		text = replaceTag(text, "m");
		text = replaceTag(text, "p");
		return text;
	}
	public static String expandTags(String opcode, String input) {
		// Each tag kind is a full pass over the text, and the output of one pass is the input of
		// the next.
		String[] tags = new String[] { "[a", "[d", "[g", "[j", "[m", "[p" };
		for(int i = 0;i < tags.length;i++) {
			int pos;
			Vector v;
			StringBuffer out = null;
			out = app.model.UiHelper.appendString(out, "");
			String text = input;
			while((pos = text.indexOf(tags[i])) >= 0) {
				int len;
				// Two digits after the tag are used when both form a number, else one; a tag with
				// no digit is copied as is. Example: '[a12' gives 12 and '[a1x' gives 1.
				if(pos + 4 <= text.length()
				&& work.tables.TextFlow.isInt(text.substring(pos + 2, pos + 4))) {
						len = 2;
				}
				else if(pos + 3 <= text.length()
				&& work.tables.TextFlow.isInt(text.substring(pos + 2, pos + 3))) {
						len = 1;
				}
				else {
					app.model.UiHelper.appendString(out, text.substring(0, pos + 2));
					text = text.substring(pos + 2, text.length());
					continue;
				}
				// pre counts from the end of the list, 1 being the last entry. Example: with 5
				// entries, '[a2' picks index 3.
				int pre = Integer.parseInt(text.substring(pos + 2, pos + 2 + len));
				app.model.UiHelper.appendString(out, text.substring(0, pos));
				// [a, [d and [g read SessionState item lists 1, 2 and 8 and write
				// '#(durability,codea)' with the masked index and the title.
				if(i < 3) {
					int where = 1;
					if(i == 1) {
						where = 2;
					}
					else if(i == 2) {
						where = 8;
					}
					// Once the output reaches 100 characters (120 for [p) a tag is consumed and
					// nothing is written; the same holds for a number of 0 or one past the list
					// size.
					if(out.length() < 100) {
					v = work.actor.SessionState.getItemList(where);
						if(pre > 0 && v.size() > 0 && pre <= v.size()) {
							work.actor.ItemTags item = (work.actor.ItemTags)v.elementAt(v.size() - pre);
							app.model.UiHelper.appendString(out, "#(");
							app.model.UiHelper.appendLong(out, item.durability);
							app.model.UiHelper.appendString(out, ",");
							app.model.UiHelper.appendLong(out, item.code);
							app.model.UiHelper.appendString(out, "a)");
							app.model.UiHelper.appendString(out,  app.model.UiHelper.maskedDigit((long)item.index));
							app.model.UiHelper.appendString(out,  item.title);
							// opcode follows each link; callers pass the message's colour marker,
							// so the text after a link returns to that colour.
							app.model.UiHelper.appendString(out, opcode);
						}
					}
				}
				else if(i < 5) {
					if(out.length() < 100) {
					// [j and [m read SessionState.activeEntities and inactiveEntities and link
					// with the actor's option 9 and id.
					v = (i == 3) ? work.actor.SessionState.activeEntities : work.actor.SessionState.inactiveEntities;
						if(pre > 0 && v.size() > 0 && pre <= v.size()) {
							work.actor.Creature actor = (work.actor.Creature)v.elementAt(v.size() - pre);
							app.model.UiHelper.appendString(out, "#(");
							app.model.UiHelper.appendLong(out, actor.getOptionInt(9));
							app.model.UiHelper.appendString(out, ",");
							app.model.UiHelper.appendLong(out, actor.getActorId());
							app.model.UiHelper.appendString(out, "j)*0");
							app.model.UiHelper.appendString(out, actor.getLabel());
							app.model.UiHelper.appendString(out, opcode);
						}
					}
				}
				else if(i == 5) {
					if(out.length() < 120) {
						app.model.UiHelper.appendString(out, "#(");
						// [p needs no list: '[p7' becomes '#(7,0p)', the frame number fillIconGrid
						// gives each picker icon.
						app.model.UiHelper.appendLong(out, pre);
						app.model.UiHelper.appendString(out, ",0p)");
					}
				}
				// The tag and its digits are cut from the remaining text before the next search.
				text = text.substring(pos + 2 + len, text.length());
			}
			app.model.UiHelper.appendString(out, text);
			input = out.toString();
		}
		return input;
	}

	/******************** 内部 ********************/
	// 筛选人物数据源
	private Vector filterCreatures(work.widget.GameScene scene, Vector list) {
		// A null scene gives null; otherwise the copy is also stored through setListField under
		// the window type.
		if(scene == null) return null;
		Vector v = new Vector();
		int type = scene.getItemId() / 1000;
		work.widget.GameScene other = null;
		switch(type) {
		case 93:
			other = work.widget.ScreenManager.findByType(work.tables.GameStrings.offsetY);
		}
		for(int i = 0;i < list.size();i++) {
			work.actor.Creature actor = (work.actor.Creature)list.elementAt(i);
			switch(type) {
			case 93:
				// In the picker opened from window 20, creatures already placed in that window's
				// grid 20004 (a cell with upAction 2 and this actor's id) are left out; checkEntry
				// finds them only while that window's focus is 20004.
				if(work.tables.GameStrings.offsetY == 20
				&& checkEntry(other, 2, actor.getActorId())) {
					break;
				}
				// 条件不成立时继续执行 default
			default:
				v.addElement(actor);
			}
		}
		setListField(type, v);
		return v;
	}
	// 填充数据源表格
	private static work.widget.ItemGrid populateRows(work.widget.GameScene scene, int id, Vector list) {
		// Creature rows in either layout: cell mode puts one cell per creature with its text in
		// the name, row mode one row of columns per creature.
		int size = list != null ? list.size() : 0;
		work.widget.ItemGrid g = (work.widget.ItemGrid)(scene.getEntity(id));
		work.widget.ItemSlot text;
		if(!g.hasFlag(32)) {
			if(size > g.getCellCount()) g.growTo(size);
			else g.clearCells();
			int entryId = 0;
			Vector entries = null;
			// The picker (93) shows names from its attached list, window 146 shows level and
			// health, and every other window shows isAttackFrame of the creature's level.
			if(scene.itemId / 1000 == 93) {
				entryId = 1;
				entries = getVectorArg(scene);
			}
			else if(scene.itemId / 1000 == 146) {
				entryId = 2;
			}
			for(int i = 0;i < size;i++) {
				work.actor.Creature actor = (work.actor.Creature)list.elementAt(i);
				// advanceQueue's value picks the colour: 1 gives 3, 2 gives 2, anything else 0.
				byte grade = actor.advanceQueue();
				int color = 0;
				if(grade == 1) color = 3;
				else if(grade == 2) color = 2;
				short level = actor.getLevel();
				text = new work.widget.ItemSlot("", 0, 0);
				text.upAction = actor.getActorId();
				text.downAction = level;
				text.setOverlay(work.actor.Creature.findDefinition(actor, 0));
				g.setCell(text, i);
				StringBuffer node = null;
				// Text form: '*' and the colour, the label, '  *0(', the extra text and ')'.
				// Example, window 146 with grade 1 and attack 12: '*3<label>  *0(Lv:12
				// <health>)'.
				node = app.model.UiHelper.appendString(node, "*");
				app.model.UiHelper.appendLong(node, color);
				app.model.UiHelper.appendString(node, actor.getLabel());
				app.model.UiHelper.appendString(node, "  *0(");
				if(entries != null) {
					app.model.UiHelper.appendString(node, findNameById(text.upAction, entries));
				}
				else if(entryId == 0) {
					app.model.UiHelper.appendString(node, work.actor.Creature.isAttackFrame(level));
				}
				else {
					app.model.UiHelper.appendString(node, "Lv:");
					app.model.UiHelper.appendLong(node, actor.getAttack());
					app.model.UiHelper.appendString(node, "  ");
					app.model.UiHelper.appendString(node, actor.updateHealthState());
				}
				app.model.UiHelper.appendString(node, ")");
				text.setName(node.toString());
				text.setLabelText(node.toString()); // drawn as marked text (*n picks the colour); the name keeps it for the menus
			}
		}
		else if(work.widget.GameScene.setChoice(scene, id, id, size > 0)) {
			// Row mode is built only when setChoice, given size > 0, returns true; otherwise the
			// method returns null.
			int entryId = 0;
			Vector entries = null;
			if(scene.itemId / 1000 == 93) {
				entryId = 1;
				entries = getVectorArg(scene);
			}
			else if(scene.itemId / 1000 == 146) {
				entryId = 2;
			}
			int h = g.getColumns();
			g.growTo(size * h);
			for(int i = 0,y = 0;i < size;i++,y += h) {
				work.actor.Creature actor = (work.actor.Creature)list.elementAt(i);
				byte grade = actor.advanceQueue();
				int color;
				if(grade == 1) color = work.tables.GameStrings.colorPalette[3];
				else if(grade == 2) color = work.tables.GameStrings.colorPalette[2];
				else color = work.tables.GameStrings.colorPalette[0];
				short level = actor.getLevel();
				text = new work.widget.ItemSlot("", 0, 0);
				text.upAction = actor.getActorId();
				text.downAction = level;
				text.setOverlay(work.actor.Creature.findDefinition(actor, 0));
				g.setCell(text, y);
				// Column 1 is the label in the grade's palette colour and column 2 the name or
				// isAttackFrame text; window 146 instead puts 'Lv' and the attack in column 2 and
				// health in column 4.
				g.setCell(new work.widget.ItemSlot(actor.getLabel(), color, 0), y + 1);
				if(entries != null) {
					g.setCell(new work.widget.ItemSlot(findNameById(text.upAction, entries), color, 0), y + 2);
				}
				else if(entryId == 0) {
					int id2 = 2;
					g.setCell(new work.widget.ItemSlot(work.actor.Creature.isAttackFrame(level), color, 0), y + id2);
				}
				else {
					int col = 4;
					g.setCell(new work.widget.ItemSlot(actor.updateHealthState(), color, 0), y + col);
					g.setCell(new work.widget.ItemSlot("Lv" + actor.getAttack(), color, 0), y + col - 2);
				}
			}
		}
		else g = null;
		return g;
	}


	private static ItemGrid buildGrid(final GameScene gameScene0, final String str, final int entityCode,
			final Vector vector) {
		// set when items are placed at their own rank instead of in list order
		boolean mask = false;
		Vector v = null;
		int mode = 0;
		GameScene screenScene = null;
		// Picker 93 shows names from its attachment and, when opened from window 20, uses that
		// window to discount placed amounts; window 145 in mode 6 adds a count column.
		switch (gameScene0.itemId / 1000) {
		case 93:
			v = getVectorArg(gameScene0);
			if (GameStrings.offsetY == 20)
				screenScene = ScreenManager.findByType(GameStrings.offsetY);
			break;
		case 145:
			if (gameScene0.getAttachment(0).getValue() == 6)
				mode = 4;
			break;
		}
		final int count = vector != null ? vector.size() : 0;
		final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(entityCode);
		if (!itemGrid.hasFlag(32)) {
			Sprite sprite = null;
			switch (entityCode) {
			// Bag grids 95023 and 19005 always hold 63 cells. Except on the menuLabels[120] list,
			// items sit at their own rank and cells from option 9 onward are marked with sprite
			// 70014. Example: option 9 of 40 marks cells 40 to 62.
			case 95023:
			case 19005:
				itemGrid.growTo(63);
				if (!str.equals(GameStrings.menuLabels[120])) {
					mask = true;
					sprite = new Sprite(70014);
					final int count1 = SessionState.activePlayer.getOptionInt(9);
					for (int m = count1; m < itemGrid.getCellCount(); ++m)
						itemGrid.addTextItem(sprite, m);
				}
				break;
			// Warehouse grid 19001 holds 80 cells when attachment 1 is 2, with items at their
			// rank, and 50 otherwise; cells from attachment 0 onward are marked.
			case 19001:
				sprite = new Sprite(70014);
				itemGrid.growTo(gameScene0.getAttachment(1).getValue() == 2 ? 80 : 50);
				mask = gameScene0.getAttachment(1).getValue() == 2;
				for (int k = gameScene0.getAttachment(0).getValue(); k < itemGrid.getCellCount(); ++k)
					itemGrid.addTextItem(sprite, k);
				break;
			default:
				if (count > itemGrid.getCellCount())
					itemGrid.growTo(count);
				else
					itemGrid.clearCells();
				break;
			}

			// Shop grid 44003: each cell shows the title and a price line built from the currency
			// icon and the price.
			if (entityCode == 44003) {
				ItemTags unit;
				ItemSlot slot;
				for (int i = 0; i < count; ++i) {
					unit = (ItemTags) vector.elementAt(i);
					int n2 = unit.points;
					// On the sell list (menuLabels[10]) the price is half the points, times the
					// count for counted items, and at least 1. Example: points 7, count 3 and flag
					// 0x80 give 7 / 2 = 3, times 3 = 9.
					if (str.equals(GameStrings.menuLabels[10])) {
						if ((unit.flags & 0x80) != 0)
							n2 = unit.points / 2 * unit.scale;
						else
							n2 = unit.points / 2;
						if (n2 <= 0)
							n2 = 1;
					}
					slot = new ItemSlot("", 0, 2560);
					slot.upAction = unit.code;
					slot.downAction = unit.index;
					slot.valueCount = n2;
					slot.overlayQueue = unit.durability;
					slot.tooltip = unit.label;
					slot.setSize(itemGrid.getColumnWidth(i % itemGrid.getColumns()),
							itemGrid.getRowHeight(i / itemGrid.getColumns()));
					StringBuffer s3;
					// Attachment 0 picks the currency card: 1 gives 3201, 2 takes the card number
					// from attachment 2, anything else 3200; a price of 9 in the last case reads
					// '#(3200,0a)#(9,1x)'.
					if (gameScene0.getAttachment(0).getValue() == 1)
						s3 = UiHelper.appendString(null, "#(3201,0a)#(");
					else if (gameScene0.getAttachment(0).getValue() == 2)
						s3 = UiHelper.appendString(null,
								new StringBuffer("#(").append(gameScene0.getAttachment(2).getValue())
										.append(",0a)#(").toString());
					else
						s3 = UiHelper.appendString(null, "#(3200,0a)#(");
					UiHelper.appendLong(s3, n2);
					UiHelper.appendString(s3, ",1x)");
					slot.setNameAndIcon(unit.title, s3.toString(), ItemTags.cardFromIndex(unit.durability));
					slot.extraLabel = UiHelper.digitIcon(slot.downAction);
					itemGrid.setCell(slot, i);
				}
			} else
				for (int l = 0; l < count; ++l) {
					final ItemTags unit = (ItemTags) vector.elementAt(l);
					final ItemSlot slot = new ItemSlot("", 0, 0);
					slot.setItem(unit);
					slot.upAction = unit.code;
					slot.downAction = unit.index;
					if (mask)
						itemGrid.setCell(slot, unit.rank);
					else
						itemGrid.setCell(slot, l);
					// progress is the count still available, from computeSlotOffset.
					slot.progress = computeSlotOffset(screenScene, unit);
					final StringBuffer s2 = UiHelper.appendString(null, UiHelper.maskedDigit(unit.index));
					UiHelper.appendString(s2, unit.title);
					// On the menuLabels[120] list the text adds rank / 60, at least 1, in colour
					// 2; a negative rank is written back into the item as 0. Example: rank 150
					// shows 2.
					if (str.equals(GameStrings.menuLabels[120])) {
						if (unit.rank < 0)
							unit.rank = 0;
						int n;
						if ((n = unit.rank / 60) == 0)
							n = 1;
						UiHelper.appendString(s2, "  *2(\u5269\u4f59");
						UiHelper.appendLong(s2, n);
						UiHelper.appendString(s2, "\u5206)");
					} else if (v != null) {
						UiHelper.appendString(s2, "  *0(");
						UiHelper.appendString(s2, findNameById(unit.code, v));
						UiHelper.appendString(s2, ")");
					} else if (mode == 2) {
						UiHelper.appendString(s2, "  *0(");
						final int id = unit.index;
						UiHelper.appendString(s2,
								ItemTags.tagNameFromFlag(
										ItemTags.isValidNumber(110, id) ? 2
												: ItemTags.isValidNumber(203, id) ? 4
														: ItemTags.isValidNumber(220, id) ? 64 : 8));
						UiHelper.appendString(s2, ")");
					}
					slot.tooltip = s2.toString();
				}
			return itemGrid;
		}
		// flagged grids show one row per item, spread over the columns
		if (GameScene.setChoice(gameScene0, entityCode, entityCode, count > 0)) {
			final int columns = itemGrid.getColumns();
			itemGrid.growTo(count * columns);
			for (int i = 0; i < count; ++i) {
				final ItemTags unit = (ItemTags) vector.elementAt(i);
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setItem(unit);
				slot.upAction = unit.code;
				slot.downAction = unit.index;
				final int cell = i * columns;
				itemGrid.setCell(slot, cell);
				slot.progress = computeSlotOffset(screenScene, unit);
				final int icon = UiHelper.digitIcon(unit.index);
				itemGrid.setCell(new ItemSlot(unit.title, icon, 0), cell + 1);
				// Column 2 holds the attached name, or in mode 4 the points (at least 1) with the
				// label as tooltip.
				if (v != null) {
					itemGrid.setCell(new ItemSlot(findNameById(unit.code, v), GameStrings.colorPalette[0], 0),
							cell + 2);
				} else if (mode == 4) {
					final ItemSlot countSlot = new ItemSlot("", GameStrings.colorPalette[0], 0);
					countSlot.setName(String.valueOf(unit.points <= 0 ? 1 : unit.points));
					countSlot.tooltip = unit.label;
					itemGrid.setCell(countSlot, cell + 2);
				}
			}
			return itemGrid;
		}
		return null;
	}

	/**
	 * Example: 5 fetches card 4204 and 2000123 fetches card 123; ids 1 to 20 land on the same
	 * cards buildOptionsList shows for its commands, 4200 + id - 1.
	 */
	public static Sprite itemFor(final int n, final boolean b) {
		// 0 and 100 have no icon, 101 uses the default sprite, 1..20 map into the 4200 range
		return n != 0 && n != 100
				? n == 101 ? new Sprite(70014)
						: n > 0 && n < 21 ? ItemTags.fetchCard(n + 4200 - 1, b) : ItemTags.fetchCard(n % 1000000, b)
				: null;
	}

	public static void sendItemInfo(final GameScene scene, final Object value) {
		int a1;
		int a2;
		// An item binds as durability + 8000000 with its index; a cell passes its own up and down
		// values, such as the command ids the key picker's menuTexts[14] rows carry.
		if (value instanceof ItemTags) {
			a1 = ((ItemTags) value).durability + 8000000;
			a2 = ((ItemTags) value).index;
		} else {
			a1 = ((Widget) value).upAction;
			a2 = ((Widget) value).downAction;
		}
		final int component = scene.upAction;
		final ItemGrid grid = (ItemGrid) scene.getEntity(component);
		// Cell g of a key grid maps back to key code g + 28, except cell 9, which is 27, and cells
		// 10 and 11, which are 37 and 38: the reverse of populateLists' mapping.
		int n = grid.getGroup() + 28;
		if (n == 37) {
			n = 27;
		} else if (n >= 38) {
			--n;
		}
		int channelType = 0;
		// Grid 122005 sends channel 3, grid 122006 channel 7, anything else 0.
		switch (component) {
		case 122005:
			channelType = 3;
			break;
		case 122006:
			channelType = 7;
			break;
		}
		ParamList.getInstance();
		final ByteMessage channelId = new ByteMessage((byte) channelType);
		IntValue itemId = new IntValue(a1);
		final ByteMessage unitSlot = new ByteMessage((byte) n);
		final IntValue targetId = new IntValue(a2);
		ParamList.send(1523, channelId, itemId, unitSlot, targetId);
		GameView.setBusy(true, false);
	}

	public static void handleMakeCommand(final GameScene gameScene0, final String str) {
		final Widget widget = GameScene.findEntity(gameScene0, 51006, -1);
		// menuLabels[3] hands the cursor entry's downAction / 1000 to handleEventRange;
		// menuLabels[27] sends 1032/9 with downAction and attachment 0. The two checks are
		// independent.
		if (str.equals(GameStrings.menuLabels[3]))
			handleEventRange(widget.downAction / 1000);
		if (str.equals(GameStrings.menuLabels[27])) {
			ParamList.getInstance();
			final ByteMessage actionCode = new ByteMessage((byte) 9);
			final IntValue reserved1 = new IntValue(0);
			final IntValue targetX = new IntValue(widget.downAction);
			final IntValue reserved2 = new IntValue(0);
			final IntValue targetY = new IntValue(gameScene0.getAttachment(0).getValue());
			ParamList.send(1032, actionCode, reserved1, targetX, reserved2, targetY);
		}
	}

	public static void fillEquipList(final GameScene gameScene0, final boolean b) {
		final ListBox listBox = (ListBox) gameScene0.getEntity(25012);
		// The list's page picks the source: page 0 effectsByRange, any other SessionState list 2.
		final Vector listByType = getListByType(listBox.getGroup());
		if (GameScene.setChoice(gameScene0, 25015, 25015, listByType.size() > 0)) {
			final int size = listByType.size();
			final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(25015);
			final int columns = itemGrid.getColumns();
			itemGrid.growTo(size * columns);
			for (int i = 0; i < size; ++i) {
				final ItemTags unit = (ItemTags) listByType.elementAt(i);
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setStyle(16384, true);
				slot.setItem(unit);
				slot.upAction = unit.code;
				// downAction 1 marks an entry below its maximum (step above scale); handleRepair
				// repairs only such entries.
				if (unit.step - unit.scale > 0)
					slot.downAction = 1;
				itemGrid.setCell(slot, i * columns);
				itemGrid.setCell(
						new ItemSlot(unit.title, UiHelper.digitIcon(ItemTags.toUnsigned(unit.index)), 0), i * columns + 1);
				// Column 2 reads 'scale/step' in colour 2 at 0 and colour 0 otherwise. Example: 30
				// of 50 shows '30/50'.
				itemGrid.setCell(new ItemSlot(new StringBuffer(String.valueOf(unit.scale)).append("/")
						.append(unit.step).toString(),
						GameStrings.colorPalette[(unit.scale == 0) ? 2 : 0], 0), i * columns + 2);
			}
			ItemGrid.updateScroll(itemGrid, b);
			gameScene0.hideEntity(25020);
			return;
		}
		// An empty list hides the grid and shows 25020 in its place.
		gameScene0.hideEntity(25015);
		gameScene0.setVisible(25020, false);
	}

	public static boolean tryConsume(final GameScene gameScene0, final int n) {
		final short unitId = (short) gameScene0.getAttachment(2).getValue();
		boolean b = false;
		// n is the pressed entity, and its last digit is the answer: 4 is the group's grid (a view
		// request, returned at once without moving the queue), 5 accepts and 6 refuses with
		// request 1171 for the entry in grid n - 1 or n - 2, and anything else closes the window.
		if (n % 10 == 4) {
			Widget widget = GameScene.findEntity(gameScene0, n, 1000);
			ParamList.getInstance();
			ParamList.send(1032, new ByteMessage((byte) 16), new IntValue(widget.downAction));
			return true;
		} else if (n % 10 == 5) {
			Widget widget = GameScene.findEntity(gameScene0, n - 1, 1000);
			ParamList.getInstance();
			ParamList.send(1171, new NumberValue(unitId), new ByteMessage((byte) 1),
					new NumberValue((short) widget.upAction), new ByteMessage((byte) 1));
		} else if (n % 10 == 6) {
			final Widget widget = GameScene.findEntity(gameScene0, n - 2, 1000);
			ParamList.getInstance();
			ParamList.send(1171, new NumberValue(unitId), new ByteMessage((byte) 1),
					new NumberValue((short) widget.upAction), new ByteMessage((byte) 0));
		} else {
			ScreenManager.closeType(90);
			return false;
		}
		// An empty queue retires the answered group by moving lower full groups up: answering
		// 90024's group pulls 90014 into it and 90004 into 90014, then hides the lowest group
		// left, and closes the window when 90014 is empty.
		final Vector vector = (Vector) gameScene0.getAttached(0);
		if (vector.size() == 0)
			if (n == 90025 || n == 90026) {
				if (copySlotPair(gameScene0, 90014)) {
					if (copySlotPair(gameScene0, 90004))
						setRangeEnabled(gameScene0, 90003, false);
					else
						setRangeEnabled(gameScene0, 90013, false);
				} else {
					ScreenManager.closeType(90);
					return false;
				}
			} else if (n == 90015 || n == 90016) {
				// Answering 90014's group pulls 90004 up, or else hides 90013's group and moves
				// focus to 90025.
				if (copySlotPair(gameScene0, 90004))
					setRangeEnabled(gameScene0, 90003, false);
				else {
					setRangeEnabled(gameScene0, 90013, false);
					gameScene0.setCurrent(90025);
				}
			} else {
				// Answering the bottom group only hides it and moves focus to 90015.
				setRangeEnabled(gameScene0, 90003, false);
				gameScene0.setCurrent(90015);
			}
		else {
			final int n2;
			// A non-empty queue refills the answered group's grid. Example: n 90016 refills grid
			// 90014 and countdown 90017.
			updateTimerEntry(gameScene0,
					(ItemGrid) gameScene0.getEntity(n2 = n / 10 * 10 + 4), vector, n2 + 3);
		}
		b = true;
		return b;
	}

	public static int classifyMessage(final String s) {

		// Maps a channel label to its message type; menuTexts[31], the all-channel entry, gives 9,
		// and an unknown label -1.
		return s.equals(GameStrings.menuTexts[13]) ? 2021
				: s.equals(GameStrings.menuLabels[12]) ? 2001
						: s.equals(GameStrings.menuLabels[22]) ? 2003
								: s.equals(GameStrings.menuTexts[27]) ? 2004
										: s.equals(GameStrings.menuLabels[77]) ? 2017
												: s.equals(GameStrings.menuLabels[116]) ? 2000
														: s.equals(GameStrings.menuTexts[169]) ? 2005
																: s.equals(GameStrings.menuTexts[31]) ? 9 : -1;

	}

	// Puts '[' before each occurrence of the marker whose next character TextFlow accepts,
	// unless that occurrence is already preceded by '['.
	private static String replaceTag(final String str, final String s) {
		String substring = str;

		StringBuffer sb = null;
		sb = UiHelper.appendString(sb, "");
		// A null text or marker returns the text unchanged.
		if (substring == null || s == null) {
			return substring;
		}
		while (true) {
			final int index = substring.indexOf(s);
			if (index == -1) {
				break;
			}
			// An occurrence already preceded by '[' is kept and the search moves one character on.
			if (index != 0 && substring.charAt(index - 1) == '[') {
				sb.append(substring.substring(0, index + 1));
				substring = substring.substring(index + 1, substring.length());
			} else if (index >= substring.length() - 1 || !TextFlow.isLong(substring.substring(index + 1, index + 2))) {
				// At the end of the text, or followed by a non-digit, the marker is copied
				// unchanged.
				sb.append(substring.substring(0, index + 1));
				substring = substring.substring(index + 1, substring.length());
			} else {
				// Otherwise '[', the marker and its first digit are written and two characters
				// consumed. Example: 'xa12' becomes 'x[a12'.
				sb.append(substring.substring(0, index));
				sb.append('[');
				sb.append(substring.substring(index, index + 2));
				substring = substring.substring(index + 2, substring.length());
			}
		}
		sb.append(substring.substring(0, substring.length()));
		return sb.toString();
	}

	private Vector collectVector(final GameScene gameScene0, final Vector vector) {
		if (gameScene0 != null) {
			final Vector vector2 = new Vector<>();
			boolean b;
			final int size = vector.size();
			final int n = gameScene0.getItemId() / 1000;
			for (int i = 0; i < size; ++i) {
				final Unit unit = (Unit) vector.elementAt(i);
				b = true;
				switch (n) {
				// Window 145 in mode 5 leaves out units that UnitRules reports busy while their
				// reserve is above 0; every other unit passes. The result is stored through
				// setListField.
				case 145:
					if (gameScene0.getAttachment(0).getValue() == 5 && UnitRules.isUnitBusy(unit)
							&& unit.getReserve() > 0)
						b = false;
					break;
				}
				if (b)
					vector2.addElement(unit);
			}
			setListField(n, vector2);
			return vector2;
		}
		return null;
	}

	private static ItemGrid buildGridFromVector(final GameScene gameScene0, final int entityCode, final Vector vector) {
		final int count = (vector != null) ? vector.size() : 0;
		final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(entityCode);
		ItemGrid itemGrid2 = null;
		if (!itemGrid.hasFlag(32)) {
			itemGrid2 = itemGrid;
			if (count > itemGrid.getCellCount())
				itemGrid2.growTo(count);
			else
				itemGrid2.clearCells();
			Vector v = null;
			if (gameScene0.itemId / 1000 == 93) {
				v = getVectorArg(gameScene0);
			}
			for (int i = 0; i < count; ++i) {
				// Record rows read [0] as name, [1] as down value and [4] as icon card; the name
				// goes into the tooltip in colour 0.
				final Item[] array = (Item[]) vector.elementAt(i);
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setOverlay(ItemTags.cardFromIndex(array[4].getValue()));
				slot.downAction = array[1].getValue();
				itemGrid2.setCell(slot, i);
				final StringBuffer s2 = UiHelper.appendString(null, "*0");
				UiHelper.appendString(s2, array[0].toString());
				if (v != null) {
					UiHelper.appendString(s2, "  *0(");
					UiHelper.appendString(s2, findNameById(slot.upAction, v));
					UiHelper.appendString(s2, ")");
				}
				slot.tooltip = s2.toString();
			}
		} else if (GameScene.setChoice(gameScene0, entityCode, entityCode, count > 0)) {
			Vector v2 = null;
			if (gameScene0.itemId / 1000 == 93) {
				v2 = getVectorArg(gameScene0);
			}
			itemGrid2 = itemGrid;
			final int columns = itemGrid2.getColumns();
			itemGrid2.growTo(count * columns);
			for (int j = 0; j < count; ++j) {
				final Item[] array2 = (Item[]) vector.elementAt(j);
				final ItemSlot slot2 = new ItemSlot("", 0, 0);
				slot2.setOverlay(ItemTags.cardFromIndex(array2[4].getValue()));
				slot2.downAction = array2[1].getValue();
				// Row mode: icon in column 0, name in column 1 and, in the picker, the attached
				// name in column 2.
				itemGrid2.setCell(slot2, j * columns);
				itemGrid2.setCell(
						new ItemSlot(array2[0].toString(), GameStrings.colorPalette[0], 0), j * columns + 1);
				if (v2 != null) {
					itemGrid2.setCell(new ItemSlot(findNameById(slot2.upAction, v2),
							GameStrings.colorPalette[0], 0), j * columns + 2);
				}
			}
		}
		return itemGrid2;
	}

	private static ItemGrid buildLabelGrid(final GameScene gameScene0, final String str, final int entityCode,
			final Vector vector) {
		final int count = (vector != null) ? vector.size() : 0;
		final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(entityCode);
		ItemGrid itemGrid2 = null;
		if (!itemGrid.hasFlag(32)) {
			itemGrid2 = itemGrid;
			if (count > itemGrid.getCellCount())
				itemGrid2.growTo(count);
			else
				itemGrid2.clearCells();
			Vector v = null;
			if (gameScene0.itemId / 1000 == 93) {
				v = getVectorArg(gameScene0);
			}
			for (int i = 0; i < count; ++i) {
				final Unit unit = (Unit) vector.elementAt(i);
				// mapOption folds the unit kind into an offset from card 9500: kind 1 gives 9500,
				// 3 gives 9501, 4 gives 9503, and any other kind k gives 9500 + k.
				final int a = mapOption(unit.getKind());
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setOverlay(ItemTags.cardFromIndex(a + 9500));
				slot.upAction = unit.getActorId();
				itemGrid2.setCell(slot, i);
				final StringBuffer s2 = UiHelper.appendString(null, "*0");
				UiHelper.appendString(s2, unit.getLabel());
				UiHelper.appendString(s2, "  *0(");
				if (v != null)
					UiHelper.appendString(s2, findNameById(slot.upAction, v));
				else {
					UiHelper.appendString(s2, "Lv:");
					UiHelper.appendLong(s2, unit.getLevel());
				}
				UiHelper.appendString(s2, ")");
				slot.tooltip = s2.toString();
			}
		} else if (GameScene.setChoice(gameScene0, entityCode, entityCode, count > 0)) {
			itemGrid2 = itemGrid;
			Vector v2 = null;
			if (gameScene0.itemId / 1000 == 93) {
				v2 = getVectorArg(gameScene0);
			}
			// For the menuLabels[148] list in grid 145005, the column widths saved in attachment 3
			// by initListByType are put back before the rows are built.
			if (str.equals(GameStrings.menuLabels[148]) && entityCode == 145005) {
				itemGrid2.columnWidths = (int[]) gameScene0.getAttached(3);
			}
			final int columns = itemGrid2.getColumns();
			itemGrid2.growTo(count * columns);
			for (int j = 0; j < count; ++j) {
				final int n2 = columns * j;
				final Unit unit2 = (Unit) vector.elementAt(j);
				final int a2 = mapOption(unit2.getKind());
				ItemSlot slot2 = new ItemSlot("", 0, 0);
				slot2.setOverlay(ItemTags.cardFromIndex(a2 + 9500));
				slot2.upAction = unit2.getActorId();
				itemGrid2.setCell(slot2, n2);
				slot2 = new ItemSlot(unit2.getLabel(), GameStrings.colorPalette[0], 0);
				// The name cell takes column 1's width and has style 4 turned off.
				slot2.setSize(itemGrid2.getColumnWidth(1), 0);
				slot2.setStyle(4, false);
				itemGrid2.setCell(slot2, n2 + 1);
				if (v2 != null) {
					itemGrid2.setCell(new ItemSlot(findNameById(unit2.getActorId(), v2),
							GameStrings.colorPalette[0], 0), n2 + 2);
				} else {
					itemGrid2.setCell(
							new ItemSlot("Lv:" + unit2.getLevel(), GameStrings.colorPalette[0], 0), n2 + 2);
				}
			}
		}
		return itemGrid2;
	}

	public static void clearHistory() {
		try {
			// The saved mask is applied as one toggle per channel, a clear bit meaning on.
			// Example: a saved 5 turns channels 2021 and 2003 off and the other four on. A missing
			// value skips this, and a non-numeric one throws and is ignored, leaving channelMask
			// as it was.
			final String readPref = RecordStore.read(GameStrings.systemSetPrefKey, 2);
			if (readPref != null) {
				channelMask = Integer.parseInt(readPref);
				// one bit per channel, six channels
				int n = 1;
				for (int i = 0; i < 6; ++i) {
					sendFilterToggle(i, (channelMask & n) == 0);
					n *= 2;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void applySelection(final GameScene gameScene0, final Object value) {
		if (value instanceof Creature) {
			// A creature of grade 1 cannot go straight through: from window 70 a message says why,
			// anywhere else a question with result itemId + 2 is shown.
			if (((Creature) value).advanceQueue() == 1) {
				if (GameStrings.offsetY == 70) {
					if (((Creature) value).getLevel() % 10 > 0)
						ScreenManager.showMessage("\u9a91\u4e58\u5750\u9a91\u65e0\u6cd5\u4ea4\u6613\uff01");
					else
						ScreenManager.showMessage(GameStrings.notices[393]);
				} else {
					ScreenManager.showDialog(new StringBuffer(String.valueOf(GameStrings.notices[543]))
							.append(GameStrings.menuTexts[8]).toString(), "", gameScene0.itemId + 2, -1,
							false, gameScene0, null);
				}
			} else
				confirmSelection(gameScene0);
		} else {
			// isLocked gets 1 for window 20, 2 for window 70 and 3 for any other opener.
			final int b = (GameStrings.offsetY == 20) ? 1
					: (GameStrings.offsetY == 70) ? 2 : 3;
			ItemTags unit = (ItemTags) value;
			if (!isLocked(unit, b)) {
				GameScene gameScene;
				// Flag 0x200 in window 104 and flag 0x20 in window 20 ask first, with notices[596]
				// or [592] and result itemId + 2.
				if ((GameStrings.offsetY == 104 && (((ItemTags) value).flags & 0x200) != 0)
						|| (GameStrings.offsetY == 20 && (((ItemTags) value).flags & 0x20) != 0)) {
					final StringBuffer s4 = UiHelper.appendString(null, "*2");
					UiHelper.appendString(s4, ((ItemTags) value).title);
					UiHelper.appendString(s4,
							GameStrings.notices[(GameStrings.offsetY == 104) ? 596 : 592]);
					gameScene = ScreenManager.showDialog(s4.toString(), "", gameScene0.itemId + 2, -1, false,
							gameScene0, null);
				} else if (((ItemTags) value).scale > 1 && (((ItemTags) value).flags & 0x80) != 0) {
					// A counted item with more than one left asks for the amount (result itemId +
					// 1) in a three-character field preset to 1.
					gameScene = ScreenManager.showDialog(GameStrings.notices[193], GameStrings.notices[194],
							gameScene0.itemId + 1, -1, true, gameScene0, null);
					if (gameScene != null) {
						((TextField) gameScene.getEntity(1003)).setMaxLength(3);
						((TextField) gameScene.getEntity(1003)).setText("1");
						((TextField) gameScene.getEntity(1003)).setMode(1); // digits: applyQuantity reads the amount with getNumber, which needs mode 1
					}
				} else
					confirmSelection(gameScene0);
			}
		}
	}

	public static void handleCommand2(final GameScene gameScene0, final String str) {
		final Widget widget = GameScene.findEntity(gameScene0, 36007, -1);
		// menuLabels[27] sends 1032/9 for the cursor entry of grid 36007; menuLabels[141] sends
		// 1103/73 with 0 when the focus is 36012 and with 1 otherwise.
		if (str.equals(GameStrings.menuLabels[27])) {
			ParamList.getInstance();
			final ByteMessage actionCode = new ByteMessage((byte) 9);
			final IntValue reserved1 = new IntValue(0);
			final IntValue targetX = new IntValue(widget.upAction);
			final IntValue reserved2 = new IntValue(0);
			final IntValue targetY = new IntValue(0);
			final IntValue reserved3 = new IntValue(0);
			ParamList.send(1032, actionCode, reserved1, targetX, reserved2, targetY, reserved3);
		} else if (str.equals(GameStrings.menuLabels[141])) {
			if (gameScene0.upAction == 36012) {
				ParamList.getInstance();
				final NumberValue actionId = new NumberValue((short) 73);
				final IntValue reserved4 = new IntValue(0);
				ParamList.send(1103, actionId, reserved4);
			} else {
				ParamList.getInstance();
				final NumberValue actionId2 = new NumberValue((short) 73);
				final IntValue reserved5 = new IntValue(1);
				ParamList.send(1103, actionId2, reserved5);
			}
			GameView.setBusy(true, false);
		}
	}


    public static void useItem(GameScene scene, boolean confirmed) {
        // Attachment 0 is the mode openWindow stored. Modes 1 and 0 each offer three labels
        // (setOptionLabels, case 39), and each label has a fixed code: 10, 40 and 65 in mode 1, 0,
        // 1 and 2 in mode 0; menuLabels[69] maps to 70.
        int mode = scene.getAttachment(0).getValue();
        String choice = scene.getEntity(39002).getText();
        if (confirmed) {
            Item[] args;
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
            // Mode 1 sets up the paged 1151 request with the code on first use, later only resets
            // its page and puts the code in stat 4, and then issues it with consumeStat.
            if (mode == 1) {
                if (scene.getStat(0) == null) {
                    scene.showEntityById(39008);
                    scene.setStatsArray(0, 1151, 4, ((ItemGrid) scene.getEntity(39004)).getRowCount(), args);
                } else {
                    scene.setStats(0, -1, 0, 1, 0);
                    scene.getStat(4).setValue(args[0].getValue());
                }
                ((ScrollPanel) scene.getEntity(39005)).reset();
                scene.consumeStat(0);
            } else if (mode == 0) {
                // Mode 0 shows 39003 only for code 1, hides list 39004 and sends 1532 with the
                // code.
                if (args[0].getValue() == 1) {
                    scene.showEntityById(39003);
                    scene.bringToFront(39003);
                    scene.setCurrent(39004);
                } else {
                    scene.hideEntity(39003);
                }
                scene.hideEntity(39004);
                ParamList.getInstance();
                ParamList.send(1532, args[0]);
            }
        } else if (scene.upAction == 39004) {
            // Without confirmed, a tap in list 39004 acts on the row under the cursor: the three
            // mode 1 labels send the check packet, menuLabels[69] sends 1127/15 and itemTexts[169]
            // sends 1032/1.
            ItemSlot slot = (ItemSlot) GameScene.findEntity(scene, scene.upAction, 1001);
            if (slot != null) {
                if (!choice.equals(GameStrings.menuTexts[199]) && !choice.equals(GameStrings.itemTexts[118]) && !choice.equals(GameStrings.menuLabels[143])) {
                    if (choice.equals(GameStrings.menuLabels[69])) {
                        ParamList.getInstance();
                        ParamList.send(1127, new ByteMessage((byte) 15), new IntValue(slot.upAction));
                    } else if (choice.equals(GameStrings.itemTexts[169])) {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(slot.upAction), new IntValue(0));
                    }
                } else {
                    Dialogs.sendCheckPacket(new IntValue(slot.upAction), new StringValue(""));
                }
            }
        } else if (scene.upAction == 39003) {
            // A tap on 39003 opens the navigator with these fixed arguments.
            MenuNavigator.open(-1, 2, -1);
        }
    }

    /**
     * Colour marker of a message type: 2000 and 2003 share *4, private 2001 is *3 while 2026
     * shares *2 with 2005 and 2022, and unknown types get *0.
     */
    private static String getTypePrefix(int code) {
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

    private Vector copyRows(GameScene scene, Vector source) {
        if (scene != null) {
            Vector result = new Vector();
            int size = source.size();
            int type = scene.getItemId() / 1000;
            switch (type) {
                case 93:
                    {
                        ScreenManager.findByType(GameStrings.offsetY);
                        break;
                    }
                default:
                    break;
            }
            // Rows are copied unchanged, and the copy is stored through setListField under the
            // window type.
            for (int i = 0; i < size; i++) {
                result.addElement((Item[]) source.elementAt(i));
            }
            setListField(type, result);
            return result;
        }
        return null;
    }

    private static ItemGrid fillGrid(GameScene scene, int entityId, Vector entries) {
        int size;
        if (entries != null) {
            size = entries.size();
        } else {
            size = 0;
        }
        ItemGrid grid = (ItemGrid) scene.getEntity(entityId);
        // Without flag 32 (an icon grid: the picker's, 93005) each row gets a cell that shows its name.
        if (!grid.hasFlag(32)) {
            if (size > grid.getCellCount()) {
                grid.growTo(size);
            } else {
                grid.clearCells();
            }
            // Rows read [0] as name, in colour 0, and [1] as id.
            for (int i = 0; i < size; i++) {
                Item[] row = (Item[]) entries.elementAt(i);
                ItemSlot slot = new ItemSlot(row[0].toString(), GameStrings.colorPalette[0], 0);
                slot.upAction = row[1].getValue();
                grid.setCell(slot, i);
            }
        } else if (GameScene.setChoice(scene, entityId, entityId, size > 0)) {
            // Row mode puts the name in column 0 and [2] in column 2; an empty row grid is cleared
            // and null returned.
            int columns = grid.getColumns();
            grid.growTo(size * columns);
            for (int i = 0; i < size; i++) {
                Item[] row = (Item[]) entries.elementAt(i);
                ItemSlot slot = new ItemSlot(row[0].toString(), GameStrings.colorPalette[0], 0);
                slot.upAction = row[1].getValue();
                grid.setCell(slot, i * columns);
                grid.setCell(new ItemSlot(row[2].toString(), GameStrings.colorPalette[0], 0), i * columns + 2);
            }
        } else {
            grid.clearCells();
            grid = null;
        }
        return grid;
    }

    /**
     * Fills list listId with the options of a window type and mode and selects the first; when no
     * options apply the list keeps its old labels. readStringArg later turns the selected label
     * into a tag.
     */
    public static void setOptionLabels(GameScene scene, int mode, int listId) {
        String[] options = null;
        switch (scene.itemId / 1000) {
            case 12:
                if (mode != 1 && mode != 6 && mode != 7) {
                    options = new String[]{GameStrings.menuLabels[85], "\u4ec7\u4eba"};
                    break;
                }
                options = new String[]{GameStrings.menuLabels[85]};
                break;
            case 33:
                if (mode % 10 == 0) {
                    if (mode / 10 == 1) {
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
                if (GameStrings.offsetY != 122 && GameStrings.offsetY != 36) {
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
                        scene.setCurrent(145003);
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
            list.onResize(0);
        }
    }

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

    public static boolean isWindowReady(GameScene scene, int index) {
        boolean handled;
        if (scene != null) {
            if (index == 0) {
                ScreenManager.closeType(43);
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private static int mapOption(int index) {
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
       int id = scene.upAction;
       ListBox list;
       int index;
       if(id == 23018) {
          Dialogs.showOptionFlags();
       } else if(id == 23019) {
          GameScene dialog = ScreenManager.create(17);
          dialog.title = GameStrings.menuTexts[140];
          for(int entityId = 17005; entityId <= 17008; ++entityId) {
             ItemGrid grid = (ItemGrid)dialog.getEntity(entityId);
             ItemSlot slot;
             if(entityId == 17005) {
                grid.setCell(new ItemSlot(labelForIndex(MainScene.slotItems[3].getValue()), GameStrings.colorPalette[0], 0), 0);
             } else if(entityId == 17007) {
                grid.setCell(new ItemSlot(labelForIndex(MainScene.slotItems[7].getValue()), GameStrings.colorPalette[0], 0), 0);
             } else {
                slot = new ItemSlot("", 0, 0);
                grid.setCell(new ItemSlot("[", GameStrings.colorPalette[0], 0), 0);
                grid.setCell(new ItemSlot("]", GameStrings.colorPalette[0], 0), 3);
                if(entityId == 17006) {
                   grid.setCell(new ItemSlot(MainScene.slotItems[1].toString(), GameStrings.colorPalette[0], 0), 2);
                   slot.setOverlay(itemFor(MainScene.slotItems[0].getValue(), false));
                } else {
                   grid.setCell(new ItemSlot(MainScene.slotItems[5].toString(), GameStrings.colorPalette[0], 0), 2);
                   slot.setOverlay(itemFor(MainScene.slotItems[4].getValue(), false));
                }
                grid.setCell(slot, 1);
             }
          }
       } else if(id == 23017) {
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
             if(index == 1) {
                list.setIcon(new Sprite(AutoWalker.optionA?70017:70018), index);
                AutoWalker.optionA = !AutoWalker.optionA;
             } else if(index == 2) {
                list.setIcon(new Sprite(Dialogs.enabled?70018:70017), index);
                Dialogs.enabled = !Dialogs.enabled;
             } else if(index == 3) {
                list.setIcon(new Sprite(AutoWalker.optionB?70018:70017), index);
                AutoWalker.optionB = !AutoWalker.optionB;
             }
          }
       } else if(id == 23015) {
          list = (ListBox)scene.getEntity(23015);
          index = ((ListBox)scene.getEntity(23015)).getGroup();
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
          if(isSlotValid(scene, index, 0) || MainScene.speedLevel == 3) {
             // Indices 0 to 5 set or clear their flag where it differs, and the icons below
             // still move.
             if(index < 6) {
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
          SoundManager.setEnabled(type, !SoundManager.isEnabled(type));
          ((ItemSlot)scene.focus).setOverlay(new Sprite(SoundManager.isEnabled(type)?70018:70017));
       } else if(id == 23052 || id == 23057) {
          // a volume bar moved (GameScene: a tap, a drag or the left / right keys): its percent is the volume, shown beside it
          int volume = ((ItemSlot)scene.getEntity(id)).count / 10;
          if(id == 23052) {
             SoundManager.setMusicVolume(volume);
          } else {
             SoundManager.effectVolume = (byte)volume;
          }
          ((ItemSlot)scene.getEntity(id + 1)).setLabelText("*2" + volume + "*1%");
       }
    }

    public static void handleDialogReply(GameScene scene, int eventId) {
        if(scene.upAction == 35001) {
           if(eventId == 1789450000) {
               String choice = ServerConnection.loadBannerText(10);
               ItemSlot slot = (ItemSlot)GameScene.findEntity(scene, scene.focus.getItemId(), 1001);
               if(slot != null) {
                   if(choice.equals(GameStrings.menuLabels[2])) {
                       ParamList.getInstance();
                       ParamList.send(1032, new ByteMessage((byte)8), new IntValue(slot.upAction), new ByteMessage((byte)1));
                   } else if(choice.equals(GameStrings.menuLabels[26])) {
                       if(scene.getAttachment(0).getValue() != 1) {
                           ParamList.getInstance();
                           ParamList.send(1103, new NumberValue((short)20), new IntValue(slot.upAction));
                       }
                       scene.consumeStat(0);
                       GameView.setBusy(true, false);
                   }
               }
           } else {
               ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[26]}, scene);
           }
        }
    }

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

    private static ItemTags findItemByCode(int entityId) {
        byte code = toItemCode(entityId);
        ItemTags item;
        for (int i = SessionState.effectsByRange.size() - 1; i >= 0; i--) {
            item = (ItemTags) SessionState.effectsByRange.elementAt(i);
            if (item.slot == code) {
                return item;
            }
        }
        item = null;
        return item;
    }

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
            window.getEntity(39005).setPosition(0, window.getEntity(39002).y);
            window.setStatsArray(0, 1151, 1, ((ItemGrid)window.getEntity(39004)).getRowCount(), new Item[]{new NumberValue((short)91)});
            window.consumeStat(0);
        } else {
            useItem(window, true);
        }
    }

    private static boolean checkEntry(GameScene scene, int key, int overlay) {
       if(scene.upAction == 20004) {
          ItemGrid grid;
          for(int i = (grid = (ItemGrid)scene.getEntity(20004)).getCellCount() - 1; i >= 0; --i) {
             Widget cell;
             if((cell = grid.getCell(i)) != null && cell.upAction == key && cell.leftAction == overlay) {
                return true;
             }
          }
       }
       return false;
    }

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

    public static void closeSearch() {
        switch (GameStrings.offsetY) {
            case 20:
            case 21:
            case 22:
                {
                    GameScene scene = ScreenManager.findByType(GameStrings.offsetY);
                    if (scene != null && (GameStrings.offsetY != 20 || scene.upAction == 20023)) {
                        openSelectDialog(scene, true);
                    }
                    break;
                }
            default:
                break;
        }
        ScreenManager.closeType(93);
    }

    public static void confirmSelection(GameScene scene) {
        GameScene target = ScreenManager.findByType(GameStrings.offsetY);
        if (target != null && scene.screen != null) {
            // The parsed value is mapped to an event code by its size bracket.
            int code = ItemTags.tagFromName(readStringArg(scene, 93006));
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
            target.configure(code, scene);
        } else {
            ScreenManager.closeType(scene.itemId / 1000);
        }
    }

    private static boolean copySlotPair(GameScene scene, int entityId) {
        ItemGrid source = (ItemGrid) scene.getEntity(entityId);
        boolean copied;
        if (source.isFull()) {
            ItemGrid target = (ItemGrid) scene.getEntity(entityId + 10);
            target.setCell(source.getCell(0), 0);
            target.setCell(source.getCell(1), 1);
            ((ItemSlot) scene.getEntity(entityId + 13)).setName(((ItemSlot) scene.getEntity(entityId + 3)).getText());
            copied = true;
        } else {
            copied = false;
        }
        return copied;
    }

    private static ItemGrid fillIconGrid(GameScene scene, int entityId) {
        ItemGrid grid = (ItemGrid) scene.getEntity(entityId);
        grid.growTo(18);
        for (int i = 0; i < 18; i++) {
            ItemSlot slot = new ItemSlot("", 0, 0);
            slot.setOverlay(new Sprite(4493838, i));
            slot.upAction = i;
            grid.setCell(slot, i);
        }
        return grid;
    }

    private static void openInfoPanel(int itemId) {
        GameScene scene = ScreenManager.create(68);
        scene.title = GameStrings.itemTexts[88];
        scene.setStatsArray(68003, 1009, 138, scene.getAttachment(0).getValue(), new Item[]{new IntValue(itemId)});
        scene.consumeStat(0);
        GameView.setBusy(true, false);
    }

    public static void sendArgs(GameScene scene) {
        Item[] args = (Item[]) scene.getAttached(1);
        args[2].setValue(GameScene.findEntity(scene, 93005, -1).upAction);
        ParamList.getInstance();
        ParamList.sendFrom(args, 0);
        if (scene.getAttachment(4).getValue() == 0) {
            ScreenManager.closeType(93);
        }
    }

	// Handlers that react to item, list, shop and dialog actions.

    private static String readStringArg(GameScene scene, int index) {
        if (scene.itemId / 1000 == 19) {
            if (index == 0) {
                return GameStrings.menuLabels[76];
            } else if (index == 1) {
                return GameStrings.notices[175];
            }
        }
        String text = GameScene.getLabel(scene, index);
        if (scene.itemId / 1000 == 93) {
            if (text.equals(GameStrings.notices[175])) {
                if ((scene.getAttachment(0).getValue() & 1024) != 0) {
                    text = "宝/骑";
                }
            }

        } else if (scene.itemId / 1000 == 145) {
            int option = scene.getAttachment(1).getValue();
            switch (scene.getAttachment(0).getValue()) {
                case 3:
                    if (text.equals(GameStrings.menuLabels[75])) {
                        if (option == 0) {
                            text = GameStrings.menuLabels[69];
                        } else {
                            text = GameStrings.menuLabels[111];
                        }
                        SceneController.getInstance();
                        SceneController.fillStatus(scene);
                    }
                    break;
                case 6:
                    text = "";
                default:
            }
        } else if (scene.itemId / 1000 == 146) {
            if (text.equals(GameStrings.notices[175])) {
                text = "宝/骑";
            }
        }
        return text;
    }

    public static GameScene openSkills() {
        GameScene dialog = ScreenManager.create(36);
        dialog.title = GameStrings.menuTexts[134];
        fillItemGrid(dialog, 36012, SessionState.listC);
        fillItemGrid(dialog, 36014, SessionState.listD);
        dialog.contentHeight = dialog.getEntity(36014).y + dialog.getEntity(36014).height + 5;
        ParamList.getInstance();
        ParamList.send(1103, new NumberValue((short) 83));
        return dialog;
    }

    public static GameScene prepareDevice(GameScene scene) {
        if (scene == null) {
            scene = ScreenManager.create(25);
        }
        scene.setStatsArray(25015, 2, 0, ((ItemGrid) scene.getEntity(25015)).getRowCount(), null);
        populateDefaultItems(scene);
        fillEquipList(scene, true);
        return scene;
    }

    public static void openQuests() {
        GameScene dialog = ScreenManager.create(51);
        ((ListBox) dialog.getEntity(51004)).onResize(0);
        finishSession(dialog);
    }

    public static void populateDefaultItems(GameScene scene) {
        if (scene != null) {
            ItemGrid grid = (ItemGrid) scene.getEntity(25013);
            ItemSlot slot = new ItemSlot("", 0, 0);
            slot.setOverlay(ItemTags.cardFromIndex(3200));
            grid.setCell(slot, 0);
            NumericLabel label = new NumericLabel(30, 8, 2, 0, 0);
            label.setValue(SessionState.activePlayer.getOptionInt(15));
            grid.setCell(label, 1);
        }

    }

    public static void handleCurrentActivity() {
        MapActor actor = MapActor.getCurrentActor();
        if (actor != null) {
            switch (actor.kind) {
                case 2:
                    Dialogs.getInstance();
                    Dialogs.createPetPropertyDialog(((Creature) actor).getState() == SessionState.activePlayer.getLevel() ? 0 : 10, actor.actorId);
                    break;
                case 8:
                    String text = ((Companion) actor).updateHealthState();
                    if (text != null) {
                        GameHud.getInstance();
                        GameHud.showTextPanel(text, null);
                    }
                    break;
                case 64:
                    if (ScreenManager.getLastPush() == 3) {
                        SessionState.selectedPlayer = (Unit) actor;
                        if (actor.getDirCode() == 0) {
                            MainScene.getInstance().showPopupMenu((MapView.getInstance().originY & 1) == 0 ? 4 : 5);
                        } else {
                            MainScene.getInstance().showPopupMenu(3);
                        }
                    }
                default:
            }
        }
    }

    public static void handleRepair(GameScene scene) {
        int id = scene.upAction;
        if (id == 25014) {
            if (scene.getEntity(25015).isEnabled()) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 15), new NumberValue((short) ((ListBox) scene.getEntity(25012)).getGroup()));
                GameView.setBusy(true, false);
            }
        } else if (id == 25015) {
            Widget entry = GameScene.findEntity(scene, id, 1000);
            if (entry.downAction == 1) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 14), new IntValue(entry.upAction));
                GameView.setBusy(true, false);
            } else {
                ScreenManager.showMessage("此装备无需修理！");
            }
        }

    }

    public static void dispatchAction(GameScene scene) {
        if (scene.itemId / 1000 == 146) {
            SceneController.getInstance();
            SceneController.fillStatus(scene);
        } else if (scene.itemId / 1000 == 95) {
            buildItemPanel(scene, 95024, 0, false);
        } else if (scene.itemId / 1000 == 44) {
            if (scene.getAttachment(0).getValue() != 2) {
                if (scene.getAttachment(0).getValue() == 1) {
                    buildItemPanel(scene, 44004, 1, false);
                } else {
                    buildItemPanel(scene, 44004, 0, false);
                }
            }
        } else if (scene.itemId / 1000 == 19 && scene.getAttachment(1).getValue() == 1) {
            buildItemPanel(scene, 19006, 0, true);
            buildItemPanel(scene, 19004, 0, false);
        } else {
            int value = scene.getAttachment(0).getValue();
            if (value == 2) {
                ItemGrid grid = (ItemGrid) scene.getEntity(145004);
                if (!grid.isEnabled()) {
                    scene.setVisible(145004, false);
                    if (value == 1) {
                        grid.setStyle(1, true);
                        grid.upAction = 145003;
                        grid.downAction = 145005;
                        scene.getEntity(145003).downAction = 145004;
                        scene.getEntity(145005).upAction = 145004;
                    }
                }

                buildItemPanel(scene, 145004, 0, GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[76]));
            } else if (value == 3) {
                scene.setVisible(145004, false);
                SceneController.getInstance();
                SceneController.fillStatus(scene);
            }

        }
    }

    public static void buildButtonMenu(GameScene scene) {
        String label = null;
        int value = scene.getAttachment(0).getValue();
        int id = scene.upAction;
        if (id == scene.itemId + 1 && ScreenManager.findByType(1) != null && GameScene.findEntity(scene, 145005, 1000) != null) {
            // OK in the quantity dialog of 购买 (handleCommand: GameHud.openTextInput, result itemId + 1): buy that many
            // of the goods in the cursor's row (its first cell) with the shop's request, as the shop 44 does (handleItemUse)
            ParamList.getInstance().send(1033, new NumberValue((short) 10), new IntValue(GameScene.findEntity(scene, 145005, 1000).upAction),
                    new NumberValue((short) ((TextField) ScreenManager.findByType(1).getEntity(1003)).getNumber()));
            GameView.setBusy(true, false);
            return;
        }
        if (id == 145004) {
            String name = GameScene.getLabel(scene, 145003);
            if (value == 1) {
                if (name.equals(GameStrings.menuLabels[75])) {
                    label = GameStrings.notices[417] + SessionState.activePlayer.getOptionInt(15);
                } else {
                    label = GameStrings.notices[416] + SessionState.activePlayer.getOptionInt(16);
                }
                ScreenManager.showDialog(label, GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null);
            }
        } else if (id == 145005) {
            String[] options = null;
            String name = GameScene.getLabel(scene, 145003);
            scene.getEntity(145005);
            switch (value) {
                case 1:
                case 3:
                    if (name.equals(GameStrings.menuLabels[75])) {
                        options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[7]};
                    } else {
                        options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[8]};
                    }
                    break;
                case 2:
                    if (name.equals(GameStrings.menuTexts[10])) {
                        ParamList.getInstance();
                        ParamList.send(1033, new NumberValue((short) 10), new IntValue(GameScene.findEntity(scene, 145005, 1000).upAction));
                        return;
                    } else if (name.equals(GameStrings.menuLabels[10])) {
                        options = new String[]{GameStrings.menuLabels[10], GameStrings.menuLabels[2], GameStrings.menuLabels[5]};
                    } else {
                        options = new String[]{GameStrings.menuLabels[9], GameStrings.menuLabels[2]};
                    }
                    break;
                case 5:
                    int sub = scene.getAttachment(1).getValue();
                    if (sub == 0) {
                        if (SessionState.activePlayer.getOptionInt(15) >= AutoWalker.costCode % 10000) {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68], GameStrings.menuTexts[56]};
                        } else if (AutoWalker.costCode / 10000 % 10 == 0) {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68], GameStrings.menuTexts[55]};
                        } else {
                            options = new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12], GameStrings.menuLabels[23], GameStrings.menuTexts[153],
                                GameStrings.menuLabels[20], GameStrings.menuTexts[68]};
                        }
                    } else if (sub == 15) {
                        Dialogs.sendCheckPacket(new IntValue(GameScene.findEntity(scene, 145005, 1000).upAction), new StringValue(""));
                        break;
                    } else if (sub == 9) {
                        options = new String[]{GameStrings.menuTexts[1], GameStrings.menuLabels[2], GameStrings.menuLabels[12]};
                    } else {
                        checkAction(GameScene.findEntity(scene, 145005, 1000).upAction, sub);
                    }
                    break;
                case 6:
                    options = new String[]{GameStrings.menuLabels[9], GameStrings.menuLabels[2]};
                default:
            }
            if (options != null) {
                ServerConnection.buildListMenu(options, scene);
            }
        }
    }

    public static void handleSelection(GameScene scene) {
        scene.hideEntity(36007);
        switch (((ListBox) scene.getEntity(36002)).getGroup()) {
            case 0:
                scene.removeFrom(36011, true, 1);
                scene.setCurrent(36012);
                scene.hideEntity(36015);
                fillItemGrid(scene, 36012, SessionState.listC);
                fillItemGrid(scene, 36014, SessionState.listD);
                scene.contentHeight = scene.getEntity(36014).y + scene.getEntity(36014).height + 5;
                break;
            case 1:
                scene.showEntityById(36007);
                scene.showEntityById(36015);
                scene.removeFrom(36011, false, 36007);
                scene.setCurrent(36007);
                fillItemGrid(scene, 36007, SessionState.listA);
                break;
            case 2:
                scene.showEntityById(36007);
                scene.showEntityById(36015);
                scene.removeFrom(36011, false, 36007);
                scene.setCurrent(36007);
                fillItemGrid(scene, 36007, SessionState.listB);
            default:
        }
    }

    public static void finishSession(GameScene scene) {
        GameView.setBusy(true, false);
        if (GameScene.getLabel(scene, 51004).equals(GameStrings.menuTexts[97])) {
            scene.setStatsArray(51006, 1103, 36, scene.getAttachment(0).getValue(), null);
        } else {
            scene.setStatsArray(51006, 1103, 37, scene.getAttachment(0).getValue(), null);
        }
        scene.consumeStat(0);
        scene.hideEntity(51006);
    }

    public static void closeDialog(GameScene scene) {
        GameScene other = ScreenManager.findByType(51);
        ParamList.getInstance();
        ParamList.sendFrom((Item[]) scene.getAttached(0), 0);
        GameView.setBusy(true, false);
        if (other != null) {
            other.consumeStat(0);
        }
    }

    public static void showResultMessage(GameScene scene) {
        int id = scene.upAction;
        Widget entry = GameScene.findEntity(scene, id, -1);
        if (entry != null) {
            if (id == 51006) {
                int group = ((ListBox) scene.getEntity(51004)).getGroup();
                if (entry.upAction == 0) {
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 8), new IntValue(entry.downAction), new ByteMessage((byte) 0));
                } else {
                    GameHud.showInfo(null, "", false, group == 0 ? new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[27]} : new String[]{GameStrings.menuLabels[27]}, scene);
                    ParamList.getInstance();
                    ParamList.send(1032, new ByteMessage((byte) 24), new IntValue(entry.downAction), new ByteMessage((byte) 0));
                }
            }

        }
    }

    public final void handleTargetChoice(GameScene scene) {
        String text = ServerConnection.loadBannerText(10);
        if (scene.upAction == 38004) {
            ItemSlot item = (ItemSlot) GameScene.findEntity(scene, scene.upAction, 1000);
            if (item != null) {
                if (text.equals(GameStrings.menuLabels[2])) {
                    Dialogs.sendCheckPacket(new IntValue(item.upAction), new StringValue(""));
                } else if (text.equals(GameStrings.menuLabels[12])) {
                    openChatWith(item.getText(), "");
                } else {
                    ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[12]}, scene);
                }
            }

        }
    }

    public final void showStatusMenu(GameScene scene) {
        int id = scene.upAction;
        if (id != 17005 && id != 17007) {
            if (id == 17006 || id == 17008) {
                showChoicePrompt(8, scene, 0, null);
            }
        } else {
            ServerConnection.buildListMenu(new String[]{GameStrings.notices[90], GameStrings.notices[91], GameStrings.notices[92], GameStrings.notices[93], GameStrings.notices[94]}, scene);
        }

    }

    public final void populateLists(GameScene scene) {
        for (int tab = 122005; tab <= 122006; ++tab) {
            Vector source;
            if (tab == 122005) {
                source = SessionState.normalItems;
            } else {
                source = SessionState.altItems;
            }
            int count = source.size();
            ItemGrid grid = (ItemGrid) scene.getEntity(tab);

            for (int row = 0; row < count; ++row) {
                Item[] fields = (Item[]) source.elementAt(row);
                int code = fields[1].getValue();
                if (code >= 28 && code <= 36) {
                    code -= 28;
                } else if (code == 27) {
                    code = 9;
                } else if (code != 37 && code != 38) {
                    if (code >= 0 && code <= 8) {
                        code += 28;
                    } else if (code == 9) {
                        code = 27;
                    } else if (code != 10 && code != 11) {
                        code = -1;
                    } else {
                        code += 27;
                    }
                } else {
                    code -= 27;
                }

                ItemSlot slot = new ItemSlot("", 0, 0);
                slot.upAction = fields[0].getValue();
                slot.downAction = fields[3].getValue();
                if (fields[2].toString().equals(GameStrings.menuLabels[2])) {
                    slot.upAction = 18;
                }

                if (tab == 122005) {
                    if (code < 6) {
                        slot.setOverlay(itemFor(101, false));
                    } else {
                        slot.setOverlay(itemFor(slot.upAction, false));
                        slot.tooltip = fields[2].toString();
                    }
                } else {
                    slot.setOverlay(itemFor(slot.upAction, false));
                    slot.tooltip = fields[2].toString();
                }

                if (code < 8) {
                    grid.setCell(slot, code);
                }
            }
        }

        submitListSelection(scene);
    }

    public final void submitListSelection(GameScene scene) {
        int id = scene.upAction;
        if (id == 122005 || id == 122006) {
            ItemGrid grid = (ItemGrid) scene.getEntity(id);
            Widget entry = grid.getCell(grid.getGroup());
            if (entry != null && !((ItemSlot) entry).tooltip.equals("")) {
                this.panel.showTooltip(id, grid.getCellX(grid.getGroup(), true), grid.getCellY(grid.getGroup(), true), UiHelper.splitString(((ItemSlot) entry).tooltip, "_"));
                this.panel.showTooltip(id);
                return;
            }
        }

        this.panel.showTooltip(0);
    }

    public final void buildOptionsList(GameScene scene) {
        int id = scene.upAction;
        if (id != 122005 && id != 122006) {
            if (id >= 122008 && id <= 122009) {
                ScreenManager.showDialog(GameStrings.notices[55], "", scene.itemId + 2, -1, false, scene, null);
            }
            if (id == scene.itemId + 2) {
                // OK in the restore question (notices[55]): 1523 [0], the channel sendItemInfo sends for neither key
                // grid, restores the default keys; the server answers each key's row as it does for a binding
                ParamList.send(1523, new ByteMessage((byte) 0));
                GameView.setBusy(true, false);
            }
        } else {
            int pos = ((ItemGrid) scene.getEntity(id)).getGroup();
            if (pos + 28 != 36) {
                int index;
                if (id == 122005) {
                    if (pos + 28 < 34) {
                        return;
                    }

                    pos += 28;
                    if (pos <= 35) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                } else {
                    index = 1;
                }

                Vector[] lists = new Vector[]{new Vector(), new Vector(), new Vector()};
                String[] names = new String[20];
                names[0] = GameStrings.menuLabels[106];
                names[1] = GameStrings.menuLabels[63];
                names[2] = "";
                names[3] = GameStrings.menuLabels[31];
                names[4] = GameStrings.menuLabels[22];
                names[5] = GameStrings.menuLabels[81];
                names[6] = GameStrings.menuLabels[24];
                names[7] = GameStrings.menuTexts[54];
                names[8] = GameStrings.menuTexts[79];
                names[9] = GameStrings.menuLabels[58];
                names[10] = GameStrings.menuLabels[87] + "随机";
                names[11] = GameStrings.menuLabels[87] + "队友";
                names[12] = GameStrings.menuLabels[87] + "敌对";
                names[13] = GameStrings.menuTexts[32];
                names[14] = GameStrings.menuTexts[33];
                names[15] = GameStrings.menuTexts[34];
                names[16] = GameStrings.menuTexts[35];
                names[17] = GameStrings.menuLabels[2];
                names[18] = GameStrings.menuTexts[36];
                names[19] = "";

                for (int idx = 0; idx < names.length; ++idx) {
                    if (idx != 2 && idx != 19) {
                        lists[0].addElement(new Object[]{ItemTags.cardFromIndex(idx + 4200), new IntValue(idx + 1), names[idx]});
                    }
                }

                int size = SessionState.itemRecords.size();

                for (int idx = 0; idx < size; ++idx) {
                    Item[] record = (Item[]) SessionState.itemRecords.elementAt(idx);
                    if (record[9].getValue() == 0) {
                        lists[1].addElement(new Item[]{new IntValue(9000000 + record[4].getValue()), record[4], record[0], new IntValue(record[1].getValue() * 1000 + record[2].getValue())});
                    }
                }

                lists[2] = this.dataSource.extraEntries;
                openEntryList(scene, index, new String[]{GameStrings.menuTexts[9], GameStrings.menuLabels[2]}, lists);
                return;
            }
        }
    }

    public final void handleItemAction(GameScene scene) {
        int id = scene.upAction;
        if (id != 19007 && id != 19003) {
            if (id == 19004) {
                ScreenManager.showDialog(GameStrings.notices[417] + SessionState.activePlayer.getOptionInt(15), GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null).setEntityText(1003, "" + SessionState.activePlayer.getOptionInt(15));
                scene.setCurrent(19003);
            } else if (id == 19006) {
                ScreenManager.showDialog(GameStrings.notices[416] + SessionState.activePlayer.getOptionInt(16), GameStrings.notices[418], scene.itemId + 4, -1, true, scene, null).setEntityText(1003, "" + SessionState.activePlayer.getOptionInt(16));
                scene.setCurrent(19007);
            } else if (id != 19008 && id != 19009) {
                if (id == 19001 || id == 19005) {
                    Widget entry = ((ItemGrid) scene.focus).getCell(((ItemGrid) scene.focus).getGroup());
                    if (entry != null && entry.upAction != -1) {
                        ParamList.getInstance();
                        ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(entry.upAction), new IntValue(0));
                        GameView.setBusy(true, false);
                    }
                }
            } else {
                Widget entry = GameScene.findEntity(scene, 19001, -1);
                if (entry == null || entry.upAction == -1) {
                    return;
                }

                if (id == 19008) {
                    openInfoPanel(entry.upAction);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 137), new IntValue(entry.upAction));
                    GameView.setBusy(true, false);
                }

                scene.setCurrent(19001);
            }
        } else {
            Widget entry;
            if (id == 19003) {
                entry = GameScene.findEntity(scene, 19005, -1);
            } else {
                entry = GameScene.findEntity(scene, 19001, -1);
            }

            if (entry == null || entry.upAction == -1) {
                return;
            }

            if (scene.focus.getText().equals(GameStrings.menuLabels[76])) {
                ItemTags tags = SessionState.findItem(entry.upAction, Dialogs.bagOwner);
                if (scene.getAttachment(1).getValue() == 1) {
                    if (tags.hasHighBit() && tags.scale > 1) {
                        ScreenManager.showDialog("", GameStrings.notices[194], scene.itemId + 6, -1, true, scene, null).setEntityText(1003, "" + (int) tags.scale);
                    } else {
                        SessionState.removeCardFrom(entry.upAction, Dialogs.bagOwner);
                        PacketDispatcher.sendBattleAction((short) 30, MainScene.frameTotal, entry.upAction, (byte) entry.downAction);
                    }
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 141), new IntValue(entry.upAction), new ByteMessage((byte) tags.scale));
                    GameView.setBusy(true, false);
                    SessionState.removeCardFrom(entry.upAction, Dialogs.bagOwner);
                }

                scene.setCurrent(19001);
            } else {
                ItemTags tags = SessionState.findItem(entry.upAction, SessionState.effects);
                if (scene.getAttachment(1).getValue() == 1) {
                    SessionState.removeCardFrom(entry.upAction, SessionState.effects);
                    PacketDispatcher.sendBattleAction((short) 29, MainScene.frameTotal, entry.upAction, (byte) entry.downAction);
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 128), new IntValue(entry.upAction), new ByteMessage((byte) tags.scale));
                    GameView.setBusy(true, false);
                    SessionState.removeCardFrom(entry.upAction, SessionState.effects);
                }

                scene.setCurrent(19005);
            }

            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        }

    }

    /**
     * OK in a warehouse gold dialog (handleItemAction 19004 / 19006, routed by GameScene.configure): the amount typed
     * goes into the warehouse or out of it, with the warehouse's 1009 sender (sendBattleAction: 10 in, 11 out, with the
     * keeper as 29/30 name it); the reply's gold 15 / 16 refill the panels (dispatchAction).
     */
    public final void moveGold(GameScene scene, boolean deposit) {
        String typed = ScreenManager.findByType(1).getEntity(1003).getText();
        if (typed.matches("[0-9]{1,9}")) {
            PacketDispatcher.sendBattleAction((short) (deposit ? 10 : 11), MainScene.frameTotal, Integer.parseInt(typed), (byte) 0);
            GameView.setBusy(true, false);
        }
    }

    /**
     * OK in the quantity dialog of a stored stack's 取出 (handleItemAction / handleItemCommand, result itemId + 6, routed
     * by GameScene.configure): the stack selected in grid 19001 is released and taken out whole with 1009/30, as a
     * single item is (the request carries no count); both grids are rebuilt.
     */
    public final void takeStack(GameScene scene) {
        Widget entry = GameScene.findEntity(scene, 19001, -1);
        SessionState.removeCardFrom(entry.upAction, Dialogs.bagOwner);
        PacketDispatcher.sendBattleAction((short) 30, MainScene.frameTotal, entry.upAction, (byte) entry.downAction);
        scene.setCurrent(19001);
        applyItemAction(scene, 19001, 0, 2);
        applyItemAction(scene, 19005, 1, 2);
    }

    public final void handleItemCommand(GameScene scene) {
        String action = ServerConnection.loadBannerText(10);
        ItemGrid grid = (ItemGrid) scene.focus;
        if (action == GameStrings.menuLabels[76]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            if (tags.hasHighBit() && tags.scale > 1) {
                ScreenManager.showDialog("", GameStrings.notices[194], scene.itemId + 6, -1, true, scene, null).setEntityText(1003, "" + (int) tags.scale);
            } else {
                SessionState.removeCardFrom(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
                PacketDispatcher.sendBattleAction((short) 30, MainScene.frameTotal, grid.getCell(grid.getGroup()).upAction, (byte) grid.getCell(grid.getGroup()).downAction);
                applyItemAction(scene, 19001, 0, 2);
                applyItemAction(scene, 19005, 1, 2);
            }
        } else if (action == GameStrings.menuLabels[75]) {
            SessionState.removeCardFrom(grid.getCell(grid.getGroup()).upAction, SessionState.effects);
            PacketDispatcher.sendBattleAction((short) 29, MainScene.frameTotal, grid.getCell(grid.getGroup()).upAction, (byte) grid.getCell(grid.getGroup()).downAction);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[102]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 141), new IntValue(grid.getCell(grid.getGroup()).upAction), new ByteMessage((byte) tags.scale));
            GameView.setBusy(true, false);
            SessionState.removeCardFrom(grid.getCell(grid.getGroup()).upAction, Dialogs.bagOwner);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[101]) {
            ItemTags tags = SessionState.findItem(grid.getCell(grid.getGroup()).upAction, SessionState.effects);
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 128), new IntValue(grid.getCell(grid.getGroup()).upAction), new ByteMessage((byte) tags.scale));
            GameView.setBusy(true, false);
            SessionState.removeCardFrom(grid.getCell(grid.getGroup()).upAction, SessionState.effects);
            applyItemAction(scene, 19001, 0, 2);
            applyItemAction(scene, 19005, 1, 2);
        } else if (action == GameStrings.menuLabels[104]) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 137), new IntValue(grid.getCell(grid.getGroup()).upAction));
            GameView.setBusy(true, false);
        } else if (action == GameStrings.notices[87]) {
            openInfoPanel(grid.getCell(grid.getGroup()).upAction);
            GameView.setBusy(true, false);
        } else {
            GameView.setBusy(true, false);
            ParamList.getInstance();
            ParamList.send(1032, new ByteMessage((byte) 1), new IntValue(grid.getCell(grid.getGroup()).upAction), new IntValue(0));
        }

    }


    public final String getHistoryItem(int index, GameScene screen) {
        if (index < 0) {
            return "";
        }
        Vector list;
        switch (screen.itemId / 1000 == 21 ? classifyMessage(screen.getEntity(21007).getText()) : 2001) {
            case 2001:
            case 2026:{
                list =recordHistory(currentTarget, false, null);
                break;
            }
            case 2021:{
                list= this.selected;
                break;
            }
            case 2017:{
                list= enemyNames;
                break;
            }
            case 2000:{
                list= pending;
                break;
            }
            case 9:{
                list= entries2;
                break;
            }
            case 2004:{
                list= guildMessages;
                break;
            }
            case 2003:{
                list= rows;
                break;
            }
            case 2005:{
                list= queuedTasks;
                break;
            }
            default:{
                return "";
            }
        }
        int count = list.size();
        if(index >= count){
            return "";
        }
        return (String) list.elementAt(count - index - 1);
    }

    public final Vector filterEntries(GameScene scene, Vector entries){
        if (scene==null) {
            return null;
        }
        Vector<ItemTags> newEntries = new Vector<ItemTags>();
        int entryCount = entries.size();
        int sceneType = scene.getItemId() / 1000;
        GameScene target = null;
        switch (sceneType) {
            case 93: {
                target = ScreenManager.findByType(GameStrings.offsetY);
                break;
            }
        }
        for (int i = 0; i < entryCount; i++) {
            ItemTags entry = (ItemTags) entries.elementAt(i);
            switch (sceneType) {
                case 145: {
                    if (scene.getAttachment(0).getValue() == 2
                            && (entry.points == 0 || ItemTags.isValidNumber(203, entry.index))) {
                        break;
                    }
                    newEntries.insertElementAt(entry, 0);
                    break;
                }
                case 93: {
                    switch (GameStrings.offsetY) {
                        case 8: {
                            if (!ItemTags.isCategoryValid(GameScene.findEntity(target, 8010, 1000).leftAction, entry.index)) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 17: {
                            if (target.upAction == 17006) {
                                if (entry.slot / 10 == 0 || entry.slot / 10 == 2) {
                                    break;
                                }
                            } else if (entry.slot / 10 == 0 || entry.slot / 10 == 1) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 122: {
                            if (entry.slot % 10 == 0) {
                                break;
                            }
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                        case 95: {
                            if (target.upAction >= 95005 && target.upAction <= 95016) {
                                if (!ItemTags.isCategoryValid(toItemCode(target.upAction), entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            } else if (flags == 1) {
                                if (entry.quality == 1 || !ItemTags.isValidNumber(110, entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            else if (flags == 2) {
                                if (entry.quality == 0
                                        || !ItemTags.isValidNumber(110, entry.index)) {
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }else {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                        }
                        case 57: {
                            int intValue = target.getAttachment(0).getValue();
                            if (intValue == 2883) {
                                if (ItemTags.isValidNumber(1, entry.index)) {
                                    break;
                                }
                                if (target.upAction == 57010) {
                                    Widget widget = GameScene.findEntity(target, 57004, 1000);
                                    if (widget.downAction == entry.code || !ItemTags.isCategoryValid(widget.rightAction, entry.index)
                                            || (widget.rightAction == 9 || widget.rightAction == 13)
                                            && widget.upAction / 10000000 != entry.index / 10000000) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            if (target.upAction == 57004) {
                                if (intValue == 2847) {
                                    if (!GameHud.isBound(GameHud.fixedArgs, entry.code)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else if (intValue == 2870 || intValue == 2872) {
                                    if (!ItemTags.isValidNumber(780, entry.index)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else if (intValue == 2852) {
                                    if (ItemTags.isValidNumber(780, entry.index)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else {
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                            } else if (target.upAction == 57010) {
                                if (intValue == 2847) {
                                    if (!GameHud.isBound(GameHud.altArgs, entry.code)) {
                                        break;
                                    }
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                } else {
                                    newEntries.insertElementAt(entry, 0);
                                    break;
                                }
                            } else {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                        }
                        case 20: {
                            if (!checkEntry(target, 32, entry.code) || computeSlotOffset(target, entry) != 0) {
                                newEntries.insertElementAt(entry, 0);
                                break;
                            }
                            break;
                        }
                        default: {
                            newEntries.insertElementAt(entry, 0);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    newEntries.insertElementAt(entry, 0);
                    break;
                }
            }
        }
        setListField(sceneType, newEntries);
        return newEntries;
    }

    public final ItemTags selectItem(boolean flag) {
        return (ItemTags) getSlotValue(ScreenManager.findByType(93), 93006, 93005, chatList, flag);
    }

    public final GameScene showChoicePrompt(int id, GameScene event, int repeat, String[] items) {
        GameScene optionScreen = ScreenManager.findByType(93);
        if (optionScreen != null) {
            optionScreen.enter();
        } else {
            optionScreen = ScreenManager.create(93);
        }
        if (event == null) {
            GameStrings.offsetY = 93;
        } else {
            GameStrings.offsetY = event.getItemId() / 1000;
        }
        if ((id & 32) != 0) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 78));
        }
        labels = items;
        if ((repeat & 1) == 0) {
            if (id <= 0) {
                id = 1;
            }
            Vector<String> options = new Vector();
            int flags = 1;
            for (int i = 1; i <= 4194304; i *= 2) {
                if ((id & i) != 0) {
                    if (i == 1024 && (id & 1) == 0) {
                        options.addElement(ItemTags.tagNameFromFlag(1));
                        flags = 1024;
                    } else {
                        options.addElement(ItemTags.tagNameFromFlag(i));
                    }
                    if (id == i) {
                        break;
                    }
                }
            }
            optionScreen.getAttachment(0).setValue(flags);
            String[] optionItems = new String[options.size()];
            for (int i = 0; i < optionItems.length; i++) {
                optionItems[i] = (String) options.elementAt(i);
            }
            ((ListBox) optionScreen.getEntity(93006)).setItems(optionItems);
            applyItemAction(optionScreen, 93005, 93006, repeat);
        } else {
            ((ListBox) optionScreen.getEntity(93006)).clearItems();
            optionScreen.hideEntity(93006);
        }
        return optionScreen;
    }

    public final GameScene createChatWindow(String param) {

        GameScene target = ScreenManager.create(21);
        target.layoutFrom(21001);
        target.title = "聊天信息";
        ((TextField) target.getEntity(21006)).setHint(GameStrings.menuTexts[148]);
        ListBox listBox = (ListBox) target.getEntity(21007);
        String[] channels;
        String[] options;
        if (Dialogs.teamSize() > 0 && SessionState.activePlayer.getGuildId() != 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[22], GameStrings.menuTexts[27], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[22], GameStrings.menuTexts[27],
                    GameStrings.menuLabels[77]};
        } else if (SessionState.activePlayer.getGuildId() != 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuTexts[27], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[27], GameStrings.menuLabels[77]};
        } else if (Dialogs.teamSize() > 0) {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[22], GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[22], GameStrings.menuLabels[77]};
        } else {
            channels = new String[]{GameStrings.menuTexts[13], GameStrings.menuTexts[31], GameStrings.menuLabels[12],
                    GameStrings.menuLabels[77], GameStrings.menuTexts[169]};
            options = new String[]{GameStrings.menuTexts[13], GameStrings.menuLabels[77]};
        }
        target.setAttachment(0, options);
        target.setAttachment(1, new ByteMessage((byte) 0));
        listBox.setItems(channels);
        if (param != null) {
            // preselect the requested channel
            for (int i = 0; i < channels.length; i++) {
                if (channels[i].equals(param)) {
                    listBox.onResize(i);
                    break;
                }
            }
        }
        updateChatPanel(listBox.getText(), target);
        return target;
    }

    public final GameScene openEntryList(GameScene screen, int id, String[] items, Object event) {
        GameScene selectScreen = ScreenManager.findByType(93);
        if (selectScreen != null) {
            selectScreen.enter();
        } else {
            selectScreen = ScreenManager.create(93);
        }
        GameStrings.offsetY = screen.getItemId() / 1000;
        labels = items;
        selectScreen.setAttachment(5, event);
        setOptionLabels(selectScreen, id, 93006);
        applyItemAction(selectScreen, 93005, 93006, 0);
        return selectScreen;
    }

    public final void openChatWith(String name, String channel) {
        ScreenManager.closeType(21);
        GameScene target = ScreenManager.create(22);
        ((TextField) target.getEntity(22001)).setHint(GameStrings.menuTexts[148]);
        target.layoutFrom(22003);
        target.setAttachment(0, new ByteMessage((byte) ((channel.equals(GameStrings.menuLabels[12])) ? 1 : 0)));
        target.reset(true);
        String targetName = name;
        int index = -1;
        for (int i = 0; i < groupMembers.size() / 2; i++) {
            String n = (String) groupMembers.elementAt(i * 2);
            String s2 = (String) groupMembers.elementAt(i * 2 + 1);
            if (n.equals(name) || (name.equals("") && !s2.equals("0"))) {
                groupMembers.setElementAt(Integer.toString(0), i * 2 + 1);
                currentTarget = n;
                targetName = n;
                index = i;
                break;
            }
        }
        if (!targetName.equals("")) {
            currentTarget = targetName;
        }
        target.title = "与" + targetName + "对话中";
        if (index == -1) {
            ((ScrollMenu) target.getEntity(22003)).clear();
        } else {
            fillListBox(22003, groupSlots[index], target);
        }
    }

    public final void sendChatMessage(String source, String message, int type, String suffix) {

        // a set bit in channelMask mutes that channel
        boolean allowed;
        if (type == 2022) {
            allowed = true;
        } else {
            switch (type) {
                case 2001:
                case 2026: {
                    allowed = (channelMask & 1 << 1) == 0;
                    break;
                }
                case 2003: {
                    allowed = (channelMask & 1 << 2) == 0;
                    break;
                }
                case 2004: {
                    allowed = (channelMask & 1 << 3) == 0;
                    break;
                }
                case 2005: {
                    allowed = (channelMask & 1 << 5) == 0;
                    break;
                }
                case 2017: {
                    allowed = (channelMask & 1 << 4) == 0;
                    break;
                }
                case 2021: {
                    allowed = (channelMask & 1 << 0) == 0;
                    break;
                }
                default: {
                    allowed = false;
                    break;
                }
            }
        }
        if (allowed && !isBlocked(source) && SessionState.activePlayer != null) {
            String channel;
            try {
                channel = (message.substring(0, 1).equals("*") && TextFlow.isLong(message.substring(1, 2))) ? message
                        : getTypePrefix(type) + message;
            } catch (Exception e) {
                channel = message;
            }
            if (channel.length() >= 2) {
                channel = expandTags(channel.substring(0, 2), channel);
            }
            StringBuffer buf = UiHelper.appendString((StringBuffer) null,
                    buildPrompt(type, 0, source, suffix, false, true));
            UiHelper.appendString(buf, channel);
            GameScene target = ScreenManager.findByType(21);
            if (target == null) {
                target = ScreenManager.findByType(22);
                if (target == null) {
                    target = ScreenManager.findByType(20);
                }
            }
            recordMessage(type, buf.toString(), source, true, target);
            StringBuffer wait = UiHelper.appendString((StringBuffer) null,
                    buildPrompt(type, 0, source, suffix, false, false));
            UiHelper.appendString(wait, channel);
            MainScene.getInstance().showBubble(wait.toString(), false);
        }


    }

    public final void updateChatPanel(String source, GameScene target) {
        target.reset(true);
        if (target.getEntity(21012).isEnabled()) {
            target.hideEntity(21013);
            target.hideEntity(21012);
            target.setVisible(21001, false);
        }
        if (!target.getEntity(21006).isEnabled()) {
            target.setVisible(21006, false);
            target.setVisible(21009, true);
        }
        if (GameStrings.menuTexts[31].equals(source)) {
            refreshChatPanel(entries2, target);
        } else if (GameStrings.menuTexts[13].equals(source)) {
            refreshChatPanel(selected, target);
        } else if (GameStrings.menuLabels[22].equals(source)) {
            refreshChatPanel(rows, target);
        } else if (GameStrings.menuTexts[27].equals(source)) {
            refreshChatPanel(guildMessages, target);
        } else if (GameStrings.menuLabels[116].equals(source)) {
            refreshChatPanel(pending, target);
        } else if (GameStrings.menuTexts[169].equals(source)) {
            refreshChatPanel(queuedTasks, target);
            target.hideEntity(21006);
            target.hideEntity(21009);
        } else if (GameStrings.menuLabels[12].equals(source)) {
            ((ListBox) target.getEntity(21007)).onResize(2);
            target.setVisible(21012, true);
            target.hideEntity(21001);
            target.hideEntity(21006);
            target.hideEntity(21009);
            ((ScrollMenu) target.getEntity(21001)).clear();
            int length = groupMembers.size() / 2;
            if (length > 0) {
                ItemGrid event = (ItemGrid) target.getEntity(21013);
                target.setVisible(21013, true);
                event.resize(3 * length);
                for (int i = 0; i < length; i++) {
                    String element = (String) groupMembers.elementAt(2 * i);
                    String element2 = (String) groupMembers.elementAt(2 * i + 1);
                    event.addText(element, 16777215, 3 * i);
                    event.addText(UiHelper.appendLong(
                            UiHelper.appendString(UiHelper.appendString((StringBuffer) null, element2), "/"),
                            10L).toString(), 16777215, 3 * i + 2);
                }
                target.contentHeight = event.y + event.height;
                return;
            }
            return;
        } else if (GameStrings.menuLabels[77].equals(source)) {
            refreshChatPanel(enemyNames, target);
        }
        target.contentHeight = target.getEntity(21006).y + target.getEntity(21006).height;

    }


    public final void handleChatEvent(GameScene screen) {

        int focus = screen.upAction;
        if (focus == 21009) {
            Dialogs.makeEntryFor(null, 7);
        } else if (21006 == focus) {
            openSelectDialog(screen, false);
        } else if (screen.upAction == 21001) {
            if (((ScrollMenu) screen.focus).getTotalHeight() < 5) {
                screen.setCurrent(21006);
            } else if (!handleMenuChoice((ScrollMenu) screen.focus)) {
                String friend = ((ScrollMenu) screen.focus).getSelectedText();
                String[] user = (friend.equals("")
                        || friend.equals(SessionState.activePlayer.getLabel())
                        || friend.equals(GameStrings.menuTexts[169])) ? new String[]{GameStrings.menuLabels[95]}
                        : new String[]{GameStrings.menuLabels[12],
                        GameStrings.menuLabels[2], GameStrings.menuLabels[22], GameStrings.menuLabels[23],
                        GameStrings.menuLabels[isBlocked(friend) ? 25 : 24], GameStrings.menuLabels[95]};
                String text = getHistoryItem(((ScrollMenu) screen.focus).getSelectedIndex(), screen);
                int index = text.indexOf("：");
                GameHud.showInfo(friend, !text.equals("") ? text.substring(index + 3, text.length()) : text, true,
                        user, screen);
            }
        } else if (focus == 21012) {
            ServerConnection.buildListMenu(new String[]{GameStrings.notices[120], GameStrings.notices[121]}, screen);
        } else if (focus == 21013) {
            ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[41]}, screen);
        }

    }

    public final void setItemLabel(GameScene screen, int flags, int index) {
        String text = null;
        Object event2 = getPendingPacket();
        if (1970000000 == flags) {
            text = "p" + ((Widget) event2).upAction;
        } else if (1930000000 == flags) {
            Vector items = SessionState.getItemList(1);
            int itemCode = ((ItemTags) event2).code;
            for (int i = 0; i < items.size(); i++) {
                if (((ItemTags) items.elementAt(i)).code == itemCode) {
                    text = "a" + (items.size() - i);
                    break;
                }
            }
        } else {
            Vector ds = SessionState.getItemList(2048);
            int playerId = ((Creature) event2).getActorId();
            for (int i = 0; i < ds.size(); i++) {
                if (((Creature) ds.elementAt(i)).getActorId() == playerId) {
                    text = "j" + (ds.size() - i);
                    break;
                }
            }
            if (text == null) {
                Vector dps = SessionState.getItemList(16384);
                for (int i = 0; i < dps.size(); i++) {
                    if (((Creature) dps.elementAt(i)).getActorId() == playerId) {
                        text = "m" + (dps.size() - i);
                        break;
                    }
                }
            }
        }
        if (text != null) {
            TextField f = (TextField) screen.getEntity(index);
            f.setText(f.getText() + text);
            openSelectDialog(screen, true);
        }
    }

    public final void applyItemAction(GameScene screen, int flags, int index, int arg) {
        String type = readStringArg(screen, index);
        int code = ItemTags.tagFromName(type);
        Vector data = SessionState.getItemList(code);
        ItemGrid gr = null;
        if (data == null) {
            boolean flag = false;
            switch (screen.getItemId() / 1000) {
                case 45: {
                    gr = dataSource.buildRows(screen);
                    break;
                }
                case 44: {
                    ((ScrollMenu) screen.getEntity(44005)).clear();
                    if (type.equals(GameStrings.menuLabels[9])) {
                        gr = buildGrid(screen, type, flags, Dialogs.sharedItems);
                    } else if (type.equals(GameStrings.menuLabels[10])) {
                        gr = buildGrid(screen, type, flags,
                                filterEntries(screen, SessionState.effects));
                    } else if (type.equals(GameStrings.menuTexts[10])) {
                        ParamList.getInstance();
                        ParamList.send(1033, new NumberValue((short) 9), new IntValue(1));
                        ((ItemGrid) screen.getEntity(44003)).clearCells();
                        GameView.setBusy(true, false);
                    } else if (type.equals(GameStrings.menuTexts[43])) {
                        cityList = dataSource.lists[0];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[44])) {
                        cityList = dataSource.lists[1];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[45])) {
                        cityList = dataSource.lists[2];
                        gr = buildGrid(screen, type, flags, cityList);
                    } else if (type.equals(GameStrings.menuTexts[46])) {
                        cityList = dataSource.lists[3];
                        gr = buildGrid(screen, type, flags, cityList);
                    }
                    break;
                }
                case 19: {
                    if (type.equals(GameStrings.menuLabels[76])) {
                        cityList = Dialogs.sharedItems;
                        gr = buildGrid(screen, type, flags, cityList);
                    }
                    break;
                }
                case 93: {
                    switch (GameStrings.offsetY) {
                        case 20:
                        case 21:
                        case 22:
                            gr = fillIconGrid(screen, flags);
                            break;
                        case 36: {
                            if (type.equals(GameStrings.menuTexts[138])) {
                                gr = fillNameGrid(screen, type, flags, (Vector) screen.getAttached(5));
                            } else if (type.equals(GameStrings.menuTexts[139])) {
                                gr = fillNameGrid(screen, type, flags, (Vector) screen.getAttached(5));
                            }
                            break;
                        }
                        case 122: {
                            if (type.equals(GameStrings.menuTexts[14])) {
                                Vector event = ((Vector[]) screen.getAttached(5))[0];
                                int size = event != null ? event.size() : 0;
                                gr = (ItemGrid) screen.getEntity(flags);
                                if (!gr.hasFlag(32)) {
                                    if (size > gr.getCellCount()) {
                                        gr.growTo(size);
                                    } else {
                                        gr.clearCells();
                                    }
                                    for (int i = 0; i < size; i++) {
                                        Object[] item = (Object[]) event.elementAt(i);
                                        ItemSlot s = new ItemSlot("", 0, 0);
                                        s.setOverlay((Sprite) item[0]);
                                        s.upAction = ((Item) item[1]).getValue();
                                        s.downAction = 0;
                                        gr.setCell(s, i);
                                        s.tooltip = "*0" + item[2].toString();
                                    }
                                } else {
                                    gr = null;
                                }
                            } else if (type.equals(GameStrings.menuLabels[110])) {
                                gr = fillNameGrid(screen, type, flags, ((Vector[]) screen.getAttached(5))[2]);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 145: {
                    switch (screen.getAttachment(0).getValue()) {
                        case 3: {
                            // A refresh (arg bit 2: the 1130 replies, PacketDispatcher.handleEntryChange)
                            // shows the stored pets the reply left in cityList (rows id, icon, name, level:
                            // a row of cells each, as populateRows lays the 存入 tab's; the first cell carries
                            // the id 查看 / 提取 send); a fresh view (arg 0) asks again.
                            if (type.equals(GameStrings.menuLabels[76]) && (arg & 2) != 0) {
                                gr = (ItemGrid) screen.getEntity(flags);
                                int h = gr.getColumns();
                                if (cityList.size() * h > gr.getCellCount()) {
                                    gr.growTo(cityList.size() * h);
                                } else {
                                    gr.clearCells();
                                }
                                for (int i = 0; i < cityList.size(); i++) {
                                    Item[] row = (Item[]) cityList.elementAt(i);
                                    ItemSlot s = new ItemSlot("", 0, 0);
                                    s.upAction = row[0].getValue();
                                    s.downAction = row[3].getValue();
                                    s.setOverlay(ItemTags.cardFromIndex(row[1].getValue()));
                                    gr.setCell(s, i * h);
                                    gr.setCell(new ItemSlot(row[2].toString(), GameStrings.colorPalette[0], 0), i * h + 1);
                                    gr.setCell(new ItemSlot("Lv:" + row[3].getValue(), GameStrings.colorPalette[0], 0), i * h + 2);
                                }
                                screen.showEntityById(flags);
                            } else
                            if (type.equals(GameStrings.menuLabels[76])) {
                                ParamList.getInstance();
                                ParamList.send(1130,
                                        new ByteMessage((byte) (screen.getAttachment(1).getValue() == 1 ? 63 : 2)),
                                        new IntValue(MainScene.frameTotal));
                                flag = true;
                            }
                            break;
                        }
                        case 6: {
                            cityList = Dialogs.sharedItems;
                            gr = buildGrid(screen, type, flags, cityList);
                            break;
                        }
                    }
                    if (flag) {
                        ((ItemGrid) screen.getEntity(145005)).clearCells();
                        screen.hideEntity(145005);
                        GameView.setBusy(true, false);
                    }
                    break;
                }
            }
        } else if (code < 256) {
            gr = buildGrid(screen, type, flags, filterEntries(screen, data));
        } else if (code < 1024) {
            gr = buildLabelGrid(screen, type, flags, collectVector(screen, data));
        } else if (code < 65536) {
            gr = populateRows(screen, flags, filterCreatures(screen, data));
        } else if (code <= 262144) {
            gr = buildGridFromVector(screen, flags, copyRows(screen, data));
        } else if (code <= 4194304) {
            setListField(93, data);
            gr = fillGrid(screen, flags, data);
        }
        if (gr == null) {
            screen.getStat(2).setValue(3);
            screen.getEntity(flags).setStyle(8192, false);
        } else {
            switch (screen.itemId / 1000) {
                case 93:
                case 19:
                case 44:
                case 45:
                case 95:
                    gr.setStyle(8192, true);
                    ItemGrid.updateScroll(gr, (arg & 2) == 0);
                    refreshPanel(screen);
                    break;
                case 145:
                    screen.getStat(2).setValue(3);
                    screen.getEntity(flags).setStyle(8192, false);
                    if (index > 0) {
                        screen.layoutFrom(index);
                    } else {
                        screen.layoutFrom(flags);
                    }
                    break;

            }
        }
    }


    public final void handleCommand(GameScene scene, String action) {
        int sceneId = scene.upAction;
        int itemId = GameScene.findEntity(scene, sceneId, -1).upAction;
        ItemTags item;
        if (sceneId == 95023) {
            item = SessionState.findItem(itemId, friendList);
        } else {
            item = findItemByCode(sceneId);
        }

        if (action.equals(MENU_ITEMS[3])) {
            int code = item.index;
            if (ItemTags.toUnsigned(code) > 2315000000L && ItemTags.toUnsigned(code) < 2319999999L) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 111));
            } else if (ItemTags.isValidNumber(219, code)) {
                MapView.handleTap(SessionState.activePlayer, item.gems);
            } else if (ItemTags.isValidNumber(200, code)) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 4),
                        new IntValue(item.code),
                        new IntValue(SessionState.activePlayer.getActorId()));
            } else if (ItemTags.isValidNumber(204, code)) {
                if (ItemTags.isValidNumber(213, code)) {
                    flags = 1;
                    GameView.setBusy(false, false);
                    showChoicePrompt(1, scene, 0, new String[]{MENU_EXTRA[9], MENU_ITEMS[2]});
                } else if (ItemTags.isValidNumber(212, code)) {
                    flags = 2;
                    GameView.setBusy(false, false);
                    showChoicePrompt(1, scene, 0, new String[]{MENU_EXTRA[9], MENU_ITEMS[2]});
                } else if (ItemTags.isValidNumber(214, code)) {
                    ParamList.getInstance();
                    ParamList.send(1130, new ByteMessage((byte) 57));
                } else if (ItemTags.isValidNumber(215, code)) {
                    ParamList.getInstance();
                    ParamList.send(1130, new ByteMessage((byte) 58));
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 4),
                            new IntValue(item.code),
                            new IntValue(SessionState.activePlayer.getActorId()));
                }
            } else {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 4),
                        new IntValue(item.code),
                        new IntValue(SessionState.activePlayer.getActorId()));
            }
        } else if (action.equals(MENU_ITEMS[5])) {
            if (GameScene.getLabel(scene, 95001).equals(MENU_ITEMS[120])) {
                ParamList.getInstance();
                ParamList.send(1009, new NumberValue((short) 62),
                        new IntValue(itemId));
                GameView.setBusy(true, false);
            } else if (!isLocked(item, 5)) {
                if ((item.flags & 64) != 0) {
                    ScreenManager.showDialog(MESSAGES[14], "", scene.itemId + 2, -1, false, scene, null);
                } else {
                    ServerConnection.sendRequest(item, item.scale);
                    if (!ItemTags.isValidNumber(203, item.index)) {
                        handleDropItem(item.code, scene);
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
            showConfirmDialog();
        } else if (action.equals(MENU_ITEMS[113])) {
            ScreenManager.closeType(103); // the item's description: the window that opens takes its place
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 37),
                    new IntValue(itemId));
        } else if (action.equals(MESSAGES[169])) {
            int code = item.index;
            if (ItemTags.isValidNumber(110, code)) {
                if (ItemTags.isValidNumber(180, code)) {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 99),
                            new IntValue(item.code));
                } else if (ItemTags.isValidNumber(780, code)) {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 100),
                            new IntValue(item.code));
                } else {
                    ParamList.getInstance();
                    ParamList.send(1009, new NumberValue((short) 5),
                            new IntValue(item.code),
                            new ByteMessage((byte) 0));
                }
            }
        } else if (action.equals(MENU_ITEMS[19])) {
            ParamList.getInstance();
            ParamList.send(1009, new NumberValue((short) 6),
                    new IntValue(item.code),
                    new ByteMessage(toItemCode(sceneId)),
                    new NumberValue((short) 0),
                    new IntValue(0));
        } else if (action.equals(MENU_ITEMS[142])) {
            ScreenManager.show(96, (byte) 3, null);
        } else if (action.equals(MENU_EXTRA[160])) {
            ScreenManager.closeType(103); // the item's description: the window takes its place
            Dialogs.applyActionEffect(null, 2882,
                    new IntValue(0),
                    new IntValue(0),
                    new IntValue(0));
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 11),
                    new IntValue(item.code));
            GameView.setBusy(true, false);
        } else if (action.equals(MENU_EXTRA[161])) {
            ScreenManager.closeType(103); // the item's description: the window takes its place
            Dialogs.initEnchantSlots(null);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 25),
                    new IntValue(item.code),
                    new IntValue(0));
            GameView.setBusy(true, false);
        } else if (action.equals(MENU_EXTRA[162])) {
            ScreenManager.closeType(103); // the item's description: the window takes its place
            Dialogs.initEnchantTitle(null);
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 28),
                    new IntValue(item.code),
                    new IntValue(0));
            GameView.setBusy(true, false);
        } else if (action.equals(MENU_ITEMS[27])) {
            ScreenManager.closeType(103); // the item's description: the window takes its place, as 强化's
            Dialogs.applyActionEffect(null, 2881,
                    new IntValue(0),
                    new IntValue(0),
                    new IntValue(0));
            ParamList.getInstance();
            ParamList.send(1534, new NumberValue((short) 21),
                    new IntValue(item.code),
                    new IntValue(0));
            GameView.setBusy(true, false);
        }
    }

    public final void handleCommandAt(GameScene scene, String action, int dialogId) {
        String name;
        if (action.equals(MENU_ITEMS[95])) {
            Dialogs.showOptionFlags();
        } else {
            name = ((ScrollMenu) scene.getEntity(dialogId)).getSelectedText();
            if (!name.equals(SessionState.activePlayer.getLabel()) && !name.equals("")) {
                if (action.equals(MENU_ITEMS[20])) {
                    ParamList.getInstance();
                    ParamList.send(1056, new NumberValue((short) 1),
                            new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[12])) {
                    openChatWith(name, "");
                } else if (action.equals(MENU_ITEMS[2])) {
                    GameView.setBusy(true, false);
                    Dialogs.sendCheckPacket(new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[22])) {
                    ParamList.getInstance();
                    ParamList.send(1023, new NumberValue((short) 53),
                            new IntValue(0),
                            new StringValue(name));
                } else if (action.equals(MENU_ITEMS[23])) {
                    ServerConnection.showErrorDialog(0, name);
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
            Dialogs.sendCheckPacket(new IntValue(targetId),
                    new StringValue(""));
        } else if (action.equals(MENU_ITEMS[12])) {
            openChatWith(targetItemId, "");
        } else if (action.equals(MENU_ITEMS[23])) {
            ServerConnection.showErrorDialog(targetId, targetItemId);
        } else if (action.equals(MENU_EXTRA[153])) {
            checkAction(targetId, 2);
        } else if (action.equals(MENU_ITEMS[20])) {
            checkAction(targetId, 1);
        } else if (action.equals(MENU_EXTRA[1])) {
            ParamList.getInstance();
            ParamList.send(1107, new NumberValue((short) 29),
                    new IntValue(targetId));
        } else if (action.equals(MENU_EXTRA[68]) || action.equals(MENU_ITEMS[22])) {
            if (scene.itemId / 1000 == 43) {
                ParamList.getInstance();
                ParamList.send(1023, new NumberValue((short) 60),
                        new IntValue(0));
            } else {
                Dialogs.sendSummonRequest(new IntValue(targetId));
            }
        } else {
            if (!action.equals(MENU_EXTRA[12])) {
                return false;
            }
            ScreenManager.showMessage("\u6682\u672a\u5f00\u653e\uff01");
        }
        return true;
    }

    public final void onTargetSelected() {
        GameScene firstScene = ScreenManager.findByType(1);
        GameScene listScene = ScreenManager.findByType(11);
        String text1 = firstScene != null ? firstScene.getEntity(1003).getText() : null;
        // text1 is null when scene 1 is not open, so the comparison fails and the message is
        // shown. adminName is set at login.
        if (adminName.equals(text1)) {
            int idx = listScene.upAction - 11001;
            ParamList.getInstance();
            ParamList.send(1081, new IntValue(((Item[]) items.elementAt(idx))[0].getValue()),
                    new ByteMessage((byte) 1));
        } else {
            ScreenManager.showMessage(MESSAGES[640]);
        }
    }

    public final void openPanel(int itemType) {
        Item[] info = SessionState.findRowBySlot(itemType, SessionState.getShortcuts());
        if (info != null) {
            switch (info[0].getValue()) {
                case 0:
                case 21:
                case 22:
                case 23:
                case 24:
                    break;
                case 1:
                    openBag();
                    break;
                case 2:
                    Dialogs.showInfo(null, 0, new IntValue(SessionState.activePlayer.getActorId()));
                    break;
                case 3:
                    SceneController.getInstance().createScene();
                    break;
                case 4:
                    GameHud.setupInventoryPage(null, 22, 0);
                    break;
                case 5:
                    if (Dialogs.teamSize() > 0) {
                        GameHud.createStorageWindow(null, -1, 0, 2);
                    } else {
                        Dialogs.createListPanel();
                    }
                    break;
                case 6:
                    dataSource.openMailbox(null);
                    break;
                case 7:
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
                    ServerConnection.saveSettings();
                    break;
                case 8:
                    dataSource.openStore(0);
                    break;
                case 9:
                    Dialogs.makeEntryFor(null, 0);
                    break;
                case 10:
                    createChatWindow(unreadCount() > 0 ? MENU_ITEMS[12] : null);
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
                    GameView.keyPressed = GameView.keyDown = KEY_CODES[info[0].getValue() - 14 + 2];
                    break;
                case 18:
                    handleCurrentActivity();
                    break;
                case 19:
                    ++SessionState.pageIndex;
                    if (SessionState.pageIndex > 1) {
                        SessionState.pageIndex = 0;
                    }
                    MainScene.getInstance().loadPartyEntries();
                    break;
                case 20:
                    ScreenManager.showMessage("暂未开放！");
                    break;
                default:
                    int groupType = info[0].getValue() / 1000000;
                    int id = info[3].getValue();
                    if (groupType == 9) {
                        Item[] mapItem = SessionState.findSkill(id, SessionState.queuedNodes);
                        if (mapItem != null) {
                            MapView.handleTap(SessionState.activePlayer, mapItem);
                        } else {
                            findOnMap(id);
                        }
                    } else if (groupType == 8) {
                        ItemTags item = SessionState.findTag(id, SessionState.effects, true);
                        if (item != null) {
                            if (ItemTags.isValidNumber(219, (int) ItemTags.toUnsigned(id))) {
                                if (item.tier <= SessionState.activePlayer.getLevel()) {
                                    MapView.handleTap(SessionState.activePlayer, item.gems);
                                } else {
                                    ScreenManager.showMessage(MESSAGES[29]);
                                }
                            } else {
                                ParamList.getInstance();
                                ParamList.send(1009, new NumberValue((short) 4),
                                        new IntValue(item.code),
                                        new IntValue(SessionState.activePlayer.getActorId()));
                            }
                        } else {
                            String typeName = MESSAGES[10].substring(0, 4);
                            ScreenManager.showMessage(new StringBuilder(String.valueOf(typeName)).append(info[2].toString()).append(MENU_EXTRA[142]).toString());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shortcut to a map entry (group 9) that is not in SessionState.queuedNodes. No code in the
     * tree shows what is done then, so this does nothing.
     */
    private void findOnMap(int id) {
    }

    public final void handleDropItem(int dropIndex, GameScene scene) {
        if (SessionState.findItem(dropIndex, SessionState.effects) != null) {
            if (scene == null) {
                scene = createDefaultPacket();
            }
            if (scene != null) {
                dispatchAction(scene);
                dispatchByCategory(scene);
            }
        }
    }

    public final void handleGroupCallback(GameScene scene) {
        String text2 = ServerConnection.loadBannerText(10);
        if (text2.equals(MESSAGES[120])) {
            Dialogs.makeEntryFor(null, 7);
        } else if (text2.equals(MESSAGES[121])) {
            ScreenManager.showDialog("", MESSAGES[123], scene.itemId + 2, -1, true,
                    scene, null);
        } else if (text2.equals(MENU_ITEMS[41])) {
            Widget label = GameScene.findEntity(scene, 21013, 1000);
            String targetName = label.getText();
            int memberCount = this.groupMembers.size();
            // members are stored as name/status pairs, one slot list per pair
            for (int i = 0; i < memberCount; i += 2) {
                if (targetName.equals((String) this.groupMembers.elementAt(i))) {
                    this.groupMembers.removeElementAt(i);
                    this.groupMembers.removeElementAt(i);
                    for (int slot = i / 2; slot < this.groupSlots.length - 1; slot++) {
                        this.groupSlots[slot] = this.groupSlots[slot + 1];
                    }
                    this.groupSlots[this.groupSlots.length - 1] = new Vector();
                    ItemGrid.trimRows(scene, 21013, -1, "");
                    break;
                }
            }
        } else if (text2.equals(MENU_ITEMS[2]) && scene.upAction == 21013) {
            Widget label = GameScene.findEntity(scene, 21013, 1000);
            openChatWith(label.getText(), MENU_ITEMS[12]);
        }
    }

    public final void sendChatMessage(GameScene gameScene, int targetComponent, int channelType) {
        TextField textField = (TextField) gameScene.getEntity(targetComponent);
        String message = textField.getText();
        if (message.equals("")) {
            ScreenManager.showMessage("对不起，无法发送此消息！");
            return;
        }
        textField.setText("");
        this.currentTarget2 = message;
        if (channelType == 2021) {
            if (System.currentTimeMillis() - flags2 < chatIntervalMs) {
                ScreenManager.showMessage(new StringBuilder(String.valueOf(MENU_EXTRA[13])).append(MESSAGES[263]).append(chatIntervalMs / 1000).append(MESSAGES[264]).toString());
                return;
            }
            flags2 = System.currentTimeMillis();
        } else if (channelType == 2017) {
            if (System.currentTimeMillis() - lastTime < 10000L) {
                ScreenManager.showMessage(new StringBuilder(String.valueOf(MENU_ITEMS[77])).append(MESSAGES[263]).append(10).append(MESSAGES[264]).toString());
                return;
            }
            lastTime = System.currentTimeMillis();
        }
        String combined = new StringBuilder(String.valueOf(getTypePrefix(channelType))).append(message).toString();
        String targetStr;
        if (gameScene.itemId / 1000 == 22 || gameScene.itemId / 1000 == 20) {
            targetStr = this.currentTarget;
        } else {
            targetStr = "";
        }
        StringBuffer builder = UiHelper.appendString((StringBuffer) null, combined);
        String result = expandTags(getTypePrefix(channelType), translateMarkup(builder.toString()));
        StringBuffer footer = UiHelper.appendString((StringBuffer) null, buildPrompt(channelType, SessionState.activePlayer.getActorId(), SessionState.activePlayer.getLabel(), targetStr, true, true));
        UiHelper.appendString(footer, result);
        recordMessage(channelType, footer.toString(), this.currentTarget, false, gameScene);
        StringBuffer mapFooter = UiHelper.appendString((StringBuffer) null, buildPrompt(channelType, SessionState.activePlayer.getActorId(), SessionState.activePlayer.getLabel(), this.currentTarget, true, false));
        UiHelper.appendString(mapFooter, result);
        MainScene.getInstance().showBubble(mapFooter.toString(), false);
        PacketDispatcher.sendTextMessage(channelType, combined.substring(2, 3).equals("/") ? result.substring(2, result.length()) : result, this.currentTarget, SessionState.activePlayer.getLabel());
    }

    public final void resetListByType(int listType) {
        switch (listType) {
            case 17:
                ServerConnection.saveLists();
                break;
            case 23:
                // the settings screen closes: its choices are kept for the next start
                ServerConnection.saveSettings();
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
                panel.showTooltip(0);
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
                gameScene.setAttachment(0, new IntValue(0));
                gameScene.setAttachment(1, new IntValue(1));
            case 44:
                if (MainScene.selectedSlot != -1) {
                    MainScene.frameTotal = MainScene.selectedSlot;
                }
                MainScene.selectedSlot = -1;
                cityList = new Vector();
                Dialogs.dialogItems = new Vector();
                Dialogs.bagOwner.removeAllElements(); // the window's own list starts empty, as dialogItems
                gameScene.setAttachment(0, new IntValue(0));
                gameScene.setAttachment(1, new IntValue(0));
                gameScene.setAttachment(2, new IntValue(0));
                break;
            case 36:
                pageLists = new Vector[]{
                        new Vector(),
                        new Vector(),
                        new Vector(),
                        };
                break;
            case 68:
                ItemGrid grid68 = (ItemGrid) gameScene.getEntity(68003);
                gameScene.setAttachment(0,
                        new IntValue(grid68.getRowCount()));
                break;
            case 93:
                chatList = new Vector(5);
                gameScene.setAttachment(0, new IntValue(1));
                gameScene.setAttachment(1, new IntValue(0));
                gameScene.setAttachment(2, new StringValue(""));
                gameScene.setAttachment(3, new StringValue(""));
                gameScene.setAttachment(4, new IntValue(0));
                gameScene.setAttachment(5, (Object) null);
                break;
            case 95:
                friendList = new Vector();
                gameScene.setAttachment(0, new LongValue(System.currentTimeMillis()));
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
                Dialogs.bagOwner.removeAllElements(); // the window's own list starts empty, as dialogItems
            case 146:
                if (typeId == 146) {
                    entries = new Vector();
                }
                gameScene.setAttachment(0, new IntValue(0));
                gameScene.setAttachment(1, new IntValue(0));
                gameScene.setAttachment(2, new IntValue(1));
                ItemGrid grid146 = (ItemGrid) gameScene.getEntity(gameScene.itemId + 5);
                gameScene.setAttachment(3, grid146.columnWidths);
                gameScene.setAttachment(4,
                        new LongValue(System.currentTimeMillis()));
                break;
            default:
                break;
        }
    }

    public final void handleTradeCheck(GameScene gameScene) {
        int id = gameScene.upAction;
        if (id == 22001) {
            openSelectDialog(gameScene, false);
        } else if (id == 22003) {
            if (((ScrollMenu) gameScene.focus).getTotalHeight() < 5) {
                gameScene.setCurrent(22001);
            } else if (!handleMenuChoice((ScrollMenu) gameScene.focus)) {
                String text4 = ((ScrollMenu) gameScene.focus).getSelectedText();
                String[] actions = null;
                if (!text4.equals("") && !text4.equals(SessionState.activePlayer.getLabel()) && !text4.equals(MENU_EXTRA[169])) {
                    actions = new String[]{
                            MENU_ITEMS[2],
                            MENU_ITEMS[22],
                            MENU_ITEMS[23]};
                }
                String statusMsg = getHistoryItem(((ScrollMenu) gameScene.focus).getSelectedIndex(), gameScene);
                if (!statusMsg.equals("")) {
                    statusMsg = statusMsg.substring(statusMsg.indexOf("：") + 3, statusMsg.length());
                }
                GameHud.showInfo(text4, statusMsg, true, actions, gameScene);
            }
        }
    }

    public final void openTradeWindow(GameScene gameScene, int tradeType) {
        if (gameScene == null) {
            gameScene = ScreenManager.create(44);
        }
        gameScene.setAttachment(0, new IntValue(tradeType));
        if (tradeType != 2) {
            setOptionLabels(gameScene, tradeType, 44001);
            ((ListBox) gameScene.getEntity(44001)).onResize(0);
            buildItemPanel(gameScene, 44004, tradeType, false);
        } else {
            gameScene.hideEntity(44001);
        }
        gameScene.setStatsArray(44003, 3, 0, ((ItemGrid) gameScene.getEntity(44003)).getRowCount(), null);
        applyItemAction(gameScene, 44003, 44001, 2);
        ItemGrid grid = (ItemGrid) gameScene.getEntity(44003);
        gameScene.contentHeight = grid.y + grid.height - 10;
    }

    public final void openItemWindow(GameScene gameScene, int itemType, int setIndex) {
        if (gameScene == null) {
            gameScene = ScreenManager.create(145);
        }
        gameScene.setStatsArray(145005, 2, 0, ((ItemGrid) gameScene.getEntity(145005)).getRowCount(), null);
        ((ItemGrid) gameScene.getEntity(145005)).onResize(0);
        gameScene.setEnabled(true);
        gameScene.getAttachment(0).setValue(itemType);
        gameScene.getAttachment(1).setValue(setIndex);
        dispatchAction(gameScene);
        setOptionLabels(gameScene, itemType, 145003);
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
        groupSlots = new Vector[10];
    }

    public final void handleConfirm(GameScene gameScene) {
        if (gameScene.getAttachment(0).getValue() == 1) {
            // Back to the chat window with the menuLabels[12] channel selected, where openChatWith set 1.
            createChatWindow(MENU_ITEMS[12]);
        }
        ScreenManager.show(22, (byte) 3, null);
    }

    public final int unreadCount() {
        int memberCount = this.groupMembers.size();
        int count = 0;
        for (int i = 0; i < memberCount / 2; ++i) {
            if (!this.groupMembers.elementAt(i * 2 + 1).equals("0")) {
                ++count;
            }
        }
        return count;
    }

    public final Object getPendingPacket() {
        GameScene chatScene = ScreenManager.findByType(93);
        return getSlotValue(chatScene, 93006, 93005, chatList, true);
    }

    public final void dispatchByCategory(GameScene scene) {
        int category = scene.itemId / 1000;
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
            case 122:
                // the key settings: the bindings again (a 1523 reply changed them)
                populateLists(scene);
                break;
            default:
                break;
        }
    }

    public final void processPendingQueue(GameScene scene) {
        while (this.chatList != null) {
            int stepId = scene.upAction;
            if (scene.upAction != 93005) {
                if (stepId == 93008) {
                    scene.setCurrent(93005);
                    continue;
                } else if (stepId == 93009) {
                    scene.setCurrent(93005);
                    closeSearch();
                    break;
                } else {
                    break;
                }
            }
            Object value = getSlotValue(scene, 93006, 93005, this.chatList, false);
            if (value != null) {
                if (this.labels == null || ((ListBox) scene.getEntity(93006)).getText().equals(MENU_EXTRA[14])) {
                    confirmSelection(scene);
                } else {
                    ServerConnection.buildListMenu(this.labels, scene);
                }
            }
            break;
        }
    }

    public final void fillCardUpdate(GameScene scene, int listId) {
        ItemTags info = selectItem(true);
        ItemGrid grid = (ItemGrid) scene.getEntity(listId);
        ItemSlot itemSlot1 = (ItemSlot) grid.getCell(1);
        itemSlot1.itemId = info.code;
        itemSlot1.iconSize = 32;
        itemSlot1.itemCode = info.index;
        itemSlot1.setItem(info);
        ItemSlot itemSlot2 = (ItemSlot) grid.getCell(2);
        itemSlot2.setName(info.title);
        itemSlot2.codeText = UiHelper.maskedDigit((long) info.index);
        if (listId == 17006) {
            MainScene.slotItems[0] = new IntValue(info.durability);
            MainScene.slotItems[1] = new StringValue(info.title);
            MainScene.slotItems[2] = new IntValue(info.index);
        } else {
            MainScene.slotItems[4] = new IntValue(info.durability);
            MainScene.slotItems[5] = new StringValue(info.title);
            MainScene.slotItems[6] = new IntValue(info.index);
        }
    }

    public final Creature getPendingResult() {
        GameScene chatScene = ScreenManager.findByType(93);
        return (Creature) getSlotValue(chatScene, 93006, 93005, chatList, true);
    }


    public final void handleSocketMenu(GameScene scene) {
        String label = ServerConnection.loadBannerText(10);
        Object selection = getSlotValue(scene, 93006, 93005, chatList, false);
        Widget widget = GameScene.findEntity(scene, 93005, -1);
        if (label.equals(GameStrings.menuLabels[2])) {
            if (GameStrings.offsetY == 93 && selection instanceof Widget) {
                if (((Widget) selection).downAction == 32) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.upAction), new IntValue(0));
                } else if (((Widget) selection).downAction == 2) {
                    ParamList.getInstance().send(1127, new ByteMessage((byte)29), new IntValue(widget.upAction));
                } else if (((Widget) selection).downAction == 64) {
                    Dialogs.sendCheckPacket(new IntValue(widget.upAction), new StringValue(""));
                } else if (((Widget) selection).downAction == 131072) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)8), new IntValue(widget.upAction), new ByteMessage((byte)0));
                }
            } else if (!(selection instanceof ItemTags) && (!(selection instanceof Widget) || ((Widget) selection).upAction != 32)) {
                if (!(selection instanceof Creature) && (!(selection instanceof Widget) || ((Widget) selection).upAction != 2)) {
                    if (selection instanceof Unit || selection instanceof Widget && ((Widget) selection).upAction == 64) {
                        Dialogs.sendCheckPacket(new IntValue(widget.upAction), new StringValue(""));
                    }
                } else {
                    ParamList.getInstance().send(1127, new ByteMessage((byte)29), new IntValue(widget.upAction));
                }
            } else if (GameStrings.offsetY == 8) {
                GameScene bagScene = ScreenManager.findByType(8);
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.upAction), bagScene.getAttachment(1));
            } else {
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.upAction), new IntValue(0));
            }
        } else if (label.equals(GameStrings.menuTexts[9])) {
            if (GameStrings.offsetY == 93) {
                String text = scene.getAttachment(3).toString();
                if (text.equals("")) {
                    sendArgs(scene);
                } else {
                    String name = ((ItemSlot) widget).tooltip;
                    ScreenManager.showDialog(UiHelper.replaceAll(text, "@#", name.indexOf("  ") >= 0 ? name.substring(0, name.indexOf("  ")) : name), "",
                            scene.itemId + 3, -1, false, scene, null);
                }
            } else if (GameStrings.offsetY == 57) {
                if (scene != null) {
                    GameScene parent = ScreenManager.findByType(57);
                    if (parent != null) {
                        int focus = parent.upAction;
                        String message;
                        if (focus == 57004) {
                            int kind = parent.getAttachment(0).getValue();
                            if (kind == 2878) {
                                if (((Creature) selection).getAttack() < 20) {
                                    message = GameStrings.notices[540];
                                    if (((Creature) selection).getLevel() % 10 > 0) {
                                        message = UiHelper.replaceAll(message, GameStrings.menuLabels[69], GameStrings.menuLabels[111]);
                                    }
                                } else {
                                    message = null;
                                }
                            } else if (kind == 2826 && ((ItemTags) selection).index % 100000 / 10000 == 9) {
                                message = GameStrings.notices[533];
                            } else {
                                message = null;
                            }
                        } else if (focus == 57006 && parent.getAttachment(0).getValue() == 2878
                                && ((Creature) selection).getActorId() == GameScene.findEntity(parent, 57004, 1000).downAction) {
                            message = GameStrings.notices[542];
                        } else {
                            message = null;
                        }
                        if (message != null) {
                            ScreenManager.showMessage(message);
                        } else {
                            confirmSelection(scene);
                        }
                    }
                }
            } else if (GameStrings.offsetY == 20) {
                GameScene parent = ScreenManager.findByType(GameStrings.offsetY);
                if (parent != null && parent.upAction == 20004) {
                    applySelection(scene, selection);
                } else {
                    confirmSelection(scene);
                }
            } else if (GameStrings.offsetY == 52) {
                ParamList.getInstance().send(1534, new NumberValue((short)25), new IntValue(widget.upAction), new IntValue(0));
                ScreenManager.closeType(93);
            } else if (GameStrings.offsetY != 70 && GameStrings.offsetY != 104) {
                if (GameStrings.offsetY == 53) {
                    ParamList.getInstance().send(1534, new NumberValue((short)28), new IntValue(widget.upAction), new IntValue(0));
                    ScreenManager.closeType(93);
                } else {
                    confirmSelection(scene);
                }
            } else {
                applySelection(scene, selection);
            }
        } else if (label.equals(GameStrings.menuTexts[162])) {
            if (GameStrings.offsetY == 53) {
                scene.getEntity(93007).upAction = widget.upAction;
                ScreenManager.showDialog("\u662f\u5426\u9576\u5d4c" + ((ItemSlot) widget).tooltip + "*0\u81f3\u8be5\u5b54\u4e2d\uff1f", "",
                        scene.itemId + 4, -1, false, scene, null);
            }
        } else {
            confirmSelection(scene);
        }
    }

    public final void initMenu(GameScene scene, int i1) {
        if (scene == null) {
            scene = ScreenManager.create(19);
        }
        scene.getAttachment(1).setValue(i1);
        if (i1 == 1) {
            dispatchAction(scene);
            scene.getEntity(19003).setStyle(32768, true);
        } else {
            scene.title = "\u516c\u4f1a\u4ed3\u5e93";
            scene.hideEntity(19004);
            scene.hideEntity(19006);
            scene.showEntityById(19008);
            scene.showEntityById(19009);
        }
        applyItemAction(scene, 19001, 0, 2);
        applyItemAction(scene, 19005, 1, 2);
        ItemGrid grid = (ItemGrid) scene.getEntity(19006);
        scene.contentHeight = grid.y + grid.height - 10;
    }

    public final void openBag() {
        GameScene scene = ScreenManager.create(95);
        scene.title = GameStrings.menuTexts[4];
        ParamList.getInstance().send(1009, new NumberValue((short)78));
        ((ItemSlot)scene.getEntity(95022)).loadModel(SessionState.activePlayer.getArmor(), 1);
        buildItemPanel(scene, 95024, 0, false);
        refreshSlots(scene);
        applyItemAction(scene, 95023, 95001, 0);
        ItemGrid grid = (ItemGrid) scene.getEntity(95024);
        scene.contentHeight = grid.y + grid.height - 10;
    }
    public final void applyQuantity(GameScene scene) {
        GameScene scene2 = ScreenManager.findByType(1);
        GameScene scene3 = ScreenManager.findByType(GameStrings.offsetY);
        int quantity = 1;
        if (scene2 != null) {
            quantity = ((TextField)scene2.getEntity(1003)).getNumber();
        }
        ItemTags selectedItem = selectItem(false);
        if (quantity <= 0 || quantity > computeSlotOffset(scene3, selectedItem)) {
            ScreenManager.showMessage(GameStrings.notices[200]);
            return;
        }
        if (GameStrings.offsetY == 70) {
            GameScene.findEntity(scene3, 70020, 0).rightAction = quantity;
        } else if (GameStrings.offsetY == 20) {
            GameScene.findEntity(scene3, 20004, -1).rightAction = quantity;
        } else {
            GameScene.findEntity(scene3, 104009, -1).rightAction = quantity;
        }
        confirmSelection(scene);
    }

    public final void showConfirmDialog() {
        GameScene scene = ScreenManager.create(122);
        ParamList.getInstance().send(1523, new ByteMessage((byte)2));
        scene.title = GameStrings.notices[112];
        populateLists(scene);
    }
    public final void handleItemUse(GameScene scene) {
        String label = GameScene.getLabel(scene, 44001);
        Widget entity2 = GameScene.findEntity(scene, 44003, -1);
        GameScene quantityDialog = ScreenManager.findByType(1);
        if (scene.upAction == scene.itemId + 1 && quantityDialog != null && entity2 != null) {
            // OK in the quantity dialog opened below (its result code is itemId + 1): buy that many
            // of the goods under the cursor, named by the cell's down action: the shop's row (its up
            // action too), the mall's goods code (its up action is the row in its own tab only).
            ParamList.getInstance().send(1033, new NumberValue((short)10), new IntValue(entity2.downAction),
                    new NumberValue((short)((TextField)quantityDialog.getEntity(1003)).getNumber()));
            GameView.setBusy(true, false);
            return;
        }
        if (scene.upAction == scene.itemId + 2 && entity2 != null) {
            // OK in the sale question below (您是否出售【…】？, result itemId + 2): sell the bag item under the
            // cursor, the whole of it, with the shop family's item sender (1033/11 [id, .., kind, count])
            ItemTags sold = SessionState.findItem(entity2.upAction, SessionState.effects);
            PacketDispatcher.sendCommand((byte) 11, sold.code, sold.index, sold.scale);
            GameView.setBusy(true, false);
            return;
        }
        if (scene.upAction != 44003 || entity2 == null) {
            return;
        }
        if (label.equals(GameStrings.menuLabels[10]) || label.equals(GameStrings.menuTexts[10])) {
            if (label.equals(GameStrings.menuLabels[10])) {
                ItemTags item = SessionState.findItem(entity2.upAction, SessionState.effects);
                if (!isLocked(item, 4)) {
                    ItemTags selectedItem = item;
                    StringBuffer stringBuffer = null;
                    stringBuffer = UiHelper.appendString(stringBuffer, GameStrings.notices[366]);
                    UiHelper.appendString(stringBuffer, "\u3010");
                    UiHelper.appendString(stringBuffer, UiHelper.maskedDigit((long)selectedItem.index));
                    UiHelper.appendString(stringBuffer, selectedItem.title);
                    UiHelper.appendString(stringBuffer, "*0\u3011\uff1f");
                    ScreenManager.showDialog(stringBuffer.toString(), "", scene.itemId + 2, -1, false, scene, null);
                }
            } else if (label.equals(GameStrings.menuTexts[10])) {
                ParamList.getInstance().send(1033, new NumberValue((short)10), new IntValue(entity2.upAction), new NumberValue((short)0));
            }
        } else {
            ItemTags selectedItem;
            if (label.equals(GameStrings.menuLabels[9])) {
                selectedItem = SessionState.findItem(entity2.upAction, Dialogs.itemList);
            } else {
                selectedItem = SessionState.findItem(entity2.upAction, cityList);
            }
            refreshPanel(scene); // the tapped goods' text into 44002 (a tap moves the cursor without an event)
            GameScene scene2 = ScreenManager.showDialog(((ItemSlot)scene.getEntity(44002)).tooltip, "", scene.itemId + 1, -1, true, scene, null);
            ScrollMenu menu2 = (ScrollMenu)scene2.getEntity(1001);
            menu2.height = GameStrings.defaultWidth << 2;
            menu2.setStyle((menu2.getTotalHeight() <= menu2.height) ? 32 : 288, true);
            TextField textField = (TextField)scene2.getEntity(1003);
            textField.setMaxLength(2);
            textField.setMode(1); // digits: the OK reads the quantity with getNumber, which needs mode 1
            scene2.setEntityText(1003, "1");
            Dialogs.refreshHeader(scene2, scene, selectedItem, GameStrings.notices[368], GameStrings.notices[360]);
        }
    }
    public final void refreshPanel(GameScene panel) {
        int i1;
        ScrollMenu menu;
        switch (panel.itemId / 1000) {
            case 19:
                if (panel.upAction == 19001 || panel.upAction == 19005) {
                    int entryId = panel.upAction;
                    Widget widget = GameScene.findEntity(panel, entryId, -1);
                    ItemGrid grid = (ItemGrid)panel.getEntity(entryId);
                    if (widget == null || widget.upAction == -1) {
                        this.panel.showTooltip(0);
                        return;
                    }
                    int description = grid.getCellX(grid.getGroup(), true);
                    int statsInfo = grid.getCellY(grid.getGroup(), true);
                    this.panel.showTooltip(entryId, description, statsInfo, UiHelper.splitString(((ItemSlot)widget).tooltip, "_"));
                    this.panel.showTooltip(entryId);
                }
                return;
            case 44:
                String label = GameScene.getLabel(panel, 44001);
                panel.getEntity(44003);
                Widget widget2 = GameScene.findEntity(panel, 44003, -1);
                if (label.equals(GameStrings.menuTexts[10]) || widget2 == null) {
                    this.panel.showTooltip(0);
                    return;
                }
                String statsInfo2;
                if (label.equals(GameStrings.menuLabels[10])) {
                    ItemTags item = SessionState.findItem(((ItemSlot)widget2).upAction, SessionState.effects);
                    statsInfo2 = describeItem(item, true);
                    UiHelper.splitString(statsInfo2, "_");
                } else {
                    StringBuffer buffer = null;
                    buffer = UiHelper.appendString(buffer, GameStrings.notices[89]);
                    UiHelper.appendString(buffer, UiHelper.maskedDigit((long)((ItemSlot)widget2).downAction));
                    UiHelper.appendString(buffer, ((ItemSlot)widget2).tooltip);
                    statsInfo2 = (buffer).toString();
                    UiHelper.splitString(statsInfo2, "_");
                }
                ScrollMenu menu2 = (ScrollMenu)panel.getEntity(44005);
                int i2 = menu2.height;
                menu2.clear();
                menu2.loadItems(statsInfo2);
                menu2.height = i2;
                ItemSlot slot2 = (ItemSlot)panel.getEntity(44002);
                slot2.tooltip = statsInfo2;
                menu2.scrollOffset = 0;
                menu2.setStyle(256, menu2.getTotalHeight() > menu2.height);
                return;
            case 93:
                i1 = 93005;
                menu = (ScrollMenu)panel.getEntity(93007);
                break;
            case 95:
                i1 = panel.upAction;
                menu = (ScrollMenu)panel.getEntity(95021);
                break;
            default:
                return;
        }
        menu.clear();
        if (panel.upAction == i1) {
            Widget w = GameScene.findEntity(panel, i1, -1);
            if (w != null) {
                menu.addDelimitedItems(((ItemSlot)w).tooltip);
            }
        }
    }

    public final void buildOptionsPanel(GameScene panel) {
        boolean flag = true;
        int entryId = panel.upAction;
        String label = GameScene.getLabel(panel, 95001);
        if (entryId == 95023) {
            Widget widget = GameScene.findEntity(panel, 95023, -1);
            if (widget == null || widget.upAction == -1) {
                return;
            }
            int id = widget.downAction;
            String statsInfo;
            String[] list2;
            ItemTags sel = SessionState.findItem(widget.upAction, friendList);
            if (label.equals(GameStrings.menuLabels[120])) {
                list2 = new String[]{GameStrings.menuLabels[8], GameStrings.menuLabels[140], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                if (ItemTags.isValidNumber(110, id) && !ItemTags.isValidNumber(208, id)) {
                    flag = true;
                } else {
                    flag = false;
                }
            } else if (ItemTags.isValidNumber(110, id) && !ItemTags.isValidNumber(208, id)) {
                list2 = new String[]{GameStrings.notices[169], GameStrings.menuLabels[113], GameStrings.menuLabels[5], GameStrings.menuTexts[160], GameStrings.menuTexts[161], GameStrings.menuTexts[162], GameStrings.menuLabels[27], GameStrings.menuLabels[142]};
            } else {
                if (ItemTags.isValidNumber(205, id) || ItemTags.isValidNumber(203, id)) {
                    if (ItemTags.toUnsigned(id) > ItemTags.toUnsigned(-2104967297) && ItemTags.toUnsigned(id) <= ItemTags.toUnsigned(-2094967297)) {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    } else {
                        list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    }
                } else if ((ItemTags.toUnsigned(id) > 2352810000L && ItemTags.toUnsigned(id) < 2352869999L) || (ItemTags.toUnsigned(id) > 2342110000L && ItemTags.toUnsigned(id) < 2342299999L) || (ItemTags.toUnsigned(id) > 2303000000L && ItemTags.toUnsigned(id) < 2304999999L)) {
                    list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else if (ItemTags.toUnsigned(id) > 2315000000L && ItemTags.toUnsigned(id) < 2319999999L) {
                    list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else if (id > -1934967296L && id < -1924967297L) {
                    list2 = new String[]{GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                    flag = false;
                } else {
                    if (sel.slot % 10 == 1) {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[95], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    } else {
                        list2 = new String[]{GameStrings.menuLabels[3], GameStrings.menuLabels[5], GameStrings.menuLabels[142]};
                        flag = false;
                    }
                }
            }
            statsInfo = describeItem(sel, flag);
            GameHud.showInfo(null, statsInfo, false, list2, panel);
        } else if (panel.upAction >= 95005 && panel.upAction <= 95016) {
            String[] list2;
            String statsInfo;
            if (((ItemSlot)panel.focus).tooltip.equals("")) {
                list2 = new String[]{GameStrings.menuLabels[2], GameStrings.notices[169]};
                showChoicePrompt(2, panel, 0, list2);
            } else {
                list2 = new String[]{GameStrings.menuTexts[160], GameStrings.menuTexts[161], GameStrings.menuTexts[162], GameStrings.menuLabels[27], GameStrings.menuLabels[19], GameStrings.menuLabels[142]};
                statsInfo = describeItem(findItemByCode(entryId), true);
                GameHud.showInfo(null, statsInfo, false, list2, panel);
            }
        } else if (entryId == 95026 && !label.equals(GameStrings.menuLabels[120])) {
            ParamList.getInstance().send(1009, new NumberValue((short)56), new ByteMessage((byte)0));
            GameView.setBusy(true, false);
        }
    }
    public final void sendMessage(GameScene scene) {
        ItemTags selectedItem = selectItem(true);
        ParamList.getInstance().send(1009, new NumberValue((short)5), new IntValue(selectedItem.code), new ByteMessage(toItemCode(scene.upAction)), new NumberValue((short)0), new IntValue(0));
    }

    public final void handleCommand(GameScene scene) {
        String label = ServerConnection.loadBannerText(10);
        Widget widget = GameScene.findEntity(scene, 145005, 1000);
        int mode = scene.getAttachment(0).getValue();
        String text;
        int subType;
        if (mode == 5) {
            text = (mode == 4 && GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[122])) ? widget.getText() : GameScene.findEntity(scene, 145005, 1000).getText();
            if (!tryHandleCommand(scene, widget.upAction, text, label)) {
                if (label.equals(GameStrings.menuTexts[55])) {
                    ParamList.getInstance().send(1132, new NumberValue((short)4), new IntValue(widget.upAction));
                } else if (label.equals(GameStrings.menuTexts[56])) {
                    ParamList.getInstance().send(1132, new NumberValue((short)1), new IntValue(widget.upAction));
                }
            }
            if (mode == 5) {
                ScreenManager.closeType(145);
            }
        } else if (label.equals(GameStrings.menuLabels[2])) {
            GameView.setBusy(true, false);
            subType = scene.getAttachment(1).getValue();
            if ((mode == 2 && (subType == 1 || GameScene.getLabel(scene, 145003).equals(GameStrings.menuLabels[9]))) || (mode == 6 && subType == 2)) {
                if (subType == 1 && GameScene.getLabel(scene, 145003).equals(GameStrings.menuTexts[46])) {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)22), new IntValue(widget.downAction));
                } else {
                    ParamList.getInstance().send(1032, new ByteMessage((byte)16), new IntValue(widget.downAction));
                }
            } else if (mode == 3) {
                Dialogs.createPetPropertyDialog(0, widget.upAction);
            } else {
                ParamList.getInstance().send(1032, new ByteMessage((byte)1), new IntValue(widget.upAction), new IntValue(0));
            }
        } else if (label.equals(GameStrings.menuLabels[8]) || label.equals(GameStrings.menuLabels[7])) {
            if (mode == 3) {
                int subType2 = label.equals(GameStrings.menuLabels[8]) ? 4 : 3;
                ParamList.getInstance().send(1130, new ByteMessage((byte)subType2), new IntValue(widget.upAction), new IntValue(MainScene.frameTotal));
            } else {
                ItemTags selected = SessionState.findItem(widget.upAction, cityList);
                int tailOpcode;
                if (label.equals(GameStrings.menuLabels[8])) {
                    tailOpcode = 30;
                    SessionState.removeCardFrom(selected.code, Dialogs.itemList);
                } else {
                    SessionState.removeCardFrom(selected.code, SessionState.effects);
                    tailOpcode = 29;
                }
                applyItemAction(scene, 145005, 145003, 2);
                PacketDispatcher.sendBattleAction((short)tailOpcode, MainScene.frameTotal, selected.code, (byte) selected.index);
            }
            GameView.setBusy(true, false);
        } else if (label.equals(GameStrings.menuLabels[9])) {
            subType = scene.itemId + 1;
            text = GameScene.findEntity(scene, 145005, 1001).getText();
            GameHud.openTextInput(scene, text, subType);
        } else if (label.equals(GameStrings.menuLabels[10])) {
            ItemTags selectedItem = SessionState.findItem(widget.upAction, cityList);
            if (!isLocked(selectedItem, 4)) {
                int i2 = selectedItem.points / 2;
                if (((ByteMessage)SessionState.activePlayer.entries.elementAt(21)).value == 1) {
                    i2 = ((selectedItem.points * 13 + 5) / 10) / 2;
                }
                if ((selectedItem.flags & 0x80) != 0) {
                    i2 *= selectedItem.scale;
                }
                if (i2 <= 0) {
                    i2 = 1;
                }
                ScreenManager.showDialog(new StringBuilder(String.valueOf(GameStrings.notices[409])).append("*2").append(selectedItem.title).append("*0").append(GameStrings.notices[43]).toString(), new StringBuilder(String.valueOf(GameStrings.notices[410])).append(":").append(i2).toString(), scene.itemId + 3, -1, false, scene, null);
            }
        }
    }

    public final void handleCityAction(GameScene scene) {
        int mode = scene.upAction;
        ItemSlot slot = (ItemSlot)GameScene.findEntity(scene, mode, -1);
        int row = ((ItemGrid)scene.getEntity(mode)).getGroup() + 1;
        if (slot != null) {
            if (mode == 36010) {
                ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], GameStrings.menuLabels[27]}, scene);
            } else if (mode == 36014 || mode == 36012) {
                if (GameScene.findEntity(scene, mode, -1).getText().equals(GameStrings.notices[50])) {
                    ScreenManager.showMessage(GameStrings.notices[51]);
                } else {
                    if (!slot.tooltip.equals("")) {
                        if (row == 1 && mode == 36014) {
                            GameHud.showInfo(null, slot.tooltip, false, null, scene);
                        } else {
                            GameHud.showInfo(null, slot.tooltip, false, new String[]{GameStrings.menuLabels[141], GameStrings.menuLabels[1]}, scene);
                        }
                    } else if (mode == 36014) {
                        openEntryList(scene, 11, null, SessionState.listB);
                    } else {
                        openEntryList(scene, 10, null, SessionState.listA);
                    }
                }
            } else if (mode == 36007) {
                GameHud.showInfo(null, "", false, new String[]{GameStrings.menuLabels[27]}, scene);
                ParamList.getInstance().send(1032, new ByteMessage((byte)24), new IntValue(slot.upAction), new ByteMessage((byte)0));
            }
        }
    }
}
