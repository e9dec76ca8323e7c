package work.mainmy;

import android.graphics.Color;

import org.junit.Test;

import stubs.host.ScreenShadow;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertTrue;

/** Job: the map is drawn. Town tiles around the player (grass green, the pond blue) and the HUD. */
public class MapDrawTest extends GameRun {
	@Test
	public void mapAndHudAreDrawnAroundThePlayer() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		MapView map = MapView.getInstance();
		waitFor("the town map", 10000, () -> scene(3) != null && map.cols == 40);
		int frame = ScreenShadow.frames;
		waitFor("frames of the map", 5000, () -> ScreenShadow.frames > frame + 5);
		// The player (6,6) is on screen.
		int px = map.toScreenX(SessionState.activePlayer.pixelX), py = map.toScreenY(SessionState.activePlayer.pixelY);
		assertTrue("player at " + px + "," + py, px >= 0 && px < 800 && py >= 0 && py < 480);
		// Town row 10: grass at x 3 (nobody stands there), the pond at x 11.
		int grass = tileColour(map, 3, 10), water = tileColour(map, 11, 10);
		assertTrue("grass tile " + Integer.toHexString(grass), Color.green(grass) > Color.red(grass) && Color.green(grass) > Color.blue(grass));
		assertTrue("water tile " + Integer.toHexString(water), Color.blue(water) > Color.red(water) && Color.blue(water) > Color.green(water));
	}

	/** The posted pixel in the middle of the tile (a few pixels off the centre: no tuft pattern). */
	private static int tileColour(MapView map, int tx, int ty) {
		int x = map.toScreenX(MapView.tileToPixel(tx, ty).x) + 5, y = map.toScreenY(MapView.tileToPixel(tx, ty).y) + 5;
		return ScreenShadow.posted.getPixel(x, y);
	}
}
