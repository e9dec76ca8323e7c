package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import app.model.UiHelper;
import compat.midp.lcdui.Graphics;
import java.util.Vector;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.TextField;
import work.widget.Widget;

/**
 * The third UI singleton, next to Dialogs and ActionHandler. It draws what lies over all scenes
 * (the message box, the countdown bar and one floating tooltip), builds the windows listed below
 * as scenes through ScreenManager, and keeps the lists the server fills for other windows.
 * GameView wires its peers.
 */
public final class GameHud {

	private static GameHud instance;

	public Dialogs playerState;
	public ActionHandler dialogHelper;
	public ServerConnection optionMenu;

	/** HUD status text (1059/3); GameView turns a non-empty one into a notice window. */
	public String statusText;
	/** Text of the current NPC talk; dropped on logout. */
	public String talkText;
	/** The account server's last server list (1077): the world's 服务器列表 shows it, as at login. */
	public ParamList serverList;

	/** Countdown (1061): prefix (sub 4), direction (sub 5: 0 counts down), seconds and receive time. */
	public String timerPrefix = "";
	public byte selectedIndex;
	public int timerSeconds;
	public static long timerBase;
	private String timerText;
	private int shownSeconds = -1;

	/** Notices shown one at a time in the message box; the box waits while waiting is set. */
	public Vector messageQueue;
	public boolean waiting;
	/** True while the message box shows; a toast (ScreenManager.showMessage) clears it. */
	public boolean messageBar;
	private ScrollMenu messageBox;
	private long messageStart;
	/** Map links ($m) of the text shown in window 118. */
	public Vector links;

	/** The floating tooltip: owner (a widget id, or a scene id for the world map; 0 = none). */
	private int tooltipOwner;
	private int tooltipFor;
	private int tooltipX;
	private int tooltipY;
	private ScrollMenu tooltipBox;

	/** Window 57 choice rows (Item[] each), filled by the list packet, read by the chosen row. */
	public static Vector itemList;
	/** Window 57/70 bound argument codes (fixed and alternative slot). */
	public static Item[] fixedArgs;
	public static Item[] altArgs;
	public static Vector queuedDialogs;
	public static Vector queuedEffects;
	/** Whether the queued lists were asked for since the last enter-game request (1081 clears it). */
	public static boolean loginSent;

	public static GameHud getInstance() {
		if (instance == null) {
			instance = new GameHud();
		}
		return instance;
	}

	// ------------------------------------------------------------------ HUD drawing

	/** Drawn after all scenes: the message box at the top, then the tooltip of the focused widget. */
	public void drawOverlay(Graphics g) {
		if (this.messageBar && this.messageBox != null) {
			this.messageBox.paint(g);
		}
		GameScene top = ScreenManager.findByType(ScreenManager.getLastPush());
		// A scene-owned tooltip (world map) is drawn by drawHoverTooltip inside that scene.
		if (top != null && this.tooltipOwner != 0 && this.tooltipOwner == top.upAction
				&& this.tooltipOwner != top.itemId) {
			drawTooltip(g);
		}
	}

	/** The tooltip of world map 84, drawn while the map scene owns it. */
	public void drawHoverTooltip(Graphics g, GameScene scene) {
		if (this.tooltipOwner != 0 && this.tooltipOwner == scene.itemId) {
			drawTooltip(g);
		}
	}

	private void drawTooltip(Graphics g) {
		// Only the lines shown for this owner.
		if (this.tooltipBox != null && this.tooltipFor == this.tooltipOwner) {
			this.tooltipBox.setPosition(this.tooltipX, this.tooltipY);
			this.tooltipBox.paint(g);
		}
	}

	/**
	 * The countdown bar under the map at y, as wide as the screen. Returns the y under the bar, or
	 * -1 when no countdown runs.
	 */
	public int drawBottomBar(Graphics g, int width, int y) {
		if (this.timerText == null) {
			return -1;
		}
		int height = GameStrings.fontHeight + 4;
		g.setColor(0);
		g.fillRect(0, y, width, height);
		int textWidth = GameStrings.settings.stringWidth(this.timerText);
		UiHelper.drawShadowedText(g, this.timerText, (width - textWidth) >> 1, y + 2, GameStrings.colorPalette[6], 0);
		return y + height;
	}

	/**
	 * Per frame (MainScene): after entering the game it asks once for the queued lists (1103/16
	 * and 1103/50 fill queuedDialogs and queuedEffects), then steps the countdown; it ends at 0.
	 */
	public void update() {
		if (!loginSent) {
			loginSent = true;
			ParamList.getInstance();
			ParamList.send(1103, new NumberValue((short) 16));
			ParamList.getInstance();
			ParamList.send(1103, new NumberValue((short) 50));
		}
		if (this.timerText == null) {
			return;
		}
		int elapsed = (int) ((System.currentTimeMillis() - timerBase) / 1000);
		int seconds = this.selectedIndex == 0 ? this.timerSeconds - elapsed : this.timerSeconds + elapsed;
		if (seconds < 0) {
			this.timerText = null;
			this.shownSeconds = -1;
		} else if (seconds != this.shownSeconds) {
			updateTimerText(seconds);
		}
	}

	/** The countdown text: prefix and m:ss, e.g. 75 gives "1:15". */
	public void updateTimerText(int seconds) {
		this.shownSeconds = seconds;
		StringBuffer text = UiHelper.appendString((StringBuffer) null, this.timerPrefix);
		UiHelper.appendLong(text, seconds / 60);
		UiHelper.appendString(text, seconds % 60 < 10 ? ":0" : ":");
		UiHelper.appendLong(text, seconds % 60);
		this.timerText = text.toString();
	}

	/**
	 * Per input frame (ScreenManager): a shown notice stays 3.5 s; then, while no toast is open and
	 * no answer is awaited, the next queued notice is shown.
	 */
	public void updateMessageBox() {
		long now = System.currentTimeMillis();
		if (this.messageBar && now - this.messageStart > 3500) {
			this.messageBar = false;
		}
		if (!this.messageBar && !this.waiting && this.messageQueue != null && this.messageQueue.size() > 0
				&& ScreenManager.findByType(50) == null) {
			String text = (String) this.messageQueue.elementAt(0);
			this.messageQueue.removeElementAt(0);
			this.messageBox = buildBox(new String[] { text }, GameView.screenWidth - 20);
			this.messageBox.setPosition(10, 2);
			this.messageStart = now;
			this.messageBar = true;
		}
	}

	/** Clears the countdown, the tooltip and the message box (1061/6, logout). */
	public void resetState() {
		this.timerPrefix = "";
		this.timerSeconds = 0;
		this.timerText = null;
		this.shownSeconds = -1;
		this.tooltipOwner = 0;
		this.tooltipBox = null;
		this.messageQueue = null;
		this.messageBar = false;
		this.waiting = false;
		this.links = null;
	}

	/** Shows lines at x,y (the owner's cell); the owner is set by showTooltip(ownerId). */
	public void showTooltip(int ownerId, int x, int y, String[] lines) {
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, GameStrings.settings.stringWidth(lines[i]));
		}
		width = Math.min(width + 16, GameView.screenWidth - 10);
		ScrollMenu box = buildBox(lines, width);
		// Above the point (below it when there is no room), kept on the screen.
		this.tooltipX = Math.max(0, Math.min(x, GameView.screenWidth - box.width));
		this.tooltipY = y - box.height >= 0 ? y - box.height : Math.min(y, GameView.screenHeight - box.height);
		this.tooltipBox = box;
		this.tooltipFor = ownerId;
	}

	/** Sets the tooltip owner; 0 hides the tooltip. */
	public void showTooltip(int ownerId) {
		this.tooltipOwner = ownerId;
		if (ownerId == 0) {
			this.tooltipBox = null;
		}
	}

	private static ScrollMenu buildBox(String[] lines, int width) {
		// Style 32: framed box; 16: not moved by the scene scroll.
		ScrollMenu box = new ScrollMenu(width, 1, 48);
		for (int i = 0; i < lines.length; i++) {
			box.addWrappedItem(lines[i], false);
		}
		box.setSize(width, box.getTotalHeight() + 6);
		return box;
	}

	// ------------------------------------------------------------------ window presets

	/** GameHud's share of the per-type open preset (after Dialogs.initPanelState and initListByType). */
	public static void initWindowArgs(int type, GameScene scene) {
		switch (type) {
			case 23:
			case 46:
			case 70:
				scene.setAttachment(0, new IntValue(0));
				break;
			case 34:
			case 59:
			case 66:
			case 105:
				// 0 the kind / mode, 1 the id it is for
				scene.setAttachment(0, new IntValue(0));
				scene.setAttachment(1, new IntValue(0));
				break;
			case 67:
				// 1, 4, 5 from 1101/12..15; 3 its receive time
				scene.setAttachment(0, new IntValue(0));
				scene.setAttachment(1, new IntValue(0));
				scene.setAttachment(3, new LongValue(0L));
				scene.setAttachment(4, new IntValue(0));
				scene.setAttachment(5, new IntValue(0));
				break;
			case 73:
				// 1 the labels of the rows 1207/3 removed
				scene.setAttachment(0, new IntValue(0));
				scene.setAttachment(1, new StringValue(""));
				break;
		}
	}

	// ------------------------------------------------------------------ text windows

	/**
	 * Text panel 103 (text in ScrollMenu 103001). With text null the panel given is laid out again
	 * (its text changed); otherwise the panel is opened (or reused) and shows text.
	 */
	public static GameScene showTextPanel(String text, GameScene scene) {
		if (scene == null) {
			scene = ScreenManager.create(103);
		}
		ScrollMenu menu = (ScrollMenu) scene.getEntity(103001);
		if (text != null) {
			menu.clear();
			menu.loadItems(text);
		}
		int max = GameView.screenHeight - menu.y - UiHelper.layoutBounds[4];
		if (menu.height > max) {
			menu.height = max;
		}
		// Text taller than the view scrolls by itself (bit 256), as in the other text views.
		menu.setStyle(256, menu.getTotalHeight() + 6 > menu.height);
		scene.contentHeight = menu.y + menu.height;
		scene.setCurrent(103001);
		return scene;
	}

	/**
	 * Text with an optional action menu for owner: the text shows in panel 103 (titled when
	 * titled), the menu pops up at owner's focused widget and its choice goes to owner.
	 */
	public static void showInfo(String title, String text, boolean titled, String[] menu, GameScene owner) {
		if (!text.equals("")) {
			GameScene panel = showTextPanel(text, null);
			panel.title = titled && title != null ? title : "";
		}
		if (menu != null) {
			ServerConnection.buildListMenu(menu, owner);
		}
	}

	/** A notice with an OK button (the HUD status text while a map loads). */
	public static GameScene createNoticeWindow(String text) {
		return ScreenManager.showDialog(text, "", 0, -1, false, null, null);
	}

	/** The quantity input for owner: its result code is id, the field starts at 1 (at most 99). */
	public static GameScene openTextInput(GameScene owner, String text, int id) {
		GameScene dialog = ScreenManager.showDialog(text, GameStrings.notices[194], id, -1, true, owner, null);
		if (dialog != null) {
			TextField field = (TextField) dialog.getEntity(1003);
			field.setMaxLength(2);
			field.setText("1");
			field.setMode(1); // digits: the OK reads the quantity with getNumber, which needs mode 1
		}
		return dialog;
	}

	/**
	 * Opens window type for id (the caller sets the title). Type 6 is the talk of map point id:
	 * it opens hidden and asks the server (2032), whose talk rows show it.
	 */
	public static GameScene open(GameScene scene, int type, int id) {
		if (scene == null) {
			scene = ScreenManager.show(type, (byte) (type == 6 ? 1 : 3), new GameScene());
		}
		if (type == 6) {
			getInstance().talkText = null;
			ParamList.getInstance();
			ParamList.send(2032, new NumberValue((short) 0), new NumberValue((short) 0), new IntValue(id),
					new NumberValue((short) 0), new ByteMessage((byte) 0), new ByteMessage((byte) 102), new StringValue(""));
			GameView.setBusy(true, false);
		}
		if (type == 4 && getInstance().serverList != null) {
			Dialogs.buildEntryList(getInstance().serverList, scene);
		}
		return scene;
	}

	// ------------------------------------------------------------------ character windows (1127)

	/** Own character window 118 (1127 mode 1 answers). */
	public static void createCharacterWindow() {
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) 1), new IntValue(SessionState.activePlayer.getActorId()));
		GameView.setBusy(true, false);
	}

	/** Intro text of a player in window 118 (1127 mode 6 answers). */
	public static void createIntroWindow(int actorId) {
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) 6), new IntValue(actorId));
		GameView.setBusy(true, false);
	}

	/** Story page in window 118 (1127 mode 4 + kind answers). */
	public static void createStoryWindow(int kind, int page, int id) {
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) (4 + kind)), new IntValue(page), new IntValue(id));
		GameView.setBusy(true, false);
	}

	/** Diary (日记功能) of a player: 1127 mode 5 answers with page 66 kind 21. */
	public static void trade(int actorId) {
		ParamList.getInstance();
		ParamList.send(1127, new ByteMessage((byte) 5), new IntValue(actorId));
		GameView.setBusy(true, false);
	}

	// ------------------------------------------------------------------ team / guild

	/**
	 * Team window 43 of team id (-1 the own team). mode goes to attachment 0 (2: member stats as
	 * tooltips); a (the row action, -1 tap, 1 view, 0 server) is sent with the member request.
	 */
	public static GameScene createStorageWindow(GameScene scene, int id, int a, int mode) {
		if (scene == null) {
			scene = ScreenManager.create(43);
		}
		scene.getAttachment(0).setValue(mode);
		scene.setStatsArray(43015, 1023, 51, ((ItemGrid) scene.getEntity(43015)).getRowCount(),
				new Item[] { new IntValue(id), new ByteMessage((byte) a) });
		scene.consumeStat(0);
		GameView.setBusy(true, false);
		return scene;
	}

	/** Guild applicant list 34 (grid 34005) of list kind 12 or 14; the server pages it by 1107. */
	public static GameScene createPricingWindow(GameScene scene, int kind) {
		if (scene == null) {
			scene = ScreenManager.create(34);
		}
		scene.getAttachment(0).setValue(kind);
		scene.setStatsArray(34005, 1107, kind, ((ItemGrid) scene.getEntity(34005)).getRowCount(), null);
		scene.consumeStat(0);
		return scene;
	}

	/** Guild window 105 (rows 105006) in mode for guild id. */
	public static GameScene createPartyWindow(GameScene scene, int mode, int id) {
		boolean opened = scene == null;
		if (opened) {
			scene = ScreenManager.create(105);
		}
		scene.getAttachment(0).setValue(mode);
		scene.getAttachment(1).setValue(id);
		scene.setStatsArray(105006, 1107, 40 + mode, ((ItemGrid) scene.getEntity(105006)).getRowCount(),
				new Item[] { new IntValue(id) });
		if (opened) {
			scene.consumeStat(0);
			GameView.setBusy(true, false);
		}
		return scene;
	}

	/** Mode 0 of window 105 after its rows changed: the title is the guild name of the first row. */
	public static void updateGuildStatus(GameScene scene) {
		Widget first = GameScene.findEntity(scene, 105006, 0);
		scene.title = first != null ? first.getText() : "";
		scene.layoutFrom(105006);
	}

	/** The own guild (window 105, mode 0; id 0 = the player's own). */
	public static void openGuild() {
		createPartyWindow(null, 0, 0);
	}

	/** Mentor and apprentice list (window 105, mode 4). */
	public static void openRelations() {
		createPartyWindow(null, 4, SessionState.activePlayer.getActorId());
	}

	/** Asks the name of a new guild (at most maxLength characters) and sends it with 1107/1. */
	public static GameScene openGuildCreate(GameScene owner, int maxLength) {
		GameScene dialog = ScreenManager.showDialog(GameStrings.menuTexts[92], GameStrings.notices[375], 0, -1, true, owner, null);
		if (dialog != null) {
			((TextField) dialog.getEntity(1003)).setMaxLength(maxLength);
			// The type-1 dialog sends this packet with the field text as its last value.
			dialog.setAttachment(2, new Item[] { new IntValue(1107), new NumberValue((short) 1), new StringValue("") });
		}
		return dialog;
	}

	/** 1107/29: a guild invites the player; 3025 accepts (1107/30), 3026 refuses (1107/25). */
	public static void handleStatus(ParamList params) {
		SessionState.pendingTarget = new IntValue(params.getInt(1));
		MainScene.getInstance().showMessage("", params.getString(2), (byte) 25, (byte) 26);
	}

	// ------------------------------------------------------------------ server-driven pages

	/** Page 66 of kind (1, 10, 21, 22) for arg; a new page asks the server (1101). */
	public static GameScene setupInventoryPage(GameScene scene, int kind, int arg) {
		boolean opened = scene == null;
		if (opened) {
			scene = ScreenManager.create(66);
		}
		scene.getAttachment(0).setValue(kind);
		scene.getAttachment(1).setValue(arg);
		if (opened) {
			ParamList.getInstance();
			ParamList.send(1101, new NumberValue((short) kind), new IntValue(arg));
			GameView.setBusy(true, false);
		}
		return scene;
	}

	/** Security password page 46 for sub (sent back with the password by handlePasswordPage). */
	public static GameScene createPasswordPage(GameScene scene, int sub) {
		if (scene == null) {
			scene = ScreenManager.create(46);
		}
		scene.getAttachment(0).setValue(sub);
		((TextField) scene.getEntity(46002)).setText("");
		scene.setCurrent(46002);
		return scene;
	}

	/** Exchange window 70 (own rows 70017, the other side 70016); asks the bound codes (1534/6). */
	public static GameScene createEnhanceWindow(GameScene scene, int sub) {
		if (scene == null) {
			scene = ScreenManager.create(70);
		}
		scene.getAttachment(0).setValue(sub);
		fixedArgs = null;
		ParamList.getInstance();
		ParamList.send(1534, new NumberValue((short) 6), new IntValue(sub));
		showSelectPage(scene, true);
		return scene;
	}

	/** Lays window 70 out after its rows changed; init also focuses the own rows. */
	public static void showSelectPage(GameScene scene, boolean init) {
		Widget low = scene.getEntity(70017);
		scene.contentHeight = low.y + low.height;
		if (init) {
			scene.setCurrent(70017);
		}
	}

	/** Coin shop 73 (account points in 73013, goods in 73014); the goods are paged by 1204. */
	public static GameScene createCoinShopWindow(GameScene scene) {
		if (scene == null) {
			scene = ScreenManager.create(73);
		}
		scene.title = GameStrings.notices[386];
		ActionHandler.buildItemPanel(scene, 73013, 0, false);
		scene.setStatsArray(73014, 1204, 1, ((ItemGrid) scene.getEntity(73014)).getRowCount(), null);
		scene.consumeStat(0);
		setupPaymentPage(scene, true);
		return scene;
	}

	/** Lays the coin shop out after its rows changed; init also clears the removed labels. */
	public static void setupPaymentPage(GameScene scene, boolean init) {
		if (init) {
			((StringValue) scene.getAttachment(1)).setValue("");
			scene.setCurrent(73014);
		}
		Widget rows = scene.getEntity(73024);
		scene.contentHeight = rows.y + rows.height;
	}

	/** 账号充值: opens the coin shop, whose content the server sends; nothing is granted here. */
	public static void showRechargeMenu() {
		GameView.setBusy(true, false);
		createCoinShopWindow(null);
	}

	/** Craft window 59: list 59003 of request sub for id, paged by 1521 as window 56. */
	public static GameScene setupCraftWindow(GameScene scene, int sub, int kind, int id) {
		if (scene == null) {
			scene = ScreenManager.create(59);
		}
		scene.getAttachment(0).setValue(kind);
		scene.getAttachment(1).setValue(id);
		scene.setStatsArray(59003, 1521, sub, ((ItemGrid) scene.getEntity(59003)).getRowCount(),
				new Item[] { new IntValue(id) });
		scene.consumeStat(0);
		return scene;
	}

	/** Window type (19 item window, 23 linked page) showing value id. */
	public static GameScene createTradeWindow(int type, int id) {
		GameScene scene = ScreenManager.create(type);
		scene.getAttachment(0).setValue(id);
		if (type == 19) {
			ActionHandler.dispatchAction(scene);
		}
		return scene;
	}

	/** Puts item (count, when given) into the cursor cell of grid; null empties that cell. */
	public static void addSlotItem(ItemGrid grid, ItemTags item, Item count) {
		ItemSlot slot = null;
		if (item != null) {
			slot = new ItemSlot("", 0, 0);
			slot.setItem(item);
			if (count != null) {
				slot.setCount(count.getValue());
			}
			// what the trade's lock (1056/9) and the picker's remaining counts read: kind 32 (an item), its id, the count
			slot.upAction = 32;
			slot.leftAction = item.code;
			slot.rightAction = count != null ? count.getValue() : 1;
		}
		grid.setCell(slot, grid.getGroup());
	}

	/** True when code is one of the bound argument codes. */
	public static boolean isBound(Item[] args, int code) {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].getValue() == code) {
					return true;
				}
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ window handlers (GameScene routing)

	/** Panel 103: confirm closes it. */
	public static void handleTextPanel(GameScene scene) {
		ScreenManager.closeType(103);
	}

	/** Page 46: confirm sends the password (1205, sub, text). */
	public static void handlePasswordPage(GameScene scene) {
		String text = GameScene.getLabel(scene, 46002);
		if (text.equals("")) {
			// nothing typed yet: the input form takes the password (GameScene.setStyle puts it into the field and sends it)
			TextField field = (TextField) scene.getEntity(46002);
			work.highwnd.InputForm.show(GameStrings.notices[375], field.getMaxLength(), TextField.modeFlag(field.getMode()), "", scene);
			return;
		}
		ParamList.getInstance();
		ParamList.send(1205, new NumberValue((short) scene.getAttachment(0).getValue()), new StringValue(text));
		GameView.setBusy(true, false);
		ScreenManager.closeType(46);
	}

	/** List 34: a row opens that applicant's profile, whose buttons accept or refuse (1107/28, 26). */
	public static void handleApplicants(GameScene scene) {
		Widget row = GameScene.findEntity(scene, 34005, -1);
		if (scene.upAction == 34005 && row != null) {
			Dialogs.showInfo(null, 11, new IntValue(row.upAction));
		}
	}

	/** Rows of windows 59, 66, 70, 73, 105: a row with a tooltip shows it. */
	public static void showRowInfo(GameScene scene) {
		Widget row = GameScene.findEntity(scene, scene.upAction, -1);
		if (row instanceof ItemSlot && !((ItemSlot) row).tooltip.equals("")) {
			showInfo(row.getText(), ((ItemSlot) row).tooltip, true, null, scene);
		}
	}
}
