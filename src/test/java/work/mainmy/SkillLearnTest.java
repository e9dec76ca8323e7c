package work.mainmy;

import org.junit.Test;

import app.model.Item;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: skill learning (scene 35). The village chief's 学习技能 opens the window of the skills it
 * teaches (grid 35001: name, 可学习 / 已学会); a tap on one and 学习 in its menu sends
 * 1103/20 [id]; the skill joins the learned skills (SessionState.listA) and its row says 已学会.
 */
public class SkillLearnTest extends GameRun {
	@Test
	public void learnASkill() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		enterWorld();
		talkTo(200001);
		waitFor("the talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		tapItem(6, 6006, "学习技能");
		waitFor("the skills taught", 5000, () -> scene(35) != null && "可学习".equals(cell(1)));
		assertEquals("旋风斩", cell(0));
		ItemGrid grid = (ItemGrid) scene(35).getEntity(35001);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[26]);
		waitFor("1103/20 at the server", 5000, () -> logged("recv 1103 [20, 4]"));
		waitFor("the row learned", 5000, () -> "已学会".equals(cell(1)));
		boolean inList = false;
		for (Object row : SessionState.listA)
			inList |= ((Item[]) row)[1].getValue() == 4;
		assertTrue("旋风斩 not among the learned skills", inList);
	}

	private static String cell(int i) {
		ItemGrid grid = (ItemGrid) scene(35).getEntity(35001);
		return grid.getCell(i) == null ? null : grid.getCell(i).getText();
	}
}
