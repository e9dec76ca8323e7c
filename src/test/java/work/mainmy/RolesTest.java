package work.mainmy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job: roles. The role list shows the account's role; delete asks for the password (1081/1); an empty slot creates a role (1602, 1082, 1001) that enters. */
public class RolesTest extends GameRun {
	@Test
	public void deleteAsksPasswordAndCreateEnters() throws Exception {
		int id = server.addRole("test1", "老剑客", 1, 0);
		logIn("test1", "123456");
		waitFor("the roles listed", 3000, () -> !scene(11).getEntity(11010).getText().equals(""));
		assertEquals("Lv.5", scene(11).getEntity(11007).getText());
		assertEquals("老剑客", scene(11).getEntity(11010).getText());
		assertEquals("", scene(11).getEntity(11011).getText());
		onPanel(11); // the role list covers the login screen

		// delete: the confirm asks for the account's password; an empty one is refused, the right one deletes
		tap(scene(11).getEntity(11024));
		waitFor("the delete confirm", 3000, () -> scene(1) != null);
		assertEquals("请输入密码,", scene(1).getEntity(1002).getText());
		tap(scene(1).getEntity(1007));
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(!logged("recv 1081"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);
		tap(scene(11).getEntity(11024));
		waitFor("the delete confirm", 3000, () -> scene(1) != null);
		// down to OK, up to the field, the password on the keypad (KEYCODE_1..6), then OK
		play("key 20", "key 19", "key 8", "key 9", "key 10", "key 11", "key 12", "key 13", "wait 300");
		waitFor("the password typed", 3000, () -> "123456".equals(scene(1).getEntity(1003).getText()));
		tap(scene(1).getEntity(1007));
		waitFor("the role deleted", 3000, () -> logged("send 1081 [") && scene(11).getEntity(11010).getText().equals(""));
		assertTrue(logged("recv 1081 [" + id + ", 1]"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// create on the empty first slot (the first tap may only select it, the second opens the creation)
		tap(scene(11).getEntity(11001));
		for (long end = System.currentTimeMillis() + 3000; !logged("recv 1602") && System.currentTimeMillis() < end; )
			host.pump(50);
		if (!logged("recv 1602"))
			tap(scene(11).getEntity(11001));
		waitFor("the role creation", 5000, () -> scene(10) != null && logged("send 1602"));
		tap(scene(10).getEntity(10002));
		waitFor("a random name", 5000, () -> !scene(10).getEntity(10001).getText().equals(""));
		String name = scene(10).getEntity(10001).getText();
		assertTrue(logged("send 1082 [\"" + name + "\""));
		tap(scene(10).getEntity(10022));
		waitFor("the new role entered", 10000, () -> scene(3) != null && logged("send 1605"));
		assertTrue(logged("recv 1001 [\"" + name + "\", 0, 1, 0, 1, 0, \"\", 0,"));
		assertNull(scene(10));
		assertNotNull(scene(3));
	}
}
