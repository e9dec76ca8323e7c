/*
 * Checks which accounts the login screen saves and how the saved list is used. Each log in goes
 * back to the login screen through the role list's 11023, and the store is read straight through
 * names(). The 2033 toggle decides whether the next log in is kept. The saved grid 2016 then
 * refills the form from a name, and its second column deletes a record.
 */
package work.mainmy;

import org.junit.Test;

import java.util.Vector;

import engine.core.RecordStore;
import work.tables.GameStrings;
import work.widget.ItemGrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the saved accounts. A log in keeps its account (PET_OL_LoginS_MY) unless 记住 (2033) is switched
 * off; Accounts (2021) lists them in grid 2016 (name, "x"); a name fills account and password, an "x"
 * deletes that account.
 */
public class SavedAccountsTest extends GameRun {
	@Test
	public void pickAndDeleteSavedAccounts() throws Exception {
		// 2033 starts switched on, so this log in saves test1, as the later "[test1]" shows.
		logIn("test1", "123456");
		back();
		tapOn(2, 2033); // not remembered
		logInAs("test2");
		back();
		assertEquals("[test1]", names());
		tapOn(2, 2033); // remembered again
		logInAs("test2");
		back();
		assertEquals("[test1, test2]", names());

		// Throwaway values x and y go into the form first, so a fill from the saved row shows as a
		// real change.
		tapOn(2, 2003);
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text x", "text2 y", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tapOn(2, 2021);
		waitFor("the saved accounts", 3000, () -> scene(2).getEntity(2016).isEnabled());
		ItemGrid grid = (ItemGrid) scene(2).getEntity(2016);
		assertTrue(shownText(scene(2)).contains("test1"));
		// A point 10 pixels in and half a row down lands on row 0's name cell, which is test1
		// because records come oldest first.
		play("tap " + (grid.x + 10) + " " + (grid.y + grid.getRowHeight(0) / 2)); // test1
		waitFor("the fields filled", 3000, () -> scene(2).getEntity(2003).getText().equals("test1"));
		assertEquals("123456", scene(2).getEntity(2004).getText());
		assertTrue(!scene(2).getEntity(2016).isEnabled());

		tapOn(2, 2021);
		waitFor("the saved accounts", 3000, () -> scene(2).getEntity(2016).isEnabled());
		// Column 0's width plus 10 reaches the "x" column, and 1.5 row heights reaches row 1,
		// test2's row.
		play("tap " + (grid.x + grid.getColumnWidth(0) + 10) + " " + (grid.y + grid.getRowHeight(0) * 3 / 2)); // "x" of test2
		waitFor("test2 deleted", 3000, () -> names().equals("[test1]"));
		assertTrue(!scene(2).getEntity(2016).isEnabled());
	}

	private void back() throws Exception {
		tapOn(11, 11023);
		waitFor("back on the login screen", 5000, () -> scene(11) == null && scene(2) != null);
	}

	private void logInAs(String account) throws Exception {
		tapOn(2, 2003);
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text " + account, "text2 123456", "ok");
		waitFor("the form to close", 3000, () -> host.form() == null);
		tapOn(2, 2007);
		waitFor("the role list", 8000, () -> scene(11) != null);
	}

	/** The accounts saved, oldest first. */
	private static String names() {
		Vector<?> saved = RecordStore.read(GameStrings.loginSPrefKey);
		StringBuilder b = new StringBuilder("[");
		for (Object r : saved)
			b.append(b.length() > 1 ? ", " : "").append(((String[]) r)[1]);
		return b.append(']').toString();
	}
}
