package work.mainmy;

import android.graphics.Color;

import org.junit.Test;

import app.model.UiHelper;
import stubs.host.ScreenShadow;

import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the skill window (scene 36). The main menu's 角色信息 -> 战斗技能 opens it (1103/83); the server's
 * slot rows fill the active slots (36012: 重击 in the first, the others empty) and the passive ones (36014);
 * a tap on an empty active slot opens the picker (93) with the learned active skills, and the skill picked
 * there goes into that slot: 1103/71 [skill, slot 1..] at the server, whose answer shows it in the slot.
 * The active slots are the hot bar's skill slots (28..): the slot's hot-bar button casts it (1041).
 */
public class SkillBarTest extends GameRun {
	@Test
	public void aSkillPutIntoAnEmptySlotCastsFromTheHotBar() throws Exception {
		server.addRole("test1", "剑侠客", 1, 0);
		int boarId = server.addMonster("野猪", 7, 6);
		enterWorld();
		play("key 66", "wait 300");
		waitFor("the main menu", 3000, () -> scene(28) != null);
		tapItem(28, 28001, GameStrings.menuText[63]);
		waitFor("the character menu", 3000, () -> scene(29) != null);
		tapItem(29, 28001, GameStrings.actionText[48]);
		waitFor("the skill window", 5000, () -> scene(36) != null && "坚韧".equals(text(36014, 0)) && "空".equals(text(36012, 3)));
		assertTrue(logged("recv 1103 [83]"));
		assertEquals("重击", text(36012, 0));
		assertEquals("蓄力斩", text(36012, 1));
		buttonWords(36); // no empty button beside the slots
		assertEquals("空", text(36012, 2));
		// 蓄力斩 is drawn whole in its slot: its last character (yellow, UiHelper.drawItemRow) shows in the slot's cell
		ItemGrid bar = (ItemGrid) scene(36).getEntity(36012);
		int from = bar.getCellX(1, false) + UiHelper.iconSprites[18].width + 12, w = new ItemSlot("蓄力斩", 0, 0).width;
		int shown = ScreenShadow.frames;
		waitFor("frames of the window", 5000, () -> ScreenShadow.frames > shown + 5);
		assertTrue("蓄力斩 cut in its slot", from + w <= bar.getCellX(1, false) + bar.getColumnWidth(1)
				&& yellow(from + w * 2 / 3, from + w, bar.getCellY(1, false), bar.getCellY(1, false) + bar.getRowHeight(0)) > 0);

		// the third slot (empty): the picker lists the learned active skills; 蓄力斩 moves into it
		ItemGrid slots = (ItemGrid) scene(36).getEntity(36012);
		play("tap " + slots.getCellX(2, true) + " " + slots.getCellY(2, true));
		waitFor("the picker", 3000, () -> scene(93) != null);
		ItemGrid picker = (ItemGrid) scene(93).getEntity(93005);
		int k = 0;
		while (k < picker.getCellCount() && !(picker.getCell(k) instanceof ItemSlot && ((ItemSlot) picker.getCell(k)).tooltip.endsWith("蓄力斩")))
			k++;
		assertTrue("蓄力斩 not in the picker", k < picker.getCellCount());
		// the picker's icons tell the skills apart: 重击's and 蓄力斩's differ (not the blank art)
		int picked = ScreenShadow.frames;
		waitFor("frames of the picker", 5000, () -> ScreenShadow.frames > picked + 5);
		Widget icon0 = picker.getCell(0), icon1 = picker.getCell(1); // 重击, 蓄力斩: their icons' corners
		assertTrue("the same icon for both skills", ScreenShadow.posted.getPixel(icon0.x + 4, icon0.y + 4) != ScreenShadow.posted.getPixel(icon1.x + 4, icon1.y + 4));
		play("tap " + picker.getCellX(k, true) + " " + picker.getCellY(k, true));
		waitFor("蓄力斩 in the slot", 5000, () -> scene(93) == null && "蓄力斩".equals(text(36012, 2)));
		assertTrue(logged("recv 1103 [71, 3, 3]"));
		assertEquals("空", text(36012, 1));
		assertEquals("重击", text(36012, 0));

		// back on the map: hot-bar slot 30 now casts 蓄力斩 (skill 3) at the selected monster
		play("key 4", "wait 300");
		waitFor("the window closed", 3000, () -> scene(36) == null);
		waitFor("the monster", 10000, () -> SessionState.findActor(boarId, 8) != null);
		waitFor("the hot bar's slot 30", 5000, () -> scene(3).getEntity(3030).isEnabled());
		MapActor boar = SessionState.findActor(boarId, 8);
		MapView map = MapView.getInstance();
		play("tap " + map.toScreenX(boar.pixelX) + " " + (map.toScreenY(boar.pixelY) - 20), "wait 500");
		tapOn(3, 3030);
		waitFor("蓄力斩 at the server", 5000, () -> logged("recv 1041 [1, " + SessionState.activePlayer.getActorId() + ", 1, " + boarId + ", 8, 3, "));
	}

	/** The yellow pixels (a name's, colorPalette[6]) of the latest frame in x0..x1, y0..y1. */
	private static int yellow(int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++) {
				int c = ScreenShadow.posted.getPixel(x, y);
				if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 80) n++;
			}
		return n;
	}

	private String text(int grid, int i) {
		Widget w = ((ItemGrid) scene(36).getEntity(grid)).getCell(i);
		return w == null ? null : w.getText();
	}
}
