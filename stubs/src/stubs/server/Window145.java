package stubs.server;

// Stand-in game server (not part of the app): window 145 in the modes the client reads from the server's
// 1010/186 screen 145 (PacketDispatcher: 2879 -> 1 warehouse, 2811/2810 -> 3 pet storage, any other code is
// the mode itself). The 村长's 周边玩家 opens mode 5 (the players near the player, listed by the client from
// its own units; a row's 交易 / 决斗 sends the client's usual 1056/1 / 1157/2, answered by Trade / Duels).
// The 杂货商's 特殊商店 opens mode 6 (特殊商店) and sends the goods as the shop's 1510 table, which the client
// keeps in the window's list (the same list the shop 44 shows); its 购买 asks a quantity and sends the shop's
// 1033 [10, row, short count] (Goods.buy answers); its 查看 sends 1032 [16, row] (the table's second value, 2,
// makes the client ask so in mode 6), answered by the goods' view (window 9). The real server's triggers for
// these screens are not known.

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Window145 {
	private Window145() {
	}

	/** The goods of the special shop, as rows of Goods.CATALOGUE. */
	static final int[] SPECIAL = {2, 3};
	/** Roles whose last NPC choice opened the special shop: their 1033/10 rows are rows of SPECIAL. */
	static final java.util.Set<Integer> shopping = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** 1010/186 screen 145 with the code as the mode. */
	static void open(GameDesk desk, StandInServer.Role role, int mode) {
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(mode), sh(0), 145, sh(186)));
	}

	/** Mode 6, then its goods as the 1510 table [byte 0, int 2 (goods viewed by row), int 0, int 0, short n, n x 7 values]. */
	static void openSpecialShop(GameDesk desk, StandInServer.Role role) {
		open(desk, role, 6);
		shopping.add(role.id);
		Rec table = new Rec(1510, by(0), 2, 0, 0, sh(SPECIAL.length));
		for (int row : SPECIAL) {
			Object[] t = Goods.CATALOGUE[row];
			table.add((Integer) t[0], (Integer) t[2], (String) t[1], sh(0), sh(1), sh((Integer) t[4]), t[1] + "：价格" + t[2]);
		}
		desk.send(table);
	}

	/** 1032 [byte 16, row] in the special shop: the row's goods' view, 1032 [byte 16, short icon, int colour, "name_line.."]; false elsewhere. */
	static boolean view(GameDesk desk, StandInServer.Role role, Rec r) {
		if (!shopping.contains(role.id) || r.i(1) < 0 || r.i(1) >= SPECIAL.length) return false;
		Object[] t = Goods.CATALOGUE[SPECIAL[r.i(1)]];
		desk.send(new Rec(1032, by(16), sh((Integer) t[4]), 0, t[1] + "_价格：" + t[2]));
		return true;
	}

	/** 1033 [10, row, short count] in the special shop: the row's goods bought as the shop's (Goods.buy); false elsewhere. */
	static boolean buy(GameDesk desk, StandInServer.Role role, Rec r) {
		if (!shopping.contains(role.id) || r.i(1) < 0 || r.i(1) >= SPECIAL.length) return false;
		Goods.buy(desk, role, new Rec(1033, sh(10), (Integer) Goods.CATALOGUE[SPECIAL[r.i(1)]][0], sh(r.size() > 2 ? r.i(2) : 1)));
		return true;
	}
}
