package work.mainmy;

import android.view.MotionEvent;

import org.junit.Test;

import stubs.host.ScreenShadow;

import work.tables.GameStrings;
import work.widget.ItemGrid;
import work.widget.ItemSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: bag and equipment. The main menu's 背包物品 opens the bag (scene 95) with the gold and the
 * bag grid from the server's item cards (1204); an item's popup uses (1009/4), equips (1009/5) and
 * drops (1009/3) it, an equipment slot's popup unequips (1009/6), 整理 orders it (1009/56); the grid and slots follow the replies. A
 * touch held on an item opens its popup when released.
 */
public class BagTest extends GameRun {
	@Test
	public void bagUsesEquipsUnequipsAndDrops() throws Exception {
		server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		play("key 66", "wait 300"); // the main menu; its first row is 背包物品
		choose(GameStrings.menuText[106]);
		waitFor("the bag", 3000, () -> scene(95) != null && scene(28) == null);
		ItemGrid gold = (ItemGrid) scene(95).getEntity(95024);
		assertEquals("5000", gold.getCell(1).getText());
		// the starter kit in bag order: 红药水 ×5, 蓝药水 ×3, 铁剑, 布衣
		assertEquals("*1红药水", cell(0).tooltip);
		assertEquals(5, cell(0).progress);
		assertEquals("*1铁剑", cell(2).tooltip);
		assertEquals("", slot(95006).tooltip); // the weapon slot is empty

		// each of the five items shows an icon of its own colour, inside its cell: the empty cell after them (5)
		// looks as the empty cell under it (11), nothing of the fifth spilt over it
		ItemGrid cells = (ItemGrid) scene(95).getEntity(95023);
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int i = 0; i < 5; i++) {
			ItemSlot c = cell(i);
			assertTrue(c.tooltip + " off its cell", c.x >= cells.getCellX(i, false) && c.x + c.width <= cells.getCellX(i, false) + cells.columnWidths[i % 6]
					&& c.y >= cells.getCellY(i, false) && c.y + c.height <= cells.getCellY(i, false) + cells.getRowHeight(i / 6));
			colours.add(ScreenShadow.posted.getPixel(c.x + 3, c.y + 3));
		}
		assertEquals("the items' icons look alike", 5, colours.size());
		for (int x = 0; x < cells.columnWidths[5]; x++)
			for (int y = 0; y < cells.getRowHeight(0); y++)
				assertEquals("the empty cell differs at " + x + "," + y, ScreenShadow.posted.getPixel(cells.getCellX(11, false) + x, cells.getCellY(11, false) + y),
						ScreenShadow.posted.getPixel(cells.getCellX(5, false) + x, cells.getCellY(5, false) + y));
		// the twelve empty worn slots: each a placeholder of its own colour (24 pixels, where a worn item's icon lies),
		// nothing of any of them on the lines just above, under and right of each slot (the slots apart)
		java.util.List<Integer> marks = new java.util.ArrayList<>();
		for (int n = 95005; n <= 95016; n++)
			marks.add(ScreenShadow.posted.getPixel(slot(n).x + (slot(n).width - 60) / 2 + 3, slot(n).y + (slot(n).height - 24) / 2 + 3));
		assertEquals("the empty slots look alike: " + marks, 12, new java.util.HashSet<>(marks).size());
		for (int n = 95005; n <= 95016; n++) {
			ItemSlot s = slot(n);
			for (int x = 0; x < s.width; x++)
				assertFalse(n + "'s art over the line above or under it", marks.contains(ScreenShadow.posted.getPixel(s.x + x, s.y - 1))
						|| marks.contains(ScreenShadow.posted.getPixel(s.x + x, s.y + s.height)));
			for (int y = 0; y < s.height; y++)
				assertFalse(n + "'s art over the line right of it", marks.contains(ScreenShadow.posted.getPixel(s.x + s.width, s.y + y)));
		}

		// a touch held over frames on an item (the game loop sees it down, then held) opens the item's menu when
		// it is released, and takes none of the menu's rows (its first one, 使用, opens under the finger)
		ItemGrid grid = (ItemGrid) scene(95).getEntity(95023);
		int x = grid.getCellX(1, true) + 3, y = grid.getCellY(1, true) + 5;
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFor("the touch held", 3000, () -> GameView.gameState / 10 == 64);
		int frame = ScreenShadow.frames;
		waitFor("two frames more", 3000, () -> ScreenShadow.frames >= frame + 2);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor("the item's menu", 3000, () -> scene(28) != null);
		assertFalse(logged("recv 1009 [4, "));
		play("key 4");
		waitFor("the menu closed", 3000, () -> scene(28) == null);
		if (scene(103) != null) tapOn(103, 103001); // its description
		waitFor("the description closed", 3000, () -> scene(103) == null);

		// use a red potion: 1009/4, the count goes down to 4
		tapCell(0);
		choose(GameStrings.menuLabels[3]);
		waitFor("the potion used", 5000, () -> cell(0).progress == 4);
		assertTrue(logged("recv 1009 [4, " + cell(0).upAction + ", "));

		// equip the sword: 1009/5, it leaves the bag for the weapon slot
		int sword = cell(2).upAction;
		tapCell(2);
		choose(GameStrings.notices[169]);
		waitFor("the sword equipped", 5000, () -> slot(95006).tooltip.endsWith("铁剑"));
		assertTrue(logged("recv 1009 [5, " + sword + ", 0"));
		assertNull(cell(2));

		// unequip it from the slot's popup: 1009/6, back into the bag
		tapOn(95, 95006);
		choose(GameStrings.menuLabels[19]);
		waitFor("the sword back in the bag", 5000, () -> cell(2) != null && slot(95006).tooltip.equals(""));
		assertTrue(logged("recv 1009 [6, " + sword + ", "));
		assertEquals("*1铁剑", cell(2).tooltip);

		// drop the blue potions: 1009/3, the cell empties
		int blue = cell(1).upAction;
		tapCell(1);
		choose(GameStrings.menuLabels[5]);
		waitFor("the potions dropped", 5000, () -> cell(1) == null);
		assertTrue(logged("recv 1009 [3, " + blue + "]"));

		// 整理 (1009/56): the server's order (1009/58) closes the gap
		tapOn(95, 95026);
		waitFor("the bag in order", 5000, () -> cell(1) != null && cell(4) == null);
		assertEquals("*1回春丹", cell(1).tooltip);
	}

	/** A touch on the screen, down or up, as the start's tap sends its halves. */
	private static void touch(int action, int x, int y) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		MyMidlet.gameView.onTouchEvent(e);
		e.recycle();
	}

	private ItemSlot cell(int i) {
		return (ItemSlot) ((ItemGrid) scene(95).getEntity(95023)).getCell(i);
	}

	private ItemSlot slot(int id) {
		return (ItemSlot) scene(95).getEntity(id);
	}

	private void tapCell(int i) throws Exception {
		ItemGrid grid = (ItemGrid) scene(95).getEntity(95023);
		play("tap " + grid.getCellX(i, true) + " " + grid.getCellY(i, true));
		waitFor("the item's popup", 3000, () -> scene(28) != null);
	}
}
