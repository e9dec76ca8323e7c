package work.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import work.mainmy.MyMidlet;
import work.tables.GameStrings;

/**
 * Key walking on an 8x7 map whose column 4 is a wall; the player starts at tile (3,3).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class KeyWalkTest {
	private AutoWalker player;

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).setup().get();
		MapView map = MapView.getInstance();
		map.cols = 8;
		map.rows = 7;
		map.blockedBits = new byte[7];
		map.flagBits = new byte[7];
		MapView.tileIds = new byte[56];
		java.util.Arrays.fill(MapView.tileIds, (byte) -1);
		for (int y = 0; y < 7; y++) {
			int idx = map.cols * y + 4;
			map.blockedBits[idx / 8] |= Marker.bitMasks[idx % 8];
		}
		player = new AutoWalker(3, 3, 0, 1, "p");
		player.setPosition(3, 3);
	}

	@Test
	public void keyWalksOneTileAndStopsAtTheWall() {
		// One press onto free ground moves a tile.
		assertTrue(player.handleKey(GameStrings.keyBytes[2]));
		assertEquals(2, player.tileX);
		assertEquals(3, player.tileY);
		// Each key press walks getSpeed() pixels; the steps stop at the wall in column 4.
		boolean moved = true;
		for (int i = 0; i < 20; i++) {
			moved = player.handleKey(GameStrings.keyBytes[3]);
		}
		assertFalse(moved);
		assertEquals(3, player.tileX);
		assertEquals(3, player.tileY);
		assertTrue(player.pixelX < 4 * MapView.tileWidth2);
	}
}
