package stubs.server;

// Stand-in game server (not part of the app): trades between the player and a stand-in player
// (the trade window, screen 20). The client asks with 1056 [short 1, int id] (or [1, 0, name] from a
// chat line); a stand-in player on the player's map accepts: 1056 [short 5, int trade id, int 0, name]
// opens the window; 2500 titles it with the partner's name (20000), fills grid 20004 with empty cells and 20005 with the stand-in's offer.
// 1056 [short 9, int gold (-1: the field left empty, no gold), n item ids, n byte kinds, n byte counts] locks the player's offer (answered
// by the stand-in's offer again, which also ends the client's wait); 1056 [short 10, int trade id]
// confirms: the gold and the items move (1204 cards, 1009/4 for items gone, 1015 gold) and
// 1056 [short 12] closes the window; 1056 [short 4, id] cancels. A stand-in offers OFFER_COUNT 红药水
// and OFFER_GOLD gold. Also the title of another player's profile (1303/1), which its buttons need.
// The settings' 交易 box (23012 row 0): 1056 [short 31] flips the role's trade setting, 1056 [short 33] asks it:
// 1056 [short 34] when set (the box ticked), [short 33] when not (PacketDispatcher's 1056 33/34).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Trade {
	private Trade() {
	}

	/** What a stand-in player offers: 2 红药水 and 100 gold. */
	static final int OFFER_CODE = 2010000001, OFFER_COUNT = 2, OFFER_GOLD = 100;

	/** An open trade of a role (by role id): the partner and the role's locked offer. */
	private static final class Deal {
		Maps.Walker partner;
		boolean locked;
		int gold;
		final java.util.List<int[]> items = new java.util.ArrayList<>(); // {item id, count}
	}

	private static final java.util.Map<Integer, Deal> deals = new java.util.concurrent.ConcurrentHashMap<>();

	/** 1056 [short sub, ..]. */
	static void handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		switch (r.i(0)) {
		case 1: ask(server, desk, role, r.i(1), r.s(2)); break;
		case 9: lock(desk, role, r); break;
		case 10: confirm(desk, role, r.i(1)); break;
		case 4: deals.remove(role.id); break;
		case 31: role.tradeSet = !role.tradeSet; break;
		case 33: desk.send(new Rec(1056, sh(role.tradeSet ? 34 : 33))); break;
		default: break;
		}
	}

	private static void ask(StandInServer server, GameDesk desk, StandInServer.Role role, int id, String name) {
		Maps.Map map = server.maps.get(role.map);
		Maps.Walker partner = null;
		if (map != null)
			for (Maps.Walker w : map.walkers)
				if (id != 0 ? w.id == id : w.name.equals(name)) partner = w;
		if (partner == null) { // no stand-in player of that id on this map
			desk.send(new Rec(1004, sh(2018), "该玩家不存在！", "", ""));
			return;
		}
		Deal deal = new Deal();
		deal.partner = partner;
		deals.put(role.id, deal);
		desk.send(new Rec(1056, sh(5), partner.id, 0, partner.name));
		desk.send(new Rec(2500, by(0), 20000, sh(1), partner.name));
		desk.send(new Rec(2500, by(0), 20004, sh(1), String.join("_@", java.util.Collections.nCopies(CELLS, EMPTY))));
		desk.send(offer());
	}

	/** The window's grids have 4 cells; an empty cell " @-1@-1@0@-1" (left -1: nothing placed, the lock sends 0). */
	static final int CELLS = 4;
	static final String EMPTY = " @-1@-1@0@-1";

	/** The stand-in's offer in grid 20005: one cell "#icon@count@level@s name@id@count@32@-1" (kind 32 an item). */
	private static Rec offer() {
		Object[] tpl = Goods.template(OFFER_CODE);
		String cells = "#" + Goods.icon(OFFER_CODE) + "@" + OFFER_COUNT + "@0@s" + tpl[1] + "@" + OFFER_CODE + "@" + OFFER_COUNT + "@32@-1";
		for (int k = 1; k < CELLS; k++)
			cells += "_@" + EMPTY;
		return new Rec(2500, by(0), 20005, sh(1), cells);
	}

	private static void lock(GameDesk desk, StandInServer.Role role, Rec r) {
		Deal deal = deals.get(role.id);
		if (deal == null) return;
		int n = (r.size() - 2) / 3;
		deal.items.clear();
		for (int k = 0; k < n; k++) {
			int item = r.i(2 + k), count = r.i(2 + 2 * n + k);
			if (item != 0 && r.i(2 + n + k) == 32) deal.items.add(new int[] {item, Math.max(count, 1)});
		}
		deal.gold = r.i(1);
		if (deal.gold == -1) deal.gold = 0; // the gold field left empty (TextField.getNumber's -1): no gold
		if (deal.gold < 0 || deal.gold > role.gold) {
			desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
			deal.gold = 0;
			return;
		}
		deal.locked = true;
		desk.send(offer()); // the stand-in locks its offer too
	}

	private static void confirm(GameDesk desk, StandInServer.Role role, int id) {
		Deal deal = deals.get(role.id);
		if (deal == null || !deal.locked || deal.partner.id != id) return;
		deals.remove(role.id);
		for (int[] it : deal.items) {
			Goods.Thing t = find(role, it[0]);
			if (t == null) continue;
			t.count -= Math.min(it[1], t.count);
			if (t.count > 0) {
				desk.send(Goods.card(role, t));
			} else {
				role.things.remove(t);
				desk.send(new Rec(1009, sh(4), t.id));
			}
		}
		desk.send(Goods.card(role, Goods.give(role, OFFER_CODE, OFFER_COUNT)));
		role.gold += OFFER_GOLD - deal.gold;
		desk.send(Goods.stats(role));
		desk.send(new Rec(1056, sh(12)));
	}

	/** Another player's profile (screen 7, mode 10; 1303/1): its title "name(level级)", which the profile's
	 *  私聊/交易/决斗 buttons read the name from (and which ends the client's wait). Stand-in players are level 20. */
	static void profile(StandInServer server, GameDesk desk, int id) {
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.id == id) desk.send(new Rec(2500, by(0), 7000, sh(1), w.name + "(20级)"));
		for (GameDesk d : server.sessions)
			if (d.inWorld && d.role.id == id && d != desk) desk.send(new Rec(2500, by(0), 7000, sh(1), d.role.name + "(" + d.role.level + "级)"));
	}

	/** A bag item by its id (or its code: the client's cell may carry either). */
	private static Goods.Thing find(StandInServer.Role role, int idOrCode) {
		Goods.Thing t = Goods.find(role, idOrCode);
		if (t != null) return t.grade == 0 ? t : null;
		for (Goods.Thing o : role.things)
			if (o.code == idOrCode && o.grade == 0) return o;
		return null;
	}
}
