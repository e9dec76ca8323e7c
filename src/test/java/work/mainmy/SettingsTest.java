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
 * effects show their words, and on each page no shown widget lies over another. Then in the world (inTheWorld):
 * 交易, the channels dialog (its words, a row's toggle, OK), a display option kept, the volume bars.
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
		assertEquals("debug on ticked", 70018, icon(23038, 8));
		assertEquals(70017, icon(23038, 9));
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

		inTheWorld();
	}

	/**
	 * In the world (System -> 游戏设置): 交易 asks the server's setting (1056/33) and a tap ticks it (1056/31, the
	 * answer 34); the channels dialog's OK closes it; Figures: plain ticked off stays off after reopening (with
	 * Names: own on, both flags set); the music bar moves by a tap and the left key, effects' by a drag.
	 */
	private void inTheWorld() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		musicAnswered = true;
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32005);
		waitFor("the settings' general page", 3000, () -> scene(23) != null && scene(23).getEntity(23012).isEnabled());
		waitFor("交易 asked and unticked", 5000, () -> logged("send 1056 [33]") && icon(23012, 0) == 70017);
		pick(23012, 0);
		waitFor("交易 ticked", 5000, () -> logged("recv 1056 [31]") && icon(23012, 0) == 70018);
		tapOn(23, 23018);
		waitFor("the channels dialog", 3000, () -> scene(1) != null);
		// a row a channel, in the chat window's words, with its icon (on); a tap on 公会 mutes it (1528 [1, 2004, 0]),
		// another lets it through again
		ListBox channels = (ListBox) scene(1).getEntity(1011);
		assertEquals(java.util.Arrays.asList("世界", "私聊", "组队", "公会", "阵营", "系统"), field(channels, ListBox.class, "labels"));
		assertEquals(70018, channelIcon(3));
		play("tap " + (channels.getItemX(3) + channels.itemWidth / 2) + " " + (channels.getItemY(3) + channels.rowHeight / 2));
		waitFor("公会 muted", 3000, () -> logged("recv 1528 [1, 2004, 0]") && channelIcon(3) == 70017);
		play("tap " + (channels.getItemX(3) + channels.itemWidth / 2) + " " + (channels.getItemY(3) + channels.rowHeight / 2));
		waitFor("公会 on again", 3000, () -> logged("recv 1528 [1, 2004, 1]") && channelIcon(3) == 70018);
		tapOn(1, 1007);
		waitFor("the channels dialog closed", 3000, () -> scene(1) == null && scene(23) != null);
		// the auto-potion page: 生命's prompt lists the bag's 红药水 (not 蓝药水), and the one picked shows in its row
		tapOn(23, 23019);
		waitFor("the auto-potion page", 3000, () -> scene(17) != null);
		tapOn(17, 17006);
		waitFor("the potions", 3000, () -> scene(93) != null && potion("红药水") >= 0 && potion("蓝药水") < 0);
		work.widget.ItemGrid potions = (work.widget.ItemGrid) scene(93).getEntity(93005);
		play("tap " + potions.getCellX(potion("红药水"), true) + " " + potions.getCellY(potion("红药水"), true));
		waitFor("红药水 on the page", 3000, () -> scene(93) == null && "红药水".equals(MainScene.slotItems[1].toString())
				&& "红药水".equals(field(((work.widget.ItemGrid) scene(17).getEntity(17006)).getCell(2), work.widget.ItemSlot.class, "name")));
		play("key 4");
		waitFor("the auto-potion page closed", 3000, () -> scene(17) == null && scene(23) != null);

		pick(23008, 1);
		waitFor("the display page", 3000, () -> scene(23).getEntity(23038).isEnabled());
		pick(23038, 3); // names: own (both flags set, then)
		pick(23038, 1); // figures: plain
		pick(23038, 0); // and off again
		play("key 4");
		waitFor("the settings closed", 3000, () -> scene(23) == null);
		tapOn(32, 32005);
		waitFor("the settings again", 3000, () -> scene(23) != null);
		pick(23008, 1);
		waitFor("the display page again", 3000, () -> scene(23).getEntity(23038).isEnabled());
		assertEquals("figures: plain still off", 70018, icon(23038, 0));
		assertEquals(70017, icon(23038, 1));

		pick(23008, 2);
		waitFor("the sound page", 3000, () -> scene(23).getEntity(23052).isEnabled() && !scene(23).getEntity(23012).isEnabled());
		work.widget.ItemSlot music = (work.widget.ItemSlot) scene(23).getEntity(23052);
		play("tap " + (music.x + music.width / 2) + " " + (music.y + music.height / 2), "wait 200");
		waitFor("the music at half", 3000, () -> SoundManager.musicVolume == 50);
		play("key 21", "wait 200");
		waitFor("the music a tenth down", 3000, () -> SoundManager.musicVolume == 40);
		work.widget.ItemSlot effects = (work.widget.ItemSlot) scene(23).getEntity(23057);
		play("drag " + (effects.x + effects.width - 2) + " " + (effects.y + effects.height / 2) + " " + (effects.x + 2) + " " + (effects.y + effects.height / 2), "wait 200");
		waitFor("the effects all but off", 3000, () -> SoundManager.effectVolume < 5);
	}

	/** The picker's cell of the potion named, or -1. */
	private static int potion(String name) {
		work.widget.ItemGrid grid = (work.widget.ItemGrid) scene(93).getEntity(93005);
		for (int i = 0; i < grid.getCellCount(); i++)
			if (grid.getCell(i) instanceof work.widget.ItemSlot && String.valueOf(((work.widget.ItemSlot) grid.getCell(i)).tooltip).contains(name))
				return i;
		return -1;
	}

	private static int channelIcon(int n) {
		return ((work.tables.Sprite[]) field(scene(1).getEntity(1011), ListBox.class, "icons"))[n].spriteId;
	}

	private static int icon(int list, int n) {
		return ((work.tables.Sprite[]) field(scene(23).getEntity(list), ListBox.class, "icons"))[n].spriteId;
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
