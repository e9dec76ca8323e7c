package work.mainmy;

import org.junit.Test;

import engine.core.RecordStore;
import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job: network type. With no saved type, logging in opens the choice dialog (Wap高速 / Net高速 /
 * Wap低速); Net高速 is saved, and Net reaches the account server named in connect_b.
 */
public class NetworkTypeTest extends GameRun {
	@Test
	public void netChoiceIsSavedAndConnects() throws Exception {
		answerMusicNo();
		assertNull(RecordStore.read(GameStrings.netSetPrefKey, 1));
		tap(scene(2).getEntity(2007));
		waitFor("the network choice", 3000, () -> scene(1) != null);
		ListBox choices = (ListBox) scene(1).getEntity(1006);
		play("tap " + (choices.x + 20) + " " + (choices.y + choices.rowHeight * 3 / 2));
		waitFor("the choice to close", 3000, () -> scene(1) == null);
		assertEquals("1", RecordStore.read(GameStrings.netSetPrefKey, 1));
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text test1", "text2 123456", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tap(scene(2).getEntity(2007));
		waitFor("1051 at the account server", 5000, () -> logged("recv 1051"));
	}
}
