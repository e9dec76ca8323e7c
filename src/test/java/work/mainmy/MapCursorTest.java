package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job: the map cursor (scene 48, building placement). The server opens it (1010/186 screen 48, mode 2896) on
 * the player's tile, shown as "(x,y)"; the direction keys move it a tile each; confirm offers 添加 / 拆除, and
 * with 拆除 picked confirm sends 1312/5 with the cursor's tile. The server removes the building it keeps
 * there and closes the cursor (2499/2). With 添加 the picker (93) offers the server's catalogue (1312/6..9,
 * sent as the cursor opens) by tab; the building picked goes under the cursor, and confirm sends 1312/4 with
 * its code and the cursor's tile: the server places it there. Each tab (tapped or moved to by the d-pad) shows its own
 * list: 地基's 石基 is placed with 1312/4 too.
 */
public class MapCursorTest extends GameRun {
	@Test
	public void moveTheCursorAndRemoveABuilding() throws Exception {
		int id = server.addRole("test1", "筑者", 1, 0);
		enterWorld();
		int x = SessionState.activePlayer.tileX, y = SessionState.activePlayer.tileY;
		server.addBuilding(id, x + 2, y - 1, 5001);
		server.openCursor(id);
		waitFor("the cursor on the player's tile", 5000, () -> scene(48) != null && shownText(scene(48)).contains("(" + x + "," + y + ")"));
		buttonWords(48); // its button says what it offers, and nothing empty lies over the map

		play("key 22", "wait 300", "key 22", "wait 300", "key 19", "wait 300");
		waitFor("the cursor moved", 3000, () -> shownText(scene(48)).contains("(" + (x + 2) + "," + (y - 1) + ")"));

		play("key 66");
		waitFor("the cursor's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "拆除");
		waitFor("拆除 picked", 3000, () -> scene(28) == null && scene(48).getAttached(3) != null);
		play("key 66");
		waitFor("the removal sent", 5000, () -> logged("recv 1312 [5, 1, 6, " + ((x + 2) * 1000 + y - 1) + "]"));
		waitFor("the cursor closed", 5000, () -> logged("send 2499 [2]") && scene(48) == null && scene(3) != null);

		// 添加: the first tab (建筑) lists the catalogue's buildings; 木屋 (code 5001) goes one tile right of the player
		server.openCursor(id);
		waitFor("the cursor again", 5000, () -> scene(48) != null && shownText(scene(48)).contains("(" + x + "," + y + ")"));
		play("key 22");
		waitFor("the cursor moved right", 3000, () -> shownText(scene(48)).contains("(" + (x + 1) + "," + y + ")"));
		play("key 66");
		waitFor("the cursor's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "添加");
		waitFor("the picker's buildings", 3000, () -> scene(93) != null && rowText((ItemGrid) scene(93).getEntity(93005)).startsWith("木屋|石塔|"));
		assertEquals("建筑", scene(93).getEntity(93006).getText());
		ItemGrid picker = (ItemGrid) scene(93).getEntity(93005);
		play("tap " + picker.getCellX(0, true) + " " + picker.getCellY(0, true));
		waitFor("木屋 under the cursor", 3000, () -> scene(93) == null && scene(48).getAttached(2) instanceof work.actor.Companion);
		play("key 66");
		waitFor("the placing sent", 5000, () -> logged("recv 1312 [4, 1, 5001, " + ((x + 1) * 1000 + y) + ", 0]"));
		waitFor("木屋 on the map", 5000, () -> logged("send 1004 [2018, \"已在(" + (x + 1) + "," + y + ")放置建筑。\"") && scene(48) == null);

		// the 地基 tab (tapped, then by the d-pad) lists the catalogue's foundations: 石基 (5101) goes one tile left
		server.openCursor(id);
		waitFor("the cursor again", 5000, () -> scene(48) != null && shownText(scene(48)).contains("(" + x + "," + y + ")"));
		assertFalse(shownText(scene(48)).contains("48015")); // the server's text fills it (2499/3), not its id
		play("key 21");
		waitFor("the cursor moved left", 3000, () -> shownText(scene(48)).contains("(" + (x - 1) + "," + y + ")"));
		play("key 66");
		waitFor("the cursor's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "添加");
		waitFor("the picker", 3000, () -> scene(93) != null);
		tapItem(93, 93006, "地基");
		waitFor("the foundations", 3000, () -> rowText((ItemGrid) scene(93).getEntity(93005)).startsWith("石基||"));
		play("key 20");
		waitFor("临时 by the d-pad", 3000, () -> rowText((ItemGrid) scene(93).getEntity(93005)).startsWith("篱笆||"));
		play("key 19");
		waitFor("地基 by the d-pad", 3000, () -> rowText((ItemGrid) scene(93).getEntity(93005)).startsWith("石基||"));
		ItemGrid grid = (ItemGrid) scene(93).getEntity(93005);
		play("tap " + grid.getCellX(0, true) + " " + grid.getCellY(0, true));
		waitFor("石基 under the cursor", 3000, () -> scene(93) == null && scene(48).getAttached(2) instanceof work.actor.Marker);
		play("key 66");
		waitFor("the foundation sent", 5000, () -> logged("recv 1312 [4, 1, 5101, " + ((x - 1) * 1000 + y) + ", 0]"));
	}
}
