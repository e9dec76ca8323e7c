package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.SessionState;
import work.tables.GameStrings;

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
		profileOf("路人甲", "来决斗");

		askDuel(); // 决斗 (the duel option turned on first)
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
