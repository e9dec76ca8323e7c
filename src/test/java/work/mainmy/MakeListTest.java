package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.Widget;

import static org.junit.Assert.assertTrue;

/**
 * Job: the life skills' make list (scene 51). 角色信息 -> 生活技能 opens it and pages the 制作 tab
 * (1103/36 or 37, grid 51006); the 采集 tab asks its own (1103/37) and shows it, 制作 its own again; a tap on
 * 炼药 opens its menu over its view, and 升级 sends 1032/9 [0, id * 1000 + level, 0, ..]: the server's 1521/6 makes
 * the list ask again and the row shows 2级; 使用 opens what it makes (window 56,
 * 1521/25 and the page 1521/5), 小还丹 first.
 */
public class MakeListTest extends GameRun {
	@Test
	public void upgradeAndUseALifeSkill() throws Exception {
		server.addRole("test1", "战士", 1, 0);
		enterWorld();
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[63]);
		waitFor("the character menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.actionText[60]);
		waitFor("the make list", 5000, () -> scene(51) != null && "炼药".equals(cell(51, 51006, 0)));
		assertTrue(logged("recv 1103 [36, 0, ") || logged("recv 1103 [37, 0, "));
		assertTrue("1级".equals(cell(51, 51006, 1)));
		// the 采集 tab asks its own list (1103/37), and 制作 its own again
		tapItem(51, 51004, "采集");
		waitFor("采集's list", 5000, () -> logged("recv 1103 [37, ") && "采药".equals(cell(51, 51006, 0)));
		tapItem(51, 51004, "制作");
		waitFor("制作's list again", 5000, () -> "炼药".equals(cell(51, 51006, 0)));

		pick("升级", GameStrings.menuLabels[27]);
		waitFor("1032/9 at the server", 5000, () -> logged("recv 1032 [9, 0, 320001001, 0, "));
		waitFor("炼药 at level 2", 5000, () -> "2级".equals(cell(51, 51006, 1)));
		play("key 4");
		waitFor("the view closed", 3000, () -> scene(9) == null);

		pick("使用", GameStrings.menuLabels[3]);
		waitFor("what it makes", 5000, () -> scene(56) != null && "小还丹".equals(cell(56, 56003, 0)));
		assertTrue(logged("recv 1521 [25, 320001]"));
	}

	/** A tap on 炼药's row: its menu over its view (1032/24); then the choice. */
	private void pick(String what, String label) throws Exception {
		ItemGrid grid = (ItemGrid) scene(51).getEntity(51006);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the row's menu for " + what, 3000, () -> scene(28) != null);
		waitFor("the row's view under it", 5000, () -> scene(9) != null && work.widget.ScreenManager.getLastPush() == 28);
		tapItem(28, 28001, label);
	}

	private static String cell(int type, int grid, int i) {
		if (scene(type) == null) return null;
		Widget w = ((ItemGrid) scene(type).getEntity(grid)).getCell(i);
		return w == null ? null : w.getText();
	}
}
