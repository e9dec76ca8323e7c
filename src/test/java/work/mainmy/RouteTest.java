package work.mainmy;

import org.junit.Test;

import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertTrue;

/**
 * Job: a cross-map route. 地图寻路 → 自动寻路 opens the NPC list on its NPC tab; the hunter 猎人 stands
 * on the field (map 201): his row asks the server for a route (1145 [0, 201, 6, 6]). The player walks
 * the first leg to the town's portal, the next leg is asked there (1145/3), and on the field the last
 * leg takes him to the hunter, who talks (2031, scene 6).
 */
public class RouteTest extends GameRun {
	@Test
	public void npcOnAnotherMapByRoute() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		MapView map = MapView.getInstance();
		waitFor("the NPC list's entries", 5000, () -> SessionState.spawnQueue.size() > 0);
		play("key 4");
		waitFor("the back key's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[81]);
		waitFor("its submenu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.menuLabels[79]);
		waitFor("the NPC list on its NPC tab", 3000, () -> scene(45) != null && rowText((ItemGrid) scene(45).getEntity(45003)).contains("猎人|[6.6]"));

		tapRow((ItemGrid) scene(45).getEntity(45003), 1, "猎人");
		waitFor("the route asked", 5000, () -> logged("recv 1145 [0, 201, 6, 6]") && logged("send 1145 [2, 2, 101, 38, 12, 1, 201, 6, 6, 0, 200103]"));
		waitFor("the nav bar", 5000, () -> MainScene.getInstance().isPanelOpen());
		waitFor("the field", 60000, () -> map.originX == 201 && scene(3) != null);
		waitFor("the last leg", 10000, () -> logged("send 1145 [2, 1, 201, 6, 6, 0, 200103]"));
		waitFor("the hunter's talk", 30000, () -> logged("recv 2031 [200103") && scene(6) != null && shownText(scene(6)).contains("猎人"));
		assertTrue(Math.abs(SessionState.activePlayer.tileX - 6) <= 2 && Math.abs(SessionState.activePlayer.tileY - 6) <= 2);
	}
}
