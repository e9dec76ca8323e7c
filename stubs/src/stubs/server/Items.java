package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Item views: 1032/1 [item id, 0] (an item tapped in the warehouse, the bag or a shop) is answered
// with the item's window, 1032 [byte 1, short icon code, int colour, "name_line_line.."], which the
// client shows in window 9 (Dialogs.setupOptionList). Compare: 1009/37 [item id] (the bag popup's 对比)
// opens the compare window (1010/186 screen 18; the client heads its grid 18003 with 选中装备 / 当前装备)
// and fills its two text lists, 18004 the item, 18005 what the role wears in that item's slot.

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Items {
	private Items() {
	}

	/** 1032 [byte 1, int item id, ..]: the view of one of the role's items; unknown ids get 物品不存在！. */
	static void view(GameDesk desk, StandInServer.Role role, Rec r) {
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null) t = GuildStore.find(desk.server, role, r.i(1)); // in the guild warehouse
		if (t == null) t = worn(desk.server, r.i(1)); // another player's worn item (his profile's 7034-7045, Profile.worn)
		if (t == null) {
			desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
			return;
		}
		Object[] tpl = Goods.template(t.code);
		String what = (String) tpl[3];
		String use = what.equals("hp") ? "恢复生命" : what.equals("mp") ? "恢复法力" : what.equals("gem") ? "镶嵌于装备的孔中" : "装备：部位" + what.substring(1);
		desk.send(new Rec(1032, by(1), sh(Goods.icon(t.code)), 0, tpl[1] + "_数量：" + t.count + "_价格：" + tpl[2] + "_" + use));
	}

	/** A worn item of a role in the world by its id, or a stand-in player's by its code (Profile.WALKER_WORN). */
	private static Goods.Thing worn(StandInServer server, int id) {
		for (GameDesk d : server.sessions)
			if (d.inWorld)
				for (Goods.Thing t : d.role.things)
					if (t.id == id && t.grade > 0) return t;
		for (int code : Profile.WALKER_WORN)
			if (code == id) {
				Goods.Thing t = new Goods.Thing();
				t.code = code;
				t.count = 1;
				return t;
			}
		return null;
	}

	/** 1009/37 [item id]: the item beside the one worn in its slot (nothing worn: 未装备). */
	static void compare(GameDesk desk, StandInServer.Role role, Rec r) {
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null || !Smith.isEquipment(t)) {
			desk.send(new Rec(1004, sh(2018), "该物品无法对比！", "", ""));
			return;
		}
		int slot = Integer.parseInt(((String) Goods.template(t.code)[3]).substring(1));
		Goods.Thing worn = null;
		for (Goods.Thing o : role.things)
			if (o != t && o.grade == slot) worn = o;
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 18, sh(186)));
		Rec fill = new Rec(2500, by(0));
		lines(fill, 18004, t);
		lines(fill, 18005, worn);
		desk.send(fill);
	}

	/** One text list of the compare window: [id, short line count, lines]. */
	private static void lines(Rec fill, int id, Goods.Thing t) {
		if (t == null) {
			fill.add(id, sh(1), "（未装备）");
			return;
		}
		Object[] tpl = Goods.template(t.code);
		fill.add(id, sh(5), Workshop.forgedName(t), "部位：" + ((String) tpl[3]).substring(1), "耐久：" + t.durability + "/" + Smith.MOST,
				"附魔：" + Workshop.effectName(t), "价格：" + tpl[2]);
	}
}
