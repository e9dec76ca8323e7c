package work.mainmy;

import org.junit.Test;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: the player's death and revive. A monster's blow takes the last hp: the player is dead (the
 * status bit 0x20 of its attribute 33), the revive options show in the grid 3012; 原地复活 asks
 * first, OK sends 1049 [1, 1, id], and the player stands again with half its hp. The message and the choices lie in
 * their box (3010), which is not on the screen before.
 */
public class DeathTest extends GameRun {
	@Test
	public void dieAndRevive() throws Exception {
		int me = server.addRole("test1", "战士", 1, 0);
		server.setHp(me, 40);
		int id = server.addMonster("野猪", 7, 6);
		enterWorld();
		assertFalse("the revive box before death", scene(3).getEntity(3010).isEnabled());
		waitFor("the monster", 10000, () -> SessionState.findActor(id, 8) != null);
		MapActor boar = SessionState.findActor(id, 8);
		MapView map = MapView.getInstance();
		String tap = "tap " + map.toScreenX(boar.pixelX) + " " + (map.toScreenY(boar.pixelY) - 20);
		play(tap, "wait 300", tap);
		waitFor("the player dead", 10000, () -> SessionState.activePlayer.isStunned(false) && scene(3).getEntity(3012).isEnabled());
		assertEquals(0, SessionState.activePlayer.getHealth());
		assertEquals(me, SessionState.activePlayer.getActorId());
		ItemGrid choices = (ItemGrid) scene(3).getEntity(3012);
		assertEquals("原地复活", choices.getCell(1).getText());
		// the message and the choices lie in the box MainScene.paint draws over 3010 across the screen's middle
		work.widget.Widget box = scene(3).getEntity(3010), message = scene(3).getEntity(3011);
		assertTrue(shownText(scene(3)), shownText(scene(3)).contains("你被击败了！"));
		int left = app.model.UiHelper.layoutBounds[5], right = left + app.model.UiHelper.layoutBounds[6];
		for (work.widget.Widget w : new work.widget.Widget[] {message, choices})
			assertTrue(w.itemId + " in the box", w.isEnabled() && w.x >= left && w.x + w.width <= right && w.y >= box.y && w.y + w.height <= box.y + box.height);
		for (int c = 0; c < 2; c++) // each choice's words within its column: the two lie apart
			assertTrue(choices.getCell(c).getText(), work.widget.Widget.font.stringWidth(choices.getCell(c).getText()) <= choices.getColumnWidth(c));
		play("tap " + choices.getCellX(1, true) + " " + choices.getCellY(1, true));
		waitFor("the question", 3000, () -> scene(1) != null && shownText(scene(1)).contains("是否确定选择原地复活"));
		assertFalse(logged("recv 1049"));
		tapOn(1, 1007);
		waitFor("the revive at the server", 5000, () -> logged("recv 1049 [1, 1, " + me + "]"));
		waitFor("the player up again", 5000, () -> !SessionState.activePlayer.isStunned(false));
		assertEquals(150, SessionState.activePlayer.getHealth());
		assertFalse(scene(3).getEntity(3012).isEnabled());
		assertTrue(scene(1) == null);
	}
}
