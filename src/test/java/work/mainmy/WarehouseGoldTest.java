package work.mainmy;

import org.junit.Test;

import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: warehouse gold. In the warehouse (scene 19) the bag's gold panel (19004) asks how much to
 * store (可存金币), the stored gold's panel (19006) how much to take (可取金币); OK sends the amount
 * (1009/10 in, 1009/11 out) and both panels show the server's new amounts.
 */
public class WarehouseGoldTest extends GameRun {
	@Test
	public void warehouseStoresAndReturnsGold() throws Exception {
		server.placeRole(server.addRole("test1", "老剑客", 1, 0), 18, 6); // near the 仓库管理员 (20, 5)
		enterWorld();
		talkOption(200003, "打开仓库");
		waitFor("the warehouse", 5000, () -> scene(19) != null && "5000".equals(gold(19004)));
		assertEquals("0", gold(19006));

		// 存入: the dialog offers all 5000; 1200 typed into its field, OK
		tapOn(19, 19004);
		waitFor("the deposit dialog", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("可存金币：5000"));
		assertEquals("5000", scene(1).getEntity(1003).getText());
		tapOn(1, 1003);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 1200", "ok");
		waitFor("the amount typed", 3000, () -> host.form() == null && "1200".equals(scene(1).getEntity(1003).getText()));
		tapOn(1, 1007);
		waitFor("the gold stored", 5000, () -> "3800".equals(gold(19004)) && "1200".equals(gold(19006)));
		assertTrue(logged("recv 1009 [10, 200003, 1200]"));

		// 取出: the dialog offers the 1200 stored; OK takes them all back
		waitFor("the dialog and the notice closed", 8000, () -> scene(1) == null && scene(50) == null);
		tapOn(19, 19006);
		waitFor("the withdrawal dialog", 3000, () -> scene(1) != null);
		assertTrue(shownText(scene(1)).contains("可取金币：1200"));
		tapOn(1, 1007);
		waitFor("the gold taken", 5000, () -> "5000".equals(gold(19004)) && "0".equals(gold(19006)));
		assertTrue(logged("recv 1009 [11, 200003, 1200]"));
	}

	/** The amount a gold panel shows. */
	private static String gold(int panel) {
		return ((ItemGrid) scene(19).getEntity(panel)).getCell(1).getText();
	}
}
