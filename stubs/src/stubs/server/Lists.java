package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Paged list requests (the client's GameScene stats: [short sub, int first, int rows, int page,
// extra..]) answered with a 2500 binding record that fills the list's grid: rankings 1151,
// list dialogs 2402, team search and members 1023/50-51, friends 1019/15 and enemies 1019/28, guild pages 1107 and
// the coin shop's goods 1204/1. A grid cell is "<colour digit><text>@s<row id>@-1@-1@<row id>@-1"
// (the four numbers set the cell's left/right/up/down action ints: the row id is the up one, which
// the lists' handlers read); cells are joined with "_@", row after row.

import java.util.ArrayList;
import java.util.List;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Lists {
	/** The grid a paged request fills, or 0 when the request is not a paged list. */
	static int grid(int op, int sub) {
		switch (op) {
		case 1151: return 39004;
		case 2402: return 88013;
		case 1023: return sub == 50 ? 15004 : sub == 51 ? 43015 : 0;
		case 1019: return sub == 15 || sub == 28 ? 12001 : 0; // the friends window's 好友 / 仇人 tabs
		case 1107: return sub >= 40 && sub < 50 ? 105006 : sub == 12 || sub == 14 ? 34005 : 0;
		case 1204: return sub == 1 ? 73014 : 0;
		default: return 0;
		}
	}

	/** 2500 [0, grid, short 1, cells] with the rows of page (first, rows) computed from the world. */
	static Rec page(StandInServer server, GameDesk desk, int op, int sub, int first, int rows) {
		List<String[]> all = new ArrayList<>(); // {row id, cell text, cell text..}
		StandInServer.Role me = desk.role;
		switch (op) {
		case 1151: // rankings: every role, 4 columns (place, name, level, the ranked value); the
			// client reads the row's id from the second (ActionHandler.useItem, key cell 1001)
			Social.rankings(server, all, sub == 4 ? desk.lastRankMode : 0);
			break;
		case 2402: // list dialog: system notices
			String[] notices = Notices.TEXTS;
			for (int i = 0; i < notices.length; i++)
				all.add(new String[] {"" + (i + 1), notices[i]});
			break;
		case 1023: // team search (50): the teams, 4 columns (the second, the name, holds the row id =
			// the leader's: Dialogs.handleCommand2), level bounds, members; members (51): this player
			if (sub == 50)
				for (Social.Team t : server.teams)
					all.add(new String[] {"" + t.leader, "", t.name, t.low + "-" + t.high, t.members.size() + "/9"});
			else
				all.add(new String[] {"" + me.id, me.name, "Lv." + me.level});
			break;
		case 1019: // friends: 4 columns, the client reads the name (and the row id) from the second
			// (Dialogs.handleCommand3, key cell 1001); then 亲密度 (intimacy) and 地点 (the map of one in the world)
			for (int[] f : sub == 28 ? me.enemies : me.friends) // the 仇人 tab: the enemies
				all.add(new String[] {"" + f[0], "", friendName(server, f[0]), "0", Social.whereIs(server, f[0])});
			break;
		case 1107: // guilds: the own guild's page (its name first, then the members), no applicants (Guild)
			Guild.rows(server, me, sub, all);
			break;
		case 1204: // coin shop goods (billing: buying them answers unpaid)
			all.add(new String[] {"1", "100金币", "10元"});
			all.add(new String[] {"2", "500金币", "50元"});
			break;
		}
		StringBuilder cells = new StringBuilder();
		for (int i = first; i < Math.min(all.size(), first + Math.max(rows, 1)); i++) {
			String[] row = all.get(i);
			for (int c = 1; c < row.length; c++) {
				if (cells.length() > 0) cells.append("_@");
				// then the cell's four ints (Widget left/right/up/down action): the row id is the third,
				// which the lists' handlers read (findEntity(..).upAction)
				cells.append('6').append(row[c]).append("@s").append(row[0]).append("@-1@-1@").append(row[0]).append("@-1");
			}
		}
		// header = visibility * 1000 + value count; the list dialog hides its grid (88013) until rows
		// arrive, so its page says "show it when it has values" (3)
		return new Rec(2500, by(0), grid(op, sub), sh(op == 2402 ? 3001 : 1), cells.toString());
	}

	static String friendName(StandInServer server, int id) {
		for (StandInServer.Account a : server.world.accounts.values())
			for (StandInServer.Role r : a.roles)
				if (r != null && r.id == id) return r.name;
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.id == id) return w.name;
		return "" + id;
	}
}
