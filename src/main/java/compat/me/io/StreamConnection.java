/*
 * A Connection that gives one input stream and one output stream for reading and writing.
 */
package compat.me.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection extends Connection {
	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;
}
