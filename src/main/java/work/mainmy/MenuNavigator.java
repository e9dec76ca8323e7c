package work.mainmy;

/**
 * Type of ActionHandler.navigator (cleared when MainScene is entered) and the opener called for
 * panel 39003 of the rankings scene as open(-1, 2, -1). No code in the tree shows what it opens,
 * so open does nothing.
 */
public class MenuNavigator {

	public static void open(int a, int b, int c) {
	}
}
