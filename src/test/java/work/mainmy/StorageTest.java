package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the warehouse. The 仓库管理员's 打开仓库 opens the warehouse (scene 19, the personal one) with
 * the bag beside it; 存入 stores the selected bag item (1009/29), 取出 takes the selected stored one
 * back (1009/30); both grids follow.
 */
public class StorageTest extends GameRun {
	@Test
	public void warehouseDepositsAndWithdraws() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(me, 18, 6); // near the 仓库管理员 (20, 5)
		server.foundGuild(me, "龙门客栈");
		enterWorld();
		// A guild member's six options in the list's four rows: 下一项 moves the choice down to the last, 离开 (3)
		talkTo(200003);
		waitFor("the six options", 15000, () -> scene(6) != null && ((ListBox) scene(6).getEntity(6006)).rawLabels.size() == 6);
		ListBox options = (ListBox) scene(6).getEntity(6006);
		for (int i = 0; i < 5; i++)
			tapOn(6, 6010);
		int last = options.getItemY(5);
		assertTrue("离开 in the list's rows at " + last, last >= options.y && last + options.rowHeight <= options.y + options.height);
		play("tap " + (options.getItemX(5) + 20) + " " + (last + options.rowHeight / 2));
		waitFor("离开 at the server", 5000, () -> logged("recv 2032 [0, 0, 0, 0, 3, 101"));
		waitFor("the talk closed", 5000, () -> scene(6) == null);
		talkOption(200003, "打开仓库");
		waitFor("the warehouse", 5000, () -> scene(19) != null);
		waitFor("the bag in the warehouse", 3000, () -> cell(19005, 2) != null);
		assertEquals("*1铁剑", cell(19005, 2).tooltip);
		assertEquals(null, cell(19001, 0));
		// the guild warehouse's 查看申请 / 申请领取 not shown; each grid with its own button and gold panel under it
		assertFalse(scene(19).getEntity(19008).isEnabled() || scene(19).getEntity(19009).isEnabled());
		assertTrue(!bagSide(19007) && !bagSide(19006) && bagSide(19003) && bagSide(19004));
		int sword = cell(19005, 2).upAction;

		// deposit: the bag's 铁剑 (its view first), then 存入 (1009/29): it moves to the warehouse
		tapCell(19005, 2);
		tapOn(19, 19003);
		waitFor("the sword stored", 5000, () -> cell(19001, 0) != null && logged("send 1204 [1, " + sword));
		assertTrue(logged("recv 1009 [29, 200003, " + sword + ", "));
		assertEquals("*1铁剑", cell(19001, 0).tooltip);
		assertTrue(cell(19005, 2) == null || cell(19005, 2).upAction != sword);

		// withdraw: the stored 铁剑, then 取出 (1009/30): back in the bag
		tapCell(19001, 0);
		tapOn(19, 19007);
		waitFor("the sword taken", 5000, () -> cell(19001, 0) == null && logged("recv 1009 [30, "));
		assertTrue(logged("recv 1009 [30, 200003, " + sword + ", "));
		waitFor("the sword in the bag", 5000, () -> cell(19005, 2) != null && cell(19005, 2).upAction == sword);

		// a stack out: the bag's 红药水 ×5 stored, its 取出 asks the quantity (the whole stack in the field); OK takes
		// the stack out whole (1009/30 carries no count): all five back in the bag
		int potion = cell(19005, 0).upAction;
		tapCell(19005, 0, "价格：20");
		tapOn(19, 19003);
		waitFor("the potions stored", 5000, () -> cell(19001, 0) != null && cell(19001, 0).upAction == potion);
		tapCell(19001, 0, "价格：20");
		tapOn(19, 19007);
		waitFor("the quantity asked", 5000, () -> scene(1) != null);
		assertEquals("5", scene(1).getEntity(1003).getText());
		tapOn(1, 1007);
		waitFor("the stack taken", 5000, () -> cell(19001, 0) == null && logged("recv 1009 [30, 200003, " + potion + ", "));
		waitFor("the potions in the bag", 5000, () -> cell(19005, 0) != null && cell(19005, 0).upAction == potion);
		assertEquals(5, SessionState.findItem(potion, SessionState.effects).scale);
	}

	/** The child lies in the bag's part of the window: from the bag's grid (19005) down. */
	private static boolean bagSide(int id) {
		return scene(19).getEntity(id).y >= scene(19).getEntity(19005).y;
	}

	private ItemSlot cell(int grid, int i) {
		return (ItemSlot) ((ItemGrid) scene(19).getEntity(grid)).getCell(i);
	}

	/** Taps a cell: the item's view (1032/1, window 9) opens; the cancel soft key closes it again. */
	private void tapCell(int grid, int i) throws Exception {
		tapCell(grid, i, "价格：300"); // 铁剑
	}

	/** Taps a cell whose item's view shows the text. */
	private void tapCell(int grid, int i, String shown) throws Exception {
		ItemGrid g = (ItemGrid) scene(19).getEntity(grid);
		play("tap " + g.getCellX(i, true) + " " + g.getCellY(i, true));
		waitFor("the item's view", 5000, () -> scene(9) != null && shownText(scene(9)).contains(shown));
		play("key 4", "wait 300");
		waitFor("the item's view closed", 3000, () -> scene(9) == null);
	}
}
