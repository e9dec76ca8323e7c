package stubs.server;

// Stand-in game server (not part of the app): guilds, kept in memory. 1107 [short 1, name] founds
// one (the client's name form, GameHud.openGuildCreate): the founder's attribute 41 (the guild id,
// AutoWalker.getGuildId) goes out as 1015, which turns the menu's guild entry into the guild window;
// the window's pages 1107/40-49 (grid 105006, 2 columns) list the guild: the first cell is its name
// (GameHud.updateGuildStatus makes it the title), then one row per member. The applicant lists
// 1107/12,14 (grid 34005) stay empty: nobody applies in the stand-in.

import java.util.ArrayList;
import java.util.List;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Guild {
	private Guild() {
	}

	static final class One {
		int id;
		String name;
		int leader;
		final List<Integer> members = new ArrayList<>();
	}

	/** The guilds of this server (one list per StandInServer). */
	private static final java.util.Map<StandInServer, List<One>> ALL = new java.util.WeakHashMap<>();

	static synchronized List<One> of(StandInServer server) {
		return ALL.computeIfAbsent(server, s -> new ArrayList<>());
	}

	/** The guild role id belongs to, or null. */
	static One ofRole(StandInServer server, int id) {
		for (One g : of(server))
			if (g.members.contains(id)) return g;
		return null;
	}

	/** The guild id for the role's 1605 value 41 (0 without a guild). */
	static int idOf(StandInServer server, StandInServer.Role role) {
		One g = ofRole(server, role.id);
		return g == null ? 0 : g.id;
	}

	/** 1107 [short 1, name]: founds a guild; refused with a notice when the role has one or the name is taken. */
	static boolean handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) != 1) return false; // the pages go to Lists
		String name = r.s(r.v.size() - 1).trim();
		List<One> all = of(server);
		if (ofRole(server, role.id) != null) {
			desk.send(new Rec(1004, sh(2018), "你已经加入了公会！", "", ""));
			return true;
		}
		if (name.isEmpty()) {
			desk.send(new Rec(1004, sh(2018), "请输入公会名称！", "", ""));
			return true;
		}
		for (One g : all)
			if (g.name.equals(name)) {
				desk.send(new Rec(1004, sh(2018), "该公会名称已被使用！", "", ""));
				return true;
			}
		One g = new One();
		g.id = all.size() + 1;
		g.name = name;
		g.leader = role.id;
		g.members.add(role.id);
		all.add(g);
		desk.send(new Rec(1015, by(0), role.id, 1, 41, g.id)); // attribute 41: the guild id
		desk.send(new Rec(1004, sh(2018), "公会创建成功：" + name, "", ""));
		return true;
	}

	/** The rows of the own guild's page (row id, name cell, value cell): the guild, then its members. */
	static void rows(StandInServer server, StandInServer.Role me, int sub, List<String[]> all) {
		if (sub < 40 || sub >= 50) return; // 12, 14: applicants, none
		One g = ofRole(server, me.id);
		if (g == null) return;
		all.add(new String[] {"" + g.id, g.name, "成员" + g.members.size()});
		for (int id : g.members)
			all.add(new String[] {"" + id, Lists.friendName(server, id), id == g.leader ? "会长" : "成员"});
	}
}
