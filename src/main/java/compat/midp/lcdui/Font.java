package compat.midp.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * J2ME-style font over an Android text Paint. The tree uses one font only (GameStrings.settings).
 */
public class Font {
	private static Font defaultFont;

	// Graphics.setFont copies typeface and size from here.
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int height;

	private Font(Typeface typeface, float size) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		height = fm.descent - fm.ascent;
	}

	// The J2ME medium font, sized for the 800x480 layout the game assumes.
	public static Font getDefault() {
		if (defaultFont == null) {
			defaultFont = new Font(Typeface.DEFAULT, 20f);
		}
		return defaultFont;
	}

	public int getHeight() {
		return height;
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}
}
