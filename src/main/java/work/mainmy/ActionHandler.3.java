package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import engine.util.Prefs;
import app.model.UiHelper;

import java.util.Vector;

import work.tables.GameStrings;
import work.tables.Sprite;
import work.tables.TextFlow;
import work.actor.Creature;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.actor.Unit;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.TextField;
import work.widget.Widget;

public final class ActionHandler {

	public static int				chatChannels;

	private static ActionHandler	instance;

	public GameHud					panel;

	public Vector					items;

	public Vector					entries;

	private Vector					chatList;

	private String[]				labels;

	private byte					flags;

	private Vector					pending		= new Vector<>();

	private Vector					rows		= new Vector<>();

	private Vector					selected	= new Vector<>();

	private static ItemGrid buildGrid(final GameScene gameScene0, final String str, final int entityCode,
			final Vector vector) {
		// set when items are placed at their own rank instead of in list order
		boolean mask = false;
		Vector v = null;
		int mode = 0;
		GameScene screenScene = null;
		// The thousands part of the scene id selects the scene family, so 93123 gives 93.
		switch (gameScene0.pendingRemovals / 1000) {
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
		// A null list counts as empty, so the loops below never read it.
		final int count = vector != null ? vector.size() : 0;
		final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(entityCode);
		// Grids without flag 32 are filled cell by cell and always returned. Flagged grids use one
		// row per item and return null when setChoice refuses.
		if (!itemGrid.hasFlag(32)) {
			Sprite sprite = null;
			switch (entityCode) {
			case 95023:
			case 19005:
				itemGrid.growTo(63);
				if (!str.equals(GameStrings.menuLabels[120])) {
					mask = true;
					sprite = new Sprite(70014);
					// Cells from the stored count up to the grid size get the placeholder sprite.
					final int count1 = SessionState.Text.getCount(9);
					for (int m = count1; m < itemGrid.getCellCount(); ++m)
						itemGrid.addTextItem(sprite, m);
				}
				break;
			case 19001:
				sprite = new Sprite(70014);
				itemGrid.growTo(gameScene0.getAttachment(1).getValue() == 2 ? 80 : 50);
				mask = gameScene0.getAttachment(1).getValue() == 2;
				// Cells from attachment 0 onward get the placeholder. Attachment 1 equal to 2
				// selects 80 cells and rank placement.
				for (int k = gameScene0.getAttachment(0).getValue(); k < itemGrid.getCellCount(); ++k)
					itemGrid.addTextItem(sprite, k);
				break;
			default:
				// The grid only grows. When it already has enough cells its old contents are
				// cleared instead.
				if (count > itemGrid.getCellCount())
					itemGrid.growTo(count);
				else
					itemGrid.clearCells();
				break;
			}

			if (entityCode == 44003) {
				ItemTags unit;
				ItemSlot slot;
				for (int i = 0; i < count; ++i) {
					unit = (ItemTags) vector.elementAt(i);
					int n2 = unit.points;
					if (str.equals(GameStrings.menuLabels[10])) {
						// With flag 0x80 the halved points are multiplied by scale. Points 7 with
						// scale 3 give 7 / 2 * 3 = 9. The result is never below 1, so points 1
						// shows 1.
						if ((unit.flags & 0x80) != 0)
							n2 = unit.points / 2 * unit.scale;
						else
							n2 = unit.points / 2;
						if (n2 <= 0)
							n2 = 1;
					}
					slot = new ItemSlot("", 0, 2560);
					slot.overlayBuffer = unit.code;
					slot.overlayCache = unit.index;
					slot.valueCount = n2;
					slot.overlayQueue = unit.durability;
					slot.tooltip = unit.label;
					slot.setPosition(itemGrid.getColumnWidth(i % itemGrid.getColumns()),
							itemGrid.getRowHeight(i / itemGrid.getColumns()));
					StringBuffer s3;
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
					slot.extraLabel = UiHelper.digitIcon(slot.overlayCache);
					itemGrid.addTextItem(slot, i);
				}
			} else
				for (int l = 0; l < count; ++l) {
					final ItemTags unit = (ItemTags) vector.elementAt(l);
					final ItemSlot slot = new ItemSlot("", 0, 0);
					slot.setItem(unit);
					slot.overlayBuffer = unit.code;
					slot.overlayCache = unit.index;
					// In rank placement the item's rank is the cell index, so ranks must lie
					// inside the grown grid.
					if (mask)
						itemGrid.addTextItem(slot, unit.rank);
					else
						itemGrid.addTextItem(slot, l);
					slot.progress = computeSlotOffset(screenScene, unit);
					final StringBuffer s2 = UiHelper.appendString(null, UiHelper.maskedDigit(unit.index));
					UiHelper.appendString(s2, unit.title);
					if (str.equals(GameStrings.menuLabels[120])) {
						// A negative rank is written back into the item as 0, not only clamped for
						// display.
						if (unit.rank < 0)
							unit.rank = 0;
						int n;
						// Whole minutes with a floor of 1: rank 150 shows 2 and rank 30 shows 1.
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
								ItemTags.categoryName(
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
				slot.overlayBuffer = unit.code;
				slot.overlayCache = unit.index;
				// Each item owns one row starting at i * columns. Its icon, title and optional
				// third column go to cells +0, +1 and +2.
				final int cell = i * columns;
				itemGrid.addTextItem(slot, cell);
				slot.progress = computeSlotOffset(screenScene, unit);
				final int icon = UiHelper.digitIcon(unit.index);
				itemGrid.addTextItem(new ItemSlot(unit.title, icon, 0), cell + 1);
				if (v != null) {
					itemGrid.addTextItem(new ItemSlot(findNameById(unit.code, v), GameStrings.colorPalette[0], 0),
							cell + 2);
				} else if (mode == 4) {
					final ItemSlot countSlot = new ItemSlot("", GameStrings.colorPalette[0], 0);
					countSlot.setText(String.valueOf(unit.points <= 0 ? 1 : unit.points));
					countSlot.tooltip = unit.label;
					itemGrid.addTextItem(countSlot, cell + 2);
				}
			}
			return itemGrid;
		}
		return null;
	}

	/**
	 * Examples: 5 gives card 4204, 1234567 gives card 234567, and 0 or 100 give null.
	 */
	public static Sprite findSlotIcon(final int n, final boolean b) {
		// 0 and 100 have no icon, 101 uses the default sprite, 1..20 map into the 4200 range
		return n != 0 && n != 100
				? n == 101 ? new Sprite(70014)
						: n > 0 && n < 21 ? ItemTags.fetchCard(n + 4200 - 1, b) : ItemTags.fetchCard(n % 1000000, b)
				: null;
	}

	public static void sendItemInfo(final GameScene scene, final Object value) {
		int a1;
		int a2;
		if (value instanceof ItemTags) {
			// Items are sent as durability plus 8000000, while widgets send their upAction
			// unchanged.
			a1 = ((ItemTags) value).durability + 8000000;
			a2 = ((ItemTags) value).index;
		} else {
			a1 = ((Widget) value).upAction;
			a2 = ((Widget) value).downAction;
		}
		final int component = scene.overlayBuffer;
		final ItemGrid grid = (ItemGrid) scene.getEntity(component);
		// Style-to-slot mapping: 37 folds back to 27 and every value above it shifts down by one.
		// For example, style 9 gives 37 and becomes 27, style 10 gives 38 and becomes 37, and
		// style 5 stays 33.
		int n = grid.getStyle() + 28;
		if (n == 37) {
			n = 27;
		} else if (n >= 38) {
			--n;
		}
		int channelType = 0;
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
		// A waiting indicator is shown after the request is sent.
		Dialogs.showWaiting(true, false);
	}

	public static void handleCommand(final GameScene gameScene0, final String str) {
		final Widget widget = GameScene.findEntity(gameScene0, 51006, -1);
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
		final Vector listByType = getListByType(listBox.getGroup());
		if (GameScene.setChoice(gameScene0, 25015, 25015, listByType.size() > 0)) {
			final int size = listByType.size();
			final ItemGrid itemGrid = (ItemGrid) gameScene0.getEntity(25015);
			final int columns = itemGrid.getColumns();
			itemGrid.growTo(size * columns);
			for (int i = 0; i < size; ++i) {
				final ItemTags unit = (ItemTags) listByType.elementAt(i);
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setFlagValue(16384, true);
				slot.setItem(unit);
				slot.overlayBuffer = unit.code;
				// A slot is marked with overlay 1 while step exceeds scale.
				if (unit.step - unit.scale > 0)
					slot.overlayCache = 1;
				itemGrid.addTextItem(slot, i * columns);
				itemGrid.addTextItem(
						new ItemSlot(unit.title, UiHelper.digitIcon(ItemTags.toUnsigned(unit.index)), 0), i * columns + 1);
				// Shown as "scale/step", for example "3/5". A scale of 0 switches to palette
				// colour 2.
				itemGrid.addTextItem(new ItemSlot(new StringBuffer(String.valueOf(unit.scale)).append("/")
						.append(unit.step).toString(),
						GameStrings.colorPalette[(unit.scale == 0) ? 2 : 0], 0), i * columns + 2);
			}
			ItemGrid.updateScroll(itemGrid, b);
			gameScene0.hideEntity(25020);
			return;
		}
		// With no entries the grid is hidden and entity 25020 is made invisible. With entries
		// 25020 is hidden instead.
		gameScene0.hideEntity(25015);
		gameScene0.setVisible(25020, false);
	}

	public static boolean tryConsume(final GameScene gameScene0, final int n) {
		// The attachment value is cut to 16 bits before being sent.
		final short unitId = (short) gameScene0.getAttachment(2).getValue();
		boolean b = false;
		// Digit 4 sends its request and returns at once, skipping the list handling below. Digits
		// 5 and 6 read the widget of the same group's digit-4 entity and differ only in the last
		// byte (1 or 0). Any other digit closes type 90 and reports false.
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
		final Vector vector = (Vector) gameScene0.getAttached(0);
		if (vector.size() == 0)
			if (n == 90025 || n == 90026) {
				// The fallback tries the 90014 pair first, then 90004. If 90014 yields nothing the
				// screen is closed.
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
				if (copySlotPair(gameScene0, 90004))
					setRangeEnabled(gameScene0, 90003, false);
				else {
					setRangeEnabled(gameScene0, 90013, false);
					gameScene0.setCurrent(90025);
				}
			} else {
				setRangeEnabled(gameScene0, 90003, false);
				gameScene0.setCurrent(90015);
			}
		else {
			final int n2;
			// Grid and timer ids come from the tens of n. For n = 90025 the grid is 90024 and the
			// timer entry is 90027, so digits 4, 5 and 6 of one group share a grid.
			updateTimerEntry(gameScene0,
					(ItemGrid) gameScene0.getEntity(n2 = n / 10 * 10 + 4), vector, n2 + 3);
		}
		b = true;
		return b;
	}

	public static int classifyMessage(final String s) {

		// The first matching label wins, and -1 means no match.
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
	private static String joinNames(final String str, final String s) {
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
			// The index != 0 guard keeps charAt in range, and a marker already preceded by '[' is
			// copied unchanged.
			if (index != 0 && substring.charAt(index - 1) == '[') {
				sb.append(substring.substring(0, index + 1));
				substring = substring.substring(index + 1, substring.length());
			} else if (index >= substring.length() - 1 || !TextFlow.isLong(substring.substring(index + 1, index + 2))) {
				sb.append(substring.substring(0, index + 1));
				substring = substring.substring(index + 1, substring.length());
			} else {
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
			final int n = gameScene0.getCode() / 1000;
			for (int i = 0; i < size; ++i) {
				final Unit unit = (Unit) vector.elementAt(i);
				b = true;
				switch (n) {
				// Only family 145 in mode 5 filters: busy units with a positive reserve are
				// dropped. All other families keep every unit.
				case 145:
					if (gameScene0.getAttachment(0).getValue() == 5 && UnitRules.isUnitBusy(unit)
							&& unit.getReserve() > 0)
						b = false;
					break;
				}
				if (b)
					vector2.addElement(unit);
			}
			// The filtered list is stored for the family before it is returned. A null scene
			// stores nothing.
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
			if (gameScene0.pendingRemovals / 1000 == 93) {
				v = getVectorArg(gameScene0);
			}
			for (int i = 0; i < count; ++i) {
				// Each entry is an Item array. Index 0 is the name, 1 the overlay value and 4 the
				// card index, so it needs at least five elements.
				final Item[] array = (Item[]) vector.elementAt(i);
				final ItemSlot slot = new ItemSlot("", 0, 0);
				slot.setItem(ItemTags.cardFromIndex(array[4].getValue()));
				slot.overlayCache = array[1].getValue();
				itemGrid2.addTextItem(slot, i);
				final StringBuffer s2 = UiHelper.appendString(null, "*0");
				UiHelper.appendString(s2, array[0].toString());
				if (v != null) {
					UiHelper.appendString(s2, "  *0(");
					UiHelper.appendString(s2, findNameById(slot.overlayBuffer, v));
					UiHelper.appendString(s2, ")");
				}
				slot.tooltip = s2.toString();
			}
		} else if (GameScene.setChoice(gameScene0, entityCode, entityCode, count > 0)) {
			Vector v2 = null;
			if (gameScene0.pendingRemovals / 1000 == 93) {
				v2 = getVectorArg(gameScene0);
			}
			itemGrid2 = itemGrid;
			final int columns = itemGrid2.getColumns();
			itemGrid2.growTo(count * columns);
			for (int j = 0; j < count; ++j) {
				final Item[] array2 = (Item[]) vector.elementAt(j);
				final ItemSlot slot2 = new ItemSlot("", 0, 0);
				slot2.setItem(ItemTags.cardFromIndex(array2[4].getValue()));
				slot2.overlayCache = array2[1].getValue();
				itemGrid2.addTextItem(slot2, j * columns);
				itemGrid2.addTextItem(
						new ItemSlot(array2[0].toString(), GameStrings.colorPalette[0], 0), j * columns + 1);
				if (v2 != null) {
					itemGrid2.addTextItem(new ItemSlot(findNameById(slot2.overlayBuffer, v2),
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
			if (gameScene0.pendingRemovals / 1000 == 93) {
				v = getVectorArg(gameScene0);
			}
			for (int i = 0; i < count; ++i) {
				final Unit unit = (Unit) vector.elementAt(i);
				final int a = mapOption(unit.getTypeCode());
				final ItemSlot slot = new ItemSlot("", 0, 0);
				// Unit cards sit at 9500 plus the mapped type option.
				slot.setItem(ItemTags.cardFromIndex(a + 9500));
				slot.overlayBuffer = unit.getName();
				itemGrid2.addTextItem(slot, i);
				final StringBuffer s2 = UiHelper.appendString(null, "*0");
				UiHelper.appendString(s2, unit.getLabel());
				UiHelper.appendString(s2, "  *0(");
				if (v != null)
					UiHelper.appendString(s2, findNameById(slot.overlayBuffer, v));
				else {
					UiHelper.appendString(s2, "Lv:");
					UiHelper.appendString(s2, unit.getLevel());
				}
				UiHelper.appendString(s2, ")");
				slot.tooltip = s2.toString();
			}
		} else if (GameScene.setChoice(gameScene0, entityCode, entityCode, count > 0)) {
			itemGrid2 = itemGrid;
			Vector v2 = null;
			if (gameScene0.pendingRemovals / 1000 == 93) {
				v2 = getVectorArg(gameScene0);
			}
			// Only this label on grid 145005 replaces the column widths with the scene's third
			// attachment.
			if (str.equals(GameStrings.menuLabels[148]) && entityCode == 145005) {
				itemGrid2.columnWidths = (int[]) gameScene0.getAttached(3);
			}
			final int columns = itemGrid2.getColumns();
			itemGrid2.growTo(count * columns);
			for (int j = 0; j < count; ++j) {
				final int n2 = columns * j;
				final Unit unit2 = (Unit) vector.elementAt(j);
				final int a2 = mapOption(unit2.getTypeCode());
				ItemSlot slot2 = new ItemSlot("", 0, 0);
				slot2.setItem(ItemTags.cardFromIndex(a2 + 9500));
				slot2.overlayBuffer = unit2.getName();
				itemGrid2.addTextItem(slot2, n2);
				slot2 = new ItemSlot(unit2.getLabel(), GameStrings.colorPalette[0], 0);
				// The label slot takes the width of column 1.
				slot2.progress_ = itemGrid2.getColumnWidth(1);
				slot2.setFlagValue(4, false);
				itemGrid2.addTextItem(slot2, n2 + 1);
				if (v2 != null) {
					itemGrid2.addTextItem(new ItemSlot(findNameById(slot2.overlayBuffer, v2),
							GameStrings.colorPalette[0], 0), n2 + 2);
				} else {
					itemGrid2.addTextItem(
							new ItemSlot("Lv:" + unit2.getLevel(), GameStrings.colorPalette[0], 0), n2 + 2);
				}
			}
		}
		return itemGrid2;
	}

	public static void clearHistory() {
		try {
			final String readPref = Prefs.readPref(GameStrings.loginPrefKey, 2);
			if (readPref != null) {
				// If parsing fails, chatChannels keeps its previous value, because the exception
				// is thrown before assignment.
				chatChannels = Integer.parseInt(readPref);
				// one bit per channel, six channels
				int n = 1;
				// A set bit turns its channel flag off. For a value of 5 (binary 101), channels 0
				// and 2 get false and channels 1, 3, 4 and 5 get true.
				for (int i = 0; i < 6; ++i) {
					setChannelFlag(i, (chatChannels & n) == 0);
					n *= 2;
				}
			}
		} catch (Exception ex) {
		}
	}

	private static void handleClick(final GameScene gameScene0, final Object value) {
		if (value instanceof Creature) {
			if (((Creature) value).advanceQueue() == 1) {
				if (GameStrings.offsetY == 70) {
					if (((Creature) value).getLevel() % 10 > 0)
						ScreenManager.showMessage("\u9a91\u4e58\u5750\u9a91\u65e0\u6cd5\u4ea4\u6613\uff01");
					else
						ScreenManager.showMessage(GameStrings.notices[393]);
				} else {
					ScreenManager.showDialog(new StringBuffer(String.valueOf(GameStrings.notices[543]))
							.append(GameStrings.menuTexts[8]).toString(), "", gameScene0.pendingRemovals + 2, -1,
							false, gameScene0, null);
				}
			} else
				showNotice(gameScene0);
		} else {
			// Mode 1 is for offsetY 20, mode 2 for offsetY 70, and 3 for anything else.
			final int b = (GameStrings.offsetY == 20) ? 1
					: (GameStrings.offsetY == 70) ? 2 : 3;
			ItemTags unit = (ItemTags) value;
			if (!reportItemError(unit, b)) {
				GameScene gameScene;
				if ((GameStrings.offsetY == 104 && (((ItemTags) value).flags & 0x200) != 0)
						|| (GameStrings.offsetY == 20 && (((ItemTags) value).flags & 0x20) != 0)) {
					final StringBuffer s4 = UiHelper.appendString(null, "*2");
					UiHelper.appendString(s4, ((ItemTags) value).title);
					UiHelper.appendString(s4,
							GameStrings.notices[(GameStrings.offsetY == 104) ? 596 : 592]);
					gameScene = ScreenManager.showDialog(s4.toString(), "", gameScene0.pendingRemovals + 2, -1, false,
							gameScene0, null);
				} else if (((ItemTags) value).scale > 1 && (((ItemTags) value).flags & 0x80) != 0) {
					// Stacked items flagged 0x80 ask for a quantity of at most three digits,
					// starting at "1". This dialog uses pendingRemovals + 1, while the confirm
					// dialogs use + 2.
					gameScene = ScreenManager.showDialog(GameStrings.notices[193], GameStrings.notices[194],
							gameScene0.pendingRemovals + 1, -1, true, gameScene0, null);
					if (gameScene != null) {
						((TextField) gameScene.getEntity(1003)).setMaxLength(3);
						((TextField) gameScene.getEntity(1003)).setText("1");
					}
				} else
					showNotice(gameScene0);
			}
		}
	}

	public static void handleCommand2(final GameScene gameScene0, final String str) {
		final Widget widget = GameScene.findEntity(gameScene0, 36007, -1);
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
			// Overlay 36012 sends 0 in the second field, and any other overlay sends 1.
			if (gameScene0.overlayBuffer == 36012) {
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
			Dialogs.showWaiting(true, false);
		}
	}

}
