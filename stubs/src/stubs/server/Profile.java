package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The character profile (window 7, Dialogs.showInfo): 1006 [byte 6, byte 0] asks the own profile,
// 1006 [byte 12, int id] its 战斗 (battle) page, 1006 [byte 9, int id] its 状态 (status) page; each is
// answered by a 2500 record that fills the window's widgets from the role: the title "name(level级)",
// 7005 level, 7006 name, 7007 experience, grid 7008 the four attributes (4 columns a row: the client
// puts its -/+ marks into columns 0 and 2, the name is column 1 and the value column 3), 7052-7054 HP,
// MP and gold, 7076 the free points (a number: the client moves points between it and the rows);
// 7009 the battle values computed from the attributes (of the one asked: another player's are his); 7012 the status rows. 1128 [short 1, int id,
// short delta x rows, short 1] spends free points on the attributes; more than the free points or a
// negative delta is refused (1004/2018) and the unchanged page is sent again.
// Another player's profile (1303/1, window 7 in mode 10) gets grid 7032: its name, level and guild, and its worn
// items 7034-7045 (a stand-in player wears WALKER_WORN).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Profile {
	private Profile() {
	}

	static final String[] ATTRIBUTES = {"力量", "敏捷", "体质", "智力"};
	/** Each attribute starts at this; a level gives 3 free points. */
	static final int BASE = 10, PER_LEVEL = 3;

	/** The role's attribute values {力量, 敏捷, 体质, 智力}, kept on the server (by role id). */
	private static final java.util.Map<Integer, int[]> attributes = new java.util.concurrent.ConcurrentHashMap<>();

	static int[] of(StandInServer.Role role) {
		return attributes.computeIfAbsent(role.id, k -> new int[] {BASE, BASE, BASE, BASE});
	}

	/** Points not yet spent: level * 3 minus what was added above the base values. */
	static int free(StandInServer.Role role) {
		int spent = 0;
		for (int a : of(role))
			spent += a - BASE;
		return role.level * PER_LEVEL - spent;
	}

	/** 1006 [byte sub, ..]: 6 the basic page, 12 the battle page, 9 the status page. */
	static void ask(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 6) desk.send(basic(role));
		else if (r.i(0) == 12) desk.send(battle(desk.server, role, r.i(1)));
		else if (r.i(0) == 9) desk.send(status(role));
	}

	/**
	 * Another player's profile (1303/1: window 7 in mode 10, whose 基础 page the client asks nothing for): its
	 * rows (grid 7032, two columns) name, level and guild, for a role in the world or a stand-in player (level 20).
	 */
	static void other(StandInServer server, GameDesk desk, int id) {
		String name = null;
		int level = 20;
		for (GameDesk d : server.sessions)
			if (d.inWorld && d.role.id == id) {
				name = d.role.name;
				level = d.role.level;
			}
		for (Maps.Map m : server.maps.values())
			for (Maps.Walker w : m.walkers)
				if (w.id == id) name = w.name;
		Guild.One g = Guild.ofRole(server, id);
		if (name != null) {
			Rec fill = new Rec(2500, by(0), 7032, sh(1), "6名字_@6" + name + "_@6等级_@6" + level + "_@6公会_@6" + (g == null ? "无" : g.name));
			worn(server, id, fill);
			desk.send(fill);
		}
	}

	/** The worn slots' order: the bag's equipment cells 95005-95016 (ActionHandler.toItemCode: the items' slot, value 13). */
	static final int[] SLOTS = {13, 1, 2, 7, 6, 8, 9, 3, 5, 10, 11, 12};
	/** What a stand-in player wears (codes): its views name the item by its code (Items.view). */
	static final int[] WALKER_WORN = {100101, 100201};

	/**
	 * Another player's worn items, 7034-7045 (the client fills them from this record alone: 2500 to an ItemSlot), in the
	 * bag's order: a worn item its icon ("*icon", ItemTags.cardFromIndex) and after "@s" its id (a stand-in player's: its
	 * code), which a tap views (1032/1, Dialogs.handleActorMenu); an empty slot the bag's art of that slot ("%76262@k",
	 * as ActionHandler.refreshSlots draws the own empty ones).
	 */
	private static void worn(StandInServer server, int id, Rec fill) {
		StandInServer.Role other = null;
		for (GameDesk d : server.sessions)
			if (d.inWorld && d.role.id == id) other = d.role;
		for (int k = 0; k < SLOTS.length; k++) {
			String cell = "%76262@" + k;
			if (other != null) {
				for (Goods.Thing t : other.things)
					if (t.grade == SLOTS[k]) cell = "*" + Goods.icon(t.code) + "@s" + t.id;
			} else {
				for (int code : WALKER_WORN)
					if (("e" + SLOTS[k]).equals(Goods.template(code)[3])) cell = "*" + Goods.icon(code) + "@s" + code;
			}
			fill.add(7034 + k, sh(1), cell);
		}
	}

	/**
	 * The own profile opened by the server (1303/1 with the own id, the ranking's own row: window 7 in mode 0, which
	 * sends no 1006/6 when the server opens it): its 基础 page, as 1006/6 gets it.
	 */
	static void own(GameDesk desk, StandInServer.Role role) {
		desk.send(basic(role));
	}

	/** 1128 [short 1, int id, short deltas.., short 1]: spends free points. */
	static void spend(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) != 1 || r.i(1) != role.id) return;
		int[] attrs = of(role);
		int sum = 0;
		boolean ok = true;
		for (int k = 0; k < attrs.length; k++) {
			int d = r.i(2 + k);
			if (d < 0) ok = false;
			sum += d;
		}
		if (ok && sum <= free(role)) {
			for (int k = 0; k < attrs.length; k++)
				attrs[k] += r.i(2 + k);
			desk.send(new Rec(1004, sh(2018), "属性点分配成功！", "", ""));
		} else {
			desk.send(new Rec(1004, sh(2018), "属性点不足！", "", ""));
		}
		desk.send(basic(role));
	}

	private static Rec basic(StandInServer.Role role) {
		int[] attrs = of(role);
		StringBuilder grid = new StringBuilder();
		for (int k = 0; k < attrs.length; k++) {
			if (k > 0) grid.append("_@");
			grid.append("6-_@6").append(ATTRIBUTES[k]).append("_@6+_@6").append(attrs[k]);
		}
		return new Rec(2500, by(0), 7000, sh(1), role.name + "(" + role.level + "级)",
				7005, sh(1), "6等级：" + role.level,
				7006, sh(1), "6" + role.name,
				7007, sh(1), "6经验：" + role.exp,
				7008, sh(1), grid.toString(),
				7052, sh(1), "6生命：" + role.hp,
				7053, sh(1), "6法力：" + role.mp,
				7054, sh(1), "6金币：" + role.gold,
				7076, sh(1), "6" + free(role));
	}

	/**
	 * The battle page of the one asked (1006 [12, id]: the role itself, another role in the world, else a stand-in
	 * player, with the base attributes at level 20 as in other): attack, defence, hit and dodge from the attributes
	 * and the level.
	 */
	private static Rec battle(StandInServer server, StandInServer.Role me, int id) {
		StandInServer.Role role = me;
		for (GameDesk d : server.sessions)
			if (id != me.id && d.inWorld && d.role.id == id) role = d.role;
		int[] a = role != me || id == me.id ? of(role) : new int[] {BASE, BASE, BASE, BASE};
		int level = role != me || id == me.id ? role.level : 20;
		String[][] rows = {{"攻击", "" + (a[0] * 2 + level * 3)}, {"防御", "" + (a[2] * 2 + level * 2)},
				{"命中", "" + (a[1] * 2 + level)}, {"法攻", "" + (a[3] * 2 + level * 3)}};
		StringBuilder grid = new StringBuilder();
		for (String[] row : rows) {
			if (grid.length() > 0) grid.append("_@");
			grid.append('6').append(row[0]).append("_@6").append(row[1]);
		}
		return new Rec(2500, by(0), 7009, sh(1), grid.toString());
	}

	/** The status page: one row (the stand-in has no status effects), its text shown below the list. */
	private static Rec status(StandInServer.Role role) {
		return new Rec(2500, by(0), 7012, sh(1), "6正常_@6无状态效果");
	}
}
