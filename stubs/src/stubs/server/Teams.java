package stubs.server;

// Stand-in game server (not part of the app): teams beyond creating one (Social.team). A player in no
// team asks to team up with a player (1023 [short 6, int id], Dialogs.sendSummonRequest): one in a team
// is asked to let the player in (its leader: a stand-in takes the player at once, a role in the world
// gets the question 1049 [.., 1023, 55, .., int asker], answered by 1023 [55, byte yes, int asker] or
// refused at once by 1023/5, /38); one alone forms a team with the asker as its leader (a stand-in at
// once, a role after the invitation 1170). An invitation is 1170 [short 0, int inviter, question], the
// answer 1170 [short 0, int inviter, byte yes]. The members page of the team window (43) is 1023/51
// [.., int id (-1: the own team), byte]: per member the name (its cell's ints: left 网速, right 战力,
// up 体力, which Dialogs.applyGroup shows) and the level. Leaving: 1023 [short 1, int id] (the player
// itself leaves, a leader removes a member) -> 1023 [short 1, int id, name] to the team (the one who
// left clears its team); a leader who leaves, or 1023 [short 11, id], ends the team -> 1023 [short 11].

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Teams {
	private Teams() {
	}

	/** The session of a role in the world, or null. */
	static GameDesk inWorld(StandInServer server, int id) {
		for (GameDesk d : server.sessions)
			if (d.inWorld && d.role.id == id) return d;
		return null;
	}

	static Rec invitation(int inviter, String name, Social.Team t) {
		return new Rec(1170, sh(0), inviter, name + "邀请你加入队伍「" + (t == null ? name + "的队伍" : t.name) + "」，是否同意？");
	}

	/** A new team led by the role or stand-in player id (named after it). */
	static Social.Team found(StandInServer server, int leader) {
		Social.Team t = new Social.Team();
		t.leader = leader;
		t.name = Lists.friendName(server, leader) + "的队伍";
		t.low = 1;
		t.high = 100;
		t.members.add(leader);
		server.teams.add(t);
		GameDesk d = inWorld(server, leader);
		if (d != null) d.send(Social.members(server, t));
		return t;
	}

	/** 1023 [short 6, int id]: the role (in no team) asks to team up with the player id. */
	static void ask(StandInServer server, GameDesk desk, StandInServer.Role role, int id) {
		if (Social.teamOf(server, role.id) != null) {
			desk.send(new Rec(1004, sh(2018), "你已经在队伍中！", "", ""));
			return;
		}
		GameDesk other = inWorld(server, id);
		if (id == role.id || other == null && Social.whereMap(server, id) == 0) {
			desk.send(new Rec(1004, sh(2018), "该玩家不存在！", "", ""));
			return;
		}
		Social.Team t = Social.teamOf(server, id);
		if (t != null && t.members.size() >= 9) {
			desk.send(new Rec(1004, sh(2018), "对方的队伍已满！", "", ""));
		} else if (t != null && inWorld(server, t.leader) != null) { // its leader decides
			inWorld(server, t.leader).send(new Rec(1049, role.name + "申请加入您的队伍，是否同意？", sh(1023), sh(55), by(2), by(1), role.id));
		} else if (t != null) { // a stand-in leader takes the player
			Social.join(server, t, role.id);
		} else if (other != null) {
			other.send(invitation(role.id, role.name, null));
		} else {
			Social.join(server, found(server, role.id), id);
		}
	}

	/** 1023 [short 55, byte yes, int asker] (the leader's answer), [short 5 | 38, int asker] (refused at once). */
	static void answer(StandInServer server, StandInServer.Role leader, int asker, boolean yes) {
		Social.Team t = Social.teamOf(server, leader.id);
		GameDesk d = inWorld(server, asker);
		if (yes && t != null && t.leader == leader.id && t.members.size() < 9 && Social.teamOf(server, asker) == null)
			Social.join(server, t, asker);
		else if (d != null)
			d.send(new Rec(1004, sh(2018), leader.name + "拒绝了你的入队申请。", "", ""));
	}

	/** 1170 [short 0, int inviter, byte yes]: the role's answer to an invitation (the team is made if the inviter has none). */
	static void invited(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		int inviter = r.i(1);
		GameDesk d = inWorld(server, inviter);
		if (r.i(2) != 1) {
			if (d != null) d.send(new Rec(1004, sh(2018), role.name + "拒绝了你的邀请。", "", ""));
			return;
		}
		Social.Team t = Social.teamOf(server, inviter);
		if (Social.teamOf(server, role.id) != null)
			desk.send(new Rec(1004, sh(2018), "你已经在队伍中！", "", ""));
		else if (t != null && t.members.size() >= 9)
			desk.send(new Rec(1004, sh(2018), "对方的队伍已满！", "", ""));
		else if (t != null || d != null || Social.whereMap(server, inviter) != 0)
			Social.join(server, t != null ? t : found(server, inviter), role.id);
	}

	/** 1023/51 [51, first, rows, page, int id, byte]: the members of the team of id (-1: the role's own). */
	static Rec page(StandInServer server, StandInServer.Role role, Rec r) {
		Social.Team t = Social.teamOf(server, r.i(4) == -1 ? role.id : r.i(4));
		StringBuilder cells = new StringBuilder();
		int first = Math.max(r.i(1), 0), rows = Math.max(r.i(2), 1);
		for (int k = first; t != null && k < Math.min(t.members.size(), first + rows); k++) {
			int id = t.members.get(k);
			StandInServer.Role m = Social.roleOf(server, id);
			int level = m != null ? m.level : 20, hp = m != null ? m.hp : 300; // stand-ins: level 20 (their 1014)
			int online = m == null || inWorld(server, id) != null ? 1 : 0;
			if (cells.length() > 0) cells.append("_@");
			// the name's cell: data the id, then left 网速 (1 online), right 战力 (level * 100, as the rankings), up 体力 (hp)
			cells.append('6').append(Lists.friendName(server, id)).append(id == t.leader ? "(队长)" : "").append("@s").append(id)
					.append('@').append(online).append('@').append(level * 100).append('@').append(hp).append("@-1");
			cells.append("_@6Lv.").append(level).append("@s").append(id).append("@-1@-1@-1@-1");
		}
		return new Rec(2500, by(0), 43015, sh(1), cells.toString());
	}

	/**
	 * The member id leaves its team (1023 [short 1, id] from itself or its leader): the members get
	 * 1023 [short 1, id, name]; a leader leaving ends the team (1023 [short 11] to all).
	 */
	static void leave(StandInServer server, int id) {
		Social.Team t = Social.teamOf(server, id);
		if (t == null) return;
		if (id == t.leader) {
			dissolve(server, t);
			return;
		}
		Rec left = new Rec(1023, sh(1), id, Lists.friendName(server, id));
		for (int m : t.members) {
			GameDesk d = inWorld(server, m);
			if (d != null) d.send(left);
		}
		t.members.remove((Integer) id);
	}

	static void dissolve(StandInServer server, Social.Team t) {
		for (int m : t.members) {
			GameDesk d = inWorld(server, m);
			if (d != null) d.send(new Rec(1023, sh(11)));
		}
		server.teams.remove(t);
	}

	/** 1023 [short 1, int id] (leave, or a leader removes a member), [short 11, id] (a leader ends the team). */
	static void quit(StandInServer server, StandInServer.Role role, Rec r) {
		Social.Team t = Social.teamOf(server, role.id);
		if (t == null) return;
		if (r.i(0) == 11 && t.leader == role.id) dissolve(server, t);
		else if (r.i(0) == 1 && (r.i(1) == role.id || t.leader == role.id) && t.members.contains(r.i(1))) leave(server, r.i(1));
	}
}
