package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: pets. The server's 1126 records give the player a pet (小白) and a mount; the main menu's
 * pets and mounts entry opens their window (146, grid 146005); a tap on the pet and 查看 in its menu open its
 * profile (window 8, 宠物属性), which asks 1127/33 [its id] and shows the server's answer; back on its 基础 tab
 * (after 战斗) the tab's set-up marks the attribute rows (-/+ in columns 0 and 2 of grid 8008). 出战 in its row's
 * menu deploys it: it follows the player, its body drawn on its tile; after 切换角色 and entering again it is still out.
 */
public class PetTest extends GameRun {
	@Test
	public void openThePetsProfile() throws Exception {
		int me = server.addRole("test1", "战士", 1, 0);
		enterWorld();
		waitFor("the pet and the mount", 5000, () -> SessionState.activeEntities.size() == 1 && SessionState.inactiveEntities.size() == 1);
		// the hot bar's pets shortcut (function 3, slot 34)
		waitFor("the pets shortcut", 5000, () -> scene(3).getEntity(3034).isEnabled());
		tapOn(3, 3034);
		waitFor("the pets window", 5000, () -> scene(146) != null);
		ItemGrid grid = (ItemGrid) scene(146).getEntity(146005);
		waitFor("小白 listed", 3000, () -> rowText(grid).contains("小白"));
		// the rows' icons: a pet's and a mount's (4300 / 4301: image 4436060), not the bag function's (4200)
		assertEquals(4436060, ((ItemSlot) grid.getCell(0)).getOverlay().spriteId);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		choose(GameStrings.menuLabels[2]); // the row's menu: 查看
		waitFor("1127/33 at the server", 5000, () -> logged("recv 1127 [33, " + (me + 1) + "]"));
		waitFor("the pet's profile", 5000, () -> scene(8) != null && "小白(3级)".equals(scene(8).title));
		assertTrue(shownText(scene(8)).contains("类型：宠物"));
		assertTrue(shownText(scene(8)).contains("等级：3"));
		waitFor("its figure on the 基础 page", 3000, () -> ((ItemSlot) scene(8).getEntity(8028)).getModel() != null);
		// the 基础 tab again (after 战斗): its set-up puts the -/+ marks beside the attribute rows of grid 8008
		tapItem(8, 8003, "战斗");
		ItemGrid battle = (ItemGrid) scene(8).getEntity(8009);
		waitFor("the battle page", 5000, () -> battle.isEnabled() && rowText(battle).contains("攻击"));
		onPanel(8); // the page lies on the window (the 基础 page's layout moved it off)
		// 状态 asks 1127/32: its rows show once the answer fills grid 8014
		tapItem(8, 8003, "状态");
		ItemGrid status = (ItemGrid) scene(8).getEntity(8014);
		waitFor("the status page", 5000, () -> logged("recv 1127 [32, " + (me + 1) + "]") && status.isEnabled() && rowText(status).contains("正常"));
		onPanel(8);
		tapItem(8, 8003, "基础");
		ItemGrid attributes = (ItemGrid) scene(8).getEntity(8008);
		waitFor("the marks", 3000, () -> ((ItemSlot) attributes.getCell(0)).getOverlay() != null
				&& ((ItemSlot) attributes.getCell(2)).getOverlay() != null);
		assertEquals("生命", attributes.getCell(1).getText());
		assertEquals("180", attributes.getCell(3).getText());

		// 出战 in the row's menu: the pet follows the player, its body (the stand-in figure) on its tile
		play("key 4");
		waitFor("the profile closed", 3000, () -> scene(8) == null && top() == 146);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		choose("出战");
		waitFor("小白 deployed", 5000, () -> logged("recv 1130 [10, " + (me + 1) + ", 1]") && SessionState.activePlayer.getCarried() != null
				&& SessionState.activePlayer.getCarried().getActorId() == me + 1);
		play("key 4");
		waitFor("the pets window closed", 3000, () -> scene(146) == null);
		waitFor("the pet drawn", 5000, () -> MapDrawTest.isFigure(work.actor.MapView.getInstance(), SessionState.activePlayer.getCarried()));

		// 切换角色 and the same role again: the pet is still out, and the hot bar's pets shortcut opens the pets window
		tapOn(3, 3006);
		waitFor("the system menu", 3000, () -> scene(32) != null);
		tapOn(32, 32011);
		waitFor("the role list", 15000, () -> logged("recv 1081 [" + me + ", 3") && scene(11) != null && scene(3) == null);
		tapOn(11, 11022);
		waitFor("小白 out again", 10000, () -> scene(3) != null && SessionState.activePlayer != null && SessionState.activePlayer.tileX != 0
				&& SessionState.activePlayer.getCarried() != null && SessionState.activePlayer.getCarried().getActorId() == me + 1);
		tapOn(3, 3034);
		waitFor("the pets window again", 5000, () -> scene(146) != null);
	}
}
