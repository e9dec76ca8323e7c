package stubs.host;

// The start (host side, not part of the app): runs work.mainmy.MyMidlet under Robolectric on an
// 800x480 landscape screen against the stand-in game server, and plays a script of user input.
// Run it with stubs/play SCRIPT (or stubs/play - for standard input). Script lines:
//   tap X Y | drag X1 Y1 X2 Y2 | key CODE | text TEXT | text2 TEXT | ok | cancel | wait MS |
//   shot FILE.png | home (the app to the background: its surface destroyed) | return | quit
//   server HOOK ARGS... (calls StandInServer's test hook of that name, as the tests do; "me" is the
//   player's role: its id, or its name where the hook takes a name)

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

import stubs.server.StandInServer;
import work.highwnd.InputForm;
import work.mainmy.GameView;
import work.mainmy.MyMidlet;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShadow.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayHost {
	private MyMidlet midlet;
	private GameView view;
	private InputForm form;
	private StandInServer server;
	/** For tests: the intents the game started, other than its input form, in order. */
	public final java.util.List<Intent> started = new java.util.concurrent.CopyOnWriteArrayList<>();

	@Test
	public void play() throws Exception {
		String script = System.getProperty("play.script", "-");
		StandInServer server = StandInServer.start(line -> System.out.println("  server " + line));
		wapProxy(server);
		this.server = server;
		try (BufferedReader in = new BufferedReader(script.equals("-")
				? new InputStreamReader(System.in, "UTF-8") : new FileReader(script))) {
			start();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				System.out.println("> " + line);
				if (!run(line.split(" ", 2)))
					break;
			}
		} finally {
			GameView.running = false;
			server.stop();
		}
	}

	/**
	 * The device's WAP access point: its proxy, the carrier's gateway that the app names (http://10.0.0.172:80,
	 * the Wap types' links), is the stand-in's gateway on this machine; 127.0.0.1 stays direct (the JVM's
	 * default http.nonProxyHosts).
	 */
	public static void wapProxy(StandInServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.gatewayPort()));
	}

	/** Launches the activity and creates its surface, as a device does. */
	public void start() throws InterruptedException {
		// Robolectric plays no media by itself: each sound the game opens (res/raw s<id>) plays as
		// a one-second track, so MediaPlayer.create gives a player as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		midlet = Robolectric.buildActivity(MyMidlet.class).setup().get();
		view = MyMidlet.gameView;
		surfaceCreated();
		pump(300);
	}

	private void surfaceCreated() {
		ScreenShadow screen = Shadow.extract(view);
		for (SurfaceHolder.Callback c : screen.callbacks)
			c.surfaceCreated(view.getHolder());
	}

	/** Runs one script command; false ends the script. */
	public boolean run(String[] cmd) throws Exception {
		String a = cmd.length > 1 ? cmd[1].trim() : "";
		String[] n = a.split("\\s+");
		switch (cmd[0]) {
		case "tap":
			awaitIdle();
			// a tap, released at once: GameView hides a touch's point for its first 100 ms, so the game
			// sees only the release (a slow machine's pump between would make it a long press)
			touch(MotionEvent.ACTION_DOWN, n[0], n[1]);
			touch(MotionEvent.ACTION_UP, n[0], n[1]);
			pump(150);
			break;
		case "drag":
			awaitIdle();
			touch(MotionEvent.ACTION_DOWN, n[0], n[1]);
			for (int i = 1; i <= 5; i++) {
				pump(20);
				touch(MotionEvent.ACTION_MOVE, between(n[0], n[2], i), between(n[1], n[3], i));
			}
			touch(MotionEvent.ACTION_UP, n[2], n[3]);
			pump(150);
			break;
		case "key":
			awaitIdle();
			int code = Integer.parseInt(n[0]);
			view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
			// GameView keeps one key at a time: as a user's next press, the next command waits (up to 2 s)
			// until the game loop has taken this one
			for (long end = System.currentTimeMillis() + 2000; (GameView.keyDown != 0 || GameView.keyHeld != 0) && System.currentTimeMillis() < end; )
				pump(20);
			pump(150);
			break;
		case "text":
		case "text2":
			if (form == null) {
				System.out.println("  no input form is open");
				break;
			}
			EditText field = form.findViewById(cmd[0].equals("text") ? work.mainmy.R.id.EditText01 : work.mainmy.R.id.EditText02);
			if (field == null) {
				System.out.println("  the input form has no second field");
				break;
			}
			field.setText(a);
			break;
		case "ok":
		case "cancel":
			if (form == null) {
				System.out.println("  no input form is open");
				break;
			}
			((Button) form.findViewById(cmd[0].equals("ok") ? work.mainmy.R.id.button2 : work.mainmy.R.id.button3)).performClick();
			pump(300);
			break;
		case "wait":
			pump(Long.parseLong(n[0]));
			break;
		case "shot":
			synchronized (ScreenShadow.class) {
				try (FileOutputStream out = new FileOutputStream(a)) {
					ScreenShadow.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			System.out.println("  saved " + new java.io.File(a).getAbsolutePath() + " (frame " + ScreenShadow.frames + ")");
			break;
		case "server":
			try {
				hook(n);
			} catch (Exception e) {
				System.out.println("  the hook failed: " + e);
			}
			break;
		case "home":
			for (SurfaceHolder.Callback c : ((ScreenShadow) Shadow.extract(view)).callbacks)
				c.surfaceDestroyed(view.getHolder());
			pump(150);
			break;
		case "return":
			surfaceCreated();
			pump(150);
			break;
		case "quit":
			return false;
		default:
			System.out.println("  unknown command");
		}
		return true;
	}

	/** server HOOK ARGS...: the stand-in's public hook of that name, given ints and texts ("me": the player's role); billing stays unpaid. */
	private void hook(String[] n) throws Exception {
		for (java.lang.reflect.Method m : StandInServer.class.getDeclaredMethods()) {
			Class<?>[] p = m.getParameterTypes();
			boolean rest = m.isVarArgs();
			if (!m.getName().equals(n[0]) || m.getName().equals("setPaid") || !java.lang.reflect.Modifier.isPublic(m.getModifiers())
					|| java.lang.reflect.Modifier.isStatic(m.getModifiers()) || (rest ? n.length < p.length : n.length != p.length + 1))
				continue;
			Object[] args = new Object[p.length];
			for (int i = 0; i < p.length; i++) {
				boolean last = rest && i == p.length - 1;
				Class<?> t = last ? p[i].getComponentType() : p[i];
				Object values = java.lang.reflect.Array.newInstance(t, last ? n.length - 1 - i : 1);
				for (int j = 0; j < java.lang.reflect.Array.getLength(values); j++) {
					String s = n[1 + i + j];
					if (s.equals("me") && server.me(false) == null) throw new IllegalStateException("no role has entered the world yet");
					java.lang.reflect.Array.set(values, j, s.equals("me") ? server.me(t == String.class) : t == String.class ? s : Integer.valueOf(s));
				}
				args[i] = last ? values : java.lang.reflect.Array.get(values, 0);
			}
			Object result = m.invoke(server, args);
			System.out.println("  server " + n[0] + " done" + (result == null ? "" : ": " + result));
			return;
		}
		System.out.println("  no hook " + n[0] + " takes " + (n.length - 1) + " values");
	}

	private static String between(String from, String to, int step) {
		int f = Integer.parseInt(from), t = Integer.parseInt(to);
		return String.valueOf(f + (t - f) * step / 5);
	}

	/** As a user waits while the game shows its wait sign (GameView drops touches then): up to 5 s. */
	private void awaitIdle() throws Exception {
		java.lang.reflect.Field wait = GameView.class.getDeclaredField("networkWait"), busy = GameView.class.getDeclaredField("busy");
		wait.setAccessible(true);
		busy.setAccessible(true);
		for (long end = System.currentTimeMillis() + 5000; (wait.getBoolean(null) || busy.getBoolean(null)) && System.currentTimeMillis() < end; )
			pump(20);
	}

	private void touch(int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		view.onTouchEvent(e);
		e.recycle();
	}

	/** Lets time pass: idles the main looper and launches the activities the game starts. */
	public void pump(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper();
			launchStarted();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private void launchStarted() {
		if (form != null && form.isFinishing()) {
			form = null;
			// Back on the game's screen, the surface is created again, as on a device.
			surfaceCreated();
		}
		Intent intent = shadowOf(midlet).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return;
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(InputForm.class.getName())) {
			form = Robolectric.buildActivity(InputForm.class, intent).setup().get();
			System.out.println("  opened the input form");
		} else {
			started.add(intent);
			System.out.println("  started " + intent);
		}
	}

	/** For tests: the form the game opened, or null. */
	public Activity form() {
		return form;
	}
}
