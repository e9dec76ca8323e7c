package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The key settings (client scene 122, 按键设置 in the system menu): 1523 [byte 2] opens them and asks the
// life skills the picker's third tab lists, answered by 1523 [byte 2, byte n, n x (int id, int card, name,
// int key)] (the stand-in knows no life skills: n = 0). 1523 [byte 3 | 7, int id, byte key, int target]
// binds a function (id 1..), a skill (9000000 + icon, target = the skill) or an item (8000000 + ..,
// target = its code) to a key of the hot bar (3) or of the other keys (7); the answer is the key's new row,
// 1523 [byte 0 | 8, int id, byte key, name, int target] (0 the hot bar's list, 8 the other one's).

import static stubs.server.Rec.by;

final class Keys {
	private Keys() {
	}

	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if (sub == 2) {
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
