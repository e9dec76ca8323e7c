package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The places a player can go to: the NPC list's entries (1519, sent on arrival at a map), the
// target of a cross-map route (the NPC standing at its end) and the world map (1578). Value
// layouts follow what the client's handlers read (PacketDispatcher.loadEntries / handleInitData).

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class WorldMap {
	private WorldMap() {
	}

	/**
	 * 1519 [int n, n x (int npc id, name, byte group 1 (the list's NPC tab), byte x, byte y, int 0
	 * (an NPC to walk up to), int 0 (minimap mark), int map)]: the talkers of every map, map 0 =
	 * the map the player is on (others are reached by a cross-map route, 1145).
	 */
	static Rec npcList(StandInServer server, int here) {
		Rec list = new Rec(1519, 0);
		int n = 0;
		for (Maps.Map m : server.maps.values())
			for (Maps.Npc npc : m.npcs)
				if (npc.type == 1) {
					list.add(npc.id, npc.name, by(1), by(npc.x), by(npc.y), 0, 0, m.id == here ? 0 : m.id);
					n++;
				}
		list.v.set(0, n);
		return list;
	}

	/** The talker standing at x,y on the map (a route's end engages it), else 0. */
	static int npcAt(StandInServer server, int map, int x, int y) {
		Maps.Map m = server.maps.get(map);
		if (m != null)
			for (Maps.Npc npc : m.npcs)
				if (npc.type == 1 && npc.x == x && npc.y == y) return npc.id;
		return 0;
	}

	/** The world map point whose page each connection has open (its choices go to that point's maps). */
	private static final Map<GameDesk, Integer> open = new WeakHashMap<>();

	/** The world map's points: one per block of maps (map id / 100), named after its first map. */
	private static List<Maps.Map> points(StandInServer server) {
		List<Maps.Map> out = new ArrayList<>();
		for (Maps.Map m : server.maps.values()) {
			boolean seen = false;
			for (Maps.Map p : out)
				seen |= p.id / 100 == m.id / 100;
			if (!seen) out.add(m);
		}
		out.sort((a, b) -> a.id - b.id);
		return out;
	}

	/**
	 * 1578 [byte 3]: the points, [byte 3, n x (int x, int y, int point id, name)] (the client places its
	 * first seven points itself); [byte 4]: the maps of each point, [byte 4, byte point id, n x (int map,
	 * int 0, name)] per point, then [byte 6] (the client opens the world map).
	 */
	static void ask(GameDesk desk, Rec r) {
		List<Maps.Map> points = points(desk.server);
		if (r.i(0) == 3) {
			Rec rec = new Rec(1578, by(3));
			for (Maps.Map p : points)
				rec.add(0, 0, p.id / 100, p.name);
			desk.send(rec);
		} else if (r.i(0) == 4) {
			for (Maps.Map p : points) {
				Rec rec = new Rec(1578, by(4), by(p.id / 100));
				for (Maps.Map m : desk.server.maps.values())
					if (m.id / 100 == p.id / 100) rec.add(m.id, 0, m.name);
				desk.send(rec);
			}
			desk.send(new Rec(1578, by(6)));
		}
	}

	/**
	 * 2032 [0, 0, point, 0, code, 102, ""] on a world map point: its page (one choice per map, 前往..);
	 * 2032 [.., code, 101, text] with that page open: the route to the chosen map's start (1145 type 2,
	 * as for 1145/0). Other 2032 records are not the world map's (false).
	 */
	static boolean talk(GameDesk desk, StandInServer.Role role, Rec r) {
		if (r.i(5) == 102) {
			open.remove(desk);
			List<Maps.Map> maps = maps(desk.server, r.i(2));
			if (maps.isEmpty()) return false;
			open.put(desk, r.i(2));
			desk.send(GameDesk.dialog(1, 0, maps.get(0).name + "：从这里可以前往："));
			for (int i = 0; i < maps.size(); i++)
				desk.send(GameDesk.dialog(2, 40 + i, "前往" + maps.get(i).name));
			desk.send(GameDesk.dialog(2, 3, "离开"));
			desk.send(GameDesk.dialogEnd());
			return true;
		}
		Integer point = open.remove(desk);
		if (r.i(5) != 101 || point == null) return false;
		List<Maps.Map> maps = maps(desk.server, point);
		int i = r.i(4) - 40;
		if (i < 0 || i >= maps.size()) { // 离开
			desk.send(new Rec(1009, sh(0)));
			return true;
		}
		Maps.Map to = maps.get(i);
		if (to.id == role.map) // the same map: one leg, walked by the client
			desk.send(new Rec(1145, by(2), by(1), to.id, by(to.startX), by(to.startY), by(0), 0));
		else
			desk.route(to.id, to.startX, to.startY);
		return true;
	}

	private static List<Maps.Map> maps(StandInServer server, int point) {
		List<Maps.Map> out = new ArrayList<>();
		for (Maps.Map m : server.maps.values())
			if (m.id / 100 == point) out.add(m);
		out.sort((a, b) -> a.id - b.id);
		return out;
	}
}
