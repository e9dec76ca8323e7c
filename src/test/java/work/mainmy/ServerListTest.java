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
		logInByServerList();
		waitFor("1051 for server s1", 5000, () -> logged("recv 1051") && traffic.stream().anyMatch(t -> t.startsWith("recv 1051") && t.contains("\"s1\"")));
		waitFor("1052 on line 2", 5000, () -> logged("recv 1052 [0, 1, 1, "));
	}
}
