package app.model;

/**
 * Client settings read when a login or role record is built: whether the network settings were
 * confirmed, and the client version sent with a new role (1001).
 */
public class Option {
	public static boolean checked = false;

	public static short clientVersion = 1;
}
