package work.mainmy;

import org.junit.Test;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: combat. A tap at a monster attacks it with the basic attack; the hot bar's skills cast
 * (1041), the server's 1416 results lower its hp and show the damage, and it hits back; a skill
 * on cooldown is refused; moving cancels a cast (1415); the monster dies and the kill's experience comes (1015).
 */
public class CombatTest extends GameRun {
	@Test
	public void fightAMonster() throws Exception {
		try {
			fight();
		} catch (AssertionError e) { // what the server saw, for the report
			for (String line : traffic)
				if (line.matches("(recv|send) 1(041|416|415|005 \\[" + SessionState.activePlayer.getActorId() + ").*")) System.out.println(line);
			throw e;
		}
	}

	private void fight() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		int id = server.addMonster("野猪", 7, 6);
		enterWorld();
		waitFor("the monster", 10000, () -> SessionState.findActor(id, 8) != null);
		waitFor("the hot bar", 5000, () -> scene(3).getEntity(3028).isEnabled() && SessionState.rowArray != null);
		MapActor boar = SessionState.findActor(id, 8);
		String me = SessionState.activePlayer.getActorId() + ", 1, " + id + ", 8, ";
		// the first tap selects the monster, the second attacks it (the basic attack, skill 1)
		MapView map = MapView.getInstance();
		String tap = "tap " + map.toScreenX(boar.pixelX) + " " + (map.toScreenY(boar.pixelY) - 20);
		play(tap, "wait 300", tap);
		waitFor("the damage shown", 5000, () -> boar.getHealth() < 500 && damageShown(boar));
		assertTrue(logged("recv 1041 [1, " + me + "1, "));
		waitFor("the monster hitting back", 5000, () -> SessionState.activePlayer.getHealth() < 300);
		// 重击 (skill 2) from hot-bar slot 28; at once again: refused, its 8 s cooldown runs
		int hp = boar.getHealth();
		play("wait 1500");
		tapOn(3, 3028);
		waitFor("重击 at the server", 5000, () -> logged("recv 1041 [1, " + me + "2, "));
		waitFor("重击's damage", 5000, () -> boar.getHealth() <= hp - 150);
		play("wait 1500");
		tapOn(3, 3028);
		waitFor("the refusal", 3000, () -> mapMessages().toString().contains("需冷却"));
		assertEquals(1, count("recv 1041 [1, " + me + "2, "));
		// 蓄力斩 (skill 3, 1.5 s cast from slot 29): a step cancels it, the second cast kills
		play("wait 1500");
		tapOn(3, 3029);
		waitFor("the cast", 5000, () -> SessionState.activePlayer.actionType == 5);
		play("key 20");
		waitFor("the cancel at the server", 5000, () -> logged("recv 1415"));
		int left = boar.getHealth();
		play("wait 2500");
		assertEquals(left, boar.getHealth());
		play("wait 1500");
		tapOn(3, 3029);
		waitFor("the monster dead", 10000, () -> boar.getHealth() == 0);
		assertEquals(2, count("recv 1041 [1, " + me + "3, "));
		// it lies dead (the dead bit), and the kill's experience comes (the role's attribute 18)
		waitFor("the experience", 5000, () -> SessionState.activePlayer.getOptionInt(18) == 20); // the stand-in's KILL_EXP
		assertTrue(boar.isStunned(false));
	}

	private int count(String start) {
		int n = 0;
		for (String line : traffic)
			if (line.startsWith(start)) n++;
		return n;
	}

	/** A damage number (a sprite) is queued over the unit. */
	private static boolean damageShown(MapActor unit) {
		for (Object o : (java.util.Vector<?>) field(unit, MapActor.class, "effectQueue"))
			if (o instanceof app.item.Sprite) return true;
		return false;
	}

	/** The messages shown over the map (BattleController.showStatusMessage while scene 3 is on top). */
	private static java.util.Vector<?> mapMessages() {
		return (java.util.Vector<?>) field(null, work.actor.AutoWalker.class, "messageTexts");
	}
}
