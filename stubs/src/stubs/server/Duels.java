package stubs.server;

// Stand-in game server (not part of the app): duels. The client asks with 1157 [short 2, int me, int id]
// (ActionHandler.checkAction, only for a player it sees). A stand-in player on the map takes the duel at
// once; one in a team first makes the client confirm (1157 [short 3, int me, int id] -> the question
// "对方组队，确认要申请决斗吗？", whose OK sends 1157 [short 3, me, id]) and the duel is then against the
// whole team; a role in the world is asked (1049 [.., 1157, 6, .., int asker], answered by 1157 [6, byte
// yes, int asker]). A duel starts with 1157 [short 8, int opponent, short x, short y] (the opponent
// marked, the duel flag at the tile between the two), 1157 [short 13, int id] for the opponent's team
// mates, then 1157 [short 7, int opponent] (the start). Already in a duel: "对方正在决斗中！".

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Duels {
	private Duels() {
	}

	/** Players in a duel (role or stand-in ids) -> their opponent. */
	private static final java.util.Map<Integer, Integer> fighting = new java.util.concurrent.ConcurrentHashMap<>();

	/** True while the role or stand-in player id is in a duel (Pk asks nothing then). */
	static boolean inDuel(int id) {
		return fighting.containsKey(id);
	}

	static void handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if (sub == 6 || sub == 11) { // a role's answer to a duel asked of it: [6, byte yes, int asker]
			GameDesk asker = Teams.inWorld(server, r.i(2));
			if (asker == null) return;
			if (sub == 6 && r.i(1) == 1) start(server, asker, asker.role, role.id);
			else asker.send(new Rec(1004, sh(2018), role.name + "拒绝了你的决斗。", "", ""));
			return;
		}
		if (sub != 2 && sub != 3 || r.i(1) != role.id) return;
		int id = r.i(2);
		int[] at = where(server, role.map, id);
		if (at == null) {
			desk.send(new Rec(1004, sh(2018), "距离太远！", "", ""));
			return;
		}
		if (fighting.containsKey(id) || fighting.containsKey(role.id)) {
			desk.send(new Rec(1004, sh(2018), "对方正在决斗中！", "", ""));
			return;
		}
		Social.Team team = Social.teamOf(server, id);
		if (sub == 2 && team != null && team.members.size() > 1) {
			desk.send(new Rec(1157, sh(3), role.id, id)); // the client confirms a duel against a team
			return;
		}
		GameDesk other = Teams.inWorld(server, id);
		if (other != null)
			other.send(new Rec(1049, role.name + "向你发起决斗，是否接受？", sh(1157), sh(6), by(2), by(1), role.id));
		else
			start(server, desk, role, id);
	}

	/** A stand-in player's tile {x, y} on the map, or a role's there; null when not on it. */
	private static int[] where(StandInServer server, int map, int id) {
		Maps.Map m = server.maps.get(map);
		for (Maps.Walker w : m == null ? new java.util.ArrayList<Maps.Walker>() : m.walkers)
			if (w.id == id) return new int[] {w.x, w.y};
		GameDesk d = Teams.inWorld(server, id);
		return d != null && d.role.map == map ? new int[] {d.role.x, d.role.y} : null;
	}

	/** The duel starts: the role sees its opponent (and the opponent's team mates) marked and the flag between them. */
	private static void start(StandInServer server, GameDesk desk, StandInServer.Role role, int id) {
		int[] at = where(server, role.map, id);
		if (at == null) return;
		fighting.put(role.id, id);
		fighting.put(id, role.id);
		desk.send(new Rec(1157, sh(8), id, sh((role.x + at[0]) / 2), sh((role.y + at[1]) / 2)));
		Social.Team team = Social.teamOf(server, id);
		if (team != null)
			for (int m : team.members)
				if (m != id) desk.send(new Rec(1157, sh(13), m));
		desk.send(new Rec(1157, sh(7), id));
		GameDesk other = Teams.inWorld(server, id);
		if (other != null) {
			other.send(new Rec(1157, sh(8), role.id, sh((role.x + at[0]) / 2), sh((role.y + at[1]) / 2)));
			other.send(new Rec(1157, sh(7), role.id));
		}
	}
}
