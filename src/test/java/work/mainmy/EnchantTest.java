package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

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
		int sword = tapBagItem(2); // the sword
		choose(GameStrings.menuTexts[161]); // 附魔 (the item's description stays open under the window)
		waitFor("the enchant window filled", 5000, () -> scene(52) != null && slot(52002, 0) != null && slot(52003, 3) != null);
		assertTrue(logged("recv 1534 [25, " + sword + ", 0]"));
		assertEquals("铁剑", slot(52002, 0).getText());
		assertEquals("攻击+5", slot(52003, 0).getText());
		assertEquals("当前：无", slot(52007, 0).getText());
		waitFor("the window drawn", 3000, GameRun::drawn);

		// none (全不选), the first effect on, then 附魔: 1534/26 with its code; the new effect shows beside it
		tapOn(52, 52009); // 全不选
		tapItem(52, 52005, "特效一");
		tapOn(52, 52006);
		waitFor("the new effect", 5000, () -> "新特效：攻击+5".equals(slot(52010, 0).getText()));
		assertTrue(logged("recv 1534 [26, " + sword + ", 1, 0, 0, 0]"));
		assertEquals("→攻击+5", slot(52004, 0).getText());
		assertTrue("当前 not above 保存, whole", above(52007) && uncovered(52, 52007));
		waitFor("the roll paid", 3000, () -> "4900".equals(((ItemGrid) scene(95).getEntity(95024)).getCell(1).getText()));

		// 切换 to the new effect, 保存 keeps it: 1534/27, the current effect follows
		tapOn(52, 52011);
		assertTrue(scene(52).getEntity(52010).isEnabled());
		assertTrue("新特效 not above 保存, whole", above(52010) && uncovered(52, 52010));
		tapOn(52, 52001);
		waitFor("the effect kept", 5000, () -> "当前：攻击+5".equals(slot(52007, 0).getText()));
		assertTrue(logged("recv 1534 [27, " + sword + ", 1]"));
	}

	/** The effect line lies above the buttons' row (保存 .. 切换). */
	private static boolean above(int line) {
		return scene(52).getEntity(line).y + scene(52).getEntity(line).height <= scene(52).getEntity(52001).y;
	}
}
