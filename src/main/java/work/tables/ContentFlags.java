package work.tables;

/**
 * Session flags. contentFetched is cleared on a session reset (SessionState); nothing reads it.
 */
public final class ContentFlags {
    public static boolean contentFetched;
}
