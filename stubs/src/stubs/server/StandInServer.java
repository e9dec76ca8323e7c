package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Two servers on 127.0.0.1, ports from stubs/server.properties: the account server (HTTP; each
// request and reply body is a count byte, then per record a u16 length counting itself, then the
// record) and the game server (TCP; each record framed by an i32 length); and the WAP gateway
// before both (Gateway). All state is in memory
// and every reply is computed from the requests. Log: one line per record received and sent.

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class StandInServer {
	final Consumer<String> log;
	final int httpPort, gamePort, gatewayPort;
	final java.util.Map<Integer, Maps.Map> maps = new HashMap<>();
	/** New roles start on the map with the lowest id. */
	int firstMap;
	final World world = new World();
	final List<GameDesk> sessions = new CopyOnWriteArrayList<>();
	volatile boolean holdMaps;
	/** The teams (Social). */
	final List<Social.Team> teams = new ArrayList<>();
	private final HttpServer http;
	private final ServerSocket game, gateway;
	private final AccountDesk accounts;
	private volatile boolean running = true;
	/** Billing: recharge and payment answer unpaid unless a test sets this. */
	volatile boolean paid;

	private StandInServer(Consumer<String> log) throws IOException {
		this.log = log;
		File stubs = new File(System.getProperty("user.dir"), "stubs");
		Properties p = new Properties();
		File settings = new File(stubs, "server.properties");
		if (settings.exists()) {
			try (FileReader in = new FileReader(settings)) {
				p.load(in);
			}
		}
		httpPort = Integer.parseInt(p.getProperty("http.port", "47001"));
		gamePort = Integer.parseInt(p.getProperty("game.port", "47002"));
		gatewayPort = Integer.parseInt(p.getProperty("gateway.port", "47003"));
		File[] files = new File(stubs, "maps").listFiles((dir, name) -> name.endsWith(".txt"));
		for (File f : files == null ? new File[0] : files) {
			Maps.Map m = Maps.load(f);
			maps.put(m.id, m);
			if (firstMap == 0 || m.id < firstMap) firstMap = m.id;
		}
		accounts = new AccountDesk(this);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		game = new ServerSocket();
		game.setReuseAddress(true);
		game.bind(new InetSocketAddress(loopback, gamePort));
		gateway = new ServerSocket();
		gateway.setReuseAddress(true);
		gateway.bind(new InetSocketAddress(loopback, gatewayPort));
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", exchange -> {
			byte[] reply;
			try {
				reply = exchange(exchange.getRequestBody(), this::account);
			} catch (Exception e) {
				log.accept("account server: " + e);
				reply = new byte[] {0};
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		http.start();
		Thread accept = new Thread(() -> {
			while (running) {
				try {
					Socket s = game.accept();
					GameDesk desk = new GameDesk(this, s);
					sessions.add(desk);
					new Thread(desk, "stand-in game session").start();
				} catch (IOException e) {
					if (running) log.accept("game server: " + e);
				}
			}
		}, "stand-in game server");
		accept.setDaemon(true);
		accept.start();
		Thread wap = new Thread(new Gateway(this, gateway), "stand-in WAP gateway");
		wap.setDaemon(true);
		wap.start();
		Thread tick = new Thread(() -> {
			while (running) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					return;
				}
				GameDesk.walkStandIns(this);
			}
		}, "stand-in walkers");
		tick.setDaemon(true);
		tick.start();
	}

	/**
	 * One HTTP exchange: the request body's records (a count byte, then per record a u16 length that counts
	 * itself and the record) go to the desk, and the reply body holds its answers in the same layout.
	 */
	byte[] exchange(java.io.InputStream body, java.util.function.Function<List<Rec>, List<Rec>> desk) throws IOException {
		DataInputStream in = new DataInputStream(body);
		List<Rec> got = new ArrayList<>();
		int count = in.read();
		for (int i = 0; i < count; i++) {
			byte[] record = new byte[in.readUnsignedShort() - 2];
			in.readFully(record);
			Rec r = Rec.parse(record);
			log.accept("recv " + r);
			got.add(r);
		}
		List<Rec> out = desk.apply(got);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream reply = new DataOutputStream(bytes);
		reply.writeByte(out.size());
		for (Rec r : out) {
			log.accept("send " + r);
			byte[] b = r.bytes();
			reply.writeShort(b.length + 2);
			reply.write(b);
		}
		return bytes.toByteArray();
	}

	/** The account server's answers to a request's records. */
	List<Rec> account(List<Rec> records) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : records)
			out.addAll(accounts.handle(r));
		return out;
	}

	/** Starts both servers; log gets one line per record received and sent. */
	public static StandInServer start(Consumer<String> log) {
		try {
			return new StandInServer(log);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			game.close();
			gateway.close();
		} catch (IOException e) {
		}
		for (GameDesk d : sessions)
			d.close();
	}

	/** For a test only: the mall's recharge and payment pages answer paid from now on. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public int httpPort() {
		return httpPort;
	}

	public int gamePort() {
		return gamePort;
	}

	/** The WAP gateway's port (Gateway): the proxy of the app's requests for the carrier's gateway. */
	public int gatewayPort() {
		return gatewayPort;
	}

	/** For tests: gives the account a role (portrait 1..12) in the slot (0..2), as 1001 would; returns its id. */
	public int addRole(String account, String name, int portrait, int slot) {
		synchronized (world) {
			Role x = new Role();
			int k = world.nextRoleId++;
			if (k % 16 == 0) k = world.nextRoleId++;
			x.id = k * 0x800000;
			x.name = name;
			x.portrait = portrait;
			x.model = GameDesk.MODELS[portrait - 1];
			x.slot = slot;
			Maps.Map m = maps.get(firstMap);
			x.map = m.id;
			x.x = m.startX;
			x.y = m.startY;
			world.accounts.get(account).roles[slot] = x;
			Goods.starterKit(x);
			Journal.note(x, "创建角色");
			return x.id;
		}
	}

	/** For tests: the role changes level (a level-up); in the world it gets 1015 [0, id, 1, attribute 5, level]. */
	public void setLevel(int roleId, int level) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role x : a.roles)
					if (x != null && x.id == roleId) x.level = level;
			for (GameDesk d : sessions)
				if (d.inWorld && d.role.id == roleId) d.send(new Rec(1015, Rec.by(0), roleId, 1, 5, level));
		}
	}

	/** For tests: the role (not in the world yet) will enter at tile x, y of its map. */
	public void placeRole(int roleId, int x, int y) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId) {
						r.x = x;
						r.y = y;
					}
		}
	}

	/** For tests: the stand-in player of that name falls (dead) where it stands, as a monster's blow would do. */
	public void knockOut(String name) {
		synchronized (world) {
			for (Maps.Map m : maps.values())
				for (Maps.Walker w : m.walkers)
					if (w.name.equals(name)) {
						w.dead = true;
						for (GameDesk d : sessions)
							if (d.inWorld && d.role.map == m.id) Fight.fallen(d, m, w.id);
					}
		}
	}

	/** For tests: the role (not in the world yet) enters with that hp (of 300). */
	public void setHp(int roleId, int hp) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId) r.hp = hp;
		}
	}

	/** For tests: the role (not in the world yet) wears its item of that code (equipped), worn down to durability. */
	public void wear(int roleId, int code, int durability) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId)
						for (Goods.Thing t : r.things)
							if (t.code == code) {
								t.grade = Integer.parseInt(((String) Goods.template(code)[3]).substring(1));
								t.durability = durability;
							}
		}
	}

	/** For tests: before entering, the role gets count more of the item of that code in its bag (equipment: count of them, a cell each). */
	public void give(int roleId, int code, int count) {
		boolean equipment = ((String) Goods.template(code)[3]).charAt(0) == 'e';
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId)
						for (int i = 0; i < (equipment ? count : 1); i++)
							Goods.give(r, code, equipment ? 1 : count);
		}
	}

	/** For tests: before entering, the role has sold count of its bag item of that code to the shop (the 赎回 list). */
	public void sellToShop(int roleId, int code, int count) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId) BuyBack.sell(r, code, count);
		}
	}

	/** For tests: a monster (a hostile NPC that stands still) at x, y on the first map; returns its id. */
	public int addMonster(String name, int x, int y) {
		synchronized (world) {
			return Fight.addMonster(maps.get(firstMap), name, x, y);
		}
	}

	/** For tests: the stand-in player of that name says text on the chat channel (to target when private, 2001). */
	public boolean say(String name, int channel, String text, String target) {
		synchronized (world) {
			return Social.say(this, name, channel, text, target);
		}
	}

	/** For tests: the role (by id) has the role or stand-in player of that name as a friend, as 1019/10 would. */
	public void addFriend(int roleId, String name) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId) r.friends.add(new int[] {Social.idOf(this, name)});
		}
	}

	/** For tests: the stand-in player of that name joins the team the role (by id) is in, as an accepted invitation would. */
	public void joinTeam(int roleId, String name) {
		synchronized (world) {
			Social.Team t = Social.teamOf(this, roleId);
			if (t != null) Social.join(this, t, Social.idOf(this, name));
		}
	}

	/** For tests: the stand-in player leader leads a new team ("leader的队伍") that the named stand-ins or roles join. */
	public void leadTeam(String leader, String... members) {
		synchronized (world) {
			Social.Team t = Teams.found(this, Social.idOf(this, leader));
			for (String m : members)
				Social.join(this, t, Social.idOf(this, m));
		}
	}

	/**
	 * For tests: the role or stand-in player of that name is of the camp (1015 attribute 144, the client's
	 * MapActor.teamId: players of two different camps are hostile), told to every role in the world.
	 */
	public void setCamp(String name, int camp) {
		synchronized (world) {
			int id = Social.idOf(this, name);
			if (Social.roleOf(this, id) != null) Social.roleOf(this, id).camp = camp; // its 阵营声望 page (Journal)
			for (GameDesk d : sessions)
				if (d.inWorld) d.send(new Rec(1015, Rec.by(0), id, 1, 144, camp));
		}
	}

	/** For tests: the stand-in player or role of that name leaves its team, as its 1023/1 would (a leader ends it). */
	public void leaveTeam(String name) {
		synchronized (world) {
			Teams.leave(this, Social.idOf(this, name));
		}
	}

	/** For tests: the stand-in player of that name invites the role (in the world) into its team (1170). */
	public void inviteToTeam(String name, int roleId) {
		synchronized (world) {
			GameDesk d = Teams.inWorld(this, roleId);
			int id = Social.idOf(this, name);
			if (d != null) d.send(Teams.invitation(id, name, Social.teamOf(this, id)));
		}
	}

	/** For tests: the stand-in player of that name, leading the guild of that name (founded if new), invites the role (1107/29). */
	public void inviteToGuild(String name, String guild, int roleId) {
		synchronized (world) {
			Guild.invite(this, Social.idOf(this, name), guild, roleId);
		}
	}

	/** For tests: before entering, the role founds (leads) the guild of that name, whose warehouse holds one of each code. */
	public void foundGuild(int roleId, String name, int... codes) {
		synchronized (world) {
			Guild.One g = new Guild.One();
			g.id = Guild.of(this).size() + 1;
			g.name = name;
			g.leader = roleId;
			g.members.add(roleId);
			Guild.of(this).add(g);
			for (int code : codes) {
				Goods.Thing t = new Goods.Thing();
				t.id = Goods.nextItemId++;
				t.code = code;
				t.count = 1;
				t.grade = Goods.GRADE_STORAGE;
				t.owner = roleId;
				g.things.add(t);
			}
		}
	}

	/** For tests: the role (in the world) is offered the items (codes, one each) in the timed list 90 (Offers). */
	public void offerItems(int roleId, int... codes) {
		synchronized (world) {
			GameDesk d = Teams.inWorld(this, roleId);
			if (d != null) Offers.offer(d, codes);
		}
	}

	/** For tests: while held, a map change sends the client off its map (1010/105), and the new map only once released. */
	public void holdMapChange(boolean held) {
		synchronized (world) {
			holdMaps = held;
			for (GameDesk d : sessions)
				if (!held && d.heldMap) {
					d.heldMap = false;
					d.sendMap();
				}
		}
	}

	/** For tests: the server opens the map cursor (scene 48, building placement) for the role in the world (Cursor). */
	public void openCursor(int roleId) {
		synchronized (world) {
			GameDesk d = Teams.inWorld(this, roleId);
			if (d != null) Cursor.open(d, d.role);
		}
	}

	/** For tests: a building of that code stands at x, y on the role's map (as a placing 1312/4 would leave it). */
	public void addBuilding(int roleId, int x, int y, int code) {
		synchronized (world) {
			for (Account a : world.accounts.values())
				for (Role r : a.roles)
					if (r != null && r.id == roleId) world.buildings.put(Cursor.tile(r.map, x, y), code);
		}
	}

	/** For tests: the role (by id) has the stand-in player or role of that name as its apprentice, as 1132/1 would. */
	public void addApprentice(int roleId, String name) {
		synchronized (world) {
			Mentors.bind(roleId, Social.idOf(this, name));
		}
	}

	/** For the start's hooks (PlayHost): the player's role, the last one entered, as its id or (name) its name; null before any. */
	public Object me(boolean name) {
		synchronized (world) {
			for (int i = sessions.size() - 1; i >= 0; i--)
				if (sessions.get(i).role != null) return name ? sessions.get(i).role.name : (Object) sessions.get(i).role.id;
		}
		return null;
	}

	/** Accounts, roles and login tokens, shared by both servers. */
	static final class World {
		final java.util.Map<String, Account> accounts = new HashMap<>();
		final java.util.Map<Integer, Account> tokens = new HashMap<>();
		/** The buildings placed with the map cursor: Cursor.tile(map, x, y) -> building code (Cursor). */
		final java.util.Map<Long, Integer> buildings = new HashMap<>();
		int nextRoleId = 1, nextGuest = 1001;

		World() {
			add("test1", "123456", true);
			add("test2", "123456", true);
			add("newbie", "123456", false);
		}

		synchronized Account add(String name, String password, boolean activated) {
			Account a = new Account();
			a.name = name;
			a.password = password;
			a.activated = activated;
			accounts.put(name, a);
			return a;
		}
	}

	static final class Account {
		String name, password;
		boolean activated;
		/** A guest account (1065) until it registers (Guests). */
		boolean guest;
		final Role[] roles = new Role[3];
	}

	static final class Role {
		int id, portrait, model, level = 5, slot, gold = 5000, stored = 0, exp = 0, map, x, y, facing;
		int hp = 300, mp = 120;
		/** Dead until a revive choice (1049): the status attribute 33 has Fight.DEAD. */
		boolean dead;
		/** The settings' 交易 (1056/31 flips it, 1056/33 asks it: Trade). */
		boolean tradeSet;
		String name;
		/** Bag (grade 0), equipped (grade = slot) and stored (grade -55, Goods.GRADE_STORAGE) items. */
		final List<Goods.Thing> things = new ArrayList<>();
		final List<int[]> friends = new ArrayList<>(); // {id}
		/** The camp setCamp gave it (0 none), what the stand-in saw it do ({day, time, what}: Journal) and the NPCs it talked to. */
		int camp;
		final List<String[]> diary = new java.util.concurrent.CopyOnWriteArrayList<>();
		final java.util.Set<Integer> met = java.util.concurrent.ConcurrentHashMap.newKeySet();
		final List<int[]> enemies = new ArrayList<>(); // {id}: the 仇人 tab's (1019/28); nothing makes one yet
	}
}
