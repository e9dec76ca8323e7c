package work.mainmy;

import android.content.Intent;

import org.junit.Test;

import work.tables.SoundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job: exit. A guest log in from the login menu (游客登录) reads the exit URL from packageid.o; back on
 * the login screen, 退出游戏 in the same menu closes the screens and the sound, opens the exit URL in a
 * viewer and finishes the activity.
 */
public class ExitTest extends GameRun {
	@Test
	public void exitEntryOpensExitUrlAndFinishes() throws Exception {
		waitFor("the music question", 5000, () -> scene(2) != null && scene(1) != null);
		play("tap 320 326", "wait 300"); // music: OK
		waitFor("the music question closed", 3000, () -> scene(1) == null);
		play("tap 533 23", "wait 300"); // Menu
		waitFor("the login menu", 3000, () -> scene(28) != null);
		play("tap 468 51", "wait 300"); // 游客登录
		waitFor("the network type", 3000, () -> scene(1) != null);
		play("tap 400 281", "wait 200", "tap 320 326", "wait 300"); // Net高速, OK
		waitFor("the network type closed", 3000, () -> scene(1) == null);
		play("tap 533 23", "wait 300"); // Menu
		waitFor("the login menu", 3000, () -> scene(28) != null);
		play("tap 468 51"); // 游客登录
		waitFor("the role list", 5000, () -> scene(11) != null && logged("send 1080"));
		tapOn(11, 11023); // back to the login screen
		waitFor("the login screen", 3000, () -> scene(11) == null && scene(2) != null);
		assertTrue(SoundManager.isEnabled(1));

		play("tap 533 23", "wait 300");
		waitFor("the login menu opens", 3000, () -> scene(28) != null);
		play("tap 322 219", "wait 300"); // 退出游戏
		waitFor("the activity finishes", 3000, () -> MyMidlet.instance.isFinishing());
		assertNull("the screens are closed", scene(2));
		assertFalse("the sound is off", SoundManager.isEnabled(1));
		waitFor("the exit URL opened", 3000, () -> host.started.size() == 1);
		Intent view = host.started.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/", view.getDataString());
	}
}
