package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: equipment compare. The bag item popup's 对比 asks the server (1009/37), which opens the compare
 * window (scene 18): the bag's sword beside the sword worn in the weapon slot.
 */
public class CompareTest extends GameRun {
	@Test
	public void compareShowsTheWornPieceBeside() throws Exception {
		int role = server.addRole("test1", "老剑客", 1, 0);
		server.wear(role, 100101, 30); // the starter sword worn, down to 30/100
		server.give(role, 100101, 1); // and a new one in the bag
		enterWorld();
		openBag();
		ItemGrid bag = (ItemGrid) scene(95).getEntity(95023);
		int i = 0;
		while (bag.getCell(i) == null || !((ItemSlot) bag.getCell(i)).tooltip.equals("*1铁剑"))
			i++;
		int sword = tapBagItem(i);
		choose(GameStrings.menuLabels[113]); // 对比
		waitFor("the compare window", 5000, () -> scene(18) != null && shownText(scene(18)).contains("耐久：30/100"));
		assertTrue(logged("recv 1009 [37, " + sword + "]"));
		ItemGrid heads = (ItemGrid) scene(18).getEntity(18003);
		assertEquals("选中装备", heads.getCell(0).getText());
		assertEquals("当前装备", heads.getCell(1).getText());
		// the bag's sword (18004) before the worn one (18005)
		String shown = shownText(scene(18));
		assertTrue(shown, shown.indexOf("耐久：100/100") >= 0 && shown.indexOf("耐久：100/100") < shown.indexOf("耐久：30/100"));

		// closed, the bag is on top: the item's description went when the window opened
		play("key 4");
		waitFor("the compare window closed", 3000, () -> scene(18) == null);
		assertTrue("the item's description left open", scene(103) == null && top() == 95);
	}
}
