package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the system menu (scene 32). System on the main screen opens 系统功能 with its entries (words, not
 * ids); 游戏设置 opens the settings over it and the cancel soft key goes back; 2032/102 asks the server's
 * system page; 切换角色 shows the timed notice and after it the role list (1081).
 */
public class SystemMenuTest extends GameRun {
	@Test
	public void systemMenuEntries() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		assertEquals(GameStrings.menuTexts[89], scene(32).title);
		onPanel(32);
		assertEquals(GameStrings.menuLabels[132], scene(32).getEntity(32002).getText()); // not a guest: recharge
		for (int id = 32001; id <= 32012; id++) { // words, not ids
			String word = scene(32).getEntity(id).getText();
			assertTrue(id + " shows " + word, !word.isEmpty() && !word.equals("" + id));
		}

		tapOn(32, 32005);
		waitFor("the settings", 3000, () -> scene(23) != null);
		play("key 4");
		waitFor("back in the system menu", 3000, () -> scene(23) == null && work.widget.ScreenManager.getLastPush() == 32);

		tapOn(32, 32009);
		waitFor("the system page asked", 5000, () -> logged("recv 2032") && logged("send 2032"));
		assertTrue(traffic.stream().anyMatch(t -> t.startsWith("recv 2032") && t.contains("150000") && t.contains("102")));
		waitFor("the server's page", 3000, () -> scene(6) != null && shownText(scene(6)).contains("150000"));
		play("key 4");
		waitFor("the page closed", 3000, () -> scene(6) == null && work.widget.ScreenManager.getLastPush() == 32);

		tapOn(32, 32011);
		waitFor("the switch notice", 3000, () -> work.widget.ScreenManager.getLastPush() != 32);
		waitFor("the role list", 15000, () -> logged("recv 1081") && scene(11) != null);
	}
}
