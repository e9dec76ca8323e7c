package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the team's member info (window 43). In a team, the main menu's 队伍查看 opens the team window, whose
 * page (1023/51, -1 = the own team) lists the members with their levels; a tap on a member shows its
 * 体力/战力/网速 (Dialogs.applyGroup).
 */
public class TeamInfoTest extends GameRun {
	@Test
	public void listsTheMembersAndShowsOne() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.leadTeam("路人甲", "路人乙", "老剑客");
		waitFor("in the team", 5000, () -> Dialogs.teamSize() == 3);
		waitFor("the joined notice", 5000, () -> scene(50) != null && shownText(scene(50)).contains("你已加入队伍"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		mainMenu("队伍查看");
		waitFor("the members listed", 5000, () -> scene(43) != null && cell(4) != null);
		assertTrue(logged("recv 1023 [51, 0, 5, 0, -1, 0]"));
		assertEquals("路人甲(队长)", cell(0).getText());
		assertEquals("Lv.20", cell(1).getText());
		assertEquals("路人乙", cell(2).getText());
		assertEquals("老剑客", cell(4).getText());
		assertEquals("Lv.5", cell(5).getText());
		noRawIds(43); // the member's text shows once a row is tapped, and nothing before

		tap(cell(2));
		waitFor("the member's info", 3000, () -> field(Dialogs.getInstance().panel, GameHud.class, "tooltipBox") != null);
		String shown = lines(field(Dialogs.getInstance().panel, GameHud.class, "tooltipBox"));
		assertTrue(shown, shown.contains("体力：300") && shown.contains("战力：2000") && shown.contains("网速：1"));
	}

	private static work.widget.Widget cell(int i) {
		return ((ItemGrid) scene(43).getEntity(43015)).getCell(i);
	}

	/** The texts of a ScrollMenu's lines, joined. */
	private static String lines(Object menu) {
		StringBuilder out = new StringBuilder();
		for (Object flow : (java.util.Vector<?>) field(menu, menu.getClass(), "items"))
			for (Object e : (java.util.Vector<?>) field(flow, flow.getClass(), "elements"))
				if (field(e, e.getClass(), "text") != null)
					out.append(field(e, e.getClass(), "text")).append('|');
		return out.toString();
	}
}
