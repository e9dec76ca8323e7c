package stubs.server;

// Stand-in game server (not part of the app): the timed list (screen 90, ActionHandler.openListWindow).
// Its records, as the client reads them, are items: [int row id, int item (its 1032/16 view and its
// colour), text, int card (the icon)], each shown for 100 s. The stand-in uses it for items held for the
// player: 1403 [short 0, int n, n records]; the player answers each one with 1171 [short 0, byte 1,
// short row id, byte 1 take | 0 decline] (ActionHandler.tryConsume): taking it puts the item into the
// bag (1204 card, 1004/2018 "获得：name"); an answer after the 100 s, or to an unknown row, is refused
// ("已经过期！").

import static stubs.server.Rec.sh;

final class Offers {
	private Offers() {
	}

	/** How long an offer stands (the client's timer: 100 s). */
	static final long LIFE = 100000;

	/** One offer: the role it is for, its row id, the item code and count, when it was made. */
	private static final class Offer {
		int role, row, code, count;
		long made;
	}

	private static final java.util.List<Offer> offers = new java.util.concurrent.CopyOnWriteArrayList<>();
	private static int nextRow = 1;

	/** Offers the role (in the world) the items (codes, one each) as one list 1403/0. */
	static void offer(GameDesk desk, int[] codes) {
		Rec list = new Rec(1403, sh(0), codes.length);
		for (int code : codes) {
			Object[] tpl = Goods.template(code);
			if (tpl == null) continue;
			Offer o = new Offer();
			o.role = desk.role.id;
			o.row = nextRow++;
			o.code = code;
			o.count = 1;
			o.made = System.currentTimeMillis();
			offers.add(o);
			list.add(o.row, code, (String) tpl[1], Goods.icon(code)); // the card: the item's icon (ItemTags.cardFromIndex)
		}
		desk.send(list);
	}

	/** 1171 [short kind, byte 1, short row, byte yes]. */
	static void answer(GameDesk desk, StandInServer.Role role, Rec r) {
		Offer found = null;
		for (Offer o : offers)
			if (o.role == role.id && o.row == r.i(2)) found = o;
		if (found == null || System.currentTimeMillis() - found.made > LIFE) {
			if (found != null) offers.remove(found);
			desk.send(new Rec(1004, sh(2018), "已经过期！", "", ""));
			return;
		}
		offers.remove(found);
		if (r.i(3) != 1) return;
		desk.send(Goods.card(role, Goods.give(role, found.code, found.count)));
		desk.send(new Rec(1004, sh(2018), "获得：" + Goods.template(found.code)[1], "", ""));
	}
}
