package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The item crafts of 1534 (the bag's popup opens their windows and asks for their contents):
// enchant (scene 52): 1534/25 [item id, 0] fills the window, 1534/26 [item id, 4 effect codes]
// rolls a new effect among the chosen ones (for gold), 1534/27 [item id, effect code] keeps the
// chosen one (the new or the current effect). The windows are filled with 2500 binding records
// (PacketDispatcher: [byte 0, (int widget id, short header = visibility*1000 + value count,
// values)..]); a grid's cells are "text@left@right@up@down" joined with "_@" (the client reads
// the codes from the cells' up/down actions).
// socket (scene 53): 1534/28 [item id, 0] fills the window with the item and its holes (a hole's code:
// 0 not opened, 1 open and empty, else the gem's code, in the cell's up action; the item id in its down action).
// The client's confirmations had no request: OK in the hole question (你确定开第N个孔吗？) now sends
// 1534/29 [item id, hole number] and OK in the gem question (是否镶嵌…至该孔中？) 1534/30 [item id, hole number,
// gem id] (Dialogs.openHole / insertGem: the next sub-commands of the window's family, as enchant 25 -> 26/27 and
// forge 11 -> 12): a hole opens for HOLE_PRICE gold (1015), a gem leaves the bag (1204 / 1009/4) for the hole;
// both answer the window again and a notice.
// forge (强化, scene 57 in its mode 2882): 1534/11 [item id] fills the window (57004 the item, its id in
// the cell's down action; 57005 the price; 57001 the reason it cannot be forged, "" when it can: the
// client shows that text instead of sending), 1534/12 [item id] forges it one level up for gold.
// upgrade (升级, scene 57 in its mode 2881): 1534/21 [item id, 0] fills the window as forge's, 1534/22 [item id, level]
// raises the item's equipment level for gold (see upgrade).

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Workshop {
	/** The enchant effects: code 1.. = index + 1. */
	static final String[] EFFECTS = {"攻击+5", "防御+5", "生命+30", "法力+20"};
	/** The holes of a piece of equipment (socket window 53). */
	static final int HOLES = 4;
	/** Gold for one roll of a new effect. */
	static final int ROLL_PRICE = 100;
	/** Item id -> its kept effect code / its rolled effect code, not kept yet (0 none). */
	private static final Map<Integer, Integer> kept = new HashMap<>(), rolled = new HashMap<>();
	/** Item id -> its forge level (强化 +N). */
	private static final Map<Integer, Integer> forged = new HashMap<>();
	/** Item id -> its holes (0 not opened, 1 open and empty, else the gem's code). */
	private static final Map<Integer, int[]> sockets = new HashMap<>();
	/** Gold for opening a hole. */
	static final int HOLE_PRICE = 200;
	/** The highest forge level. */
	static final int MOST_FORGED = 10;
	private static final Random random = new Random();

	private Workshop() {
	}

	/** 1534 [short sub, ..]; false for the sub-commands not served here. */
	static boolean handle(GameDesk desk, StandInServer.Role role, Rec r) {
		int sub = r.i(0);
		if (sub == 21 || sub == 22) return upgrade(desk, role, r);
		if (sub != 11 && sub != 12 && sub != 25 && sub != 26 && sub != 27 && sub != 28 && sub != 29 && sub != 30) return false;
		if (sub == 11 && r.i(1) == 0) { // the forge window opened without an item (the chooser fills it)
			String empty = " @-1@-1@-1@-1_@ @-1@-1@-1@-1_@ @-1@-1@-1@-1"; // up action -1: an empty slot
			desk.send(new Rec(2500, by(0), 57004, sh(1), empty, 57005, sh(1), empty, 57001, sh(1), ""));
			return true;
		}
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null || !Smith.isEquipment(t)) {
			desk.send(new Rec(1004, sh(2018), sub <= 12 ? "该物品无法强化！" : sub == 28 ? "该物品无法镶嵌！" : "请选择您要的附魔物品！", "", ""));
			return true;
		}
		switch (sub) {
		case 11: // the forge window with the item: its level, the price of the next one
			desk.send(forgeWindow(role, t));
			return true;
		case 12: { // forge: one level up for gold
			int price = forgePrice(t);
			if (forged.getOrDefault(t.id, 0) >= MOST_FORGED) {
				desk.send(new Rec(1004, sh(2018), "已强化到最高等级！", "", ""));
				return true;
			}
			if (role.gold < price) {
				desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
				return true;
			}
			role.gold -= price;
			forged.put(t.id, forged.getOrDefault(t.id, 0) + 1);
			desk.send(Goods.stats(role));
			desk.send(forgeWindow(role, t));
			desk.send(new Rec(1004, sh(2018), "强化成功：" + forgedName(t), "", ""));
			return true;
		}
		case 28: // the socket window: the item's name (a label), then its holes
			desk.send(socketWindow(t));
			return true;
		case 29: // open a hole [item id, hole number]
		case 30: { // a gem into an open hole [item id, hole number, gem id]
			int[] holes = sockets.computeIfAbsent(t.id, k -> new int[HOLES]);
			int n = r.i(2) - 1;
			Goods.Thing gem = sub == 30 ? Goods.find(role, r.i(3)) : null;
			String refusal = n < 0 || n >= HOLES ? "请选择孔位！" : sub == 29 && holes[n] != 0 ? "该孔已经开启！"
					: sub == 29 && role.gold < HOLE_PRICE ? "金币不足！" : sub == 30 && holes[n] != 1 ? "请先开孔！"
					: sub == 30 && (gem == null || !"gem".equals(Goods.template(gem.code)[3])) ? "请选择宝石！" : null;
			if (refusal != null) {
				desk.send(new Rec(1004, sh(2018), refusal, "", ""));
				return true;
			}
			if (sub == 29) {
				role.gold -= HOLE_PRICE;
				holes[n] = 1;
				desk.send(Goods.stats(role));
			} else {
				holes[n] = gem.code;
				Goods.take(desk, role, gem, 1);
			}
			desk.send(socketWindow(t));
			desk.send(new Rec(1004, sh(2018), sub == 29 ? "开孔成功：第" + (n + 1) + "孔" : "镶嵌成功：" + Goods.template(gem.code)[1], "", ""));
			return true;
		}
		case 25: // open: the target, the effects it can take, the current and the new effect
			rolled.remove(t.id);
			desk.send(new Rec(2500, by(0), 52002, sh(1), target(t), 52003, sh(1), offers(), 52004, sh(1), results(0),
					52007, sh(1), effectCell("当前：", kept.getOrDefault(t.id, 0)), 52010, sh(1), effectCell("新特效：", 0)));
			return true;
		case 26: { // roll: a new effect, at random among the chosen ones
			List<Integer> chosen = new ArrayList<>();
			for (int i = 2; i < 6; i++)
				if (r.i(i) >= 1 && r.i(i) <= EFFECTS.length) chosen.add(r.i(i));
			if (chosen.isEmpty()) {
				desk.send(new Rec(1004, sh(2018), "请选择您所需的附魔特效！", "", ""));
				return true;
			}
			if (role.gold < ROLL_PRICE) {
				desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
				return true;
			}
			role.gold -= ROLL_PRICE;
			int code = chosen.get(random.nextInt(chosen.size()));
			rolled.put(t.id, code);
			desk.send(Goods.stats(role));
			desk.send(new Rec(2500, by(0), 52004, sh(1), results(code), 52010, sh(1), effectCell("新特效：", code)));
			return true;
		}
		default: { // 27 keep: the rolled effect replaces the current one; the current one kept drops the roll
			int code = r.i(2), roll = rolled.getOrDefault(t.id, 0);
			if (code != 0 && code == roll) kept.put(t.id, code);
			rolled.remove(t.id);
			int now = kept.getOrDefault(t.id, 0);
			desk.send(new Rec(2500, by(0), 52002, sh(1), target(t), 52004, sh(1), results(0),
					52007, sh(1), effectCell("当前：", now), 52010, sh(1), effectCell("新特效：", 0)));
			desk.send(new Rec(1004, sh(2018), now == 0 ? "附魔未改变。" : "附魔成功：" + EFFECTS[now - 1], "", ""));
			return true;
		}
		}
	}

	/**
	 * 升级 (scene 57 in its mode 2881, as 强化's): 1534/21 [item id, 0] fills the window (57004 the item, its id in the cell's
	 * down action; 57005 the price, the level it goes to in the first cell's up action; 57001 the reason it cannot, "" when
	 * it can), with id 0 (the window just opened) empty cells; 确定 sends 1534/22 [item id, that level]: one level up for gold.
	 */
	private static boolean upgrade(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 21 && r.i(1) == 0) {
			String empty = " @-1@-1@-1@-1_@ @-1@-1@-1@-1_@ @-1@-1@-1@-1"; // up action -1: an empty slot
			desk.send(new Rec(2500, by(0), 57004, sh(1), empty, 57005, sh(1), empty, 57001, sh(1), ""));
			return true;
		}
		Goods.Thing t = Goods.find(role, r.i(1));
		if (t == null || !Smith.isEquipment(t)) {
			desk.send(new Rec(1004, sh(2018), "该物品无法升级！", "", ""));
			return true;
		}
		int level = upgraded.getOrDefault(t.id, 1), price = UPGRADE_PRICE * level;
		if (r.i(0) == 22) {
			String refusal = level >= MOST_UPGRADED ? "已升到最高等级！" : r.i(2) != level + 1 ? "请重新选择物品！"
					: role.gold < price ? "金币不足！" : null;
			if (refusal != null) {
				desk.send(new Rec(1004, sh(2018), refusal, "", ""));
				return true;
			}
			role.gold -= price;
			upgraded.put(t.id, ++level);
			price = UPGRADE_PRICE * level;
			desk.send(Goods.stats(role));
		}
		String name = (String) Goods.template(t.code)[1];
		// the item as forge's: its icon (a frame of the item strip; the item's code is none) and no bar, the durability under the name
		String item = "(" + Goods.icon(t.code) + "@-1@" + level + "@6" + name + "@" + durability(t) + "@-1@-1@" + t.code + "@" + t.id;
		desk.send(new Rec(2500, by(0), 57004, sh(1), item + "_@6" + name + "@-1@-1@-1@-1_@6装备等级：" + level + "@-1@-1@-1@-1",
				57005, sh(1), "6升级费用@-1@-1@" + (level + 1) + "@-1_@6" + price + "金币@-1@-1@-1@-1_@ @-1@-1@-1@-1",
				57001, sh(1), level >= MOST_UPGRADED ? "6已升到最高等级！" : role.gold < price ? "6金币不足！" : ""));
		if (r.i(0) == 22) desk.send(new Rec(1004, sh(2018), "升级成功：" + name + " " + level + "级", "", ""));
		return true;
	}

	/** Item id -> its equipment level (升级; 1 when never upgraded). */
	private static final Map<Integer, Integer> upgraded = new HashMap<>();
	/** Gold per level for an upgrade (level N to N + 1 costs N times this). */
	static final int UPGRADE_PRICE = 300;
	/** The highest equipment level. */
	static final int MOST_UPGRADED = 10;

	/** The forge window's item row (icon and name, the level), the price row and the refusal text. */
	private static Rec forgeWindow(StandInServer.Role role, Goods.Thing t) {
		int price = forgePrice(t), level = forged.getOrDefault(t.id, 0);
		String item = "(" + Goods.icon(t.code) + "@-1@" + level + "@6" + forgedName(t) + "@" + durability(t) + "@-1@-1@" + t.code + "@" + t.id;
		return new Rec(2500, by(0), 57004, sh(1), item + "_@6" + forgedName(t) + "@-1@-1@-1@-1_@6强化等级：" + level + "@-1@-1@-1@-1",
				57005, sh(1), "6强化费用@-1@-1@-1@-1_@6" + price + "金币@-1@-1@-1@-1_@ @-1@-1@-1@-1",
				57001, sh(1), level >= MOST_FORGED ? "6已强化到最高等级！" : role.gold < price ? "6金币不足！" : "");
	}

	private static int forgePrice(Goods.Thing t) {
		return 200 * (forged.getOrDefault(t.id, 0) + 1);
	}

	/** The item's name with its forge level (铁剑+2). */
	static String forgedName(Goods.Thing t) {
		int level = forged.getOrDefault(t.id, 0);
		return Goods.template(t.code)[1] + (level == 0 ? "" : "+" + level);
	}

	/** The item's kept enchant effect, 无 when none. */
	static String effectName(Goods.Thing t) {
		int now = kept.getOrDefault(t.id, 0);
		return now == 0 ? "无" : EFFECTS[now - 1];
	}

	/** An item cell's second line (UiHelper.drawItemRow draws the name above it): the item's durability, short enough for the cell. */
	private static String durability(Goods.Thing t) {
		return "耐久：" + t.durability;
	}

	/** The socket window: 53002 the item's name, 53003 its holes (state in the up action, the item id in the down action). */
	private static Rec socketWindow(Goods.Thing t) {
		int[] state = sockets.getOrDefault(t.id, new int[HOLES]);
		StringBuilder holes = new StringBuilder();
		for (int i = 0; i < HOLES; i++)
			holes.append(i == 0 ? "" : "_@").append("6第" + (i + 1) + "孔：").append(state[i] == 0 ? "未开" : state[i] == 1 ? "空"
					: Goods.template(state[i])[1]).append("@-1@-1@").append(state[i]).append('@').append(t.id);
		return new Rec(2500, by(0), 53002, sh(1), "6" + Goods.template(t.code)[1], 53003, sh(1), holes.toString(),
				53004, sh(1), "6选择孔位：开孔或镶嵌宝石");
	}

	/**
	 * The item as a cell: "(icon@bar@level@colour+name@line@left@right@up@down" (the id in down); bar -1: none (ItemSlot
	 * draws a value from 0 as a bar in its cell, of the sprite its up action names).
	 */
	private static String target(Goods.Thing t) {
		String name = (String) Goods.template(t.code)[1];
		return "(" + Goods.icon(t.code) + "@-1@0@6" + name + "@" + durability(t) + "@-1@-1@-1@" + t.id;
	}

	/** The four offered effects, their codes in the cells' up action. */
	private static String offers() {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < EFFECTS.length; i++)
			cells.append(i == 0 ? "" : "_@").append('6').append(EFFECTS[i]).append("@-1@-1@").append(i + 1).append("@-1");
		return cells.toString();
	}

	/** The rolled effect beside its group (empty cells elsewhere). */
	private static String results(int code) {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < EFFECTS.length; i++)
			cells.append(i == 0 ? "" : "_@").append(i + 1 == code ? "6→" + EFFECTS[i] : " ").append("@-1@-1@-1@-1");
		return cells.toString();
	}

	private static String effectCell(String label, int code) {
		return "6" + label + (code == 0 ? "无" : EFFECTS[code - 1]) + "@-1@-1@" + code + "@-1";
	}
}
