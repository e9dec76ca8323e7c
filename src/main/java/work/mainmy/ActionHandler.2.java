package work.mainmy;

import java.util.Vector;

import work.highwnd.InputForm;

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
public final class ActionHandler {
	public GameHud panel;
	public Vector items;
	private Vector pending = new Vector();
	private Vector rows = new Vector();
	private Vector selected = new Vector();
	public String currentTarget = "";

	/******************** 战斗 ********************/
	// 填充状态栏的图标与文字
	public static void buildItemPanel(work.widget.GameScene scene, int id, int index, boolean flag) {
		if(scene == null) return;
		work.widget.ItemGrid g;
		// Screens narrower than 240 pixels use label size 2, and all others use 1.
		int fs = GameView.screenWidth < 240 ? 2 : 1;
		g = (work.widget.ItemGrid)(scene.getEntity(id));
		work.widget.ItemSlot slot;
		work.widget.NumericLabel lbl;
		slot = new work.widget.ItemSlot("", 0, 0);
		lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
		// An index other than 0 or 1 leaves the first slot and label empty.
		if(index == 0) {
			slot.setItem(work.actor.ItemTags.cardFromIndex(3200));
			lbl.setTextValue(work.actor.SessionState.text.format(flag ? 16 : 15));
		}
		else if(index == 1) {
			slot.setItem(work.actor.ItemTags.cardFromIndex(3201));
			lbl.setTextValue(work.actor.SessionState.text.format(17));
		}
		g.setCell(slot, 0);
		g.setCell(lbl, 1);
		// A fresh slot is created here so the second pair never shares an object with the first.
		slot = new work.widget.ItemSlot("", 0, 0);
		// For id 73013 the second pair goes into cells 0 and 1 of grid 73025. Otherwise it goes
		// into cells 2 and 3 of the same grid.
		if (id == 73013) {
			g = (work.widget.ItemGrid)(scene.getEntity(73025));
			slot.setItem(work.actor.ItemTags.cardFromIndex(3201));
			g.setCell(slot,  0);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			lbl.setTextValue(work.actor.SessionState.text.format(17));
			g.setCell(lbl, 1);
		}
		else if (id == 44004) {
			slot.setItem(work.actor.ItemTags.cardFromIndex(1002));
			g.setCell(slot,  2);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			lbl.setTextValue(work.actor.SessionState.items.size() + "/" + work.actor.SessionState.text.formatCount(9));
			g.setCell(lbl, 3);
		}
		else {
			slot.setItem(work.actor.ItemTags.cardFromIndex(3201));
			g.setCell(slot, 2);
			lbl = new work.widget.NumericLabel(30, 8, fs, 0, 0);
			lbl.setTextValue(work.actor.SessionState.text.format(17));
			g.setCell(lbl, 3);
		}
	}
	// 对从 id 开始的连续五个控件统一处理
	private static void setRangeEnabled(work.widget.GameScene scene, int id, boolean flag) {
		// This covers the five ids from id to id + 4. When flag is true they are made invisible,
		// otherwise they are hidden through hideEntity.
		for(int i = 0;i < 5;i++) {
			if(flag) {
				scene.setVisible(i + id, false);
			}
			else {
				scene.hideEntity(i + id);
			}
		}
	}
	// 所选条目与当前不同时发送 1103 请求
	public static void selectTarget(work.widget.GameScene scene, Object obj) {
		int group;
		int lb = ((work.widget.ListBox)(scene.getEntity(36002))).getGroup();
		work.widget.ItemSlot slot = (work.widget.ItemSlot)work.widget.GameScene.findEntity(scene, scene.cursorIndex, -1);
		work.widget.Element slot2;
		// The lb variable first holds the ListBox group and is then reused for the grid group.
		// Nothing happens unless the ListBox group is 0.
		if(lb == 0) {
			lb = ((work.widget.ItemGrid)(scene.getEntity(scene.cursorIndex))).getGroup();
			slot2 = (work.widget.Element)obj;
			group = lb + 1;
			// The request is sent only when the chosen element differs from the slot under the
			// cursor. The group sent is the grid's 0-based group plus one.
			if(slot2.actorId != slot.actorId) {
				ParamList.getInstance();
				ParamList.send(1103, new app.model.NumberValue((short)71), new app.model.IntValue(slot2.actorId), new app.model.IntValue(group));
				GameView.setBusy(true, false);
			}
		}
	}
	// 显示队首的计时条目并设置倒计时；条目过期或显示后都从队列移除
	private static void updateTimerEntry(work.widget.GameScene scene, work.widget.ItemGrid grid, Vector timers, int id) {
		// The caller must pass a non-empty vector. Each call removes the head entry whether it
		// expired or was shown, so every call uses up exactly one entry.
		app.model.Item[] data = (app.model.Item[])timers.elementAt(0);
		// Each timer entry lasts 100000 ms from the stamp in data[4]. An entry stamped 30000 ms
		// ago has 70000 left, and the counter below becomes 70000 / 1000 * 10 + 3 = 703. The
		// division happens first, so partial seconds are dropped.
		long remaining = 100000L - (System.currentTimeMillis() - ((app.model.LongValue)data[4]).value);
		if(remaining <= 0L) {
			timers.removeElementAt(0);
		}
		else {
			work.widget.ItemSlot slot = new work.widget.ItemSlot("", 0, 0);
			slot.actorId = data[0].getValue();
			slot.level = data[1].getValue();
			slot.setItem(work.actor.ItemTags.cardFromIndex(data[3].getValue()));
			slot.setCooldown(slot.level);
			grid.setCell(slot, 0);
			grid.setCell(new work.widget.ItemSlot(data[2].toString(), app.model.UiHelper.digitIcon((long)slot.level), 0), 1);
			((work.widget.ItemSlot)(scene.getEntity(id))).count = (int)(remaining / 1000L * 10L + 3L);
			timers.removeElementAt(0);
		}
	}
	// 选择选项
	public static void openSelectDialog(work.widget.GameScene scene, boolean isNpc) {
		int id = 0;
		int selected = 0;
		String[] items = null;
		// Scene types other than 20, 21 and 22 open the dialog with id 0. Every type except 21
		// passes null items.
		switch(scene.sceneId / 1000) {
			case 20:
				id = 20023;
			break;
			case 21:
				items = (String[])scene.getAttached(0);
				if(!isNpc) {
					String txt = scene.getEntity(21007).getText();
					// The search runs from the end, so when the text appears more than once the
					// last match wins. With no match, the selection stays at 0.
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
		InputForm.showOptions(work.tables.GameStrings.notices[375], id, items, new String[] {
			work.tables.GameStrings.menuTexts[143], work.tables.GameStrings.menuLabels[1], work.tables.GameStrings.menuTexts[144],
			work.tables.GameStrings.menuTexts[145], work.tables.GameStrings.menuTexts[146]
		}, selected, scene);
	}
	private static void applyOptions(int[] options, work.widget.GameScene scene) {
		work.tables.Sprite[] icons = new work.tables.Sprite[16];
		for(int i = 0;i < 16;i++) {
			icons[i] = new work.tables.Sprite(70017);
		}
		for(int i = 0;i < 7;i++) {
			if(i < 5) {
				if(options[i] % 2 == 0) {
					icons[i * 2] = new work.tables.Sprite(70018);
				}
				else {
					icons[(i * 2) + 1] = new work.tables.Sprite(70018);
				}
			}
			else {
				// Options 5 and 6 pick a slot directly at 2i + value, so values above 1 push the
				// mark into the next option's slots. Options 0 to 4 only use parity. The array
				// must hold at least 7 entries.
				icons[(i * 2) + options[i]] = new work.tables.Sprite(70018);
			}
		}
		((work.widget.ListBox)(scene.getEntity(23038))).setIcons(new work.tables.Sprite[] { icons[0], icons[1], icons[2], icons[3], icons[4], icons[5], icons[6], icons[7] });
		((work.widget.ListBox)(scene.getEntity(23037))).setIcons(new work.tables.Sprite[] { icons[10], icons[11], icons[12] });
		((work.widget.ListBox)(scene.getEntity(23040))).setIcons(new work.tables.Sprite[] { icons[13], icons[14], icons[15] });
		// Flags are changed only when the stored bit differs from the chosen value, so setFlag is
		// not called for a setting that did not change.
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
		// Only the value 1 hides the minimap. Any other value shows it.
		MainScene.showMinimap = options[3] == 1 ? false : true;
		work.actor.MapActor.kindFlag = (byte)options[6];
	}

	/******************** 事件 ********************/
	// 按模式处理物品操作，已发送请求时返回 true
	public static boolean checkAction(int type, int itemId) {
		// Mode 2 sends a request only when dialogs are ready and the item entry exists. Mode 1
		// always sends one, and any other mode returns false without sending.
		if(itemId == 2) {
			if(!Dialogs.ready) {
				work.widget.ScreenManager.showDialog(work.tables.GameStrings.notices[395], "", 3030, -1, false, MainScene.getInstance(), null);
			}
			else {
				if(work.actor.SessionState.findItemEntry(type) != null) {
					ParamList.getInstance();
					ParamList.send(1157, new app.model.NumberValue((short)2), new app.model.IntValue(work.actor.SessionState.text.getId()), new app.model.IntValue(type));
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
		app.model.UiHelper.appendString(buffer, "*2【#(");
		app.model.UiHelper.appendLong(buffer, 308L);
		app.model.UiHelper.appendString(buffer, ",");
		app.model.UiHelper.appendLong(buffer, id);
		app.model.UiHelper.appendString(buffer, "r)");
		app.model.UiHelper.appendString(buffer, "*3");
		app.model.UiHelper.appendString(buffer, key + "*2】");
		app.model.UiHelper.appendString(buffer, getTypePrefix(index));
		// The method always returns true.
		return true;
	}
	// 物品不允许该操作时提示并返回 true
	private static boolean rejectItemAction(work.actor.ItemTags item, int type) {
		// The checks run in priority order and only the first matching message is shown. Quality 1
		// rejects every type, while quality 2 or 3 is allowed only for types 4 and 5.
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
		// Offsets not listed here return false so the caller can handle them.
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
			// The first entry whose id matches wins. Each entry holds the id at [0] and the name
			// at [1].
			if(data[0].getValue() == id) {
				return data[1].toString();
			}
		}
		return "";
	}
	// 依次处理各类标记
	public static String translateMarkup(String text) {
		text = replaceTag(text, "a");
		text = replaceTag(text, "d");
		text = replaceTag(text, "g");
		text = replaceTag(text, "j");
		text = replaceTag(text, "m");
		text = replaceTag(text, "p");
		return text;
	}
	public static String expandTags(String opcode, String input) {
		// The order must match translateMarkup. The first three tags index item lists 1, 2 and 8,
		// the next two index creatures and npcs, and "[p" writes its number directly.
		String[] tags = new String[] { "[a", "[d", "[g", "[j", "[m", "[p" };
		for(int i = 0;i < tags.length;i++) {
			int pos;
			Vector v;
			StringBuffer out = null;
			out = app.model.UiHelper.appendString(out, "");
			String text = input;
			while((pos = text.indexOf(tags[i])) >= 0) {
				int len;
				// A two-digit index is tried before a one-digit one, so "[a12" reads 12 and "[a1x"
				// reads 1. With no digits, "[a" is copied as is and scanning resumes after it,
				// which keeps the loop from finding the same tag again.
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
				int pre = Integer.parseInt(text.substring(pos + 2, pos + 2 + len));
				app.model.UiHelper.appendString(out, text.substring(0, pos));
				if(i < 3) {
					int where = 1;
					if(i == 1) {
						where = 2;
					}
					else if(i == 2) {
						where = 8;
					}
					// The length cap is checked before appending, so output may grow past 100.
					// Once past it, later tags are dropped silently. The "[p" branch uses a cap of
					// 120 instead.
					if(out.length() < 100) {
					v = work.actor.SessionState.getItemList(where);
						if(pre > 0 && v.size() > 0 && pre <= v.size()) {
							// Indexes count back from the end of the list: 1 is the last element
							// and size is the first. An index of 0 or one larger than the list
							// writes nothing, but the tag is still taken out of the text.
							work.actor.ItemTags item = (work.actor.ItemTags)v.elementAt(v.size() - pre);
							app.model.UiHelper.appendString(out, "#(");
							app.model.UiHelper.appendLong(out, item.durability);
							app.model.UiHelper.appendString(out, ",");
							app.model.UiHelper.appendLong(out, item.code);
							app.model.UiHelper.appendString(out, "a)");
							app.model.UiHelper.appendString(out,  app.model.UiHelper.maskedDigit((long)item.index));
							app.model.UiHelper.appendString(out,  item.title);
							app.model.UiHelper.appendString(out, opcode);
						}
					}
				}
				else if(i < 5) {
					if(out.length() < 100) {
					v = (i == 3) ? work.actor.SessionState.creatures : work.actor.SessionState.npcs;
						if(pre > 0 && v.size() > 0 && pre <= v.size()) {
							work.actor.Creature actor = (work.actor.Creature)v.elementAt(v.size() - pre);
							app.model.UiHelper.appendString(out, "#(");
							app.model.UiHelper.appendString(out, actor.getAttributeValue(9));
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
						app.model.UiHelper.appendLong(out, pre);
						app.model.UiHelper.appendString(out, ",0p)");
					}
				}
				text = text.substring(pos + 2 + len, text.length());
			}
			app.model.UiHelper.appendString(out, text);
			// Each tag kind runs over the result of the previous pass, so text inserted for an
			// earlier tag is scanned again for the later tags.
			input = out.toString();
		}
		return input;
	}

	/******************** 内部 ********************/
	// 筛选人物数据源
	private Vector filterCreatures(work.widget.GameScene scene, Vector list) {
		// A null scene returns null, not an empty vector.
		if(scene == null) return null;
		Vector v = new Vector();
		int type = scene.getSceneId() / 1000;
		work.widget.GameScene other = null;
		switch(type) {
		case 93:
			other = work.widget.ScreenManager.findByType(work.tables.GameStrings.offsetY);
		}
		for(int i = 0;i < list.size();i++) {
			work.actor.Creature actor = (work.actor.Creature)list.elementAt(i);
			switch(type) {
			case 93:
				// For type 93 the creature is skipped only when offsetY is 20 and checkRange
				// matches. In every other case the code falls through to default and the creature
				// is kept.
				if(work.tables.GameStrings.offsetY == 20
				&& checkRange(other, 2, actor.getActorId())) {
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
		// A null list is treated as empty.
		int size = list != null ? list.size() : 0;
		work.widget.ItemGrid g = (work.widget.ItemGrid)(scene.getEntity(id));
		work.widget.ItemSlot text;
		// Without flag 32, each creature takes a single cell with combined markup text. The grid
		// is grown only when it is too small and is cleared otherwise.
		if(!g.hasFlag(32)) {
			if(size > g.getCellCount()) g.growTo(size);
			else g.clearCells();
			int entryId = 0;
			Vector entries = null;
			if(scene.sceneId / 1000 == 93) {
				entryId = 1;
				// If getVectorArg returns null, type 93 rows fall through to the attack/health
				// text, because entryId is 1 rather than 0.
				entries = getVectorArg(scene);
			}
			else if(scene.sceneId / 1000 == 146) {
				entryId = 2;
			}
			for(int i = 0;i < size;i++) {
				work.actor.Creature actor = (work.actor.Creature)list.elementAt(i);
				byte grade = actor.advanceQueue();
				int color = 0;
				if(grade == 1) color = 3;
				else if(grade == 2) color = 2;
				short level = actor.getLevel();
				text = new work.widget.ItemSlot("", 0, 0);
				text.actorId = actor.getActorId();
				text.level = level;
				text.setItem(work.actor.Creature.findDefinition(actor, 0));
				g.setCell(text, i);
				StringBuffer node = null;
				node = app.model.UiHelper.appendString(node, "*");
				app.model.UiHelper.appendLong(node, color);
				app.model.UiHelper.appendString(node, actor.getLabel());
				app.model.UiHelper.appendString(node, "  *0(");
				if(entries != null) {
					app.model.UiHelper.appendString(node, findNameById(text.actorId, entries));
				}
				else if(entryId == 0) {
					app.model.UiHelper.appendString(node, work.actor.Creature.levelText(level));
				}
				else {
					app.model.UiHelper.appendString(node, "Lv:");
					app.model.UiHelper.appendString(node, actor.getAttack());
					app.model.UiHelper.appendString(node, "  ");
					app.model.UiHelper.appendString(node, actor.updateHealthState());
				}
				app.model.UiHelper.appendString(node, ")");
				text.text = node.toString();
			}
		}
		else if(work.widget.GameScene.setChoice(scene, id, id, size > 0)) {
			int entryId = 0;
			Vector entries = null;
			if(scene.sceneId / 1000 == 93) {
				entryId = 1;
				entries = getVectorArg(scene);
			}
			else if(scene.sceneId / 1000 == 146) {
				entryId = 2;
			}
			// In this layout each creature takes h consecutive cells starting at y = i * h. For
			// example, with h = 5 row 2 uses cells 10 to 14. The attack/health branch writes
			// offset 4, so it needs h of at least 5 to stay inside its own row.
			int h = g.getRowHeight();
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
				text.actorId = actor.getActorId();
				text.level = level;
				text.setItem(work.actor.Creature.findDefinition(actor, 0));
				g.setCell(text, y);
				g.setCell(new work.widget.ItemSlot(actor.getLabel(), color, 0), y + 1);
				if(entries != null) {
					g.setCell(new work.widget.ItemSlot(findNameById(text.actorId, entries), color, 0), y + 2);
				}
				else if(entryId == 0) {
					int id2 = 2;
					g.setCell(new work.widget.ItemSlot(work.actor.Creature.levelText(level), color, 0), y + id2);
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
}
