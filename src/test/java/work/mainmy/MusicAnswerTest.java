package work.mainmy;

import org.junit.Test;

import work.tables.SoundManager;
import work.widget.Widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job: start. The loading bar, the login screen with the music question; OK turns the music on. */
public class MusicAnswerTest extends GameRun {
	@Test
	public void okOnTheMusicQuestionTurnsMusicOn() throws Exception {
		waitFor("the login screen", 5000, () -> scene(2) != null && scene(1) != null);
		assertFalse(SoundManager.isEnabled(1));
		Widget ok = scene(1).getEntity(1007);
		tap(ok);
		waitFor("the question to close", 3000, () -> scene(1) == null);
		assertTrue(SoundManager.isEnabled(1));
	}
}
