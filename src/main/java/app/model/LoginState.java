package app.model;

/**
 * The game server chosen at login, sent again in 1052.
 */
public final class LoginState {
	public static int serverIndex;

	public static int serverType;
}
