package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Items and gold: the bag as 1204 item records, item actions 1009 (use, drop, equip, unequip,
// storage, 整理 56 answered with the order 1009/58), shop purchases 1033/10, the mall list 1508/1, the player's gold and hp as 1015
// attribute pairs, and casts 1041 answered with 1416 results. The mall's coin top-up is billing:
// unpaid unless a test calls StandInServer.setPaid(true).

import java.util.List;
import java.util.Random;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Goods {
	/**
	 * Item templates: code (the client's item index), name, price, what it does (hp, mp, or equip slot 1..12), icon (the
	 * card's value 15, ItemTags.cardFromIndex: tools/gen_render_data.py draws ITEM_ICONS for 100..106).
	 */
	static final Object[][] CATALOGUE = {
			{2010000001, "红药水", 20, "hp", 100}, {2010000002, "蓝药水", 20, "mp", 101}, {Fight.POTION, "回春丹", 50, "hp", 102},
			{100101, "铁剑", 300, "e1", 103}, {100201, "布衣", 200, "e2", 104}, {100301, "皮靴", 150, "e3", 105},
			{Goods.GEM, "红宝石", 100, "gem", 106}};
	/** A gem (socket window 53): the client's gem codes are 2380000000..2389900000 read unsigned (ItemTags.isValidNumber 220). */
	static final int GEM = (int) 2380000001L;
	/**
	 * The mall: code, category (1 新品, 2 秘宝, 3 奇材, 4 时装: the client files each into that tab's list), price (taken
	 * as gold). Its 1033/10 names the goods by code (the cell's down action; a tab's rows count from 0 in each tab).
	 */
	static final int[][] MALL = {{2010000001, 1, 5}, {2010000002, 1, 5}, {Fight.POTION, 2, 10}, {100101, 2, 50}, {GEM, 3, 20},
			{100201, 4, 30}};
	/** Roles that opened the mall since they last opened the NPC shop: their 1033/10 names the mall's goods by code. */
	private static final java.util.Set<Integer> inMall = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** The warehouse's grade: the client keeps such cards in the open warehouse's list (SessionState.listForType). */
	static final int GRADE_STORAGE = -55;
	/** The warehouse's cells. */
	static final int STORAGE_CELLS = 24;
	/** The bag's cells (the enter record's bag size, 1605 value 9). */
	static final int BAG_CELLS = 36;
	private static final Random random = new Random();
	static int nextItemId = 1000;

	static final class Thing {
		int id, code, count, grade;
		/** Who put it into the guild warehouse (GuildStore: its card names that role as the owner). */
		int owner;
		/** The bag cell (the client places bag items at their rank, 1204 short 6); -1 when not in the bag. */
		int pos = -1;
		/** Equipment's durability (Smith.java: repairs); its card sends it as values 3/4 (now/most). */
		int durability = Smith.MOST;
	}

	/** The bag cell of an item: kept while it stays in the bag, else the first free one. */
	static int cell(StandInServer.Role role, Thing t) {
		if (t.grade != 0) return t.pos = -1;
		if (t.pos >= 0) return t.pos;
		for (int p = 0;; p++) {
			boolean used = false;
			for (Thing o : role.things)
				used |= o != t && o.grade == 0 && o.pos == p;
			if (!used) return t.pos = p;
		}
	}

	/** The item's icon (its cards' value 15, its cells' "(icon@.." / "#icon@..": ItemTags.cardFromIndex). */
	static int icon(int code) {
		return (Integer) template(code)[4];
	}

	static Object[] template(int code) {
		for (Object[] t : CATALOGUE)
			if ((Integer) t[0] == code) return t;
		return null;
	}

	/** The starting bag of a new role. */
	static void starterKit(StandInServer.Role role) {
		give(role, 2010000001, 5);
		give(role, 2010000002, 3);
		give(role, 100101, 1);
		give(role, 100201, 1);
		give(role, Fight.POTION, 3);
	}

	/** False when the bag is full and the item would need a cell of its own (equipment, or a kind not in the bag). */
	static boolean fits(StandInServer.Role role, int code) {
		int used = 0;
		boolean stacks = false;
		for (Thing t : role.things)
			if (t.grade == 0) {
				used++;
				stacks |= t.code == code && ((String) template(code)[3]).charAt(0) != 'e';
			}
		return stacks || used < BAG_CELLS;
	}

	static Thing give(StandInServer.Role role, int code, int count) {
		for (Thing t : role.things)
			if (t.code == code && t.grade == 0 && ((String) template(code)[3]).charAt(0) != 'e') {
				t.count += count;
				return t;
			}
		Thing t = new Thing();
		t.id = nextItemId++;
		t.code = code;
		t.count = count;
		role.things.add(t);
		return t;
	}

	static Thing find(StandInServer.Role role, int id) {
		for (Thing t : role.things)
			if (t.id == id) return t;
		return null;
	}

	/** 1204 type 1: one item card [id, owner, count, 0, grade, bag cell, 0, 0, price, code, name,
	 *  flags (0x80 a stack: the bag shows its count), slot (a potion: its group), 0, icon]; equipment sends its durability
	 *  now/most in place of count/0 (the repair window reads them there: Smith.java). */
	static Rec card(StandInServer.Role role, Thing t) {
		Object[] tpl = template(t.code);
		String what = (String) tpl[3];
		int slot = what.charAt(0) == 'e' ? Integer.parseInt(what.substring(1)) : 0;
		// value 13: equipment's slot; a potion's group in its tens (1 生命, 2 法力: the auto-potion page's pickers keep their own)
		int group = what.equals("hp") ? 10 : what.equals("mp") ? 20 : slot;
		Rec card = new Rec(1204, by(1), t.id, role.id, sh(slot == 0 ? t.count : t.durability), sh(slot == 0 ? 0 : Smith.MOST), by(t.grade), sh(Math.max(0, cell(role, t))), sh(0), 0, (Integer) tpl[2],
				t.code, (String) tpl[1], sh(slot == 0 ? 0x80 : 0), sh(group), by(0), sh(icon(t.code)));
		if (t.code == Fight.POTION) // its cast record [5..21]: group 0 (self), range 0, ready ([13] 0), cooldown group 100
			card.add(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0);
		return card;
	}

	/** 1015 [0, player id, pair count, (attribute, value)..]: gold 15, hp 10, mp 12. */
	static Rec stats(StandInServer.Role role) {
		return new Rec(1015, by(0), role.id, 3, 15, role.gold, 10, role.hp, 12, role.mp); // 33 is the status (Fight.DEAD)
	}

	/** 1009 item actions. */
	static void itemAction(GameDesk desk, StandInServer.Role role, Rec r) {
		int action = r.i(0);
		if (action == 56) { // 整理 [byte 0]: the bag's items close up in the catalogue's order
			sort(desk, role);
			return;
		}
		if (action != 3 && action != 4 && action != 5 && action != 6 && action != 29 && action != 30)
			return; // other 1009 sub-commands (lists, skills, repairs..) are not served; the guild warehouse's are GuildStore's
		// 29/30 [npc id, item id, byte]; the others [item id, ..]
		Thing t = find(role, action == 29 || action == 30 ? r.i(2) : r.i(1));
		if (t == null) {
			desk.send(new Rec(1004, sh(2018), "物品不存在！", "", ""));
			return;
		}
		String what = (String) template(t.code)[3];
		switch (action) {
		case 3: // drop [id]
			role.things.remove(t);
			desk.send(new Rec(1009, sh(4), t.id));
			return;
		case 4: // use [id, player id]
			if (what.charAt(0) == 'e') {
				equip(desk, role, t);
				return;
			}
			if (what.equals("hp")) role.hp = Math.min(300, role.hp + 100);
			else role.mp = Math.min(120, role.mp + 50);
			take(desk, role, t, 1);
			desk.send(stats(role));
			return;
		case 5: // equip [id, 0, 0]
			if (what.charAt(0) == 'e') equip(desk, role, t);
			return;
		case 6: // unequip [id, slot, 0]
			if (t.grade > 0) {
				t.grade = 0;
				desk.send(new Rec(1009, sh(6), t.id));
				desk.send(card(role, t));
			}
			return;
		case 29: // into the warehouse (the client took it out of the bag already)
			if (t.grade == 0) {
				t.grade = GRADE_STORAGE;
				desk.send(card(role, t));
			}
			return;
		case 30: // out of the warehouse into the bag
			if (t.grade == GRADE_STORAGE) {
				t.grade = 0;
				desk.send(card(role, t));
			}
			return;
		}
	}

	/**
	 * 1009/56, the bag's 整理: its items take the cells 0.. in the catalogue's order (the gaps close), answered as
	 * the client reads the order (PacketDispatcher.handleStateMessage): 1009 [58, int n, n item ids], rank = place.
	 */
	private static void sort(GameDesk desk, StandInServer.Role role) {
		List<Thing> bag = new java.util.ArrayList<>();
		for (Thing t : role.things)
			if (t.grade == 0) bag.add(t);
		bag.sort(java.util.Comparator.comparingInt((Thing t) -> java.util.Arrays.asList(CATALOGUE).indexOf(template(t.code))).thenComparingInt(t -> t.id));
		Rec order = new Rec(1009, sh(58), bag.size());
		for (int i = 0; i < bag.size(); i++) {
			bag.get(i).pos = i;
			order.add(bag.get(i).id);
		}
		desk.send(order);
	}

	private static void equip(GameDesk desk, StandInServer.Role role, Thing t) {
		int slot = Integer.parseInt(((String) template(t.code)[3]).substring(1));
		for (Thing o : role.things)
			if (o != t && o.grade == slot) {
				o.grade = 0;
				desk.send(new Rec(1009, sh(6), o.id));
				desk.send(card(role, o));
			}
		t.grade = slot;
		desk.send(card(role, t));
	}

	/** Takes n of a bag item: 1204 with the new count, or 1009/4 when none is left. */
	static void take(GameDesk desk, StandInServer.Role role, Thing t, int n) {
		t.count -= n;
		if (t.count > 0) {
			desk.send(card(role, t));
		} else {
			role.things.remove(t);
			desk.send(new Rec(1009, sh(4), t.id));
		}
	}

	/** 1033/10 [goods code or row, (short count)]: buy from the shop with gold. */
	static void buy(GameDesk desk, StandInServer.Role role, Rec r) {
		int which = r.i(1), count = Math.min(99, r.size() > 2 ? r.i(2) : 1);
		if (count < 1) { // the quantity dialog's OK with 0
			desk.send(new Rec(1004, sh(2018), "购买数量不能为0！", "", ""));
			return;
		}
		Object[] tpl = template(which);
		int[] mall = null;
		for (int[] m : MALL)
			if (m[0] == which && inMall.contains(role.id)) mall = m;
		if (mall != null) tpl = new Object[] {mall[0], template(mall[0])[1], mall[2]}; // the mall's goods at its price
		else if (inMall.contains(role.id)) tpl = null; // not the mall's
		else if (tpl == null && which >= 0 && which < CATALOGUE.length) tpl = CATALOGUE[which]; // the shop's row
		if (tpl == null) {
			desk.send(new Rec(1004, sh(2018), "没有这件商品。", "", ""));
			return;
		}
		int price = (Integer) tpl[2] * count;
		if (role.gold < price) {
			desk.send(new Rec(1004, sh(2018), "金币不足！", "", ""));
			return;
		}
		if (!fits(role, (Integer) tpl[0])) {
			desk.send(new Rec(1004, sh(2018), "背包已满！", "", ""));
			return;
		}
		role.gold -= price;
		desk.send(card(role, give(role, (Integer) tpl[0], count)));
		desk.send(stats(role));
		desk.send(new Rec(1004, sh(2018), "购买成功：" + tpl[1] + "×" + count, "", ""));
	}

	/**
	 * The shop window (1010/186 screen 44, mode 0), then its goods as the 1510 table the client keeps
	 * for the 购买 tab (PacketDispatcher.handleSlotTable): [byte 0, int 0, int 0, int 0, short n,
	 * n x (int code, int price, name, short kind, short amount, short icon, description)]; the client
	 * numbers the rows 0.., which 1033/10 then names.
	 */
	static void openShop(GameDesk desk, StandInServer.Role role) {
		inMall.remove(role.id);
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 44, sh(186)));
		Rec table = new Rec(1510, by(0), 0, 0, 0, sh(CATALOGUE.length));
		for (Object[] t : CATALOGUE)
			table.add((Integer) t[0], (Integer) t[2], (String) t[1], sh(0), sh(1), sh((Integer) t[4]), t[1] + "：价格" + t[2]);
		desk.send(table);
	}

	/** The warehouse (1010/186 screen 19, mode 2879: the personal one), its size, then the stored items as cards. */
	static void openWarehouse(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1010, 0, role.id, sh(0), sh(2879), sh(0), 19, sh(186)));
		desk.send(new Rec(1015, by(0), role.id, 1, 74, STORAGE_CELLS)); // the warehouse's size (attribute 74)
		for (Thing t : role.things)
			if (t.grade == GRADE_STORAGE) desk.send(card(role, t));
	}

	/**
	 * 1009 [short 10|11, int keeper, int amount]: gold into (10) or out of (11) the warehouse (Role.stored, the 1605 value
	 * 16, which the client reads as the stored gold: the warehouse's 可取金币 panel). The client's warehouse gold dialogs
	 * had no request; they send the warehouse's own 1009 shape (PacketDispatcher.sendBattleAction, whose [int, int]
	 * branch names 10 and 11 beside the item moves 29/30) -> 1015 [15 gold, 16 stored] + 1004/2018 a notice.
	 */
	static void storeGold(GameDesk desk, StandInServer.Role role, Rec r) {
		boolean in = r.i(0) == 10;
		int amount = r.i(2);
		if (amount <= 0 || amount > (in ? role.gold : role.stored)) {
			desk.send(new Rec(1004, sh(2018), in ? "金币不足！" : "仓库金币不足！", "", ""));
			desk.send(new Rec(1015, by(0), role.id, 2, 15, role.gold, 16, role.stored)); // ends the busy wait
			return;
		}
		role.gold += in ? -amount : amount;
		role.stored += in ? amount : -amount;
		desk.send(new Rec(1015, by(0), role.id, 2, 15, role.gold, 16, role.stored));
		desk.send(new Rec(1004, sh(2018), (in ? "存入金币：" : "取出金币：") + amount, "", ""));
	}

	/** 1508/1: the mall's goods [1, n, n x (code, category, price, name, label, icon)]; the label is what its buy box shows. */
	static Rec mall(StandInServer.Role role) {
		inMall.add(role.id);
		Rec r = new Rec(1508, by(1), by(MALL.length));
		for (int[] m : MALL) {
			Object[] t = template(m[0]);
			r.add(m[0], by(m[1]), m[2], (String) t[1], t[1] + "：价格" + m[2], sh((Integer) t[4]));
		}
		return r;
	}

	/** The coin shop's recharge/payment request: billing, so unpaid unless a test set it paid. */
	static Rec recharge(StandInServer server) {
		return new Rec(1004, sh(2018), server.paid ? "充值成功！" : "未支付：充值没有完成。", "", "");
	}

	/** 1041 [skill, mover id, mover kind, target id, target kind, ..]: 1416 with the damage dealt; true when it killed. */
	static boolean cast(GameDesk desk, StandInServer.Role role, Rec r, List<int[]> hp) {
		int target = r.i(3), kind = r.i(4);
		boolean killed = false;
		Rec result = new Rec(1416, role.id, by(0), sh(target == 0 ? 0 : 1));
		if (target != 0) {
			int[] life = null;
			for (int[] h : hp)
				if (h[0] == target) life = h;
			if (life == null) hp.add(life = new int[] {target, 500});
			int damage = 20 + random.nextInt(21);
			life[1] = Math.max(0, life[1] - damage);
			int code = Integer.numberOfTrailingZeros(Math.max(1, kind));
			result.add(target, 2000000 + code * 10000 + 22 * 10, damage, life[1]);
			if (life[1] == 0) {
				hp.remove(life);
				killed = true;
			}
		}
		desk.send(result);
		return killed;
	}
}
