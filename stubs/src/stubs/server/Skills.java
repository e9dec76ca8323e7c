package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The skill window (client scene 36): the role's learned skills (1103/77 active, 1103/78 passive: rows
// [id, key, icon, level, name]) and its skill slots (1103/81 active, 1103/82 passive: one row each,
// [skill id or 0, position 0.., key, icon, level (0 = empty), name, description ("" = empty)]).
// 1103/83 opens the window: the lists, then every slot. 1103/71 [skill, slot 1..] puts a learned active
// skill into that active slot (out of the slot that held it), answered by the changed slots' rows and the
// hot bar again: the active slots 1.. are the hot bar's slots 28.. (1523/1 [byte 1, byte n, n x (int
// code 9000000 + icon, int slot, name, int skill)], the whole bar; sent on arrival by Fight.skills).
// Learning (client scene 35, opened by the village chief's 学习技能: 1010/186 screen 35, then grid 35001
// rows (name, 已学会 / 可学习) whose cells carry the skill id): 1103/20 [id] learns one (1103/79, the
// row into the learned list; 1103/0, its cast record), 1032/8 [id, 1] shows one (window 9). Upgrading:
// 1032/9 [0, id, 0, 0, 0] raises a learned skill's level (1103/79 with the new level). Replacing a slot's
// skill: 1103/73 [0 | 1] is answered by 1103/73 [the same], which opens the client's skill picker.

import java.util.HashMap;
import java.util.Map;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Skills {
	/** Learned active skills: Fight's skills other than the basic attack. id, name, icon. */
	static final Object[][] ACTIVE = {{2, "重击", 2}, {3, "蓄力斩", 3}};
	static final Object[][] PASSIVE = {{11, "坚韧", 11}, {12, "迅捷", 12}};
	static final int SLOTS = 4;
	/** Skills the village chief teaches (Fight.SKILLS holds their cast records): id, name, icon. */
	static final Object[][] TAUGHT = {{4, "旋风斩", 4}, {5, "疾风刺", 5}};
	/** Per role id: the taught skills it learned, and the level of each learned skill (1 when absent). */
	private static final Map<Integer, java.util.List<Integer>> learned = new HashMap<>();
	private static final Map<Integer, Map<Integer, Integer>> levels = new HashMap<>();
	/** Per role id: the active slots' skill ids (0 = empty); at first 重击 and 蓄力斩 (hot bar 28, 29). */
	private static final Map<Integer, int[]> active = new HashMap<>();

	static int[] slots(StandInServer.Role role) {
		synchronized (active) {
			return active.computeIfAbsent(role.id, k -> new int[] {2, 3, 0, 0});
		}
	}

	/** The role's learned active skills: the starting ones and those it was taught. */
	static Object[][] active(StandInServer.Role role) {
		java.util.List<Object[]> all = new java.util.ArrayList<>(java.util.Arrays.asList(ACTIVE));
		synchronized (active) {
			for (int id : learned.getOrDefault(role.id, java.util.Collections.emptyList()))
				all.add(find(TAUGHT, id));
		}
		return all.toArray(new Object[0][]);
	}

	static int level(StandInServer.Role role, int id) {
		synchronized (active) {
			return levels.getOrDefault(role.id, java.util.Collections.emptyMap()).getOrDefault(id, 1);
		}
	}

	/** The village chief's 学习技能: window 35 and its rows. */
	static void openLearning(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 35, sh(186)));
		desk.send(taught(role));
	}

	/** 2500 grid 35001: one row per taught skill (name, 已学会 / 可学习), both cells carrying its id. */
	private static Rec taught(StandInServer.Role role) {
		StringBuilder cells = new StringBuilder();
		for (Object[] s : TAUGHT) {
			String state = find(active(role), (Integer) s[0]) != null ? "已学会" : "可学习";
			for (String text : new String[] {(String) s[1], state}) {
				if (cells.length() > 0) cells.append("_@");
				cells.append('6').append(text).append("@s").append(s[0]).append("@-1@-1@").append(s[0]).append("@-1");
			}
		}
		return new Rec(2500, by(0), 35001, sh(1), cells.toString());
	}

	/** A taught skill learned: 1103/79 (the learned list), 1103/0 (its cast record); refused: 1004/2018. */
	private static boolean learn(GameDesk desk, StandInServer.Role role, int id) {
		Object[] s = find(TAUGHT, id);
		if (s == null || find(active(role), id) != null) {
			desk.send(new Rec(1004, sh(2018), s == null ? "无法学习该技能！" : "你已经学会了该技能！", "", ""));
			return false;
		}
		synchronized (active) {
			learned.computeIfAbsent(role.id, k -> new java.util.ArrayList<>()).add(id);
		}
		desk.send(new Rec(1103, sh(79), s[0], s[0], s[2], 1, s[1]));
		desk.send(Fight.skillRecord(id));
		desk.send(new Rec(1004, sh(2018), "学会了新技能：" + s[1] + "！", "", ""));
		return true;
	}

	/**
	 * Life skills (client window 51, tabs 制作 = 1103/36 and 采集 = 1103/37): id (320001..339999: the client's
	 * 使用 opens window 56 in mode 2804 for it), name, tab, learned at the start. What each makes (its window 56
	 * rows, 1521/5 [first, rows, page, id]): name, needs.
	 */
	static final Object[][] LIFE = {{320001, "炼药", 36, true}, {320002, "烹饪", 36, true}, {330001, "采药", 37, false}};
	static final String[][][] MAKES = {{{"小还丹", "草药x2"}, {"大还丹", "草药x5"}}, {{"烤肉", "生肉x1"}}, {{"草药", ""}}};

	/**
	 * 1103/36 | 37 [first, rows, page]: the tab's life skills, grid 51006, 4 columns (name, level, 已学会 /
	 * 未学会, ""); each cell's up action = 1 when learned (0: the client asks its view, 1032/8), down action
	 * = id * 1000 + level (the client's 使用 and 升级 read it).
	 */
	static void lifePage(GameDesk desk, StandInServer.Role role, Rec r) {
		StringBuilder cells = new StringBuilder();
		for (Object[] s : LIFE) {
			if ((Integer) s[2] != r.i(0)) continue;
			int id = (Integer) s[0], level = level(role, id);
			int known = (Boolean) s[3] ? 1 : 0;
			for (String text : new String[] {(String) s[1], level + "级", known == 1 ? "已学会" : "未学会", ""}) {
				if (cells.length() > 0) cells.append("_@");
				cells.append('6').append(text).append("@s").append(id).append("@-1@-1@").append(known).append('@').append(id * 1000 + level);
			}
		}
		desk.send(new Rec(2500, by(0), 51006, sh(3001), cells.toString())); // 3: shown (finishSession hides it until the reply)
	}

	/** 1032/9 [0, id * 1000 + level, 0, ..] of window 51: a life skill one level up, answered by 1521/6 (the list again). */
	private static void upgradeLife(GameDesk desk, StandInServer.Role role, int id) {
		int now = level(role, id);
		if (now >= 5 || role.gold < 100 * now) {
			desk.send(new Rec(1004, sh(2018), now >= 5 ? "该技能已达到最高等级！" : "金币不足！", "", ""));
			return;
		}
		role.gold -= 100 * now;
		synchronized (active) {
			levels.computeIfAbsent(role.id, k -> new HashMap<>()).put(id, now + 1);
		}
		desk.send(Goods.stats(role));
		desk.send(new Rec(1521, sh(6)));
	}

	/** The skill kinds taught (1521 [.., kind]): 1 the sword arts, every TAUGHT skill. */
	static final String[] KINDS = {"", "剑术"};

	/** The village chief's 技能分类: window 56 (1010/250: int 2 the kind, short 3 the window's mode 2803, int 5 = 56). */
	static void openKinds(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1010, 0, role.id, 1, sh(2803), sh(0), 56, sh(250)));
	}

	/**
	 * 1521 [short 4, first, rows, page, kind]: the page of that kind's skills (grid 56003, 4 columns: name,
	 * kind, level, 已学会 / 可学习; every cell carries the id); 1521 [short 1, id] learns one, answered by
	 * 1521 [short 6] (the client asks the page again).
	 */
	static void kinds(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 1) {
			if (learn(desk, role, r.i(1))) desk.send(new Rec(1521, sh(6)));
			return;
		}
		if (r.i(0) == 5) { // [5, first, rows, page, life skill id]: what it makes (window 56, mode 2804)
			StringBuilder cells = new StringBuilder();
			for (int k = 0; k < LIFE.length; k++)
				if ((Integer) LIFE[k][0] == r.i(4))
					for (String[] m : MAKES[k])
						for (String text : new String[] {m[0], m[1], "", ""}) {
							if (cells.length() > 0) cells.append("_@");
							cells.append('6').append(text).append("@s").append(r.i(4)).append("@-1@-1@").append(r.i(4)).append("@-1");
						}
			desk.send(new Rec(2500, by(0), 56003, sh(1), cells.toString()));
			return;
		}
		if (r.i(0) != 4) return;
		StringBuilder cells = new StringBuilder();
		int kind = r.v.size() > 4 ? r.i(4) : 1;
		for (int i = r.i(1); kind > 0 && kind < KINDS.length && i < Math.min(TAUGHT.length, r.i(1) + Math.max(1, r.i(2))); i++) {
			Object[] s = TAUGHT[i];
			String state = find(active(role), (Integer) s[0]) != null ? "已学会" : "可学习";
			for (String text : new String[] {(String) s[1], KINDS[kind], level(role, (Integer) s[0]) + "级", state}) {
				if (cells.length() > 0) cells.append("_@");
				cells.append('6').append(text).append("@s").append(s[0]).append("@-1@-1@").append(s[0]).append("@-1");
			}
		}
		desk.send(new Rec(2500, by(0), 56003, sh(1), cells.toString()));
	}

	/** 1032 [byte 8, id, 1] a taught skill's view; [byte 24, id, 0] a learned one's; [byte 9, 0, id, 0, 0, 0] an upgrade. */
	static void ask(GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if ((sub == 8 || sub == 24) && r.i(1) >= 320001000) { // a life skill's view (window 51's rows)
			for (int k = 0; k < LIFE.length; k++)
				if ((Integer) LIFE[k][0] == r.i(1) / 1000) {
					StringBuilder makes = new StringBuilder();
					for (String[] m : MAKES[k])
						makes.append('_').append(m[0]);
					desk.send(new Rec(1032, by(sub), sh(0), 0, LIFE[k][1] + "_等级：" + level(role, r.i(1) / 1000) + "_可制作：" + makes));
				}
			return;
		}
		if (sub == 8 || sub == 24) {
			Object[] s = find(sub == 8 ? TAUGHT : active(role), r.i(1));
			if (s == null) {
				desk.send(new Rec(1004, sh(2018), "技能不存在！", "", ""));
				return;
			}
			Object[] cast = null;
			for (Object[] c : Fight.SKILLS)
				if (c[0].equals(s[0])) cast = c;
			desk.send(new Rec(1032, by(sub), sh(0), 0, s[1] + "_等级：" + level(role, (Integer) s[0]) + "_消耗法力：" + cast[2]
					+ "_冷却：" + (Integer) cast[4] / 1000 + "秒_伤害：" + cast[7]));
		} else if (sub == 9 && r.i(2) >= 320001000) {
			for (Object[] s : LIFE)
				if ((Integer) s[0] == r.i(2) / 1000 && (Boolean) s[3]) upgradeLife(desk, role, r.i(2) / 1000);
		} else if (sub == 9) {
			upgrade(desk, role, r.i(2));
		}
	}

	/** 1032/9: a learned skill one level up (at most 5), for 100 gold a level. */
	private static void upgrade(GameDesk desk, StandInServer.Role role, int id) {
		Object[] s = find(active(role), id);
		int now = s == null ? 0 : level(role, id);
		String refused = s == null ? "技能不存在！" : now >= 5 ? "该技能已达到最高等级！" : role.gold < 100 * now ? "金币不足！" : null;
		if (refused != null) {
			desk.send(new Rec(1004, sh(2018), refused, "", ""));
			return;
		}
		role.gold -= 100 * now;
		synchronized (active) {
			levels.computeIfAbsent(role.id, k -> new HashMap<>()).put(id, now + 1);
		}
		desk.send(new Rec(1103, sh(79), s[0], s[0], s[2], now + 1, s[1]));
		for (int k = 0; k < SLOTS; k++)
			if (slots(role)[k] == id) desk.send(slot(81, k, s, now + 1));
		desk.send(Goods.stats(role));
		desk.send(new Rec(1004, sh(2018), s[1] + "升到" + (now + 1) + "级！", "", ""));
	}

	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 20) { // learn a taught skill (window 35)
			if (learn(desk, role, r.i(1))) desk.send(taught(role));
			return;
		}
		if (r.i(0) == 36 || r.i(0) == 37) { // the life skills' pages (window 51)
			lifePage(desk, role, r);
			return;
		}
		if (r.i(0) == 73) { // replace a slot's skill: the client's picker (active 0, passive 1) opens
			desk.send(new Rec(1103, sh(73), r.i(1)));
			return;
		}
		if (r.i(0) == 83) {
			desk.send(list(77, active(role), role));
			desk.send(list(78, PASSIVE, role));
			int[] s = slots(role);
			for (int k = 0; k < SLOTS; k++)
				desk.send(slot(81, k, find(active(role), s[k]), level(role, s[k])));
			for (int k = 0; k < SLOTS; k++)
				desk.send(slot(82, k, k == 0 ? PASSIVE[0] : null, 1)); // the first passive slot is fixed
		} else if (r.i(0) == 71) {
			int skill = r.i(1), k = r.i(2) - 1;
			int[] s = slots(role);
			if (find(active(role), skill) == null || k < 0 || k >= SLOTS) {
				desk.send(new Rec(1004, sh(2018), "无法装备该技能！", "", ""));
				desk.send(new Rec(1103, sh(81)).add(slotRow(k < 0 || k >= SLOTS ? 0 : k, null, 0))); // ends the busy wait
				return;
			}
			for (int j = 0; j < SLOTS; j++)
				if (s[j] == skill && j != k) {
					s[j] = 0;
					desk.send(slot(81, j, null, 0));
				}
			s[k] = skill;
			desk.send(slot(81, k, find(active(role), skill), level(role, skill)));
			desk.send(bar(role));
		}
	}

	/** 1523/1: the whole hot bar, from the active slots. */
	static Rec bar(StandInServer.Role role) {
		int[] s = slots(role);
		Rec bar = new Rec(1523, by(1), by(0));
		int n = 0;
		for (int k = 0; k < SLOTS; k++) {
			Object[] skill = find(active(role), s[k]);
			if (skill == null) continue;
			bar.add(9000000 + (Integer) skill[2], 28 + k, (String) skill[1], (Integer) skill[0]);
			n++;
		}
		bar.add(Pets.SHORTCUT, Pets.SLOT, "宠物", 0); // a function shortcut: the pets and mounts window (Pets)
		n++;
		// and in the last key (36, which the HUD Menu's last entry, 快捷栏, runs: MainScene case 8) function 2, the own
		// profile (ActionHandler.openPanel: Dialogs.showInfo)
		bar.add(2, 36, "角色", 0);
		n++;
		bar.v.set(1, by(n));
		return bar;
	}

	static Object[] find(Object[][] skills, int id) {
		for (Object[] s : skills)
			if ((Integer) s[0] == id) return s;
		return null;
	}

	private static Rec list(int sub, Object[][] skills, StandInServer.Role role) {
		Rec r = new Rec(1103, sh(sub), skills.length);
		for (Object[] s : skills)
			r.add(s[0], s[0], s[2], level(role, (Integer) s[0]), s[1]);
		return r;
	}

	private static Rec slot(int sub, int k, Object[] s, int level) {
		return new Rec(1103, sh(sub)).add(slotRow(k, s, level));
	}

	private static Object[] slotRow(int k, Object[] s, int level) {
		if (s == null) return new Object[] {0, k, 0, 0, 0, "空", ""};
		return new Object[] {s[0], k, s[0], s[2], level, s[1], s[1] + " " + level + "级"};
	}
}
