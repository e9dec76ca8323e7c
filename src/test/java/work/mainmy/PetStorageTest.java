package work.mainmy;

import org.junit.Test;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

/**
 * Job: pet storage (window 145 as the pet storage, 1130). The 仓库管理员's 宠物寄存 opens it
 * (1010/186 screen 145, mode 2811) on the player's pets; a tap on 小白 and the store choice in its
 * menu send 1130 [3, its id, the keeper]; the server's 1130 [3, id] takes it out of the player's pets
 * and off the list.
 */
public class PetStorageTest extends GameRun {
	@Test
	public void storeAPet() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		server.placeRole(me, 18, 6); // near the 仓库管理员 (20, 5)
		enterWorld();
		waitFor("the pet", 5000, () -> SessionState.activeEntities.size() == 1);
		MapView map = MapView.getInstance();
		waitFor("the keeper", 10000, () -> SessionState.findActor(200003, 8) != null);
		MapActor npc = SessionState.findActor(200003, 8);
		String tap = "tap " + map.toScreenX(npc.pixelX) + " " + (map.toScreenY(npc.pixelY) - 20);
		play(tap, "wait 300", tap);
		waitFor("the keeper's talk", 15000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		tapItem(6, 6006, "宠物寄存");
		waitFor("the pet storage", 5000, () -> scene(145) != null && shownText(scene(145)).contains("小白"));
		ItemGrid grid = (ItemGrid) scene(145).getEntity(145005);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("the pet's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuLabels[7]);
		waitFor("1130/3 at the server", 5000, () -> logged("recv 1130 [3, " + (me + 1) + ", 200003]"));
		waitFor("小白 stored", 5000, () -> SessionState.activeEntities.isEmpty() && !shownText(scene(145)).contains("小白"));
	}
}
