package work.mainmy;

import org.junit.Test;

import stubs.host.ScreenShadow;
import work.actor.AutoWalker;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: travel. Walking onto the town's portal (38,12) takes the player to the field (map 201) at
 * (2,12); a tap on the field's portal next to him (1,12) takes him back to the town (37,12). Each
 * time he stays where the server put him (the tap's walk ends with the map).
 */
public class TravelTest extends GameRun {
	@Test
	public void portalsByWalkingAndByTap() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		MapView map = MapView.getInstance();
		waitFor("the town map", 10000, () -> scene(3) != null && map.cols == 40 && map.originX == 101);
		AutoWalker me = SessionState.activePlayer;
		walkTo(map, me, 30, 12);
		walkTo(map, me, 36, 12);
		// Two tiles short of the portal: the right key walks onto it.
		for (int i = 0; i < 30 && me.tileX < 38; i++)
			play("key 22");
		assertTrue("at " + me.tileX + "," + me.tileY, me.tileX == 38 && me.tileY == 12);
		waitFor("the field", 15000, () -> map.originX == 201 && "野外".equals(map.label) && scene(3) != null);
		waitFor("the player placed on the field", 10000, () -> SessionState.activePlayer.tileX == 2 && SessionState.activePlayer.tileY == 12);
		// Before any step there: the field's 野兔 (15,8) and 路人丙 (17,12), on the screen but over 10 tiles away, are drawn.
		waitFor("野兔 and 路人丙 drawn", 10000, () -> map.visibleItems.contains(SessionState.findActor(200101, 8)) && map.visibleItems.contains(SessionState.findUnit(402653184)));
		assertTrue(traffic.stream().anyMatch(l -> l.matches("recv 1005 \\[" + me.getActorId() + ", \\d?038012, 101\\]")));
		assertFalse("walked, not tapped", logged("recv 1010 [0, 101"));
		// Back to the town by tap: two tiles right, then a tap next to the field's portal (1,12) uses it (1010/130).
		walkTo(map, SessionState.activePlayer, 4, 12);
		// 路人丙 came with the arrival: all his moves there were within 18 tiles of the player (x 2..4), where the client asks 1014 for a mover
		java.util.List<String> there = traffic.subList(traffic.indexOf(traffic.stream().filter(l -> l.startsWith("send 1110 [201")).findFirst().get()), traffic.size());
		assertTrue(there.stream().filter(l -> l.startsWith("send 1005 [402653184, ")).allMatch(l -> Integer.parseInt(l.substring(22, l.length() - 1)) / 1000 % 1000 <= 20));
		tapTile(map, 1, 11);
		waitFor("the town again", 15000, () -> map.originX == 101 && SessionState.activePlayer.tileX == 37 && scene(3) != null);
		assertTrue(String.join("\n", traffic.stream().filter(l -> l.startsWith("recv 1010")).toArray(String[]::new)), logged("recv 1010 [0, 201, 1, 11, 0, 1, 130]"));
		stays(101, 37);
		// A tap on the town's portal next to him takes him to the field again; the field comes once the tap's path is in
		server.holdMapChange(true);
		int tapped = traffic.size();
		tapTile(map, 38, 12);
		waitFor("the town left, the path in", 5000, () -> traffic.subList(tapped, traffic.size()).stream().anyMatch(l -> l.startsWith("send 1010") && l.endsWith(" 105]"))
				&& !SessionState.activePlayer.isPathPending());
		server.holdMapChange(false);
		waitFor("the field again", 15000, () -> map.originX == 201 && SessionState.activePlayer.tileX == 2 && scene(3) != null);
		stays(201, 2);
	}

	/** After the map changed, the player stays where the server put him (x, 12): his walk ended with the old map. */
	private void stays(int mapId, int x) throws Exception {
		int arrived = traffic.size(), frame = ScreenShadow.frames;
		waitFor("frames there", 5000, () -> ScreenShadow.frames > frame + 20);
		AutoWalker p = SessionState.activePlayer;
		assertTrue("at " + p.tileX + "," + p.tileY, p.tileX == x && p.tileY == 12 && p.path == null);
		// The one move allowed reports the spot itself ([id, facing*1000000 + x*1000 + y, map]).
		assertFalse("moved on", traffic.subList(arrived, traffic.size()).stream().anyMatch(l -> l.startsWith("recv 1005") && !l.matches(".*, ([1-9]" + String.format("%03d012|", x) + (x * 1000 + 12) + "), " + mapId + "\\]")));
	}

	/** Taps the tile on the screen and waits until the player stands on it, his walk ended. */
	private void walkTo(MapView map, AutoWalker me, int x, int y) throws Exception {
		tapTile(map, x, y);
		waitFor("the player at " + x + "," + y, 10000, () -> me.tileX == x && me.tileY == y && me.path == null);
	}
}
