package work.mainmy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.host.PlayHost;
import stubs.host.ScreenShadow;
import stubs.server.StandInServer;
import work.widget.GameScene;
import work.widget.ScreenManager;

import static org.junit.Assert.assertTrue;

/**
 * Test helper of the job tests: the program started as a user starts it (the start, PlayHost),
 * against the stand-in server, with the script commands of the start as input. Each test class
 * runs in a JVM of its own (surefire reuseForks=false), since the game keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenShadow.class, qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameRun {
	protected final List<String> traffic = new CopyOnWriteArrayList<>();
	protected StandInServer server;
	protected PlayHost host;

	@Before
	public void startGame() throws Exception {
		server = StandInServer.start(traffic::add);
		host = new PlayHost();
		host.start();
	}

	@After
	public void stopGame() throws Exception {
		GameView.running = false;
		if (GameView.gameThread != null)
			GameView.gameThread.join(2000);
		server.stop();
	}

	/** Runs script commands of the start, e.g. "tap 320 325", "wait 500". */
	protected void play(String... lines) throws Exception {
		for (String line : lines)
			host.run(line.split(" ", 2));
	}

	/** Waits up to ms for the condition, letting the game run; fails with what if it never holds. */
	protected void waitFor(String what, long ms, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			host.pump(50);
		}
	}

	protected static GameScene scene(int type) {
		return ScreenManager.findByType(type);
	}

	/** True once the server logged a record starting with the text, e.g. "recv 1051". */
	protected boolean logged(String start) {
		for (String line : traffic)
			if (line.startsWith(start))
				return true;
		return false;
	}
}
