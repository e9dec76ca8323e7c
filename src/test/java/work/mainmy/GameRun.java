package work.mainmy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.host.PlayHost;
import stubs.host.ScreenShadow;
import stubs.server.StandInServer;
import work.widget.GameScene;
import work.widget.ScreenManager;

import static org.junit.Assert.assertTrue;

/**
 * Test helper of the job tests: the program started as a user starts it (the start, PlayHost),
 * against the stand-in server, with the script commands of the start as input. Each test class
 * runs in a JVM of its own (surefire reuseForks=false), since the game keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShadow.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameRun {
	protected final List<String> traffic = new CopyOnWriteArrayList<>();
	protected StandInServer server;
	protected PlayHost host;

	@Before
	public void startGame() throws Exception {
		server = StandInServer.start(traffic::add);
		PlayHost.wapProxy(server);
		host = new PlayHost();
		host.start();
	}

	@After
	public void stopGame() throws Exception {
		GameView.running = false;
		if (GameView.gameThread != null)
			GameView.gameThread.join(2000);
		server.stop();
	}

	/** Runs script commands of the start, e.g. "tap 320 325", "wait 500". */
	protected void play(String... lines) throws Exception {
		for (String line : lines)
			host.run(line.split(" ", 2));
	}

	/** Waits up to ms for the condition, letting the game run; fails with what if it never holds. */
	protected void waitFor(String what, long ms, BooleanSupplier condition) throws Exception {
		// The game runs on threads of its own: a slow or loaded machine gets three times the time.
		long end = System.currentTimeMillis() + 3 * ms;
		while (!holds(condition)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			host.pump(50);
		}
		// What it read may still be in the making (a window shows before its maker fills it): the game
		// draws two more frames first (none while the input form is in front).
		for (int since = ScreenShadow.frames, t = 0; ScreenShadow.frames < since + 2 && host.form() == null && t < 60; t++)
			host.pump(50);
	}

	/** A condition read while the game thread changes what it reads (a widget half made) does not hold yet. */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Set once the music question is answered (a test that goes on from the login screen to log in). */
	protected boolean musicAnswered;

	/** Waits for the login screen and answers its music question with no (1008). */
	protected void answerMusicNo() throws Exception {
		if (musicAnswered) return;
		waitFor("the login screen", 5000, () -> scene(2) != null && scene(1) != null);
		tap(scene(1).getEntity(1008));
		waitFor("the music question to close", 3000, () -> scene(1) == null);
	}

	/**
	 * Logs in as a user does: answers the music question (no), types the account and password into
	 * the login form (field 2003), taps 登录 (2007), picks Net高速 if the network type is asked,
	 * and waits for the role list (scene 11).
	 */
	protected void logIn(String account, String password) throws Exception {
		answerMusicNo();
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text " + account, "text2 " + password, "ok");
		waitFor("the login form to close", 3000, () -> host.form() == null);
		tap(scene(2).getEntity(2007));
		waitFor("the network choice or the log in sent", 3000, () -> scene(1) != null || logged("recv 1051"));
		if (scene(1) != null) {
			pickNetHighSpeed();
			tap(scene(2).getEntity(2007));
		}
		waitFor("the role list", 8000, () -> scene(11) != null);
	}

	/**
	 * Logs in, goes back and opens the server list (换服务器 in the login menu: 1077 answers with the stand-in's
	 * servers), then picks line 二 线 of the first server (1051, then 1052 on that line).
	 */
	protected void logInByServerList() throws Exception {
		logIn("test1", "123456");
		tap(scene(11).getEntity(11023));
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text test1", "text2 123456", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tap(scene(2).getEntity(2005));
		waitFor("the login menu", 3000, () -> scene(28) != null);
		play("tap 463 52");
		waitFor("the server list with its servers", 5000, () -> scene(4) != null && shownText(scene(4)).contains("一区 新手村"));
		work.widget.Widget grid = scene(4).getEntity(4001);
		play("tap " + (grid.x + 20) + " " + (grid.y + 10));
		waitFor("the line menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "二 线");
	}

	/** Picks Net高速 in the network type choice (it opens on 登录 while no type is saved). */
	protected void pickNetHighSpeed() throws Exception {
		waitFor("the network choice", 3000, () -> scene(1) != null);
		work.widget.ListBox choices = (work.widget.ListBox) scene(1).getEntity(1006);
		play("tap " + (choices.x + 20) + " " + (choices.y + choices.rowHeight * 3 / 2));
		waitFor("the network choice to close", 3000, () -> scene(1) == null);
	}

	/** Taps the centre of a widget. */
	protected void tap(work.widget.Widget w) throws Exception {
		play("tap " + (w.x + w.width / 2) + " " + (w.y + w.height / 2));
	}

	/** All text a scene shows: its children's texts and the lines of its text panels, joined. */
	protected static String shownText(GameScene scene) {
		StringBuilder out = new StringBuilder();
		for (Object w : (java.util.Vector<?>) field(scene, GameScene.class, "children")) {
			if (w instanceof work.widget.ScrollMenu) {
				for (Object flow : (java.util.Vector<?>) field(w, w.getClass(), "items"))
					for (Object e : (java.util.Vector<?>) field(flow, flow.getClass(), "elements"))
						if (field(e, e.getClass(), "text") != null)
							out.append(field(e, e.getClass(), "text"));
			} else if (((work.widget.Widget) w).getText() != null) {
				out.append(((work.widget.Widget) w).getText());
			}
			out.append('|');
		}
		return out.toString();
	}

	protected static Object field(Object o, Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the item of list id (a ListBox, e.g. a popup menu's 28001) in the scene of the type that shows label. */
	protected void tapItem(int type, int id, String label) throws Exception {
		waitFor("the item " + label, 3000, () -> ((java.util.Vector<?>) field(scene(type).getEntity(id), work.widget.ListBox.class, "labels")).contains(label));
		work.widget.ListBox list = (work.widget.ListBox) scene(type).getEntity(id);
		int i = ((java.util.Vector<?>) field(list, work.widget.ListBox.class, "labels")).indexOf(label);
		play("tap " + (list.getItemX(i) + list.itemWidth / 2) + " " + (list.getItemY(i) + list.rowHeight / 2));
	}

	/** Opens the main menu (the menu key) and taps its entry, e.g. 队伍查看. */
	protected void mainMenu(String entry) throws Exception {
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, entry);
	}

	/** The stand-in says text in the world channel of the open chat window; its line's sender menu 查看 opens its profile. */
	protected void profileOf(String name, String text) throws Exception {
		server.say(name, 2021, text, "");
		waitFor("the line shown", 3000, () -> shownText(scene(21)).contains(name + "：" + text));
		work.widget.ScrollMenu lines = (work.widget.ScrollMenu) scene(21).getEntity(21001);
		int h = lines.getTotalHeight() / lines.getLineCount(); // the last line
		play("tap " + (lines.x + 60) + " " + (lines.y + lines.scrollOffset + lines.getTotalHeight() - h / 2));
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, work.tables.GameStrings.menuLabels[2]);
		waitFor("the profile", 5000, () -> scene(7) != null && scene(7).title != null && scene(7).title.startsWith(name + "("));
		play("wait 300");
		if (scene(103) != null) play("tap " + (scene(103).getEntity(103001).x + 20) + " " + (scene(103).getEntity(103001).y + 5));
	}

	/** 决斗 in the open profile: the duel option is off, so it is turned on first, then 决斗 is tapped again. */
	protected void askDuel() throws Exception {
		tapOn(7, 7048);
		waitFor("the duel option question", 3000, () -> scene(1) != null);
		tapOn(1, 1007);
		waitFor("the question closed", 3000, () -> scene(1) == null && Dialogs.confirmed);
		tapOn(7, 7048);
	}

	/** Taps the row of the open popup menu (scene 28) with the label; a description panel on top is closed. */
	protected void choose(String label) throws Exception {
		waitFor("a popup menu with " + label, 3000, () -> ((work.widget.ListBox) scene(28).getEntity(28001)).rawLabels.contains(label));
		work.widget.ListBox menu = (work.widget.ListBox) scene(28).getEntity(28001);
		int i = menu.rawLabels.indexOf(label);
		play("tap " + (menu.getItemX(i) + menu.itemWidth / 2) + " " + (menu.getItemY(i) + menu.rowHeight / 2), "wait 300");
		waitFor("the popup closed", 3000, () -> scene(28) == null);
		if (scene(103) != null && top() == 103) // the item's description stays open until tapped
			tapOn(103, 103001);
	}

	/** The type of the scene on top. */
	protected static int top() {
		java.util.Vector<?> screens = (java.util.Vector<?>) field(null, work.widget.ScreenManager.class, "screens");
		return ((work.widget.GameScene) screens.lastElement()).itemId / 1000;
	}

	/** A cell of the grid (its id tells the scene type) as an item slot. */
	protected static work.widget.ItemSlot slot(int grid, int i) {
		return (work.widget.ItemSlot) ((work.widget.ItemGrid) scene(grid / 1000).getEntity(grid)).getCell(i);
	}

	/** The main menu (key 66) 背包物品 opens the bag (95). */
	protected void openBag() throws Exception {
		play("key 66", "wait 300");
		choose(work.tables.GameStrings.menuText[106]);
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
	}

	/** Taps cell i of the bag grid (95023), opening it first when it is not, and returns its item id. */
	protected int tapBagItem(int i) throws Exception {
		if (scene(95) == null)
			openBag();
		work.widget.ItemGrid bag = (work.widget.ItemGrid) scene(95).getEntity(95023);
		int id = bag.getCell(i).upAction;
		play("tap " + bag.getCellX(i, true) + " " + bag.getCellY(i, true));
		return id;
	}

	/** The figures on the map: the NPCs and monsters, then the other players (the order in which a tap picks one). */
	protected static Object[] figures() {
		return java.util.stream.Stream.concat(java.util.Arrays.stream(work.actor.SessionState.nodes.toArray()),
				java.util.Arrays.stream(work.actor.SessionState.buildings.toArray())).toArray();
	}

	/**
	 * Taps the middle of the map's tile. A tap within a figure's box (32 wide, 75 above to 15 below its foot) picks
	 * the figure: the tap waits (up to 30 s) until the stand-in players, who step about, leave the tile free.
	 */
	protected void tapTile(work.actor.MapView map, int x, int y) throws Exception {
		int px = work.actor.MapView.tileToPixel(x, y).x + 12, py = work.actor.MapView.tileToPixel(x, y).y + 12;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && java.util.Arrays.stream(figures()).map(f -> (work.actor.MapActor) f)
				.anyMatch(f -> Math.abs(px - f.pixelX) <= 16 && py >= f.pixelY - 75 && py <= f.pixelY + 15); )
			host.pump(50);
		play("tap " + map.toScreenX(px) + " " + map.toScreenY(py));
	}

	/** Taps the NPC with the id on the map twice: the first tap selects it, the second talks to it. */
	protected void talkTo(int npcId) throws Exception {
		waitFor("the NPC " + npcId, 10000, () -> work.actor.SessionState.findActor(npcId, 8) != null);
		work.actor.MapActor npc = work.actor.SessionState.findActor(npcId, 8);
		work.actor.MapView map = work.actor.MapView.getInstance();
		String tap = "tap " + map.toScreenX(npc.pixelX) + " " + (map.toScreenY(npc.pixelY) - 20);
		play(tap, "wait 300", tap);
	}

	/** Talks to the NPC and taps the option of its talk (6006) with the label, e.g. 打开仓库. */
	protected void talkOption(int npcId, String label) throws Exception {
		talkTo(npcId);
		waitFor("the NPC's option " + label, 15000, () -> scene(6) != null
				&& ((work.widget.ListBox) scene(6).getEntity(6006)).rawLabels.contains(label));
		work.widget.ListBox options = (work.widget.ListBox) scene(6).getEntity(6006);
		int i = options.rawLabels.indexOf(label);
		play("tap " + (options.getItemX(i) + 20) + " " + (options.getItemY(i) + options.rowHeight / 2));
	}

	/** A grid's rows as "cell|cell|.." lines (the texts of its cells). */
	protected static String rowText(work.widget.ItemGrid grid) {
		StringBuilder out = new StringBuilder();
		for (int r = 0; r < grid.getRowCount(); r++) {
			for (int c = 0; c < grid.getColumns(); c++) {
				work.widget.Widget cell = grid.getCell(r * grid.getColumns() + c);
				out.append(c > 0 ? "|" : "").append(cell == null ? "" : cell.getText());
			}
			out.append('\n');
		}
		return out.toString();
	}

	/** Taps the row of a row-select grid whose cell in the column shows the text. */
	protected void tapRow(work.widget.ItemGrid grid, int column, String text) throws Exception {
		for (int r = 0; r < grid.getRowCount(); r++) {
			work.widget.Widget cell = grid.getCell(r * grid.getColumns() + column);
			if (cell != null && text.equals(cell.getText())) {
				play("tap " + (grid.x + grid.width / 2) + " " + (grid.getCellY(r * grid.getColumns(), false) + grid.getRowHeight(r) / 2));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + rowText(grid));
	}

	/** Taps the centre of widget id in the open scene of the type. */
	/** The scene's shown widgets lie on the 800x480 screen, on its panel (its first child, a plain fill) that covers them. */
	protected static void onPanel(int type) {
		java.util.Vector<?> children = (java.util.Vector<?>) field(scene(type), GameScene.class, "children");
		work.widget.Widget p = (work.widget.Widget) children.get(0);
		assertTrue(type + " has no panel", p instanceof work.widget.ItemSlot && p.hasFlag(32) && p.isEnabled());
		for (Object o : children) {
			work.widget.Widget w = (work.widget.Widget) o;
			assertTrue(w.itemId + " off the screen or its panel", !w.isEnabled() || w.x >= Math.max(p.x, 0) && w.y >= Math.max(p.y, 0)
					&& w.x + w.width <= Math.min(p.x + p.width, 800) && w.y + w.height <= Math.min(p.y + p.height, 480));
		}
	}

	/** The open scenes paint to the end (GameView drops a frame that throws, and what lies over the throw never shows). */
	protected static boolean drawn() {
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888);
		work.widget.ScreenManager.paintAll(new compat.midp.lcdui.Graphics(new android.graphics.Canvas(screen)));
		return true;
	}

	/** Child id of the scene lies whole on its panel and no other shown child covers any of it. */
	protected static boolean uncovered(int type, int id) {
		java.util.Vector<?> children = (java.util.Vector<?>) field(scene(type), GameScene.class, "children");
		work.widget.Widget p = (work.widget.Widget) children.get(0), c = scene(type).getEntity(id);
		boolean whole = c.y >= p.y && c.y + c.height <= p.y + p.height && c.x >= p.x && c.x + c.width <= p.x + p.width;
		for (Object o : children.subList(1, children.size())) {
			work.widget.Widget w = (work.widget.Widget) o;
			whole &= w == c || !w.isEnabled() || w.x >= c.x + c.width || c.x >= w.x + w.width || w.y >= c.y + c.height || c.y >= w.y + w.height;
		}
		return whole;
	}

	/** The scene's title is drawn: a strip on its panel's top edge (the panel's fill) with white letters in it. */
	protected static boolean titleShown(int type) {
		work.widget.Widget p = (work.widget.Widget) ((java.util.Vector<?>) field(scene(type), GameScene.class, "children")).get(0);
		int h = work.tables.GameStrings.fontHeight + 4, ty = Math.max(0, p.y - h), white = 0;
		for (int x = p.x; x < p.x + p.width; x++)
			for (int y = ty; y < ty + h; y++)
				white += stubs.host.ScreenShadow.posted.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
		return stubs.host.ScreenShadow.posted.getPixel(p.x + 1, ty + 1) == 0xFF091127 && white > 0;
	}

	/** No child of the scene shows its own id (a number type * 1000 + offset) for its word. */
	protected static void noRawIds(int type) {
		String shown = shownText(scene(type));
		assertTrue(shown, !shown.matches("(?s)(.*\\|)?" + type + "\\d{3}(\\|.*)?"));
	}

	/** The scene's shown buttons (its ItemSlots but the panel) show words: none empty, no two the same. */
	protected static void buttonWords(int type) {
		java.util.Set<String> words = new java.util.HashSet<>();
		for (Object o : (java.util.Vector<?>) field(scene(type), GameScene.class, "children")) {
			work.widget.Widget w = (work.widget.Widget) o;
			if (w instanceof work.widget.ItemSlot && !w.hasFlag(32) && w.isEnabled())
				assertTrue(w.itemId + " shows \"" + w.getText() + "\"", !w.getText().isEmpty() && words.add(w.getText()));
		}
	}

	protected void tapOn(int type, int id) throws Exception {
		tap(scene(type).getEntity(id));
	}

	/**
	 * Logs in as test1, picks the role in the first slot (or creates one there with a random name),
	 * enters the world and waits for the main scene (3) with the player placed (1010/137).
	 */
	protected void enterWorld() throws Exception {
		if (scene(11) == null) // not on the role list already (logInByServerList)
			logIn("test1", "123456");
		// the list shows before the role list record (1080) fills it
		waitFor("the role list record", 5000, () -> logged("send 1080"));
		if (!logged("send 1080 [0]")) // the server listed a role: it shows in the first slot
			waitFor("the role shown", 5000, () -> !scene(11).getEntity(11010).getText().equals(""));
		if (scene(11).getEntity(11010).getText().equals("")) {
			tap(scene(11).getEntity(11001));
			waitFor("the role creation", 5000, () -> scene(10) != null && logged("send 1602"));
			tap(scene(10).getEntity(10002));
			waitFor("a random name", 5000, () -> !scene(10).getEntity(10001).getText().equals(""));
			tap(scene(10).getEntity(10022));
		} else
			tap(scene(11).getEntity(11022));
		waitFor("the player placed", 10000, () -> scene(3) != null && logged("recv 1010") && logged("send 1010")
				&& work.actor.SessionState.activePlayer != null && work.actor.SessionState.activePlayer.tileX != 0);
		play("wait 300");
	}

	protected static GameScene scene(int type) {
		return ScreenManager.findByType(type);
	}

	/** True once the server logged a record starting with the text, e.g. "recv 1051". */
	protected boolean logged(String start) {
		for (String line : traffic)
			if (line.startsWith(start))
				return true;
		return false;
	}
}
