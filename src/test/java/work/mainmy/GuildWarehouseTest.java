package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the guild warehouse. The 仓库管理员 offers a guild member 公会仓库: scene 19 in its
 * guild mode (1010/186 mode 3001, title 公会仓库). 存入 puts the selected bag stack in with its count
 * (1009/128), 取出 takes the selected stored one back with its count (1009/141); both grids follow.
 */
public class GuildWarehouseTest extends GameRun {
	@Test
	public void guildWarehouseStoresAndReturns() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(me, 18, 6); // near the 仓库管理员 (20, 5)
		server.foundGuild(me, "龙门客栈");
		enterWorld();
		talkOption(200003, "公会仓库");
		waitFor("the guild warehouse", 5000, () -> scene(19) != null && "公会仓库".equals(scene(19).title));
		waitFor("the bag in it", 3000, () -> cell(19005, 0) != null);
		assertEquals(null, cell(19001, 0));
		assertTrue("查看申请 / 申请领取 shown", scene(19).getEntity(19008).isEnabled() && scene(19).getEntity(19009).isEnabled());
		int potion = cell(19005, 0).upAction;
		String shown = cell(19005, 0).tooltip;
		assertTrue(shown, shown.contains("红药水"));

		// 存入: the bag's 红药水 (5) goes in with its count
		tapCell(19005, 0);
		tapOn(19, 19003);
		waitFor("the potions stored", 5000, () -> cell(19001, 0) != null && cell(19001, 0).upAction == potion);
		assertTrue(logged("recv 1009 [128, " + potion + ", 5]"));
		assertEquals(shown, cell(19001, 0).tooltip);
		assertTrue(cell(19005, 0) == null || cell(19005, 0).upAction != potion);

		// 取出: the stored 红药水 back into the bag
		tapCell(19001, 0);
		tapOn(19, 19007);
		waitFor("the potions taken", 5000, () -> cell(19001, 0) == null && logged("recv 1009 [141, "));
		assertTrue(logged("recv 1009 [141, " + potion + ", 5]"));
		waitFor("the potions in the bag", 5000, () -> inBag(potion));
	}

	private static ItemSlot cell(int grid, int i) {
		return (ItemSlot) ((ItemGrid) scene(19).getEntity(grid)).getCell(i);
	}

	private static boolean inBag(int id) {
		ItemGrid bag = (ItemGrid) scene(19).getEntity(19005);
		for (int i = 0; i < bag.getCellCount(); i++)
			if (bag.getCell(i) != null && bag.getCell(i).upAction == id) return true;
		return false;
	}

	/** Taps a cell: the item's view (1032/1, window 9) opens; the cancel soft key closes it again. */
	private void tapCell(int grid, int i) throws Exception {
		ItemGrid g = (ItemGrid) scene(19).getEntity(grid);
		play("tap " + g.getCellX(i, true) + " " + g.getCellY(i, true));
		waitFor("the item's view", 5000, () -> scene(9) != null && shownText(scene(9)).contains("价格：20")); // 红药水
		play("key 4", "wait 300");
		waitFor("the item's view closed", 3000, () -> scene(9) == null);
	}
}
