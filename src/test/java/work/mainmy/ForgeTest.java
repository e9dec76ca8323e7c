package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: forge (强化). The bag item popup's 强化 opens the forge window (scene 57, mode 2882) and asks for
 * it (1534/11): the server puts the item and the price into it. 确定 forges it (1534/12): the item
 * row shows its new level and the gold goes down.
 */
public class ForgeTest extends GameRun {
	@Test
	public void forgeRaisesTheItemsLevel() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		play("key 66", "wait 300");
		choose(GameStrings.menuText[106]); // 背包物品
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
		ItemGrid bag = (ItemGrid) scene(95).getEntity(95023);
		int sword = bag.getCell(2).upAction;
		play("tap " + bag.getCellX(2, true) + " " + bag.getCellY(2, true));
		choose(GameStrings.menuTexts[160]); // 强化 (the item's description stays open under the window)
		waitFor("the forge window filled", 5000, () -> scene(57) != null && cell(57004, 1) != null
				&& "铁剑".equals(cell(57004, 1).getText()));
		assertTrue(logged("recv 1534 [11, " + sword + "]"));
		assertEquals("200金币", cell(57005, 1).getText());

		// 确定: 1534/12, the sword one level up for 200 gold
		tapOn(57, 57020);
		waitFor("the sword forged", 5000, () -> "铁剑+1".equals(cell(57004, 1).getText()));
		assertTrue(logged("recv 1534 [12, " + sword + "]"));
		assertEquals("400金币", cell(57005, 1).getText());
		waitFor("the gold paid", 3000, () -> "4800".equals(((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText()));
	}

	private static ItemSlot cell(int grid, int i) {
		return (ItemSlot) ((ItemGrid) scene(grid / 1000).getEntity(grid)).getCell(i);
	}

	/** Taps the row of the open popup menu (scene 28) with the label; a description panel on top is closed. */
	private void choose(String label) throws Exception {
		waitFor("a popup menu", 3000, () -> scene(28) != null);
		ListBox menu = (ListBox) scene(28).getEntity(28001);
		int i = menu.rawLabels.indexOf(label);
		assertTrue(label + " in " + menu.rawLabels, i >= 0);
		play("tap " + (menu.getItemX(i) + menu.itemWidth / 2) + " " + (menu.getItemY(i) + menu.rowHeight / 2), "wait 300");
		if (scene(103) != null && top() == 103) // the item's description stays open until tapped
			tapOn(103, 103001);
		waitFor("the popup closed", 3000, () -> scene(28) == null);
	}

	/** The type of the scene on top. */
	private static int top() {
		java.util.Vector<?> screens = (java.util.Vector<?>) field(null, work.widget.ScreenManager.class, "screens");
		return ((work.widget.GameScene) screens.lastElement()).itemId / 1000;
	}
}
