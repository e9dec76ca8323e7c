package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the character profile (window 7). The main menu's 角色信息 -> 角色属性 opens it (1006/6); the server's
 * 2500 fills the name, level and the attribute rows (grid 7008) with the free points (7076); a tap on a
 * row's + moves a point from the pool into the row, the confirm (7077) sends 1128/1 with the changes, and
 * the server's answer shows the new values; the 战斗 tab asks its page (1006/12), computed from them, and
 * the 状态 tab its page (1006/9). 角色信息's 阵营声望, 角色战力 (its 基础 and 技能 tabs) and 日记功能, and 任务活动's
 * 任务详情 show the rows the server computes from the role; a tap on a group's row closes or opens it.
 */
public class ProfileTest extends GameRun {
	@Test
	public void profileShowsTheRoleAndSpendsAPoint() throws Exception {
		int id = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		play("key 66", "wait 300"); // the main menu: 角色信息, then 角色属性
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[63]);
		waitFor("the character menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.menuLabels[107]);
		waitFor("the profile", 5000, () -> scene(7) != null && scene(7).getEntity(7006).getText().equals("老剑客"));
		assertTrue(logged("recv 1006 [6, 0]"));
		assertEquals("等级：5", scene(7).getEntity(7005).getText());
		assertEquals("基础", scene(7).getEntity(7003).getText());
		assertEquals("10", value(0).getText());
		assertEquals("15", scene(7).getEntity(7076).getText());
		for (int w : new int[] {7059, 7063, 7068, 7075, 7078}) // nothing fills or handles them: not laid out
			assertTrue(w + " laid out", scene(7).getEntity(w) == null);
		for (int w = 7052; w < 7054; w++) // 生命, 法力, 金币 apart: each ends before the next begins
			assertTrue(w + " runs into the next", scene(7).getEntity(w).x + scene(7).getEntity(w).width <= scene(7).getEntity(w + 1).x);

		// + on the first row (力量): one point from the pool into the row, the confirm shows
		Widget before = value(0);
		ItemGrid grid = (ItemGrid) scene(7).getEntity(7008);
		play("tap " + grid.getCellX(2, true) + " " + grid.getCellY(2, true), "wait 300");
		waitFor("the point in the row, the confirm shown", 3000, () -> value(0).getText().equals("11")
				&& scene(7).getEntity(7076).getText().equals("14") && scene(7).getEntity(7077).isEnabled());

		tapOn(7, 7077);
		waitFor("the points spent", 5000, () -> logged("recv 1128") && value(0) != before);
		assertTrue(logged("recv 1128 [1, " + id + ", 1, 0, 0, 0, 1]"));
		assertEquals("11", value(0).getText());
		assertEquals("14", scene(7).getEntity(7076).getText());
		assertFalse(scene(7).getEntity(7077).isEnabled());

		// the 战斗 tab asks its page (1006/12): attack = 力量 * 2 + level * 3, with the point spent
		waitFor("the server's notice to close", 5000, () -> scene(50) == null);
		tapItem(7, 7003, "战斗");
		waitFor("the battle page", 5000, () -> cell(7009, 1) != null);
		assertTrue(logged("recv 1006 [12, " + id + "]"));
		assertEquals("攻击", cell(7009, 0).getText());
		assertEquals("37", cell(7009, 1).getText());
		onPanel(7); // the page lies on the window (the 基础 page's layout moved it off)
		// the 状态 tab (1006/9): its rows, the picked one's text in the panel below them (7013)
		tapItem(7, 7003, "状态");
		waitFor("the status page", 5000, () -> cell(7012, 0) != null);
		assertTrue(logged("recv 1006 [9, " + id + "]"));
		assertEquals("正常", cell(7012, 0).getText());
		assertTrue(shownText(scene(7)), shownText(scene(7)).contains("|正常|"));
		onPanel(7);

		// 角色信息's other pages show the server's rows: 阵营声望 (1101/1), 角色战力 (1532, a tab each), 日记功能
		// (1127/5, then page 66 alone: 1101/21); 任务活动 -> 任务详情 (1101/22)
		play("key 4");
		waitFor("the profile closed", 3000, () -> scene(7) == null);
		characterMenu(GameStrings.menuLabels[17]);
		waitFor("the camps' rows", 5000, () -> "中立".equals(text(66, 66004, 1)));
		assertEquals("阵营1", text(66, 66004, 0));
		assertEquals("未加入阵营", scene(66).getEntity(66003).getText());
		play("key 4");
		waitFor("the page closed", 3000, () -> scene(66) == null);
		characterMenu(GameStrings.menuTexts[66]);
		waitFor("the power's 基础 rows", 5000, () -> "500".equals(text(39, 39004, 3)));
		assertTrue(logged("recv 1532 [0]"));
		tapItem(39, 39002, GameStrings.menuLabels[94]);
		waitFor("its 技能 rows", 5000, () -> "重击".equals(text(39, 39004, 0)) && "Lv.1".equals(text(39, 39004, 1)));
		play("key 4");
		waitFor("the power closed", 3000, () -> scene(39) == null);
		characterMenu(GameStrings.menuTexts[12]);
		waitFor("the diary's rows", 5000, () -> "创建角色".equals(text(66, 66004, 5)));
		assertTrue(logged("recv 1127 [5, " + id + "]") && logged("recv 1101 [21, 0]"));
		assertEquals("老剑客的日记", scene(66).getEntity(66003).getText());
		assertTrue("the diary alone", scene(118) == null);
		play("key 4");
		waitFor("the diary closed", 3000, () -> scene(66) == null);
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[31]);
		waitFor("its menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.actionText[103]);
		waitFor("the quests' rows", 5000, () -> "Lv.5/10".equals(text(66, 66004, 5)));
		assertEquals("升到10级", text(66, 66004, 4));
		// a tap on a group's row closes it (its part and line gone, the next group moved up), a second opens it
		ItemGrid quests = (ItemGrid) scene(66).getEntity(66004);
		String group = "tap " + quests.getCellX(0, true) + " " + quests.getCellY(0, true); // 主线任务's first column
		play(group);
		waitFor("主线任务 closed", 3000, () -> "日常任务".equals(text(66, 66004, 2)));
		assertEquals("拜访村民", text(66, 66004, 4));
		play(group);
		waitFor("主线任务 open", 3000, () -> "升到10级".equals(text(66, 66004, 4)) && "日常任务".equals(text(66, 66004, 6)));
	}

	/** The main menu's 角色信息, then its entry. */
	private void characterMenu(String entry) throws Exception {
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[63]);
		waitFor("the character menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, entry);
	}

	private static String text(int type, int grid, int i) {
		if (scene(type) == null) return null;
		Widget w = ((ItemGrid) scene(type).getEntity(grid)).getCell(i);
		return w == null ? null : w.getText();
	}

	private Widget cell(int grid, int i) {
		return ((ItemGrid) scene(7).getEntity(grid)).getCell(i);
	}

	/** The value cell (column 3) of a row of the attribute grid. */
	private Widget value(int row) {
		ItemGrid grid = (ItemGrid) scene(7).getEntity(7008);
		return grid.getCell(grid.getColumns() * row + 3);
	}
}
