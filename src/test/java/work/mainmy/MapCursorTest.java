package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;

/**
 * Job: the map cursor (scene 48, building placement). The server opens it (1010/186 screen 48, mode 2896) on
 * the player's tile, shown as "(x,y)"; the direction keys move it a tile each; confirm offers 添加 / 拆除, and
 * with 拆除 picked confirm sends 1312/5 with the cursor's tile. The server removes the building it keeps
 * there and closes the cursor (2499/2).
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

		play("key 22", "wait 300", "key 22", "wait 300", "key 19", "wait 300");
		waitFor("the cursor moved", 3000, () -> shownText(scene(48)).contains("(" + (x + 2) + "," + (y - 1) + ")"));

		play("key 66");
		waitFor("the cursor's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, "拆除");
		waitFor("the menu closed", 3000, () -> scene(28) == null);
		play("key 66");
		waitFor("the removal sent", 5000, () -> logged("recv 1312 [5, 1, 6, " + ((x + 2) * 1000 + y - 1) + "]"));
		waitFor("the cursor closed", 5000, () -> logged("send 2499 [2]") && scene(48) == null && scene(3) != null);
	}
}
