package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: an invitation the server sends. A stand-in player invites the player into its team (1170 [0,
 * inviter, text]): the question shows with the text; OK answers 1170 [0, inviter, 1] and the player is
 * in the inviter's team.
 */
public class TeamInviteTest extends GameRun {
	@Test
	public void acceptsAnInvitation() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.leadTeam("路人甲", "路人乙");
		server.inviteToTeam("路人甲", me);
		waitFor("the invitation", 5000, () -> scene(1) != null && shownText(scene(1)).contains("路人甲邀请你加入队伍「路人甲的队伍」"));
		assertEquals(0, Dialogs.teamSize());

		tapOn(1, 1007);
		waitFor("in the team", 5000, () -> Dialogs.teamSize() == 3 && SessionState.bufferList.size() == 3);
		int inviter = ((app.model.Item[]) SessionState.bufferList.elementAt(0))[0].getValue();
		assertTrue(logged("recv 1170 [0, " + inviter + ", 1]"));
		assertEquals(inviter, Dialogs.activeId());
	}
}
