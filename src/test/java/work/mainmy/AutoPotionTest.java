package work.mainmy;

import org.junit.Test;

import app.model.IntValue;
import app.model.StringValue;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;

import static org.junit.Assert.assertTrue;

/**
 * Job: auto-potion. With the HP potion 回春丹 picked and the 50% threshold set (scene 17's slots,
 * MainScene.slotItems), a monster's blows take the player below half its HP and the frame's
 * check (BattleController.handleSkillInput) uses the potion: 1041 type 2, and the HP goes up.
 */
public class AutoPotionTest extends GameRun {
	@Test
	public void potionBelowThreshold() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		int id = server.addMonster("野猪", 7, 6);
		enterWorld();
		waitFor("the monster", 10000, () -> SessionState.findActor(id, 8) != null);
		waitFor("the potion in the bag", 5000, () -> SessionState.findTag(2020000001, SessionState.effects, true) != null);
		// what scene 17 stores: [0] icon, [1] name, [2] item, [3] HP threshold (2 = 50%); MP off (7 = 4)
		MainScene.slotItems = new app.model.Item[] {new IntValue(0), new StringValue("回春丹"), new IntValue(2020000001),
				new IntValue(2), new IntValue(0), new StringValue(""), new IntValue(0), new IntValue(4)};
		MapActor boar = SessionState.findActor(id, 8);
		String me = SessionState.activePlayer.getActorId() + ", 1, ";
		// the first tap selects the monster; each further tap attacks it, and it hits back
		play(tapAt(boar), "wait 300");
		for (int i = 0; i < 8 && !logged("recv 1041 [2, " + me + me); i++) // the monster wanders: tap where it is
			play(tapAt(boar), "wait 2000");
		waitFor("the potion used", 5000, () -> logged("recv 1041 [2, " + me + me));
		// the blow before it had left the player below half of its 300 HP (1416 [.., damage, hp left])
		String blow = null;
		for (String line : traffic) {
			if (line.startsWith("recv 1041 [2, ")) break;
			if (line.startsWith("send 1416 [" + id + ", 3, 1, ")) blow = line;
		}
		int low = Integer.parseInt(blow.substring(blow.lastIndexOf(", ") + 2, blow.length() - 1));
		assertTrue(low < 150);
		waitFor("the HP back up", 5000, () -> SessionState.activePlayer.getHealth() > low);
	}

	private static String tapAt(MapActor unit) {
		MapView map = MapView.getInstance();
		return "tap " + map.toScreenX(unit.pixelX) + " " + (map.toScreenY(unit.pixelY) - 20);
	}
}
