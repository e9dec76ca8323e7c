package work.tables;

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
 * Images 5001 (bar fill) and 5003 (end cap) come from the shipped index oimg.o and pack op0.p
 * (tools/gen_render_data.py).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritePackTest {

	@Before
	public void setUp() {
		// Raw resources are opened through MyMidlet.instance.
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
	}

	@Test
	public void imageLoadedByIdFromPackIsDrawnWithItsPixels() {
		Sprite bar = new Sprite(5001);
		Sprite cap = new Sprite(5003);
		assertEquals(280, bar.getWidth());
		assertEquals(16, bar.getHeight());

		Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF0000FF);
		Graphics g = new Graphics(new Canvas(bitmap));
		g.setClip(0, 0, 300, 60);
		bar.paint(g, 10, 2, 0);
		cap.paint(g, 10, 20, 0);

		// Palette entries are RGB565: gold (248,200,64) comes back as (255,202,65).
		assertEquals(0xFFFFCA41, bitmap.getPixel(11, 3));
		assertEquals(0xFFFF0000, bitmap.getPixel(150, 10));
		assertEquals(0xFF0000FF, bitmap.getPixel(5, 5));
		// The end cap's corner is its transparent palette index; its centre is gold.
		assertEquals(0xFF0000FF, bitmap.getPixel(10, 20));
		assertEquals(0xFFFFCA41, bitmap.getPixel(23, 36));
	}
}
