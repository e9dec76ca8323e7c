package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertNull;

/**
 * Job: restoring the default keys (scene 122). A free key of the other keys (28) is bound to the picker's
 * first function; Defaults, then OK in the question (result 122002): the client sends 1523 [0], the server
 * answers each key's default row as for a binding, and key 28 is free again (no function, no icon).
 */
public class KeyRestoreTest extends GameRun {
	@Test
	public void restoreTheDefaultKeys() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32004);
		waitFor("the key settings", 3000, () -> scene(122) != null && logged("send 1523 [2, 0]"));
		ItemGrid keys = (ItemGrid) scene(122).getEntity(122006);
		assertNull("key 28 is free", keys.getCell(0));

		play("tap " + keys.getCellX(0, true) + " " + keys.getCellY(0, true));
		waitFor("the picker", 3000, () -> scene(93) != null);
		ItemGrid functions = (ItemGrid) scene(93).getEntity(93005);
		play("wait 300", "tap " + functions.getCellX(0, true) + " " + functions.getCellY(0, true));
		waitFor("key 28 bound to function 1", 5000, () -> logged("recv 1523 [7, 1, 28, 0]")
				&& scene(93) == null && keys.getCell(0) != null && keys.getCell(0).upAction == 1);

		play("wait 300");
		tapOn(122, 122008);
		waitFor("the restore question", 3000, () -> scene(1) != null);
		tapOn(1, 1007);
		waitFor("the defaults restored", 5000, () -> logged("recv 1523 [0]") && logged("send 1523 [8, 0, 28")
				&& scene(1) == null && keys.getCell(0) != null && keys.getCell(0).upAction == 0);
		assertNull("key 28 shows no icon", ((ItemSlot) keys.getCell(0)).getOverlay());
		play("wait 300", "key 4");
		waitFor("the key settings closed", 3000, () -> scene(122) == null);
	}
}
