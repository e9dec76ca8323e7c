package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: window 145 as the players near the player (mode 5, 周边玩家). The server's 1010/186 screen 145 with
 * code 5 (the stand-in's 村长: 周边玩家, its fifth option) opens it; its rows are the client's own units
 * (the town's two stand-in players: icon, name, level); a tap on 路人乙's row offers the player menu, whose
 * 交易 sends 1056 [1, its id] and closes the window; the stand-in accepts and the trade window (20) opens.
 * The back key there cancels the trade (1056/4), as the window's cancel does.
 */
public class NearbyPlayersTest extends GameRun {
	@Test
	public void tradeWithANearbyPlayer() throws Exception {
		server.placeRole(server.addRole("test1", "老剑客", 1, 0), 8, 6); // near the 村长 (9, 5) and the two stand-in players
		enterWorld();
		waitFor("the stand-in players", 10000, () -> work.actor.SessionState.findUnit(134217728) != null
				&& work.actor.SessionState.findUnit(268435456) != null);
		talkTo(200001);
		waitFor("the chief's talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		// the fifth option is below the list's view: down to it, then fire
		for (int i = 0; i < 6 && !"周边玩家".equals(scene(6).getEntity(6006).getText()); i++)
			play("key 20", "wait 200");
		play("key 23");
		waitFor("the nearby players", 5000, () -> scene(145) != null && rowText((ItemGrid) scene(145).getEntity(145005)).contains("路人乙|Lv:20"));
		ItemGrid grid = (ItemGrid) scene(145).getEntity(145005);
		assertEquals("周边" + GameStrings.menuLabels[148], scene(145).title);
		assertTrue(rowText(grid), rowText(grid).contains("|路人甲|Lv:20"));

		// 路人乙's row (its name cell: a tap on a cell's edge selects nothing) acts on 路人乙
		int row = rowText(grid).startsWith("|路人乙|") ? 0 : 1;
		play("tap " + grid.getCellX(1, true) + " " + grid.getCellY(row * grid.getColumns(), true));
		choose(GameStrings.menuLabels[20]); // 交易
		waitFor("the trade window", 5000, () -> scene(20) != null && scene(145) == null);
		assertEquals(1, traffic.stream().filter(l -> l.startsWith("recv 1056 [1, 268435456]")).count());
		// the back key on the trade window does what its cancel does: 1056/4 tells the other side, once (closing the
		// window sends it: Dialogs.resetByCode)
		play("key 4");
		waitFor("the trade cancelled", 3000, () -> scene(20) == null && logged("recv 1056 [4, 268435456]"));
		assertEquals(1, traffic.stream().filter(l -> l.startsWith("recv 1056 [4, 268435456]")).count());
	}
}
