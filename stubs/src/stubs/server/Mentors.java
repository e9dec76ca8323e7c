package stubs.server;

// Stand-in game server (not part of the app): mentors and apprentices. Each role keeps its relations
// (the other's id, and whether it is the role's mentor or its apprentice). The window of the social
// menu's 导师学徒 (GameHud.openRelations: window 105 in mode 4) pages them with 1107/44 (Guild.rows): one
// row (name, 导师 | 徒弟) per relation. 1132 [short 1, int id] takes the player id as an apprentice,
// [short 4, int id] learns from it (a stand-in player agrees at once; at most one mentor); [short 26,
// int id] (训导, the profile's button after its question) trains an apprentice: "训导成功：name", else
// "对方不是你的徒弟！". [short 28] (the social menu's 训练指导, window 38) is answered by 2500 [0, 38004, short 1, rows]:
// the window's grid, a row (name, 导师 | 徒弟) per relation, each cell holding the other's id, which the
// grid's menu (ActionHandler.handleTargetChoice: 查看, 私聊) reads from the row's first cell.

import java.util.ArrayList;
import java.util.List;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Mentors {
	private Mentors() {
	}

	/** Role id -> its relations {other id, 1 = the other is its mentor, 0 = its apprentice}. */
	private static final java.util.Map<Integer, List<int[]>> all = new java.util.concurrent.ConcurrentHashMap<>();

	static List<int[]> of(int role) {
		return all.computeIfAbsent(role, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
	}

	/** apprentice learns from mentor (both kept; a stand-in keeps its side too). */
	static void bind(int mentor, int apprentice) {
		of(mentor).add(new int[] {apprentice, 0});
		of(apprentice).add(new int[] {mentor, 1});
	}

	private static boolean hasMentor(int role) {
		for (int[] r : of(role))
			if (r[1] == 1) return true;
		return false;
	}

	private static boolean related(int role, int other) {
		for (int[] r : of(role))
			if (r[0] == other) return true;
		return false;
	}

	/** The rows of the relations page: {row id, name, 导师 | 徒弟}. */
	static void rows(StandInServer server, StandInServer.Role me, List<String[]> rows) {
		for (int[] r : of(me.id))
			rows.add(new String[] {"" + r[0], Lists.friendName(server, r[0]), r[1] == 1 ? "导师" : "徒弟"});
	}

	static void handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0), id = r.i(1);
		String name = Lists.friendName(server, id);
		boolean known = Social.whereMap(server, id) != 0 || Teams.inWorld(server, id) != null;
		if (sub == 28) {
			StringBuilder cells = new StringBuilder();
			for (int[] x : of(role.id))
				for (String text : new String[] {Lists.friendName(server, x[0]), x[1] == 1 ? "导师" : "徒弟"})
					cells.append(cells.length() > 0 ? "_@" : "").append('6').append(text).append("@s").append(x[0]).append("@-1@-1@").append(x[0]).append("@-1");
			desk.send(new Rec(2500, by(0), 38004, sh(1), cells.toString()));
		} else if (sub == 26) {
			boolean apprentice = false;
			for (int[] x : of(role.id))
				apprentice |= x[0] == id && x[1] == 0;
			desk.send(new Rec(1004, sh(2018), apprentice ? "训导成功：" + name : "对方不是你的徒弟！", "", ""));
		} else if ((sub == 1 || sub == 4) && (!known || id == role.id)) {
			desk.send(new Rec(1004, sh(2018), "该玩家不存在！", "", ""));
		} else if ((sub == 1 || sub == 4) && related(role.id, id)) {
			desk.send(new Rec(1004, sh(2018), "你们已经是师徒了！", "", ""));
		} else if (sub == 1) {
			bind(role.id, id);
			desk.send(new Rec(1004, sh(2018), "收徒成功：" + name, "", ""));
		} else if (sub == 4 && hasMentor(role.id)) {
			desk.send(new Rec(1004, sh(2018), "你已经有导师了！", "", ""));
		} else if (sub == 4) {
			bind(id, role.id);
			desk.send(new Rec(1004, sh(2018), "拜师成功：" + name, "", ""));
		}
	}
}
