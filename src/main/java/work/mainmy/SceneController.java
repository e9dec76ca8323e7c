/*
 * Builds scene 146, a list whose rows are creatures, and handles each row's menu. createScene sets
 * up the list and a status cell. When a row of list 146005 is picked, onResult builds a two-entry
 * menu for it; handleAction later reads the chosen label and either opens a dialog or sends
 * message 1130 with the row's key, its upAction. One instance, created lazily by getInstance,
 * holds the Dialogs and ActionHandler singletons.
 */
package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import work.actor.ItemTags;
import work.actor.SessionState;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.NumericLabel;
import work.widget.ScreenManager;
import work.widget.TextField;
import work.widget.Widget;

public final class SceneController {
	private static SceneController _inst;

	private Dialogs bHandler;

	private ActionHandler eHandler;

	private SceneController() {
		bHandler = Dialogs.getInstance();
		eHandler = ActionHandler.getInstance();
	}

	public static SceneController getInstance() {
		if (_inst == null) {
			_inst = new SceneController();
		}
		return _inst;
	}

	/**
	 * Sends 1130 with subcode 10, the row key and a result byte; handleAction passes 0 for
	 * notices[140] and 1 for 骑乘 or notices[141].
	 */
	private static void sendRequest(int cardKey, byte result) {
		ParamList.getInstance();
		ParamList.send(1130, new ByteMessage((byte) 10),
				new IntValue(cardKey), new ByteMessage(result));
	}

	/**
	 * Uses grid 146006 when the scene's itemId lies in the 146000 range, otherwise grid 145004.
	 * Cell 1 gets "count/tierCount", where count is active plus inactive entities, so 3 and 2 with
	 * a tierCount of 8 give "5/8". Screens narrower than 240 pass 2 instead of 1 as the label's
	 * third argument.
	 */
	public static void fillStatus(GameScene hd) {
		ItemGrid cards = (ItemGrid) hd
				.getEntity(hd.itemId / 1000 == 146 ? 146006 : 145004);
		cards.addTextItem(ItemTags.cardFromIndex(4200), 0);
		NumericLabel text = new NumericLabel(30, 8,
				GameView.screenWidth < 240 ? 2 : 1, 0,
				new StringBuilder(String.valueOf(SessionState.activeEntities.size()
						+ SessionState.inactiveEntities.size())).append("/")
						.append(GameStrings.tierCount).toString());
		cards.setCell(text, 1);
	}

	/**
	 * The label from banner text 10 is tested in order, and a label matching no branch does
	 * nothing. For example, 骑乘 fails the first two tests and the combined third test, so it
	 * reaches the final else and sends result 1.
	 */
	public static void handleAction(GameScene hd) {
		ServerConnection.getInstance();
		String selected = ServerConnection.loadBannerText(10);

		Widget cards = GameScene.findEntity(hd, 146005, 1000);
		if (selected.equals(GameStrings.menuLabels[2])) {
			Dialogs.createPetPropertyDialog(0, cards.upAction);
		} else if (selected.equals(GameStrings.notices[140])) {
			sendRequest(cards.upAction, (byte) 0);
		} else if (!selected.equals("骑乘")
				&& !selected.equals(GameStrings.notices[141])) {
			if (selected.equals(GameStrings.menuLabels[109])) {
				ParamList.getInstance();
				ParamList.send(1130, new ByteMessage((byte) 1), new IntValue(
						cards.upAction));
			} else if (GameStrings.menuLabels[108].equals(selected)) {
				// Opens a dialog with id hd.itemId + 2 and switches its text field 1003 to mode 2.
				GameScene d = ScreenManager.showDialog(GameStrings.notices[151],
						"", hd.itemId + 2, -1, true, hd, null);
				TextField st = (TextField) d.getEntity(1003);
				st.setMode(2);
			}
		} else {
			sendRequest(cards.upAction, (byte) 1);
		}
	}

	public final GameScene createScene() {
		GameScene hd = ScreenManager.create(146);
		ItemGrid cardList = (ItemGrid) hd.getEntity(146005);
		hd.setStatsArray(146005, 2, 0, cardList.getRowCount(), null);
		hd.getAttachment(0).setValue(0);
		hd.getAttachment(1).setValue(0);
		fillStatus(hd);
		eHandler.setOptionLabels(hd,  0, 146004);
		eHandler.applyItemAction(hd, 146005, 146004, 0);
		return hd;
	}

	public final void onResult(GameScene hd) {
		hd.getAttachment(0);
		// Only selections in list 146005 produce a menu; other upActions are ignored.
		if (hd.upAction == 146005) {
			eHandler.getSlotValue(hd, 146004,
					146005, 
					eHandler.entries, false);
			Widget cards = GameScene.findEntity(hd, 146005, 1000);
			if (cards != null) {
				// the row's menu (handleAction answers it): 查看 its profile; 1130/10 puts a deployed pet or a ridden
				// mount on standby (待命), rides a mount (骑乘, its kind's last digit is 1) or deploys a pet (出战)
				work.actor.Creature c = SessionState.findCreature(cards.upAction);
				// The second entry is notices[140] when the row's creature exists and
				// advanceQueue() returns 1. Otherwise it is 骑乘 when downAction % 10 is above 0
				// (2031 gives 1), and notices[141] when it is 0 or below.
				ServerConnection.buildListMenu(new String[]{GameStrings.menuLabels[2], c != null && c.advanceQueue() == 1
						? GameStrings.notices[140] : cards.downAction % 10 > 0 ? "骑乘" : GameStrings.notices[141]}, hd);
			}
		}
	}
}
