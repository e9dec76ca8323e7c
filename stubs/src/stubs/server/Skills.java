package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The skill window (client scene 36): the role's learned skills (1103/77 active, 1103/78 passive: rows
// [id, key, icon, level, name]) and its skill slots (1103/81 active, 1103/82 passive: one row each,
// [skill id or 0, position 0.., key, icon, level (0 = empty), name, description ("" = empty)]).
// 1103/83 opens the window: the lists, then every slot. 1103/71 [skill, slot 1..] puts a learned active
// skill into that active slot (out of the slot that held it), answered by the changed slots' rows and the
// hot bar again: the active slots 1.. are the hot bar's slots 28.. (1523/1 [byte 1, byte n, n x (int
// code 9000000 + icon, int slot, name, int skill)], the whole bar; sent on arrival by Fight.skills).

import java.util.HashMap;
import java.util.Map;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Skills {
	/** Learned active skills: Fight's skills other than the basic attack. id, name, icon. */
	static final Object[][] ACTIVE = {{2, "重击", 2}, {3, "蓄力斩", 3}};
	static final Object[][] PASSIVE = {{11, "坚韧", 11}, {12, "迅捷", 12}};
	static final int SLOTS = 4;
	/** Per role id: the active slots' skill ids (0 = empty); at first 重击 and 蓄力斩 (hot bar 28, 29). */
	private static final Map<Integer, int[]> active = new HashMap<>();

	static int[] slots(StandInServer.Role role) {
		synchronized (active) {
			return active.computeIfAbsent(role.id, k -> new int[] {2, 3, 0, 0});
		}
	}

	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 83) {
			desk.send(list(77, ACTIVE));
			desk.send(list(78, PASSIVE));
			int[] s = slots(role);
			for (int k = 0; k < SLOTS; k++)
				desk.send(slot(81, k, find(ACTIVE, s[k])));
			for (int k = 0; k < SLOTS; k++)
				desk.send(slot(82, k, k == 0 ? PASSIVE[0] : null)); // the first passive slot is fixed
		} else if (r.i(0) == 71) {
			int skill = r.i(1), k = r.i(2) - 1;
			int[] s = slots(role);
			if (find(ACTIVE, skill) == null || k < 0 || k >= SLOTS) {
				desk.send(new Rec(1004, sh(2018), "无法装备该技能！", "", ""));
				desk.send(new Rec(1103, sh(81)).add(slotRow(k < 0 || k >= SLOTS ? 0 : k, null))); // ends the busy wait
				return;
			}
			for (int j = 0; j < SLOTS; j++)
				if (s[j] == skill && j != k) {
					s[j] = 0;
					desk.send(slot(81, j, null));
				}
			s[k] = skill;
			desk.send(slot(81, k, find(ACTIVE, skill)));
			desk.send(bar(role));
		}
	}

	/** 1523/1: the whole hot bar, from the active slots. */
	static Rec bar(StandInServer.Role role) {
		int[] s = slots(role);
		Rec bar = new Rec(1523, by(1), by(0));
		int n = 0;
		for (int k = 0; k < SLOTS; k++) {
			Object[] skill = find(ACTIVE, s[k]);
			if (skill == null) continue;
			bar.add(9000000 + (Integer) skill[2], 28 + k, (String) skill[1], (Integer) skill[0]);
			n++;
		}
		bar.v.set(1, by(n));
		return bar;
	}

	private static Object[] find(Object[][] skills, int id) {
		for (Object[] s : skills)
			if ((Integer) s[0] == id) return s;
		return null;
	}

	private static Rec list(int sub, Object[][] skills) {
		Rec r = new Rec(1103, sh(sub), skills.length);
		for (Object[] s : skills)
			r.add(s[0], s[0], s[2], 1, s[1]);
		return r;
	}

	private static Rec slot(int sub, int k, Object[] s) {
		return new Rec(1103, sh(sub)).add(slotRow(k, s));
	}

	private static Object[] slotRow(int k, Object[] s) {
		if (s == null) return new Object[] {0, k, 0, 0, 0, "空", ""};
		return new Object[] {s[0], k, s[0], s[2], 1, s[1], s[1] + " 1级"};
	}
}
