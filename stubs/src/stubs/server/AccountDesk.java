package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The account server's answers (HTTP link): server list 1077, log in 1051, guest 1065, register
// 1055, change password 1097, version check 1504. Activation codes are always refused.

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class AccountDesk {
	/** The servers of the list: name, key, status (0 maintenance, 1 smooth, 2 busy, 3 full), lines. */
	static final String[][] SERVERS = {{"一区 新手村", "s1", "1", "2"}, {"二区 维护中", "s2", "0", "1"}};
	static final String NOT_ACTIVATED = "账号未激活，内测期间，详见官网wap.portal.example";
	private final StandInServer server;
	private final Random random = new Random();

	AccountDesk(StandInServer server) {
		this.server = server;
	}

	List<Rec> handle(Rec r) {
		StandInServer.World w = server.world;
		synchronized (w) {
			switch (r.op) {
			case 1077:
				if (r.size() > 4) // the activation-code form: [.., short 1, account, password, server, code, ..]
					return one(error("激活码无效！"));
				Rec list = new Rec(1077, by(0), by(0), by(SERVERS.length));
				for (String[] s : SERVERS)
					list.add(s[0], s[1], Integer.parseInt(s[2]), Integer.parseInt(s[3]));
				return one(list);
			case 1051: {
				StandInServer.Account a = w.accounts.get(r.s(0));
				if (a == null)
					return one(error("账号不存在！"));
				if (!a.password.equals(r.s(1)))
					return one(error("密码错误！"));
				if (!a.activated)
					return one(error(NOT_ACTIVATED));
				return one(login(a, r.s(2), false));
			}
			case 1065: {
				String name = "guest" + w.nextGuest++;
				String password = Integer.toString(100000 + random.nextInt(900000));
				StandInServer.Account a = w.add(name, password, true);
				a.guest = true;
				Rec login = login(a, SERVERS[0][1], true);
				if (login.op == 1004)
					return one(login);
				Rec guest = new Rec(1065, name, password, SERVERS[0][0], SERVERS[0][1]);
				guest.v.addAll(login.v.subList(0, 4)); // server index, type, port, host
				guest.add(login.v.get(4), login.v.get(5), login.v.get(6), login.v.get(11), login.v.get(12), login.v.get(13));
				return one(guest);
			}
			case 1055: { // [byte 0, account, password, password again, "", ..]
				String name = r.s(1), password = r.s(2);
				if (w.accounts.containsKey(name))
					return one(error("该账号已被注册！"));
				w.add(name, password, true);
				return one(new Rec(1055, by(0), name, password, ""));
			}
			case 1097:
				return one(changePassword(w, w.accounts.get(r.s(1)), r));
			case 1504: // [byte 0, startup config, short frame height]
				return one(new Rec(1504, by(0), "http://127.0.0.1:" + server.httpPort + "/update?from=" + r.s(1)));
			default:
				return Collections.emptyList();
			}
		}
	}

	/**
	 * 1097 [byte 0, account, a, b, ..] with the three fields of the account page: (old, new) or (new, new
	 * again). PASSWDOK, or the reason it is refused.
	 */
	static Rec changePassword(StandInServer.World w, StandInServer.Account a, Rec r) {
		if (a == null)
			return error("账号不存在！");
		if (r.s(2).equals(a.password))
			a.password = r.s(3);
		else if (r.s(2).equals(r.s(3)))
			a.password = r.s(2);
		else
			return error("原密码错误！");
		return error("PASSWDOK");
	}

	/** 1052: the game server to join and the login token the client sends back there. */
	private Rec login(StandInServer.Account a, String serverKey, boolean guest) {
		int index = -1;
		for (int i = 0; i < SERVERS.length; i++)
			if (SERVERS[i][1].equals(serverKey)) index = i;
		if (index < 0)
			index = 0;
		if (SERVERS[index][2].equals("0"))
			return error("服务器维护中，请稍后登陆！");
		int token = random.nextInt(Integer.MAX_VALUE);
		server.world.tokens.put(token, a);
		byte[] key = java.nio.ByteBuffer.allocate(4).putInt(token).array();
		// the region (the type 0 link's X-Online-Host port) is the token, so the gateway keeps this log in's session
		// apart; a guest's is the game port, which its socket link dials
		return new Rec(1052, index, 1, guest ? server.gamePort : token, "127.0.0.1", by(0), by(0), by(0),
				server.gamePort, "127.0.0.1", 0, "", by(0), key, a.name.getBytes(StandardCharsets.UTF_8));
	}

	/** 1004 code 2101: the text the client shows (or acts on: ACCOK, PASSWDOK, not activated). */
	static Rec error(String text) {
		return new Rec(1004, sh(2101), text, "", "");
	}

	private static List<Rec> one(Rec r) {
		return Collections.singletonList(r);
	}
}
