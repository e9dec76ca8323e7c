package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: log in. Account and password typed through the login form; a non-alphanumeric account is
 * refused with the code's message, a wrong password shows the server's text, the right one goes
 * 1051 -> 1052 -> the game server (1052) -> the role list.
 * With the account empty, 登录 asks 游客登录 (the guest login, 1065) / 账号注册 (the registration window, 114).
 */
public class LoginTest extends GameRun {
	@Test
	public void logInThroughTheForm() throws Exception {
		answerMusicNo();
		tap(scene(2).getEntity(2007));
		waitFor("the network choice", 3000, () -> scene(1) != null);
		play("tap 250 281");
		waitFor("the choice to close", 3000, () -> scene(1) == null);
		// the account empty: 登录 asks 游客登录 / 账号注册, and each does what it names
		tap(scene(2).getEntity(2007));
		waitFor("the empty-account question", 3000, () -> scene(1) != null);
		tapItem(1, 1006, GameStrings.notices[332]);
		waitFor("the registration window", 3000, () -> scene(1) == null && scene(114) != null);
		play("key 4");
		waitFor("the registration window to close", 3000, () -> scene(114) == null);
		tap(scene(2).getEntity(2007));
		waitFor("the empty-account question", 3000, () -> scene(1) != null);
		tapItem(1, 1006, GameStrings.notices[337]);
		waitFor("the guest's role list", 8000, () -> scene(11) != null && logged("recv 1065"));
		tap(scene(11).getEntity(11023));
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
		traffic.clear(); // the form's logins below are read afresh
		type("test 1!", "123456");
		tap(scene(2).getEntity(2007));
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains(GameStrings.notices[377]));
		assertFalse(logged("recv 1051"));
		waitFor("the refusal to close", 6000, () -> scene(50) == null);
		type("test1", "654321");
		tap(scene(2).getEntity(2007));
		waitFor("the server's error", 5000, () -> scene(50) != null && shownText(scene(50)).contains("密码错误！"));
		assertFalse(logged("recv 1052"));
		waitFor("the error to close", 6000, () -> scene(50) == null);
		type("test1", "123456");
		tap(scene(2).getEntity(2007));
		waitFor("the role list", 8000, () -> scene(11) != null);
		assertTrue(logged("send 1052"));
		assertTrue(logged("recv 1052"));
	}

	private void type(String account, String password) throws Exception {
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text " + account, "text2 " + password, "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
	}
}
