package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The shop's buy-back (赎回): the items a role sold to the shop wait in its buy-back list. The 赎回
// tab asks for the list (1033 [short 9, int 1]), answered with a 2500 record filling the tab's grid
// 44003 (a cell per item: "(code@count@level@colour+name@tooltip@left@right@up@down", the item id in
// the up action, which a tap sends back); a tap buys the item back (1033 [short 10, int item id,
// short 0]) for its sale price (half the shop price, times the count of a stack): the item returns
// to the bag (1204), the gold follows (1015), then the list again. The client sends no sale request
// (its sale confirmations have no sender), so a test fills the list with StandInServer.sellToShop.

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class BuyBack {
	private static final Map<StandInServer.Role, List<Goods.Thing>> sold = new IdentityHashMap<>();

	private BuyBack() {
	}

	/** Moves count of the role's bag item of that code into its buy-back list (a sale to the shop). */
	static void sell(StandInServer.Role role, int code, int count) {
		for (Goods.Thing t : new ArrayList<>(role.things))
			if (t.code == code && t.grade == 0 && count > 0) {
				Goods.Thing s = t;
				if (t.count > count) { // part of a stack: the rest stays
					t.count -= count;
					s = new Goods.Thing();
					s.code = code;
					s.count = count;
					s.id = t.id + 100000;
				} else {
					role.things.remove(t);
				}
				s.pos = -1;
				count -= s.count;
				sold.computeIfAbsent(role, k -> new ArrayList<>()).add(s);
			}
	}

	/** The sale price of a sold item: half the shop price (at least 1), times the count of a stack. */
	static int price(Goods.Thing t) {
		int each = Math.max(1, (Integer) Goods.template(t.code)[2] / 2);
		return Smith.isEquipment(t) ? each : each * t.count;
	}

	/** 1033/9: the buy-back list into the 赎回 tab's grid. */
	static void list(GameDesk desk, StandInServer.Role role) {
		StringBuilder cells = new StringBuilder();
		for (Goods.Thing t : sold.getOrDefault(role, new ArrayList<>())) {
			String name = (String) Goods.template(t.code)[1];
			if (cells.length() > 0) cells.append("_@");
			cells.append('(').append(t.code).append('@').append(t.count).append("@0@6").append(name).append('@')
					.append(name).append("  赎回价：").append(price(t)).append("@-1@-1@").append(t.id).append("@-1");
		}
		desk.send(new Rec(2500, by(0), 44003, sh(1), cells.toString()));
	}

	/** 1033/10 [item id, ..] naming a sold item: bought back; false when the id names no sold item. */
	static boolean buy(GameDesk desk, StandInServer.Role role, Rec r) {
		Goods.Thing t = null;
		for (Goods.Thing s : sold.getOrDefault(role, new ArrayList<>()))
			if (s.id == r.i(1)) t = s;
		if (t == null) return false;
		if (role.gold < price(t)) {
			desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
			return true;
		}
		role.gold -= price(t);
		sold.get(role).remove(t);
		Goods.Thing back = Smith.isEquipment(t) ? t : Goods.give(role, t.code, t.count);
		if (back == t) role.things.add(t);
		desk.send(Goods.card(role, back));
		desk.send(Goods.stats(role));
		desk.send(new Rec(1004, sh(2018), "赎回成功：" + Goods.template(t.code)[1] + "×" + t.count, "", ""));
		list(desk, role);
		return true;
	}
}
