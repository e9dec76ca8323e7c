package ext.lookup.api;

/**
 * Result of the activation lookup (Connection.lookup); opaque, non-null means found.
 */
public final class LookupResult {
}
