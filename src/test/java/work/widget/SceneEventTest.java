/*
 * Drives the dialog scene through ScreenManager as the game would: a released tap on OK must reach
 * the owner's configure with OK's code and close the dialog, and arrow keys must move focus
 * between the neighbouring buttons. setUp fixes a 240x320 screen and the dialog owner before each
 * test, and tearDown calls ScreenManager.clearTransient after each.
 */
package work.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import work.mainmy.ActionHandler;
import work.mainmy.Dialogs;
import work.mainmy.GameView;
import work.mainmy.MyMidlet;
import work.tables.GameStrings;
import work.tables.Loadable;

/**
 * The dialog scene (layout u1: title 1001, message 1002, field 1003, list 1006, buttons 1007 OK
 * and 1008 cancel, neighbours of each other) loaded through ScreenManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneEventTest {

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
		GameView.screenWidth = 240;
		GameView.screenHeight = 320;
		Dialogs.getInstance().owner = ActionHandler.getInstance();
	}

	@After
	public void tearDown() {
		ScreenManager.clearTransient();
	}

	@Test
	public void tapOnOkRunsTheDialogHandler() {
		final int[] result = { 0 };
		Loadable owner = new Loadable() {
			public void configure(int code, Widget src) {
				result[0] = code;
			}

			public void load(DataInputStream in) {
			}

			public void setStyle(String text, String password, int type, int radio, int button) {
			}
		};
		// The owner's configure receives the code a pressed button reports; 1234 is what a tap on
		// OK must deliver.
		GameScene dialog = ScreenManager.showDialog("", "hello", 1234, 1235, false, owner, null);
		assertNotNull(dialog);
		Widget ok = dialog.getEntity(1007);
		GameView.gameState = 320; // a touch released: a tap (windows take no point while it is down or held)
		// The point lies 5 pixels inside OK's top-left corner, so it falls on the button.
		ScreenManager.updateScreens(0, 0, ok.x + 5, ok.y + 5);
		assertEquals(1234, result[0]);
		// Once the handler has run, no scene of type 1 is left, so the dialog has closed.
		assertNull(ScreenManager.findByType(1));
	}

	@Test
	public void arrowKeyMovesFocusToTheNeighbour() {
		GameScene scene = ScreenManager.create(1);
		assertEquals(1007, scene.upAction);
		// Passing keyBytes[3] as both key values moves focus from OK (1007) to cancel (1008), and
		// keyBytes[2] below moves it back.
		ScreenManager.updateScreens(GameStrings.keyBytes[3], GameStrings.keyBytes[3], -1, -1);
		assertEquals(1008, scene.upAction);
		assertTrue(scene.getEntity(1008).isFocused());
		ScreenManager.updateScreens(GameStrings.keyBytes[2], GameStrings.keyBytes[2], -1, -1);
		assertEquals(1007, scene.upAction);
	}
}
