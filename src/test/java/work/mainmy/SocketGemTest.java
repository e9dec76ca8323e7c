package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: socket. In the socket window (scene 53) OK in the hole question opens the hole (1534/29, for
 * gold); a tap on the open hole offers the bag's gems (the picker, 93), 镶嵌 asks to confirm and OK
 * sets the gem into the hole (1534/30): the hole shows it and it leaves the bag.
 */
public class SocketGemTest extends GameRun {
	private static final int GEM = (int) 2380000001L; // a gem code (the client's gem range)

	@Test
	public void socketOpensAHoleAndTakesAGem() throws Exception {
		int role = server.addRole("test1", "老剑客", 1, 0);
		server.give(role, GEM, 1);
		enterWorld();
		int sword = tapBagItem(2); // the sword
		choose(GameStrings.menuTexts[162]); // 镶嵌
		waitFor("the socket window filled", 5000, () -> scene(53) != null && slot(53003, 3) != null);

		// the second hole: the question, OK opens it for 200 gold
		tapHole(1);
		waitFor("the hole question", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("你确定开第2个孔吗？"));
		tapOn(1, 1007);
		waitFor("the hole opened", 5000, () -> "第2孔：空".equals(slot(53003, 1).getText()));
		assertTrue(logged("recv 1534 [29, " + sword + ", 2]"));
		assertEquals(4800, work.actor.SessionState.activePlayer.getOptionInt(15));
		waitFor("the notice gone", 8000, () -> scene(50) == null && scene(1) == null);

		// the open hole offers the gems; 镶嵌, OK: the gem goes into it
		tapHole(1);
		waitFor("the gem picker", 3000, () -> scene(93) != null && slot(93005, 0) != null);
		int gem = slot(93005, 0).upAction;
		ItemGrid gems = (ItemGrid) scene(93).getEntity(93005);
		play("tap " + gems.getCellX(0, true) + " " + gems.getCellY(0, true));
		choose(GameStrings.menuTexts[162]);
		waitFor("the gem question", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("至该孔中？"));
		tapOn(1, 1007);
		waitFor("the gem set", 5000, () -> scene(93) == null && "第2孔：红宝石".equals(slot(53003, 1).getText()));
		assertTrue(logged("recv 1534 [30, " + sword + ", 2, " + gem + "]"));
		assertEquals(null, work.actor.SessionState.findItem(gem, work.actor.SessionState.effects));
	}

	private void tapHole(int i) throws Exception {
		ItemGrid holes = (ItemGrid) scene(53).getEntity(53003);
		play("tap " + holes.getCellX(i, true) + " " + holes.getCellY(i, true));
	}
}
