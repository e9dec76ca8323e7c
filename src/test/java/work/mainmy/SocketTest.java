package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: socket. The bag item popup's 镶嵌 opens the socket window (scene 53) and asks for it
 * (1534/28): the server puts the item and its holes into it. A tap on a hole not yet opened asks to
 * confirm opening it (你确定开第N个孔吗？); here it is cancelled (SocketGemTest opens one and sets a gem).
 */
public class SocketTest extends GameRun {
	@Test
	public void socketShowsHolesAndAsksToOpenOne() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		int sword = tapBagItem(2); // the sword
		choose(GameStrings.menuTexts[162]); // 镶嵌 (the item's description stays open under the window)
		waitFor("the socket window filled", 5000, () -> scene(53) != null && slot(53003, 3) != null);
		assertTrue(logged("recv 1534 [28, " + sword + ", 0]"));
		assertEquals("铁剑", scene(53).getEntity(53002).getText());
		assertEquals("第2孔：未开", slot(53003, 1).getText());
		assertTrue("the note drawn as a button", !scene(53).getEntity(53004).hasFlag(1)); // a bare label, no empty buttons

		// the second hole: not opened, so the client asks to confirm opening it
		ItemGrid holes = (ItemGrid) scene(53).getEntity(53003);
		play("tap " + holes.getCellX(1, true) + " " + holes.getCellY(1, true));
		waitFor("the confirmation", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("你确定开第2个孔吗？"));
		tapOn(1, 1008);
		waitFor("the confirmation closed", 3000, () -> scene(1) == null && scene(53) != null);

		// closed, the bag is on top: the item's description went when the window opened
		play("key 4");
		waitFor("the socket window closed", 3000, () -> scene(53) == null);
		assertTrue("the item's description left open", scene(103) == null && top() == 95);
	}
}
