package work.actor;

import app.item.Sprite;

/**
 * The highlight corners ScreenManager draws around a control the server names: frame 0 top left,
 * 1 top right, 2 bottom left, 3 bottom right.
 */
public final class RChat {
	public static Sprite X;
}
