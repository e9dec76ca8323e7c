package stubs.host;

// Stand-in for the device's screen (host side, not part of the app): a shadow of SurfaceView whose
// holder hands out a Canvas on an 800x480 Bitmap, so GameView's own loop paints real frames.

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	public static final int WIDTH = 800, HEIGHT = 480;
	public static Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	/** The latest posted frame, copied so a screenshot never sees a half-drawn one. */
	public static Bitmap posted = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	public static volatile int frames;
	public final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
	private final SurfaceHolder holder = new SurfaceHolder() {
		public void addCallback(Callback c) { callbacks.add(c); }
		public void removeCallback(Callback c) { callbacks.remove(c); }
		public boolean isCreating() { return false; }
		public void setType(int t) { }
		public void setFixedSize(int w, int h) { }
		public void setSizeFromLayout() { }
		public void setFormat(int f) { }
		public void setKeepScreenOn(boolean b) { }
		public Canvas lockCanvas() { return new Canvas(frame); }
		public Canvas lockCanvas(Rect r) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas c) {
			synchronized (ScreenShadow.class) {
				new Canvas(posted).drawBitmap(frame, 0, 0, null);
				frames++;
			}
		}
		public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
		public Surface getSurface() { return null; }
	};

	@Implementation
	protected SurfaceHolder getHolder() { return holder; }
}
