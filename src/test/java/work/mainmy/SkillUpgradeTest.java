package work.mainmy;

import org.junit.Test;

import app.model.Item;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.Widget;

import static org.junit.Assert.assertTrue;

/**
 * Job: replacing and upgrading skills in the skill window (scene 36). A tap on the filled first slot
 * and 更换 in its menu send 1103/73 [0]; the server's answer opens the picker of learned skills, and
 * the one picked replaces the slot's skill (1103/71). On the 主动技能 tab (grid 36007) a tap on a
 * skill and 升级 send 1032/9 [0, id, 0, 0, 0]; its level goes up (1103/79) and stays up in the reopened window.
 */
public class SkillUpgradeTest extends GameRun {
	@Test
	public void replaceAndUpgrade() throws Exception {
		server.addRole("test1", "剑侠客", 1, 0);
		enterWorld();
		openSkills();
		waitFor("the skill window", 5000, () -> scene(36) != null && "重击".equals(text(36012, 0)) && "蓄力斩".equals(text(36012, 1)));

		// 更换 on the first slot: the picker; 蓄力斩 picked goes into it (out of the second)
		ItemGrid slots = (ItemGrid) scene(36).getEntity(36012);
		play("tap " + slots.getCellX(0, true) + " " + slots.getCellY(0, true));
		waitFor("the slot's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[141]);
		waitFor("1103/73 at the server", 5000, () -> logged("recv 1103 [73, 0]"));
		waitFor("the picker", 5000, () -> scene(93) != null);
		ItemGrid picker = (ItemGrid) scene(93).getEntity(93005);
		int k = 0;
		while (k < picker.getCellCount() && !(picker.getCell(k) instanceof ItemSlot && ((ItemSlot) picker.getCell(k)).tooltip.endsWith("蓄力斩")))
			k++;
		assertTrue("蓄力斩 not in the picker", k < picker.getCellCount());
		play("tap " + picker.getCellX(k, true) + " " + picker.getCellY(k, true));
		waitFor("蓄力斩 in the first slot", 5000, () -> scene(93) == null && "蓄力斩".equals(text(36012, 0)));
		assertTrue(logged("recv 1103 [71, 3, 1]"));
		if (scene(103) != null) tapOn(103, 103001); // the slot's description panel

		// the 主动技能 tab: 重击 (the first learned skill) one level up
		tapItem(36, 36002, "主动技能");
		waitFor("the learned skills", 3000, () -> scene(36).getEntity(36007).isEnabled() && "重击".equals(text(36007, 0)));
		ItemGrid learned = (ItemGrid) scene(36).getEntity(36007);
		play("tap " + learned.getCellX(0, true) + " " + learned.getCellY(0, true));
		waitFor("the skill's menu", 3000, () -> scene(28) != null);
		// its view (1032/24) opens under the menu; its lines (等级 .. 伤害) whole on the view, none under its icon and name
		waitFor("the skill's view", 5000, () -> scene(9) != null && work.widget.ScreenManager.getLastPush() == 28);
		waitFor("the view's lines", 3000, () -> shownText(scene(9)).contains("伤害"));
		assertTrue("the view's lines are covered", uncovered(9, 9003));
		waitFor("the menu and the view drawn", 3000, GameRun::drawn);
		// no empty box in the view: no question (9009), and the model's holder (9010) bare
		assertTrue(!scene(9).getEntity(9009).isEnabled() && !scene(9).getEntity(9010).hasFlag(1));
		tapItem(28, 28001, GameStrings.menuLabels[27]);
		waitFor("1032/9 at the server", 5000, () -> logged("recv 1032 [9, 0, 2, 0, 0, 0]"));
		waitFor("重击 at level 2", 5000, () -> level(2) == 2);
		waitFor("the notice drawn", 5000, () -> scene(50) != null && shownText(scene(50)).contains("重击升到2级") && drawn());

		// reopened: the learned list (1103/77) gives 重击 at level 2
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("key 4", "wait 300");
		waitFor("the view closed", 3000, () -> scene(9) == null);
		play("key 4", "wait 300");
		waitFor("the skill window closed", 3000, () -> scene(36) == null);
		openSkills();
		waitFor("重击 at level 2 again", 5000, () -> traffic.stream().filter(l -> l.startsWith("send 1103 [77")).count() == 2 && level(2) == 2);
	}

	private void openSkills() throws Exception {
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[63]);
		waitFor("the character menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.actionText[48]);
		waitFor("the skill window", 5000, () -> scene(36) != null);
	}

	private static int level(int skill) {
		for (Object row : SessionState.listA)
			if (((Item[]) row)[1].getValue() == skill) return ((Item[]) row)[3].getValue();
		return -1;
	}

	private String text(int grid, int i) {
		Widget w = ((ItemGrid) scene(36).getEntity(grid)).getCell(i);
		return w == null ? null : w.getText();
	}
}
