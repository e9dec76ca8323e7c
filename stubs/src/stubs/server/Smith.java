package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The smith (铁匠): the repair window (1010/186 screen 25) and repairs for gold. Equipment carries
// its durability in the 1204 card (value 3 now, value 4 the most: the window shows "now/most" and
// offers a repair while now < most). Repairs: 1009 [short 14, int item id] one item, 1009 [short 15,
// short group] all of a group (0 worn, other the bag's equipment, as ActionHandler.getListByType);
// the client's list takes the new durability from 1313 [short group, short n, n x (int id, int now)],
// the gold from 1015 attribute 15.

import static stubs.server.Rec.sh;

final class Smith {
	/** The most durability of every piece of equipment. */
	static final int MOST = 100;
	/** Gold per point of durability restored. */
	static final int PRICE = 2;

	/** The repair window: screen 25 (ActionHandler.prepareDevice fills it from the cards the client holds). */
	static void openRepair(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 25, sh(186)));
	}

	/** 1009/14 and 1009/15; false for the other 1009 sub-commands (Goods answers those). */
	static boolean repair(GameDesk desk, StandInServer.Role role, Rec r) {
		int action = r.i(0);
		if (action != 14 && action != 15) return false;
		java.util.List<Goods.Thing> todo = new java.util.ArrayList<>();
		int group;
		if (action == 14) {
			Goods.Thing t = Goods.find(role, r.i(1));
			if (t == null || !isEquipment(t)) {
				desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
				return true;
			}
			group = t.grade > 0 ? 0 : 1;
			todo.add(t);
		} else {
			group = r.i(1);
			for (Goods.Thing t : role.things)
				if (isEquipment(t) && (group == 0 ? t.grade > 0 : t.grade == 0)) todo.add(t);
		}
		todo.removeIf(t -> t.durability >= MOST);
		int cost = 0;
		for (Goods.Thing t : todo)
			cost += (MOST - t.durability) * PRICE;
		if (todo.isEmpty()) {
			desk.send(new Rec(1004, sh(2018), "此装备无需修理！", "", ""));
			desk.send(new Rec(1009, sh(0))); // only the busy wait to clear
			return true;
		}
		if (role.gold < cost) {
			desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
			desk.send(new Rec(1009, sh(0)));
			return true;
		}
		role.gold -= cost;
		Rec done = new Rec(1313, sh(group), sh(todo.size()));
		for (Goods.Thing t : todo) {
			t.durability = MOST;
			done.add(t.id, t.durability);
		}
		desk.send(done);
		desk.send(Goods.stats(role));
		desk.send(new Rec(1004, sh(2018), "修理完成，花费" + cost + "金币。", "", ""));
		desk.send(new Rec(1009, sh(0))); // the busy wait (handleRepair set it) ends
		return true;
	}

	static boolean isEquipment(Goods.Thing t) {
		return ((String) Goods.template(t.code)[3]).charAt(0) == 'e';
	}
}
