package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the guild. Without a guild the main menu's guild entry asks the new guild's name
 * (GameHud.openGuildCreate; its field opens the input form); the name typed into it goes out as 1107/1; the server's answer (attribute 41,
 * the guild id) makes the same entry open the guild window 105, whose page 1107/40 shows the guild's name
 * as its title and the founder among its rows.
 */
public class GuildTest extends GameRun {
	@Test
	public void foundsAGuildAndShowsIt() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		openGuildEntry();
		waitFor("the name form", 3000, () -> scene(1) != null && scene(1).getEntity(1003) != null);
		// a tap on the name field opens the input form; the name typed there comes back into the field
		tap(scene(1).getEntity(1003));
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 龙门客栈", "ok", "wait 300");
		waitFor("the name typed", 3000, () -> "龙门客栈".equals(scene(1).getEntity(1003).getText()));
		tap(scene(1).getEntity(1007));
		waitFor("the guild founded", 5000, () -> SessionState.activePlayer.getGuildId() != 0);
		assertTrue(logged("recv 1107 [1, \"龙门客栈\"]"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		openGuildEntry();
		waitFor("the guild window", 5000, () -> scene(105) != null && "龙门客栈".equals(scene(105).title));
		assertTrue(logged("recv 1107 [40, "));
		// the rows: the guild (name, members), then the founder as its leader
		ItemGrid rows = (ItemGrid) scene(105).getEntity(105006);
		assertEquals("龙门客栈", rows.getCell(0).getText());
		assertEquals("老剑客", rows.getCell(2).getText());
		assertEquals("会长", rows.getCell(3).getText());
	}

	private void openGuildEntry() throws Exception {
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.actionText[92]);
	}
}
