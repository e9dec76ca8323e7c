package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: rankings. The system menu's ranking entry opens scene 39 in its player mode (战力/等级/财富) with
 * the first page of 1151/4; another mode asks its own page; a row opens that player's profile (1303/1), the own
 * row the own profile, filled.
 */
public class RankTest extends GameRun {
	@Test
	public void modesPagesAndProfile() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		server.addRole("test2", "新人", 2, 0);
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32003);
		waitFor("the rankings", 5000, () -> scene(39) != null && cell(1) != null && !cell(1).getText().equals(""));
		ItemGrid grid = (ItemGrid) scene(39).getEntity(39004);
		// the first page (from 0, the grid's 3 rows), 战力 (10) first
		assertTrue(logged("recv 1151 [4, 0, 3, 0, 10]"));
		assertEquals("1", cell(0).getText());
		assertEquals("2", cell(4).getText());
		String names = cell(1).getText() + cell(5).getText();
		assertTrue(names.contains("老剑客") && names.contains("新人"));
		rowsClearOfButtons(grid);
		onPanel(39);
		buttonWords(39);

		// the own row: the own profile (window 7 in mode 0), filled with its 基础 page
		int me = work.actor.SessionState.activePlayer.getActorId(), own = cell(1).upAction == me ? 1 : 5;
		String tapOwn = "tap " + (grid.x + grid.width * 3 / 8) + " " + (grid.getCellY(own, false) + grid.getRowHeight(0) / 2);
		play(tapOwn); // the first tap focuses the grid (or moves its cursor)
		if (!logged("recv 1303"))
			play(tapOwn);
		waitFor("the own profile filled", 5000, () -> scene(7) != null && "老剑客".equals(scene(7).getEntity(7006).getText()));
		assertTrue(logged("recv 1303 [1, " + me + ", \"\", 1]"));
		assertEquals("15", scene(7).getEntity(7076).getText());
		play("key 4");
		waitFor("the profile closed", 3000, () -> scene(7) == null);

		// another mode: 财富 (65)
		tapItem(39, 39002, "财富");
		waitFor("the wealth page", 5000, () -> traffic.stream().anyMatch(l -> l.startsWith("recv 1151 [4, 0, ") && l.endsWith(", 65]")));
		waitFor("its rows", 3000, () -> cell(3) != null && cell(3).getText().equals("5000"));
		rowsClearOfButtons(grid);

		// a row: that player's profile
		int id = cell(1).upAction;
		assertTrue(id > 0);
		play("tap " + (grid.x + grid.width * 3 / 8) + " " + (grid.y + 20)); // the first tap focuses the grid
		if (!logged("recv 1303"))
			play("tap " + (grid.x + grid.width * 3 / 8) + " " + (grid.y + 20));
		waitFor("the profile", 5000, () -> scene(7) != null && logged("recv 1303 [1, " + id + ", \"\", 1]"));
	}

	/** The shown buttons lie below the grid's rows (each page lays out what follows the grid again). */
	private static void rowsClearOfButtons(ItemGrid grid) {
		for (int id = 39007; id <= 39010; id++)
			assertTrue(id + " over the rows", scene(39).getEntity(id) == null || !scene(39).getEntity(id).isEnabled() || scene(39).getEntity(id).y >= grid.y + grid.height);
	}

	private static Widget cell(int i) {
		return ((ItemGrid) scene(39).getEntity(39004)).getCell(i);
	}
}
