package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: pet storage (window 145 as the pet storage, 1130). The 仓库管理员's 宠物寄存 opens it
 * (1010/186 screen 145, mode 2811) on the player's pets; a tap on 小白 and the store choice in its
 * menu send 1130 [3, its id, the keeper]; the server's 1130 [3, id] takes it out of the player's pets
 * and off the list. Then out again: with 小白 stored,
 * the 取出 tab asks for the stored pets once (1130/2 [2, the keeper]) and lists the reply's rows; a tap
 * on 小白 and 提取 send 1130 [4, its id, the keeper]; the server's 1130 [4, id] drops it from the list
 * and its 1126 gives it back to the player.
 */
public class PetStorageTest extends GameRun {
	@Test
	public void storeAPetAndTakeItBack() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(me, 18, 6); // near the 仓库管理员 (20, 5)
		enterWorld();
		waitFor("the pet", 5000, () -> SessionState.activeEntities.size() == 1);
		talkTo(200003);
		waitFor("the keeper's talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		tapItem(6, 6006, "宠物寄存");
		waitFor("the pet storage", 5000, () -> scene(145) != null && listed("小白"));
		ItemGrid grid = (ItemGrid) scene(145).getEntity(145005);
		assertTrue(rowText(grid), rowText(grid).contains("|小白|") && rowText(grid).indexOf('*') < 0); // its words, no '*' marks
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the pet's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[7]); // 存放
		waitFor("1130/3 at the server", 5000, () -> logged("recv 1130 [3, " + (me + 1) + ", 200003]"));
		waitFor("小白 stored", 5000, () -> SessionState.activeEntities.isEmpty() && !listed("小白"));

		waitFor("the notice gone", 8000, () -> scene(50) == null); // 小白已存入仓库。

		// the 取出 tab: one 1130/2, the stored 小白 listed
		tapItem(145, 145003, GameStrings.menuLabels[76]);
		waitFor("the stored pets", 5000, () -> listed("小白"));
		assertTrue(rowText(grid), rowText(grid).startsWith("|小白|Lv:3|") && rowText(grid).indexOf('*') < 0); // a row of cells, no '*' marks
		play("wait 500");
		assertEquals("one 1130/2", 1, traffic.stream().filter(l -> l.startsWith("recv 1130 [2, 200003]")).count());
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the stored pet's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[8]); // 提取
		waitFor("1130/4 at the server", 5000, () -> logged("recv 1130 [4, " + (me + 1) + ", 200003]"));
		waitFor("小白 back with the player", 5000, () -> SessionState.activeEntities.size() == 1
				&& !listed("小白"));
		assertEquals("小白", ((work.actor.Creature) SessionState.activeEntities.elementAt(0)).getLabel());
	}

	/** A row of the window's grid shows the name (the grid hides when it has no rows). */
	private static boolean listed(String name) {
		ItemGrid grid = (ItemGrid) scene(145).getEntity(145005);
		return grid.isEnabled() && rowText(grid).contains(name);
	}
}
