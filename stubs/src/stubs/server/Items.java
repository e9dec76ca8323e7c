package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Item views: 1032/1 [item id, 0] (an item tapped in the warehouse, the bag or a shop) is answered
// with the item's window, 1032 [byte 1, short icon code, int colour, "name_line_line.."], which the
// client shows in window 9 (Dialogs.setupOptionList).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Items {
	private Items() {
	}

	/** 1032 [byte 1, int item id, ..]: the view of one of the role's items; unknown ids get 物品不存在！. */
	static void view(GameDesk desk, StandInServer.Role role, Rec r) {
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null) {
			desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
			return;
		}
		Object[] tpl = Goods.template(t.code);
		String what = (String) tpl[3];
		String use = what.equals("hp") ? "恢复生命" : what.equals("mp") ? "恢复法力" : "装备：部位" + what.substring(1);
		desk.send(new Rec(1032, by(1), sh(0), 0, tpl[1] + "_数量：" + t.count + "_价格：" + tpl[2] + "_" + use));
	}
}
