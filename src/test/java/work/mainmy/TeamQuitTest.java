package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the player leaves its team. In the team window (43), a tap on the own row offers 离队; it asks
 * "是否确认离开队伍？" and OK sends 1023/1 with the own id: the window closes, the team is gone (the server's
 * 1023 [1, me, name]) and 队伍查看 offers the team list (15) again.
 */
public class TeamQuitTest extends GameRun {
	@Test
	public void leavesThroughTheMenu() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.leadTeam("路人甲", "老剑客");
		waitFor("in the team", 5000, () -> Dialogs.teamSize() == 3);
		waitFor("the joined notice", 5000, () -> scene(50) != null && shownText(scene(50)).contains("你已加入队伍"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		mainMenu("队伍查看");
		waitFor("the members listed", 5000, () -> scene(43) != null && cell(2) != null);
		assertEquals("老剑客", cell(2).getText());
		waitFor("the team window on top", 5000, () -> top() == 43 && scene(50) == null);
		tap(cell(2));
		choose("离队");
		waitFor("the question", 3000, () -> scene(1) != null && shownText(scene(1)).contains("是否确认离开队伍？"));
		tapOn(1, 1007);
		waitFor("the team left", 5000, () -> scene(43) == null && Dialogs.teamSize() == 0 && logged("send 1023 [1, " + me + ", "));
		assertTrue(logged("recv 1023 [1, " + me + "]"));
		assertEquals(0, SessionState.bufferList.size());

		mainMenu("队伍查看");
		waitFor("the team list", 5000, () -> scene(15) != null && scene(43) == null);
	}

	private static work.widget.Widget cell(int i) {
		return ((ItemGrid) scene(43).getEntity(43015)).getCell(i);
	}
}
