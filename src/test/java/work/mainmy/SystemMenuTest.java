package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the system menu (scene 32). System on the main screen opens 系统功能 with its entries (words, not
 * ids); 通知服务器 (1531/7) shows the server's message; 游戏设置 opens the settings over it (Minimap off takes the minimap off the map) and the cancel soft key goes back; 2032/102 asks the server's
 * system page; 安全锁's 打开加锁 opens the server's password page, which sends the password typed; 切换角色 shows the timed notice and after it the role list (1081); entering again shows the HUD as
 * the first entering does (its boxes once, the bag alert 3003 off).
 */
public class SystemMenuTest extends GameRun {
	@Test
	public void systemMenuEntries() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		enterWorld();
		int boxes = hud().size();
		// the HUD's Menu: its entries open their windows (推荐玩法 the server's page 150002), back closes it
		hudMenu(() -> { tapOn(3, 3015); return null; }, () -> logged("recv 2032 [0, 0, 150002") && scene(6) != null);
		hudMenu(() -> { tapOn(3, 3016); return null; }, () -> scene(45) != null);
		hudMenu(() -> { tapItem(3, 3017, "背包物品"); return null; }, () -> scene(95) != null);
		hudMenu(() -> { tapItem(3, 3017, "社交关系"); return null; }, () -> scene(32) != null && scene(32).getEntity(32013).isEnabled());
		// its list shows 4 of its 9 entries: a drag scrolls it, and the d-pad reaches each (down from 推荐玩法, NPC列表, into
		// the list and along it), neither walking the player; the last, 快捷栏, runs the hot bar's last key (the own profile)
		work.widget.ListBox list = (work.widget.ListBox) scene(3).getEntity(3017);
		int tileX = work.actor.SessionState.activePlayer.tileX, tileY = work.actor.SessionState.activePlayer.tileY;
		// a drag walks the list a row each row the finger moved (down: to the upper entries) and stops at its ends (no
		// wrap): from 社交关系 down to the top, then up to 快捷栏, which a tap runs
		hudMenu(() -> {
			play("drag 400 235 400 345");
			waitFor("the top, not wrapped", 3000, () -> list.getGroup() == 0 && GameView.dragDelta == 0);
			for (int i = 0; i < 3; i++)
				play("drag 400 330 400 190");
			waitFor("快捷栏, not wrapped", 3000, () -> list.getGroup() == 8 && GameView.dragDelta == 0);
			tapItem(3, 3017, "快捷栏");
			return null;
		}, () -> scene(7) != null);
		hudMenu(() -> {
			play("key 20");
			waitFor("NPC列表 focused", 3000, () -> scene(3).upAction == 3016);
			play("key 20");
			waitFor("the list focused", 3000, () -> scene(3).upAction == 3017);
			while (list.getGroup() < 8) {
				int next = list.getGroup() + 1;
				play("key 20");
				waitFor("entry " + next, 3000, () -> list.getGroup() == next);
			}
			assertEquals("快捷栏", list.getText());
			assertTrue("shown", list.getItemY(8) >= list.y && list.getItemY(8) + list.rowHeight <= list.y + list.height);
			play("key 23");
			return null;
		}, () -> scene(7) != null);
		assertTrue("the player stayed", work.actor.SessionState.activePlayer.tileX == tileX && work.actor.SessionState.activePlayer.tileY == tileY);
		tapOn(3, 3009);
		waitFor("the HUD menu", 3000, () -> scene(3).getEntity(3015).isEnabled());
		play("key 4");
		waitFor("the HUD menu closed", 3000, () -> !scene(3).getEntity(3015).isEnabled());
		assertTrue("no popup over it", scene(28) == null);
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		assertEquals(GameStrings.menuTexts[89], scene(32).title);
		onPanel(32);
		assertEquals(GameStrings.menuLabels[132], scene(32).getEntity(32002).getText()); // not a guest: recharge
		for (int id = 32001; id <= 32012; id++) { // words, not ids
			String word = scene(32).getEntity(id).getText();
			assertTrue(id + " shows " + word, !word.isEmpty() && !word.equals("" + id));
		}

		int shown = minimapGreys();
		assertTrue("the minimap's open tiles: " + shown, shown > 2000);
		tapOn(32, 32005);
		waitFor("the settings", 3000, () -> scene(23) != null);
		// the Options tab, the custom preset, Minimap off: the map shows in the minimap's window
		pick(23008, 1);
		waitFor("the display page", 3000, () -> scene(23).getEntity(23038).isEnabled());
		pick(23037, 2);
		pick(23038, 0);
		play("key 20", "key 20", "key 20", "key 20", "key 20", "key 20", "key 20", "key 23", "wait 200");
		waitFor("minimap off", 3000, () -> !MainScene.showMinimap);
		play("key 4");
		waitFor("back in the system menu", 3000, () -> scene(23) == null && work.widget.ScreenManager.getLastPush() == 32);
		int off = minimapGreys();
		assertTrue("the minimap's open tiles with the minimap off: " + off, off < shown / 4);

		tapOn(32, 32006); // 通知服务器 (1531/7): the server's message
		waitFor("the server's message", 5000, () -> scene(50) != null && shownText(scene(50)).contains("已通知服务器"));
		assertTrue(logged("recv 1531 [7]"));
		waitFor("the message gone", 5000, () -> scene(50) == null);

		tapOn(32, 32009);
		waitFor("the system page asked", 5000, () -> logged("recv 2032") && logged("send 2032"));
		assertTrue(traffic.stream().anyMatch(t -> t.startsWith("recv 2032") && t.contains("150000") && t.contains("102")));
		waitFor("the server's page", 3000, () -> scene(6) != null && shownText(scene(6)).contains("150000"));
		play("key 4");
		waitFor("the page closed", 3000, () -> scene(6) == null && work.widget.ScreenManager.getLastPush() == 32);

		// 安全锁: no id for its text; 打开加锁 sends its request (1205 [7]), and the server's password page (46) sends the
		// password typed (1205 [7, text])
		tapOn(32, 32007);
		waitFor("the safety lock", 3000, () -> scene(9) != null && "安全锁说明".equals(scene(9).title));
		noRawIds(9);
		tapOn(9, 9009);
		waitFor("the password page", 5000, () -> logged("recv 1205 [7]") && scene(46) != null);
		tapOn(46, 46002);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 654321", "ok");
		waitFor("the password sent", 5000, () -> logged("recv 1205 [7, \"654321\"]") && scene(46) == null);
		waitFor("its answer gone", 10000, () -> scene(50) == null);
		play("key 4");
		waitFor("back in the system menu", 3000, () -> scene(9) == null && work.widget.ScreenManager.getLastPush() == 32);

		tapOn(32, 32011);
		waitFor("the switch notice", 3000, () -> work.widget.ScreenManager.getLastPush() != 32);
		waitFor("the role list", 15000, () -> logged("recv 1081") && scene(11) != null);
		// entering again: the world screen shows what the first entering does, the bag alert (3003) off
		tapOn(11, 11022);
		waitFor("the world again", 10000, () -> scene(3) != null && work.actor.SessionState.activePlayer != null
				&& work.actor.SessionState.activePlayer.tileX != 0);
		assertEquals("the HUD's boxes", boxes, hud().size());
		waitFor("the bag alert off", 3000, () -> hud().stream().noneMatch(w -> ((work.widget.Widget) w).itemId == 3003 && ((work.widget.Widget) w).isEnabled()));
	}

	/** Opens the HUD's Menu (3009), taps an entry, waits for its window and closes it (back). */
	private void hudMenu(java.util.concurrent.Callable<Void> entry, java.util.function.BooleanSupplier opened) throws Exception {
		tapOn(3, 3009);
		waitFor("the HUD menu", 3000, () -> scene(3).getEntity(3015).isEnabled());
		entry.call();
		waitFor("the entry's window", 5000, opened);
		play("key 4");
		waitFor("the window closed", 3000, () -> top() == 3);
	}

	private static java.util.Vector<?> hud() {
		return (java.util.Vector<?>) field(scene(3), work.widget.GameScene.class, "children");
	}

	/** After a few frames, the pixels of the minimap's window (UiHelper.drawPanel) that are the grey of its open tiles. */
	private int minimapGreys() throws Exception {
		int frame = stubs.host.ScreenShadow.frames;
		waitFor("frames", 5000, () -> stubs.host.ScreenShadow.frames > frame + 5);
		int n = 0;
		for (int x = GameView.screenWidth - 209 + 90; x < GameView.screenWidth - 209 + 196; x++)
			for (int y = 24; y < 130; y++) {
				int c = stubs.host.ScreenShadow.posted.getPixel(x, y);
				int r = android.graphics.Color.red(c), g = android.graphics.Color.green(c), b = android.graphics.Color.blue(c);
				if (r > 60 && Math.abs(r - g) <= 8 && Math.abs(g - b) <= 8)
					n++;
			}
		return n;
	}

	/** Taps item n of the settings' list box. */
	private void pick(int id, int n) throws Exception {
		work.widget.ListBox list = (work.widget.ListBox) scene(23).getEntity(id);
		play("tap " + (list.getItemX(n) + list.itemWidth / 2) + " " + (list.getItemY(n) + list.rowHeight / 2), "wait 200");
		waitFor("item " + n + " of " + id + " picked", 3000, () -> list.getGroup() == n);
	}
}
