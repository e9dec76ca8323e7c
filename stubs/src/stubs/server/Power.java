package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// 角色战力 (window 39 in mode 0, ActionHandler.useItem): each tab hides the rows (39004) and asks 1532 [short
// code], 0 基础, 1 装备, 2 技能; no handler reads a 1532, so each is answered by a 2500 record that shows the
// rows again (visibility 3) with the role's values, four cells a row, in the grid's three rows (the rankings'
// pages are as many rows): 基础 the level and the stand-in's 战力 (level * 100, as the rankings' 战力:
// Social.rankings), then the attributes (Profile); 装备 what the role wears (a row for each of the three
// equipment slots at most), its name in the second cell with the item's id as that cell's up action (a tap on
// a row views it: 1032/1), and its durability (Smith, of 100); 技能 the learned skills (Skills), two a row, with their
// levels.

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Power {
	private Power() {
	}

	/** 1532 [short code]: the tab's rows. */
	static void page(GameDesk desk, StandInServer.Role role, Rec r) {
		java.util.List<String[]> rows = new java.util.ArrayList<>(); // {up action of the second cell, four texts}
		if (r.i(0) == 0) {
			int[] a = Profile.of(role);
			rows.add(new String[] {"-1", "等级", "" + role.level, "战力", "" + role.level * 100});
			for (int k = 0; k < a.length; k += 2)
				rows.add(new String[] {"-1", Profile.ATTRIBUTES[k], "" + a[k], Profile.ATTRIBUTES[k + 1], "" + a[k + 1]});
		} else if (r.i(0) == 1) {
			for (Goods.Thing t : role.things)
				if (t.grade > 0)
					rows.add(new String[] {"" + t.id, "部位" + t.grade, (String) Goods.template(t.code)[1], "耐久", "" + t.durability});
			if (rows.isEmpty()) rows.add(new String[] {"-1", "未装备", "&", "&", "&"});
		} else if (r.i(0) == 2) { // two a row: the active skills, then the passive ones
			java.util.List<Object[]> all = new java.util.ArrayList<>(java.util.Arrays.asList(Skills.active(role)));
			all.addAll(java.util.Arrays.asList(Skills.PASSIVE));
			for (int k = 0; k < all.size(); k += 2) {
				Object[] b = k + 1 < all.size() ? all.get(k + 1) : null;
				rows.add(new String[] {"-1", (String) all.get(k)[1], "Lv." + Skills.level(role, (Integer) all.get(k)[0]),
						b == null ? "&" : (String) b[1], b == null ? "&" : "Lv." + Skills.level(role, (Integer) b[0])});
			}
		} else {
			return;
		}
		StringBuilder cells = new StringBuilder();
		for (String[] row : rows)
			for (int c = 1; c < row.length; c++) {
				if (cells.length() > 0) cells.append("_@");
				if (row[c].equals("&")) cells.append('&'); // an empty cell
				else cells.append('6').append(row[c]).append("@-1@-1@").append(c == 2 ? row[0] : "-1").append("@-1");
			}
		desk.send(new Rec(2500, by(0), 39004, sh(3001), cells.toString()));
	}
}
