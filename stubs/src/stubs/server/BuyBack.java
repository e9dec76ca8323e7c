package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The shop's buy-back (赎回): the items a role sold to the shop wait in its buy-back list. The 赎回
// tab asks for the list (1033 [short 9, int 1]), answered with a 2500 record filling the tab's grid
// 44003 (a cell per item: "(code@count@level@colour+name@tooltip@left@right@up@down", the item id in
// the up action, which a tap sends back); a tap buys the item back (1033 [short 10, int item id,
// short 0]) for its sale price (half the shop price, times the count of a stack): the item returns
// to the bag (1204), the gold follows (1015), then the list again. A test may fill the list with
// StandInServer.sellToShop. The sale: the 出售 tab's confirmation (您是否出售【…】？, ActionHandler.handleItemUse)
// sends 1033 [byte 11, int item id, byte 0, int 0, byte 1, int item code, int count, ""] with
// PacketDispatcher.sendCommand, the shop family's only sender that carries an item and a count (it had no
// caller; 9 and 10 are taken by the list and the purchase, so the sale is 11): the item leaves the bag
// (1009/4, or its card with the rest), the gold rises by the sale price (1015, with the bag size 9, which
// makes the open shop show its tab again), and the item waits in the buy-back list.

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

	/** 1033/11 [item id, 0, 0, 1, code, count, ""]: the bag item sold to the shop (count of a stack, at most all). */
	static void sale(GameDesk desk, StandInServer.Role role, Rec r) {
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null || t.grade != 0 || t.code != r.i(5)) {
			desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
			return;
		}
		Goods.Thing s = t;
		int count = Math.max(1, Math.min(t.count, r.i(6)));
		if (count < t.count) { // part of a stack: the rest stays in the bag
			t.count -= count;
			s = new Goods.Thing();
			s.code = t.code;
			s.count = count;
			s.id = t.id + 100000;
			desk.send(Goods.card(role, t));
		} else {
			role.things.remove(t);
			desk.send(new Rec(1009, sh(4), t.id));
		}
		s.pos = -1;
		sold.computeIfAbsent(role, k -> new ArrayList<>()).add(s);
		role.gold += price(s);
		desk.send(new Rec(1015, by(0), role.id, 2, 15, role.gold, 9, 36)); // 9: the bag's size (GameDesk's 1605)
		desk.send(new Rec(1004, sh(2018), "出售成功：" + Goods.template(s.code)[1] + "×" + count + "，获得" + price(s) + "金币", "", ""));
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
		if (role.gold < price(t) || !Goods.fits(role, t.code)) {
			desk.send(new Rec(1004, sh(2018), role.gold < price(t) ? "金币不足！" : "背包已满！", "", ""));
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
