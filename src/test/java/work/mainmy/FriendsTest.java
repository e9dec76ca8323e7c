package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: friends. The main menu's 社交关系 → 好友仇人 opens the friends list (12), bound to 1019/15 (its 仇人 tab
 * to 1019/28); a row's menu 断交 asks to confirm, then unfriends (1019/14 with the row's id) and the list loses
 * the row; the back key closes the window.
 */
public class FriendsTest extends GameRun {
	@Test
	public void listAndUnfriend() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.addFriend(me, "路人甲");
		enterWorld();
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "社交关系");
		waitFor("the social menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, "好友仇人");
		waitFor("the friends listed", 5000, () -> scene(12) != null && cell(1) != null && "路人甲".equals(cell(1).getText()));
		assertTrue(logged("recv 1019 [15, 0, "));
		assertEquals("新手村", cell(3).getText());
		int id = cell(1).upAction; // the row's id
		assertTrue(id > 0);
		ItemGrid rows = (ItemGrid) scene(12).getEntity(12001), header = (ItemGrid) scene(12).getEntity(12004);
		assertTrue("the row below the header", header.getCell(0) != null && header.y + header.height <= rows.y);
		onPanel(12);
		buttonWords(12); // no empty button

		// the 仇人 tab asks its own list (none yet): the friends' rows go; the first tab asks them again
		tapItem(12, 12003, "仇人");
		waitFor("the enemies asked", 5000, () -> logged("recv 1019 [28, 0, "));
		waitFor("the friends' rows gone", 3000, () -> cell(1) == null || cell(1).getText().equals(""));
		tapItem(12, 12003, work.tables.GameStrings.menuLabels[85]);
		waitFor("the friends again", 5000, () -> cell(1) != null && "路人甲".equals(cell(1).getText()));
		assertEquals("the 仇人 tab's tap asks once", 1, asked("recv 1019 [28, 0, 12, 0]"));
		assertEquals("the 好友 tab's tap asks once", 2, asked("recv 1019 [15, 0, 12, 0]"));

		// the row's menu: 断交 asks first, OK unfriends
		play("tap " + rows.getCellX(1, true) + " " + rows.getCellY(1, true));
		waitFor("the row menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "断交");
		waitFor("the confirm", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("路人甲"));
		tapOn(1, 1007);
		waitFor("the friend removed", 5000, () -> logged("send 1004 [2018, \"已删除好友。\""));
		assertTrue(logged("recv 1019 [14, " + id + "]"));
		waitFor("the row gone", 3000, () -> cell(1) == null || cell(1).getText().equals(""));
		// the re-ask after 断交 is the tab's own list (1019/15, 12 rows), and the tabs keep their rows
		waitFor("the friends asked again", 5000, () -> asked("recv 1019 [15, 0, 12, 0]") == 3);
		assertEquals("no record without an opcode", 0, asked("recv 0 ["));

		// the 仇人 tab still asks its 12 rows; the back key (the cancel soft key) closes the window
		waitFor("the friends window on top", 8000, () -> top() == 12);
		tapItem(12, 12003, "仇人");
		waitFor("the enemies asked again", 5000, () -> asked("recv 1019 [28, 0, 12, 0]") == 2);
		play("key 4");
		waitFor("the friends window closed", 3000, () -> scene(12) == null);
	}

	/** How many records the server logged that start with the text. */
	private long asked(String start) {
		return traffic.stream().filter(l -> l.startsWith(start)).count();
	}

	private static Widget cell(int i) {
		return ((ItemGrid) scene(12).getEntity(12001)).getCell(i);
	}
}
