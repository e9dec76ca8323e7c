package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The safety lock (安全锁 in the system menu: Dialogs.handleShopAction opens the choice window 安全锁说明, whose
// 打开加锁 sends the request it keeps, 1205 [short 7]). 1205 [short sub] opens the password page: 1010/186 screen
// 46 with the sub (PacketDispatcher: GameHud.createPasswordPage), whose confirm sends 1205 [short sub, text]
// (GameHud.handlePasswordPage): the role's lock takes the password (in memory), and the answer 1004/2018 says so
// and ends the client's busy wait.

import static stubs.server.Rec.sh;

final class SafetyLock {
	private SafetyLock() {
	}

	/** Per role id: the lock's password. */
	private static final java.util.Map<Integer, String> locks = new java.util.HashMap<>();

	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.size() < 2) {
			desk.send(new Rec(1010, 0, role.id, sh(0), sh(r.i(0)), sh(0), 46, sh(186)));
			return;
		}
		synchronized (locks) {
			locks.put(role.id, r.s(1));
		}
		desk.send(new Rec(1004, sh(2018), "安全锁已开启。", "", ""));
	}
}
