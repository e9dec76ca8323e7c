package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// One game-server connection (socket link, records framed by an i32 length; or, with no socket,
// the HTTP face's session of a type 0 client, through the Gateway): login by token
// (1052), role list 1080, role creation 1602/1082/1001, enter/delete 1081, the enter-game
// record 1605, the map as 1311 chunks with placement 1010/137, portals 2498 and 1010/130,
// travel 1145, moves 1005/1014, NPC rows 2030, NPC labels 1147, NPC talk 2031/2032, chat 1004, friends 1019,
// profiles 1303; items and casts go to Goods, paged lists to Lists. Value layouts follow what
// the client's handlers read (PacketHandler / PacketDispatcher).

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Random;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class GameDesk implements Runnable {
	/** Portrait (1..12) -> model id, as the role-creation screen orders them. */
	static final int[] MODELS = {111000, 211000, 131000, 231000, 222000, 242000, 113000, 123000, 134000, 234000, 144000, 244000};
	static final String[] CLASSES = {"剑客", "术士", "猎手", "刺客", "法师", "游侠"};
	static final String[] SURNAMES = {"赵", "钱", "孙", "李", "周", "吴", "郑", "王"};
	static final String[] GIVEN = {"云", "风", "雪", "月", "星", "海", "山", "林", "青", "羽"};
	private static final Random random = new Random();
	private static int ticks;

	final StandInServer server;
	private final Socket socket;
	private DataOutputStream out;
	StandInServer.Account account;
	StandInServer.Role role;
	/** In the world on role.map (after the map was sent). */
	volatile boolean inWorld;
	boolean heldMap;
	private int portrait = 1;
	private Maps.Npc talking;
	private boolean itemsSent;
	/** A cross-map route's last leg {map, x, y}, sent on arrival there. */
	private int[] routeLeg;
	/** The map cursor's catalogue (1312/6..9) was sent on this connection (Cursor.open). */
	boolean catalogueSent;
	/** Whose diary the last 1127/5 asked for (its page 1101/21 names no one: Journal). */
	int diaryOf;
	/** The kind of the last ranking asked for (1151/4 [.., code]: 10 战力, 40 等级, 65 财富). */
	int lastRankMode;
	/** Targets hit by this player's casts: {id, hp left}. */
	private final java.util.List<int[]> lives = new java.util.ArrayList<>();
	/** The HTTP face (no socket: type 0's game link through the gateway): the records for the next reply. */
	private final java.util.List<Rec> queued = new java.util.ArrayList<>();

	GameDesk(StandInServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				Rec r = Rec.parse(record);
				server.log.accept("recv " + r);
				synchronized (server.world) {
					handle(r);
				}
			}
		} catch (IOException e) {
		} finally {
			inWorld = false;
			server.sessions.remove(this);
			close();
		}
	}

	void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}

	synchronized void send(Rec r) {
		if (socket == null) {
			queued.add(r);
			return;
		}
		if (out == null) return;
		server.log.accept("send " + r);
		try {
			byte[] b = r.bytes();
			out.writeInt(b.length);
			out.write(b);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	/**
	 * The HTTP face: handles a POST's records as the socket session does and answers with what the session
	 * queued since the last POST (at most 255, the body's count byte; the rest waits for the next).
	 */
	java.util.List<Rec> post(java.util.List<Rec> records) {
		synchronized (server.world) {
			for (Rec r : records)
				handle(r);
		}
		synchronized (this) {
			java.util.List<Rec> part = queued.subList(0, Math.min(255, queued.size()));
			java.util.List<Rec> reply = new java.util.ArrayList<>(part);
			part.clear();
			return reply;
		}
	}

	private void handle(Rec r) {
		switch (r.op) {
		case 1052: { // [server index, type, byte, byte, byte, bytes key (token), bytes name, nonce]
			byte[] key = r.b(5);
			account = key.length == 4 ? server.world.tokens.get(ByteBuffer.wrap(key).getInt()) : null;
			if (account == null) {
				send(AccountDesk.error("登录已失效，请重新登录！"));
				return;
			}
			send(roleList());
			return;
		}
		case 1602: // [byte 1, int portrait]: the portrait texts
			portrait = Math.max(1, Math.min(12, r.i(1)));
			Rec texts = new Rec(1602, by(MODELS.length));
			for (int i = 0; i < MODELS.length; i++)
				texts.add(i + 1, CLASSES[i / 2] + (i % 2 == 0 ? "（男）" : "（女）") + "：擅长" + (i / 2 % 2 == 0 ? "近战" : "远程"), 0);
			send(texts);
			return;
		case 1082: // [short 2]: a random name
			send(new Rec(1082, SURNAMES[random.nextInt(SURNAMES.length)] + GIVEN[random.nextInt(GIVEN.length)]
					+ GIVEN[random.nextInt(GIVEN.length)], by(portrait), sh(2)));
			return;
		case 1001:
			createRole(r);
			return;
		case 1081: { // [role id, byte 0 enter | 1 delete | 2 exit | 3 back to the role list, ..]
			int sub = r.i(1);
			StandInServer.Role found = null;
			for (StandInServer.Role x : account == null ? new StandInServer.Role[0] : account.roles)
				if (x != null && x.id == r.i(0)) found = x;
			if (sub == 0 && found != null) {
				enter(found);
			} else if (sub == 1 && found != null) {
				account.roles[found.slot] = null;
				send(new Rec(1081, found.id, by(1)));
			} else if (sub == 2 || sub == 3) {
				leaveWorld();
				send(new Rec(1081, r.i(0), by(sub)));
				if (sub == 3) send(roleList());
			}
			return;
		}
		case 1097:
			if (account != null && account.guest) // guest registration (Guests)
				send(Guests.register(server.world, account, r));
			else
				send(AccountDesk.changePassword(server.world, account, r));
			return;
		}
		if (role == null)
			return;
		switch (r.op) {
		case 1010: // [0, id, p1, p2, 0, p3, action]
			if (r.i(6) == 137) sendMap();
			else if (r.i(6) == 105) arrived();
			else if (r.i(6) == 130 && r.i(1) == role.map) usePortal(r.i(5), r.i(2), r.i(3));
			return;
		case 1005: // [id, facing*1000000 + x*1000 + y, map]
			if (r.i(2) == role.map)
				move(r.i(1) / 1000 % 1000, r.i(1) % 1000, r.i(1) / 1000000 % 10);
			return;
		case 1014: // [id]: who is this?
			for (Maps.Walker w : map().walkers)
				if (w.id == r.i(0)) send(unitRecord(w.id, 111000, w.name, w.x, w.y, 20));
			Fight.fallen(this, map(), r.i(0)); // a fallen stand-in: its dead status (1015 attribute 33)
			for (GameDesk d : server.sessions)
				if (d != this && d.inWorld && d.role.id == r.i(0) && d.role.map == role.map)
					send(unitRecord(d.role.id, d.role.model, d.role.name, d.role.x, d.role.y, d.role.level));
			return;
		case 2030: // [byte 0, int id]: an unknown NPC row (a killed one has none until it is back)
			for (Maps.Npc n : map().npcs)
				if (n.id == r.i(1) && n.deadUntil == 0) sendNpc(n);
			return;
		case 1147: // [byte 1, int id]: an NPC's label (its frame's tap: Companion.updateHealthState), answered as
			// PacketDispatcher.handleLoadingBar reads it, [byte 1, id, text] (the text panel shows it): its name and place
			for (Maps.Npc n : map().npcs)
				if (r.i(0) == 1 && n.id == r.i(1)) send(new Rec(1147, by(1), n.id, n.name + "（" + map().name + " " + n.x + "," + n.y + "）"));
			return;
		case 2031: // [npc id, 0, byte x, byte y, 0, 0]
			talking = null;
			for (Maps.Npc n : map().npcs)
				if (n.id == r.i(0)) talking = n;
			if (talking != null) talk(talking);
			else send(new Rec(1009, sh(0))); // no such NPC: only the busy wait to clear
			return;
		case 2032: // [0, 0, point id, 0, byte code, byte 101 choice | 102 open, text]
			if (WorldMap.talk(this, role, r)) return; // a world map point's page and its choices (WorldMap)
			if (r.i(5) == 101) choose(r.i(4), r.s(6));
			else talkAtPoint(r.i(2));
			return;
		case 1004: // [short channel, text, sender, target] (PacketDispatcher.sendTextMessage)
			Social.chat(server, this, role.name, r.i(0), r.s(1), r.s(3));
			return;
		case 1009:
			if (Smith.repair(this, role, r)) return; // 14/15 repairs (Smith)
			if (r.i(0) == 10 || r.i(0) == 11) { // [10|11, keeper, amount] gold into / out of the warehouse (Goods)
				Goods.storeGold(this, role, r);
				return;
			}
			if (GuildStore.handle(server, this, role, r)) return; // the guild warehouse: 128/141 items, 137-139 claims (GuildStore)
			if (r.i(0) == 37) { // 37 compare (Items)
				Items.compare(this, role, r);
				return;
			}
			Goods.itemAction(this, role, r);
			return;
		case 1032: // [byte 1, item id, 0]: an item's view (Items); skills 8, 24, 9 (Skills)
			if (r.i(0) == 1) Items.view(this, role, r);
			else if (r.i(0) == 16 && Window145.view(this, role, r)) return; // the special shop's goods
			else Skills.ask(this, role, r); // 8 / 24 a skill's view, 9 an upgrade
			return;
		case 1033: // [short 10, goods, (short count)] buy, or buy back a sold item (BuyBack); [short 9, 1] the buy-back list
			if (r.i(0) == 9) BuyBack.list(this, role);
			else if (r.i(0) == 10 && !BuyBack.buy(this, role, r) && !Window145.buy(this, role, r)) Goods.buy(this, role, r);
			else if (r.i(0) == 11) BuyBack.sale(this, role, r); // [byte 11, id, 0, 0, 1, code, count, ""] a sale
			return;
		case 1534: // item crafts: forge 11-12, upgrade 21-22, enchant 25-27, socket 28 (Workshop)
			Workshop.handle(this, role, r);
			return;
		case 1508: // [short 1]: the mall
			if (r.i(0) == 1) send(Goods.mall(role));
			return;
		case 1204: // the coin shop: 1204/1 its goods (a paged list), any other sub-command buys: billing
			if (r.i(0) != 1) send(Goods.recharge(server));
			break;
		case 1041:
			if (Pk.held(server, this, role, r)) return; // at a player in a team: the client is asked first (1158)
			if (Fight.cast(this, role, r, lives))
				for (Maps.Npc n : map().npcs)
					if (n.id == r.i(3)) n.deadUntil = System.currentTimeMillis() + 6000;
			return;
		case 1158: { // [byte 6, me, id]: the role agrees to PK the team of id (Pk); the held attack goes on
			Rec attack = Pk.answer(server, role, r);
			if (attack != null) Fight.cast(this, role, attack, lives);
			return;
		}
		case 1415: // [short 1, id, 0, skill, level]: a cast cancelled by moving
			Fight.cancel(this);
			return;
		case 1049: // [short 1, byte choice, id]: the revive answer
			Fight.revive(this, role, r);
			return;
		case 1578: // [byte 3] the world map's points, [byte 4] the maps of each point (WorldMap)
			WorldMap.ask(this, r);
			return;
		case 1145: // [byte 0, int map, byte x, byte y] travel to another map; [byte 3, int map] the next leg
			if (r.i(0) == 0) route(r.i(1), r.i(2), r.i(3));
			else if (r.i(0) == 3 && r.i(1) != role.map) {
				Maps.Portal p = portalTo(r.i(1));
				if (p != null) changeMap(p.map, p.tx, p.ty);
			} else if (r.i(0) == 3) {
				sendRoute();
			}
			return;
		case 1107: // guilds: [short 1, name] founds one (Guild); 1107/40-49, 12, 14 the pages (Lists)
			if (Guild.handle(server, this, role, r)) return;
			break;
		case 1023: // teams: [short 0, ..] create, 2 invite, 6 join, 51 members, 1/11 leave (Social, Teams); 1023/50 the list (Lists)
			if (Social.team(server, this, role, r)) return;
			break;
		case 1170: // [short 0, int inviter, byte yes]: the answer to a team invitation (Teams)
			Teams.invited(server, this, role, r);
			return;
		case 1132: // mentors: [short 1, id] takes an apprentice, [short 4, id] learns, [short 26, id] trains (Mentors)
			Mentors.handle(server, this, role, r);
			return;
		case 1171: // [short kind, byte 1, short row, byte yes]: an answer in the timed list 90 (Offers)
			Offers.answer(this, role, r);
			return;
		case 1157: // duels: [short 2, me, id] asks, [short 3, me, id] confirms against a team (Duels)
			Duels.handle(server, this, role, r);
			return;
		case 1019: // friends: [short 10, id, name] add, [short 14, id] remove (Social); 1019/15 the list (Lists)
			Social.friends(server, this, role, r);
			break;
		case 2402: // [short 1|6, int row id]: a notice opened in the list dialog (Notices); other subs are pages (Lists)
			if (r.i(0) == 1 || r.i(0) == 6) {
				Notices.open(this, r.i(1));
				return;
			}
			break;
		case 1527: // [short 1]: the list dialog (88) made: 1527 as PacketDispatcher.handleObjectUpdate reads it, [card id, list, n fields]: none
			if (r.i(0) == 1) send(new Rec(1527, 0, by(0), by(0)));
			return;
		case 1314: // [short 4]: the list dialog in mode 1: 1314 [4] (handleMenuFlag: its 每日活跃 tab, Dialogs.handleMenuSelection), then 1009 [0] ends the busy wait
			if (r.i(0) != 4) return;
			send(new Rec(1314, sh(4)));
			send(new Rec(1009, sh(0)));
			return;
		case 1205: // [short 7] 打开加锁 (the safety lock), [short sub, text] its password page (SafetyLock)
			SafetyLock.handle(this, role, r);
			return;
		case 1056: // trades with a stand-in player: [short 1, id] ask, 9 lock, 10 confirm, 4 cancel; 31 / 33 the trade setting (Trade)
			Trade.handle(server, this, role, r);
			return;
		case 1130: // [byte 3 | 4, id, npc] store / take back a pet, [byte 2 | 63, npc] the stored ones, [byte 10, id, byte] deploy / ride (Pets)
			Pets.storage(this, role, r);
			return;
		case 1127: // [byte 33 | 32, id]: a pet's profile pages (Pets); [byte 5, id] a player's diary (Journal)
			if (r.i(0) == 5) Journal.diary(this, r);
			else Pets.ask(this, role, r);
			return;
		case 1101: // [short kind, int arg]: window 66's pages, 22 quests, 1 camps, 21 the diary (Journal)
			Journal.page(this, role, r);
			return;
		case 1532: // [short 0 | 1 | 2]: 角色战力's tabs (Power)
			Power.page(this, role, r);
			return;
		case 1531: // [short 7]: 通知服务器 (Journal)
			Journal.notice(this, role, r);
			return;
		case 1521: // [short 4, first, rows, page, kind] skills by kind, [short 1, id] learn one (Skills)
			Skills.kinds(this, role, r);
			return;
		case 1103: // [short 83] the skill window, 71 a skill into a slot, 73 replace, 20 learn (Skills)
			Skills.handle(this, role, r);
			return;
		case 1523: // the key settings: [byte 2] opens them, [byte 3|7, id, key, target] binds a key, [byte 0] restores the defaults (Keys)
			Keys.handle(this, role, r);
			return;
		case 1006: // [byte 6|12|9, ..]: the own profile's pages (Profile)
			Profile.ask(this, role, r);
			return;
		case 1128: // [short 1, int id, short deltas.., short 1]: attribute points spent (Profile)
			Profile.spend(this, role, r);
			return;
		case 1312: // [short 5, 1, flag, x*1000+y] removes, [short 4, 1, code, x*1000+y, on] places a building (Cursor)
			Cursor.handle(this, role, r);
			return;
		case 1303: // [byte 1, int id, name, ..]: a player's profile (screen 7, mode 10 for another player)
			if (r.i(0) == 1) {
				int id = r.i(1) != 0 ? r.i(1) : Social.idOf(server, r.s(2)); // by name when the id is 0 (chat lines)
				send(new Rec(1010, 0, id, sh(0), sh(id == role.id ? 0 : 1), sh(0), 7, sh(186)));
				if (id != role.id) Trade.profile(server, this, id); // another player's title (Trade)
				if (id != role.id) Profile.other(server, this, id); // and its 基础 page (Profile)
				if (id == role.id) Profile.own(this, role); // the own row: the own 基础 page (the window the server opens asks nothing)
			}
			return;
		}
		if (r.op == 1151 && r.i(0) == 4)
			lastRankMode = r.i(4); // the ranking's kind (Social.rankings)
		if (Lists.grid(r.op, r.i(0)) != 0)
			send(Lists.page(server, this, r.op, r.i(0), r.i(1), r.i(2)));
	}

	private Maps.Map map() {
		return server.maps.get(role.map);
	}

	private Rec roleList() {
		Rec list = new Rec(1080, by(0));
		int n = 0;
		for (StandInServer.Role x : account.roles) {
			if (x == null) continue;
			n++;
			list.add(x.id, x.level, x.model, by(0), sh(0), x.name, by(x.slot), 0);
			for (int i = 8; i < 30; i++)
				list.add(1); // appearance parts: 1 leaves a part as the model has it
		}
		list.v.set(0, by(n));
		return list;
	}

	/** 1001 [name, 0, byte portrait, 0, short version, 0, "", byte slot, ...]. */
	private void createRole(Rec r) {
		if (account == null) return;
		String name = r.s(0).trim();
		for (StandInServer.Account a : server.world.accounts.values())
			for (StandInServer.Role x : a.roles)
				if (x != null && x.name.equals(name)) {
					send(new Rec(1004, sh(2018), "该昵称已被使用，请换一个！", "", ""));
					return;
				}
		int slot = r.i(7);
		if (slot < 0 || slot > 2 || account.roles[slot] != null) {
			slot = -1;
			for (int i = 2; i >= 0; i--)
				if (account.roles[i] == null) slot = i;
		}
		if (slot < 0) {
			send(new Rec(1004, sh(2018), "角色已满！", "", ""));
			return;
		}
		StandInServer.Role x = new StandInServer.Role();
		int k = server.world.nextRoleId++;
		if (k % 16 == 0) k = server.world.nextRoleId++;
		x.id = k * 0x800000; // high bits only: the client also reads this value as status flags
		x.name = name;
		x.portrait = Math.max(1, Math.min(12, r.i(2)));
		x.model = MODELS[x.portrait - 1];
		x.slot = slot;
		Maps.Map m = server.maps.get(server.firstMap);
		x.map = m.id;
		x.x = m.startX;
		x.y = m.startY;
		account.roles[slot] = x;
		Goods.starterKit(x);
		Journal.note(x, "创建角色");
		send(roleList());
		enter(x);
	}

	/** 1605 type 2: the player record the client builds its player from (AutoWalker's value layout). */
	private void enter(StandInServer.Role x) {
		leaveWorld();
		role = x;
		itemsSent = false;
		send(new Rec(1605, by(2), sh(0), x.id, x.model, x.name, by(x.level), by(0), 0, 0, Goods.BAG_CELLS,
				x.hp, 300, x.mp, 120, sh(100), x.gold, x.stored, 0, x.exp, 1000,
				"", by(0), by(0), "", 0, by(0), 0, "", 0, 0, 0, 0, 0, x.dead ? Fight.DEAD : 0, 0, // 33: the status
				sh(x.x), sh(x.y), 0, "", by(0), Guild.rank(server, x), account.guest ? 1 : Guild.idOf(server, x), "", 0, x.exp, sh(20), sh(10), 0)); // 40: the guild rank (1 leader); 41: a guest, else the guild id
	}

	private void leaveWorld() {
		if (role != null && inWorld)
			for (GameDesk d : server.sessions)
				if (d != this && d.inWorld && d.role.map == role.map)
					d.send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 0, sh(141)));
		inWorld = false;
	}

	/** The map header 1110, the map in 1311 chunks (pictures, index, tile table, map), then 1010/137 placement. */
	void sendMap() {
		Maps.Map m = map();
		byte[][] pictures = Maps.tilePictures();
		send(new Rec(1110, m.id, 0, 0, m.name));
		Journal.note(role, "来到" + m.name);
		send(new Rec(1311, by(10), 0, pictures[0]));
		send(new Rec(1311, by(14), 0, pictures[1]));
		send(new Rec(1311, by(12), 0, Maps.tileTable()));
		send(new Rec(1311, by(16), 0, Maps.mapData(m)));
		send(new Rec(1010, 0, role.id, sh(role.x), sh(role.y), sh(0), 0, sh(137)));
	}

	/** The client stands on the map (it answered 1010/105): NPCs, stand-in players and other roles. */
	private void arrived() {
		inWorld = true;
		Rec portals = new Rec(2498, by(0), by(map().portals.size()));
		for (int i = 0; i < map().portals.size(); i++) {
			Maps.Portal p = map().portals.get(i);
			portals.add(by(i + 1), sh(p.x), sh(p.y), p.label);
		}
		send(portals);
		if (!itemsSent) {
			itemsSent = true;
			for (Goods.Thing t : role.things)
				send(Goods.card(role, t));
			send(Goods.stats(role));
			Fight.skills(this, role);
			Pets.arrive(this, role); // the role's pet and mount (1126)
			if (role.dead) Fight.die(this, role, "你已阵亡！"); // entering dead: the revive options again
		}
		for (Maps.Npc n : map().npcs)
			if (n.deadUntil == 0) sendNpc(n);
		send(WorldMap.npcList(server, role.map)); // the NPC list's entries (scene 45)
		sendRoute();
		for (Maps.Walker w : map().walkers)
			send(moveRecord(w.id, w.x, w.y, 0));
		for (GameDesk d : server.sessions)
			if (d != this && d.inWorld && d.role.map == role.map) {
				send(moveRecord(d.role.id, d.role.x, d.role.y, d.role.facing));
				d.send(moveRecord(role.id, role.x, role.y, role.facing));
			}
	}

	private Maps.Portal portalTo(int mapId) {
		for (Maps.Portal p : map().portals)
			if (p.map == mapId) return p;
		return null;
	}

	/**
	 * A route to another map: walk to the portal (flag 1: ask 1145/3 for the next leg there), then
	 * to the tile on the target map. Only maps joined by one portal are found.
	 */
	void route(int mapId, int x, int y) {
		Maps.Portal p = portalTo(mapId);
		if (p == null || !server.maps.containsKey(mapId)) {
			send(new Rec(1004, sh(2018), "无法到达该地图！", "", ""));
			send(new Rec(1145, by(2), by(0), 0));
			return;
		}
		routeLeg = new int[] {mapId, x, y};
		send(new Rec(1145, by(2), by(2), role.map, by(p.x), by(p.y), by(1), mapId, by(x), by(y), by(0), WorldMap.npcAt(server, mapId, x, y)));
	}

	/** On the target map: 1145 type 2 with the last leg [map, x, y, 0], then the target id (0). */
	private void sendRoute() {
		if (routeLeg == null || routeLeg[0] != role.map) return;
		send(new Rec(1145, by(2), by(1), routeLeg[0], by(routeLeg[1]), by(routeLeg[2]), by(0), WorldMap.npcAt(server, routeLeg[0], routeLeg[1], routeLeg[2])));
		routeLeg = null;
	}

	/** 1010/130 [0, map, tile x, tile y, 0, portal code, 130]: the portal near the tapped tile. */
	private void usePortal(int code, int x, int y) {
		Maps.Map m = map();
		if (code < 1 || code > m.portals.size()) return;
		Maps.Portal p = m.portals.get(code - 1);
		if (Math.abs(p.x - x) <= 1 && Math.abs(p.y - y) <= 1 && server.maps.containsKey(p.map))
			changeMap(p.map, p.tx, p.ty);
	}

	private void move(int x, int y, int facing) {
		Maps.Map m = map();
		if (m.blocked(x, y)) return;
		role.x = x;
		role.y = y;
		role.facing = facing;
		for (GameDesk d : server.sessions)
			if (d != this && d.inWorld && d.role.map == role.map)
				d.send(moveRecord(role.id, x, y, facing));
		Maps.Portal p = m.portalAt(x, y);
		if (p != null && server.maps.containsKey(p.map))
			changeMap(p.map, p.tx, p.ty);
	}

	/** 1010/105 makes the client leave its map; the new one follows as on entering. */
	void changeMap(int mapId, int x, int y) {
		leaveWorld();
		send(new Rec(1010, 0, role.id, sh(0), sh(0), sh(0), 0, sh(105)));
		role.map = mapId;
		role.x = x;
		role.y = y;
		heldMap = server.holdMaps; // a test's StandInServer.holdMapChange: the new map waits for its release
		if (!heldMap) sendMap();
	}

	/** 1005 [id, move type*10000000 + facing*1000000 + x*1000 + y] (type 0 walks there). */
	static Rec moveRecord(int id, int x, int y, int facing) {
		return new Rec(1005, id, facing * 1000000 + x * 1000 + y);
	}

	/** 1014: another player (Unit's value layout). */
	static Rec unitRecord(int id, int model, String name, int x, int y, int level) {
		return new Rec(1014, id, model, 0, 0, sh(0), sh(level), sh(x), sh(y), 0, 0, 0, 0, by(level), 0, 0, 0, 0, // 5: the level
				name, 0, by(0), by(0), by(0), 0, "", 0, by(0), 0, "", 1, 300, 300, 120, 120, sh(0), sh(0), 0);
	}

	/** 2030 type 1 stores the NPC's row, type 2 builds the NPC from it (Companion's value layout). */
	private void sendNpc(Maps.Npc n) {
		send(new Rec(2030, by(1), n.id, n.id, sh(n.x), sh(n.y), 3, 0, 500, 500, 100, 100, n.model, sh(n.type),
				n.name, 0, 0, sh(10), n.type == 1 ? 0 : Fight.MONSTERS, 0, by(0))); // [15] the kind: 0 (idle) talks, MONSTERS fight
		send(new Rec(2030, by(2), n.id));
	}

	/**
	 * Every 2 s each stand-in player (but one in a duel) steps to a free tile near its home, and every tenth
	 * time one that is away jumps home (move type 3); NPCs killed by casts come back after 6 s.
	 */
	static void walkStandIns(StandInServer server) {
		synchronized (server.world) {
			ticks++;
			for (Maps.Map m : server.maps.values()) {
				for (Maps.Walker w : m.walkers) {
					if (w.dead) continue; // a fallen stand-in waits for a rescue (Fight.rescue)
					if (Duels.inDuel(w.id)) continue; // one in a duel stands and fights: a tap aimed at it finds it (no step off every 2 s)
					int dir = random.nextInt(4), type = 0;
					int x = w.x + (dir == 1 ? 1 : dir == 3 ? -1 : 0), y = w.y + (dir == 0 ? 1 : dir == 2 ? -1 : 0);
					if (ticks % 10 == 0 && (w.x != w.homeX || w.y != w.homeY)) {
						x = w.homeX;
						y = w.homeY;
						type = 3;
					} else if (m.blocked(x, y) || Math.abs(x - w.homeX) > 3 || Math.abs(y - w.homeY) > 3) {
						continue;
					}
					w.x = x;
					w.y = y;
					for (GameDesk d : server.sessions)
						if (d.inWorld && d.role.map == m.id)
							d.send(new Rec(1005, w.id, type * 10000000 + dir * 1000000 + x * 1000 + y));
				}
				for (Maps.Npc n : m.npcs)
					if (n.deadUntil != 0 && System.currentTimeMillis() > n.deadUntil) {
						n.deadUntil = 0;
						for (GameDesk d : server.sessions)
							if (d.inWorld && d.role.map == m.id) d.sendNpc(n);
					}
			}
		}
	}

	/** 2032 records build the NPC dialog: type 1 text, 2 an option (its code), 3 an input field, 100 show. */
	static Rec dialog(int type, int value, String text) {
		return new Rec(2032, sh(0), sh(0), 0, sh(type == 3 ? 12 : 0), by(value), by(type), text);
	}

	static Rec dialogEnd() {
		return dialog(100, 0, "");
	}

	private void talk(Maps.Npc n) {
		role.met.add(n.id); // 拜访村民 (Journal)
		send(dialog(1, 0, n.name + "：" + role.name + "，你好！今天想做什么？"));
		send(dialog(2, 1, "聊聊天"));
		send(dialog(2, 2, "说说你的名字"));
		if (n.name.equals("杂货商")) send(dialog(2, 5, "购买物品"));
		if (n.name.equals("仓库管理员")) send(dialog(2, 6, "打开仓库"));
		if (n.name.equals("仓库管理员") && Guild.ofRole(server, role.id) != null) send(dialog(2, 11, "公会仓库")); // a guild member's (GuildStore)
		if (n.name.equals("仓库管理员")) send(dialog(2, 10, "宠物寄存"));
		if (n.name.equals("铁匠")) send(dialog(2, 7, "修理装备"));
		if (n.name.equals("村长")) send(dialog(2, 8, "学习技能"));
		if (n.name.equals("村长")) send(dialog(2, 9, "技能分类"));
		if (n.name.equals("村长")) send(dialog(2, 21, "周边玩家")); // window 145 mode 5 (Window145)
		if (n.name.equals("杂货商")) send(dialog(2, 22, "特殊商店")); // window 145 mode 6 (Window145)
		send(dialog(2, 3, "离开"));
		send(dialogEnd());
	}

	private void choose(int code, String text) {
		if (talking == null || code == 3) { // leaving: nothing to show, only the busy wait to clear
			send(new Rec(1009, sh(0)));
			return;
		}
		Window145.shopping.remove(role.id); // a 1033/10 names a row of the window the last choice opened
		if (code == 21 || code == 22) { // window 145: the players near the player (5), the special shop (6)
			if (code == 21) Window145.open(this, role, 5);
			else Window145.openSpecialShop(this, role);
			return;
		}
		if (code == 5) {
			Goods.openShop(this, role);
			return;
		}
		if (code == 11) { // the warehouse keeper's guild warehouse (GuildStore)
			GuildStore.open(server, this, role);
			return;
		}
		if (code == 10) { // the warehouse keeper's pet storage (Pets)
			Pets.openStorage(this, role);
			return;
		}
		if (code == 8) { // the village chief teaches skills (Skills)
			Skills.openLearning(this, role);
			return;
		}
		if (code == 9) { // the village chief's skills by kind (Skills)
			Skills.openKinds(this, role);
			return;
		}
		if (code == 7) { // the smith's repair window (Smith)
			Smith.openRepair(this, role);
			return;
		}
		if (code == 6) { // the warehouse: screen 19 in its storage mode (2879), with what is stored
			Goods.openWarehouse(this, role);
			return;
		}
		if (code == 1) {
			send(dialog(1, 0, talking.name + "：这里是" + map().name + "，四处走走吧。"));
			send(dialog(2, 3, "再见"));
			send(dialogEnd());
		} else if (code == 2) { // an input field: submitting it sends the value of the closing record (4)
			send(dialog(1, 0, talking.name + "：我叫" + talking.name + "。你叫什么？"));
			send(dialog(3, 0, ""));
			send(dialog(2, 3, "不告诉你"));
			send(dialog(100, 4, ""));
		} else if (code == 4) {
			send(dialog(1, 0, talking.name + "：原来你叫" + text + "，幸会！"));
			send(dialog(2, 3, "再见"));
			send(dialogEnd());
		}
	}

	/** 2032/102 at a map point (system entries such as 150000): a plain text. */
	private void talkAtPoint(int point) {
		send(dialog(1, 0, "（" + point + "）这里暂时没有内容。"));
		send(dialogEnd());
	}

}
