package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: socket. The bag item popup's 镶嵌 opens the socket window (scene 53) and asks for it
 * (1534/28): the server puts the item and its holes into it. A tap on a hole not yet opened asks to
 * confirm opening it (你确定开第N个孔吗？). The code sends no request for the confirmed opening, so
 * the test cancels it.
 */
public class SocketTest extends GameRun {
	@Test
	public void socketShowsHolesAndAsksToOpenOne() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		play("key 66", "wait 300");
		choose(GameStrings.menuText[106]); // 背包物品
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
		ItemGrid bag = (ItemGrid) scene(95).getEntity(95023);
		int sword = bag.getCell(2).upAction;
		play("tap " + bag.getCellX(2, true) + " " + bag.getCellY(2, true));
		choose(GameStrings.menuTexts[162]); // 镶嵌 (the item's description stays open under the window)
		waitFor("the socket window filled", 5000, () -> scene(53) != null && cell(53003, 3) != null);
		assertTrue(logged("recv 1534 [28, " + sword + ", 0]"));
		assertEquals("铁剑", scene(53).getEntity(53002).getText());
		assertEquals("第2孔：未开", cell(53003, 1).getText());

		// the second hole: not opened, so the client asks to confirm opening it
		ItemGrid holes = (ItemGrid) scene(53).getEntity(53003);
		play("tap " + holes.getCellX(1, true) + " " + holes.getCellY(1, true));
		waitFor("the confirmation", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("你确定开第2个孔吗？"));
		tapOn(1, 1008);
		waitFor("the confirmation closed", 3000, () -> scene(1) == null && scene(53) != null);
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
