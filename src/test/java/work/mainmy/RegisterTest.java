package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: registration. 账号注册 in the login menu opens scene 114 (its 用户协议 shows the user agreement);
 * a field under 6 characters is refused
 * with the code's notice, an unticked agreement box too; ticked, 1055 registers the account and the
 * login form gets the new account and password, with which the player logs in.
 */
public class RegisterTest extends GameRun {
	@Test
	public void registerThenLogIn() throws Exception {
		answerMusicNo();
		tapOn(2, 2007); // no network type saved yet: Net高速 (the registration uses it)
		pickNetHighSpeed();
		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		ListBox menu = (ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(2) + 20) + " " + (menu.getItemY(2) + menu.rowHeight / 2));
		waitFor("the registration", 3000, () -> scene(114) != null);

		tapOn(114, 114010); // the user agreement, in pages in scene 9
		waitFor("the user agreement", 3000, () -> scene(9) != null && GameStrings.notices[260].equals(scene(9).title));
		waitFor("the agreement's text", 3000, () -> shownText(scene(9)).replace("|", "").length() > 20);
		play("key 4");
		waitFor("back on the registration", 3000, () -> scene(9) == null && work.widget.ScreenManager.getLastPush() == 114);

		type(114007, "abc");
		type(114008, "secret9");
		type(114009, "secret9");
		tapOn(114, 114012);
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains(GameStrings.notices[583]));
		waitFor("the refusal to close", 6000, () -> scene(50) == null);

		type(114007, "player9");
		tapOn(114, 114011); // untick the agreement
		tapOn(114, 114012);
		waitFor("the agreement refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains(GameStrings.notices[261]));
		assertFalse(logged("recv 1055"));
		waitFor("the refusal to close", 6000, () -> scene(50) == null);

		tapOn(114, 114011); // tick it again
		tapOn(114, 114012);
		waitFor("the account registered", 5000, () -> logged("send 1055"));
		assertTrue(traffic.stream().anyMatch(t -> t.startsWith("recv 1055") && t.contains("\"player9\", \"secret9\", \"secret9\"")));
		waitFor("the login form filled", 3000, () -> scene(2) != null && scene(2).getEntity(2003).getText().equals("player9"));
		assertEquals("secret9", scene(2).getEntity(2004).getText());

		waitFor("the success message", 3000, () -> scene(50) != null && shownText(scene(50)).contains("账号注册成功!"));
		waitFor("the message to close", 6000, () -> scene(50) == null);
		tapOn(2, 2007);
		waitFor("the role list of the new account", 8000, () -> scene(11) != null);
	}

	private void type(int field, String text) throws Exception {
		tapOn(114, field);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text " + text, "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		assertEquals(text, scene(114).getEntity(field).getText());
	}
}
