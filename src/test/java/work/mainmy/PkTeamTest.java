package work.mainmy;

import org.junit.Test;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the server's PK question (1158). An attack on a player of another camp who is in a team is held by
 * the server, which asks "对方组队，确认要PK吗？"; OK answers 1158 [6, me, id] and the attack goes on: the
 * player attacked loses health.
 */
public class PkTeamTest extends GameRun {
	@Test
	public void confirmsAPkOnATeam() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		waitFor("the hot bar", 5000, () -> SessionState.rowArray != null);
		server.leadTeam("路人甲", "路人乙");
		server.setCamp("老剑客", 1);
		waitFor("the player's camp", 3000, () -> SessionState.activePlayer.teamId == 1);
		server.setCamp("路人甲", 2);
		waitFor("路人甲 hostile", 5000, () -> unit("路人甲") != null && unit("路人甲").getDirCode() == 0);
		Unit target = unit("路人甲");

		tapAt(target); // selects it
		play("wait 300");
		tapAt(target); // attacks it
		waitFor("the server's question", 8000, () -> scene(1) != null && shownText(scene(1)).contains("对方组队，确认要PK吗？"));
		assertTrue(logged("send 1158 [3, " + me + ", " + target.getActorId() + "]"));
		assertFalse("held until the answer", logged("send 1416 [" + me + ", "));
		tapOn(1, 1007);
		waitFor("the answer", 3000, () -> logged("recv 1158 [6, " + me + ", " + target.getActorId() + "]"));
		waitFor("the hit shown", 5000, () -> logged("send 1416 [" + me + ", 0, ") && target.getHealth() < 300);
	}

	private static Unit unit(String name) {
		for (Object o : SessionState.buildings)
			if (name.equals(((Unit) o).getLabel())) return (Unit) o;
		return null;
	}

	private void tapAt(MapActor unit) throws Exception {
		MapView map = MapView.getInstance();
		play("tap " + map.toScreenX(unit.pixelX) + " " + (map.toScreenY(unit.pixelY) - 20));
	}
}
