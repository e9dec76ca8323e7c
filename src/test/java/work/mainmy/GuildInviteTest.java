package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: a guild invitation (1107/29 [guild, text], GameHud.handleStatus). The question shows the text; OK
 * answers 1107 [30, guild]: the player is in the guild (attribute 41), and the main menu's guild entry
 * now opens the guild window with the guild's name and the player among its members.
 */
public class GuildInviteTest extends GameRun {
	@Test
	public void acceptsAGuildInvitation() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.inviteToGuild("路人甲", "龙门客栈", me);
		waitFor("the invitation", 5000, () -> scene(1) != null && shownText(scene(1)).contains("路人甲邀请你加入公会「龙门客栈」"));
		tapOn(1, 1007);
		waitFor("in the guild", 5000, () -> SessionState.activePlayer.getGuildId() != 0);
		assertTrue(logged("recv 1107 [30, " + SessionState.activePlayer.getGuildId() + "]"));
		waitFor("the joined notice", 5000, () -> scene(50) != null && shownText(scene(50)).contains("你已加入公会：龙门客栈"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.actionText[92]);
		waitFor("the guild window", 5000, () -> scene(105) != null && "龙门客栈".equals(scene(105).title));
		ItemGrid rows = (ItemGrid) scene(105).getEntity(105006);
		assertEquals("路人甲", rows.getCell(2).getText());
		assertEquals("会长", rows.getCell(3).getText());
		assertEquals("老剑客", rows.getCell(4).getText());
	}
}
