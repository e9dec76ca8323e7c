package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: a team join request. The player, in no team, picks 组队 in a friend's row menu: 1023/6 with the
 * friend's id (Dialogs.sendSummonRequest). The friend, a stand-in leading a team, takes the player in:
 * the member records (1031) make the player a member (not the leader) of the three, and the player is
 * told which team it joined.
 */
public class TeamJoinTest extends GameRun {
	@Test
	public void joinsAFriendsTeam() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.addFriend(me, "路人甲");
		enterWorld();
		server.leadTeam("路人甲", "路人乙");

		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "社交关系");
		waitFor("the social menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, "好友仇人");
		waitFor("the friends listed", 5000, () -> scene(12) != null && friend() != null && friend().upAction > 0);
		int leader = friend().upAction;
		ItemGrid rows = (ItemGrid) scene(12).getEntity(12001);
		play("tap " + rows.getCellX(1, true) + " " + rows.getCellY(1, true)); // the friend's row
		waitFor("the row menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "组队");
		waitFor("the team joined", 5000, () -> scene(50) != null && shownText(scene(50)).contains("你已加入队伍：路人甲的队伍"));
		assertTrue(logged("recv 1023 [6, " + leader + "]"));
		assertEquals(3, Dialogs.teamSize()); // a member, not the leader
		assertEquals(3, SessionState.bufferList.size());
		assertEquals(leader, Dialogs.activeId());
	}

	private static work.widget.Widget friend() {
		return ((ItemGrid) scene(12).getEntity(12001)).getCell(1);
	}
}
