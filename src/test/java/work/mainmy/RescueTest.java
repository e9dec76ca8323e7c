package work.mainmy;

import org.junit.Test;

import stubs.host.ScreenShadow;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;

import static org.junit.Assert.assertTrue;

/**
 * Job: rescuing an ally. The stand-in player 路人甲 falls (its status has the dead bit 0x20); a tap
 * selects it, a second tap asks 您是否要救援【路人甲】？ (MainScene.onRescue), OK sends
 * 1049 [1, 0, its id], and it stands up again.
 */
public class RescueTest extends GameRun {
	@Test
	public void rescueAFallenPlayer() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		enterWorld();
		int id = 134217728; // 路人甲 (stubs/maps/town.txt)
		waitFor("路人甲 on the map", 10000, () -> SessionState.findUnit(id) != null);
		server.knockOut("路人甲");
		Unit ally = SessionState.findUnit(id);
		waitFor("路人甲 fallen", 5000, () -> ally.isStunned(false));
		int[] seen = {-1, -1, 0}; // a step it was taking ends: its place holds over five frames
		waitFor("路人甲 standing still", 5000, () -> {
			if (ally.pixelX != seen[0] || ally.pixelY != seen[1]) {
				seen[0] = ally.pixelX;
				seen[1] = ally.pixelY;
				seen[2] = ScreenShadow.frames;
			}
			return ScreenShadow.frames > seen[2] + 5;
		});
		MapView map = MapView.getInstance();
		String tap = "tap " + map.toScreenX(ally.pixelX) + " " + (map.toScreenY(ally.pixelY) - 20);
		play(tap, "wait 300", tap);
		waitFor("the question", 3000, () -> scene(1) != null && shownText(scene(1)).contains("路人甲"));
		tapOn(1, 1007);
		waitFor("the rescue at the server", 5000, () -> logged("recv 1049 [1, 0, " + id + "]"));
		waitFor("路人甲 up again", 5000, () -> !ally.isStunned(false));
		assertTrue(scene(1) == null);
	}
}
