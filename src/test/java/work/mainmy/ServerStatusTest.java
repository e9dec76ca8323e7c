package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the server list's status cells. Each row of scene 4 shows the server's name and, next to it,
 * its status from the 1077 reply (流畅 for s1, 维护 for s2); after a log in there, the login screen's
 * 2006 shows that server.
 */
public class ServerStatusTest extends GameRun {
	@Test
	public void statusCellsShowTheStatus() throws Exception {
		logIn("test1", "123456");
		tapOn(11, 11023);
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
		tapOn(2, 2003);
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text test1", "text2 123456", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		work.widget.ListBox menu = (work.widget.ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(1) + 20) + " " + (menu.getItemY(1) + menu.rowHeight / 2)); // 换服务器
		waitFor("the server list", 5000, () -> scene(4) != null && shownText(scene(4)).contains("一区 新手村"));
		ItemGrid grid = (ItemGrid) scene(4).getEntity(4001);
		assertEquals("一区 新手村", grid.getCell(0).getText());
		assertEquals("( 流畅 )", grid.getCell(1).getText());
		assertEquals("二区 维护中", grid.getCell(2).getText());
		assertEquals("( 维护 )", grid.getCell(3).getText());

		play("tap " + (grid.x + 20) + " " + (grid.y + 10)); // 一区, then its first line
		waitFor("the line menu", 3000, () -> scene(28) != null);
		play("key 66");
		waitFor("the role list", 8000, () -> scene(11) != null);
		tapOn(11, 11023);
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
		assertTrue(scene(2).getEntity(2006).getText(), scene(2).getEntity(2006).getText().startsWith("一区 新手村"));
	}
}
