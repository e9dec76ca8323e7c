package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Combat: the role's skills (1103/0 rows, 1103/38 the basic attack), its hot bar (1523/1 shortcut
// rows), casts 1041 (skills hurt the target and a living monster hits back; items heal the caster)
// answered with 1416 results, and death: a role whose hp reaches 0 gets the revive question (1049),
// and its answer 1049 [1, choice, id] brings it back. Skill rows follow the client's 22-value
// record (BattleController: [0] name, [1] id, [2] level, [3] byte = skill, [4] icon, [5] cost stat,
// [6] cost*10 + 2, [7] record type, [8] group*10, [9] 0 = global cooldown, [12] range,
// [13] running cooldown ms, [15] cast state, [16] cast ms, [21] type).

import java.util.List;
import java.util.Random;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Fight {
	/** id, name, MP cost, range, cooldown ms, cast ms, icon (shortcut code 9000000 + icon), damage. */
	static final Object[][] SKILLS = {
			{1, "普通攻击", 0, 1, 0, 0, 1, 30},
			{2, "重击", 10, 2, 8000, 0, 2, 150},
			{3, "蓄力斩", 20, 2, 3000, 1500, 3, 320}};
	/** The potion that casts (the client builds cast records for codes 2020000000..2029999999). */
	static final int POTION = 2020000001;
	/** What a monster's strike takes from the role. */
	static final int STRIKE = 60;
	/** The kind (NPC row [15]) of monsters: hostile to roles. */
	static final int MONSTERS = 8;
	private static final Random random = new Random();

	static int addMonster(Maps.Map m, String name, int x, int y) {
		Maps.Npc n = new Maps.Npc();
		n.id = 300001 + m.npcs.size();
		n.type = 2; // stands still (the client makes types 200/201 wander)
		n.model = 1000000;
		n.x = x;
		n.y = y;
		n.name = name;
		m.npcs.add(n);
		return n.id;
	}

	/** 1605/10 the hostile kinds, 1103/0 the skill list, 1103/38 the basic attack, 1523/1 the hot bar: slots 28.. hold the skills. */
	static void skills(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1605, by(10), sh(1), sh(MONSTERS))); // the hostile kinds (NPC row [15])
		Rec list = new Rec(1103, sh(0), SKILLS.length);
		for (Object[] s : SKILLS)
			list.add(row(s));
		desk.send(list);
		desk.send(new Rec(1103, sh(38), 1).add(row(SKILLS[0])));
		desk.send(Skills.bar(role)); // the hot bar's skill slots are the skill window's active slots (Skills)
	}

	private static Object[] row(Object[] s) {
		int cost = (Integer) s[2];
		// [13] the running cooldown (0: ready; the server starts it with effect 37), [18] its cooldown group
		return new Object[] {s[1], s[0], 1, by(1), s[6], cost > 0 ? 2 : 0, cost * 10 + 2, 1, 10, (Integer) s[0] == 1 ? 1 : 0,
				0, 0, s[3], 0, 0, 0, s[5], 0, s[0], 0, 0, 0};
	}

	/** 1041 [type 1 skill | 2 item, mover, kind, target, kind, skill or item id, level, x, y]. */
	static boolean cast(GameDesk desk, StandInServer.Role role, Rec r, List<int[]> lives) {
		if (role.hp == 0) return false;
		if (r.i(0) == 2) {
			useItem(desk, role, r.i(5));
			return false;
		}
		Object[] skill = SKILLS[0];
		for (Object[] s : SKILLS)
			if ((Integer) s[0] == r.i(5)) skill = s;
		int cast = (Integer) skill[5];
		if (cast == 0) {
			hit(desk, role, r, skill, lives);
			return false;
		}
		// A cast time: the result comes when it ends, unless the role moved (1415) before.
		final Object[] chosen = skill;
		java.util.TimerTask task = new java.util.TimerTask() {
			@Override
			public void run() {
				synchronized (desk.server.world) {
					if (casting.remove(desk) == this) hit(desk, role, r, chosen, lives);
				}
			}
		};
		casting.put(desk, task);
		timer.schedule(task, cast);
		return false;
	}

	/** 1415 [short 1, mover, 0, skill, level]: the role moved during its cast. */
	static void cancel(GameDesk desk) {
		java.util.TimerTask task = casting.remove(desk);
		if (task != null) task.cancel();
	}

	private static final java.util.Map<GameDesk, java.util.TimerTask> casting = new java.util.HashMap<>();
	private static final java.util.Timer timer = new java.util.Timer("stand-in casts", true);

	/**
	 * The result 1416 [caster, kind 0, n results: target, hit 22 (2 values, target kind code), damage, hp left;
	 * and for a skill with a cooldown: caster, effect 37, group, ms];
	 * a killed NPC comes back after 6 s, a living monster hits back.
	 */
	private static void hit(GameDesk desk, StandInServer.Role role, Rec r, Object[] skill, List<int[]> lives) {
		int target = r.i(3), kind = r.i(4);
		if (target == 0 || target == role.id || role.hp == 0) return;
		int[] life = null;
		for (int[] h : lives)
			if (h[0] == target) life = h;
		if (life == null) lives.add(life = new int[] {target, 500});
		int damage = (Integer) skill[7] + random.nextInt(10);
		life[1] = Math.max(0, life[1] - damage);
		int code = Integer.numberOfTrailingZeros(Math.max(1, kind));
		Rec result = new Rec(1416, role.id, by(0), sh(1), target, 2000000 + code * 10000 + 220, damage, life[1]);
		if ((Integer) skill[4] > 0) { // the skill's cooldown starts: effect 37 [group, ms] on the caster
			result.v.set(2, sh(2));
			result.add(role.id, 2000000 + 370, skill[0], skill[4]);
		}
		desk.send(result);
		if (life[1] == 0) {
			lives.remove(life);
			for (Maps.Npc n : desk.server.maps.get(role.map).npcs)
				if (n.id == target) n.deadUntil = System.currentTimeMillis() + 6000;
		} else if (kind == 8) {
			strike(desk, role, target);
		}
	}

	/** A cast potion: 1416 sets the caster's hp (effect 23), the bag count and 1015 follow. */
	private static void useItem(GameDesk desk, StandInServer.Role role, int id) {
		Goods.Thing t = Goods.find(role, id);
		if (t == null || t.code != POTION) return;
		role.hp = Math.min(300, role.hp + 150);
		// hp set (effect 23), and the potion's cooldown (effect 37, group 100 of its record) starts
		desk.send(new Rec(1416, role.id, by(0), sh(2), role.id, 1000000 + 230, role.hp, role.id, 2000000 + 370, 100, 5000));
		t.count--;
		if (t.count > 0) desk.send(Goods.card(role, t));
		else {
			role.things.remove(t);
			desk.send(new Rec(1009, sh(4), t.id));
		}
		desk.send(Goods.stats(role));
	}

	/** The monster hits back: 1416 [monster, kind 8 (code 3), 1 result, role, hit 22, damage, hp left]. */
	private static void strike(GameDesk desk, StandInServer.Role role, int monster) {
		int damage = STRIKE + random.nextInt(5);
		role.hp = Math.max(0, role.hp - damage);
		desk.send(new Rec(1416, monster, by(3), sh(1), role.id, 2000000 + 220, damage, role.hp));
		if (role.hp == 0)
			desk.send(new Rec(1049, 1049, "你已死亡！", by(1), by(1), by(2), "原地复活", "回城复活"));
	}

	/** 1049 [short 1, byte choice, id]: the dead role comes back with full hp. */
	static void revive(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) != 1 || role.hp > 0 || r.i(2) != role.id) return;
		role.hp = 300;
		desk.send(new Rec(1416, role.id, by(0), sh(1), role.id, 1000000 + 230, role.hp));
		desk.send(Goods.stats(role));
	}
}
