package work.mainmy;

import org.junit.Test;

import engine.core.PacketLink;
import engine.core.RecordStore;
import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: the Wap network types. A fresh start (no type saved: Wap低速, type 0) registers through the
 * carrier's gateway (the stand-in's, the JVM's proxy), then logs in with Wap低速 picked in the
 * network choice: the account link and the game link (HTTP, type 0) post through the gateway, which
 * sends each by its X-Online-Host to the account server or the game server, up to the world.
 */
public class WapTest extends GameRun {
	@Test
	public void registerLogInAndEnterWithWapSlow() throws Exception {
		answerMusicNo();
		assertNull(RecordStore.read(GameStrings.netSetPrefKey, 1));
		assertEquals(0, ServerConnection.connectionType);
		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		ListBox menu = (ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(2) + 20) + " " + (menu.getItemY(2) + menu.rowHeight / 2)); // 账号注册
		waitFor("the registration", 3000, () -> scene(114) != null);
		type(114007, "player7");
		type(114008, "abc123");
		type(114009, "abc123");
		tapOn(114, 114012);
		waitFor("the account registered", 8000, () -> logged("send 1055"));
		waitFor("the login form filled", 3000, () -> scene(2) != null && scene(2).getEntity(2003).getText().equals("player7"));
		waitFor("the success message to close", 9000, () -> scene(50) == null);

		tapOn(2, 2007); // no type saved: the network choice (Wap高速, Net高速, Wap低速)
		waitFor("the network choice", 3000, () -> scene(1) != null);
		ListBox choices = (ListBox) scene(1).getEntity(1006);
		play("tap " + (choices.x + 20) + " " + (choices.y + choices.rowHeight * 5 / 2));
		waitFor("the choice to close", 3000, () -> scene(1) == null);
		assertEquals("0", RecordStore.read(GameStrings.netSetPrefKey, 1));
		tapOn(2, 2007);
		waitFor("the role list", 8000, () -> scene(11) != null && logged("send 1080"));
		ServerConnection link = ServerConnection.getInstance();
		assertEquals("127.0.0.1:" + server.httpPort(), link.primaryLink.label);
		assertTrue(link.secondaryLink instanceof PacketLink);
		assertTrue(link.secondaryLink.label, link.secondaryLink.label.matches("127\\.0\\.0\\.1:\\d+")); // the log in's own route

		tap(scene(11).getEntity(11001)); // the new account has no role: create one
		waitFor("the role creation", 5000, () -> scene(10) != null && logged("send 1602"));
		tap(scene(10).getEntity(10002));
		waitFor("a random name", 5000, () -> !scene(10).getEntity(10001).getText().equals(""));
		tap(scene(10).getEntity(10022));
		waitFor("the player placed", 10000, () -> scene(3) != null && logged("recv 1010") && logged("send 1010")
				&& work.actor.SessionState.activePlayer != null && work.actor.SessionState.activePlayer.tileX != 0);
	}

	private void type(int field, String text) throws Exception {
		tapOn(114, field);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text " + text, "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
	}
}
