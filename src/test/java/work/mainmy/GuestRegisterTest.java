package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: a guest's account (1097). A guest (游客登录, 1065) in the world opens the system menu from the
 * back-key menu: it offers 游客注册, which opens scene 114 in its second mode; account and password go
 * out as 1097 on the game link; the server's answer (1065, port 0) closes the page and the client keeps
 * the new login for the next start.
 */
public class GuestRegisterTest extends GameRun {
	@Test
	public void guestRegistersInTheWorld() throws Exception {
		answerMusicNo();
		tapOn(2, 2007); // no network type yet: Net高速
		pickNetHighSpeed();
		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		ListBox menu = (ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(1) + 20) + " " + (menu.getItemY(1) + menu.rowHeight / 2)); // 游客登录
		waitFor("the guest's role list", 8000, () -> scene(11) != null && logged("send 1080"));
		play("wait 300");
		tapOn(11, 11001);
		for (long end = System.currentTimeMillis() + 1500; !logged("send 1602") && System.currentTimeMillis() < end; )
			host.pump(50);
		if (!logged("send 1602"))
			tapOn(11, 11001);
		waitFor("the role creation", 5000, () -> scene(10) != null && logged("send 1602"));
		tapOn(10, 10002);
		waitFor("a random name", 5000, () -> scene(10) != null && !scene(10).getEntity(10001).getText().equals(""));
		tapOn(10, 10022);
		waitFor("in the world", 10000, () -> scene(3) != null && logged("send 1605")
				&& work.actor.SessionState.activePlayer != null && work.actor.SessionState.activePlayer.tileX != 0);
		assertEquals(1, work.actor.SessionState.activePlayer.getOptionInt(41));

		play("wait 300", "key 4", "wait 300"); // the back-key menu: 系统功能
		waitFor("the menu", 3000, () -> scene(28) != null);
		menu = (ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(0) + 20) + " " + (menu.getItemY(0) + menu.rowHeight / 2));
		waitFor("the system menu", 3000, () -> scene(32) != null);
		assertEquals(GameStrings.menuLabels[133], scene(32).getEntity(32002).getText());
		tapOn(32, 32002);
		waitFor("the registration page", 3000, () -> scene(114) != null);
		type(114007, "hero77");
		type(114008, "secret7");
		type(114009, "secret7");
		tapOn(114, 114012);
		waitFor("registered on the game link", 5000, () -> logged("send 1065 [\"hero77\""));
		assertTrue(traffic.stream().anyMatch(t -> t.startsWith("recv 1097 [0, \"hero77\", \"secret7\", \"secret7\"")));
		waitFor("the page closed", 3000, () -> scene(114) == null);
		assertEquals(0, work.actor.SessionState.activePlayer.getOptionInt(41));
		String login = engine.core.RecordStore.read(GameStrings.loginPrefKey, 1);
		assertTrue("the new login kept: " + login, login != null && login.contains("hero77|secret7"));
	}

	private void type(int field, String text) throws Exception {
		tapOn(114, field);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text " + text, "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
	}
}
