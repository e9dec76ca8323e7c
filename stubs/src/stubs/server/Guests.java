package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Guest accounts (1065 on the account server): the enter-game record marks a guest's player (value
// 41 = 1), so the client's system menu offers 游客注册 (guest registration, scene 114 in its second
// mode); that sends 1097 [byte 0, account, password, password again] on the game link, answered here:
// the guest account takes the name and password and is a guest no more, and the reply is a 1065
// with port 0 (the client then keeps the new login, clears its guest mark and closes scene 114).

import static stubs.server.Rec.by;

final class Guests {
	/** 1097 from a guest's game link: the registration, or the reason it is refused (1004/2101). */
	static Rec register(StandInServer.World w, StandInServer.Account a, Rec r) {
		String name = r.s(1), password = r.s(2);
		synchronized (w) {
			if (w.accounts.containsKey(name))
				return AccountDesk.error("该账号已被注册！");
			if (!password.equals(r.s(3)))
				return AccountDesk.error("两次输入的密码不一致！");
			w.accounts.remove(a.name);
			a.name = name;
			a.password = password;
			a.guest = false;
			w.accounts.put(name, a);
		}
		byte[] key = new byte[4]; // the login token the account holds (the client keeps it as its key)
		for (java.util.Map.Entry<Integer, StandInServer.Account> t : w.tokens.entrySet())
			if (t.getValue() == a) key = java.nio.ByteBuffer.allocate(4).putInt(t.getKey()).array();
		return new Rec(1065, name, password, AccountDesk.SERVERS[0][0], AccountDesk.SERVERS[0][1], 0, 1, 0, "",
				by(0), by(0), by(0), by(0), key, name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
