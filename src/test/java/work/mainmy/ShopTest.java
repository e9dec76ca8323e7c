package work.mainmy;

import org.junit.Test;

import stubs.host.ScreenShadow;
import work.actor.SessionState;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the shop. The 杂货商's 购买物品 opens the shop (scene 44, mode 0) with the goods of the
 * server's 1510 table; a tap on goods asks the quantity (the dialog names them, with their unit price), OK buys
 * (1033/10); the gold and the bag follow.
 * The 出售 tab shows the bag at the sale price; a tap asks to confirm the sale.
 */
public class ShopTest extends GameRun {
	@Test
	public void shopBuysWithQuantity() throws Exception {
		server.placeRole(server.addRole("test1", "老剑客", 1, 0), 12, 6); // near the 杂货商 (14, 5)
		enterWorld();
		talkOption(200002, "购买物品");
		waitFor("the shop", 5000, () -> scene(44) != null && goods(0) != null);
		assertEquals("购买", scene(44).getEntity(44001).getText());
		assertTrue("an empty button at the top", !scene(44).getEntity(44002).isEnabled()); // it keeps the tooltip only
		assertEquals("5000", gold());
		assertEquals("红药水", goods(0).getText());

		ItemGrid grid = (ItemGrid) scene(44).getEntity(44003);
		// each of the goods in its cell, whose width takes the name past the icon (UiHelper.drawItemRow); the grid in the window
		for (int i = 0; i < 3; i++)
			assertTrue(i + ": " + goods(i).x + " " + goods(i).width, goods(i).x == grid.getCellX(i, false) && goods(i).width == grid.getColumnWidth(i)
					&& app.model.UiHelper.iconSprites[18].width + 12 + work.tables.GameStrings.settings.stringWidth(goods(i).getText()) <= goods(i).width);
		// each of the goods shows its own icon (the 1510 table's icon: 红药水, 蓝药水 and 回春丹 differ), and the gold's and
		// the bag's marks beside their figures lie in their cells (no 60-pixel card over the row)
		java.util.Set<Integer> icons = new java.util.HashSet<>();
		for (int i = 0; i < 3; i++)
			icons.add(ScreenShadow.posted.getPixel(goods(i).x + 8, goods(i).y + (goods(i).height - 24) / 2 + 3));
		assertEquals("the goods' icons look alike", 3, icons.size());
		ItemGrid panel = (ItemGrid) scene(44).getEntity(44004);
		for (int i = 0; i < 4; i += 2)
			assertTrue("mark " + i + " over its cell", panel.getCell(i).height <= panel.getRowHeight(0));
		onPanel(44);
		// 铁剑 (300 gold): the quantity dialog names the goods tapped, with their unit price; cancelled
		play("tap " + grid.getCellX(3, true) + " " + grid.getCellY(3, true));
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)), shownText(scene(1)).contains("铁剑"));
		assertEquals("300", ((ItemGrid) scene(1).getEntity(1009)).getCell(1).getText());
		onPanel(1); // the unit price, its label and 输入数量 lie in the dialog, the field above OK
		assertTrue(scene(1).getEntity(1003).y + scene(1).getEntity(1003).height <= scene(1).getEntity(1007).y);
		tapOn(1, 1008);
		waitFor("the dialog closed", 3000, () -> scene(1) == null);

		// 红药水 (20 gold): the quantity dialog starts at 1; a 2 typed makes it 12
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		assertEquals("1", scene(1).getEntity(1003).getText());
		// down to OK, up to the field, then a 2 on the keypad
		play("key 20", "key 19", "key 9", "wait 300");
		waitFor("12 typed", 3000, () -> "12".equals(scene(1).getEntity(1003).getText()));
		tapOn(1, 1007);
		waitFor("the goods bought", 5000, () -> gold().equals("4760")); // 5000 - 12 x 20
		assertTrue(logged("recv 1033 [10, 0, 12]"));
		// the bag: 红药水 5 + 12
		assertEquals(17, SessionState.findItem(firstRedPotion(), SessionState.effects).scale);
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// 出售: the grid shows the bag at half price; a tap asks to confirm the sale
		ListBox tabs = (ListBox) scene(44).getEntity(44001);
		play("tap " + (tabs.getItemX(1) + 20) + " " + (tabs.getItemY(1) + tabs.rowHeight / 2), "wait 300");
		waitFor("the sell tab", 3000, () -> scene(44).getEntity(44001).getText().equals("出售") && goods(0) != null);
		assertEquals("回春丹", goods(0).getText());
		assertEquals(75, goods(0).valueCount); // 3 x 50 / 2
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the sale's confirmation", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("您是否出售【回春丹】？"));
		tapOn(1, 1008); // cancelled: nothing sold
		waitFor("the confirmation closed", 3000, () -> scene(1) == null);
	}

	private ItemSlot goods(int i) {
		return (ItemSlot) ((ItemGrid) scene(44).getEntity(44003)).getCell(i);
	}

	private String gold() {
		return ((ItemGrid) scene(44).getEntity(44004)).getCell(1).getText();
	}

	private static int firstRedPotion() {
		for (Object o : SessionState.effects)
			if (((work.actor.ItemTags) o).index == 2010000001)
				return ((work.actor.ItemTags) o).code;
		return -1;
	}
}
