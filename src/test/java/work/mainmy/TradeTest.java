package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: trade and duel requests from another player's profile (a chat line's sender menu, 查看). 交易 asks
 * (1056/1); the stand-in player accepts and the trade window (20) opens with its offer (grid 20005); the
 * gold typed into 20028 and a sword picked into 20004 are locked (1056/9) and confirmed (1056/10): the bag's
 * gold, potions and sword change. Then 红药水 ×3 (its quantity asked) with the gold field left empty: items alone.
 * 决斗 (once the duel option is on) on a player on another map is refused: "距离太远！", nothing sent.
 */
public class TradeTest extends GameRun {
	@Test
	public void tradeWithAStandInAndDuelTooFar() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		profileOf("路人甲", "要交易吗");
		waitFor("the profile's title", 3000, () -> titleShown(7));

		assertWords(7, 7046, 7047, 7048, 7049, 7050, 7051); // the profile's 私聊 .. 训导
		// in one row under the worn items' two rows of six, a column each
		for (int i = 0; i < 6; i++) {
			work.widget.Widget top = scene(7).getEntity(7034 + i), low = scene(7).getEntity(7040 + i), b = scene(7).getEntity(7046 + i);
			assertTrue(b.itemId + " under its column", b.x == top.x && low.x == top.x && low.y > top.y && b.y >= low.y + low.height && b.y == scene(7).getEntity(7046).y);
		}
		onPanel(7);
		tapOn(7, 7047); // 交易
		waitFor("the trade window", 5000, () -> scene(20) != null && offered() != null);
		assertWords(20, 20017, 20018, 20019, 20023); // lock, confirm, cancel, chat
		assertEquals("路人甲", scene(20).title); // the partner
		waitFor("the trade's title", 3000, () -> titleShown(20));
		noRawIds(20); // the chat pane shows the partner's lines, and nothing before them
		assertTrue(logged("recv 1056 [1, 134217728]"));
		assertEquals(2010000001, offered().leftAction);
		tapOn(20, 20028);
		waitFor("the gold input", 3000, () -> host.form() != null);
		play("text 300", "ok", "wait 300");
		waitFor("the gold offered", 3000, () -> "300".equals(scene(20).getEntity(20028).getText()));
		// an own item: a tap on the first cell opens the picker (93); the sword, 选择 in its popup
		ItemGrid mine = (ItemGrid) scene(20).getEntity(20004);
		play("tap " + mine.getCellX(0, true) + " " + mine.getCellY(0, true));
		waitFor("the picker", 3000, () -> scene(93) != null);
		ItemGrid bag = (ItemGrid) scene(93).getEntity(93005);
		int k = 0;
		while (k < bag.getCellCount() && !(bag.getCell(k) instanceof ItemSlot && ((ItemSlot) bag.getCell(k)).tooltip.endsWith("铁剑")))
			k++;
		assertTrue("no sword in the picker", k < bag.getCellCount());
		int sword = bag.getCell(k).upAction;
		play("tap " + bag.getCellX(k, true) + " " + bag.getCellY(k, true));
		waitFor("the picker's popup", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuTexts[9]);
		waitFor("the sword offered", 3000, () -> scene(93) == null && mine.getCell(0) != null && mine.getCell(0).leftAction != -1);
		tapOn(20, 20017); // lock
		waitFor("the offer locked", 5000, () -> logged("recv 1056 [9, 300, " + sword + ", "));
		play("wait 300");
		tapOn(20, 20018); // confirm
		waitFor("the trade done", 5000, () -> scene(20) == null);
		assertTrue(logged("recv 1056 [10, 134217728]"));

		// a stack without gold: 红药水 (a stack, flag 0x80) asks its quantity (物品添加), 3 lie in the cell; the gold
		// field left empty, the lock (1056/9 sends -1: no gold) and the confirm complete the deal of items alone
		if (scene(21) == null) tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		profileOf("路人甲", "再来交易");
		tapOn(7, 7047); // 交易
		waitFor("the trade window again", 5000, () -> scene(20) != null && offered() != null);
		ItemGrid cells = (ItemGrid) scene(20).getEntity(20004);
		play("tap " + cells.getCellX(0, true) + " " + cells.getCellY(0, true));
		waitFor("the picker", 3000, () -> scene(93) != null);
		tapItem(93, 93006, "道具");
		ItemGrid goods = (ItemGrid) scene(93).getEntity(93005);
		waitFor("红药水 in the picker", 3000, () -> potion(goods) < goods.getCellCount());
		int p = potion(goods), stack = goods.getCell(p).upAction;
		play("tap " + goods.getCellX(p, true) + " " + goods.getCellY(p, true));
		waitFor("the picker's popup", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuTexts[9]);
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		tapOn(1, 1003);
		waitFor("the quantity input", 3000, () -> host.form() != null);
		play("text 3", "ok");
		waitFor("3 typed", 3000, () -> "3".equals(scene(1).getEntity(1003).getText()));
		tapOn(1, 1007); // OK
		waitFor("红药水 ×3 in the cell", 3000, () -> scene(93) == null && cells.getCell(0) != null && cells.getCell(0).rightAction == 3);
		tapOn(20, 20017); // lock, the gold field empty
		// 路人甲's part: the stack's id and its count 3, no gold
		waitFor("the offer locked", 5000, () -> logged("recv 1056 [9, -1, " + stack + ", 0, 0, 0, 32, 0, 0, 0, 3, "));
		play("wait 300");
		tapOn(20, 20018); // confirm
		waitFor("the trade of items alone done", 5000, () -> scene(20) == null);

		// the bag: 5000 - 300 + 100 + 100 gold, 红药水 5 + 2 - 3 + 2
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[106]);
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
		assertEquals("4900", ((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText());
		assertEquals(6, ((ItemSlot) ((ItemGrid) scene(95).getEntity(95023)).getCell(0)).progress);
		assertEquals(null, ((ItemGrid) scene(95).getEntity(95023)).getCell(2)); // the sword went to 路人甲
		play("key 4", "wait 300");
		waitFor("the bag closed", 3000, () -> scene(95) == null);

		// 决斗 with 路人丙 (on the field map): the duel option first, then "距离太远！"
		if (scene(21) == null) tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		profileOf("路人丙", "来决斗");
		askDuel();
		waitFor("the refusal", 3000, () -> scene(50) != null && shownText(scene(50)).contains("距离太远！"));
		assertFalse(logged("recv 1157"));
	}

	/** The buttons show words, not their ids, and no two the same. */
	private static void assertWords(int type, int... ids) {
		java.util.Set<String> words = new java.util.HashSet<>();
		for (int id : ids) {
			String word = scene(type).getEntity(id).getText();
			assertTrue(id + " shows " + word, !word.isEmpty() && !word.equals("" + id) && words.add(word));
		}
	}

	/** The cell of 红药水 in the picker's grid (the cell count when there is none). */
	private static int potion(ItemGrid goods) {
		int k = 0;
		while (k < goods.getCellCount() && !(goods.getCell(k) instanceof ItemSlot && ((ItemSlot) goods.getCell(k)).tooltip.endsWith("红药水")))
			k++;
		return k;
	}

	private static ItemSlot offered() {
		return (ItemSlot) ((ItemGrid) scene(20).getEntity(20005)).getCell(0);
	}
}
