package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job: key settings (scene 122). 按键设置 in the system menu opens them (1523/2): the hot bar's keys show
 * its skills; a free key of the other keys, tapped, opens the picker, whose first function bound to it
 * goes to the server (1523 [7, id, key, target]) and the key shows it; Defaults asks whether to restore the
 * defaults (Cancel closes the question); the cancel soft key closes them.
 */
public class KeySettingsTest extends GameRun {
	@Test
	public void keySettingsShowAndBindAKey() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32004);
		waitFor("the key settings", 3000, () -> scene(122) != null && logged("recv 1523 [2]") && logged("send 1523 [2, 0]"));
		assertEquals(GameStrings.notices[112], scene(122).title);
		ItemGrid bar = (ItemGrid) scene(122).getEntity(122005);
		assertEquals("the hot bar's first key holds 重击", 9000000 + 2, bar.getCell(0).upAction);
		ItemGrid keys = (ItemGrid) scene(122).getEntity(122006);
		assertNull(keys.getCell(0));
		buttonWords(122); // one Defaults

		play("tap " + keys.getCellX(0, true) + " " + keys.getCellY(0, true));
		waitFor("the picker", 3000, () -> scene(93) != null);
		ItemGrid functions = (ItemGrid) scene(93).getEntity(93005);
		assertNotNull(functions.getCell(0));
		play("wait 300", "tap " + functions.getCellX(0, true) + " " + functions.getCellY(0, true));
		waitFor("the key bound", 5000, () -> logged("recv 1523 [7, 1, 28, 0]") && logged("send 1523 [8, 1, 28"));
		waitFor("the key shows it", 3000, () -> scene(93) == null && keys.getCell(0) != null && keys.getCell(0).upAction == 1);

		play("wait 300");
		tapOn(122, 122008);
		waitFor("the restore question", 3000, () -> scene(1) != null && shownText(scene(1)).contains(GameStrings.notices[55]));
		tapOn(1, 1008);
		waitFor("the question closed", 3000, () -> scene(1) == null && scene(122) != null);
		play("wait 300", "key 4");
		waitFor("the key settings closed", 3000, () -> scene(122) == null);
	}
}
