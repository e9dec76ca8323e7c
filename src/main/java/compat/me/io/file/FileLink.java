package compat.me.io.file;

import compat.me.io.Connection;

/**
 * A file: URI connection; only close() is used.
 */
public interface FileLink extends Connection {
}
