package stubs.server;

// Stand-in game server (not part of the app): the social jobs. Chat lines 1004 between the players
// in the world (and the stand-in players' lines a test makes them say); friends 1019 (add by id or
// name, remove; the list 1019/15 is a paged list, Lists); teams 1023 (create, the members as 1031
// records, the team search list 1023/50; joining, invitations, leaving and the members page: Teams);
// rankings 1151 rows.

import static stubs.server.Rec.sh;

final class Social {
	private Social() {
	}

	/** The client's private channel (ActionHandler.classifyMessage: 私聊 = 2001). */
	static final int PRIVATE = 2001;

	/**
	 * 1004 [short channel, text, target, sender] -> 1004 [short channel, text, sender, target] to the other
	 * players in the world (the sender shows its own line itself); a private line reaches the named target only.
	 */
	static void chat(StandInServer server, GameDesk from, String sender, int channel, String text, String target) {
		Rec line = new Rec(1004, sh(channel), text, sender, target);
		for (GameDesk d : server.sessions) {
			if (d == from || !d.inWorld) continue;
			if (channel == PRIVATE && !d.role.name.equals(target)) continue;
			d.send(line);
		}
	}

	/** A stand-in player (by name) says text on the channel (to target when private); false if no such player. */
	static boolean say(StandInServer server, String name, int channel, String text, String target) {
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.name.equals(name)) {
					chat(server, null, name, channel, text, target);
					return true;
				}
		return false;
	}

	/** The id of the role or stand-in player of that name, or 0. */
	static int idOf(StandInServer server, String name) {
		for (StandInServer.Account a : server.world.accounts.values())
			for (StandInServer.Role r : a.roles)
				if (r != null && r.name.equals(name)) return r.id;
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.name.equals(name)) return w.id;
		return 0;
	}

	static int friendIndex(StandInServer.Role role, int id) {
		for (int i = 0; i < role.friends.size(); i++)
			if (role.friends.get(i)[0] == id) return i;
		return -1;
	}

	/** 1019 [short 10, int id, name] adds a friend (by name when id is 0), [short 14, int id] removes one. */
	static void friends(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 10) {
			int id = r.i(1) != 0 ? r.i(1) : idOf(server, r.s(2));
			if (id == 0 || id == role.id)
				desk.send(new Rec(1004, sh(2018), "该玩家不存在！", "", ""));
			else if (friendIndex(role, id) >= 0)
				desk.send(new Rec(1004, sh(2018), "对方已经是你的好友！", "", ""));
			else {
				role.friends.add(new int[] {id});
				desk.send(new Rec(1004, sh(2018), "已添加好友：" + Lists.friendName(server, id), "", ""));
			}
		} else if (r.i(0) == 14 && friendIndex(role, r.i(1)) >= 0) {
			role.friends.remove(friendIndex(role, r.i(1)));
			desk.send(new Rec(1004, sh(2018), "已删除好友。", "", ""));
			desk.send(Lists.page(server, desk, 1019, 15, 0, 12)); // the open list without the row
		}
	}

	/** The name of the map the role or stand-in player is on, or 离线 (offline). */
	static String whereIs(StandInServer server, int id) {
		for (GameDesk d : server.sessions)
			if (d.inWorld && d.role.id == id) return server.maps.get(d.role.map).name;
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.id == id) return m.name;
		return "离线";
	}

	/**
	 * The rankings' rows {role id, place, name, level, value}: 财富 (65) by gold, otherwise by level then
	 * gold; the value is the gold, the level, or for 战力 (10) the stand-in's power, level * 100.
	 */
	static void rankings(StandInServer server, java.util.List<String[]> rows, int mode) {
		java.util.List<StandInServer.Role> roles = new java.util.ArrayList<>();
		for (StandInServer.Account a : server.world.accounts.values())
			for (StandInServer.Role r : a.roles)
				if (r != null) roles.add(r);
		if (mode == 65) roles.sort((a, b) -> b.gold - a.gold);
		else roles.sort((a, b) -> a.level != b.level ? b.level - a.level : b.gold - a.gold);
		for (int i = 0; i < roles.size(); i++) {
			StandInServer.Role r = roles.get(i);
			rows.add(new String[] {"" + r.id, "" + (i + 1), r.name, "Lv." + r.level,
					"" + (mode == 65 ? r.gold : mode == 40 ? r.level : r.level * 100)});
		}
	}

	/** A team: its leader, name, level bounds and members (role ids, the leader first). */
	static final class Team {
		int leader, low, high;
		String name;
		final java.util.List<Integer> members = new java.util.ArrayList<>();
	}

	static Team teamOf(StandInServer server, int id) {
		for (Team t : server.teams)
			if (t.members.contains(id)) return t;
		return null;
	}

	static StandInServer.Role roleOf(StandInServer server, int id) {
		for (StandInServer.Account a : server.world.accounts.values())
			for (StandInServer.Role r : a.roles)
				if (r != null && r.id == id) return r;
		return null;
	}

	/**
	 * 1031 [byte 2, byte n, n member records of 8 values] (PacketDispatcher.syncTeamState: the first is the
	 * leader, SessionState.activeRows; all go to SessionState.bufferList): int id, name, int level, int map,
	 * int hp, int model, int state, int max hp (Unit reports update 3, 4, 6, 7).
	 */
	static Rec members(StandInServer server, Team t) {
		return members(server, t, t.members, 2);
	}

	/** 1031 type 2 (the whole list) or type 0 (one member added: [byte 0, byte 0, its record]). */
	static Rec members(StandInServer server, Team t, java.util.List<Integer> ids, int type) {
		Rec r = new Rec(1031, Rec.by(type), Rec.by(type == 2 ? ids.size() : 0));
		for (int id : ids) {
			StandInServer.Role m = roleOf(server, id);
			if (m != null)
				r.add(id, m.name, m.level, m.map, m.hp, m.model, 0, 300);
			else // a stand-in player (level 20, as its 1014 record)
				r.add(id, Lists.friendName(server, id), 20, whereMap(server, id), 300, 111000, 0, 300);
		}
		return r;
	}

	static int whereMap(StandInServer server, int id) {
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.id == id) return m.id;
		return 0;
	}

	/** The member (by id) joins the team: the others in the world get it added (1031/0), it gets the list (1031/2). */
	static void join(StandInServer server, Team t, int id) {
		if (id == 0 || t.members.contains(id)) return;
		t.members.add(id);
		Rec added = members(server, t, java.util.Collections.singletonList(id), 0);
		for (GameDesk d : server.sessions)
			if (d.inWorld && t.members.contains(d.role.id)) d.send(d.role.id == id ? members(server, t) : added);
		GameDesk joiner = Teams.inWorld(server, id);
		if (joiner != null && t.leader != id) joiner.send(new Rec(1004, sh(2018), "你已加入队伍：" + t.name, "", ""));
	}

	/**
	 * 1023 [short 0, int leader, name, int password, int low, int high, int mode] creates a team; [short 2,
	 * int id] the leader invites a player: a stand-in player joins at once (a team takes 9), a role in the
	 * world is asked (1170 [short 0, int leader, question]); [short 6, int id] a player in no team asks to
	 * team up (Teams.ask); [short 51, ..] the members page (Teams.page). False: a list page (Lists).
	 */
	static boolean team(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 6) {
			Teams.ask(server, desk, role, r.i(1));
			return true;
		}
		if (r.i(0) == 53) { // [short 53, int 0, name] (a chat line's 组队): as 2 (a leader invites) or 6 (else), by name
			int id = idOf(server, r.s(2));
			Team t = teamOf(server, role.id);
			if (t != null && t.leader == role.id) return team(server, desk, role, new Rec(1023, sh(2), id));
			if (t == null) Teams.ask(server, desk, role, id);
			return true;
		}
		if (r.i(0) == 51) {
			desk.send(Teams.page(server, role, r));
			return true;
		}
		if (r.i(0) == 1 || r.i(0) == 11) { // leaving, removing a member, ending the team
			Teams.quit(server, role, r);
			return true;
		}
		if (r.i(0) == 55 || r.i(0) == 5 || r.i(0) == 38) { // the leader's answer to a request to join
			Teams.answer(server, role, r.i(r.i(0) == 55 ? 2 : 1), r.i(0) == 55 && r.i(1) == 1);
			return true;
		}
		if (r.i(0) == 2) {
			Team t = teamOf(server, role.id);
			if (t == null || t.leader != role.id) return true;
			if (t.members.size() >= 9) {
				desk.send(new Rec(1004, sh(2018), "您的队伍已满！", "", ""));
				return true;
			}
			for (GameDesk d : server.sessions)
				if (d.inWorld && d.role.id == r.i(1)) {
					d.send(Teams.invitation(role.id, role.name, t));
					return true;
				}
			if (whereMap(server, r.i(1)) != 0) join(server, t, r.i(1));
			return true;
		}
		if (r.i(0) != 0) return false;
		if (teamOf(server, role.id) != null) {
			desk.send(new Rec(1004, sh(2018), "你已经在队伍中！", "", ""));
			return true;
		}
		Team t = new Team();
		t.leader = role.id;
		t.name = r.s(2);
		t.low = r.i(4);
		t.high = r.i(5);
		t.members.add(role.id);
		server.teams.add(t);
		desk.send(members(server, t));
		return true;
	}
}
