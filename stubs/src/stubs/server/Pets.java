package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Pets and mounts: every role has a pet (小白) and a mount (白马), sent on arrival as 1126 type 1
// records (the client's Creature layout, value k+1 = entry k: 0 id, 1 template (the body id, as the NPCs':
// 310000, MapActor.createSprite group 3, the stand-in figure), 2 owner, 3 name,
// 4 short level, 5 byte follow, 8 short kind (tens: the species, Creature.isAttackFrame 1-9; last digit
// 0 a pet, 1 a mount), 9 icon, 10 status
// text, 11/12 short heal/damage, 14-17 hp, max hp, mp, max mp). 1127 [byte 33, id] asks a pet's
// profile (client window 8, Dialogs.createPetPropertyDialog): a 2500 record fills its title and
// pages from the creature (8005-8007 texts, grid 8008 the attributes: 4 columns a row as the own profile's
// 7008, -/+ marks in columns 0 and 2, the name in 1, the value in 3; 8009 the battle values; 8028 its figure);
// 1127 [byte 32, id] its status rows (grid 8014).
// Pet storage (the warehouse keeper's 宠物寄存: 1010/186 screen 145, mode 2811 = the client's pet
// storage): 1130 [byte 3, id, npc] stores a pet (answered by 1130 [byte 3, id]: the client drops it from
// its pets), 1130 [byte 4, id, npc] takes it back (1130 [byte 4, id]: the client drops it from the
// storage list; then its 1126 again), 1130 [byte 2 | 63, npc] lists the stored ones
// (1130 [byte 2, 0, byte n, n x (id, icon, name, level)]).
// Deploying and riding: the pets window's row menu (SceneController.onResult builds it, handleAction answers it)
// sends 1130 [byte 10, id, byte 1] to deploy a pet (出战) or ride a mount (骑乘), [byte 10, id, byte 0] for standby
// (待命); the answer is 1130 [byte 10, id, byte state] for each creature whose state changed (one mount is
// ridden at a time: riding another puts the first on standby), read by the client's 1130 handler (case 10: the
// creature's entry 5, its row's colour, and AutoWalker.mount); the 1126 records carry the state too (byte 5).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Pets {
	private Pets() {
	}

	/** The hot bar's function shortcut 3 (ActionHandler.openPanel: the pets and mounts window 146), in slot 34. */
	static final int SHORTCUT = 3, SLOT = 34;

	/** A pet's icon (its 1126 value 9, its row's in the pets window and the storage list): 4300 a pet, 4301 a mount (its kind's last digit). */
	static final int ICON = 4300;

	/** id offset (the role's id + these), name, level, kind (species * 10 + 0 pet / 1 mount), attack, defence, hp, mp. */
	static final Object[][] OWNED = {{1, "小白", 3, 20, 25, 12, 180, 60}, {2, "白马", 1, 81, 0, 8, 120, 0}};

	/** Per role id: the ids of its pets kept in the storage. */
	private static final java.util.Map<Integer, java.util.Set<Integer>> stored = new java.util.HashMap<>();

	private static java.util.Set<Integer> stored(StandInServer.Role role) {
		synchronized (stored) {
			return stored.computeIfAbsent(role.id, k -> new java.util.HashSet<>());
		}
	}

	/** Per role id: the ids of its deployed pets and ridden mount (state 1). */
	private static final java.util.Map<Integer, java.util.Set<Integer>> out = new java.util.HashMap<>();

	private static java.util.Set<Integer> out(StandInServer.Role role) {
		synchronized (out) {
			return out.computeIfAbsent(role.id, k -> new java.util.HashSet<>());
		}
	}

	/** 1130 [byte 10, id, byte 1 deploy / ride | 0 standby]: the state changes, each answered by 1130 [byte 10, id, byte state]. */
	private static void deploy(GameDesk desk, StandInServer.Role role, Rec r) {
		Object[] p = find(role, r.i(1));
		if (p == null || stored(role).contains(r.i(1))) {
			desk.send(new Rec(1004, sh(2018), "宠物不存在！", "", ""));
			desk.send(new Rec(1130, by(10), r.i(1), by(0))); // ends the client's wait
			return;
		}
		if (r.i(2) == 1 && (Integer) p[3] % 10 == 1)
			for (Object[] o : OWNED) // one mount ridden at a time
				if (o != p && (Integer) o[3] % 10 == 1 && out(role).remove(role.id + (Integer) o[0]))
					desk.send(new Rec(1130, by(10), role.id + (Integer) o[0], by(0)));
		if (r.i(2) == 1) out(role).add(r.i(1));
		else out(role).remove(r.i(1));
		desk.send(new Rec(1130, by(10), r.i(1), by(r.i(2) == 1 ? 1 : 0)));
		if ((Integer) p[3] % 10 == 0) // a pet follows the player while deployed: 1134 [id, 1 change, entry 5, state] attaches or detaches it
			desk.send(new Rec(1134, r.i(1), 1, 5, r.i(2) == 1 ? 1 : 0));
	}

	/** On arrival: the role's pets and mounts not in the storage (1126 type 1 each). */
	static void arrive(GameDesk desk, StandInServer.Role role) {
		for (Object[] p : OWNED)
			if (!stored(role).contains(role.id + (Integer) p[0])) desk.send(record(role, p));
	}

	private static Rec record(StandInServer.Role role, Object[] p) {
		return new Rec(1126, by(1), role.id + (Integer) p[0], 310000, role.id, p[1], sh((Integer) p[2]), by(out(role).contains(role.id + (Integer) p[0]) ? 1 : 0), 0, 0,
				sh((Integer) p[3]), ICON + (Integer) p[3] % 10, "状态：正常", sh(0), sh(0), sh(0), p[6], p[6], p[7], p[7]);
	}

	/** The warehouse keeper's 宠物寄存: window 145 as the pet storage (mode 2811). */
	static void openStorage(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(2811), sh(0), 145, sh(186)));
	}

	/** 1130 [byte sub, ..]: 3 store a pet, 4 take one back, 2 / 63 the stored ones. */
	static void storage(GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if (sub == 10) {
			deploy(desk, role, r);
			return;
		}
		if (sub == 2 || sub == 63) {
			Rec list = new Rec(1130, by(2), 0, by(0));
			int n = 0;
			for (Object[] p : OWNED)
				if (stored(role).contains(role.id + (Integer) p[0])) {
					list.add(role.id + (Integer) p[0], ICON + (Integer) p[3] % 10, p[1], (Integer) p[2]);
					n++;
				}
			list.v.set(2, by(n));
			desk.send(list);
			return;
		}
		if (sub != 3 && sub != 4) return;
		Object[] p = find(role, r.i(1));
		boolean in = p != null && stored(role).contains(r.i(1));
		if (p == null || (sub == 3) == in) {
			desk.send(new Rec(1004, sh(2018), p == null ? "宠物不存在！" : sub == 3 ? "该宠物已在仓库中！" : "仓库中没有该宠物！", "", ""));
			return;
		}
		if (sub == 3) {
			stored(role).add(r.i(1));
			out(role).remove(r.i(1));
			desk.send(new Rec(1130, by(3), r.i(1)));
			desk.send(new Rec(1004, sh(2018), p[1] + "已存入仓库。", "", ""));
		} else {
			stored(role).remove(r.i(1));
			desk.send(new Rec(1130, by(4), r.i(1))); // the client drops it from the storage list
			desk.send(record(role, p));
			desk.send(new Rec(1004, sh(2018), p[1] + "已取出。", "", ""));
		}
	}

	private static Object[] find(StandInServer.Role role, int id) {
		for (Object[] p : OWNED)
			if (role.id + (Integer) p[0] == id) return p;
		return null;
	}

	/** 1127 [byte 33 | 32, id]: a pet's profile pages (window 8); an unknown id gets 1004/2018. */
	static void ask(GameDesk desk, StandInServer.Role role, Rec r) {
		Object[] p = find(role, r.i(1));
		if (r.i(0) != 33 && r.i(0) != 32) return;
		if (p == null) {
			desk.send(new Rec(1004, sh(2018), "宠物不存在！", "", ""));
			return;
		}
		if (r.i(0) == 32) {
			desk.send(new Rec(2500, by(0), 8014, sh(1), "6状态_@6正常_@6忠诚_@6100"));
			return;
		}
		String kind = (Integer) p[3] % 10 == 0 ? "宠物" : "坐骑";
		desk.send(new Rec(2500, by(0), 8000, sh(1), p[1] + "(" + p[2] + "级)",
				8005, sh(1), "6等级：" + p[2],
				8006, sh(1), "6" + p[1],
				8007, sh(1), "6类型：" + kind,
				8008, sh(1), "6-_@6生命_@6+_@6" + p[6] + "_@6-_@6法力_@6+_@6" + p[7],
				8009, sh(1), "6攻击_@6" + p[4] + "_@6防御_@6" + p[5],
				8028, sh(1), "!310000")); // the 基础 page's figure: its body (the 2500 cell's "!" loads a model)
	}
}
