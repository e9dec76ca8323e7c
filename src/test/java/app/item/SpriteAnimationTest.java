package app.item;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import compat.midp.lcdui.Graphics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import work.mainmy.MyMidlet;

/**
 * The tap marker d2100000.dat (tools/gen_render_data.py): one entry stepping frames 0, 1, 2, each
 * frame the gold strip of image 5003 drawn 10 px lower than the one before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteAnimationTest {

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
	}

	private static int goldRow(Sprite s) {
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bitmap));
		g.setClip(0, 0, 40, 60);
		s.renderFrame(20, 40, g);
		for (int y = 0; y < 60; y++) {
			if (bitmap.getPixel(20, y) == 0xFFFFCA41) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void animationStepsFramesAsTimePasses() throws InterruptedException {
		Sprite s = Sprite.createAt(2100000, 0);
		assertEquals(0, s.getCurrentDataOffset());
		int first = goldRow(s);

		// The first tick steps at once; the next one, less than 50 ms later, does not.
		s.tick();
		s.tick();
		assertEquals(1, s.getCurrentDataOffset());
		assertEquals(first + 10, goldRow(s));

		Thread.sleep(60);
		s.tick();
		assertEquals(2, s.getCurrentDataOffset());
		assertEquals(first + 20, goldRow(s));
	}
}
