package work.mainmy;

import android.graphics.Color;

import org.junit.Test;

import stubs.host.ScreenShadow;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the NPC list (scene 45). The back key's menu 周围角色 opens it on the players around (name and
 * level); a player's row offers its menu (查看 opens the profile, 1303). The NPC tab lists the
 * server's entries (1519) with their tiles; a row there walks the player to that NPC's tile.
 */
public class NpcListTest extends GameRun {
	@Test
	public void playersAndNpcsWithTheirMenus() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		waitFor("the players around", 10000, () -> SessionState.findUnit(134217728) != null && SessionState.findUnit(268435456) != null);
		play("key 4");
		waitFor("the back key's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuTexts[17]);
		waitFor("the NPC list", 3000, () -> scene(45) != null);
		assertEquals(GameStrings.notices[118], scene(45).getEntity(45009).getText()); // 等级: the players' tab
		ItemGrid rows = (ItemGrid) scene(45).getEntity(45003);
		String shown = rowText(rows);
		assertTrue(shown, shown.contains("路人甲|Lv:20") && shown.contains("路人乙|Lv:20"));
		// each row's widgets stay in it: the player's card (60 tall) leaves the row's top edge as it is at the row's end,
		// and at the row's foot the name's middle shows what the row's end does (no bar drawn under the name)
		int frame = ScreenShadow.frames;
		waitFor("frames of the list", 5000, () -> ScreenShadow.frames > frame + 5);
		int top = rows.getCellY(0, false), foot = top + rows.getRowHeight(0) - 3, c1 = rows.getCellX(1, false);
		int card = rows.getCellX(0, false) + rows.getColumnWidth(0) / 2, name = c1 + rows.getColumnWidth(1) / 2, tail = c1 + rows.getColumnWidth(1) - 4;
		assertTrue("the card over the row's top edge", near(pixel(card, top + 2), pixel(tail, top + 2)));
		assertTrue("a bar under the name", near(pixel(name, foot), pixel(tail, foot)));

		// a player's row: its menu, 查看 opens the profile
		tapRow(rows, 1, "路人乙");
		waitFor("the player's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[2]);
		waitFor("the profile", 5000, () -> scene(7) != null && logged("recv 1303 [1, 268435456"));
		waitFor("路人乙's rows in it", 5000, () -> rowText((ItemGrid) scene(7).getEntity(7032)).contains("名字|路人乙\n等级|20\n"));
		assertEquals("私聊", scene(7).getEntity(7046).getText());
		play("key 4");
		for (long end = System.currentTimeMillis() + 1500; scene(7) != null && System.currentTimeMillis() < end; )
			host.pump(50);
		if (scene(7) != null) work.widget.ScreenManager.closeType(7);

		// the NPC tab: the server's entries with their tiles
		ListBox tabs = (ListBox) scene(45).getEntity(45004);
		play("tap " + (tabs.getItemX(1) + tabs.itemWidth / 2) + " " + (tabs.getItemY(1) + tabs.rowHeight / 2));
		waitFor("the NPC rows", 3000, () -> rowText(rows).contains("杂货商|[14.5]"));
		assertEquals(GameStrings.notices[116], scene(45).getEntity(45009).getText()); // 坐标
		assertTrue(rowText(rows), rowText(rows).contains("村长|[9.5]") && rowText(rows).contains("猎人|[6.6]"));

		// a row walks the player to that NPC's tile (the nav bar shows, then the arrival notice)
		tapRow(rows, 1, "杂货商");
		waitFor("the list closed", 3000, () -> scene(45) == null);
		waitFor("the nav bar", 5000, () -> MainScene.getInstance().isPanelOpen());
		waitFor("the player at 杂货商", 20000, () -> SessionState.activePlayer.tileX == 14 && SessionState.activePlayer.tileY == 5);
		waitFor("the arrival notice", 5000, () -> scene(50) != null && shownText(scene(50)).contains(GameStrings.notices[76]));
		waitFor("the move at the server", 5000, () -> logged("recv 1005 [" + SessionState.activePlayer.getActorId() + ", ") && traffic.stream().anyMatch(l -> l.matches("recv 1005 \\[\\d+, \\d?014005, 101\\]")));
	}

	private static int pixel(int x, int y) {
		return ScreenShadow.posted.getPixel(x, y);
	}

	/** Two colours of the screen alike (each channel within 12). */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) <= 12 && Math.abs(Color.green(a) - Color.green(b)) <= 12 && Math.abs(Color.blue(a) - Color.blue(b)) <= 12;
	}
}
