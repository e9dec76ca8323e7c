/*
 * Checks that Graphics.fillRect paints only inside the current clip, and that a later setClip call
 * widens the drawing area again.
 */
package compat.midp.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsClipTest {

	@Test
	public void drawingOutsideTheClipLeavesPixelsAndARestoredClipDrawsAgain() {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		Graphics g = new Graphics(new Canvas(bitmap));

		g.setClip(0, 0, 20, 40);
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 40, 40);
		// setColor takes an RGB value; the bitmap reads it back with full alpha in the top byte.
		assertEquals(0xFFFF0000, bitmap.getPixel(10, 10));
		// Untouched ARGB_8888 pixels stay fully transparent, so 0 shows that the right half was
		// clipped.
		assertEquals(0, bitmap.getPixel(30, 10));

		// A smaller clip, then the full one back: setClip replaces, it does not intersect.
		g.setClip(25, 0, 5, 5);
		g.setClip(0, 0, 40, 40);
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 40, 40);
		assertEquals(0xFF00FF00, bitmap.getPixel(30, 10));
		assertEquals(0xFF00FF00, bitmap.getPixel(10, 10));
	}
}
