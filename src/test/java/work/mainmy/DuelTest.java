package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.widget.ScrollMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: a duel started after a request. From the profile of a player on the same map (a chat line's sender
 * menu, 查看), 决斗 (the duel option turned on first) sends 1157 [2, me, id]; the stand-in takes it: 1157/8
 * marks it as the opponent (its name in the duel colour) and sets the duel flag between the two, 1157/7
 * starts the duel.
 */
public class DuelTest extends GameRun {
	@Test
	public void duelsAStandIn() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		server.say("路人甲", 2021, "来决斗", "");
		waitFor("the line shown", 3000, () -> shownText(scene(21)).contains("路人甲：来决斗"));
		ScrollMenu lines = (ScrollMenu) scene(21).getEntity(21001);
		play("tap 150 " + (lines.y + lines.getTotalHeight() / lines.getLineCount() / 2));
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[2]);
		waitFor("the profile", 5000, () -> scene(7) != null && scene(7).title != null && scene(7).title.startsWith("路人甲("));
		play("wait 300");
		if (scene(103) != null) play("tap " + (scene(103).getEntity(103001).x + 20) + " " + (scene(103).getEntity(103001).y + 5));

		tapOn(7, 7048); // 决斗: the duel option is off, turn it on
		waitFor("the duel option question", 3000, () -> scene(1) != null);
		tapOn(1, 1007);
		waitFor("the question closed", 3000, () -> scene(1) == null && Dialogs.confirmed);
		tapOn(7, 7048);
		waitFor("the duel started", 5000, () -> logged("send 1157 [7, "));
		String asked = traffic.stream().filter(l -> l.startsWith("recv 1157 [2, " + me + ", ")).findFirst().orElse("");
		int opponent = Integer.parseInt(asked.substring(asked.lastIndexOf(", ") + 2, asked.length() - 1));
		waitFor("the opponent marked", 3000, () -> AutoWalker.luckyItems.get(opponent) != null && AutoWalker.reserveList != null);
		Unit unit = SessionState.findUnit(opponent);
		assertEquals("路人甲", unit.getLabel());
		assertEquals(GameStrings.colorPalette[2], unit.textColor);
		assertNotNull(MainScene.overlaySprite);
		assertTrue(logged("send 1157 [8, " + opponent + ", "));
	}
}
