package work.mainmy;

import org.junit.Test;

/**
 * Job: server list. 换服务器 in the login menu asks 1077; the reply fills scene 4 with the servers
 * and their status; choosing one and one of its lines (the line menu's rows) logs in on that server (1051 with its
 * key) and joins the game server on that line (1052).
 */
public class ServerListTest extends GameRun {
	@Test
	public void serverAndLineLeadToLogIn() throws Exception {
		logIn("test1", "123456");
		tap(scene(11).getEntity(11023));
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text test1", "text2 123456", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tap(scene(2).getEntity(2005));
		waitFor("the login menu", 3000, () -> scene(28) != null);
		play("tap 463 52");
		waitFor("the server list with its servers", 5000, () -> scene(4) != null && shownText(scene(4)).contains("一区 新手村"));
		work.widget.Widget grid = scene(4).getEntity(4001);
		play("tap " + (grid.x + 20) + " " + (grid.y + 10));
		waitFor("the line menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "二 线");
		waitFor("1051 for server s1", 5000, () -> logged("recv 1051") && traffic.stream().anyMatch(t -> t.startsWith("recv 1051") && t.contains("\"s1\"")));
		waitFor("1052 on line 2", 5000, () -> logged("recv 1052 [0, 1, 1, "));
	}
}
