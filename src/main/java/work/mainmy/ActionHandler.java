package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.LongValue;
import app.model.NumberValue;

import java.util.Vector;

import work.actor.Actor;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.res.Sprite;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.Widget;

public final class ActionHandler {

	private static Vector[] sharedLists;

	private static ActionHandler instance;

	public static int channelMask;

	public Vector items;

	public Vector cityList;

	public Vector entries;

	public Vector friendList;

	public app.model.Item[] items2;

	public static String adminName;

	public Dialogs dataSource;

	public GameHud panel;

	public String currentTarget = "";

	public String currentTarget2 = "";

	private Vector chatList;

	private static int chatIntervalMs = 30000;

	private long lastTime;

	private String[] labels;

	private byte flags;

	private long flags2;

	private Vector entries2 = new Vector();

	private Vector pending = new Vector();

	private Vector guildMessages = new Vector();

	private Vector rows = new Vector();

	private Vector selected = new Vector();

	private Vector queuedTasks = new Vector();

	private Vector enemyNames = new Vector();

	private Vector blockedNames = new Vector(5);

	private Vector groupMembers = new Vector(5);

	/**
	 * One history list for each name pair in groupMembers, at the same index.
	 */
	private Vector groupSlots[] = new Vector[10];

	private ServerConnection dataHelper = ServerConnection.getInstance();

	/**
	 * Prepares an equipment overlay scene for use.
	 * @param window the scene to configure, or {@code null} to create a new one
	 */
	public static void fillEquipChoices(GameScene window) {
		GameScene scene = window == null ? ScreenManager.create(18) : window;
		ItemGrid grid = (ItemGrid) scene.getEntity(18003);
		// Rows 0 and 1 hold the two fixed labels: the selected equipment and the current
		// equipment.
		grid.addTextItem(new ItemSlot("选中装备", GameStrings.colorPalette[3], 0), 0);
		grid.addTextItem(new ItemSlot("当前装备", GameStrings.colorPalette[2], 0), 1);
	}

	/**
	 * Copies the panel text into the label of the current slot and stores the
	 * panel number in one of the main scene's slots.
	 * @param scene the scene whose equipment grid is being filled
	 */
	public static void applyItemSlot(GameScene scene) {
		int eventId = scene.eventId;
		Widget slot = GameScene.findEntity(scene, eventId, 1000);
		int value = ServerConnection.getPanelValue(0);
		String name = ServerConnection.loadBannerText(10);
		((ItemSlot) slot).setName(name);
		// Only events 17005 and 17007 store the panel number, in slots 3 and 7. Other events only
		// rename the slot.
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
		// Only the grant event 68003 is handled. With no recipient or no entry in cell 1, nothing
		// is shown.
		if (scene.eventId == 68003) {
			Actor player = SessionState.activePlayer;
			ItemSlot recipient = (ItemSlot) GameScene.findEntity(scene, 68003, 1001);
			ItemGrid perks = (ItemGrid) scene.getEntity(68002);
			if (recipient == null || perks.getCell(1) == null) {
				return;
			}
			// Only role 1 can confirm a grant. The confirmation reply comes back as eventCode + 3.
			if (player.getRole() == 1) {
				ScreenManager.showDialog("会长您确定让玩家：*3" + recipient.getText()
						+ "*0领取*2" + perks.getCell(1).getText() + "*0？", "", scene.eventCode + 3, -1, false, scene, null);
			} else {
				ScreenManager.showMessage("只有会长才有该权利！！");
			}
		}
	}

	// Returns the Vector passed as attached() value 2, if we have one and it is
	// non-empty.
	private static Vector getVectorArg(GameScene scene) {
		Object obj = scene.getAttached(2);
		if (obj instanceof Vector) {
			Vector theVector = (Vector) obj;
			// An empty Vector is treated like a missing one, so callers only need to check for
			// null.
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
		// The 12 slots 95005 to 95016 are refreshed. An empty slot shows frame n - 95005, from 0
		// to 11.
		for (int n = 95005; n <= 95016; n++) {
			ItemSlot slot = (ItemSlot) scene.getEntity(n);
			ItemTags item = findItemByCode(n);
			if (item != null) {
				slot.setName("");
				slot.setItem(item);
				slot.tooltip = (app.model.UiHelper.maskedDigit((long) item.index)) + item.title;
			} else {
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
		// Items without flag 0x80 have no count and always give 0.
		if ((item.flags & 0x80) != 0) {
			if (scene != null && scene.eventId == 20004) {
				ItemGrid grid = (ItemGrid) scene.getEntity(20004);
				int baseCount = item.scale;
				for (int n = grid.getCellCount() - 1; n >= 0; n--) {
					Widget cell = grid.getCell(n);
					if (cell == null) {
						continue;
					} else if (cell.rowId == 32 && cell.leftAction == item.code) {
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
			int match = ItemTags.tagFromName(readStringArg(scene, n));
			ItemGrid grid = (ItemGrid) scene.getEntity(eventId);
			if (match == -1 || match == 32768) {
				// With no lookup tag, the grid cell itself is the result. In list mode this is the
				// first cell of the cursor row.
				result = (grid.hasFlag(32) ? grid.getCell(grid.getCursorRow() * grid.getColumns()) : grid.getCell(grid.getGroup()));
			} else if (itemList != null) {
				int row;
				if (!grid.hasFlag(32)) {
					row = grid.getGroup();
					if (grid.hasFlag(8192)) {
						// With a scroll offset, whole scrolled rows come before the selected
						// group. For example, an offset of 2 with 3 columns and group 1 gives row
						// 7.
						row = grid.scrollState[0] * grid.getColumns() + row;
					}
				} else {
					row = grid.getCursorRow();
					if ((grid.style & 0x2000) != 0) {
						// In list mode the offset is counted in rows, so it is added without
						// multiplying by the column count.
						row = grid.scrollState[0] + row;
					}
				}
				// A row past the end of the list leaves the result null instead of throwing.
				if (row < itemList.size()) {
					result = itemList.elementAt(row);
				}
			}
		}
		// With closeScene set, the scene must not be null, because its time is read here.
		if (closeScene) {
			ScreenManager.closeType(scene.getTime() / 1000);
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
		// When set, this puts "id|name+" before the bracketed or plain part.
		if (addTimestamp) {
			app.model.UiHelper.appendLong(msg, senderId);
			app.model.UiHelper.appendString(msg, "|");
			app.model.UiHelper.appendString(msg, name);
			app.model.UiHelper.appendString(msg, "+");
		}
		if (addBrackets) {
			app.model.UiHelper.appendString(msg, GameStrings.notices[81]);
			// Only the bracketed form of type 2001 includes the message body. The plain form adds
			// fixed notices instead.
			if (type == 2001) {
				app.model.UiHelper.appendString(msg, GameStrings.notices[83]);
				app.model.UiHelper.appendString(msg, message);
			}
			app.model.UiHelper.appendString(msg, GameStrings.notices[82]);
		} else {
			// Type 2005, or a sender with this reserved name, ends the prefix with the reserved
			// name and a colon and skips the closing notice.
			if (type == 2005 || name.equals(GameStrings.menuTexts[169])) {
				app.model.UiHelper.appendString(msg, GameStrings.menuTexts[169]);
				app.model.UiHelper.appendString(msg, "：");
				return msg.toString();
			}
			app.model.UiHelper.appendString(msg, name);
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
		StringBuffer buf = app.model.UiHelper.appendString((StringBuffer) null, "#(");
		app.model.UiHelper.appendLong(buf, tags.durability);
		app.model.UiHelper.appendString(buf, ",");
		app.model.UiHelper.appendLong(buf, tags.code);
		app.model.UiHelper.appendString(buf, "a)");
		app.model.UiHelper.appendString(buf, app.model.UiHelper.maskedDigit((long) tags.index));
		if (tags.label != null) {
			if (showDetail) {
				StringBuffer replace = app.model.UiHelper.appendString((StringBuffer) null, "");
				// An exhausted count (zero or less) is marked with *2 before the number. For
				// example, scale 3 and step 5 give "3*0/5", while scale 0 gives "*20*0/5".
				if (tags.scale <= 0) {
					app.model.UiHelper.appendString(replace, "*2");  // mark an exhausted count
				}
				app.model.UiHelper.appendLong(replace, tags.scale);
				app.model.UiHelper.appendString(replace, "*0/");
				app.model.UiHelper.appendLong(replace, tags.step);
				// Every "@#" in the label is replaced by the count text. The stored label itself
				// is not changed.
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
			return SessionState.effectsByRange;
		default:
			return SessionState.listForMode(2);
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
		// The ten history lists are created together on first use, so checking slot 0 alone is
		// enough.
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
				// Counts are always stored with Integer.toString, so parsing them back cannot
				// fail.
				int visit = Integer.parseInt(str2);
				if (isFriend) {
					visit++;
				}
				// The count never goes above 10, however often the name is seen.
				if (visit > 10) {
					visit = 10;
				}
				groupMembers.setElementAt(Integer.toString(visit), i + 1);
				flag = true;
				// The matching name's messages live in the slot with the same pair index, so i / 2
				// turns the list position into the slot number, e.g. i = 6 gives slot 3.
				dataSize2 = i / 2;
				break;
			}
		}
		if (!flag) {
			groupMembers.addElement(name);
			groupMembers.addElement(Integer.toString(isFriend ? 1 : 0));
			int dataSize3 = groupMembers.size() / 2;
			if (dataSize3 > 10) {
				groupMembers.removeElementAt(0);
				groupMembers.removeElementAt(0);
				// After the oldest pair is dropped, each history list moves down one slot so slot
				// k still belongs to the k-th remaining pair.
				for (int j = 0; j < groupSlots.length - 1; j++) {
					groupSlots[j] = groupSlots[j + 1];
				}
				groupSlots[groupSlots.length - 1] = new Vector();
			}
			// After an eviction the new name is the last pair, so this gives slot 9. Without one
			// it gives the new pair's index.
			dataSize2 = groupMembers.indexOf(name) / 2;
		}
		if (content != null) {
			groupSlots[dataSize2].addElement(content);
			// Each name keeps only its 10 newest messages.
			if (groupSlots[dataSize2].size() > 10) {
				groupSlots[dataSize2].removeElementAt(0);
			}
		}
		return groupSlots[dataSize2];
	}

	/**
	 * Appends a message to a list, dropping the oldest one when it is full.
	 * @param v   the list
	 * @param msg the message to append
	 * @return the list
	 */
	private static Vector appendCapped(Vector v, String msg) {
		// The list keeps at most 50 messages, and the oldest is dropped first.
		if (v.size() >= 50) { // 只记录50条信息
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
		// With -1 the page is read from the list box. Otherwise the list box is moved to the
		// requested page so both agree.
		if (mode == -1) {
			mode = ((ListBox) scene.getEntity(23008)).getGroup();
		} else {
			scene.getEntity(23008).onResize(mode);
		}
		switch (mode) {
		case 0: {
			scene.removeFrom(23050, false, 1);
			for (int n = 23020; n <= 23040; n++) {
				// Entities 23025, 23036 and 23039 are shared by pages 0 and 1, so neither page
				// hides or shows them.
				if (n != 23039 && n != 23025 && n != 23036) {
					scene.hideEntity(n);
				}
			}
			for (int n = 23009; n <= 23019; n++) {
				scene.showEntityById(n);
			}
			// The scroll height ends at the bottom of the last entity on this page.
			scene.contentHeight = (scene.getEntity(23018).y + scene.getEntity(23018).height);
			scene.setCurrent(23012);
			ListBox listbox = (ListBox) scene.getEntity(23012);
			// The icons are built only the first time this page is shown. Later calls keep the
			// player's current choices.
			if (!listbox.hasIcons()) {
				((ItemSlot) scene.getEntity(23017)).setOverlay(new Sprite(((Actor.moveFlags & 0x10) == 0 ? 70018 : 70017)));
				listbox.setIcons(new Sprite[] {
					new Sprite(70017),
					new Sprite(Actor.bonusFlag ? 70018 : 70017),
					new Sprite(Dialogs.enabled ? 70017 : 70018),
					new Sprite(Actor.trimFlag ? 70017 : 70018)});
				ParamList.getInstance();
				ParamList.send(1056, new NumberValue((short) 33));
				listbox = (ListBox) scene.getEntity(23015);
				Sprite[] sprites = new Sprite[5];
				for (int i = 0; i < sprites.length; i++) {
					sprites[i] = new Sprite(70017);
				}
				// menuMode 1 to 3 selects icon 0 to 2, and mode 4 shares icon 1 with mode 2.
				sprites[(MainScene.menuMode == 4 ? 2 : MainScene.menuMode) - 1] = new Sprite(70018);
				// UiHelper.mode 0 selects icon 1, and mode m selects icon m + 2, so only modes 0
				// to 2 fit in the five icons.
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
			ListBox listbox = (ListBox) scene.getEntity(23038);
			if (!listbox.hasIcons()) {
				scene.getEntity(23028).colour = GameStrings.colorPalette[3];
				scene.getEntity(23029).colour = GameStrings.colorPalette[3];
				int[] vals = null;
				// Speed levels 1 and 2 use fixed presets. Level 3 reads the current settings, and
				// any other level leaves the options untouched.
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
					vals[0] = (MainScene.flagBits & 2) == 0 ? 0 : 1;
					vals[1] = (MainScene.flagBits & 1) == 0 ? 0 : 1;
					vals[2] = (Actor.moveFlags & 2) == 0 ? 0 : 1;
					// For these two options, 0 means the feature is on.
					vals[3] = MainScene.showMinimap ? 0 : 1;
					vals[4] = MainScene.showDebug ? 0 : 1;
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
				// The sound page hides 23025 and 23036 as well and keeps only 23039.
				if (n != 23039) {
					scene.hideEntity(n);
				}
			}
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
		GameScene scene = window == null ? ScreenManager.create(90) : window;
		// Attachments are set only on a new scene. A refresh reuses the rows stored when it was
		// created.
		if (window == null) {
			scene.setAttachment(0, itemVector);
			scene.setAttachment(1, new LongValue(System.currentTimeMillis()));
			scene.setAttachment(2, new NumberValue(eventCode));
		}
		Vector itemVector2 = (Vector) scene.getAttached(0);
		// An empty row list closes every type-90 scene and returns null.
		if (itemVector2.size() <= 0) {
			ScreenManager.closeType(90);
			return null;
		}
		// The grids are filled in this order, and full grids are skipped. Each grid's timer sits
		// at id + 3 and its range starts at id - 1.
		int[] eventCodes = { 90024, 90014, 90004 };
		for (int n = 0; n < eventCodes.length; n++) {
			ItemGrid itemGrid = (ItemGrid) scene.getEntity(eventCodes[n]);
			if (itemGrid.isFull()) {
				continue;
			}
			updateTimerEntry(scene, itemGrid, itemVector2, eventCodes[n] + 3);
			setRangeEnabled(scene, (eventCodes[n] - 1), true);
			scene.setCurrent(eventCodes[n]);
			// The loop stops early once the shared row list is empty.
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
		int size = itemVector != null ? itemVector.size() : 0;
		ItemGrid itemGrid = (ItemGrid) scene.getEntity(n);
		// A grid in list mode (flag 32) is left unchanged and null is returned.
		if (!itemGrid.hasFlag(32)) {
			if (size > itemGrid.getCellCount()) {
				itemGrid.growTo(size);
			} else {
				itemGrid.clearCells();
			}
			for (int i = 0; i < size; i++) {
				app.model.Item item[] = ((app.model.Item[]) itemVector.elementAt(i));
				ItemSlot slot = new ItemSlot("", 6, 2560);
				// The cell size comes from the slot's column and row. For example, with 3 columns,
				// i = 4 uses column 1 and row 1.
				slot.setSize(itemGrid.getColumnWidth((i % itemGrid.getColumns())), itemGrid.getRowHeight((i / itemGrid.getColumns())));
				// Grids 36012 and 36014 use another row layout: [0] row id, [1] position, [3]
				// card, [4] level, [5] name and [6] tooltip. Level 0 shows a dash and a fixed
				// icon.
				if (n == 36012 || n == 36014) {
					if (item[4].intValue() == 0) {
						slot.setNameAndIcon(item[5].toString(), "*6———", new Sprite(5610000));
						slot.colour = GameStrings.colorPalette[1];
					} else {
						StringBuffer sbBuffer = app.model.UiHelper.appendString((StringBuffer) null, "*6LV");
						app.model.UiHelper.appendLong(sbBuffer, item[4].intValue());
						slot.setNameAndIcon(item[5].toString(), sbBuffer.toString(), ItemTags.cardFromIndex(item[3].intValue()));
						slot.colour = GameStrings.colorPalette[6];
					}
					slot.rowId = item[0].intValue();
					slot.tooltip = item[6].toString();
					itemGrid.addTextItem(slot, item[1].intValue());
				} else {
					// The other grids use: [0] row id, [1] row key, [2] card, [3] level and [4]
					// name, and cells are placed in list order.
					StringBuffer sbBuffer = app.model.UiHelper.appendString((StringBuffer) null, "*6LV");
					app.model.UiHelper.appendLong(sbBuffer, item[3].intValue());
					slot.rowId = item[0].intValue();
					slot.rowKey = item[1].intValue();
					slot.setNameAndIcon(item[4].toString(), sbBuffer.toString(), ItemTags.cardFromIndex(item[2].intValue()));
					slot.colour = GameStrings.colorPalette[6];
					itemGrid.addTextItem(slot, i);
				}
			}
			// Grid 36007 gets its scroll style only after it is filled, so the scroll range covers
			// every row.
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
			// This needs the overlay cache to hold at least one record. Its field 2 is compared
			// with each row's field 1.
			app.model.Item[] currentData = ((app.model.Item[]) SessionState.overlayCache.elementAt(0));
			for (int i = 0; i < rowCount; i++) {
				app.model.Item[] data = (app.model.Item[]) nameVector.elementAt(i);
				if (data[1].intValue() == currentData[2].intValue() && option.equals(GameStrings.menuTexts[139])) {
					// the row matching the first cached record is left out for this option
					continue;
				}
				ItemSlot slot = new ItemSlot("", 0, 0);
				slot.rowId = data[0].intValue();
				// Options 138 and 139 read the card from field 2 and the text from field 4. Other
				// options use fields 1 and 2 and set a row key from field 3.
				if (option.equals(GameStrings.menuTexts[138]) || option.equals(GameStrings.menuTexts[139])) {
					slot.setOverlay(ItemTags.cardFromIndex(data[2].intValue()));
					slot.tooltip = "*0" + data[4].toString();
				} else {
					slot.rowKey = data[3].intValue();
					slot.setOverlay(ItemTags.cardFromIndex(data[1].intValue()));
					slot.tooltip = "*0" + data[2].toString();
				}
				// For option 139, rows that are kept go to position i - 1.
				if (data[1].intValue() != currentData[2].intValue() && option.equals(GameStrings.menuTexts[139])) {
					dialog.addTextItem(slot, i - 1);
				} else {
					dialog.addTextItem(slot, i);
				}
			}
			return dialog;
		}
		return null;
	}

	public static ActionHandler getInstance() {
		// The single instance is created on the first call.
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
		// Every message first goes into the all-channel list, then into the list for its own type.
		appendCapped(entries2, message);
		// 消息根据需要放入对应的数组中
		switch (type) {
		case 2000:
			appendCapped(pending, message);
			break;
		case 2001:
		case 2026:
			// Private messages go into the history for each name instead of a shared capped list.
			recordHistory(sender, outgoing, message);
			break;
		case 2003:
			appendCapped(rows, message);
			break;
		case 2004:
			appendCapped(guildMessages, message);
			break;
		case 2005:
		// Types 2005 and 2022 share one list.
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
			if (scene.eventCode / 1000 == 21) {
				String title = scene.getEntity(21007).getText();
				int curType = classifyMessage(title);
				// Channel 9 shows every type. Any other channel shows only messages of its own
				// type.
				if (curType == 9) {
					updateChatPanel(21001, message, scene);
				} else if (curType == type) {
					if (curType != 2001) {
						updateChatPanel(21001, message, scene); //现在的频道等于收到消息的类型，直接显示
					} else {
						// A private chat view is rebuilt from its title instead of having one line
						// appended.
						refreshPrivateChat(title, scene);
					}
				}
			}
			else if (scene.eventCode / 1000 == 22) {
				// In scenes 22 and 20, only messages from the current target are shown.
				if (sender.equals(currentTarget)) {
					updateChatPanel(22003, message, scene);
				}
			}
			else if (scene.eventCode / 1000 == 20) {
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
		// Panel 20024 takes lines as they are. Other panels wrap them.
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
		// Unknown list ids are ignored.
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
		// Clearing first means a refill does not repeat the old lines.
		box.clear();  // 刷出来之前，先清空列表
		for (int i = 0; i < listSize; i++) {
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
		// n must be 0 to 6 and selects the message type from this table, for example 1 gives 2001.
		// The state is sent as 1 for on and 0 for off.
		ParamList.send(1528, new ByteMessage((byte) 1), new NumberValue((new short[] {
				2021, 2001, 2003, 2004, 2017, 2005,
				2022 })[n]), new ByteMessage((byte) (!on ? 0 : 1)));
	}

	private void toggleBlock(String name, boolean allow) {
		String action = "：已被屏蔽！";
		// Unblocking removes only the first matching entry. The message is shown even when the
		// name was not in the list.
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

}
