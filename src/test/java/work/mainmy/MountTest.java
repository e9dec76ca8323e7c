package work.mainmy;

import org.junit.Test;

import work.actor.AutoWalker;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertNull;

/**
 * Job: riding a mount. In the pets and mounts window (146) a tap on the mount 白马 opens its row's menu;
 * 骑乘 sends 1130 [10, its id, 1], and the server's 1130 [10, id, 1] makes it the player's mount
 * (AutoWalker.mount) and colours its row's name (colorPalette[3]); 待命 in the menu then sends 1130 [10, id, 0]:
 * no mount, the name in the plain colour again.
 */
public class MountTest extends GameRun {
	@Test
	public void rideAMount() throws Exception {
		int me = server.addRole("test1", "骑士", 1, 0);
		enterWorld();
		waitFor("the pet and the mount", 5000, () -> SessionState.activeEntities.size() == 1 && SessionState.inactiveEntities.size() == 1);
		assertNull(AutoWalker.mount);
		waitFor("the pets shortcut", 5000, () -> scene(3).getEntity(3034).isEnabled());
		tapOn(3, 3034);
		waitFor("the pets window", 5000, () -> scene(146) != null && rowText((ItemGrid) scene(146).getEntity(146005)).contains("白马"));
		ItemGrid grid = (ItemGrid) scene(146).getEntity(146005);
		int i = 0;
		while (grid.getCell(i) == null || grid.getCell(i).upAction != me + 2)
			i++;
		final int cell = i; // the mount's row: its icon, then its name (coloured by its state)
		play("tap " + grid.getCellX(cell, true) + " " + grid.getCellY(cell, true));
		choose("骑乘");
		waitFor("白马 ridden", 5000, () -> logged("recv 1130 [10, " + (me + 2) + ", 1]") && AutoWalker.mount != null
				&& AutoWalker.mount.getActorId() == me + 2 && name(grid, cell + 1) == GameStrings.colorPalette[3]);

		play("tap " + grid.getCellX(cell, true) + " " + grid.getCellY(cell, true));
		choose(GameStrings.notices[140]); // 待命
		waitFor("白马 on standby", 5000, () -> logged("recv 1130 [10, " + (me + 2) + ", 0]") && AutoWalker.mount == null
				&& name(grid, cell + 1) == GameStrings.colorPalette[0]);
	}

	/** The colour of a row's name cell (-1 while it does not show the mount's name). */
	private static int name(ItemGrid grid, int cell) {
		ItemSlot name = (ItemSlot) grid.getCell(cell);
		return "白马".equals(name.getText()) ? name.colour : -1;
	}
}
