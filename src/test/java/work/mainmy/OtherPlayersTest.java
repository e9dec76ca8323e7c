/*
 * Waits up to ten seconds for unit 134217728 to exist, checks its starting tile against (8,10),
 * then waits for that tile to change.
 */
package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.actor.Unit;

import static org.junit.Assert.assertTrue;

/** Job: other players. The town's stand-in 路人甲 is fetched with 1014, appears near (8,10) and walks. */
public class OtherPlayersTest extends GameRun {
	@Test
	public void standInPlayerAppearsAndWalks() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		waitFor("路人甲 on the map", 10000, () -> SessionState.findUnit(134217728) != null);
		assertTrue(logged("recv 1014"));
		Unit other = SessionState.findUnit(134217728);
		int x = other.tileX, y = other.tileY;
		// Each axis may differ by up to 3: (10,7) passes, (12,10) fails.
		assertTrue("at " + x + "," + y, Math.abs(x - 8) <= 3 && Math.abs(y - 10) <= 3);
		waitFor("路人甲 to walk", 10000, () -> other.tileX != x || other.tileY != y);
	}
}
