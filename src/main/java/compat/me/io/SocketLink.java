package compat.me.io;

import java.io.IOException;

/**
 * A TCP socket connection.
 */
public interface SocketLink extends StreamConnection {
	// Applies the socket options.
	void configure() throws IOException;
}
