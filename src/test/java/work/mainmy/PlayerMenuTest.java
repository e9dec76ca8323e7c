package work.mainmy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the player menu (a chat line's sender): 加友 adds the player as a friend (1019/10 by name), 查看
 * opens the player's profile (1303/1, scene 7 in another player's mode; its 战斗 page his values, 1006/12),
 * 屏蔽 blocks the player: the player's lines no longer show, and the menu then offers 解除.
 */
public class PlayerMenuTest extends GameRun {
	@Test
	public void addFriendViewAndBlock() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		server.say("路人甲", 2021, "大家好", "");
		waitFor("the line shown", 3000, () -> shownText(scene(21)).contains("路人甲：大家好"));

		senderMenu("加友");
		waitFor("the friend added", 5000, () -> scene(50) != null && shownText(scene(50)).contains("已添加好友：路人甲"));
		assertTrue(logged("recv 1019 [10, 0, \"路人甲\"]"));
		closeLineText();

		// 屏蔽: the player's lines no longer show; the menu offers 解除 instead
		senderMenu("屏蔽");
		waitFor("the block notice", 3000, () -> scene(50) != null && shownText(scene(50)).contains("路人甲：已被屏蔽！"));
		closeLineText();
		server.say("路人甲", 2021, "还在吗", "");
		waitFor("the line sent", 3000, () -> logged("send 1004 [2021, \"还在吗\""));
		play("wait 1000");
		assertFalse(shownText(scene(21)).contains("还在吗"));
		play("tap " + (scene(21).getEntity(21001).x + 60) + " " + (scene(21).getEntity(21001).y + ((work.widget.ScrollMenu) scene(21).getEntity(21001)).scrollOffset + 12)); // the first line (the lines sit at the bottom)
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		assertTrue(((work.widget.ListBox) scene(28).getEntity(28001)).rawLabels.contains("解除"));
		assertFalse(((work.widget.ListBox) scene(28).getEntity(28001)).rawLabels.contains("屏蔽"));
		// 查看: another player's profile (mode 10), asked by name
		tapItem(28, 28001, "查看");
		waitFor("the profile", 5000, () -> scene(7) != null && logged("send 1010 [0, 134217728, 0, 1, 0, 7, 186]"));
		assertTrue(logged("recv 1303 [1, 0, \"路人甲\", 1]"));
		waitFor("the profile's mode 10", 3000, () -> scene(7).getAttachment(0).getValue() == 10);
		// his worn items (7034-7045, the bag's order: 7035 the weapon, 7036 the clothes), the others the empty slots' art
		waitFor("his worn items", 5000, () -> "100101".equals(((work.widget.ItemSlot) scene(7).getEntity(7035)).data));
		assertEquals(76262, ((work.widget.ItemSlot) scene(7).getEntity(7034)).getOverlay().spriteId);
		assertEquals("100201", ((work.widget.ItemSlot) scene(7).getEntity(7036)).data);
		// each of his twelve slots shows its own within it (an empty one its placeholder, 7035 / 7036 his icons), none of
		// them on the line just above its slot (the 公会 row's)
		int frame = stubs.host.ScreenShadow.frames;
		waitFor("two frames more", 3000, () -> stubs.host.ScreenShadow.frames >= frame + 2);
		java.util.List<Integer> marks = new java.util.ArrayList<>();
		for (int n = 7034; n <= 7045; n++) {
			work.widget.Widget s = scene(7).getEntity(n);
			marks.add(stubs.host.ScreenShadow.posted.getPixel(s.x + (s.width - 60) / 2 + 3, s.y + (s.height - 24) / 2 + 3));
		}
		assertEquals("his slots look alike: " + marks, 12, new java.util.HashSet<>(marks).size());
		for (int n = 7034; n <= 7045; n++)
			for (int x = 0; x < scene(7).getEntity(n).width; x++)
				assertFalse(n + "'s art over the line above it", marks.contains(stubs.host.ScreenShadow.posted.getPixel(scene(7).getEntity(n).x + x, scene(7).getEntity(n).y - 1)));
		tapOn(7, 7035); // views it (1032/1)
		waitFor("his weapon's view", 5000, () -> scene(9) != null && shownText(scene(9)).contains("价格：300")); // 铁剑
		assertTrue(logged("recv 1032 [1, 100101]"));
		play("key 4");
		waitFor("the view closed", 3000, () -> scene(9) == null);
		// his 战斗 page: his values (a stand-in player: level 20, attack 10 * 2 + 20 * 3), not the player's (35)
		tapItem(7, 7003, "战斗");
		waitFor("his battle page", 5000, () -> cell(7009, 1) != null);
		assertTrue(logged("recv 1006 [12, 134217728]"));
		assertEquals("80", cell(7009, 1).getText());
		onPanel(7);
		// his 状态 page (1006/9): its rows on the window
		tapItem(7, 7003, "状态");
		waitFor("his status page", 5000, () -> cell(7012, 0) != null);
		assertEquals("正常", cell(7012, 0).getText());
		onPanel(7);
	}

	private static work.widget.Widget cell(int grid, int i) {
		return ((work.widget.ItemGrid) scene(7).getEntity(grid)).getCell(i);
	}

	/** Taps the first chat line and picks the entry of its sender menu. */
	private void senderMenu(String entry) throws Exception {
		play("tap " + (scene(21).getEntity(21001).x + 60) + " " + (scene(21).getEntity(21001).y + ((work.widget.ScrollMenu) scene(21).getEntity(21001)).scrollOffset + 12)); // the first line (the lines sit at the bottom)
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, entry);
		waitFor("the menu closed", 3000, () -> scene(28) == null);
	}

	/** Closes the line's text, which shows with the sender menu until tapped (after any notice). */
	private void closeLineText() throws Exception {
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		play("wait 500");
		if (scene(103) != null) { // a tap on its line (its start: the line is as wide as its text)
			work.widget.Widget text = scene(103).getEntity(103001);
			play("tap " + (text.x + 20) + " " + (text.y + text.height / 2));
		}
		waitFor("the line's text closed", 3000, () -> scene(103) == null);
	}
}
