package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The key settings (client scene 122, 按键设置 in the system menu): 1523 [byte 2] opens them and asks the
// life skills the picker's third tab lists, answered by 1523 [byte 2, byte n, n x (int id, int card, name,
// int key)] (the stand-in knows no life skills: n = 0). 1523 [byte 3 | 7, int id, byte key, int target]
// binds a function (id 1..), a skill (9000000 + icon, target = the skill) or an item (8000000 + ..,
// target = its code) to a key of the hot bar (3) or of the other keys (7); the answer is the key's new row,
// 1523 [byte 0 | 8, int id, byte key, name, int target] (0 the hot bar's list, 8 the other one's).
// 1523 [byte 0] restores the default keys: the client sends it on OK in the restore question (notices[55], result
// 122002, ActionHandler.buildOptionsList); 0 is the channel the client's only key request (sendItemInfo) sends for
// neither key grid. The answer is each key's default row as for a binding: the hot bar's (Skills.bar: its skills,
// the pets shortcut and the own profile in key 36), and an empty row (id 0) for each key bound since that has no default.

import static stubs.server.Rec.by;

final class Keys {
	private Keys() {
	}

	/** Per role id: the keys bound since the last restore (list 0 the hot bar's, 8 the other one's: list * 100 + key). */
	private static final java.util.Map<Integer, java.util.Set<Integer>> bound = new java.util.HashMap<>();

	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		java.util.Set<Integer> keys;
		synchronized (bound) {
			keys = bound.computeIfAbsent(role.id, k -> new java.util.HashSet<>());
		}
		if (sub == 3 || sub == 7) keys.add((sub == 3 ? 0 : 800) + r.i(2));
		if (sub == 0) {
			Rec bar = Skills.bar(role); // [1, n, n x (id, key, name, target)]
			for (int k = 2; k + 3 < bar.v.size(); k += 4) {
				keys.remove(((Number) bar.v.get(k + 1)).intValue());
				desk.send(new Rec(1523, by(0), bar.v.get(k), by(((Number) bar.v.get(k + 1)).intValue()), bar.v.get(k + 2), bar.v.get(k + 3)));
			}
			for (int key : keys)
				desk.send(new Rec(1523, by(key / 100), 0, by(key % 100), "", 0));
			keys.clear();
		} else if (sub == 2) {
			desk.send(new Rec(1523, by(2), by(0)));
		} else if (sub == 3 || sub == 7) {
			int list = sub == 3 ? 0 : 8;
			int id = r.i(1), key = r.i(2), target = r.i(3);
			desk.send(new Rec(1523, by(list), id, by(key), name(role, id, target), target));
		}
	}

	/** The name the server knows for a binding: a skill's or an item's; functions are the client's own ("" here). */
	private static String name(StandInServer.Role role, int id, int target) {
		if (id >= 9000000) {
			Object[] skill = Skills.find(Skills.active(role), target);
			return skill != null ? (String) skill[1] : "";
		}
		if (id >= 8000000) {
			Object[] item = Goods.template(target);
			return item != null ? (String) item[1] : "";
		}
		return "";
	}
}
