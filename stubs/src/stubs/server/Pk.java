package stubs.server;

// Stand-in game server (not part of the app): PK against a team. An attack (1041 [1, me, kind, target,
// ..]) on a player who is in a team of two or more, on a map where players may fight (the client checks
// the map flag and the target's camp before it attacks), is held and the client is asked first:
// 1158 [byte 3, int me, int target] -> the question "对方组队，确认要PK吗？" (PacketDispatcher 1158; the
// client reads the target, value 2). Its OK sends 1158 [byte 6, int me, int target] (MainScene result
// 3031): the role has agreed to fight that team, and the held attack goes on (Fight.cast, its 1416
// result); further attacks on that team are not asked again. Cancel sends nothing, the attack is dropped.
// Nothing is asked in a duel (its team question is 1157/3, Duels).
// The client sends no other 1158; value 0 of the question is not read by it (3 as the duel's question, 1157/3).

import static stubs.server.Rec.by;

final class Pk {
	private Pk() {
	}

	/** Role id -> the attack held until the answer. */
	private static final java.util.Map<Integer, Rec> held = new java.util.concurrent.ConcurrentHashMap<>();
	/** Role id -> the teams it agreed to fight. */
	private static final java.util.Map<Integer, java.util.Set<Social.Team>> agreed = new java.util.concurrent.ConcurrentHashMap<>();

	/** A skill cast (1041 [1, me, kind, target, ..]) at a player in a team not agreed on yet: held, and the client asked (true). */
	static boolean held(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		int target = r.i(3);
		Social.Team t = r.i(0) == 1 && target != role.id ? Social.teamOf(server, target) : null;
		if (t == null || t.members.size() < 2 || t.members.contains(role.id) || Duels.inDuel(role.id)
				|| agreed.getOrDefault(role.id, java.util.Collections.emptySet()).contains(t))
			return false;
		held.put(role.id, r);
		desk.send(new Rec(1158, by(3), role.id, target));
		return true;
	}

	/** 1158 [byte 6, int me, int target]: the role agrees to fight the target's team; returns the held attack on it (or null). */
	static Rec answer(StandInServer server, StandInServer.Role role, Rec r) {
		Social.Team t = Social.teamOf(server, r.i(2));
		if (r.i(0) != 6 || r.i(1) != role.id || t == null) return null;
		agreed.computeIfAbsent(role.id, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(t);
		Rec attack = held.remove(role.id);
		return attack != null && attack.i(3) == r.i(2) ? attack : null;
	}
}
