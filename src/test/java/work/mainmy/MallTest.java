package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the mall. The system menu's mall (32001) opens only at level 5 or above: below, a notice and
 * no request; at level 5 it asks 1508/1 and shows the mall (scene 44, mode 1) by category, each tab its own goods. The coin
 * shop (32002, 账号充值) asks the server for its packages (1204/1).
 */
public class MallTest extends GameRun {
	@Test
	public void mallOpensFromLevelFive() throws Exception {
		int id = server.addRole("test1", "老剑客", 1, 0);
		server.setLevel(id, 4);
		enterWorld();
		tapOn(3, 3006); // the system menu
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32001);
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains("您需要达到5级才能使用商城。"));
		assertNull(scene(44));
		assertFalse(logged("recv 1508"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// the coin shop (账号充值) asks the server for its goods (1204/1)
		tapOn(32, 32002);
		waitFor("the coin shop", 5000, () -> scene(73) != null && ((ItemGrid) scene(73).getEntity(73014)).getCell(0) != null);
		assertTrue(logged("recv 1204 [1, "));
		assertEquals("100金币", ((ItemGrid) scene(73).getEntity(73014)).getCell(0).getText());
		// an offer's coins and price side by side, each whole in its cell
		ItemGrid offers = (ItemGrid) scene(73).getEntity(73014);
		assertEquals("10元", offers.getCell(1).getText());
		assertTrue(work.tables.GameStrings.font.stringWidth("100金币") <= offers.getColumnWidth(0));
		play("key 4", "wait 300"); // the cancel soft key closes it
		waitFor("the coin shop closed", 3000, () -> scene(73) == null);

		server.setLevel(id, 5); // a level-up
		waitFor("level 5", 3000, () -> SessionState.activePlayer.getLevel() == 5);
		tapOn(32, 32001);
		waitFor("the mall", 5000, () -> scene(44) != null && goods(0) != null);
		assertTrue(logged("recv 1508 [1]"));
		assertEquals("新品", scene(44).getEntity(44001).getText());
		assertEquals("红药水", goods(0).getText()); // the server's 新品: 红药水 for 5

		// buying it: the buy box names the goods (the mall's label), and the mall's price is taken
		ItemGrid grid = (ItemGrid) scene(44).getEntity(44003);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the buy box", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)), shownText(scene(1)).contains("红药水：价格5"));
		tapOn(1, 1007);
		waitFor("the goods bought", 5000, () -> logged("recv 1033 [10, 2010000001, 1]") && SessionState.activePlayer.getOptionInt(15) < 5000);
		assertEquals(4995, SessionState.activePlayer.getOptionInt(15));

		// 秘宝: its own goods (the first: 回春丹 for 10), bought by their code
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		tapItem(44, 44001, GameStrings.menuTexts[44]);
		waitFor("the 秘宝 tab", 3000, () -> GameStrings.menuTexts[44].equals(scene(44).getEntity(44001).getText()) && goods(0) != null);
		assertEquals("回春丹", goods(0).getText());
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the buy box", 3000, () -> scene(1) != null);
		tapOn(1, 1007);
		waitFor("回春丹 bought", 5000, () -> SessionState.activePlayer.getOptionInt(15) == 4985);
		assertTrue(logged("recv 1033 [10, 2020000001, 1]"));
	}

	private ItemSlot goods(int i) {
		return (ItemSlot) ((ItemGrid) scene(44).getEntity(44003)).getCell(i);
	}
}
