package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: enchant. The bag item popup's 附魔 opens the enchant window (scene 52) and asks for it
 * (1534/25): the server puts the item and the effects it offers into it. An effect toggled on and
 * 附魔 roll a new effect (1534/26, for 100 gold: the bag's gold follows); 切换 shows the new one
 * and 保存 keeps it (1534/27): the current effect shows it.
 */
public class EnchantTest extends GameRun {
	@Test
	public void enchantRollsAndKeepsAnEffect() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		play("key 66", "wait 300");
		choose(GameStrings.menuText[106]); // 背包物品
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
		ItemGrid bag = (ItemGrid) scene(95).getEntity(95023);
		int sword = bag.getCell(2).upAction;
		play("tap " + bag.getCellX(2, true) + " " + bag.getCellY(2, true));
		choose(GameStrings.menuTexts[161]); // 附魔 (the item's description stays open under the window)
		waitFor("the enchant window filled", 5000, () -> scene(52) != null && cell(52002, 0) != null && cell(52003, 3) != null);
		assertTrue(logged("recv 1534 [25, " + sword + ", 0]"));
		assertEquals("铁剑", cell(52002, 0).getText());
		assertEquals("攻击+5", cell(52003, 0).getText());
		assertEquals("当前：无", cell(52007, 0).getText());

		// none (全不选), the first effect on, then 附魔: 1534/26 with its code; the new effect shows beside it
		tapOn(52, 52009); // 全不选
		tapItem(52, 52005, "特效一");
		tapOn(52, 52006);
		waitFor("the new effect", 5000, () -> "新特效：攻击+5".equals(cell(52010, 0).getText()));
		assertTrue(logged("recv 1534 [26, " + sword + ", 1, 0, 0, 0]"));
		assertEquals("→攻击+5", cell(52004, 0).getText());
		waitFor("the roll paid", 3000, () -> "4900".equals(((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText()));

		// 切换 to the new effect, 保存 keeps it: 1534/27, the current effect follows
		tapOn(52, 52011);
		assertTrue(scene(52).getEntity(52010).isEnabled());
		tapOn(52, 52001);
		waitFor("the effect kept", 5000, () -> "当前：攻击+5".equals(cell(52007, 0).getText()));
		assertTrue(logged("recv 1534 [27, " + sword + ", 1]"));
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
