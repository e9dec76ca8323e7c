package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ScrollMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the server's duel question (1157/3). 决斗 on a player who is in a team (1157 [2, me, id]) makes the
 * server ask first: "对方组队，确认要申请决斗吗？"; OK answers 1157 [3, me, id] and the duel starts against
 * the team: the player asked (1157/8, with the duel flag) and its team mate (1157/13) are opponents.
 */
public class DuelTeamTest extends GameRun {
	@Test
	public void confirmsADuelWithATeam() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		waitFor("the player on the map", 5000, () -> logged("send 2498")); // the server's arrival answer
		server.leadTeam("路人甲", "路人乙");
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
		waitFor("the server's question", 5000, () -> scene(1) != null && shownText(scene(1)).contains("对方组队，确认要申请决斗吗？"));
		String asked = traffic.stream().filter(l -> l.startsWith("recv 1157 [2, " + me + ", ")).findFirst().orElse("");
		int opponent = Integer.parseInt(asked.substring(asked.lastIndexOf(", ") + 2, asked.length() - 1));
		tapOn(1, 1007);
		waitFor("the duel started", 5000, () -> logged("send 1157 [7, "));
		assertTrue(logged("recv 1157 [3, " + me + ", " + opponent + "]"));
		waitFor("the opponents marked", 3000, () -> AutoWalker.luckyItems.get(opponent) != null && AutoWalker.reserveList != null);
		String mate = traffic.stream().filter(l -> l.startsWith("send 1157 [13, ")).findFirst().orElse("");
		int second = Integer.parseInt(mate.substring(mate.lastIndexOf(", ") + 2, mate.length() - 1));
		waitFor("its team mate marked", 3000, () -> AutoWalker.luckyItems.get(second) != null);
		assertEquals("路人乙", SessionState.findUnit(second).getLabel());
		assertEquals(GameStrings.colorPalette[2], SessionState.findUnit(second).textColor);
	}
}
