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
		// (A stand-in player walking by may stand in front of them for a while.)
		waitFor("the village head and the monster drawn", 10000, () -> isFigure(map, SessionState.findActor(200001, 8)) && isFigure(map, SessionState.findActor(boar, 8)));
		// 小狗 (24,14, a wandering kind 200), 18 tiles from the player but on the screen, is drawn too.
		waitFor("小狗 drawn", 10000, () -> map.visibleItems.contains(SessionState.findActor(200004, 8)) && isFigure(map, SessionState.findActor(200004, 8)));
		// To the town's east end and back: the screen's left part (below the HUD's buttons) shows the west
		// again, no leftover of the east (its road, rock and portal) on the grass.
		walkTo(map, 30, 7);
		walkTo(map, 36, 7);
		walkTo(map, 36, 13);
		walkTo(map, 12, 13);
		walkTo(map, 6, 6);
		int back = ScreenShadow.frames;
		waitFor("frames there", 5000, () -> ScreenShadow.frames > back + 5);
		Object[] figures = figures();
		for (int y = 64; y < 320; y++)
			for (int x = 0; x < 400; x++) {
				if (onFigure(map, figures, x, y))
					continue;
				int c = ScreenShadow.posted.getPixel(x, y), tx = (x + map.pixelX) / 24, ty = (y + map.pixelY) / 24;
				boolean foreign = near(c, 200, 168, 102) || near(c, 176, 142, 80) || near(c, 128, 128, 128) || near(c, 80, 80, 80) || near(c, 160, 64, 224);
				assertTrue("a leftover at " + x + "," + y + " on the grass tile " + tx + "," + ty + ": " + Integer.toHexString(c),
						MapView.tileIds[ty * map.cols + tx] != 0 || !foreign);
			}
	}

	/** Taps the tile on the screen and waits until the player stands on it, his walk ended. */
	private void walkTo(MapView map, int x, int y) throws Exception {
		tapTile(map, x, y);
		waitFor("the player at " + x + "," + y, 20000, () -> SessionState.activePlayer.tileX == x && SessionState.activePlayer.tileY == y
				&& SessionState.activePlayer.path == null);
	}

	/** The pixel lies on a figure (with its name above) as the latest frame shows it: a figure is no leftover. */
	private static boolean onFigure(MapView map, Object[] figures, int x, int y) {
		for (Object n : figures) {
			int fx = map.toScreenX(((MapActor) n).pixelX), fy = map.toScreenY(((MapActor) n).pixelY);
			if (Math.abs(x - fx) <= 40 && y >= fy - 100 && y <= fy + 20)
				return true;
		}
		return false;
	}

	/** The figure drawn on the actor's place in the latest frame: its body (60,110,200) 16 pixels above the foot point, its head (240,200,160) 40 above. */
	static boolean isFigure(MapView map, MapActor actor) {
		int x = map.toScreenX(actor.pixelX), y = map.toScreenY(actor.pixelY);
		return near(ScreenShadow.posted.getPixel(x, y - 16), 60, 110, 200) && near(ScreenShadow.posted.getPixel(x, y - 40), 240, 200, 160);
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
