package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Window 66's pages (GameHud.setupInventoryPage asks 1101 [short kind, int arg]; PacketDispatcher's 1101 handler
// reads no page): each is answered by one 2500 record that titles the window (66000), fills its label 66003 and
// its tree of rows 66004 (a SortedItemGrid of two columns; a row's first cell carries its place in the tree as
// its up action: 1-9 a group, 10-99 a part of the group its ones digit names, 100.. a line of the part its last
// two digits name; a down action 1 opens a group or part, as the client opens none itself), at most the layout's
// eight rows (no page follows). Kind 22 (任务详情): the role's quests, 成长之路 by its level and 拜访村民 by the
// NPCs of the first map it talked to (Role.met: done of all, and the next one to visit); kind 1
// (阵营声望): its camp (StandInServer.setCamp) and how each camp stands to it; kind 21: the diary (日记功能: 1127
// [byte 5, int id] is answered by 1127 [byte 5], whose handler opens the page and asks 1101 [21, 0]) of the
// player asked for: what the stand-in saw that role do (Role.diary: its creation, each map it came to, its
// notices), by day. 1531 [short 7] (通知服务器): the server notes where the role is (in its diary) and says so
// (1004/2018).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Journal {
	private Journal() {
	}

	/** The level 成长之路 asks for; the rows of the page (the layout's grid: gen_render_data.py). */
	static final int GOAL = 10, ROWS = 8;

	/** A line of the role's diary: {day, time, what}; the same as the last line is not noted again (a map sent twice). */
	static void note(StandInServer.Role role, String what) {
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		if (!role.diary.isEmpty() && role.diary.get(role.diary.size() - 1)[2].equals(what)) return;
		role.diary.add(new String[] {now.getMonthValue() + "月" + now.getDayOfMonth() + "日",
				String.format("%02d:%02d", now.getHour(), now.getMinute()), what});
	}

	/** 1101 [short kind, int arg]: page 66 of that kind. */
	static void page(GameDesk desk, StandInServer.Role role, Rec r) {
		java.util.List<String[]> rows = new java.util.ArrayList<>(); // {place in the tree, open, text, text}
		String title, label;
		if (r.i(0) == 22) {
			title = "任务详情";
			java.util.List<Maps.Npc> town = desk.server.maps.get(desk.server.firstMap).npcs;
			Maps.Npc next = null;
			int done = 0;
			for (Maps.Npc n : town)
				if (role.met.contains(n.id)) done++;
				else if (next == null) next = n;
			rows.add(new String[] {"1", "1", "主线任务", ""});
			rows.add(new String[] {"11", "1", "成长之路", role.level >= GOAL ? "已完成" : "进行中"});
			if (role.level < GOAL) rows.add(new String[] {"111", "0", "升到" + GOAL + "级", "Lv." + role.level + "/" + GOAL});
			rows.add(new String[] {"2", "1", "日常任务", ""});
			rows.add(new String[] {"12", "1", "拜访村民", done + "/" + town.size()});
			if (next != null) rows.add(new String[] {"112", "0", "拜访" + next.name, "未完成"}); // the next one to visit
			label = "进行中的任务：" + ((role.level < GOAL ? 1 : 0) + (next != null ? 1 : 0));
		} else if (r.i(0) == 1) {
			title = "阵营声望";
			java.util.TreeSet<Integer> camps = new java.util.TreeSet<>(java.util.Arrays.asList(1, 2)); // setCamp's two sides
			for (StandInServer.Account a : desk.server.world.accounts.values())
				for (StandInServer.Role x : a.roles)
					if (x != null && x.camp > 0 && camps.size() < ROWS) camps.add(x.camp);
			int k = 0;
			for (int c : camps)
				rows.add(new String[] {"" + ++k, "0", "阵营" + c, role.camp == 0 ? "中立" : c == role.camp ? "所属" : "敌对"});
			label = role.camp == 0 ? "未加入阵营" : "所属阵营：阵营" + role.camp;
		} else if (r.i(0) == 21) {
			StandInServer.Role whose = Social.roleOf(desk.server, desk.diaryOf);
			String name = whose != null ? whose.name : Lists.friendName(desk.server, desk.diaryOf);
			title = "日记";
			label = name + "的日记";
			java.util.List<String[]> lines = whose == null ? java.util.Collections.emptyList() : whose.diary;
			// the latest lines that fit the page's rows: under the name a row for each day, then its lines
			java.util.List<String[]> shown = new java.util.ArrayList<>();
			int used = 1;
			for (int k = lines.size() - 1; k >= 0; k--) {
				used += shown.isEmpty() || !shown.get(0)[0].equals(lines.get(k)[0]) ? 2 : 1;
				if (used > ROWS) break;
				shown.add(0, lines.get(k));
			}
			if (!shown.isEmpty()) rows.add(new String[] {"1", "1", name, lines.size() + "条"});
			int day = 0, line = 0;
			for (int k = 0; k < shown.size(); k++) {
				if (k == 0 || !shown.get(k)[0].equals(shown.get(k - 1)[0])) {
					day++;
					line = 0;
					rows.add(new String[] {day * 10 + 1 + "", "1", shown.get(k)[0], ""});
				}
				rows.add(new String[] {++line * 100 + day * 10 + 1 + "", "0", shown.get(k)[1], shown.get(k)[2]});
			}
			if (shown.isEmpty()) label += "：暂无记录";
		} else {
			return;
		}
		StringBuilder cells = new StringBuilder();
		for (String[] row : rows) {
			if (cells.length() > 0) cells.append("_@");
			// the first cell: its text, then left / right / up / down actions (the place and whether it is open)
			cells.append('6').append(row[2]).append("@-1@-1@").append(row[0]).append('@').append(row[1]);
			cells.append("_@").append(row[3].isEmpty() ? "&" : "6" + row[3]); // & an empty cell
		}
		desk.send(new Rec(2500, by(0), 66000, sh(1), title, 66003, sh(1), "6" + label, 66004, sh(1), cells.toString()));
	}

	/** 1127 [byte 5, int id]: the diary of that player; its page (1101/21) follows. */
	static void diary(GameDesk desk, Rec r) {
		desk.diaryOf = r.i(1);
		desk.send(new Rec(1127, by(5)));
	}

	/** 1531 [short 7]: the server notes where the role is. */
	static void notice(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) != 7) return;
		String where = desk.server.maps.get(role.map).name + "(" + role.x + "," + role.y + ")";
		note(role, "通知：" + where); // a short line: the diary's cell is 150 wide
		desk.send(new Rec(1004, sh(2018), "已通知服务器：" + role.name + "在" + where, "", ""));
	}
}
