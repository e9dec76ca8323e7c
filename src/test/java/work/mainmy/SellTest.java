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
 * Job: selling in the shop. The 出售 tab shows the bag at the sale price; a tap asks to confirm
 * (您是否出售【…】？), OK sells the item (1033/11): the gold rises by the sale price and the item
 * leaves the bag and the tab.
 */
public class SellTest extends GameRun {
	@Test
	public void shopBuysABagItem() throws Exception {
		server.placeRole(server.addRole("test1", "老剑客", 1, 0), 12, 6); // near the 杂货商 (14, 5)
		enterWorld();
		talkOption(200002, "购买物品");
		waitFor("the shop", 5000, () -> scene(44) != null && goods(0) != null);

		// 出售: 回春丹 x 3 (50 gold each) first, offered for 75
		ListBox tabs = (ListBox) scene(44).getEntity(44001);
		play("tap " + (tabs.getItemX(1) + 20) + " " + (tabs.getItemY(1) + tabs.rowHeight / 2), "wait 300");
		waitFor("the sell tab", 3000, () -> scene(44).getEntity(44001).getText().equals("出售") && goods(0) != null);
		assertEquals("回春丹", goods(0).getText());
		int pill = goods(0).upAction;
		ItemGrid grid = (ItemGrid) scene(44).getEntity(44003);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the sale's confirmation", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("您是否出售【回春丹】？"));
		tapOn(1, 1007);
		waitFor("the pills sold", 5000, () -> gold().equals("5075") && !"回春丹".equals(goods(0).getText()));
		assertTrue(logged("recv 1033 [11, " + pill + ", 0, 0, 1, 2020000001, 3, \"\"]"));
		assertNull(SessionState.findItem(pill, SessionState.effects));
	}

	private ItemSlot goods(int i) {
		return (ItemSlot) ((ItemGrid) scene(44).getEntity(44003)).getCell(i);
	}

	private String gold() {
		return ((ItemGrid) scene(44).getEntity(44004)).getCell(1).getText();
	}
}
