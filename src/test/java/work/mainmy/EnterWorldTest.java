package work.mainmy;

import org.junit.Test;

import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: enter the world. The role's enter-game record builds the player, scene 3 shows the map of the 1311 chunks, 1010/137 places the player. */
public class EnterWorldTest extends GameRun {
	@Test
	public void enterShowsMainSceneWithPlayerPlaced() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		assertTrue(logged("recv 1081 [" + SessionState.activePlayer.getActorId() + ", 0"));
		assertNotNull(scene(3));
		// the stand-in's town starts at tile 6,6 (1010/137 [0, id, 6, 6, ..])
		assertTrue(logged("send 1010 [0, " + SessionState.activePlayer.getActorId() + ", 6, 6, 0, 0, 137]"));
		assertEquals(6, SessionState.activePlayer.tileX);
		assertEquals(6, SessionState.activePlayer.tileY);
		assertTrue(logged("send 1311 [16"));
		// the town of 40 x 24 tiles, named by 1110
		assertEquals(40, MapView.getInstance().cols);
		assertEquals("新手村", MapView.getInstance().label);
	}
}
