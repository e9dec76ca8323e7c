package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertTrue;

/**
 * Job: pets. The server's 1126 records give the player a pet (小白) and a mount; the main menu's
 * pets and mounts entry opens their window (146, grid 146005); a tap on the pet opens its profile
 * (window 8, 宠物属性), which asks 1127/33 [its id] and shows the server's answer.
 */
public class PetTest extends GameRun {
	@Test
	public void openThePetsProfile() throws Exception {
		int me = server.addRole("test1", "战士", 1, 0);
		enterWorld();
		waitFor("the pet and the mount", 5000, () -> SessionState.activeEntities.size() == 1 && SessionState.inactiveEntities.size() == 1);
		// the hot bar's pets shortcut (function 3, slot 34)
		waitFor("the pets shortcut", 5000, () -> scene(3).getEntity(3034).isEnabled());
		tapOn(3, 3034);
		waitFor("the pets window", 5000, () -> scene(146) != null);
		ItemGrid grid = (ItemGrid) scene(146).getEntity(146005);
		waitFor("小白 listed", 3000, () -> shownText(scene(146)).contains("小白"));
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("1127/33 at the server", 5000, () -> logged("recv 1127 [33, " + (me + 1) + "]"));
		waitFor("the pet's profile", 5000, () -> scene(8) != null && "小白(3级)".equals(scene(8).title));
		assertTrue(shownText(scene(8)).contains("类型：宠物"));
		assertTrue(shownText(scene(8)).contains("等级：3"));
	}
}
