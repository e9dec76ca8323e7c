package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: buy-back. The shop's 赎回 tab asks for the items sold to the shop (1033/9) and shows them;
 * a tap buys one back (1033/10 with its id) for its sale price: the gold goes down, the item returns
 * to the bag and leaves the list. (The client sends no sale request, so the server is told of the sale.)
 */
public class BuyBackTest extends GameRun {
	@Test
	public void buyBackReturnsASoldItem() throws Exception {
		int role = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(role, 12, 6); // near the 杂货商 (14, 5)
		server.sellToShop(role, 100201, 1); // the coat (200 gold) was sold for 100
		enterWorld();
		talkOption(200002, "购买物品");
		waitFor("the shop", 5000, () -> scene(44) != null && goods(0) != null);
		assertNull(bagItem(100201));

		// 赎回: the list of sold items (1033/9)
		ListBox tabs = (ListBox) scene(44).getEntity(44001);
		play("tap " + (tabs.getItemX(2) + 20) + " " + (tabs.getItemY(2) + tabs.rowHeight / 2), "wait 300");
		waitFor("the buy-back list", 5000, () -> scene(44).getEntity(44003) != null && goods(0) != null
				&& "布衣".equals(goods(0).getText()));
		assertEquals("赎回", scene(44).getEntity(44001).getText());
		assertTrue(logged("recv 1033 [9, 1]"));
		int coat = goods(0).upAction;

		// a tap buys it back: 1033/10 with its id, for 100 gold; the list empties
		ItemGrid grid = (ItemGrid) scene(44).getEntity(44003);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the coat bought back", 5000, () -> gold().equals("4900") && goods(0) == null);
		assertTrue(logged("recv 1033 [10, " + coat + ", 0]"));
		assertTrue(bagItem(100201) != null);
	}

	private ItemSlot goods(int i) {
		return (ItemSlot) ((ItemGrid) scene(44).getEntity(44003)).getCell(i);
	}

	private String gold() {
		return ((ItemGrid) scene(44).getEntity(44004)).getCell(1).getText();
	}

	/** The bag's item of the code (ItemTags.index), or null. */
	private static work.actor.ItemTags bagItem(int code) {
		for (Object o : SessionState.effects)
			if (((work.actor.ItemTags) o).index == code)
				return (work.actor.ItemTags) o;
		return null;
	}
}
