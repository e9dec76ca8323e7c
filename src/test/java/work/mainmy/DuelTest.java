package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a duel started after a request. From the profile of a player on the same map (a chat line's sender
 * menu, 查看), 决斗 (the duel option turned on first) sends 1157 [2, me, id]; the stand-in takes it: 1157/8
 * marks it as the opponent (its name in the duel colour) and sets the duel flag between the two, 1157/7
 * starts the duel. The opponent stands (a stand-in in a duel does not walk about): a tap selects it, the next
 * attacks it (1041).
 */
public class DuelTest extends GameRun {
	@Test
	public void duelsAStandIn() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		profileOf("路人甲", "来决斗");

		askDuel(); // 决斗 (the duel option turned on first)
		waitFor("the duel started", 5000, () -> logged("send 1157 [7, "));
		String asked = traffic.stream().filter(l -> l.startsWith("recv 1157 [2, " + me + ", ")).findFirst().orElse("");
		int opponent = Integer.parseInt(asked.substring(asked.lastIndexOf(", ") + 2, asked.length() - 1));
		waitFor("the opponent marked", 3000, () -> AutoWalker.luckyItems.get(opponent) != null && AutoWalker.reserveList != null);
		Unit unit = SessionState.findUnit(opponent);
		assertEquals("路人甲", unit.getLabel());
		assertEquals(GameStrings.colorPalette[2], unit.textColor);
		assertNotNull(MainScene.overlaySprite);
		assertTrue(logged("send 1157 [8, " + opponent + ", "));

		// the opponent stands (no move of it after the start, over three of the stand-ins' walks): tapped where it
		// stood at the start, the first tap selects it, the second attacks it (1041)
		while (top() != 3) {
			int shown = top();
			play("key 4");
			waitFor("the window closed", 3000, () -> scene(shown) == null);
		}
		MapView map = MapView.getInstance();
		String tap = "tap " + map.toScreenX(unit.pixelX) + " " + (map.toScreenY(unit.pixelY) - 20);
		int ticks = walkTicks();
		waitFor("the stand-ins' walks", 10000, () -> walkTicks() >= ticks + 3);
		int start = traffic.indexOf(traffic.stream().filter(l -> l.startsWith("send 1157 [7, ")).findFirst().get());
		assertFalse("the opponent walked off in the duel", traffic.subList(start, traffic.size()).stream().anyMatch(l -> l.startsWith("send 1005 [" + opponent + ", ")));
		play(tap);
		waitFor("the opponent selected", 3000, () -> MapActor.getCurrentActorId() == opponent);
		play(tap);
		waitFor("the opponent hit", 10000, () -> logged("recv 1041 [1, " + me + ", 1, " + opponent + ", 64, "));
	}

	/** The stand-in's walk ticks (every 2 s its players step about). */
	private static int walkTicks() {
		try {
			return (Integer) field(null, Class.forName("stubs.server.GameDesk"), "ticks");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
