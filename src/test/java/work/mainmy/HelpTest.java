package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;

import static org.junit.Assert.assertTrue;

/**
 * Job: help. 帮助说明 in the login screen's menu opens the help window (scene 110), which shows the text
 * its layout holds; the cancel soft key closes it and the login screen stays.
 */
public class HelpTest extends GameRun {
	@Test
	public void helpEntryShowsTheHelpText() throws Exception {
		answerMusicNo();
		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.notices[335]);
		waitFor("the help text", 3000, () -> scene(110) != null && shownText(scene(110)).contains("Tap the map to walk there"));
		assertTrue(scene(28) == null);
		play("key 4");
		waitFor("the help closed", 3000, () -> scene(110) == null && scene(2) != null);
	}
}
