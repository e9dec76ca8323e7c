/*
 * Tests that PathFinder.requestPath posts one frame to FrameQueue, whose entries list the tiles
 * from the start to the target, or no tiles when the target cannot be reached. setUp builds the
 * MapView blocked bitmap by hand and empties the queue first, so the frame each test polls is the
 * one its own request produced. The request's 77 and its palette argument are checked to come back
 * on that frame.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import work.actor.MapView;
import work.actor.Marker;
import work.mainmy.MyMidlet;

/**
 * Path finding on an 8x7 map whose column 4 is a wall, open only at row 5 (row 0 and column 0
 * are always blocked).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PathFinderTest {
	private MapView map;

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).setup().get();
		map = MapView.getInstance();
		map.cols = 8;
		map.rows = 7;
		// One bit per tile: 8 x 7 = 56 tiles fill exactly 7 bytes.
		map.blockedBits = new byte[7];
		map.flagBits = new byte[7];
		for (int y = 1; y <= 4; y++) {
			block(4, y);
		}
		block(4, 6);
		// Drains any frames left from activity setup, so the next poll returns this test's result.
		while (FrameQueue.pollFrame() != null) {
		}
	}

	private void block(int x, int y) {
		// Row-major tile index: for example, (4,5) gives 8*5+4 = 44, which is bit 44 % 8 = 4 of
		// byte 44 / 8 = 5.
		int idx = map.cols * y + x;
		map.blockedBits[idx / 8] |= Marker.bitMasks[idx % 8];
	}

	@Test
	public void pathGoesRoundTheWall() {
		PathFinder.getInstance().requestPath(0, 2, 2, 6, 2, 77, 1, 1, 0, false);
		FrameHeader frame = FrameQueue.pollFrame();
		assertNotNull(frame);
		assertEquals(77, frame.hotspotY);
		assertEquals(1, frame.paletteIndex);
		Vector path = frame.entries;
		TilePoint first = (TilePoint) path.firstElement();
		TilePoint last = (TilePoint) path.lastElement();
		assertEquals(2, first.x);
		assertEquals(2, first.y);
		assertEquals(6, last.x);
		assertEquals(2, last.y);
		boolean throughGap = false;
		for (int i = 0; i < path.size(); i++) {
			TilePoint p = (TilePoint) path.elementAt(i);
			assertFalse(map.isBlocked(0, p.x, p.y));
			if (i > 0) {
				TilePoint q = (TilePoint) path.elementAt(i - 1);
				// Consecutive tiles must be exactly one step apart in Chebyshev distance, so
				// diagonal steps count as adjacent.
				assertTrue(Math.max(Math.abs(p.x - q.x), Math.abs(p.y - q.y)) == 1);
			}
			throughGap |= p.x == 4 && p.y == 5;
		}
		assertTrue(throughGap);
	}

	@Test
	public void walledOffTargetGivesNoPath() {
		// Closing the only gap cuts off column 4 entirely, yet a frame is still posted, with an
		// empty entry list.
		block(4, 5);
		PathFinder.getInstance().requestPath(0, 2, 2, 6, 2, 77, 1, 2, 0, false);
		FrameHeader frame = FrameQueue.pollFrame();
		assertNotNull(frame);
		assertEquals(2, frame.paletteIndex);
		assertEquals(0, frame.entries.size());
	}
}
