package engine.core;

import work.mainmy.MyMidlet;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ScreenManager;

/**
 * The network settings form: the choice of network type (Wap高速, Net高速, Wap低速) on the login
 * screen, the same dialog the login menu's network entry opens. The choice is saved by the login
 * screen's handler.
 */
public class SettingsForm {
	public static void show(MyMidlet midlet, boolean first) {
		GameScene scene = ScreenManager.findByType(2);
		if (scene == null)
			return;
		String[] choices = { GameStrings.notices[351], GameStrings.notices[352], GameStrings.pathSuffixes[4] };
		ScreenManager.showDialog("cmwap:适用于移动cmwap网络使用。cmnet:适用于移动cmnet,联通,电信,wifi网络使用", "", scene.itemId + 3, -1, false, scene, choices);
	}
}
