package work.mainmy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job: activation. A not activated account gets the activation-code prompt; an empty code is refused, a typed one goes out with 1077 and the stand-in refuses it. */
public class ActivationTest extends GameRun {
	@Test
	public void activationPrompt() throws Exception {
		waitFor("the login screen", 5000, () -> scene(2) != null && scene(1) != null);
		play("tap 320 326", "wait 300");
		waitFor("the music question closed", 3000, () -> scene(1) == null);
		tap(scene(2).getEntity(2003));
		waitFor("the login form", 3000, () -> host.form() != null);
		play("text newbie", "text2 123456", "ok", "wait 300");
		waitFor("the form closed", 3000, () -> host.form() == null);
		tap(scene(2).getEntity(2007));
		waitFor("the network type", 3000, () -> scene(1) != null);
		play("tap 400 281", "wait 200", "tap 320 326", "wait 300");
		waitFor("the network type closed", 3000, () -> scene(1) == null);
		tap(scene(2).getEntity(2007));
		waitFor("the activation prompt", 5000, () -> scene(1) != null && scene(1).getEntity(1002).getText().equals("请输入激活码"));
		assertTrue(logged("send 1004 [2101, \"账号未激活"));
		tap(scene(1).getEntity(1007));
		waitFor("the refusal", 3000, () -> scene(50) != null);
		// the prompt closes and nothing goes to the account server
		assertNull(scene(1));
		assertTrue(!logged("recv 1077"));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// log in again: the prompt again; a tap on the field opens the input form (no OK), the code typed there goes out with 1077
		tap(scene(2).getEntity(2007));
		waitFor("the activation prompt", 5000, () -> scene(1) != null && scene(1).getEntity(1002).getText().equals("请输入激活码"));
		tap(scene(1).getEntity(1003));
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 1234", "ok");
		waitFor("the code typed", 3000, () -> host.form() == null && scene(1).getEntity(1003).getText().equals("1234"));
		tap(scene(1).getEntity(1007));
		waitFor("the code refused", 5000, () -> logged("send 1004 [2101, \"激活码无效！\""));
		assertTrue(traffic.stream().anyMatch(t -> t.startsWith("recv 1077") && t.contains("\"1234\"")));
		waitFor("the refusal shown", 3000, () -> scene(50) != null);
	}
}
