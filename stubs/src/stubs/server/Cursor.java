package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The map cursor (client scene 48, Dialogs.openPanel mode 1: placing buildings on the map). The server
// opens it with 1010/186 screen 48, mode 2896 (PacketDispatcher.handleAction); the client's cursor starts on
// the role's tile, the direction keys move it, and its confirm sends
//   1312 [short 5, byte 1, int flag, int x*1000+y]            拆除: remove the building on that tile
//   1312 [short 4, byte 1, int code, int x*1000+y, byte on]   place the building of that code there
// The buildings are kept per map (World.buildings). Done -> 2499 [short 2] (the client closes the cursor,
// PacketDispatcher.handleShopMessage) and a notice; nothing to remove / the tile taken -> only a notice,
// the cursor stays open.
// Before it opens, the server sends what 添加 offers, from its catalogue (CATALOGUE), one list per tab of the
// client's picker (93): 1312 [short 6|7|8|9, byte n, n x (name, int look, note, int code)] (建筑, 地基, the
// third tab, 特殊); the client appends them to what it keeps, so they go once a connection. The code of the
// entry picked is what 1312/4 sends.

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Cursor {
	private Cursor() {
	}

	/** The buildings and markers 添加 offers: {list (6 建筑, 7 地基, 8, 9 特殊), name, look, note, code}. */
	private static final Object[][] CATALOGUE = {
		{6, "木屋", 1000000, "木材10", 5001},
		{6, "石塔", 1000000, "石料20", 5002},
		{7, "石基", 1000001, "石料5", 5101},
		{8, "篱笆", 1000002, "木材2", 5201},
		{9, "旗帜", 1000003, "布匹1", 5301},
	};

	/** 1010/186 screen 48 mode 2896: the client opens the map cursor on the role's tile. */
	static void open(GameDesk desk, StandInServer.Role role) {
		for (int sub = 6; sub <= 9 && !desk.catalogueSent; sub++) {
			Rec list = new Rec(1312, sh(sub), by(0));
			for (Object[] b : CATALOGUE)
				if ((Integer) b[0] == sub) list.add(b[1], b[2], b[3], b[4]);
			list.v.set(1, by((list.size() - 2) / 4));
			desk.send(list);
		}
		desk.catalogueSent = true;
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(2896), sh(0), 48, sh(186)));
	}

	/** The key of a tile of a map in World.buildings. */
	static long tile(int map, int x, int y) {
		return (long) map * 1000000L + x * 1000L + y;
	}

	/** 1312 [short 5|4, byte 1, ..]: remove or place a building on the role's map. */
	static void handle(GameDesk desk, StandInServer.Role role, Rec r) {
		java.util.Map<Long, Integer> built = desk.server.world.buildings;
		int sub = r.i(0);
		if (sub == 5) {
			int pos = r.i(3);
			long key = tile(role.map, pos / 1000, pos % 1000);
			Integer code = built.remove(key);
			if (code == null) {
				desk.send(new Rec(1004, sh(2018), "这里没有建筑。", "", ""));
				return;
			}
			desk.send(new Rec(2499, sh(2)));
			desk.send(new Rec(1004, sh(2018), "已拆除(" + pos / 1000 + "," + pos % 1000 + ")的建筑。", "", ""));
		} else if (sub == 4) {
			int pos = r.i(3);
			long key = tile(role.map, pos / 1000, pos % 1000);
			if (built.containsKey(key)) {
				desk.send(new Rec(1004, sh(2018), "这里已有建筑。", "", ""));
				return;
			}
			built.put(key, r.i(2));
			desk.send(new Rec(2499, sh(2)));
			desk.send(new Rec(1004, sh(2018), "已在(" + pos / 1000 + "," + pos % 1000 + ")放置建筑。", "", ""));
		}
	}
}
