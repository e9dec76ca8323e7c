package app.model;

/**
 * Traffic counters of the links, cleared when a connection is opened again.
 */
public class NetStats {
	public static int sentCount = 0;

	public static int receivedCount = 0;
}
