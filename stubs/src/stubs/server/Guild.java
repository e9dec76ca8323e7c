package stubs.server;

// Stand-in game server (not part of the app): guilds, kept in memory. 1107 [short 1, name] founds
// one (the client's name form, GameHud.openGuildCreate): the founder's attribute 41 (the guild id,
// AutoWalker.getGuildId) goes out as 1015, which turns the menu's guild entry into the guild window;
// the window's pages 1107/40-49 (grid 105006, 2 columns) list the guild: the first cell is its name
// (GameHud.updateGuildStatus makes it the title), then one row per member. The applicant lists
// 1107/12,14 (grid 34005) stay empty: nobody applies in the stand-in. Invitations: Guild.invite (1107/29,
// answered by 1107/30 or 25).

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
		/** The guild warehouse's items (grade -55) and its claims {member id, item id} (GuildStore). */
		final List<Goods.Thing> things = new ArrayList<>();
		final List<int[]> claims = new ArrayList<>();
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

	/** The role's rank in its guild for the 1605 / 1015 value 40 (AutoWalker.getRole): 1 the leader, else 0. */
	static int rank(StandInServer server, StandInServer.Role role) {
		One g = ofRole(server, role.id);
		return g != null && g.leader == role.id ? 1 : 0;
	}

	/** Invitations not yet answered: role id -> guild id. */
	private static final java.util.Map<Integer, Integer> invited = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * The member inviter of guild (founded with inviter as its leader when new) invites the role: 1107 [short
	 * 29, int guild id, question] (GameHud.handleStatus: OK answers 1107 [short 30, id], the other 1107 [short
	 * 25, id]); a stand-in player invited joins at once.
	 */
	static void invite(StandInServer server, int inviter, String guild, int roleId) {
		One g = null;
		for (One o : of(server))
			if (o.name.equals(guild)) g = o;
		if (g == null) {
			g = new One();
			g.id = of(server).size() + 1;
			g.name = guild;
			g.leader = inviter;
			g.members.add(inviter);
			of(server).add(g);
		}
		if (!g.members.contains(inviter) || ofRole(server, roleId) != null) return;
		GameDesk d = Teams.inWorld(server, roleId);
		if (d != null) {
			invited.put(roleId, g.id);
			d.send(new Rec(1107, sh(29), g.id, Lists.friendName(server, inviter) + "邀请你加入公会「" + g.name + "」，是否同意？"));
		} else if (Social.whereMap(server, roleId) != 0) {
			g.members.add(roleId);
		}
	}

	/** 1107 [short 29, int id] invites a player, [short 30, int guild] accepts an invitation, [short 25, int guild] refuses it. */
	private static void answer(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 29) {
			One mine = ofRole(server, role.id);
			if (mine == null) desk.send(new Rec(1004, sh(2018), "你还没有加入公会！", "", ""));
			else if (ofRole(server, r.i(1)) != null) desk.send(new Rec(1004, sh(2018), "对方已经加入了公会！", "", ""));
			else {
				invite(server, role.id, mine.name, r.i(1));
				if (mine.members.contains(r.i(1)))
					desk.send(new Rec(1004, sh(2018), Lists.friendName(server, r.i(1)) + "加入了公会！", "", ""));
			}
			return;
		}
		Integer gid = invited.remove(role.id);
		One g = null;
		for (One o : of(server))
			if (gid != null && o.id == gid && gid == r.i(1)) g = o;
		if (g == null) return;
		if (r.i(0) == 30 && ofRole(server, role.id) == null) {
			g.members.add(role.id);
			desk.send(new Rec(1015, by(0), role.id, 1, 41, g.id)); // attribute 41: the guild id
			desk.send(new Rec(1004, sh(2018), "你已加入公会：" + g.name, "", ""));
		} else if (r.i(0) == 25 && Teams.inWorld(server, g.leader) != null) {
			Teams.inWorld(server, g.leader).send(new Rec(1004, sh(2018), role.name + "拒绝了公会邀请。", "", ""));
		}
	}

	/** 1107 [short 1, name]: founds a guild; refused with a notice when the role has one or the name is taken. */
	static boolean handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 29 || r.i(0) == 30 || r.i(0) == 25) {
			answer(server, desk, role, r);
			return true;
		}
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
		desk.send(new Rec(1015, by(0), role.id, 2, 41, g.id, 40, 1)); // attribute 41: the guild id; 40: its leader (rank 1)
		desk.send(new Rec(1004, sh(2018), "公会创建成功：" + name, "", ""));
		return true;
	}

	/** The rows of the own guild's page (row id, name cell, value cell): the guild, then its members. */
	static void rows(StandInServer server, StandInServer.Role me, int sub, List<String[]> all) {
		if (sub == 44) { // mode 4 of the window: mentors and apprentices (Mentors)
			Mentors.rows(server, me, all);
			return;
		}
		if (sub < 40 || sub >= 50) return; // 12, 14: applicants, none
		One g = ofRole(server, me.id);
		if (g == null) return;
		all.add(new String[] {"" + g.id, g.name, "成员" + g.members.size()});
		for (int id : g.members)
			all.add(new String[] {"" + id, Lists.friendName(server, id), id == g.leader ? "会长" : "成员"});
	}
}
