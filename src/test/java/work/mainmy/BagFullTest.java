package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the bag-full alert. With as many items as the bag holds (the enter record's bag size, 36)
 * the main scene draws the bag-full alert beside the top right buttons; a tap on it opens the bag
 * (scene 95, 1009/78).
 */
public class BagFullTest extends GameRun {
	@Test
	public void bagFullAlertOpensTheBag() throws Exception {
		int role = server.addRole("test1", "老剑客", 1, 0);
		for (int i = 0; i < 31; i++)
			server.give(role, 100301, 1); // 31 boots beside the starting 5 items: 36
		enterWorld();
		waitFor("the bag's items", 5000, () -> SessionState.effects.size() == 36);
		assertEquals(36, SessionState.activePlayer.getOptionInt(9)); // the bag size
		// the alert's tap area: up to 35 px left of and above the message button 3003 (MainScene.layout 17-19)
		work.widget.Widget button = scene(3).getEntity(3003);
		play("tap " + (button.x + 20) + " " + (button.y - 15));
		waitFor("the bag", 3000, () -> scene(95) != null);
		assertTrue(logged("recv 1009 [78]"));
	}
}
