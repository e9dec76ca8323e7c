package work.mainmy;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: mentor and apprentice. The social menu's 导师学徒 opens the relations window (105 in mode 4, page
 * 1107/44) with the player's apprentice; from the apprentice's profile (a chat line's sender menu, 查看)
 * 训导 asks first ("你要训导:name"), then trains it (1132 [26, id]). The social menu's 训练指导 (1132/28) opens
 * window 38 with the relations' rows; a row's menu (查看 / 私聊) acts on that player.
 */
public class MentorTest extends GameRun {
	@Test
	public void listsAndTrainsTheApprentice() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.addApprentice(me, "路人甲");
		enterWorld();
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "社交关系");
		waitFor("the social menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.actionText[53]);
		waitFor("the relations", 5000, () -> scene(105) != null && rows().getCell(1) != null);
		assertTrue(logged("recv 1107 [44, 0, "));
		assertEquals("路人甲", rows().getCell(0).getText());
		assertEquals("徒弟", rows().getCell(1).getText());
		play("key 4"); // the cancel soft key closes it
		waitFor("the relations closed", 3000, () -> scene(105) == null);

		// 训练指导 (1132/28): window 38 shows the relations' rows; a row offers 查看 / 私聊 on that player
		mainMenu("社交关系");
		waitFor("the social menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, "训练指导");
		waitFor("the training window", 5000, () -> scene(38) != null && ((ItemGrid) scene(38).getEntity(38004)).getCell(1) != null);
		assertTrue(logged("recv 1132 [28]"));
		ItemGrid training = (ItemGrid) scene(38).getEntity(38004);
		assertEquals("路人甲|徒弟", rowText(training).split("\\n")[0]);
		play("tap " + training.getCellX(0, true) + " " + training.getCellY(0, true));
		waitFor("the row's menu", 3000, () -> scene(28) != null);
		assertEquals(134217728, work.widget.GameScene.findEntity(scene(38), 38004, 1000).upAction); // what 查看 asks (1303/1)
		play("key 4", "wait 300");
		waitFor("the menu closed", 3000, () -> scene(28) == null);
		play("key 4");
		waitFor("the training window closed", 3000, () -> scene(38) == null);

		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		profileOf("路人甲", "师父好");
		tapOn(7, 7051); // 训导
		waitFor("the question", 3000, () -> scene(1) != null && shownText(scene(1)).contains("路人甲"));
		tapOn(1, 1007);
		waitFor("trained", 5000, () -> scene(50) != null && shownText(scene(50)).contains("训导成功：路人甲"));
		assertTrue(logged("recv 1132 [26, "));
	}

	private static ItemGrid rows() {
		return (ItemGrid) scene(105).getEntity(105006);
	}
}
