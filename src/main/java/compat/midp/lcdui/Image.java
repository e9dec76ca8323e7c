package compat.midp.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * J2ME-style image over an Android Bitmap.
 */
public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(Bitmap bitmap) {
		return new Image(bitmap);
	}

	// A mutable image, drawn on through getGraphics().
	public static Image createImage(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	// argb holds width*height pixels, alpha included.
	public static Image createRGBImage(int[] argb, int width, int height) {
		return new Image(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
	}

	// Decodes an encoded image (PNG) from data[0..length); throws when it cannot be decoded.
	public static Image fromBytes(byte[] data, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, length);
		if (b == null) {
			throw new IllegalArgumentException();
		}
		return new Image(b);
	}

	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	// Copies the top-left width x height pixels (ARGB) into out, scanlength values per row.
	public void getRGB(int[] out, int scanlength, int width, int height) {
		bitmap.getPixels(out, 0, scanlength, 0, 0, width, height);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
