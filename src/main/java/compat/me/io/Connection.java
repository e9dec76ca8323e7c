package compat.me.io;

import java.io.IOException;

/**
 * The base of the J2ME-style connection interfaces (Generic Connection Framework).
 */
public interface Connection {
	void close() throws IOException;
}
