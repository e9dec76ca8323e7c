/*
 * Keeps shared static references to the server connection and to game singletons, and passes each
 * received packet on to a dispatcher.
 */
package work.mainmy;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.StringValue;
import app.model.UiHelper;

import java.util.Vector;

import work.actor.AutoWalker;
import work.actor.ItemTags;
import work.actor.MapActor;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;
import work.widget.GameScene;
import work.widget.ItemGrid;
import work.widget.ItemSlot;
import work.widget.ListBox;
import work.widget.ScreenManager;
import work.widget.ScrollMenu;
import work.widget.SortedItemGrid;
import work.widget.TextField;
import work.widget.Widget;

/**
 * Dispatches incoming server packets to the game state and the screens.
 */
public final class PacketHandler {

	/**
	 * Public and static, so any class can set or read it; it stays null until some code assigns
	 * it.
	 */
	public static ServerConnection connection;
	/**
	 * Each singleton is fetched once, when this class is first initialised.
	 */
	private static Dialogs bundleCache = Dialogs.getInstance();
	private static ActionHandler eventActions = ActionHandler.getInstance();

	private static GameHud dataStore = GameHud.getInstance();

	private static MainScene config = MainScene.getInstance();


	public static byte mode;

	/**
	 * A raw Vector, whose methods are synchronized.
	 */
	private static Vector pendingItems = new Vector();

	/**
	 * Passes the packet straight to PacketDispatcher, so packet handling itself happens there.
	 */
	public static void handlePacket(SavedRecord packet) {
		PacketDispatcher.handlePacket(packet);
	}
}
