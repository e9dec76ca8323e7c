package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: window 145 as the special shop (mode 6, 特殊商店). The server's 1010/186 screen 145 with code 6 (the
 * stand-in's 杂货商: 特殊商店) opens it, then its goods come as the shop's 1510 table; a tap on goods offers
 * 购买 / 查看; 查看 shows the goods' view (1032 [16, row]); 购买 asks the quantity (a tap on its field opens the
 * input form) and OK buys with the shop's 1033 [10, row, count]: the gold drops, and the window keeps its place.
 */
public class SpecialShopTest extends GameRun {
	@Test
	public void buyInTheSpecialShop() throws Exception {
		server.placeRole(server.addRole("test1", "老剑客", 1, 0), 12, 6); // near the 杂货商 (14, 5)
		enterWorld();
		talkTo(200002);
		waitFor("the NPC's talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		tapItem(6, 6006, "特殊商店");
		waitFor("the special shop", 5000, () -> scene(145) != null && slot(145005, 5) != null);
		ItemGrid grid = (ItemGrid) scene(145).getEntity(145005);
		assertEquals("特殊商店", scene(145).title);
		// a row per goods: icon, name, price
		assertEquals("|回春丹|50|\n|铁剑|300|\n", rowText(grid));

		// 查看: the goods' view (1032/16 with the row, as the table's second value asks)
		play("tap " + grid.getCellX(1, true) + " " + grid.getCellY(0, true));
		choose(GameStrings.menuLabels[2]); // 查看
		waitFor("the goods' view", 5000, () -> scene(9) != null && shownText(scene(9)).contains("价格：50")); // 回春丹
		assertTrue(logged("recv 1032 [16, 0]"));
		assertTrue("the view's lines are covered", uncovered(9, 9003));
		play("key 4");
		waitFor("the view closed", 3000, () -> scene(9) == null);

		int gridY = grid.y;
		play("tap " + grid.getCellX(1, true) + " " + grid.getCellY(0, true));
		choose(GameStrings.menuLabels[9]); // 购买
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		assertEquals("1", scene(1).getEntity(1003).getText());
		// a tap on the field opens the input form (digits), where 12 is typed: it buys nothing yet
		tapOn(1, 1003);
		waitFor("the input form", 3000, () -> host.form() != null);
		assertFalse(logged("recv 1033"));
		play("text 12", "ok");
		waitFor("12 in the field", 3000, () -> host.form() == null && "12".equals(scene(1).getEntity(1003).getText()));
		tapOn(1, 1007);
		waitFor("the goods bought", 5000, () -> SessionState.activePlayer.getOptionInt(15) == 4400); // 5000 - 12 x 回春丹 50
		assertEquals(1, traffic.stream().filter(l -> l.startsWith("recv 1033 [10, 0, 12]")).count());
		// the bag's update refills the window: its grid stays where it was, inside the window
		assertEquals(gridY, grid.y);
		assertTrue(grid.y >= scene(145).y);
	}
}
