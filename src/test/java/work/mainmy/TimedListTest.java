package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the timed list (window 90, ActionHandler.openListWindow): items held for the player (1403), each
 * in a group with its own 100 s timer and the buttons take (x5) and decline (x6), which answer 1171. The
 * first is taken (it arrives in the bag), the list moves up; the second is declined and the window closes.
 */
public class TimedListTest extends GameRun {
	@Test
	public void takesOneAndDeclinesTheOther() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.offerItems(me, 2010000002, 100301);
		waitFor("the list", 5000, () -> scene(90) != null && cell(90024, 1) != null && cell(90014, 1) != null);
		assertEquals("蓝药水", cell(90024, 1).getText());
		assertEquals("皮靴", cell(90014, 1).getText());
		// 蓝药水's group on top, 皮靴's under it, each with its time left (a bar in colour 3); no third, empty group
		assertTrue(scene(90).getEntity(90024).y < scene(90).getEntity(90014).y);
		assertFalse(scene(90).getEntity(90005).isEnabled());
		waitFor("the times shown", 3000, () -> timeShown(90027) && timeShown(90017));
		for (Object o : (java.util.Vector<?>) field(scene(90), work.widget.GameScene.class, "children")) { // no empty button (but the bars)
			Widget w = (Widget) o;
			assertTrue(w.itemId + " empty", !(w instanceof work.widget.ItemSlot) || !w.isEnabled() || w.hasFlag(32) || w.height <= 10 || !w.getText().isEmpty());
		}
		int first = cell(90024, 0).upAction, second = cell(90014, 0).upAction;

		tapOn(90, 90025); // take
		waitFor("the next one moved up", 5000, () -> cell(90024, 1) != null && "皮靴".equals(cell(90024, 1).getText()));
		waitFor("the item taken", 5000, () -> scene(50) != null && shownText(scene(50)).contains("获得：蓝药水"));
		assertTrue(logged("recv 1171 [0, 1, " + first + ", 1]"));

		waitFor("the notice gone", 8000, () -> scene(50) == null);
		tapOn(90, 90026); // decline
		waitFor("the list closed", 5000, () -> scene(90) == null && logged("recv 1171 [0, 1, " + second + ", 0]"));
		play("wait 500");
		assertFalse(logged("send 1004 [2018, \"获得：皮靴\""));
	}

	/** The timer's bar is on the screen in its count's colour (ActionHandler.updateTimerEntry: the seconds left, colour 3). */
	private static boolean timeShown(int id) {
		Widget t = scene(90).getEntity(id);
		return t.isEnabled() && (stubs.host.ScreenShadow.posted.getPixel(t.x + 5, t.y + t.height / 2) & 0xFFFFFF) == work.tables.GameStrings.colorPalette[3];
	}

	private static Widget cell(int grid, int i) {
		return ((ItemGrid) scene(90).getEntity(grid)).getCell(i);
	}
}
