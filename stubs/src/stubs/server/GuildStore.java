package stubs.server;

// Stand-in game server (not part of the app): the guild warehouse (公会仓库) and its claims, kept on the guild
// (Guild.One.things, .claims). The client opens scene 19 in its guild mode on 1010/186 screen 19 mode 3001
// (PacketDispatcher; ActionHandler.initMenu mode 2: title 公会仓库, 19008 查看申请, 19009 申请领取); the NPC talk is
// server-made, so the 仓库管理员 offers 公会仓库 (code 11) to a guild member, as 打开仓库 opens the personal one.
// Requests (ActionHandler.handleItemAction / handleItemCommand in mode 2):
//   1009 [short 128, int item, byte count]  a bag item into the guild warehouse
//   1009 [short 141, int item, byte count]  a stored one into the bag
//   1009 [short 137, int item]              a claim (申请领取) of a stored item
//   1009 [short 138, first, rows, page, int item]  the claims of an item (scene 68 申领表, a paged list)
//   1009 [short 139, int item, int member]  the leader grants a claim: the client names no request for it
//       (handleGuildGrant's question returns 68003 only); 139 is the next number of the family (137, 138).
// On opening, 1107 [short 45, int cells] gives its size (PacketDispatcher: scene 19's attachment 0, from which
// buildGrid locks the cells). The contents go to every member in the world as 1009 [short 136] (the client
// empties the guild warehouse's list) and then one 1204 card per stored item (grade -55, the depositor as the
// owner: the client takes others' cards while scene 19 is open in mode 2; the rank, value 6, is its cell).
// The leader's rank is the 1605 / 1015 value 40 (1).

import java.util.List;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class GuildStore {
	private GuildStore() {
	}

	/** The guild warehouse's cells. */
	static final int CELLS = 24;

	/** The 仓库管理员's 公会仓库 (NPC option 11): screen 19 in the guild mode (3001), then what the guild stores. */
	static void open(StandInServer server, GameDesk desk, StandInServer.Role role) {
		Guild.One g = Guild.ofRole(server, role.id);
		if (g == null) {
			desk.send(new Rec(1004, sh(2018), "你还没有加入公会！", "", ""));
			return;
		}
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(3001), sh(0), 19, sh(186)));
		desk.send(new Rec(1107, sh(45), CELLS)); // its cells (the window's attachment 0; the rest show locked)
		contents(server, desk, g);
	}

	/** 1009 sub-commands of the guild warehouse (128, 137, 138, 139, 141); false for the others. */
	static boolean handle(StandInServer server, GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if (sub != 128 && sub != 137 && sub != 138 && sub != 139 && sub != 141) return false;
		Guild.One g = Guild.ofRole(server, role.id);
		if (g == null) {
			desk.send(new Rec(1004, sh(2018), "你还没有加入公会！", "", ""));
			return true;
		}
		if (sub == 138) {
			desk.send(claims(server, g, r.i(4), r.i(1), r.i(2)));
			return true;
		}
		Goods.Thing t = sub == 128 ? Goods.find(role, r.i(1)) : stored(g, r.i(1));
		if (t == null || sub == 128 && t.grade != 0) {
			desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
			return true;
		}
		String name = (String) Goods.template(t.code)[1];
		if (sub == 128 && g.things.size() >= CELLS) { // full: the card back into the bag (the client took it out)
			desk.send(new Rec(1004, sh(2018), "公会仓库已满！", "", ""));
			desk.send(Goods.card(role, t));
			return true;
		}
		if (sub == 137) {
			for (int[] c : g.claims)
				if (c[0] == role.id && c[1] == t.id) {
					desk.send(new Rec(1004, sh(2018), "你已经申请过了！", "", ""));
					return true;
				}
			g.claims.add(new int[] {role.id, t.id});
			desk.send(new Rec(1004, sh(2018), "已申请领取：" + name, "", ""));
			return true;
		}
		if (sub == 139) {
			StandInServer.Role member = Social.roleOf(server, r.i(2));
			boolean claimed = false;
			for (int[] c : g.claims)
				claimed |= c[0] == r.i(2) && c[1] == t.id;
			if (role.id != g.leader || member == null || !claimed) {
				desk.send(new Rec(1004, sh(2018), role.id != g.leader ? "只有会长才有该权利！！" : "没有该申请！", "", ""));
				return true;
			}
			g.things.remove(t);
			g.claims.removeIf(c -> c[1] == t.id);
			toBag(server, member, t, t.count);
			desk.send(new Rec(1004, sh(2018), "已同意" + member.name + "领取：" + name, "", ""));
			desk.send(claims(server, g, t.id, 0, 1));
			contents(server, null, g);
			return true;
		}
		// 128 in, 141 out, count (a byte: 0 or less = the whole stack) of the stack
		int n = r.i(2) > 0 && r.i(2) < t.count ? r.i(2) : t.count;
		Goods.Thing moved = t;
		if (n < t.count) { // a part: the rest stays where it was
			t.count -= n;
			moved = new Goods.Thing();
			moved.id = Goods.nextItemId++;
			moved.code = t.code;
			moved.count = n;
			if (sub == 128) desk.send(Goods.card(role, t));
		} else if (sub == 128) {
			role.things.remove(t);
		} else {
			g.things.remove(t);
			g.claims.removeIf(c -> c[1] == t.id);
		}
		if (sub == 128) {
			moved.grade = Goods.GRADE_STORAGE;
			moved.owner = role.id;
			g.things.add(moved);
		} else {
			toBag(server, role, moved, n);
		}
		contents(server, null, g);
		return true;
	}

	/** An item in the role's guild warehouse, or null. */
	static Goods.Thing find(StandInServer server, StandInServer.Role role, int id) {
		Guild.One g = Guild.ofRole(server, role.id);
		return g == null ? null : stored(g, id);
	}

	private static Goods.Thing stored(Guild.One g, int id) {
		for (Goods.Thing t : g.things)
			if (t.id == id) return t;
		return null;
	}

	/** The item (out of the guild warehouse) into the role's bag: its card to the role when it is in the world. */
	private static void toBag(StandInServer server, StandInServer.Role role, Goods.Thing t, int n) {
		Goods.Thing kept = null;
		if (Goods.template(t.code)[3].toString().charAt(0) != 'e') // potions join the bag's stack
			for (Goods.Thing o : role.things)
				if (o.code == t.code && o.grade == 0) kept = o;
		if (kept != null) {
			kept.count += n;
		} else {
			t.grade = 0;
			t.pos = -1;
			role.things.add(kept = t);
		}
		GameDesk d = Teams.inWorld(server, role.id);
		if (d != null) d.send(Goods.card(role, kept));
	}

	/** The guild warehouse's contents to desk (null: to every member in the world). */
	private static void contents(StandInServer server, GameDesk desk, Guild.One g) {
		for (int id : g.members) {
			GameDesk d = Teams.inWorld(server, id);
			if (d == null || desk != null && d != desk) continue;
			d.send(new Rec(1009, sh(136)));
			for (int i = 0; i < g.things.size(); i++) { // the window places them at their rank (card value 6): the cell
				StandInServer.Role owner = Social.roleOf(server, g.things.get(i).owner);
				Rec card = Goods.card(owner != null ? owner : d.role, g.things.get(i));
				card.v.set(6, sh(i));
				d.send(card);
			}
		}
	}

	/**
	 * The claims of the item as 2500 [0, 68002 the item (物品, name, 数量, count), 68003 the claims from first (rows
	 * of 序号, member, item × count, 待批准; the member's id is the row id, which the grant sends)].
	 */
	private static Rec claims(StandInServer server, Guild.One g, int item, int first, int rows) {
		Goods.Thing t = stored(g, item);
		StringBuilder head = new StringBuilder(), list = new StringBuilder();
		if (t != null) {
			String name = (String) Goods.template(t.code)[1];
			head.append(cells(-1, "物品", name, "数量", "" + t.count));
			List<int[]> all = new java.util.ArrayList<>();
			for (int[] c : g.claims)
				if (c[1] == item) all.add(c);
			for (int i = first; i < Math.min(all.size(), first + Math.max(rows, 1)); i++) {
				int id = all.get(i)[0];
				StandInServer.Role member = Social.roleOf(server, id);
				list.append(list.length() > 0 ? "_@" : "").append(cells(id, "" + (i + 1), member == null ? "" + id : member.name,
						name + "×" + t.count, "待批准"));
			}
		}
		return new Rec(2500, by(0), 68002, sh(1), head.toString(), 68003, sh(1), list.toString());
	}

	/** Grid cells of one row ("6text@s<id>@-1@-1@<id>@-1", the id as the cell's up action), joined by "_@". */
	private static String cells(int id, String... texts) {
		StringBuilder out = new StringBuilder();
		for (String s : texts)
			out.append(out.length() > 0 ? "_@" : "").append('6').append(s).append("@s").append(id).append("@-1@-1@").append(id).append("@-1");
		return out.toString();
	}
}
