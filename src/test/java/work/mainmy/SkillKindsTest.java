package work.mainmy;

import org.junit.Test;

import app.model.Item;
import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: skills by kind (scene 56, 1521). The village chief's 技能分类 opens window 56 for a kind
 * (1010/250, mode 2803); its grid 56003 pages the kind's skills (1521/4); a tap on one and 学习 in
 * its menu send 1521/1 [id]; the server's 1521/6 makes the window ask its page again, where the
 * skill now says 已学会, and the skill is among the learned ones.
 */
public class SkillKindsTest extends GameRun {
	@Test
	public void learnFromAKind() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		enterWorld();
		talkTo(200001);
		waitFor("the talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		tapItem(6, 6006, "技能分类");
		waitFor("the kind's skills", 5000, () -> scene(56) != null && "可学习".equals(cell(3)));
		assertTrue(logged("recv 1521 [4, 0, "));
		assertEquals("旋风斩", cell(0));
		ItemGrid grid = (ItemGrid) scene(56).getEntity(56003);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "学习");
		waitFor("1521/1 at the server", 5000, () -> logged("recv 1521 [1, 4]"));
		waitFor("the row learned", 5000, () -> "已学会".equals(cell(3)));
		boolean inList = false;
		for (Object row : SessionState.listA)
			inList |= ((Item[]) row)[1].getValue() == 4;
		assertTrue("旋风斩 not among the learned skills", inList);
	}

	private static String cell(int i) {
		ItemGrid grid = (ItemGrid) scene(56).getEntity(56003);
		return grid.getCell(i) == null ? null : grid.getCell(i).getText();
	}
}
