package work.mainmy;

import org.junit.Test;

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

		// a player's row: its menu, 查看 opens the profile
		tapRow(rows, 1, "路人乙");
		waitFor("the player's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[2]);
		waitFor("the profile", 5000, () -> scene(7) != null && logged("recv 1303 [1, 268435456"));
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
}
