package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: tap to walk. A tap beyond the town pond walks the player around it; moves reach the server as 1005. */
public class WalkTest extends GameRun {
	@Test
	public void tapWalksAroundThePond() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		MapView map = MapView.getInstance();
		waitFor("the town map", 10000, () -> scene(3) != null && map.cols == 40);
		AutoWalker me = SessionState.activePlayer;
		// From (6,6) to (12,12): the straight line crosses the pond (10-13, 9-11).
		tapTile(map, 12, 12);
		long end = System.currentTimeMillis() + 20000;
		while (me.tileX != 12 || me.tileY != 12) {
			assertTrue("the player stands at " + me.tileX + "," + me.tileY, System.currentTimeMillis() < end);
			assertFalse("on a blocked tile " + me.tileX + "," + me.tileY, map.isBlocked(0, me.tileX, me.tileY));
			host.pump(50);
		}
		waitFor("a 1005 move", 3000, () -> logged("recv 1005"));
	}
}
