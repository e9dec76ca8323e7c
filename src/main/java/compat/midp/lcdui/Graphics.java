package compat.midp.lcdui;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * J2ME-style Graphics over an Android Canvas. Coordinates are translated by (translateX,
 * translateY) in this class, not on the Canvas, so that a clip can be replaced by restoring the
 * Canvas to the state saved in the constructor (Region.Op.REPLACE is not allowed from API 28 on).
 */
public class Graphics {
	private final Canvas canvas;

	private final int baseCount;

	private final Paint paint = new Paint();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint imagePaint = new Paint();

	private final Rect srcRect = new Rect();

	private final Rect dstRect = new Rect();

	private final Matrix matrix = new Matrix();

	private final float[] values = new float[9];

	private int color;

	private int translateX;

	private int translateY;

	// The clip in Canvas coordinates.
	private int clipX;

	private int clipY;

	private int clipWidth;

	private int clipHeight;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		baseCount = canvas.save();
		clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
		paint.setAntiAlias(false);
		paint.setStrokeWidth(0);
		setFont(Font.getDefault());
		setColor(0);
	}

	public void setColor(int rgb) {
		setColor(rgb, 255);
	}

	// rgb with an alpha of 0..255.
	public void setColor(int rgb, int alpha) {
		color = rgb & 0xFFFFFF;
		paint.setColor(alpha << 24 | color);
		textPaint.setColor(alpha << 24 | color);
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font font) {
		textPaint.setTypeface(font.paint.getTypeface());
		textPaint.setTextSize(font.paint.getTextSize());
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += translateX;
		y += translateY;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	// As in J2ME the outline covers width + 1 by height + 1 pixels.
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		float left = x + translateX + 0.5f;
		float top = y + translateY + 0.5f;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, left + width, top + height, paint);
	}

	// Both end pixels are drawn.
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		float ax = x1 + translateX + 0.5f;
		float ay = y1 + translateY + 0.5f;
		float bx = x2 + translateX + 0.5f;
		float by = y2 + translateY + 0.5f;
		canvas.drawLine(ax, ay, bx, by, paint);
		canvas.drawPoint(ax, ay, paint);
		canvas.drawPoint(bx, by, paint);
	}

	// (x, y) is the top left of the text.
	public void drawString(String s, int x, int y) {
		canvas.drawText(s, x + translateX, y + translateY - textPaint.getFontMetricsInt().ascent, textPaint);
	}

	// Replaces the clip.
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(baseCount);
		canvas.save();
		clipX = x + translateX;
		clipY = y + translateY;
		clipWidth = width;
		clipHeight = height;
		canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
	}

	// Intersects the clip with the rectangle.
	public void clipRect(int x, int y, int width, int height) {
		int left = Math.max(clipX, x + translateX);
		int top = Math.max(clipY, y + translateY);
		int right = Math.min(clipX + clipWidth, x + translateX + width);
		int bottom = Math.min(clipY + clipHeight, y + translateY + height);
		clipX = left;
		clipY = top;
		clipWidth = Math.max(0, right - left);
		clipHeight = Math.max(0, bottom - top);
		canvas.clipRect(x + translateX, y + translateY, x + translateX + width, y + translateY + height);
	}

	public int getClipX() {
		return clipX - translateX;
	}

	public int getClipY() {
		return clipY - translateY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	// The tree passes anchor 0 or 20 (TOP|LEFT) only, so (x, y) is always the top left.
	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.getBitmap(), x + translateX, y + translateY, imagePaint);
	}

	/**
	 * Draws the region (sx, sy, sw, sh) of img with a J2ME transform: 0 NONE, 1 MIRROR_ROT180, 2
	 * MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90. The transformed
	 * region's top left is (dx, dy); the tree passes anchor 0 or 20 (TOP|LEFT) only.
	 */
	public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int anchor) {
		// x' = a*u + b*v + c, y' = d*u + e*v + f for a point (u, v) of the region
		float a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		switch (transform) {
			case 1: e = -1; f = sh; break;
			case 2: a = -1; c = sw; break;
			case 3: a = -1; c = sw; e = -1; f = sh; break;
			case 4: a = 0; b = 1; d = 1; e = 0; break;
			case 5: a = 0; b = -1; c = sh; d = 1; e = 0; break;
			case 6: a = 0; b = 1; d = -1; e = 0; f = sw; break;
			case 7: a = 0; b = -1; c = sh; d = -1; e = 0; f = sw; break;
		}
		values[0] = a; values[1] = b; values[2] = c + dx + translateX;
		values[3] = d; values[4] = e; values[5] = f + dy + translateY;
		values[6] = 0; values[7] = 0; values[8] = 1;
		matrix.setValues(values);
		srcRect.set(sx, sy, sx + sw, sy + sh);
		dstRect.set(0, 0, sw, sh);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(img.getBitmap(), srcRect, dstRect, imagePaint);
		canvas.restore();
	}

	// Fills the clip with shader, whose image starts at (x, y).
	public void fillWithShader(int x, int y, BitmapShader shader) {
		matrix.setTranslate(x + translateX, y + translateY);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, paint);
		paint.setShader(null);
	}
}
