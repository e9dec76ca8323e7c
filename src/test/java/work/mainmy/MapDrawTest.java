package work.mainmy;

import android.graphics.Color;

import org.junit.Test;

import stubs.host.ScreenShadow;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertTrue;

/**
 * Job: the map is drawn. Town tiles around the player (grass green, the pond blue) and the HUD; the
 * bodies of an NPC (the village head, 9,5) and of a monster (3,8) on their tiles.
 */
public class MapDrawTest extends GameRun {
	@Test
	public void mapAndHudAreDrawnAroundThePlayer() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		int boar = server.addMonster("野猪", 3, 8);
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
		// Bodies: the stand-in figure (d1000000: a blue body, a skin-coloured head above it) stands on the tile.
		waitFor("the village head and the monster", 10000, () -> SessionState.findActor(200001, 8) != null && SessionState.findActor(boar, 8) != null);
		int shown = ScreenShadow.frames;
		waitFor("frames with them", 5000, () -> ScreenShadow.frames > shown + 5);
		assertFigure(map, "the village head", SessionState.findActor(200001, 8));
		assertFigure(map, "the monster", SessionState.findActor(boar, 8));
		// 小狗 (24,14, a wandering kind 200), 18 tiles from the player but on the screen, is drawn too.
		waitFor("小狗 drawn", 10000, () -> map.visibleItems.contains(SessionState.findActor(200004, 8)) && isFigure(map, SessionState.findActor(200004, 8)));
	}

	/** The figure drawn on the actor's place in the latest frame. */
	private static boolean isFigure(MapView map, MapActor actor) {
		int x = map.toScreenX(actor.pixelX), y = map.toScreenY(actor.pixelY);
		return near(ScreenShadow.posted.getPixel(x, y - 16), 60, 110, 200) && near(ScreenShadow.posted.getPixel(x, y - 40), 240, 200, 160);
	}

	/** The figure's body (60,110,200) 16 pixels above the actor's foot point, its head (240,200,160) 40 above. */
	static void assertFigure(MapView map, String who, MapActor actor) {
		int x = map.toScreenX(actor.pixelX), y = map.toScreenY(actor.pixelY);
		int body = ScreenShadow.posted.getPixel(x, y - 16), head = ScreenShadow.posted.getPixel(x, y - 40);
		assertTrue(who + "'s body at " + x + "," + (y - 16) + ": " + Integer.toHexString(body), near(body, 60, 110, 200));
		assertTrue(who + "'s head at " + x + "," + (y - 40) + ": " + Integer.toHexString(head), near(head, 240, 200, 160));
	}

	/** The colour as the screen shows it (RGB565 images: each channel within 12). */
	private static boolean near(int c, int r, int g, int b) {
		return Math.abs(Color.red(c) - r) <= 12 && Math.abs(Color.green(c) - g) <= 12 && Math.abs(Color.blue(c) - b) <= 12;
	}

	/** The posted pixel in the middle of the tile (a few pixels off the centre: no tuft pattern). */
	private static int tileColour(MapView map, int tx, int ty) {
		int x = map.toScreenX(MapView.tileToPixel(tx, ty).x) + 5, y = map.toScreenY(MapView.tileToPixel(tx, ty).y) + 5;
		return ScreenShadow.posted.getPixel(x, y);
	}
}
