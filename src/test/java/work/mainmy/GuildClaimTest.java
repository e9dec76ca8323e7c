package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: claims in the guild warehouse. 申请领取 (19009) claims the selected stored item
 * (1009/137); 查看申请 (19008) opens its claim list (scene 68 申领表, 1009/138); the leader's tap on a claim asks
 * 会长您确定让玩家…领取…？ (ActionHandler.handleGuildGrant) and OK grants it (1009/139): the item leaves the
 * guild warehouse and the claim list for the member's bag.
 */
public class GuildClaimTest extends GameRun {
	@Test
	public void leaderGrantsAClaim() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(me, 18, 6); // near the 仓库管理员 (20, 5)
		server.foundGuild(me, "龙门客栈", 100301); // its leader; the guild warehouse holds a 皮靴
		enterWorld();
		talkOption(200003, "公会仓库");
		waitFor("the guild warehouse", 5000, () -> scene(19) != null && cell(0) != null);
		int boots = cell(0).upAction;

		// 申请领取: the selected 皮靴 (its view first)
		play("tap " + grid().getCellX(0, true) + " " + grid().getCellY(0, true));
		waitFor("the item's view", 5000, () -> scene(9) != null);
		play("key 4", "wait 300");
		waitFor("the item's view closed", 3000, () -> scene(9) == null);
		tapOn(19, 19009);
		waitFor("the claim noted", 5000, () -> scene(50) != null && shownText(scene(50)).contains("已申请领取：皮靴"));
		assertTrue(logged("recv 1009 [137, " + boots + "]"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// 查看申请: the claim list of the 皮靴 shows the claim
		tapOn(19, 19008);
		waitFor("the claim list", 5000, () -> scene(68) != null && rowText(claims()).contains("老剑客"));
		assertTrue(logged("recv 1009 [138, 0, "));
		assertEquals("申领表", scene(68).title);

		// the leader grants it: the question, OK
		tapRow(claims(), 1, "老剑客");
		waitFor("the leader's question", 3000, () -> scene(1) != null && shownText(scene(1)).contains("会长您确定让玩家"));
		assertTrue(shownText(scene(1)).contains("皮靴"));
		tapOn(1, 1007);
		waitFor("the claim granted", 5000, () -> logged("recv 1009 [139, " + boots + ", " + me + "]"));
		waitFor("the boots in the bag", 5000, () -> SessionState.findItem(boots, SessionState.effects) != null);
		waitFor("the claim list and the warehouse empty", 5000, () -> !rowText(claims()).contains("老剑客") && cell(0) == null);
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("key 4", "wait 300"); // the claim list closes: the warehouse again
		waitFor("the claim list closed", 3000, () -> scene(68) == null);
		assertEquals(19, top());
	}

	private static ItemGrid grid() {
		return (ItemGrid) scene(19).getEntity(19001);
	}

	private static ItemSlot cell(int i) {
		return (ItemSlot) grid().getCell(i);
	}

	private static ItemGrid claims() {
		return (ItemGrid) scene(68).getEntity(68003);
	}
}
