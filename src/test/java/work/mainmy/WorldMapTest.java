package work.mainmy;

import org.junit.Test;

import app.model.Item;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the world map (scene 84). 地图寻路 → 世界地图 finds no points yet: it asks them (1578/3, 1578/4), and
 * the server's 1578/6 opens the map on the point of the player's map (新手村) with its tooltip. The
 * X at the top right closes it. The direction keys and a tap on the 野外 point select it; a second tap opens its page (2032/102
 * with the point), also after another page of the server's was seen (the HUD menu's 推荐玩法); 前往野外 there walks
 * the player to the field by the server's route (1145).
 */
public class WorldMapTest extends GameRun {
	@Test
	public void pointsTooltipsAndWalkTo() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		// a server's page seen before (the HUD menu's 推荐玩法) keeps no later page back
		tapOn(3, 3009);
		waitFor("the HUD menu", 3000, () -> scene(3).getEntity(3015).isEnabled());
		tapOn(3, 3015);
		waitFor("the page", 5000, () -> scene(6) != null && scene(6).isEnabled());
		play("key 4");
		waitFor("the page closed", 3000, () -> scene(6) == null);
		openMap();
		waitFor("the points asked", 5000, () -> logged("recv 1578 [3]") && logged("recv 1578 [4]") && logged("send 1578 [6]"));
		waitFor("the world map", 5000, () -> scene(84) != null && selected() != null);
		// the X at the top right closes it
		play("tap " + (GameView.screenWidth - 20 - app.model.UiHelper.iconSprites[23].getWidth() / 2) + " " + (20 + app.model.UiHelper.iconSprites[23].getHeight() / 2));
		waitFor("the map closed", 3000, () -> scene(84) == null && top() == 3);
		openMap();
		waitFor("the world map", 5000, () -> scene(84) != null && selected() != null);
		assertEquals(GameStrings.menuTexts[39], scene(84).title);
		assertEquals("新手村", selected()[3].toString());
		waitFor("the point's tooltip", 3000, () -> tooltip().equals("新手村"));

		// the direction keys select the nearest point that way: up the field's, down the town's again
		play("key 19");
		waitFor("the field's point by key", 3000, () -> "野外".equals(selected()[3].toString()));
		play("key 20");
		waitFor("the town's point by key", 3000, () -> "新手村".equals(selected()[3].toString()) && tooltip().equals("新手村"));

		// a tap on the field's point selects it, a second tap opens its page
		Item[] field = null;
		for (Object p : SessionState.pendingItems)
			if ("野外".equals(((Item[]) p)[3].toString())) field = (Item[]) p;
		String tap = "tap " + (scene(84).getAttachment(3).getValue() + field[0].getValue()) + " " + (scene(84).getAttachment(4).getValue() + field[1].getValue());
		play(tap);
		waitFor("the field's point selected", 3000, () -> selected() != null && "野外".equals(selected()[3].toString()) && tooltip().equals("野外"));
		play(tap);
		waitFor("the point's page", 5000, () -> scene(6) != null && scene(6).isEnabled() && top() == 6 && logged("recv 2032 [0, 0, 2, 0, 0, 102") && shownText(scene(6)).contains("野外"));
		ListBox options = (ListBox) scene(6).getEntity(6006);
		assertTrue(String.valueOf(options.rawLabels), options.rawLabels.contains("前往野外"));
		play("tap " + (options.x + 20) + " " + (options.y + options.rowHeight / 2));
		waitFor("the route", 5000, () -> logged("send 1145 [2, 2, 101, 38, 12, 1, 201, 2, 12, 0"));
		MapView map = MapView.getInstance();
		waitFor("the field", 60000, () -> map.originX == 201 && scene(3) != null && scene(84) == null);
		waitFor("the player on the field", 10000, () -> SessionState.activePlayer.tileX == 2 && SessionState.activePlayer.tileY == 12);
	}

	/** The back key's menu: 地图寻路 → 世界地图. */
	private void openMap() throws Exception {
		play("key 4");
		waitFor("the back key's menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[81]);
		waitFor("its submenu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.menuTexts[39]);
	}

	/** The selected point (Dialogs.layoutPopup: attachment 1), {x, y, point id, name}. */
	private static Item[] selected() {
		return scene(84) == null ? null : (Item[]) scene(84).getAttached(1);
	}

	/** The text of the tooltip GameHud shows for the world map (its owner), else "". */
	private static String tooltip() {
		GameHud hud = GameHud.getInstance();
		Object box = field(hud, GameHud.class, "tooltipBox");
		if (box == null || scene(84) == null || (Integer) field(hud, GameHud.class, "tooltipOwner") != scene(84).itemId)
			return "";
		StringBuilder out = new StringBuilder();
		for (Object flow : (java.util.Vector<?>) field(box, box.getClass(), "items"))
			for (Object e : (java.util.Vector<?>) field(flow, flow.getClass(), "elements"))
				if (field(e, e.getClass(), "text") != null)
					out.append(field(e, e.getClass(), "text"));
		return out.toString();
	}
}
