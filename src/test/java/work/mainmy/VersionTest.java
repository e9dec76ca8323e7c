package work.mainmy;

import android.content.Intent;

import org.junit.Test;

import work.tables.GameStrings;
import work.widget.ListBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: version check. 版本更新 in the login menu sends 1504 to the account server; its reply opens the
 * update question (版本更新 / 打开官网); OK on 版本更新 opens the reply's URL in a viewer and exits.
 */
public class VersionTest extends GameRun {
	@Test
	public void versionUpdateOpensTheServersUrl() throws Exception {
		answerMusicNo();
		tapOn(2, 2007); // no network type yet: Net高速
		pickNetHighSpeed();

		tapOn(2, 2005);
		waitFor("the login menu", 3000, () -> scene(28) != null);
		ListBox menu = (ListBox) scene(28).getEntity(28001);
		play("tap " + (menu.getItemX(0) + 20) + " " + (menu.getItemY(0) + menu.rowHeight / 2)); // 版本更新
		waitFor("the update question", 5000, () -> logged("recv 1504") && scene(1) != null
				&& shownText(scene(1)).contains(GameStrings.notices[363]));
		assertEquals(0, ((ListBox) scene(1).getEntity(1006)).getGroup()); // 版本更新
		tapOn(1, 1007);
		waitFor("the activity to finish", 3000, () -> MyMidlet.instance.isFinishing());
		assertEquals(1, host.started.size());
		Intent view = host.started.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith("http://127.0.0.1:"));
		assertTrue(view.getDataString(), view.getDataString().contains("/update?from="));
	}
}
