package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: forge (强化). The bag item popup's 强化 opens the forge window (scene 57, mode 2882) and asks for
 * it (1534/11): the server puts the item and the price into it. 确定 forges it (1534/12): the item
 * row shows its new level and the gold goes down. 升级 opens the same window (mode 2881, 1534/21) and 确定
 * raises the item's level (1534/22).
 */
public class ForgeTest extends GameRun {
	@Test
	public void forgeRaisesTheItemsLevel() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		int sword = tapBagItem(2); // the sword
		choose(GameStrings.menuTexts[160]); // 强化 (the item's description stays open under the window)
		waitFor("the forge window filled", 5000, () -> scene(57) != null && slot(57004, 1) != null
				&& "铁剑".equals(slot(57004, 1).getText()));
		assertTrue(logged("recv 1534 [11, " + sword + "]"));
		assertEquals("200金币", slot(57005, 1).getText());
		onPanel(57); // the item and the price on the screen, the bag under the window covered
		// the item's cell draws its icon, name and line from the cell's left edge, over the cell's size
		ItemGrid row = (ItemGrid) scene(57).getEntity(57004);
		work.widget.Widget item = row.getCell(0);
		assertTrue("the item's row is not its cell's", item.x == row.getCellX(0, false) && item.width == row.getColumnWidth(0)
				&& item.height == row.getRowHeight(0));
		waitFor("the window drawn", 3000, GameRun::drawn);

		// 确定: 1534/12, the sword one level up for 200 gold
		tapOn(57, 57020);
		waitFor("the sword forged", 5000, () -> "铁剑+1".equals(slot(57004, 1).getText()));
		assertTrue(logged("recv 1534 [12, " + sword + "]"));
		assertEquals("400金币", slot(57005, 1).getText());
		waitFor("the gold paid", 3000, () -> "4800".equals(((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText()));

		// closed (once the notice is gone), the bag is on top: the item's description went when the window opened
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("key 4");
		waitFor("the forge closed", 3000, () -> scene(57) == null);
		assertTrue("the item's description left open", scene(103) == null && top() == 95);

		// 升级 (the same window in its mode 2881): 1534/21 fills it, 确定 (1534/22) one level up for 300 gold
		tapBagItem(2);
		choose(GameStrings.menuLabels[27]);
		waitFor("the upgrade window filled", 5000, () -> scene(57) != null && slot(57004, 2) != null
				&& "装备等级：1".equals(slot(57004, 2).getText()));
		assertTrue(logged("recv 1534 [21, " + sword + ", 0]"));
		assertEquals("300金币", slot(57005, 1).getText());
		waitFor("the upgrade window drawn", 3000, GameRun::drawn); // the item's cell draws its icon
		// no empty buttons: the refusal text a bare label, nothing under 确定
		assertTrue(!scene(57).getEntity(57001).hasFlag(1) && scene(57).getEntity(57007) == null);
		tapOn(57, 57020);
		waitFor("the sword upgraded", 5000, () -> "装备等级：2".equals(slot(57004, 2).getText()));
		waitFor("the upgrade's notice shown", 3000, () -> scene(50) != null && shownText(scene(50)).contains("升级成功：铁剑 2级") && drawn());
		assertTrue(logged("recv 1534 [22, " + sword + ", 2]"));
		waitFor("the gold paid", 3000, () -> "4500".equals(((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText()));
		// closed, the bag is on top, the item's description gone as 强化's
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("key 4");
		waitFor("the upgrade closed", 3000, () -> scene(57) == null);
		assertTrue("the item's description left open", scene(103) == null && top() == 95);
	}
}
