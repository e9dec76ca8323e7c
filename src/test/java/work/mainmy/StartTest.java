package work.mainmy;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/**
 * Job: start. The loading bar, then the login screen with the music question over it; in the
 * background (its surface destroyed) the game loop stops, and back on the screen it draws again.
 */
public class StartTest extends GameRun {
	@Test
	public void startShowsLoginWithMusicQuestion() throws Exception {
		waitFor("the login screen", 5000, () -> scene(2) != null && scene(1) != null);
		assertNotNull(scene(2));
		waitFor("a frame on the screen", 3000, () -> stubs.host.ScreenShadow.frames > 0);
		Thread loop = GameView.gameThread;
		play("home");
		waitFor("the game loop to stop", 2000, () -> !loop.isAlive());
		int frames = stubs.host.ScreenShadow.frames;
		play("return");
		waitFor("the game loop to draw again", 2000, () -> stubs.host.ScreenShadow.frames > frames + 3);
	}
}
