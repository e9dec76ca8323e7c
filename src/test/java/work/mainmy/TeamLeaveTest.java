package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: leaving a team, as the members see it. A member who leaves (1023 [1, id, name]) drops out of the
 * player's team; when the leader leaves, the team ends (1023 [11]): the open team window (43) closes and
 * the main menu's 队伍查看 offers the team list (15) again.
 */
public class TeamLeaveTest extends GameRun {
	@Test
	public void aMemberLeavesThenTheLeader() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.leadTeam("路人甲", "路人乙", "老剑客");
		waitFor("in the team", 5000, () -> Dialogs.teamSize() == 3 && SessionState.bufferList.size() == 3);
		waitFor("the joined notice", 5000, () -> scene(50) != null && shownText(scene(50)).contains("你已加入队伍"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		server.leaveTeam("路人乙");
		waitFor("the member gone", 5000, () -> SessionState.bufferList.size() == 2);
		assertTrue(logged("send 1023 [1, "));
		assertEquals(3, Dialogs.teamSize());

		mainMenu("队伍查看");
		waitFor("the team window", 5000, () -> scene(43) != null && logged("recv 1023 [51, "));
		server.leaveTeam("路人甲");
		waitFor("the team ended", 5000, () -> Dialogs.teamSize() == 0 && scene(43) == null);
		assertTrue(logged("send 1023 [11]"));
		assertEquals(0, SessionState.bufferList.size());

		mainMenu("队伍查看");
		waitFor("the team list", 5000, () -> scene(15) != null && scene(43) == null);
	}
}
