package work.mainmy;

import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: text entry. A tap on the login screen's account field opens the input form in its login
 * layout with the game loop stopped; OK hands account and password back to the login screen and
 * the loop draws again; Cancel hands nothing back.
 */
public class TextEntryTest extends GameRun {
	@Test
	public void loginFormHandsTextBack() throws Exception {
		waitFor("the login screen", 5000, () -> scene(2) != null && scene(1) != null);
		play("tap 320 326");
		waitFor("the music question to close", 2000, () -> scene(1) == null);

		tapOn(2, 2003);
		waitFor("the input form opens", 3000, () -> host.form() != null);
		assertFalse("the game loop stops", GameView.running);
		assertNotNull("login layout has a password field", host.form().findViewById(R.id.EditText02));
		play("text test1", "text2 123456", "ok");
		assertNull(host.form());
		assertEquals("test1", scene(2).getEntity(2003).getText());
		assertEquals("123456", scene(2).getEntity(2004).getText());
		int frames = stubs.host.ScreenShadow.frames;
		waitFor("the game loop to draw again", 2000, () -> stubs.host.ScreenShadow.frames > frames + 3);

		tapOn(2, 2003);
		waitFor("the input form", 3000, () -> host.form() != null);
		assertEquals("test1", ((EditText) host.form().findViewById(R.id.EditText01)).getText().toString());
		play("text other", "cancel");
		assertNull(host.form());
		assertEquals("test1", scene(2).getEntity(2003).getText());
		int frames2 = stubs.host.ScreenShadow.frames;
		waitFor("the game loop to draw after cancel", 2000, () -> stubs.host.ScreenShadow.frames > frames2 + 3);
		assertTrue(GameView.running);
	}
}
