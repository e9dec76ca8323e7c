package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;
import work.widget.ListBox;

import static org.junit.Assert.assertTrue;

/**
 * Job: list dialogs. 32010 in the system menu opens the list dialog (scene 88, 1527/1 and 1314/4 sent,
 * answered: 1314 [4] shows its 每日活跃 tab);
 * its third tab asks the notices (2402/7) and the server's notices fill grid 88013; a notice tapped
 * sends 2402 with its row id and the server's text shows; the cancel soft key closes the text, then
 * the list. Each tab's widgets stay where they lie after a round of the tabs; 服务器列表 opens the server list
 * (4) with the servers the account server listed at login (1077), where a line picked and the cancel soft key both
 * go back to the world.
 */
public class ListDialogTest extends GameRun {
	@Test
	public void noticesListAndOneNotice() throws Exception {
		server.addRole("test1", "Hero", 1, 0);
		logInByServerList(); // the account server's list (1077) seen at login
		waitFor("the role list on line 2", 8000, () -> logged("recv 1052 [0, 1, 1, ") && scene(11) != null);
		enterWorld();
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32010);
		waitFor("the list dialog", 3000, () -> scene(88) != null && logged("recv 1527 [1]") && logged("recv 1314 [4]"));
		// the server's 1314 [4] shows the 每日活跃 tab and ends the busy wait: none to wait out
		waitFor("the answers", 3000, () -> logged("send 1527") && logged("send 1314 [4]") && ((ListBox) scene(88).getEntity(88011)).getGroup() == 1
				&& !(Boolean) field(null, GameView.class, "busy"));

		ListBox tabs = (ListBox) scene(88).getEntity(88011);
		play("tap " + (tabs.getItemX(2) + 20) + " " + (tabs.getItemY(2) + tabs.rowHeight / 2));
		waitFor("the notices", 5000, () -> logged("recv 2402 [7") && shownText(scene(88)).contains("欢迎来到测试服务器。"));

		ItemGrid grid = (ItemGrid) scene(88).getEntity(88013);
		// a notice shows whole in its row, and 服务器列表 lies under the rows
		assertTrue(work.tables.GameStrings.font.stringWidth("野外有野兔和野狼出没。") <= grid.getColumnWidth(0));
		assertTrue(scene(88).getEntity(88014).y >= grid.y + grid.height);
		// a round of the tabs: 每日活跃's buttons stay in their row at the bottom, each with its word
		tab(1);
		int row = scene(88).getEntity(88032).y;
		tab(0);
		// 系统公告's widgets in their row too, drawn bare (nothing fills them: no empty buttons)
		assertTrue(scene(88).getEntity(88021).y == scene(88).getEntity(88022).y && !scene(88).getEntity(88021).hasFlag(1) && !scene(88).getEntity(88022).hasFlag(1));
		tab(2);
		waitFor("the notices again", 5000, () -> scene(88).getEntity(88013).isEnabled());
		tab(1);
		assertTrue(scene(88).getEntity(88033).y == row && scene(88).getEntity(88032).y == row && row > grid.y);
		buttonWords(88);
		// 服务器列表 opens the servers' screen (4) with the servers listed at login; the cancel soft key closes it back to the world
		tab(2);
		waitFor("the notices again", 5000, () -> scene(88).getEntity(88013).isEnabled() && scene(88).getEntity(88014).isEnabled());
		buttonWords(88);
		tapOn(88, 88014);
		waitFor("the server list as at login", 3000, () -> scene(4) != null && ((ItemGrid) scene(4).getEntity(4001)).getCell(3) != null);
		ItemGrid servers = (ItemGrid) scene(4).getEntity(4001);
		assertTrue(servers.getCell(0).getText().equals("一区 新手村") && servers.getCell(2).getText().equals("二区 维护中")
				&& servers.getCell(3).getText().equals("( 维护 )"));
		// a line picked there logs in on no server (its 1052 would leave the world): back to the world
		play("tap " + (servers.x + 20) + " " + (servers.y + 10));
		waitFor("the line menu", 3000, () -> scene(28) != null);
		long logIns = traffic.stream().filter(t -> t.startsWith("recv 1051")).count();
		tapItem(28, 28001, "二 线");
		waitFor("back to the world", 3000, () -> scene(4) == null && scene(28) == null && scene(3) != null && scene(88) != null);
		assertTrue(traffic.stream().filter(t -> t.startsWith("recv 1051")).count() == logIns);
		tapOn(88, 88014);
		waitFor("the server list again", 3000, () -> scene(4) != null);
		play("key 4");
		waitFor("back to the world", 3000, () -> scene(4) == null && scene(3) != null && scene(88) != null);

		play("tap " + (grid.x + 20) + " " + (grid.y + grid.getRowHeight(0) * 3 / 2)); // the second notice
		waitFor("the notice asked", 5000, () -> traffic.stream().anyMatch(t -> t.startsWith("recv 2402") && t.endsWith(", 2]")));
		waitFor("its text", 3000, () -> scene(6) != null && shownText(scene(6)).contains("新手村的杂货商出售药水。"));
		play("key 4");
		waitFor("the text closed", 3000, () -> scene(6) == null && scene(88) != null);
		play("wait 300", "key 4", "wait 300");
		waitFor("the list closed", 3000, () -> scene(88) == null);
	}

	/** Taps tab i (0 系统公告, 1 每日活跃, 2 公告列表) of the list dialog and waits for it picked. */
	private void tab(int i) throws Exception {
		ListBox tabs = (ListBox) scene(88).getEntity(88011);
		play("tap " + (tabs.getItemX(i) + 20) + " " + (tabs.getItemY(i) + tabs.rowHeight / 2), "wait 300");
		waitFor("tab " + i, 3000, () -> ((ListBox) scene(88).getEntity(88011)).getGroup() == i);
	}
}
