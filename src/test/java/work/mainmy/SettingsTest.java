package work.mainmy;

import org.junit.Test;

import engine.core.RecordStore;
import work.actor.MapActor;
import work.tables.GameStrings;
import work.tables.SoundManager;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: settings (scene 23). Options on the login screen opens the sound page (music, effects on/off); the page
 * tabs show the display page, whose choices (custom preset, minimap off, debug on, kind 1) are saved in
 * PET_OL_SystemSet_MY when the screen closes (cancel soft key) and read back as the start reads them.
 * The general page's auto-potion page (17) saves its slots in PET_OL_AutoAdd_MY when it closes. Music and
 * effects show their words, and on each page no shown widget lies over another.
 */
public class SettingsTest extends GameRun {
	@Test
	public void choicesSavedOnCloseAndReadBack() throws Exception {
		answerMusicNo();
		tapOn(2, 2029);
		waitFor("the settings' sound page", 3000, () -> scene(23) != null && scene(23).getEntity(23051).isEnabled());
		assertEquals("Music", scene(23).getEntity(23051).getText()); // music and effects told apart
		assertEquals("Effects", scene(23).getEntity(23056).getText());
		noneHidden();
		tapOn(23, 23051);
		waitFor("music switched on", 2000, () -> SoundManager.isEnabled(1));
		play("wait 1000");
		tapOn(23, 23051);
		waitFor("music switched off", 2000, () -> !SoundManager.isEnabled(1));
		tapOn(23, 23056);
		waitFor("effects switched on", 2000, () -> SoundManager.isEnabled(2));

		pick(23008, 1); // the page tabs side by side: a tap on Options
		waitFor("the display page", 3000, () -> scene(23).getEntity(23038).isEnabled());
		noneHidden();
		pick(23037, 2); // custom preset
		pick(23038, 0); // flag 2 off (it is off)
		play("key 20", "key 20", "key 20", "key 20", "key 20", "key 20", "key 20", "key 23", "wait 200"); // down to minimap off, fire
		play("key 20", "key 23", "wait 200"); // debug on
		pick(23040, 0); // kind 1
		assertEquals(3, MainScene.speedLevel);
		assertNull("nothing saved while open", RecordStore.read(GameStrings.systemSetPrefKey, 1));
		play("key 4", "wait 300"); // cancel soft key
		waitFor("the settings to close", 3000, () -> scene(23) == null);
		String saved = RecordStore.read(GameStrings.systemSetPrefKey, 1);
		assertNotNull("saved on close", saved);
		String[] f = saved.split("\\|");
		assertEquals("0", f[11]); // showMinimap
		assertEquals("1", f[2]); // showDebug
		assertEquals("1", f[9]); // kindFlag
		assertEquals("3", f[14]); // speedLevel
		assertEquals("0", f[16]); // music
		assertEquals("1", f[17]); // effects

		// the auto-potion page (17, from the general page's 23019): its slots are saved when it closes
		tapOn(2, 2029);
		waitFor("the settings again", 3000, () -> scene(23) != null);
		pick(23008, 0); // General
		waitFor("the general page", 3000, () -> scene(23).getEntity(23019).isEnabled());
		noneHidden();
		pick(23008, 2); // Sound, and back
		waitFor("the sound page", 3000, () -> !scene(23).getEntity(23019).isEnabled() && scene(23).getEntity(23051).isEnabled());
		pick(23008, 0);
		waitFor("the general page again", 3000, () -> scene(23).getEntity(23019).isEnabled());
		tapOn(23, 23019);
		waitFor("the auto-potion page", 3000, () -> scene(17) != null);
		assertNull(RecordStore.read(GameStrings.autoAddPrefKey, 1));
		play("key 4");
		waitFor("the auto-potion page closed", 3000, () -> scene(17) == null);
		assertEquals(8, RecordStore.read(GameStrings.autoAddPrefKey, 1).split("\\|", -1).length);
		play("wait 300", "key 4");
		waitFor("the settings closed", 3000, () -> scene(23) == null);

		// the next start (GameView's constructor) reads them back
		MainScene.showMinimap = true;
		MainScene.showDebug = false;
		MapActor.kindFlag = 0;
		MainScene.speedLevel = 2;
		SoundManager.setEnabled(2, false);
		ServerConnection.loadSettings();
		assertTrue(SoundManager.isEnabled(2));
		assertFalse(MainScene.showMinimap);
		assertTrue(MainScene.showDebug);
		assertEquals(1, MapActor.kindFlag);
		assertEquals(3, MainScene.speedLevel);
	}

	/** No shown widget of the settings lies over another. */
	private static void noneHidden() {
		java.util.List<work.widget.Widget> shown = new java.util.ArrayList<>();
		for (Object o : (java.util.Vector<?>) field(scene(23), work.widget.GameScene.class, "children"))
			if (((work.widget.Widget) o).isEnabled())
				shown.add((work.widget.Widget) o);
		shown.remove(scene(23).getEntity(23999)); // the window's panel lies under them all
		for (work.widget.Widget a : shown)
			for (work.widget.Widget b : shown)
				assertTrue(a.itemId + " over " + b.itemId, a == b || a.x >= b.x + b.width || b.x >= a.x + a.width
						|| a.y >= b.y + b.height || b.y >= a.y + a.height);
	}

	/** Taps item n of the list box. */
	private void pick(int id, int n) throws Exception {
		ListBox list = (ListBox) scene(23).getEntity(id);
		play("tap " + (list.getItemX(n) + list.itemWidth / 2) + " " + (list.getItemY(n) + list.rowHeight / 2), "wait 200");
		waitFor("item " + n + " of " + id + " picked", 3000, () -> list.getGroup() == n);
	}
}
