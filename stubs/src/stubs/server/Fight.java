package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Combat: the role's skills (1103/0 rows, 1103/38 the basic attack), its hot bar (1523/1 shortcut
// rows), casts 1041 (skills hurt the target and a living monster hits back; items heal the caster)
// answered with 1416 results (a monster killed gives the role experience, 1015 attribute 18, and comes back
// after 6 s), and death: a role whose hp reaches 0 gets the dead bit (1015 attribute
// 33) and the revive options (2031/1), and its choice 1049 [1, choice, id] brings it back. Skill rows follow the client's 22-value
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
			{3, "蓄力斩", 20, 2, 3000, 1500, 3, 320},
			{4, "旋风斩", 15, 2, 5000, 0, 4, 200}, // 4, 5: taught by the village chief (Skills.TAUGHT)
			{5, "疾风刺", 15, 3, 5000, 0, 5, 180}};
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
		n.model = 310000; // a body id (MapActor.createSprite group 3): the figure d1000000, as the maps' NPCs
		n.x = x;
		n.y = y;
		n.name = name;
		m.npcs.add(n);
		return n.id;
	}

	/** 1605/10 the hostile kinds, 1103/0 the skill list, 1103/38 the basic attack, 1523/1 the hot bar: slots 28.. hold the skills. */
	static void skills(GameDesk desk, StandInServer.Role role) {
		desk.send(new Rec(1605, by(10), sh(1), sh(MONSTERS))); // the hostile kinds (NPC row [15])
		Rec list = new Rec(1103, sh(0), 0);
		int n = 0;
		for (Object[] s : SKILLS)
			if ((Integer) s[0] == 1 || Skills.find(Skills.active(role), (Integer) s[0]) != null) { // the learned ones
				list.add(row(s, Skills.level(role, (Integer) s[0])));
				n++;
			}
		list.v.set(1, n);
		desk.send(list);
		desk.send(new Rec(1103, sh(38), 1).add(row(SKILLS[0], 1)));
		desk.send(Skills.bar(role)); // the hot bar's skill slots are the skill window's active slots (Skills)
	}

	/** 1103/0 with one skill's cast record (a skill just learned). */
	static Rec skillRecord(int id) {
		for (Object[] s : SKILLS)
			if ((Integer) s[0] == id) return new Rec(1103, sh(0), 1).add(row(s, 1));
		return null;
	}

	private static Object[] row(Object[] s, int level) {
		int cost = (Integer) s[2];
		// [13] the running cooldown (0: ready; the server starts it with effect 37), [18] its cooldown group
		return new Object[] {s[1], s[0], level, by(1), s[6], cost > 0 ? 2 : 0, cost * 10 + 2, 1, 10, (Integer) s[0] == 1 ? 1 : 0,
				0, 0, s[3], 0, 0, 0, s[5], 0, s[0], 0, 0, 0};
	}

	/** 1041 [type 1 skill | 2 item, mover, kind, target, kind, skill or item id, level, x, y]. */
	static boolean cast(GameDesk desk, StandInServer.Role role, Rec r, List<int[]> lives) {
		if (role.dead) return false;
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
		if (target == 0 || target == role.id || role.dead) return;
		for (Maps.Npc n : desk.server.maps.get(role.map).npcs)
			if (n.id == target && n.deadUntil != 0) return; // a killed monster takes no blow until it is back
		int[] life = null;
		for (int[] h : lives)
			if (h[0] == target) life = h;
		if (life == null) lives.add(life = new int[] {target, kind == 64 ? 300 : 500}); // a player (kind 64): its 1014 hp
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
				if (n.id == target) {
					n.deadUntil = System.currentTimeMillis() + 6000;
					killed(desk, role, n);
				}
		} else if (kind == 8) {
			strike(desk, role, target);
		}
	}

	/**
	 * A monster killed by the role (its 1416 took the hp to 0: the client lays it down, dead): the role gets the
	 * kill's experience as its own attribute 18 (1015 [0, id, 1, 18, exp]; the HUD's bar reads it against 19) and a
	 * notice; the monster stays dead on the server (no blow, no 2030 row) until walkStandIns sends it back.
	 */
	private static void killed(GameDesk desk, StandInServer.Role role, Maps.Npc n) {
		role.exp += KILL_EXP;
		desk.send(new Rec(1015, by(0), role.id, 1, 18, role.exp));
		desk.send(new Rec(1004, sh(2018), "击败" + n.name + "，获得经验" + KILL_EXP + "。", "", ""));
	}

	/** The experience a kill gives. */
	static final int KILL_EXP = 20;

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
			die(desk, role, "你被击败了！");
	}

	/** A fallen stand-in player's status on the client: 1015 [0, its id, 1, attribute 33, DEAD] (Unit's flags). */
	static void fallen(GameDesk desk, Maps.Map m, int id) {
		for (Maps.Walker w : m.walkers)
			if (w.id == id && w.dead) desk.send(new Rec(1015, by(0), id, 1, 33, DEAD));
	}

	/**
	 * 1049 [1, 0, id] with another's id: the role rescues a fallen stand-in player on its map, which stands
	 * up (its status without DEAD, to every role on the map) and thanks it; anything else is refused.
	 */
	private static void rescue(GameDesk desk, StandInServer.Role role, int id) {
		for (Maps.Walker w : desk.server.maps.get(role.map).walkers)
			if (w.id == id && w.dead) {
				w.dead = false;
				for (GameDesk d : desk.server.sessions)
					if (d.inWorld && d.role.map == role.map) d.send(new Rec(1015, by(0), id, 1, 33, 0));
				desk.send(new Rec(1004, sh(2001), "多谢相救！", w.name, role.name)); // a whisper from the rescued
				return;
			}
		desk.send(new Rec(1004, sh(2018), "无法救援！", "", ""));
	}

	/** The player's status bit for death (its attribute 33; the client's isStunned). */
	static final int DEAD = 0x20;
	/** The revive options, in the order of the 1049 choice: 0 back in town, 1 here (half hp, the client asks first). */
	static final String[] REVIVE = {"回城复活", "原地复活"};

	/** Dead: 1015 attribute 33 with the dead bit, then the revive choice (2031 [short 1, title, options]: MainScene.showMenu). */
	static void die(GameDesk desk, StandInServer.Role role, String why) {
		role.dead = true;
		desk.send(new Rec(1015, by(0), role.id, 1, 33, DEAD));
		desk.send(new Rec(2031, sh(1), why + "_请选择复活方式：", REVIVE[0], REVIVE[1]));
	}

	/**
	 * 1049 [short 1, byte choice, id]: the dead role's choice. 0: full hp at the first map's start tile;
	 * 1: half hp where it fell. 1015 clears the dead bit and sets the hp (attribute 10).
	 */
	static void revive(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(0) == 1 && r.i(1) == 0 && r.i(2) != role.id) {
			rescue(desk, role, r.i(2));
			return;
		}
		if (r.i(0) != 1 || !role.dead || r.i(2) != role.id || r.i(1) < 0 || r.i(1) >= REVIVE.length) return;
		role.dead = false;
		role.hp = r.i(1) == 0 ? 300 : 150;
		desk.send(new Rec(1015, by(0), role.id, 2, 10, role.hp, 33, 0));
		if (r.i(1) == 0) {
			Maps.Map home = desk.server.maps.get(desk.server.firstMap);
			desk.changeMap(home.id, home.startX, home.startY);
		}
	}
}
