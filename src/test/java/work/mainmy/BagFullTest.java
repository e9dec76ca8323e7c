package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the bag-full alert. With as many items as the bag holds (the enter record's bag size, 36)
 * the main scene draws the bag-full alert beside the top right buttons; a tap on it opens the bag
 * (scene 95, 1009/78). A purchase that does not fit, or of 0, is refused with the server's notice.
 */
public class BagFullTest extends GameRun {
	@Test
	public void bagFullAlertOpensTheBag() throws Exception {
		int role = server.addRole("test1", "老剑客", 1, 0);
		server.give(role, 100301, 31); // the README's line: 31 boots beside the starting 5 items: 36
		server.placeRole(role, 12, 6); // near the 杂货商 (14, 5)
		enterWorld();
		waitFor("the bag's items", 5000, () -> SessionState.effects.size() == 36);
		assertEquals(36, SessionState.activePlayer.getOptionInt(9)); // the bag size
		// the alert's tap area: up to 35 px left of and above the message button 3003 (MainScene.layout 17-19)
		work.widget.Widget button = scene(3).getEntity(3003);
		play("tap " + (button.x + 20) + " " + (button.y - 15));
		waitFor("the bag", 3000, () -> scene(95) != null);
		assertTrue(logged("recv 1009 [78]"));
		// a 铁剑 bought into the full bag: refused with the server's notice
		play("key 4", "wait 300");
		talkOption(200002, "购买物品");
		waitFor("the shop", 5000, () -> scene(44) != null && ((work.widget.ItemGrid) scene(44).getEntity(44003)).getCell(3) != null);
		work.widget.ItemGrid grid = (work.widget.ItemGrid) scene(44).getEntity(44003);
		play("tap " + grid.getCellX(3, true) + " " + grid.getCellY(3, true));
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		tapOn(1, 1003); // the field's digits form: 0 typed; OK with 0 is refused
		waitFor("the digits form", 3000, () -> host.form() != null);
		play("text 0", "ok");
		waitFor("0 typed", 3000, () -> "0".equals(scene(1).getEntity(1003).getText()));
		tapOn(1, 1007);
		waitFor("the refusal of 0", 5000, () -> logged("recv 1033 [10, 3, 0]") && scene(50) != null && shownText(scene(50)).contains("购买数量不能为0！"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("tap " + grid.getCellX(3, true) + " " + grid.getCellY(3, true));
		waitFor("the quantity dialog", 3000, () -> scene(1) != null);
		tapOn(1, 1007);
		waitFor("the refusal", 5000, () -> scene(50) != null && shownText(scene(50)).contains("背包已满！"));
		assertEquals(36, SessionState.effects.size());
	}
}
