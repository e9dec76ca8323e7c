package work.widget;

import app.model.IntValue;
import app.model.Item;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import work.mainmy.ActionHandler;
import work.mainmy.Dialogs;
import work.mainmy.GameHud;
import work.mainmy.GameView;
import work.mainmy.ParamList;
import work.tables.GameStrings;
import work.tables.Loadable;

/**
 * One screen (window) of the game: the child widgets read from its layout u&lt;type&gt;, kept by
 * ScreenManager on a stack. itemId is type * 1000 and upAction is the id of the focused child. The
 * scene is the screen of each child, so child events come back through configure.
 */
public class GameScene extends Widget implements Loadable {

	public Widget focus;
	public int dragX;
	public int dragY;
	/** The hidden children whose gap layoutFrom took. */
	private final Vector collapsed = new Vector();
	public int[] layoutOrder;
	public String title;
	public int contentHeight;
	public Loadable callback;
	/** The paged list request: sub command, first row, rows per page, page, then the extra values. */
	public Item[] stats;
	private int statsCommand;
	private Object[] attachments;
	private Vector children = new Vector(8);
	private int firstFocus = -1;

	public GameScene() {
		super(0, 0, 0);
	}

	/**
	 * The layout's header is read (ScreenManager.loadItem): its children follow, in place of any read before (the
	 * world screen, MainScene, is one scene read again on each entering).
	 */
	@Override
	public void init() {
		this.children.removeAllElements();
		this.collapsed.removeAllElements();
	}

	/** Adds a child read from the layout; the child's events come back to this scene. */
	public void register(Widget child) {
		child.setScreen(this);
		this.children.addElement(child);
		if (child.itemId == this.upAction) {
			this.focus = child;
			child.setFocused(true);
		}
	}

	public Widget getEntity(int id) {
		for (int i = 0; i < this.children.size(); i++) {
			Widget w = (Widget) this.children.elementAt(i);
			if (w.itemId == id) {
				return w;
			}
		}
		return null;
	}

	/**
	 * A cell of grid id: sel -1 is the cursor cell, 0..999 a cell index, 1000 + k column k of the
	 * cursor row. Any other child is returned itself.
	 */
	public static Widget findEntity(GameScene scene, int id, int sel) {
		Widget w = scene == null ? null : scene.getEntity(id);
		if (w instanceof ItemGrid) {
			ItemGrid grid = (ItemGrid) w;
			if (sel == -1) {
				return grid.getCell(grid.getGroup());
			} else if (sel >= 1000) {
				return grid.getCell(grid.getCursorRow() * grid.getColumns() + sel - 1000);
			}
			return grid.getCell(sel);
		}
		return w;
	}

	public static String getLabel(GameScene scene, int id) {
		return scene.getEntity(id).getText();
	}

	public Item getFieldValue(int id) {
		return new StringValue(getLabel(this, id));
	}

	public void setEntityText(int id, String text) {
		Widget w = getEntity(id);
		if (w instanceof ItemSlot) {
			((ItemSlot) w).setName(text);
		} else if (w instanceof TextField) {
			((TextField) w).setText(text);
		} else if (w instanceof ScrollMenu) {
			((ScrollMenu) w).clear();
			((ScrollMenu) w).addDelimitedItems(text);
		}
	}

	public void hideEntity(int id) {
		Widget w = getEntity(id);
		if (w != null) {
			w.setEnabled(false);
		}
	}

	public void showEntityById(int id) {
		Widget w = getEntity(id);
		if (w != null) {
			w.setEnabled(true);
		}
	}

	/** Shows child id; with focus set it also takes the focus. */
	public void setVisible(int id, boolean focus) {
		showEntityById(id);
		if (focus) {
			setCurrent(id);
		}
	}

	/** Shows child id (and other, when that is a child too) when show is set, else hides them. */
	public static boolean setChoice(GameScene scene, int id, int other, boolean show) {
		for (int n = 0; n < 2; n++) {
			int target = n == 0 ? id : other;
			if (show) {
				scene.showEntityById(target);
			} else {
				scene.hideEntity(target);
			}
		}
		return show;
	}

	/** Shows or hides child id, lays out what follows it and focuses next when that is a child. */
	public void removeFrom(int id, boolean show, int next) {
		if (show) {
			showEntityById(id);
		} else {
			hideEntity(id);
		}
		layoutFrom(id);
		if (getEntity(next) != null) {
			setCurrent(next);
		}
	}

	public void setCurrent(int id) {
		if (this.focus != null) {
			this.focus.setFocused(false);
		}
		this.upAction = id;
		this.focus = getEntity(id);
		if (this.focus != null) {
			this.focus.setFocused(true);
		}
	}

	/** The scene's panel (the layout's first child: a plain fill, ItemSlot style 32): it takes no tap or focus. */
	private static boolean isPanel(Widget w) {
		return w instanceof ItemSlot && w.hasFlag(32);
	}

	/** Focuses the index-th child in layout order (the panel not counted). */
	public void setFocusIndex(int index) {
		index += this.children.size() > 1 && isPanel((Widget) this.children.elementAt(0)) ? 1 : 0;
		if (index < this.children.size()) {
			setCurrent(((Widget) this.children.elementAt(index)).itemId);
		}
	}

	/** Moves child id above the others (painted last) and focuses it. */
	public void bringToFront(int id) {
		Widget w = getEntity(id);
		if (w != null) {
			this.children.removeElement(w);
			this.children.addElement(w);
			setCurrent(id);
		}
	}

	/**
	 * Moves the children below child id up by the height of each hidden child from id on, so a
	 * hidden child leaves no gap. A child's gap is taken once: a repeated layout (a window refilled)
	 * moves nothing more, and a child shown again gets its gap back (collapsed holds the children
	 * whose gap is taken).
	 */
	public void layoutFrom(int id) {
		int start = this.children.indexOf(getEntity(id));
		if (start < 0) {
			return;
		}
		int shift = 0;
		Widget from = (Widget) this.children.elementAt(start);
		int top = from.y;
		for (int i = start; i < this.children.size(); i++) {
			Widget w = (Widget) this.children.elementAt(i);
			if (w.y < top) {
				continue;
			}
			w.y = (short) (w.y - shift);
			if (!w.isEnabled() != this.collapsed.contains(w)) {
				shift += w.isEnabled() ? -w.height : w.height;
				if (w.isEnabled()) this.collapsed.removeElement(w); else this.collapsed.addElement(w);
			}
		}
		updateScrollStep();
	}

	public void resetWidget(int id) {
		Widget w = getEntity(id);
		if (w != null) {
			w.init();
		}
	}

	/** Re-reads the child's content (init) and shows or hides it. */
	public void updateWidget(Widget w, boolean hide) {
		w.init();
		w.setEnabled(!hide);
	}

	/** Recomputes contentHeight: the bottom of the lowest enabled child, from the scene top. */
	public void updateScrollStep() {
		int bottom = this.height;
		for (int i = 0; i < this.children.size(); i++) {
			Widget w = (Widget) this.children.elementAt(i);
			if (w.isEnabled() && w.y + w.height - this.y > bottom) {
				bottom = w.y + w.height - this.y;
			}
		}
		this.contentHeight = bottom;
	}

	/**
	 * Drag scroll: moves the scene's scroll offset (Widget.lookupTable) by dy, kept between 0 and
	 * contentHeight - height. False when the offset cannot move.
	 */
	public boolean scrollBy(int dy) {
		int type = this.itemId / 1000;
		int max = this.contentHeight - this.height;
		if (max <= 0 || type >= lookupTable.length) {
			return false;
		}
		int old = lookupTable[type];
		int pos = old + dy;
		if (pos < 0) {
			pos = 0;
		} else if (pos > max) {
			pos = max;
		}
		lookupTable[type] = pos;
		return pos != old;
	}

	/** Scrolls back to the top; with refocus the layout's first focus is taken again. */
	public void reset(boolean refocus) {
		if (this.itemId / 1000 < lookupTable.length) {
			lookupTable[this.itemId / 1000] = 0;
		}
		if (refocus) {
			setCurrent(this.firstFocus);
		}
	}

	public Object getAttached(int index) {
		return this.attachments == null || index >= this.attachments.length ? null : this.attachments[index];
	}

	public Item getAttachment(int index) {
		return (Item) getAttached(index);
	}

	public void setAttachment(int index, Object value) {
		if (this.attachments == null) {
			this.attachments = new Object[index + 1 > 10 ? index + 1 : 10];
		} else if (index >= this.attachments.length) {
			Object[] grown = new Object[index + 1];
			System.arraycopy(this.attachments, 0, grown, 0, this.attachments.length);
			this.attachments = grown;
		}
		this.attachments[index] = value;
	}

	public void setParams(int start, Item[] values) {
		// the request the choice window's question button (9009) sends: ActionHandler.closeDialog reads it whole, an
		// Item[] (the opcode first), from attachment start. null: nothing to keep (Dialogs.handlePasswordAction opens
		// the user agreement with no options)
		if (values != null) {
			setAttachment(start, values);
		}
	}

	/**
	 * Keeps a paged list request for grid listId (whose rows the reply fills): command cmd (0 sends
	 * nothing), sub command sub, rows per page and the extra values sent after them. consumeStat
	 * sends it.
	 */
	public void setStatsArray(int listId, int cmd, int sub, int rows, Item[] extra) {
		this.statsCommand = cmd;
		int n = extra == null ? 0 : extra.length;
		this.stats = new Item[4 + n];
		this.stats[0] = new NumberValue((short) sub);
		this.stats[1] = new IntValue(0);
		this.stats[2] = new IntValue(rows);
		this.stats[3] = new IntValue(0);
		for (int i = 0; i < n; i++) {
			this.stats[4 + i] = extra[i];
		}
	}

	/** Writes a..d into the request from index start on (-1 keeps a value) and returns it. */
	public Item[] setStats(int start, int a, int b, int c, int d) {
		if (this.stats == null) {
			this.stats = new Item[4];
		}
		int[] values = new int[] { a, b, c, d };
		for (int i = 0; i < 4 && start + i < this.stats.length; i++) {
			if (values[i] != -1 || this.stats[start + i] == null) {
				this.stats[start + i] = new IntValue(values[i]);
			}
		}
		return this.stats;
	}

	public Item getStat(int index) {
		return this.stats == null || index >= this.stats.length ? null : this.stats[index];
	}

	/**
	 * Sends the paged request again: dir 1 the next page, -1 the previous one, 0 the same page.
	 */
	public void consumeStat(int dir) {
		if (this.stats == null) {
			return;
		}
		int rows = this.stats[2].getValue();
		int page = this.stats[3].getValue() + dir;
		if (page < 0) {
			page = 0;
		}
		this.stats[3].setValue(page);
		this.stats[1].setValue(page * rows);
		if (this.statsCommand > 0) {
			Item[] rest = new Item[this.stats.length - 1];
			System.arraycopy(this.stats, 1, rest, 0, rest.length);
			ParamList.send(this.statsCommand, this.stats[0], rest);
			GameView.setBusy(true, false);
		}
	}

	/** The row values of list id in the open scene of this type (the cursor row's first cell). */
	public static Item[] getStatsFor(int type, int id, int sel) {
		Widget cell = findEntity(ScreenManager.findByType(type), id, sel == -1 ? 1000 : sel);
		return cell == null || !(cell.screen instanceof GameScene) ? null : (Item[]) ((GameScene) cell.screen).getAttached(cell.upAction);
	}

	/** Removes the cursor row of grid id in the open scene of this type. */
	public static void closeEntry(int type, int id) {
		GameScene scene = ScreenManager.findByType(type);
		if (scene != null && scene.getEntity(id) instanceof ItemGrid) {
			ItemGrid.trimRows(scene, id, -1, null);
		}
	}

	/** Refreshes the scroll window of grid id in the open scene of this type. */
	public static void updateSlider(int type, int id) {
		GameScene scene = ScreenManager.findByType(type);
		if (scene != null && scene.getEntity(id) instanceof ItemGrid) {
			ItemGrid.updateScroll((ItemGrid) scene.getEntity(id), false);
		}
	}

	/** First entry of a newly loaded scene: the per-type presets, then the content height. */
	public boolean enter() {
		this.firstFocus = this.upAction;
		Dialogs.getInstance().initPanelState(this.itemId / 1000, this);
		updateScrollStep();
		return true;
	}

	/** Called when the scene is closed: the per-type close hook. */
	public void update() {
		Dialogs.getInstance().resetByCode(this.itemId / 1000);
	}

	public void paint(Graphics g) {
		if (this.itemId / 1000 == 84) {
			// the world map: its picture, the points (the selected one blinks) and the point's tooltip
			Dialogs.drawArena(g, this);
		}
		if (this.itemId / 1000 == 48 && getAttached(0) instanceof work.actor.MapActor && getAttached(7) instanceof app.item.Sprite) {
			// the map cursor (Dialogs.openPanel): its marker on the cursor's tile, where the map view is now centred
			work.actor.MapActor c = (work.actor.MapActor) getAttached(0);
			work.actor.MapView v = work.actor.MapView.getInstance();
			app.model.UiHelper.drawSpriteIfSet((app.item.Sprite) getAttached(7), -1, v.toScreenX(c.pixelX), v.toScreenY(c.pixelY), g);
		}
		for (int i = 0; i < this.children.size(); i++) {
			Widget w = (Widget) this.children.elementAt(i);
			if (w.isEnabled()) {
				w.paint(g);
			}
			if (i == 0 && isPanel(w) && this.title != null && !this.title.equals("")) {
				// the window's title (set by its maker or the server's 2500 x000): a strip on the panel's top edge
				int h = work.tables.GameStrings.fontHeight + 4, ty = Math.max(0, w.y - h);
				g.setColor(594215);
				g.fillRect(w.x, ty, w.width, h);
				app.model.UiHelper.drawShadowedText(g, this.title, w.x + (w.width - work.tables.GameStrings.font.stringWidth(this.title)) / 2, ty + 2, 16777215, 0);
			}
		}
	}

	/**
	 * Keys and the pointer go to the focused child; an arrow the child does not use moves the focus
	 * to the enabled neighbour the child names (getAction). The cancel soft key goes to the scene's
	 * handler.
	 */
	public void onInput(int keyPressed, int keyDown, int px, int py) {
		if (this.itemId == 50000) {
			// the message window's timer: it closes the window (a key arms the wait)
			Dialogs.getInstance().updateCooldown(keyPressed, this);
		}
		if (this.itemId == 1000) {
			// a dialog's timer: a timed notice (switch role, exit) sends 1081 when it runs out and closes
			Dialogs.getInstance().updateCountdown(this);
		}
		if (keyPressed == GameStrings.keyBytes[0]) {
			route(3, keyPressed);
		}
		if (this.itemId / 1000 == 48) {
			// the map cursor: the direction keys move it a tile, confirm / fire / cancel act on it (Dialogs.handleTouch)
			if (keyPressed != 0) Dialogs.handleTouch(this, (short) keyPressed, (short) keyPressed);
			return;
		}
		if (this.itemId / 1000 == 84 && Dialogs.getInstance().tryAutoAssign(this, keyPressed)) {
			// the world map: a direction key selects the nearest point that way
			return;
		}
		if (this.itemId / 1000 == 21 && keyPressed != work.mainmy.GameView.keyPressed && getEntity(21001).isEnabled()
				&& (keyPressed == GameStrings.keyBytes[4] || keyPressed == GameStrings.keyBytes[5])) {
			// the chat window: a drag's key (no key pressed; ScreenManager.updateScreens gives one a line the finger moved)
			// walks its lines, their view following (ScrollMenu.updateScroll), as a drag walks the HUD Menu's list
			// (MainScene.onInput), and stops at their ends (the focus not moved away)
			if (this.upAction != 21001) setCurrent(21001);   // a focus taken again starts the lines' selection anew
			if (this.focus.getAction(keyPressed) != -1) return;
		}
		Widget w = this.focus;
		if (w == null) {
			return;
		}
		if (w instanceof ItemSlot && ((ItemSlot) w).showProgress && (keyPressed == GameStrings.keyBytes[2] || keyPressed == GameStrings.keyBytes[3])) {
			// a bar (the settings' volumes, ActionHandler.configureMode): left / right move it a tenth, and its handler takes the value
			((ItemSlot) w).adjustCount(keyPressed == GameStrings.keyBytes[2] ? -10 : 10);
			configure(0, w);
			return;
		}
		int next = w.getAction(keyPressed);
		w.onInput(keyPressed, keyDown, px, py);
		// a list of lines (ScrollMenu) raises no event itself: the fire key (or a tap, handleSelect)
		// on a picked line, or on an empty list, goes to the scene's handler (chat lines, text panels)
		if ((keyDown == 0 ? keyPressed : keyDown) == GameStrings.keyBytes[6] && w instanceof ScrollMenu && w == this.focus
				&& (((ScrollMenu) w).getSelectedIndex() >= 0 || ((ScrollMenu) w).getTotalHeight() < 5)) {
			configure(3, w);
		}
		if (next != -1 && w == this.focus) {
			Widget target = getEntity(next);
			if (target != null && target.isEnabled()) {
				setCurrent(next);
			}
		}
	}

	public void onMenuKey(int code) {
	}

	/**
	 * A window takes a touch when it is released (GameView's state 32, a tap). While the touch is down or
	 * held (16, 64) GameView shows its point every frame; it is swallowed here, as MainScene takes no point
	 * while held, or a touch held over frames would tap again what its first hit opened under it (a bag
	 * item's menu: its first row, 使用, taken at once).
	 */
	public boolean checkHit(int px, int py) {
		if (work.mainmy.GameView.gameState / 10 != 32) return true;
		return pointerHit(px, py);
	}

	/**
	 * A tap on an enabled child focuses it (a grid also moves its cursor to the tapped cell, a list
	 * its selection) and selects it through handleSelect. The topmost child wins.
	 */
	public boolean pointerHit(int px, int py) {
		if (this.itemId / 1000 == 84) {
			// the world map: a tap selects the point under it, a tap on the selected one opens its page; a tap on
			// the X that Dialogs.drawArena draws at the top right (icon 23) closes the map, as the back key does
			work.tables.Sprite close = UiHelper.iconSprites[23];
			if (UiHelper.isInsideRect(px, py, GameView.screenWidth - close.getWidth() - 20, GameView.screenWidth - 20, 20, 20 + close.getHeight())) {
				ScreenManager.closeType(84);
				return true;
			}
			return Dialogs.getInstance().handleTouch(this, px, py);
		}
		int scroll = lookupTableValue(this.itemId);
		for (int i = this.children.size() - 1; i >= 0; i--) {
			Widget w = (Widget) this.children.elementAt(i);
			int top = w.y - (w.hasFlag(16) ? 0 : scroll);
			if (isPanel(w)) continue;
			if (w.isEnabled() && UiHelper.isInsideRect(px, py, w.x, w.x + w.width, top, top + w.height)) {
				if (w != this.focus || !(w instanceof ScrollMenu)) {
					// not the focused lines (the chat's, scrolled back by a drag): focused anew, their selection and view would
					// go back to their start (setFocused) and the tap pick the line lying there then, not the one tapped
					setCurrent(w.itemId);
				}
				if (w instanceof ItemSlot && ((ItemSlot) w).showProgress) {
					// a bar (the settings' volumes): a tap, or a drag let go, sets it to the point (count: percent * 10)
					((ItemSlot) w).setCount(Math.max(0, Math.min(100, (px - w.x) * 100 / Math.max(1, w.width))) * 10);
				}
				if (w instanceof ItemGrid) {
					((ItemGrid) w).selectAt(px, py);
				} else if (w instanceof ListBox) {
					((ListBox) w).pick(px, py);
				} else if (w instanceof ScrollMenu) {
					((ScrollMenu) w).handleTouch(px, py);
				}
				handleSelect(w);
				return true;
			}
		}
		return false;
	}

	/** A tapped child: runs it as if the fire key were pressed on it. */
	public void handleSelect(Widget w) {
		dispatchCommand(GameStrings.keyBytes[6], GameStrings.keyBytes[6]);
	}

	public void dispatchCommand(int keyPressed, int keyDown) {
		onInput(keyPressed, keyDown, -1, -1);
	}

	/**
	 * A child's event (0 tap, 3/4 confirm, 19876543 list tap; 2/5 only move a selection), a dialog
	 * result code (the dialog's action id) or a popup menu choice (1789450000). The source child
	 * becomes the focus, and the event goes to the handler of this scene type.
	 */
	public void configure(int event, Widget src) {
		if (event == 2 && src != null && src.itemId == 93006 && src == this.focus) {
			// the picker's tabs moved by the d-pad: the grid shows the tab highlighted, as on a tap (route)
			ActionHandler.getInstance().dispatchByCategory(this);
		}
		if (event == 2 && src != null && src.itemId == 12003 && src == this.focus) {
			// the friends window's tabs picked (a tap's pick or the d-pad): the tab's list is asked, once (route asks none)
			Dialogs.askFriendsTab(this);
		}
		if (event == 2 || event == 5) {
			return;
		}
		if (event == 1789450000) {
			route(2, event);
		} else if (this.itemId / 1000 == 36 && event >= 1930000000 && event <= 1970000000) {
			// the skill window: a skill picked in the picker (93, ActionHandler.confirmSelection) goes into the
			// slot under the cursor (1103/71); the slot's grid keeps the focus
			ActionHandler.selectTarget(this, ActionHandler.getInstance().getPendingPacket()); // closes the picker
		} else if (this.itemId / 1000 == 122 && event >= 1930000000 && event <= 1970000000) {
			// the key settings: the function, item or skill picked in the picker (93, confirmSelection) is bound
			// to the key under the cursor of the grid that opened it (1523 [3|7, id, key, target])
			ActionHandler.sendItemInfo(this, ActionHandler.getInstance().getPendingPacket()); // closes the picker
		} else if (this.itemId / 1000 == 17 && event >= 1930000000 && event <= 1970000000) {
			// the auto-potion page: the potion picked in the picker (93, prompt 8 of showStatusMenu, confirmSelection) goes
			// into the row that asked (17006 生命, 17008 法力) and its slots (MainScene.slotItems)
			ActionHandler.getInstance().fillCardUpdate(this, this.upAction); // closes the picker
		} else if (this.itemId / 1000 == 48 && event >= 1930000000 && event <= 1970000000) {
			// the map cursor's 添加: the building or marker picked in the picker (93, confirmSelection) goes under
			// the cursor, and its entry is what the cursor's confirm places (1312/4, Dialogs.handleTouch)
			Dialogs.getInstance().showDetail(this); // closes the picker
		} else if (src != null && src != this && src.screen == this) {
			if (src.itemId != this.upAction) {
				setCurrent(src.itemId);
			}
			route(0, event);
		} else if (this.itemId / 1000 == 19 && event == this.itemId + 4 && (this.upAction == 19003 || this.upAction == 19007)) {
			// the warehouse's gold dialogs (可存金币 / 可取金币, ActionHandler.handleItemAction) share the result 19004, the
			// gold panel's own id; the focus each dialog left (19003 存入, 19007 取出) tells which: OK moves the amount typed
			ActionHandler.getInstance().moveGold(this, this.upAction == 19003);
		} else if (this.itemId / 1000 == 19 && event == this.itemId + 6) {
			// the quantity asked for a stored stack's 取出 (ActionHandler.handleItemAction / handleItemCommand) returns
			// 19006, the gold-out button's own id: OK takes the whole stack out as a single item's 取出 does
			ActionHandler.getInstance().takeStack(this);
		} else if (this.itemId / 1000 == 68 && event == this.itemId + 3) {
			// the leader's grant question (会长您确定让玩家…领取…？, ActionHandler.handleGuildGrant) returns 68003, the claim
			// list's own id (a tap there, kind 0, asks the question): OK grants the claim under the cursor
			ActionHandler.grantClaim(this);
		} else if (event >= 1000) {
			// a dialog result: its action code becomes the id the handler reads
			setCurrent(event);
			route(1, event);
		}
	}

	/**
	 * The routing table: the handler of this scene type for kind 0 a confirm on child upAction,
	 * 1 a dialog result (upAction is its code), 2 a popup menu choice (ServerConnection.loadBannerText),
	 * 3 the cancel soft key.
	 */
	private void route(int kind, int event) {
		Dialogs d = Dialogs.getInstance();
		ActionHandler a = ActionHandler.getInstance();
		int type = this.itemId / 1000;
		if (kind == 3 || kind == 0 && type == 1 && (this.upAction == 1008 || this.upAction == 1007 && getAttachment(5).getValue() == 124)) {
			// the cancel soft key, or a tap on a dialog's second button (1008), or on the chat channels' OK (Dialogs.showOptionFlags,
			// 124: a row's tap toggles its channel, 1528; OK keeps them, as the second button does, and closes)
			if (type == 1) {
				Dialogs.handleStatusDialog(this);
			} else if (kind == 3 && type == 6) {
				// NPC talk: the cancel soft key sends the last page's value (if any) and closes it
				d.applyPageChange(this, GameStrings.keyBytes[0]);
			} else if (kind == 3 && type != 2 && type != 4 && type != 10 && type != 11 && type != 48 && type != 50 && type != 61) {
				// the cancel soft key closes any other window that the player opened; the base screens (login 2, server list 4,
				// role creation 10, role list 11, loading 61; the main scene has its own onInput), the map cursor (48,
				// Dialogs.handleTouch) and the timed message (50) keep what they do
				ScreenManager.closeType(type);
			} else if (kind == 3 && type == 4 && ScreenManager.findByType(3) != null) {
				// the server list over the world (the list dialogs' 服务器列表, GameHud.open): back to the world
				ScreenManager.closeType(type);
			}
			return;
		} else if (kind == 0 && type == 1 && this.upAction == 1003 && ((TextField) getEntity(1003)).getMode() <= 2) {
			// a dialog's text field without a keypad mode (e.g. the new guild's name, GameHud.openGuildCreate), in
			// digits (the quantity dialogs, GameHud.openTextInput) or in keypad letters (the activation code,
			// PacketDispatcher's 1004 账号未激活…): the InputForm takes the text (digits only for the quantities),
			// setStyle puts it into the focused field (a tap here is no OK)
			work.highwnd.InputForm.show(GameStrings.notices[375], ((TextField) getEntity(1003)).getMaxLength(), TextField.modeFlag(((TextField) getEntity(1003)).getMode()), getEntity(1003).getText(), this);
			return;
		} else if (kind == 0 && (type == 7 || type == 8) && this.upAction == this.itemId + 3) {
			// the profile tabs (基础/战斗/状态, list 7003/8003): show the page picked (updateTab reads it by
			// its label and asks the server for a page it has no data for)
			Dialogs.updateTab(this, true);
			return;
		} else if (kind == 0 && type == 12 && this.upAction == 12003) {
			// the friends window's tabs (好友 / 仇人): the tab picked has asked its rows already, on its selection
			// (configure's event 2, Dialogs.askFriendsTab: a tap's pick or the d-pad), once a pick
			return;
		} else if (kind == 0 && type == 21 && this.upAction == 21007) {
			// the chat window's channels: the lines of the channel picked (私聊: the partners, ActionHandler.updateChatPanel)
			a.updateChatPanel(getEntity(21007).getText(), this);
			return;
		} else if (kind == 0 && type == 36 && this.upAction == 36002) {
			// the skill window's tabs: the slots, or the learned active / passive skills (grid 36007)
			ActionHandler.handleSelection(this);
			return;
		} else if (kind == 0 && type == 23 && this.upAction == 23008) {
			// the settings page tabs: show the page picked
			ActionHandler.configureMode(this, -1);
			return;
		} else if (kind == 0 && (type == 44 && this.upAction == 44001 || type == 95 && this.upAction == 95001 || type == 93 && this.upAction == 93006)) {
			// the shop's, the bag's and the picker's tabs (购买/出售/赎回, the mall's categories; the bag's kinds; the map
			// cursor's 建筑/地基/临时/特殊): the grid shows the tab picked
			a.dispatchByCategory(this);
			return;
		} else if (kind == 0 && type == 145 && this.upAction == 145003 && getAttachment(0).getValue() == 3) {
			// the pet storage's tabs (存入 / 取出): a fresh view of the tab picked (取出 asks 1130/2)
			a.applyItemAction(this, 145005, 145003, 0);
			return;
		} else if (kind == 0 && type == 45 && this.upAction == 45004) {
			// the NPC list's tabs (玩家 / NPC): the header and the rows of the tab picked
			d.updateTitleState(this);
			return;
		} else if (kind == 0 && type == 25 && this.upAction == 25012) {
			// the repair window's groups (worn / bag equipment, ActionHandler.getListByType): the rows follow
			ActionHandler.fillEquipList(this, true);
			return;
		} else if (kind == 0 && type == 88 && this.upAction == 88011) {
			// the list dialog's tabs: show the tab picked; the list tab (2) asks its first page (2402/7)
			Dialogs.handleMenuSelection(this);
			if (((ListBox) getEntity(88011)).getGroup() == 2) {
				consumeStat(0);
			}
			return;
		} else if (kind == 1 && type == 2 && event == 2003) {
			// the network type dialog (SettingsForm, the login menu): Wap高速, Net高速, Wap低速 = types 2, 1, 0
			Dialogs.saveLevel(2 - ((ListBox) ScreenManager.findByType(1).getEntity(1006)).getGroup());
			return;
		} else if (kind == 1 && type == 2 && event == this.itemId + 6) {
			// the empty-account question (欢迎您登陆…, Dialogs.saveAccountSettings): 游客登录 (row 0) logs in as a guest (1065),
			// 账号注册 opens the registration window (114), as the login menu's same entries do (handleMenuSelection2)
			if (((ListBox) ScreenManager.findByType(1).getEntity(1006)).getGroup() == 0) d.saveAccountSettings(this, 1);
			else Dialogs.setStatus(0);
			return;
		} else if (kind == 1 && type == 11 && event == 11004) {
			// the delete-role confirm (Dialogs.handleSlotAction): the typed password against the login's,
			// for the selected slot (attachment 3; the result code took the focus)
			setCurrent(getAttachment(3).getValue());
			a.onTargetSelected();
			return;
		} else if (kind == 1 && (type == 2 || type == 4) && event == this.itemId + 2) {
			// the version dialog of the 1504 reply (版本更新 / 打开官网): opens the choice's URL and exits
			Dialogs.applyExitChoice();
			return;
		} else if (kind == 1 && (type == 2 || type == 4) && event == this.itemId + 7) {
			// the activation-code prompt (PacketDispatcher, 1004 "账号未激活…")
			d.submitActivationCode(this);
			return;
		} else if (kind == 1 && type == 12) {
			d.handleCommand(event, this);
			return;
		} else if (kind == 1 && type == 53 && event == this.itemId + 1) {
			// the socket window's hole question (你确定开第N个孔吗？, Dialogs.handleSocket): its result is also the
			// chooser button's id (a tap there is kind 0): OK opens the hole under the cursor
			d.openHole(this);
			return;
		} else if (kind == 1 && type == 93 && event == this.itemId + 4 && GameStrings.offsetY == 53) {
			// the gem picker's question (是否镶嵌…至该孔中？, ActionHandler.handleSocketMenu): OK sets the gem it kept
			// on 93007 into the socket window's hole under the cursor
			d.insertGem(this);
			return;
		} else if (kind == 1 && type == 93 && event == this.itemId + 1) {
			// the picker's quantity dialog (物品添加, ActionHandler.applySelection: a stack flagged 0x80): OK checks the
			// amount typed against the stack, puts it on the target's cell (the trade's 20004) and confirms the pick
			a.applyQuantity(this);
			return;
		} else if (kind == 1 && type == 93 && event == this.itemId + 2) {
			// the picker's questions in applySelection (a bound item's, a pet's; result itemId + 2): OK confirms the pick
			ActionHandler.confirmSelection(this);
			return;
		} else if (kind == 1 && type == 20 && event >= 1930000000 && event <= 1970000000) {
			// the trade window: an item picked in the picker (93, ActionHandler.confirmSelection) goes into the
			// selected cell of 20004, with the quantity its quantity dialog left on that cell (1 without one)
			Widget cell = findEntity(this, 20004, -1);
			Object picked = a.getPendingPacket(); // closes the picker
			if (picked instanceof work.actor.ItemTags) {
				GameHud.addSlotItem((ItemGrid) getEntity(20004), (work.actor.ItemTags) picked,
						new IntValue(cell != null && cell.rightAction > 0 ? cell.rightAction : 1));
			}
			setCurrent(20004);
			d.setStatus(this);
			return;
		} else if (kind == 0 && type == 43 && Dialogs.offerTeamMenu(this)) {
			// the team window: a tap on the player's own row offers 离队 / 解散 (the other rows show their stats)
			return;
		} else if (kind == 2 && type == 4 && ScreenManager.findByType(3) != null) {
			// a line picked in the server list over the world (GameHud.open): its log in (1051) leaves the world for a 1052
			// the game link never sends (keys swallowed by the 60 s network wait, then the login screen); no server switch
			// from the world: back to it, as the cancel soft key, with the line menu (28) closed too
			ScreenManager.closeType(28);
			ScreenManager.closeType(type);
			return;
		} else if (kind == 2) {
			switch (type) {
				case 2: d.handleMenuSelection2(this); break;
				case 4: d.handleSettingsAction(this); break;
				case 7:
				case 8: d.handleActorMenuChoice(this); break;
				case 11: Dialogs.handleMenu(this); break;
				case 12: d.handleCommand(event, this); break;
				case 15: d.handleTabCommand(this); break;
				case 17: ActionHandler.applyItemSlot(this); break;
				case 19: a.handleItemCommand(this); break;
				case 20: d.handleButtonCommand(this); break;
				case 21:
					// the sender menu of a chat line (handleChatEvent), else the private partners' menus
					if (this.upAction == 21001) a.handleCommandAt(this, work.mainmy.ServerConnection.loadBannerText(10), 21001);
					else a.handleGroupCallback(this);
					break;
				case 22: a.handleCommandAt(this, work.mainmy.ServerConnection.loadBannerText(10), 22003); break;
				case 23:
				case 35: ActionHandler.handleDialogReply(this, event); break;
				// the skill window: a slot's menu (更换: 1103/73), a learned skill's menu (升级: 1032/9)
				case 36: ActionHandler.handleCommand2(this, work.mainmy.ServerConnection.loadBannerText(10)); break;
				case 38: a.handleTargetChoice(this); break;
				case 43: Dialogs.applyTeamChoice(this); break; // the own row's 离队 / 解散: the question first
				case 48: d.applyTargetEffect(this); break; // the map cursor's 添加 / 拆除
				case 45: d.applyRename(this); break;
				case 52: Dialogs.handleEnchantChoice(this); break;
				case 51: ActionHandler.handleMakeCommand(this, work.mainmy.ServerConnection.loadBannerText(10)); break; // 使用 / 升级
				case 56: Dialogs.sendSpellMessage(this); break;
				case 57: d.handleConfirmResult(this); break;
				case 93: a.handleSocketMenu(this); break;
				case 95: a.handleCommand(this, work.mainmy.ServerConnection.loadBannerText(10)); break;
				case 145: a.handleCommand(this); break;
				case 146: work.mainmy.SceneController.handleAction(this); break; // a pet's or mount's row menu (SceneController.onResult)
			}
			return;
		}
		switch (type) {
			case 1: Dialogs.handleChoiceResult(this); break;
			case 9: if (this.upAction == 9009) ActionHandler.closeDialog(this); break; // the choice window's question (Dialogs.makeChoice): its request
			case 2: d.handleListAction(this); break;
			case 4: Dialogs.showNumbers(this); break;
			case 28:
			case 29:
			case 30:
				// a popup menu (ServerConnection.buildMenuPanel): the confirmed row goes to the scene that opened it
				if (event == 3) work.mainmy.ServerConnection.dispatchPanel(this);
				break;
			case 6: d.applyPageChange(this, GameStrings.keyBytes[6]); break;
			case 7:
			case 8: d.handleActorMenu(this); break;
			case 10: d.handleNameInput(this); break;
			case 11: d.handleSlotAction(this); break;
			case 12: Dialogs.handleCommand3(this); break;
			case 15: Dialogs.handleCommand2(this); break;
			case 16: Dialogs.handleTeamForm(this); break;
			case 17: a.showStatusMenu(this); break; // the auto-potion page: a threshold's menu (17005 / 17007) or a potion's prompt
			case 23: ActionHandler.handleSettingsEvent(this); break;
			case 19: a.handleItemAction(this); break;
			case 20: d.handleMenuAction(this); break;
			case 21: a.handleChatEvent(this); break;
			case 22: a.handleTradeCheck(this); break;
			case 25: ActionHandler.handleRepair(this); break;
			case 32: d.handleShopAction(this); break;
			case 34: GameHud.handleApplicants(this); break;
			case 35: ActionHandler.handleDialogReply(this, event); break;
			case 36: a.handleCityAction(this); break;
			case 38: a.handleTargetChoice(this); break; // 训练指导: a row offers 查看 / 私聊 (its choice comes back as kind 2)
			case 39: ActionHandler.useItem(this, this.upAction == 39002); break; // rankings: a mode picked, or a row
			case 43: d.applyGroup(this); break;
			case 44: a.handleItemUse(this); break;
			case 45: d.handleRowAction(this); break;
			case 46: GameHud.handlePasswordPage(this); break;
			case 51: // the tabs 制作 / 采集 ask their list (1103/36 | 37), a row its menu
				if (this.upAction == 51004) ActionHandler.finishSession(this); else ActionHandler.showResultMessage(this);
				break;
			case 52: d.handleEnchant(this); break;
			case 53: d.handleSocket(this); break;
			case 56: Dialogs.handleCommand(this); break;
			case 57: d.handleForge(this); break;
			case 66: // 任务详情 / 日记 / 阵营声望: a group's or a part's row opens or closes (SortedItemGrid.toggleGroup) and the rows
				// are laid out again; a line (2), or a part's last column (11), shows its tooltip as the other lists do
				int row = this.upAction == 66004 ? ((SortedItemGrid) getEntity(66004)).toggleGroup(true) : -1;
				if (row == 0 || row == 1) updateScrollStep(); else GameHud.showRowInfo(this);
				break;
			case 59:
			case 70:
			case 73:
			case 105: GameHud.showRowInfo(this); break;
			case 68: ActionHandler.handleGuildGrant(this); break;
			case 88: Dialogs.handleDialogResult(this); break;
			case 89: d.applySelectedEffect(this); break;
			case 93: a.processPendingQueue(this); break;
			case 95: a.buildOptionsPanel(this); break;
			case 103: GameHud.handleTextPanel(this); break;
			case 114: d.handlePasswordAction(this); break;
			case 122: a.buildOptionsList(this); break; // key settings: a key's picker (122005/122006), the restore prompt (122008/9)
			case 145: ActionHandler.buildButtonMenu(this); break;
			case 146: work.mainmy.SceneController.getInstance().onResult(this); break; // pets and mounts: a row's profile (8)
			case 90: ActionHandler.tryConsume(this, this.upAction); break; // the timed list: view, accept, refuse
		}
	}

	/**
	 * The InputForm result: the text goes into the focused text field (a login form, type 512,
	 * fills fields 3 and 4 of the scene).
	 */
	public void setStyle(String text, String password, int type, int radioIndex, int buttonCode) {
		if (type == 512 && this.itemId / 1000 == 2) {
			setEntityText(this.itemId + 3, text);
			setEntityText(this.itemId + 4, password);
		} else if (this.focus instanceof TextField) {
			((TextField) this.focus).setText(text);
		}
		// the chat forms (ActionHandler.openSelectDialog): 发送 (button 0) sends the text; in the chat
		// window on the picked channel (kept in attachment 1, which the form preselects next time),
		// in the private chat (22) to its partner
		int chat = this.itemId / 1000;
		if (buttonCode == 0 && chat == 21 && this.upAction == 21006) {
			setAttachment(1, new app.model.ByteMessage((byte) radioIndex));
			ActionHandler.getInstance().sendChatMessage(this, 21006, ActionHandler.classifyMessage(((String[]) getAttached(0))[radioIndex]));
		} else if (buttonCode == 0 && chat == 22 && this.upAction == 22001) {
			ActionHandler.getInstance().sendChatMessage(this, 22001, ActionHandler.classifyMessage(GameStrings.menuLabels[12]));
		} else if (buttonCode == 0 && chat == 46 && this.upAction == 46002) {
			// the password page (安全锁's 打开加锁): the password typed is sent (1205 [sub, text])
			GameHud.handlePasswordPage(this);
		}
	}

	public void load(DataInputStream in) throws IOException {
	}
}
