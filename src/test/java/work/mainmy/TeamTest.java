package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: team. The main menu's 队伍查看 opens the team list (15, 1023/50); its create form (16) sends
 * 1023/0 and the server's member records (1031) make the player the leader; a friend's row menu 邀请
 * invites (1023/2) and the member is added; with 9 members the invitation is refused: "您的队伍已满！".
 */
public class TeamTest extends GameRun {
	@Test
	public void createInviteAndFull() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.addFriend(me, "路人甲");
		String[] others = {"队员一", "队员二", "队员三", "队员四", "队员五", "队员六"};
		for (int i = 0; i < others.length; i++)
			server.addRole(i < 3 ? "test2" : "newbie", others[i], 1, i % 3);
		enterWorld();

		mainMenu("队伍查看");
		waitFor("the team list", 5000, () -> scene(15) != null && logged("send 2500 [0, 15004, "));
		play("wait 300");
		ItemGrid header = (ItemGrid) scene(15).getEntity(15003); // 队伍名称 and 等级 end before the next word
		for (int i = 0; i < 2; i++)
			assertTrue(header.getCell(i).getText(), work.tables.GameStrings.font.stringWidth(header.getCell(i).getText()) <= header.getCellX(i + 1, false) - header.getCellX(i, false));
		tapOn(15, 15002);
		waitFor("the create form", 3000, () -> scene(16) != null);
		assertEquals("老剑客的队伍", scene(16).getEntity(16006).getText());
		tapOn(16, 16012);
		waitFor("the team made", 5000, () -> Dialogs.teamSize() == 1 && scene(16) == null && scene(15) == null);
		assertTrue(logged("recv 1023 [0, " + me + ", \"老剑客的队伍\", "));
		assertEquals(1, SessionState.bufferList.size());

		// a friend's row menu: 邀请; the stand-in player joins
		mainMenu("社交关系");
		waitFor("the social menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, "好友仇人");
		waitFor("the friends listed", 5000, () -> scene(12) != null && friend() != null && friend().upAction > 0);
		invite();
		waitFor("the member added", 5000, () -> SessionState.bufferList.size() == 2);
		assertTrue(logged("recv 1023 [2, " + friend().upAction + "]"));

		// 9 members: the team is full
		for (String name : others)
			server.joinTeam(me, name);
		server.joinTeam(me, "路人乙");
		waitFor("9 members", 5000, () -> SessionState.bufferList.size() == 9);
		invite();
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains("您的队伍已满！"));
		assertEquals(1, traffic.stream().filter(l -> l.startsWith("recv 1023 [2, ")).count());
	}

	private void invite() throws Exception {
		ItemGrid rows = (ItemGrid) scene(12).getEntity(12001);
		play("tap " + rows.getCellX(1, true) + " " + rows.getCellY(1, true)); // the friend's row
		waitFor("the row menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "邀请");
		waitFor("the menu closed", 3000, () -> scene(28) == null);
	}

	private static work.widget.Widget friend() {
		return ((ItemGrid) scene(12).getEntity(12001)).getCell(1);
	}
}
