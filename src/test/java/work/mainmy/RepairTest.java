package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: repair. The 铁匠's 修理装备 opens the repair window (scene 25: the worn equipment with its
 * durability now/most, the gold); a worn-down piece's row sends 1009/14, the server repairs it for gold
 * and the row and the gold follow; a piece that needs no repair is refused by the client (此装备无需修理！).
 */
public class RepairTest extends GameRun {
	@Test
	public void repairsWornEquipment() throws Exception {
		int role = server.addRole("test1", "老铁匠", 1, 0);
		server.placeRole(role, 30, 6); // near the 铁匠 (32, 5)
		server.wear(role, 100101, 30); // 铁剑, worn down to 30/100
		server.wear(role, 100201, 100); // 布衣, whole
		enterWorld();
		talkOption(200005, "修理装备");
		waitFor("the repair window", 5000, () -> scene(25) != null && row("铁剑") >= 0 && row("布衣") >= 0);
		assertEquals("30/100", cell(row("铁剑") * 3 + 2));
		assertEquals("5000", gold());
		int sword = ((ItemGrid) scene(25).getEntity(25015)).getCell(row("铁剑") * 3).upAction;

		// the worn sword: 1009/14, 70 points at 2 gold each
		tapRow(row("铁剑"));
		waitFor("the sword repaired", 5000, () -> "100/100".equals(cell(row("铁剑") * 3 + 2)));
		assertTrue(logged("recv 1009 [14, " + sword + "]"));
		waitFor("the gold paid", 3000, () -> "4860".equals(gold()));

		waitFor("the smith's notice", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains("修理完成，花费140金币。"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// the whole coat: refused on the spot, nothing sent
		int sent = count("recv 1009 [14");
		tapRow(row("布衣"));
		waitFor("the refusal", 5000, () -> scene(50) != null && shownText(scene(50)).contains("此装备无需修理！"));
		play("wait 500");
		assertEquals(sent, count("recv 1009 [14"));
		assertFalse(logged("recv 1009 [15"));

		// the bag's equipment (list 25012, group 1): none left in the bag, so the rows hide
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		tapItem(25, 25012, "背包装备");
		waitFor("the bag's rows", 3000, () -> !scene(25).getEntity(25015).isEnabled());
	}

	/** The row showing the item's name, or -1. */
	private int row(String name) {
		ItemGrid g = (ItemGrid) scene(25).getEntity(25015);
		for (int i = 0; g.getCell(i * 3 + 1) != null; i++)
			if (name.equals(g.getCell(i * 3 + 1).getText())) return i;
		return -1;
	}

	private String cell(int i) {
		return ((ItemGrid) scene(25).getEntity(25015)).getCell(i).getText();
	}

	private String gold() {
		return ((ItemGrid) scene(25).getEntity(25013)).getCell(1).getText();
	}

	private void tapRow(int r) throws Exception {
		ItemGrid g = (ItemGrid) scene(25).getEntity(25015);
		play("tap " + g.getCellX(r * 3, true) + " " + g.getCellY(r * 3, true));
	}

	private int count(String start) {
		int n = 0;
		for (String line : traffic)
			if (line.startsWith(start)) n++;
		return n;
	}
}
